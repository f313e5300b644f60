/*
 * Coupon record parsed by Gson. It is Serializable, so goCouponEditActivity can pass the whole
 * object as an Intent extra. Amounts, counts and times are kept as strings, exactly as received.
 */
package com.yd.kj.ebuy_e.to;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 优惠券
 * 
 */
public class CouponPreTo implements Serializable {

	/**
	 * A fixed version id keeps the serialized form stable while the object travels inside an
	 * Intent.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("store_id")
	public String store_id;// 店铺id
	@SerializedName("coupon_value")
	public String coupon_value;// 优惠券面额
	@SerializedName("min_amount")
	public String min_amount;// 最低消费数量
	@SerializedName("start_time")
	public String start_time;// 开始时间
	@SerializedName("end_time")
	public String end_time;// 结束时间

	@SerializedName("pick_num")
	public String pick_num;// 可领取次数
	@SerializedName("coupon_tag")
	public String coupon_tag;// 优惠券标签
	@SerializedName("gife_img_url")
	public String gife_img_url;// 礼品图片路径
	@SerializedName("sort")
	public String sort; // 排序
	@SerializedName("title")
	public String title;
	@SerializedName("coupon_remark")
	public String coupon_remark;
	@SerializedName("coupon_type")
	public int coupon_type;// 类型
	@SerializedName("coupon_id")
	public String coupon_id;
	@SerializedName("over")
	public boolean over;

	@SerializedName("chronic")
	public int chronic;// 是否为长期优惠券
	@SerializedName("coupon_num")
	public String coupon_num;// 优惠券总面值

	@SerializedName("use_num")
	public String use_num;// 已使用次数

	/**
	 * 类型1为现金券
	 */
	public boolean isTypePrice() {
		// Only coupon_type 1 counts as a cash coupon; 0, 2 or any other value gives false.
		return coupon_type == 1;
	}

	public boolean isOver() {
		return over;
	}

}
