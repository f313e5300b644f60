/*
 * ValueKey with a string id, serializable. Gson reads the display name from the JSON key "title"
 * rather than "name", and getID returns the string itself, which may be null.
 */
package com.fendabex.comlib.o;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValueKeyString implements ValueKey, Serializable{
    private static final long serialVersionUID = 1L;
    @SerializedName("id")public String id;
    @SerializedName("title")public String name;
    public ValueKeyString(){}
    public ValueKeyString(String id,String name){
        this.id=id;
        this.name=name;
    }

    @Override
    public Object getID(){
        return id;
    }

    @Override
    public String getName(){
        return name;
    }
}
