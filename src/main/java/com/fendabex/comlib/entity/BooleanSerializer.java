/*
 * Gson adapter that writes booleans as the numbers 1 and 0, and reads them back from either
 * numeric or true/false JSON values.
 */
package com.fendabex.comlib.entity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean>
{
	   public JsonElement serialize(Boolean src, Type typeOfSrc,  
               JsonSerializationContext context)
       {  
           return new JsonPrimitive((src ? 1 : 0));  
       }  
         
       public Boolean deserialize(JsonElement json, Type typeOfT,  
               JsonDeserializationContext context) throws JsonParseException
       {
    	   Boolean b;
    	   
           try {
        	   // Only 1 maps to true, so 0 or 2 give false. A JSON true or "true" has no int form,
        	   // so getAsInt throws and the catch reads it as a boolean instead.
        	   b = json.getAsInt() == 1;
		} catch (Exception e) {
			b = json.getAsBoolean();
		}  
           return b;
       }   
}
