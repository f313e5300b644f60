/*
 * ValueKey with a long id, boxed by getID, and a name that Gson reads from the JSON key "title".
 * The id stays 0 when the key is absent.
 */
package com.fendabex.comlib.o;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public  class ValueKeyTitle implements ValueKey,Serializable{
	private static final long serialVersionUID = 1L;
	@SerializedName("id")public long id;
	@SerializedName("title")public String name;
	public ValueKeyTitle(){}
	public ValueKeyTitle(long id,String name){
		this.id=id;
		this.name=name;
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
