/*
 * Gson shape of an order's delivery map: the store position, the courier's details and the buyer's
 * delivery position, each as its own nested object.
 */
package com.yd.kj.ebuy_e.to;

import com.google.gson.annotations.SerializedName;

/**
 * 店铺配送图
 */
public class OrderTrackTo {

	@SerializedName("store_location")
	public StoreLocation store_location;
	@SerializedName("dm_info")
	public DmInfo dm_info;
	@SerializedName("user_location")
	public UserLocation user_location;

	/**
	 * 店铺坐标
	 */
	public static class StoreLocation {
		@SerializedName("location_x")
		public float location_x;
		@SerializedName("location_y")
		public float location_y;
	}

	/**
	 * 配送员
	 */
	public static class DmInfo {
		@SerializedName("update_time")
		public int update_time;
		@SerializedName("dm_mobile")
		public String dm_mobile;
		/**
		 * The courier's position is a longitude/latitude float pair, named differently from the
		 * location_x/location_y pairs of the store and the buyer.
		 */
		@SerializedName("dm_lng")
		public float dm_lng;
		@SerializedName("dm_lat")
		public float dm_lat;
		@SerializedName("dm_name")
		public String dm_name;
	}

	/**
	 * 用户收货坐标
	 */
	public static class UserLocation {
		@SerializedName("location_x")
		public float location_x;
		@SerializedName("location_y")
		public float location_y;
	}
}
