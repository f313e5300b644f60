/*
 * Shows one price-type coupon as a card: the constructor inflates a layout (view_coupon_card_price
 * by default) into root and looks up its views, and binData fills in the value, spending
 * threshold, tag, validity range, remark, currency sign and the issued, received and used counts.
 */
package com.yd.kj.ebuy_e.ui.active;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.comlib.ui.BaseView;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.to.CouponPreTo;

public class CouponDetailCardPriceView extends BaseView {

	private TextView tv_price;
	private TextView tv_tips;
	private TextView tv_tag;
	private TextView tv_date;
	private TextView tv_unit;
	private TextView tv_remark;
	private TextView tv_coupon_over;
	private TextView tv_num_all;
	private TextView tv_num_receive;
	private TextView tv_num_use;

	public CouponDetailCardPriceView(Context context, ViewGroup root) {
		this(context, R.layout.view_coupon_card_price, root);
	}

	public CouponDetailCardPriceView(Context context, int resourceId, ViewGroup root) {
		super(context);
		// With a non-null root, inflate attaches the layout and returns root, so the lookups below
		// search everything under root.
		mView = LayoutInflater.from(getContext()).inflate(resourceId, root);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_coupon_over = (TextView) findViewById(R.id.tv_coupon_over);
		tv_num_all = (TextView) findViewById(R.id.tv_num_all);
		tv_num_receive = (TextView) findViewById(R.id.tv_num_receive);
		tv_num_use = (TextView) findViewById(R.id.tv_num_use);
	}

	public Object binData(CouponPreTo o) {
		tv_price.setText(o.coupon_value);
		tv_tips.setText("满" + o.min_amount + "元使用");
		tv_tag.setText(o.coupon_tag);
		// tv_date may be missing from a layout passed in, so it alone is null-checked; for an
		// expired coupon the range reads "失效 start ~ end".
		if (tv_date != null)
			tv_date.setText((o.isOver() ? "失效 " : "") + o.start_time + " ~ " + o.end_time);
		tv_remark.setText(o.coupon_remark);
		// The currency sign has its own view, separate from the amount in tv_price.
		tv_unit.setText("￥");

		tv_num_all.setText("" + o.coupon_num);
		tv_num_receive.setText("" + o.pick_num);
		tv_num_use.setText("" + o.use_num);
		return null;
	}

}
