/*
 * Gson target for a consultation push: the JSON key "msg" fills content, and cons_id is read as a
 * long.
 */
package com.fendabex.comlib.push;

import com.google.gson.annotations.SerializedName;

public class ConsultMsgPushTo{
	@SerializedName("type")public int type;
	@SerializedName("uuid")public String uuid;
	@SerializedName("to_uuid")public String to_uuid;
	@SerializedName("cons_id")public long cons_id;
	@SerializedName("msg")public String content;
}
