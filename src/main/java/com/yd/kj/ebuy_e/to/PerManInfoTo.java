/*
 * Gson profile of the signed-in person.
 */
package com.yd.kj.ebuy_e.to;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 我的资料
 */
public class PerManInfoTo {
	@SerializedName("portrait")
	public String portrait;// 个人头像
	@SerializedName("job")
	public String job;// 1店长，2店员
	@SerializedName("real_name")
	public String real_name;// 真实姓名
	@SerializedName("store_name")
	public String store_name;// 商家名称

	/**
	 * 是否是店长
	 */
	public boolean isManager() {
		// TextUtils.equals is null-safe, so a missing job gives false; only "1" counts as manager.
		return TextUtils.equals("1", job);
	}
}
