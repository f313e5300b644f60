/*
 * Gson payload of an order push: the order number, plus the title and content used for its
 * notification.
 */
package com.yd.kj.ebuy_e.push;

import com.google.gson.annotations.SerializedName;

/**
 * 订单推送
 */
public class OrderTo {
	@SerializedName("order_sn")
	public String order_sn;
	@SerializedName("title")
	public String title;
	@SerializedName("content")
	public String content;
}
