/*
 * Shows one month's income total and its per-day rows, and lets the user step back or forward one
 * month at a time. The activity's month buttons put a one-shot offset on the fragment and force a
 * reload. getParam packs the context, the year and month last shown, and that offset. onExecuting
 * shifts the month, requests the data and sorts its rows. onExecutEndSuccess keeps the result as
 * the base for the next step, then fills the header and the list.
 */
package com.yd.kj.ebuy_e.ui.my;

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

public class RevenueMainActivity extends BaseFragmentWrapActivity
{
	/**
	 * Set only in createFragment, so the month buttons can reach the fragment they step.
	 */
	private RevenueMainFragment mRevenueMainFragment;

	@Override
	protected Fragment createFragment(Bundle savedInstanceState)
	{
		return mRevenueMainFragment = RevenueMainFragment.getInstance();
	}

	/**
	 * Asks for a one-month step back; getParam reads this offset on the forced reload and then
	 * resets it.
	 */
	public void onPreMonth(View v)
	{
		mRevenueMainFragment.offset = -1;
		mRevenueMainFragment.forceRefresh();
		// 上个月
	}

	public void onNextMonth(View v)
	{
		mRevenueMainFragment.offset = 1;
		mRevenueMainFragment.forceRefresh();
		// 下个月
	}

	/**
	 * Gson model of the income response: the shown year and month, the month total, and one entry
	 * per row.
	 */
	private static class RevenueMainTo
	{
		@SerializedName("list")
		public List<RevenueDay> list;
		@SerializedName("month")
		public int				month;
		@SerializedName("total")
		public int				total;
		@SerializedName("year")
		public int				year;

		public int year()
		{
			return year;
		}

		public int month()
		{
			return month;
		}

		private static class RevenueDay implements Comparable<RevenueDay>
		{

			@Override
			public int compareTo(RevenueDay other)
			{
				// Sorts by store_id, highest first: for this=3 and other=5 the result is 2, so 5
				// comes first. A null other makes this compare greater, so the null sorts ahead of
				// it.
				return other == null ? 1 : other.store_id - store_id;
			}

			@SerializedName("store_id")
			public int		store_id;
			@SerializedName("time")
			public String	time;
			@SerializedName("total")
			public String	total;

		}
	}

	public static class RevenueMainFragment extends LoadListFragmentNormal<Object[]> implements TitleBarView.TitlebarBC
	{
		public static RevenueMainFragment getInstance()
		{
			RevenueMainFragment f = new RevenueMainFragment();
			return f;
		}

		/**
		 * The last successful result, null until the first load. While it is null, getParam sends
		 * -1 for year and month.
		 */
		RevenueMainTo			mRevenueMainTo;
		/**
		 * A pending month step: -1, 0 or 1. getParam consumes it, so it applies to one request
		 * only.
		 */
		int	offset	= 0;

		@Override
		protected int configLayoutResID()
		{
			return R.layout.activity_revenue_main;
		}

		@Override
		protected ListFooterLoadView initListFooterLoadView(ListView mListView)
		{
			return null;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa)
		{
			// The index walks the array in the order getParam fills it: context, year, month,
			// offset. Both methods must change together.
			int ip = -1;
			{
				ip++;
				Context c = (Context) param[ip];
				ip++;
				int year = (Integer) param[ip];
				ip++;
				int month = (Integer) param[ip];
				ip++;
				int offset = (Integer) param[ip];

				// -1 means nothing has loaded yet, so no step is applied and the request sends
				// empty strings for year and month.
				if (year != -1)
				{
					// The first two elements of the result replace year and month.
					int[] ym = DateHelp.addMonth(year, month, offset);
					year = ym[0];
					month = ym[1];
				}
				ResponEntity<Object> re = ResponEntity.fromJson(
						Api.get_all_income(c, year == -1 ? "" : (year + ""), month == -1 ? "" : (month + ""), sa),
						RevenueMainTo.class);
				if (re.getData() != null)
				{
					RevenueMainTo o = (RevenueMainTo) re.getData();
					if (o.list != null)
					{
						// The rows are sorted here, before the result reaches onExecutEndSuccess.
						Collections.sort(o.list);
					}
				}
				return re;
			}
		}

		@Override
		protected Object[] getParam(int pageindex)
		{
			// Read-and-reset: after onPreMonth sets -1, this request carries -1, and a later plain
			// refresh carries 0 and reloads the month just shown.
			int offset_ = offset;
			offset = 0;
			
			return new Object[] { getActivity().getApplicationContext(),
					mRevenueMainTo == null ? -1 : mRevenueMainTo.year(),
					mRevenueMainTo == null ? -1 : mRevenueMainTo.month(), offset_ };
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage)
		{
			RevenueMainTo o = (RevenueMainTo) r;
			// Stored so the next getParam steps from the month the server actually returned.
			mRevenueMainTo = o;
			tv_date.setText(o.year() + "年" + o.month() + "月共计收入");
			tv_price.setText(o.total + "");
			binDataAuto(resoulist, mRevenueMainTo.list, false);
		}

		private TextView			tv_date;
		private TextView			tv_price;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfrom(this);
			View view_head = findViewById(R.id.view_head);
			// The header's height is half the screen width, for example 540 px on a 1080 px wide
			// screen.
			ViewHelp.setViewHeigth(view_head,
					(int) (getResources().getDisplayMetrics().widthPixels * (1.0 / 2)));

			tv_date = (TextView) findViewById(R.id.tv_date);
			tv_price = (TextView) findViewById(R.id.tv_price);

			setAdapter(new MAdapter());
		}

		/**
		 * The rows the adapter reads. binDataAuto is handed this list together with the new rows.
		 */
		private final List<RevenueMainTo.RevenueDay>	resoulist	= new ArrayList<>();

		private class MAdapter extends BaseHoldAdapter
		{

			public MAdapter()
			{
				super(holdCycleHelp());
			}

			@Override
			public int getCount()
			{
				return resoulist.size();
			}

			@Override
			public Object getItem(int position)
			{
				return resoulist.get(position);
			}

			@Override
			public IHoldView<RevenueMainTo.RevenueDay> createHoldView(int position, View convertView, ViewGroup parent)
			{
				return new HoldView(getActivity());
			}
		}

		private class HoldView extends LinearLayout implements IHoldView<RevenueMainTo.RevenueDay>
		{
			private TextView	tv_date;
			private TextView	tv_price;

			public HoldView(Context context)
			{
				super(context);
				getActivity().getLayoutInflater().inflate(R.layout.item_revenue_main, this);
				setOrientation(LinearLayout.HORIZONTAL);
				tv_date = (TextView) findViewById(R.id.tv_date);
				tv_price = (TextView) findViewById(R.id.tv_price);
			}

			@Override
			public Object binData(RevenueMainTo.RevenueDay obj, int position, boolean isonPause)
			{
				tv_date.setText(obj.time);
				// The row amount is shown with a currency sign prefixed to the server's string.
				tv_price.setText("￥" + obj.total);
				return null;
			}

		}

		@Override
		public void onClickLeft(View v)
		{
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v)
		{
		}
	}
}
