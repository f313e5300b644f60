// Stand-in for the push SDK's PushManage (com.mj.hx.yl.push), written for this project. The push
// service can't be had, so nothing arrives by itself: init keeps the app's PushTypes and hands the
// app's listener (its Application) a client id kept for this install, and receive is the one
// entry through which the service side hands in a payload, a JSON object whose "type" names its
// PushType, e.g. {"type":"1","order_sn":"..."}. The whole object is turned into that handler's
// getDataClass() with Gson.
package com.mj.hx.yl.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

public class PushManage {
	private static PushType[] pushTypes = new PushType[0];
	private static boolean destoryed;

	public static void init(Context context, PushType[] types) {
		pushTypes = types == null ? new PushType[0] : types;
		destoryed = false;
		Object app = context.getApplicationContext();
		if (app instanceof OnReceiverPushListener) {
			SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
			String id = sp.getString("clientid", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("clientid", id).commit();
			}
			((OnReceiverPushListener) app).onReceiverPushClientID(id);
		}
	}

	/** Stops delivery to the handlers until the next init. */
	public static void destory(Context context) {
		pushTypes = new PushType[0];
		destoryed = true;
	}

	public static boolean isCallDestory(Context context) {
		return destoryed;
	}

	/** The suffix of the push service's process name. */
	public static String getProcessName() {
		return ":pushservice";
	}

	/**
	 * A payload from the service side: the listener sees it first; unless it handles it, it goes to
	 * the handler of its type. Returns whether it was handled.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean receive(Context context, String payload) {
		Object app = context.getApplicationContext();
		if (app instanceof OnReceiverPushListener && ((OnReceiverPushListener) app).onReceiverPush_TextMessage(payload)) {
			return true;
		}
		JsonObject json;
		try {
			json = new JsonParser().parse(payload).getAsJsonObject();
		} catch (RuntimeException e) {
			return false;
		}
		JsonElement type = json.get("type");
		for (PushType t : pushTypes) {
			if (type != null && type.isJsonPrimitive() && t.type.equals(type.getAsString())) {
				PushHandle h = t.handle;
				return h.handler(context, new Gson().fromJson(json, h.getDataClass()));
			}
		}
		return false;
	}
}
