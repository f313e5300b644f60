/*
 * Shows a paged list of quiz entries loaded from the server and opens a detail screen for the
 * tapped entry. getParam builds an array of the application context and the page number, and
 * onExecuting reads it by position, calls Api.get_extra_money and parses the reply as a list of
 * ExtraMoneyTo. onExecutEndSuccess merges each page into resoulist, which ExtraMoneyAdapter reads
 * for its count and items. HoldView binds one entry to a row and stores that entry as the row's
 * tag, and onItemClick reads the tag to get q_id. When the detail screen returns the refresh
 * result code, the list is reloaded.
 */
package com.yd.kj.ebuy_e.ui.extramoney;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.common.Constant;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExtraMoneyFragment extends
		LoadListPullToRefreshFragmentC<Object[]> implements
		OnItemClickListener {

	public static ExtraMoneyFragment getInstance() {
		ExtraMoneyFragment f = new ExtraMoneyFragment();
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TitleBarView.initfromForceAttachBack(this).setTitleStr("答题")
				.setRightStr("").setBtnLeftIc(-1);

		// The adapter takes holdCycleHelp(), the same helper later handed to each row's image
		// loader.
		setAdapter(new ExtraMoneyAdapter(holdCycleHelp()));

		ViewHelp.setSelectorNull(mlistView);
		mlistView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected Object[] getParam(int pageindex) {
		// The page index becomes a String because onExecuting casts element 1 to String; the order
		// here must match the order of the casts there.
		return new Object[] { getActivity().getApplicationContext(),
				String.valueOf(pageindex) };
	}

	/**
	 * Backing list shared by the adapter and the loader; this class changes it only through
	 * binDataAuto.
	 */
	protected final List<ExtraMoneyTo> resoulist = new ArrayList<ExtraMoneyTo>();

	@Override
	protected ResponEntityAbs<Object> onExecuting(Object[] param,
			StopAble sa) {
		int ip = -1;
		Context c = (Context) param[++ip];
		String page_no = (String) param[++ip];
		// The TypeToken makes the data part parse into a List of ExtraMoneyTo, which the cast in
		// onExecutEndSuccess relies on.
		ResponEntity<Object> re = ResponEntity.fromJson(Api
				.get_extra_money(c, page_no, sa),
				new TypeToken<List<ExtraMoneyTo>>() {
				}.getType());
		return re;
	}

	@Override
	protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
		// The unchecked cast holds only as long as the type given to fromJson stays a list of
		// ExtraMoneyTo.
		binDataAuto(resoulist, (Collection<ExtraMoneyTo>) r, hasNextPage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
		// The entry comes from the row's tag, set at the end of HoldView.binData, not from a
		// position lookup in resoulist.
		intent.putExtra("q_id", ((ExtraMoneyTo) view.getTag()).q_id);
		startActivityForResult(intent, 300);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so the request code 300 plays no part in the choice to
		// refresh.
		switch (resultCode) {
		case Constant.RESULTCODE_CODE_EXTRA_MONEY_REFRESH:
			forceRefresh();
			break;
		}
	}

	private static class ExtraMoneyTo {
		@SerializedName("q_id")
		public String q_id;
		@SerializedName("brand")
		public String brand;
		@SerializedName("goods_name")
		public String goods_name;
		@SerializedName("goods_img")
		public String goods_img;
		@SerializedName("times_type")
		public int times_type;// 1每天 2每周 3每月
		@SerializedName("people_nums")
		public String people_nums;
		@SerializedName("rest_bonus")
		public String rest_bonus;
		@SerializedName("is_done")
		public int is_done;// 0未参与 1已参与
		@SerializedName("status")
		public int status;// 1结束 其他进行中
		@SerializedName("slogan")
		public String slogan;
		@SerializedName("factory_logo")
		public String factory_logo;

		/**
		 * A status of 1 means the entry has ended; any other value counts as still running.
		 */
		public boolean isOver() {
			return 1 == status;
		}

		public String isDone() {
			// Gives the label for 0 or 1 and an empty string for any other value.
			return is_done == 0 ? "未参与" : 1 == is_done ? "已参与" : "";
		}

		public boolean isDoneBoolean() {
			// True only when is_done is 1; the first test adds nothing to that.
			return !(is_done == 0) && 1 == is_done;
		}

		public String timesType() {
			// Values 1, 2 and 3 give the daily, weekly and monthly labels; any other value shows
			// no text.
			return 1 == times_type ? "每日任务" : 2 == times_type ? "每周任务"
					: 3 == times_type ? "每月任务" : "";
		}

	}

	/**
	 * 問題
	 */
	private class ExtraMoneyAdapter extends BaseHoldAdapter {
		public ExtraMoneyAdapter(CycleHelp ch) {
			super(ch);
		}

		@Override
		public int getCount() {
			return resoulist.size();
		}

		@Override
		public Object getItem(int position) {
			return resoulist.get(position);
		}

		@Override
		public IHoldView createHoldView(int position, View convertView,
				ViewGroup parent) {
			// Every call builds a new row inflated from item_extra_money.
			return new HoldView(getActivity());

		};

	};

	private class HoldView extends LinearLayout implements
			IHoldView<ExtraMoneyTo> {
		private ImageView img_head;
		private TextView tv_extramomey_is_done;
		private TextView tv_extramomey_brand;
		private TextView tv_extramomey_goods_name;

		private TextView tv_extramoney_times_type;
		private TextView tv_extramoney_slogan;
		private TextView tv_extramoney_rest_bonus;
		private TextView tv_extramoney_people_nums;

		public HoldView(Context context) {
			super(context);

			getActivity().getLayoutInflater().inflate(
					R.layout.item_extra_money, this);

			img_head = (ImageView) findViewById(R.id.img_head);

			tv_extramomey_is_done = (TextView) findViewById(R.id.tv_extramomey_is_done);
			tv_extramomey_brand = (TextView) findViewById(R.id.tv_extramomey_brand);
			tv_extramomey_goods_name = (TextView) findViewById(R.id.tv_extramomey_goods_name);
			tv_extramoney_times_type = (TextView) findViewById(R.id.tv_extramomey_times_type);
			tv_extramoney_slogan = (TextView) findViewById(R.id.tv_extramomey_slogan);
			tv_extramoney_rest_bonus = (TextView) findViewById(R.id.tv_extramoney_rest_bonus);
			tv_extramoney_people_nums = (TextView) findViewById(R.id.tv_extramoney_people_nums);

		}

		/**
		 * Each row creates its own loader lazily on its first bind.
		 */
		private ImageViewLoadHelp headImageViewLoadHelp;

		@Override
		public Object binData(ExtraMoneyTo obj, int position,
				boolean isonPause) {
			// The loader's size comes from the dp340px dimension, and bg_goods_default shows both
			// while loading and on error.
			if (headImageViewLoadHelp == null) {
				headImageViewLoadHelp = new ImageViewLoadHelp(getActivity(),
						ViewHelp.getPX(getActivity(),R.dimen.dp340px),
						holdCycleHelp());
				headImageViewLoadHelp.setLoadingImg(R.drawable.bg_goods_default);
				headImageViewLoadHelp.setErrorImg(R.drawable.bg_goods_default);
			}
			// While paused, the image is cleared instead of loaded, so no goods image is fetched
			// until binding runs again unpaused.
			if (isonPause) {
				img_head.setImageDrawable(null);
			} else {
				headImageViewLoadHelp.setImage(img_head, obj.goods_img);
			}
			// An ended entry shows the expired label on grey whatever is_done holds; otherwise the
			// badge is grey once joined and orange if not. For example, status 2 with is_done 0
			// gives the "not joined" text on orange.
			if (obj.isOver()) {
				tv_extramomey_is_done.setText("已过期");
				tv_extramomey_is_done
						.setBackgroundResource(R.drawable.shape_gray_light_bg);
			} else {
				tv_extramomey_is_done.setText(obj.isDone());
				if (obj.isDoneBoolean()) {
					tv_extramomey_is_done
							.setBackgroundResource(R.drawable.shape_gray_light_bg);
				} else {
					tv_extramomey_is_done
							.setBackgroundResource(R.drawable.shape_orange_light_bg);
				}
			}
			tv_extramomey_brand.setText(obj.brand);
			// Wraps the goods name in parentheses; a null name prints as "(null)".
			tv_extramomey_goods_name.setText("(" + obj.goods_name + ")");
			tv_extramoney_times_type.setText(obj.timesType());
			tv_extramoney_slogan.setText(obj.slogan);

			tv_extramoney_rest_bonus.setText("¥ " + obj.rest_bonus);
			tv_extramoney_people_nums.setText(obj.people_nums);
			
			// onItemClick reads this tag to find the q_id for the tapped row.
			setTag(obj);
			return null;
		}
	}

}
