/*
 * Shows a three-tab screen whose tabs are list fragments for the not-started, in-progress and
 * ended statuses, each fragment keeping its status string in its arguments. initData reads the
 * status back, getParam passes context, page number and status to onExecuting, which calls
 * Api.get_mystore_active and parses the JSON into ConsultTo rows. onExecutEndSuccess hands those
 * rows to binDataAuto with resoulist, and the adapter reads resoulist for its count and items.
 * Each row is a HoldView that inflates item_mystore_active and is tagged with its item. Every tab
 * reloads each time it resumes.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LazyShowDelayDelTabActivity;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActiveActivityOld extends LazyShowDelayDelTabActivity implements TitleBarView.TitlebarBC
{
	public List<ConsultTo> consultList = new ArrayList<ConsultTo>();

	@Override
	public boolean isCanRemoveFragment(int item)
	{
		return true;
	}

	@Override
	public int getDelayDelSeconds(int item)
	{
		return 5;
	}

	@Override
	protected int getContentLayoutResID()
	{
		return R.layout.content_tab_3;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mViewPager.setLocked(false);
		TitleBarView.initfrom(this).setTitleStr("活动").setRightStr("发布");
		// Button indices 0 to 2 match createFragment's items 0 to 2 and the page count of 3.
		radioButtons[0].setText("未开始");
		radioButtons[1].setText("进行中");
		radioButtons[2].setText("已结束");

	}

	@Override
	protected int getPageCount()
	{
		return 3;
	}

	@Override
	protected Fragment createFragment(int item)
	{
		// Tab 0 gets status "0", tab 1 gets "1", and any other index gets "2".
		return item == 0 ? ActiveFragment.getInstance(ActiveFragment.ACTIVE_STATUS_UNBEGIN) : item == 1 ? ActiveFragment
				.getInstance(ActiveFragment.ACTIVE_STATUS_DOING) : ActiveFragment
				.getInstance(ActiveFragment.ACTIVE_STATUS_END);
	}

	@Override
	public void onClickLeft(View v)
	{
		onBackPressed();
	}

	@Override
	public void onClickRight(View v)
	{
		System.out.println("onClickRight.......");
	}

	public static class ActiveFragment extends LoadListPullToRefreshFragmentC<Object[]> implements AdapterView.OnItemClickListener
	{
		/**
		 * Status codes sent to the server as the third request parameter.
		 */
		public final static String	ACTIVE_STATUS_UNBEGIN	= "0";
		public final static String	ACTIVE_STATUS_DOING		= "1";
		public final static String	ACTIVE_STATUS_END		= "2";
		private final ArrayList<ConsultTo>	resoulist	= new ArrayList<ConsultTo>();
		private ImageViewLoadHelp	headImageViewLoadHelp;

		public static ActiveFragment getInstance(String status)
		{
			return getInstance(new ActiveFragment(), status);
		}

		private String				consult_status;

		/**
		 * Stores the status under "status" in the fragment arguments, which Android keeps when it
		 * re-creates the fragment; initData reads the same key, so the two must match.
		 */
		public static ActiveFragment getInstance(ActiveFragment mActiveFragment, String status)
		{
			ActiveFragment f = mActiveFragment;
			Bundle data = new Bundle();
			data.putString("status", status);
			f.setArguments(data);
			return f;
		}

		/**
		 * Fills a caller-made fragment with the not-started status.
		 */
		public static ActiveFragment getInstanceSelect(ActiveFragment mActiveFragment)
		{
			return getInstance(mActiveFragment, ACTIVE_STATUS_UNBEGIN);
		}

		private MyConsultAdapter	myConsultAdapter;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			// Set before super.onViewCreated so the value is already in place while the base class
			// sets up the view.
			isInitLoad = false;
			super.onViewCreated(view, savedInstanceState);
			ViewHelp.setSelectorNull(mlistView);
			mlistView.setScrollbarFadingEnabled(false);
			mlistView.setOnItemClickListener(this);
			myConsultAdapter = new MyConsultAdapter(holdCycleHelp());
			setAdapter(myConsultAdapter);
		}

		@Override
		protected int configLayoutResID()
		{
			return R.layout.fragment_common_list_notitle;
		}

		@Override
		protected void initData()
		{
			super.initData();
			// consult_status stays null until this runs; getParam sends it as the third parameter.
			consult_status = getArguments().getString("status");
		}

		@Override
		protected Object[] getParam(int pageindex)
		{
			// Order read by onExecuting: index 0 context, 1 page number as a string, 2 status.
			return new Object[] { getActivity().getApplicationContext(), "" + pageindex, consult_status };
		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] params, StopAble sa)
		{
			int ip = -1;
			Context context = (Context) params[++ip];
			String page_no = (String) params[++ip];
			String coupon_status = (String) params[++ip];
			ResponEntity<Object> re =ResponEntity.fromJson(Api.get_mystore_active(context, page_no, coupon_status, sa), new TypeToken<List<ConsultTo>>()
			{
			}.getType());
			return re;
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage)
		{
			binDataAuto(resoulist, (Collection) r, hasNextPage);
		};

		@Override
		public void onResume()
		{
			super.onResume();
			// Reloads on every resume, with no check for a load already running.
			forceRefresh();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ConsultTo tag = (ConsultTo) view.getTag();

		}

		private class MyConsultAdapter extends BaseHoldAdapter
		{

			public MyConsultAdapter(CycleHelp ch)
			{
				super(ch);

			}

			@Override
			public int getCount()
			{
				return resoulist.size();
			}

			@Override
			public IHoldView<ConsultTo> createHoldView(int position, View convertView, ViewGroup parent)
			{
				return new HoldView(getActivity());
			}

			@Override
			public Object getItem(int position)
			{
				return resoulist.get(position);
			}

		}

		public class HoldView extends LinearLayout implements IHoldView<ConsultTo>, View.OnClickListener
		{
			private HoldView	holdView;

			public HoldView(Context context)
			{
				super(context);
				// Inflating with this as the root attaches the layout and returns that root, so
				// holdView refers to this HoldView itself.
				holdView = (HoldView) getActivity().getLayoutInflater().inflate(R.layout.item_mystore_active, this);
			}

			@Override
			public Object binData(ConsultTo obj, int position, boolean isonPause)
			{

				holdView.setTag(obj);
				return null;
			}

			@Override
			public void onClick(View view)
			{
				ConsultTo tag = (ConsultTo) holdView.getTag();

			}
		}

	}

	/**
	 * One row parsed by Gson, with amount and status as int and cons_id as long; in this file it
	 * is used only as a view tag.
	 */
	private static class ConsultTo
	{
		@SerializedName("p_userid")
		public String	p_userid;

		@SerializedName("d_uuid")
		public String	d_uuid;

		@SerializedName("amount")
		public int		amount;

		@SerializedName("add_time")
		public String	add_time;

		@SerializedName("context")
		public String	context;

		@SerializedName("status")
		public int		status;

		@SerializedName("order_sn")
		public String	order_sn;

		@SerializedName("cons_id")
		public long		cons_id;

		@SerializedName("d_userid")
		public String	d_userid;

		@SerializedName("avatar")
		public String	avatar;

		@SerializedName("job_title")
		public String	job_title;

		@SerializedName("type")
		public String	type;

		@SerializedName("d_username")
		public String	d_username;
	}
}
