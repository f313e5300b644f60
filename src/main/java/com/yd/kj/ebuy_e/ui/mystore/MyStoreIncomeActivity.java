/*
 * Shows one month of store revenue. The activity hosts MyStoreIncomeFragment, and its onPreMonth
 * and onNextMonth handlers set a one-shot month offset and force a reload. getParam passes
 * onExecuting the context, the currently shown year and month (-1 before the first load) and that
 * offset. onExecuting shifts the date with DateHelp.addMonth, fetches Api.get_all_income, parses
 * RevenueMainTo and sorts its day list. onExecutEndSuccess keeps the result as the current month,
 * fills the header, and binds the days into resoulist, which the adapter renders with HoldView
 * rows.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.DateHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListFragmentNormal;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 营收
 */
public class MyStoreIncomeActivity extends BaseFragmentWrapActivity {
	private MyStoreIncomeFragment mMyStoreIncomeFragment;
	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		mMyStoreIncomeFragment = MyStoreIncomeFragment.getInstance();
		return mMyStoreIncomeFragment;
	}
	public void onPreMonth(View v){
		// The offset is consumed and reset to 0 by the next getParam call, so each tap moves
		// exactly one month.
		mMyStoreIncomeFragment.offset = -1;
		mMyStoreIncomeFragment.forceRefresh();
	}
	public void onNextMonth(View v){
		mMyStoreIncomeFragment.offset = 1;
		mMyStoreIncomeFragment.forceRefresh();
	}

	private static class RevenueMainTo {
		@SerializedName("total")
		public int total;
		@SerializedName("month")
		public int month;
		@SerializedName("year")
		public int year;
		@SerializedName("list")
		public List<RevenueDay> list;


		public int year() {
			return year;
		}

		public int month() {
			return month;
		}

		private static class RevenueDay implements Comparable<RevenueDay>{
			@SerializedName("time")
			public String time;
			@SerializedName("total")
			public String total;
			@SerializedName("store_id")
			public int store_id;

			@Override
			public int compareTo(RevenueDay arg0) {
				// This orders days by store_id, descending. For example, with ids 3 and 7,
				// compareTo returns 7 - 3 = 4, so the id-3 entry sorts after the id-7 entry.
				return arg0 == null ? 1:arg0.store_id - store_id;
			}
		}
	}

	public static class MyStoreIncomeFragment extends LoadListFragmentNormal<Object[]> implements TitleBarView.TitlebarBC {


		public static MyStoreIncomeFragment getInstance() {
			MyStoreIncomeFragment f = new MyStoreIncomeFragment();
			return f;
		}


		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_mystore_income;
		}

		@Override
		protected ListFooterLoadView initListFooterLoadView(ListView mListView) {
			return null;
		}

		RevenueMainTo mRevenueMainTo;
		/**
		 * This is the number of months to shift on the next load. It is package-visible so the
		 * enclosing activity can set it.
		 */
		int offset = 0;

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			int ip = -1;
			ip++;
			Context c = (Context) param[ip];
			ip++;
			int year = (Integer) param[ip];
			ip++;
			int month = (Integer) param[ip];
			ip++;
			int offset = (Integer) param[ip];
			// A year of -1 means nothing has loaded yet. In that case no shift is applied, and
			// year and month are sent as empty strings.
			if (year != -1) {
				// addMonth returns the shifted year in slot 0 and the shifted month in slot 1.
				int[] ym = DateHelp.addMonth(year, month, offset);
				year = ym[0];
				month = ym[1];
			}
			ResponEntity<Object> re = ResponEntity.fromJson(Api.get_all_income(c, year == -1 ? "" : (year) + "", month == -1 ? "" : (month) + "", sa), RevenueMainTo.class);
			if(re.getData()!= null){
				RevenueMainTo  o = (RevenueMainTo) re.getData();
				if(o.list != null){
					// The list is sorted here, before it is returned, so binding receives it
					// already ordered.
					Collections.sort(o.list);
				}
			}
			return re;
		}

		@Override
		protected Object[] getParam(int pageindex) {
			// The offset is read and then reset, so a later refresh reloads the same month instead
			// of shifting again.
			int offset_ = offset;
			offset = 0;
			return new Object[] { getActivity().getApplicationContext(),mRevenueMainTo == null ? -1 : mRevenueMainTo.year(), mRevenueMainTo != null ? mRevenueMainTo.month() : -1,offset_};
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			RevenueMainTo o = (RevenueMainTo) r;

			// The loaded year and month become the base that the next getParam shifts from.
			mRevenueMainTo = o;
			tv_date.setText(o.year() + "年" + o.month() + "月共计收入");
			tv_price.setText(""+o.total);
			binDataAuto(resoulist,mRevenueMainTo.list,false);
		}


		private TextView tv_date;
		private TextView tv_price;
		private final List<RevenueMainTo.RevenueDay> resoulist = new ArrayList<RevenueMainTo.RevenueDay>();

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfrom(this);
			View view_head = findViewById(R.id.view_head);
			// The header height is set to half the screen width in pixels.
			ViewHelp.setViewHeigth(view_head, (int)(MyStoreIncomeFragment.this.getResources().getDisplayMetrics().widthPixels * 0.5));
			tv_date = (TextView)findViewById(R.id.tv_date);
			tv_price = (TextView)findViewById(R.id.tv_price);
			setAdapter(new MAdapter());
		}
		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {
		}

		private class MAdapter extends BaseHoldAdapter{

			public MAdapter(){
				super(MyStoreIncomeFragment.this.holdCycleHelp());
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
			public IHoldView<RevenueMainTo.RevenueDay> createHoldView(int position, View convertView, ViewGroup parent) {
				return new HoldView(MyStoreIncomeFragment.this.getActivity());
			}
		}

		private class HoldView extends LinearLayout implements IHoldView<RevenueMainTo.RevenueDay>{
			private TextView tv_date;
			private TextView tv_price;
			public HoldView(Context context) {
				super(context);
				getActivity().getLayoutInflater().inflate(R.layout.item_revenue_main,this);
				setOrientation(LinearLayout.HORIZONTAL);
				tv_date = (TextView)findViewById(R.id.tv_date);
				tv_price = (TextView)findViewById(R.id.tv_price);
			}

			@Override
			public Object binData(RevenueMainTo.RevenueDay obj, int position, boolean isonPause) {
				tv_date.setText(obj.time);
				// The total string is shown with a yuan sign in front.
				tv_price.setText("￥"+obj.total);
				return null;
			}
		}
	}


}
