package com.fendabex.comlib.im.o;

/**
 * A party of a consult chat: id is its uuid, photo its avatar.
 */
public class FriendEntity {
	private String id;
	private String name;
	private String photo;

	public FriendEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	/**
	 * The constructor leaves photo null until this is called.
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
