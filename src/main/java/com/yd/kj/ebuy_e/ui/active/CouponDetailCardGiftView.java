/*
 * Shows one gift coupon as a card: the constructor inflates a layout (view_coupon_card_gift by
 * default) into root and looks up its views, and binData then fills in the gift image, value,
 * spending threshold, validity range, remark and three counts from a CouponPreTo.
 */
package com.yd.kj.ebuy_e.ui.active;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.ui.BaseView;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.to.CouponPreTo;

public class CouponDetailCardGiftView extends BaseView {
	private ImageViewLoadHelp mImageViewLoadHelp;
	private ImageView img;
	private TextView tv_price;
	private TextView tv_tips;
	private TextView tv_date;
	private TextView tv_remark;
	private TextView tv_coupon_over;
	private TextView tv_num_all;
	private TextView tv_num_receive;
	private TextView tv_num_use;

	public CouponDetailCardGiftView(Context context, ViewGroup root, ImageViewLoadHelp mImageViewLoadHelp) {
		this(context, R.layout.view_coupon_card_gift, root, mImageViewLoadHelp);
	}

	public CouponDetailCardGiftView(Context context, int resourceId, ViewGroup root,
			ImageViewLoadHelp mImageViewLoadHelp) {
		super(context);
		this.mImageViewLoadHelp = mImageViewLoadHelp;
		// With a non-null root, inflate attaches the layout and returns root, so the lookups below
		// search everything under root.
		mView = LayoutInflater.from(getContext()).inflate(resourceId, root);
		img = (ImageView) findViewById(R.id.img);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_coupon_over = (TextView) findViewById(R.id.tv_coupon_over);
		tv_num_all = (TextView) findViewById(R.id.tv_num_all);
		tv_num_receive = (TextView) findViewById(R.id.tv_num_receive);
		tv_num_use = (TextView) findViewById(R.id.tv_num_use);
	}

	public Object binData(CouponPreTo o) {
		mImageViewLoadHelp.setImage(img, o.gife_img_url);
		tv_price.setText("价值" + o.coupon_value + "元");
		tv_tips.setText("满" + o.min_amount + "元使用");
		// tv_date is the only view checked for null, since a layout passed in may lack it; an
		// expired coupon gets "失效 " before the "start ~ end" range.
		if(tv_date!=null)tv_date.setText((o.isOver()?"失效 ":"") +o.start_time+ " ~ "+o.end_time);
		tv_remark.setText(o.coupon_remark);
		// Concatenating with "" turns each count into text: the total issued, how many were picked
		// up and how many were used.
		tv_num_all.setText(""+o.coupon_num);
		tv_num_receive.setText(""+o.pick_num);
		tv_num_use.setText(""+o.use_num);
		return null;
	}
}
