/*
 * Gson adapter that writes any CharSequence through toString and reads it back as a String, which
 * is the concrete type stored in CharSequence fields.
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

public class CharSequenceSerializer implements JsonSerializer<CharSequence>, JsonDeserializer<CharSequence>
{
	   public JsonElement serialize(CharSequence src, Type typeOfSrc,  
               JsonSerializationContext context)
       {  
           return new JsonPrimitive(src.toString());  
       }  
         
       public CharSequence deserialize(JsonElement json, Type typeOfT,  
               JsonDeserializationContext context) throws JsonParseException
       {  
           // A number or boolean primitive also comes back as its text form, e.g. 12 becomes "12".
           return json.getAsString();  
       }   
}
