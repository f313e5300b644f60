/*
 * Gson payload of a new-order push, holding only the order number.
 */
package com.yd.kj.ebuy_e.push;

import com.google.gson.annotations.SerializedName;

/**
 * 新订单通知
 */
public class OrderNewTo {
	@SerializedName("order_sn")
	public String order_sn;// 订单号
}
