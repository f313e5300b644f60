package com.fendabex.comlib.help;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class RuntimeEnvInfo {

	/**
	 * The device id of the device_imei header: a random UUID made on first use and kept for this
	 * install.
	 */
	public static synchronized String getUUID(Context c) {
		SharedPreferences sp = c.getSharedPreferences("RuntimeEnvInfo", 0);
		String uuid = sp.getString("uuid", null);
		// Synchronized, so two first calls cannot store different ids; commit writes before the id
		// is returned.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
