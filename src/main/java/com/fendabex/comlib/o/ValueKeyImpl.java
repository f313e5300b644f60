/*
 * ValueKey with a long id and a name, serializable, whose Gson names match the JSON keys "id" and
 * "name". getID returns the long boxed as a Long.
 */
package com.fendabex.comlib.o;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValueKeyImpl implements ValueKey, Serializable {
	private static final long serialVersionUID = -4220487163240669259L;
	@SerializedName("id")
	public long id;
	@SerializedName("name")
	public String name;

	public ValueKeyImpl() {
	}

	public ValueKeyImpl(long id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public Object getID() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}
}
