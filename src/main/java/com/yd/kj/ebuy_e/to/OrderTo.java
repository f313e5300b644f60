/*
 * Order list entry parsed by Gson. Call initTempContent with a Context before reading
 * temp_content, because that call builds the delivery text with the delivery time highlighted.
 * Orders compare so that the newest add_time comes first.
 */
package com.yd.kj.ebuy_e.to;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.help.DateHelp;
import com.fendabex.comlib.help.StringUtils;
import com.yd.kj.ebuy_e.R;

/**
 * 订单
 */
public class OrderTo implements Comparable<OrderTo> {

	@SerializedName("address")
	public String address;
	@SerializedName("add_time")
	public long add_time;
	@SerializedName("buyer_name")
	public String buyer_name;
	@SerializedName("buyer_id")
	public String buyer_id;
	@SerializedName("expected_time")
	public long expected_time;// 送达时间
	@SerializedName("order_sn")
	public String order_sn;// 订单号
	@SerializedName("status_title")
	public String status_title;
	@SerializedName("status")
	public int status;
	@SerializedName("phone_mob")
	public String phone_mob;

	/**
	 * Transient, so Gson neither fills nor writes it; it stays null until initTempContent runs.
	 */
	public transient CharSequence temp_content;

	public void initTempContent(Context c) {
		// When expected_time is 0, this placeholder is kept instead of a formatted date.
		String str_expected_time = "尽快送达";
		if (expected_time != 0) {
			str_expected_time = DateHelp.toString(DateHelp
					.getDateFormatyyyy_MM_dd_HHmm(),
					DateHelp.TimestampHoldMs(expected_time));
		}
		String str_invite_price = "送达时间：" + str_expected_time + "\n地　　址："
				+ address + "\n下单时间："
				+ DateHelp.toString(DateHelp.getDateFormatyyyy_MM_dd_HHmm(),
						DateHelp.TimestampHoldMs(add_time));
		// The span starts at index 5, right after the five-character label "送达时间：", and covers
		// only the delivery text. With the four-character placeholder it spans 5 to 9. Flag 33 is
		// the value of Spanned.SPAN_INCLUSIVE_INCLUSIVE.
		SpannableString invite_price = new SpannableString(str_invite_price);
		// 高亮送达时间
		invite_price
				.setSpan(new ForegroundColorSpan(c.getResources().getColor(
						R.color.text_click_able_2)), 5,
						5 + StringUtils.length(str_expected_time), 33);
		temp_content = invite_price;
	}

	@Override
	public int compareTo(OrderTo another) {
		// A null other order gives -1, so this order sorts before it. Otherwise the later add_time
		// sorts first: this at 100 against another at 200 gives 100, so this one goes after.
		return another == null ? -1
				: (int) (another.add_time - add_time);
	}
}
