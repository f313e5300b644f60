/*
 * Serializable label with an id, name and tips text, exposed through ValueKey; its Serializable
 * form is what FileEntity writes into a parcel.
 */
package com.fendabex.comlib.entity;

import com.fendabex.comlib.o.ValueKey;

import java.io.Serializable;

public class FileLabelEntity implements ValueKey, Serializable{

	private static final long serialVersionUID = 1L;
	private long id;
	private String name, tips;

	public FileLabelEntity(long id, String name, String tips) {
		super();
		set(id, name, tips);
	}

	public void set(long id, String name, String tips) {
		this.tips = tips;
		this.id = id;
		this.name = name;
	}

	

	public void set(FileLabelEntity l) {
		set(l.id, l.name, l.tips);
	}

	

	public String getTips() {
		return tips;
	}
	
	public long getIDLong() {
		return id;
	}

	@Override
	public Object getID() {
		// The long is boxed, so callers of getID receive a Long.
		return id;
	}

	

	@Override
	public String getName() {
		return name;
	}

}
