/*
 * Shows the detail screen of one question topic. The activity wraps a fragment built from the
 * "q_id" intent extra. getParam packs the application context and q_id, onExecuting fetches the
 * topic with Api.get_topic_detail and parses it as TopicDetailTo, and onExecutEndSucess binds that
 * object to the views and reveals the scroll content hidden in onViewCreated. The grid adapter
 * reads mTopicDetail each time it is called, so it is attached only after the first successful
 * load. Tapping the answer view opens the answer screen, and a refresh result code coming back
 * from it is passed on to this activity's caller before the screen closes.
 */
package com.yd.kj.ebuy_e.ui.extramoney;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadPullToRefreshFragmentM;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.common.Constant;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

import java.util.List;

public class TopicDetailActivity extends BaseFragmentWrapActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceStatesatic) {
		// The extra is copied into the fragment arguments, and initData reads it back into the
		// q_id field.
		return TopicDetailFragment.getInstance(getIntent().getStringExtra("q_id"));
	}

	public static class TopicDetailFragment extends LoadPullToRefreshFragmentM<Object[]>
			implements View.OnClickListener, TitleBarView.TitlebarBC {

		private ImageView img_topic_detail_goods_img;
		private TextView tv_topic_detail_brand;
		private TextView tv_topic_detail_features;
		private TextView tv_topic_detail_goods_name;
		protected GridView gv_category;
		private TextView tv_topic_detail_content;
		private TextView tv_topic_detail_answer;
		private TextView tv_topic_detail_people_nums;
		private TextView tv_topic_detail_rest_bonus;
		private TextView tv_topic_detail_times_type;
		private ImageView img_topic_detailreward;
		private TextView tv_topic_detail_price;

		public static TopicDetailFragment getInstance(String q_id) {
			TopicDetailFragment f = new TopicDetailFragment();
			Bundle data = new Bundle();
			data.putString("q_id", q_id);
			f.setArguments(data);
			return f;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfrom(this);
			// The content stays invisible until onExecutEndSucess sets it VISIBLE, so blank views
			// are not shown before the data arrives.
			mPullToRefreshScrollView.getRefreshableView().setVisibility(View.INVISIBLE);
			img_topic_detail_goods_img = (ImageView) findViewById(R.id.img_topic_detail_goods_img);
			tv_topic_detail_people_nums = (TextView) findViewById(R.id.tv_topic_detail_people_nums);
			tv_topic_detail_rest_bonus = (TextView) findViewById(R.id.tv_topic_detail_rest_bonus);
			tv_topic_detail_times_type = (TextView) findViewById(R.id.tv_topic_detail_times_type);
			tv_topic_detail_brand = (TextView) findViewById(R.id.tv_topic_detail_brand);
			tv_topic_detail_goods_name = (TextView) findViewById(R.id.tv_topic_detail_goods_name);
			tv_topic_detail_features = (TextView) findViewById(R.id.tv_topic_detail_features);
			img_topic_detailreward = (ImageView) findViewById(R.id.img_topic_detailreward);
			tv_topic_detail_price = (TextView) findViewById(R.id.tv_topic_detail_price);
			tv_topic_detail_content = (TextView) findViewById(R.id.tv_topic_detail_content);
			gv_category = (GridView) findViewById(R.id.gv_menu);
			// The fully transparent selector hides the highlight when a grid cell is tapped.
			gv_category.setSelector(new ColorDrawable(0x00000000));
			tv_topic_detail_answer = (TextView) findViewById(R.id.tv_topic_detail_answer);
			tv_topic_detail_answer.setOnClickListener(this);
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		protected void initData() {
			super.initData();
			// Both getParam and onClick read this field, so they see whatever the arguments held.
			q_id = getArguments().getString("q_id");
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_topic_detail;
		}

		@Override
		protected Object[] getParam() {
			// The array order (context, then q_id) must match the order onExecuting reads it in.
			return new Object[] { getActivity().getApplicationContext(), q_id };
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
			// Starting at -1 and pre-incrementing reads param[0] and then param[1], matching
			// getParam.
			int index = -1;
			Context c = (Context) param[++index];
			String q_id = (String) param[++index];
			// The JSON is parsed as TopicDetailTo and widened through a raw cast, and
			// onExecutEndSucess casts the object back to TopicDetailTo.
			ResponEntity<Object> re = (ResponEntity) ResponEntity
					.fromJson(Api.get_topic_detail(c, q_id, sa), new TypeToken<TopicDetailTo>() {
					}.getType());
			return re;
		}

		/**
		 * Created on the first successful load and reused on later refreshes, sized from dp340px.
		 */
		private ImageViewLoadHelp headImageViewLoadHelp;

		@Override
		protected void onExecutEndSucess(Object r) {
			mTopicDetail = (TopicDetailTo) r;
			if (headImageViewLoadHelp == null) {
				headImageViewLoadHelp = new ImageViewLoadHelp(getActivity(),
						ViewHelp.getPX(getActivity(), R.dimen.dp340px), holdCycleHelp());
				headImageViewLoadHelp.setLoadingImg(R.drawable.ic_bitmap_loading);
				headImageViewLoadHelp.setErrorImg(R.drawable.ic_bitmap_load_err);
			}
			headImageViewLoadHelp.setImage(img_topic_detail_goods_img, mTopicDetail.goods_img);
			tv_topic_detail_people_nums.setText(mTopicDetail.people_nums);
			tv_topic_detail_rest_bonus.setText(mTopicDetail.right_answer_nums);
			tv_topic_detail_times_type.setText(mTopicDetail.timesType());
			tv_topic_detail_brand.setText(mTopicDetail.brand);
			// The goods name is wrapped in full-width parentheses, so "Tea" shows as "（Tea）".
			tv_topic_detail_goods_name.setText("（" + mTopicDetail.goods_name + "）");
			tv_topic_detail_features.setText(mTopicDetail.features);
			// Null or empty content gives an empty text, so Html.fromHtml is never given an empty
			// value.
			tv_topic_detail_content.setText(
					TextUtils.isEmpty(mTopicDetail.content) ? "" : Html.fromHtml(mTopicDetail.content));

			// The adapter is created and attached only once. On later refreshes only mTopicDetail
			// is replaced, and getCount and getView read it again whenever the grid asks.
			if (gv_categoryAdapter == null) {
				gv_categoryAdapter = new CategoryAdapter();
				gv_category.setAdapter(gv_categoryAdapter);
				gv_categoryAdapter.notifyDataSetChanged();
			}
			img_topic_detailreward.setImageResource(R.drawable.bg_topic_detail_reward);
			tv_topic_detail_price.setText("¥ " + mTopicDetail.getPrice());
			// is_done wins over isOver for the label. Either case greys out the answer view and
			// stops it from taking clicks.
			if (mTopicDetail.is_done || mTopicDetail.isOver()) {
				tv_topic_detail_answer.setBackgroundColor(Color.rgb(224, 223, 224));
				tv_topic_detail_answer.setText(mTopicDetail.is_done ? "已完成" : "已过期");
				tv_topic_detail_answer.setClickable(false);
			}
			mPullToRefreshScrollView.getRefreshableView().setVisibility(View.VISIBLE);
		}

		private static class TopicDetailTo {
			@SerializedName("is_done")
			public boolean is_done;
			@SerializedName("status")
			public String status;
			@SerializedName("q_id")
			public String q_id;
			@SerializedName("add_time")
			public String add_time;
			@SerializedName("bonus_type")
			public int bonus_type;
			@SerializedName("price")
			public String price;
			@SerializedName("end_time")
			public String end_time;
			@SerializedName("factory_logo")
			public String factory_logo;
			@SerializedName("slogan")
			public String slogan;
			@SerializedName("brand")
			public String brand;
			@SerializedName("goods_name")
			public String goods_name;
			@SerializedName("times_type")
			public int times_type;
			@SerializedName("rest_bonus")
			public String rest_bonus;
			@SerializedName("people_nums")
			public String people_nums;
			@SerializedName("right_answer_nums")
			public String right_answer_nums;
			@SerializedName("content")
			public String content;
			@SerializedName("features")
			public String features;
			@SerializedName("goods_img")
			public String goods_img;

			public static class Property {
				@SerializedName("icon")
				public String icon;
				@SerializedName("name")
				public String name;
			}

			@SerializedName("property")
			public List<Property> properties;

			public boolean isDone() {
				return is_done;
			}

			/**
			 * Any status other than "0" counts as over, and that includes null.
			 */
			public boolean isOver() {
				return !TextUtils.equals("0", status);
			}

			/**
			 * Maps times_type 1, 2 and 3 to the daily, weekly and monthly task labels. Any other
			 * value gives an empty string.
			 */
			public String timesType() {
				return 1 == times_type ? "每日任务"
						: 2 == times_type ? "每周任务" : 3 == times_type ? "每月任务" : "";
			}

			/**
			 * bonus_type 1 returns the raw price, so "5" shows as "¥ 5". bonus_type 2 shows the
			 * random label, and any other value shows "*".
			 */
			public String getPrice() {
				return 1 == bonus_type ? price : 2 == bonus_type ? "随机" : "*";
			}

		}

		private TopicDetailTo mTopicDetail;
		private String q_id;
		private BaseAdapter gv_categoryAdapter;

		@Override
		protected boolean isDataNull() {
			// Always returns false, so the base class never treats a loaded result as empty.
			return false;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_topic_detail_answer:
				// Opens the answer screen for this q_id. Its result comes back through
				// onActivityResult.
				ActivityRequest.goAnswerTopicActivity(this, q_id);
				break;

			default:
				break;
			}
		}

		@Override
		public void onClickLeft(View v) {
			// The left title-bar button acts like the system back key.
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {

		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only resultCode is checked and requestCode is ignored. On a refresh code, the same
			// code is set as this activity's result and the screen closes, so the caller can
			// reload.
			switch (resultCode) {
			case Constant.RESULTCODE_CODE_EXTRA_MONEY_REFRESH:
				getActivity().setResult(Constant.RESULTCODE_CODE_EXTRA_MONEY_REFRESH);
				getActivity().onBackPressed();
				break;
			default:
				break;
			}
		}

		/**
		 * Every method reads mTopicDetail.properties when it is called, so the adapter needs a
		 * loaded topic with a non-null property list.
		 */
		private class CategoryAdapter extends BaseAdapter {
			private ImageViewLoadHelp iconImageViewLoadHelp;
			private String[] titles;

			@Override
			public int getCount() {
				return mTopicDetail.properties.size();
			}

			@Override
			public Object getItem(int position) {
				return mTopicDetail.properties.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as it is, and only its image and title are rebound
				// below.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_goods_category, parent, false);
				}
				// The icon loader is created on first use, sized from dp50px, and shows the same
				// default drawable while loading and on error.
				if (iconImageViewLoadHelp == null) {
					iconImageViewLoadHelp = new ImageViewLoadHelp(getActivity(),
							ViewHelp.getPX(getActivity(), R.dimen.dp50px), holdCycleHelp());
					iconImageViewLoadHelp.setLoadingImg(R.drawable.ic_topic_detail_category_default);
					iconImageViewLoadHelp.setErrorImg(R.drawable.ic_topic_detail_category_default);
				}
				TopicDetailTo.Property property = mTopicDetail.properties.get(position);
				iconImageViewLoadHelp.setImage((ImageView) convertView.findViewById(R.id.img_head), property.icon);
				((TextView) convertView.findViewById(R.id.tv_title)).setText(property.name);
				// The bound Property is stored as the cell's tag.
				convertView.setTag(property);
				return convertView;
			}

		}
	}
}
