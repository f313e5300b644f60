/*
 * Shows the user's tasks in three tabs. Each tab is a MyTasksFragment built with a status code,
 * which it sends to Api.get_my_tasks together with a page number. Each page reply is parsed as a
 * MyTasksTo, and its missions go with resoulist to binDataAuto; MyTasksAdapter renders resoulist
 * through HoldView rows. Every reply also overwrites two summary counters held in static fields
 * that the activity's onCreate sets, so the tab that loaded last decides what they show. Rows
 * whose status is "1" show asterisks in place of the bonus.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LazyShowTabActivity;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyTasksActivity extends LazyShowTabActivity {

	/**
	 * Status codes sent to the server; createFragment gives tab 0 "1", tab 1 "2" and tab 2 "3".
	 */
	private static final String MY_TASK_PASS_NO = "2";
	private static final String MY_TASK_FINISH = "1";
	private static final String MY_TASK_PASS_YES = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewPager.setLocked(false);
		TitleBarView.initfromForceAttachBack(this).setTitleStr("我的任务");
		radioButtons[0].setText("待完成");
		radioButtons[1].setText("已通过");
		radioButtons[2].setText("未通过");
		tv_my_task_finish_count = (TextView) findViewById(R.id.tv_my_task_finish_count);
		tv_my_task_pass_count = (TextView) findViewById(R.id.tv_my_task_pass_count);
	};

	@Override
	protected int getContentLayoutResID() {
		return R.layout.activity_my_tasks_tab_3;
	}

	@Override
	protected int getPageCount() {
		return 3;
	}

	@Override
	protected Fragment createFragment(int item) {
		// Positions 0 to 2 get a status fragment; any other position gets a plain Fragment, though
		// getPageCount caps the pages at 3.
		return item == 0 ? MyTasksFragment.getInstance(MY_TASK_FINISH)
				: ((item == 1 ? MyTasksFragment
						.getInstance(MY_TASK_PASS_NO) : ((item == 2 ? MyTasksFragment
						.getInstance(MY_TASK_PASS_YES) : new Fragment())))
						);
	}

	/**
	 * Static so the static nested fragment can reach them; they are assigned in onCreate after the
	 * base setup has run.
	 */
	private static TextView tv_my_task_finish_count;
	private static TextView tv_my_task_pass_count;

	public static class MyTasksFragment extends
			LoadListPullToRefreshFragmentC<Object[]> {

		private MyTasksAdapter mMyTasksAdapter;
		private String mStatus;

		public static MyTasksFragment getInstance(String status) {
			MyTasksFragment f = new MyTasksFragment();
			Bundle data = new Bundle();
			data.putString("status", status);
			f.setArguments(data);
			return f;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			ViewHelp.setSelectorNull(mlistView);
			mMyTasksAdapter = new MyTasksAdapter(holdCycleHelp());
			setAdapter(mMyTasksAdapter);
		}

		@Override
		protected void initData() {
			super.initData();
			// mStatus is read once here for binData, while getParam reads the argument again on
			// every page request.
			mStatus = getArguments().getString("status");
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_common_list_notitle;
		}

		@Override
		protected Object[] getParam(int pageindex) {
			String status = getArguments().getString("status");
			// The page index goes in the third slot as a string, matching the positional reads in
			// onExecuting.
			return new Object[] { getActivity().getApplicationContext(), status, String.valueOf(pageindex) };
		}


		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param,StopAble sa) {
			int ip = -1;
			Context context = (Context) param[++ip];
			String status = (String) param[++ip];
			String page_no = (String) param[++ip];
			final Type T = new TypeToken<MyTasksTo>(){}.getType();
			ResponEntity<Object> re = ResponEntity.fromJson(Api.get_my_tasks(context, status,page_no,sa), T);
			return re;
		}

		/**
		 * Backing list shared with the adapter, whose getCount and getItem read it directly.
		 */
		private final ArrayList<MyTasksTo> resoulist = new ArrayList<MyTasksTo>();
		
		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			if (r != null) {
				MyTasksTo myTasksTo=(MyTasksTo) r;
				tv_my_task_finish_count.setText(myTasksTo.total);
				// finish_rate gets a percent sign appended, e.g. "80" shows as 80%.
				tv_my_task_pass_count.setText(myTasksTo.finish_rate+"%");
				// An empty or missing mission list still reaches binDataAuto, as null, along with
				// hasNextPage.
				if(myTasksTo.missions!=null&&myTasksTo.missions.size()>0)
					this.binDataAuto(resoulist, myTasksTo.missions, hasNextPage);
				else
					this.binDataAuto(resoulist, null, hasNextPage);
			}
		}

		public class HoldView extends LinearLayout implements
				IHoldView<MyTasksTo.Mission> {

			/**
			 * This initialiser runs before the constructor body. inflate with a root attaches the
			 * layout to this view and returns the root, so holdView is this view itself.
			 */
			private HoldView holdView = (HoldView) getActivity()
					.getLayoutInflater().inflate(R.layout.item_my_task, this);
			private TextView tv_my_task_goods_name;
			private TextView tv_my_task_add_time;
			private TextView tv_my_task_desc;
			private TextView tv_my_task_bonus;

			public HoldView(Context context) {
				super(context);
				tv_my_task_goods_name = (TextView) holdView
						.findViewById(R.id.tv_my_task_goods_name);
				tv_my_task_add_time = (TextView) holdView
						.findViewById(R.id.tv_my_task_add_time);
				tv_my_task_desc = (TextView) holdView
						.findViewById(R.id.tv_my_task_desc);
				tv_my_task_bonus = (TextView) holdView
						.findViewById(R.id.tv_my_task_bonus);
			}

			@Override
			public Object binData(MyTasksTo.Mission obj, int position,
					boolean isonPause) {
				holdView.setTag(obj);
				tv_my_task_add_time.setText(obj.add_time);
				tv_my_task_goods_name.setText(obj.brand);
				tv_my_task_desc.setText("（" + obj.goods_name + "）");
				// With status "1" the bonus reads as asterisks; the other tabs print obj.bonus
				// after the label.
				tv_my_task_bonus.setText(TextUtils.equals(MY_TASK_FINISH, mStatus)?("获取奖励：***"):("获取奖励："+obj.bonus));
				return null;
			}
		}

		private class MyTasksAdapter extends BaseHoldAdapter {

			public MyTasksAdapter(CycleHelp ch) {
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
			public IHoldView<MyTasksTo.Mission> createHoldView(int position,
					View convertView, ViewGroup parent) {
				// A new HoldView is built on each call and convertView is not used.
				return new HoldView(getActivity());
			}

		}

		private static class MyTasksTo{
			@SerializedName("total")
			public String total;
			@SerializedName("finish_rate")
			public String finish_rate;
			/**
			 * The JSON key is the singular "mission", while the field is named missions.
			 */
			@SerializedName("mission")
			public List<Mission> missions;
			private static class Mission{
				@SerializedName("brand")
				public String brand;
				@SerializedName("goods_name")
				public String goods_name;
				@SerializedName("add_time")
				public String add_time;
				@SerializedName("bonus")
				public String bonus;
			}
		}
	}
}
