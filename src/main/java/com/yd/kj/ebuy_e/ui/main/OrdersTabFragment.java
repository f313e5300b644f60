/*
 * Shows a seller's orders in three swipeable tabs and keeps each tab's list in step with status
 * changes. The outer fragment names the tabs, builds one list fragment per page and opens the page
 * passed to getInstance. Each page is an OrdersFragment that loads orders of one type code through
 * Api.get_order_list, page by page, into resoulist. Tapping a row opens the order detail screen,
 * and the result either updates that order's status or drops it from a tab it no longer fits. The
 * new-orders tab instead reads the cached list from OrderDataBiz and rebinds whenever
 * LoadOrderNewServer reports fresh data.
 */
package com.yd.kj.ebuy_e.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.biz.LoadOrderNewServer;
import com.yd.kj.ebuy_e.biz.OrderDataBiz;
import com.yd.kj.ebuy_e.biz.OrderHelp;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.OrderTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;
import com.yd.kj.ebuy_e.ui.LazyShowTabFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrdersTabFragment extends LazyShowTabFragment implements
		TitleBarView.TitlebarBC {

	/**
	 * Shared by onItemClick and onActivityResult so that only results coming back from the order
	 * detail screen are handled.
	 */
	private static final int requestCodeOrderDetailActivity = 1;

	private int pageIndex = 0;

	/**
	 * The index is stored in the fragment arguments, and onViewCreated reads it back (default 0)
	 * to select the starting tab.
	 */
	public static OrdersTabFragment getInstance(int page_index) {
		OrdersTabFragment f = new OrdersTabFragment();
		Bundle data = new Bundle();
		data.putInt("page_index", page_index);
		f.setArguments(data);
		return f;
	}

	@Override
	protected boolean isQuickDestroyFragment() {
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TitleBarView.initfromForceAttachBack(this)
				.setTitleStr(
						UserInfoCache.getInstance(getActivity())
								.getUserInfoTo().store_name).setRightStr("已完成");

		// Labels follow the same index order as createFragment: 0 new, 1 waiting to post, 2
		// posting.
		radioButtons[0].setText("待处理");
		radioButtons[1].setText("待发货");
		radioButtons[2].setText("配送中");

		// Passing false jumps straight to the page without a scroll animation.
		mViewPager.setCurrentItem(getArguments().getInt("page_index", 0),
				false);
	}

	@Override
	protected int getContentLayoutResID() {
		return R.layout.content_tab_3;
	}

	@Override
	protected int getPageCount() {
		return 3;
	}

	@Override
	protected Fragment createFragment(int item) {
		// Any index other than 0 or 1 falls through to the posting tab, which covers index 2 of
		// the three pages.
		return item == 0 ? OrdersNewFragment.getInstance()
				: item == 1 ? OrdersWaitPostFragment.getInstance()
						: OrdersPostingFragment.getInstance();
	}

	@Override
	public void onClickLeft(View v) {
		getActivity().onBackPressed();
	}

	@Override
	public void onClickRight(View v) {
		ActivityRequest.goOrdersOkActivity(getActivity());
	}

	public static abstract class OrdersFragment extends
			LoadListPullToRefreshFragmentC<Object[]> implements
			AdapterView.OnItemClickListener
	{
		/**
		 * Backing list for MAdapter; page loads append into it and onActivityResult removes rows
		 * from it.
		 */
		protected final List<OrderTo> resoulist = new ArrayList<OrderTo>();

		/**
		 * Order of the last tapped row, so the detail result can be applied to that object in
		 * place.
		 */
		private OrderTo curOrderTo;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			ViewHelp.setSelectorNull(mlistView);
			mlistView.setOnItemClickListener(this);

			setAdapter(new MAdapter());

		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// With no remembered order the whole list reloads. Otherwise only the status and its
			// tip text change, and the row is removed when the new status no longer fits this tab
			// (isMember false).
			if (resultCode == Activity.RESULT_OK
					&& requestCode == requestCodeOrderDetailActivity) {
				if (curOrderTo == null) {
					forceRefresh();
				} else {
					// When the result carries no "status" extra, the current status is kept.
					curOrderTo.status = data.getIntExtra("status",
							curOrderTo.status);
					curOrderTo.status_title = OrderHelp
							.getStatusTips(curOrderTo.status);

					if (!isMember(curOrderTo)) {
						resoulist.remove(curOrderTo);
						getListViewHelp().getApater().notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_common_list_notitle;
		}

		protected abstract String paramType();

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			// Reads the array built by getParam in order: context, type code, time, page number;
			// ip starts at -1 so the pre-increments hit indexes 0 to 3.
			int ip = -1;
			Context c = (Context) param[++ip];
			String type = (String) param[++ip];
			String time = (String) param[++ip];
			String page_no = (String) param[++ip];

			ResponEntity<Object> re = ResponEntity.fromJson(
					Api.get_order_list(c, type, time, page_no, sa),
					new TypeToken<List<OrderTo>>() {
					}.getType());

			// Each parsed order runs initTempContent with the context before the list is returned;
			// binData later shows its temp_content.
			if (re.getData() != null) {
				List<OrderTo> ls = (List<OrderTo>) re.getData();

				for (OrderTo o : ls) {
					o.initTempContent(c);
				}
			}

			return re;
		}

		@Override
		protected Object[] getParam(int pageindex) {
			// Time is always empty and the page number is sent as text, so page index 2 becomes
			// "2".
			return new Object[] { getActivity().getApplicationContext(),
					paramType(), "", "" + pageindex };
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			// Passes the loaded page, the shared list and the next-page flag to the base class
			// binder.
			binDataAuto(resoulist, (Collection<OrderTo>) r, hasNextPage);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The order comes from the tag that binData sets on the row, not from the position.
			OrderTo o = (OrderTo) view.getTag();
			curOrderTo = o;
			ActivityRequest.goOrderDetailActivity(this, true,
					requestCodeOrderDetailActivity, o.order_sn);
		}

		protected abstract boolean isMember(OrderTo o);

		private class HoldView extends LinearLayout implements
				IHoldView<OrderTo> {
			private TextView tv_name;
			private TextView tv_phone;
			private TextView tv_content;
			private TextView tv_state;

			public HoldView(Context context) {
				super(context);

				getActivity().getLayoutInflater().inflate(R.layout.item_orders,
						this);

				setOrientation(LinearLayout.HORIZONTAL);

				tv_name = (TextView) findViewById(R.id.tv_name);
				tv_phone = (TextView) findViewById(R.id.tv_phone);
				tv_content = (TextView) findViewById(R.id.tv_content);
				tv_state = (TextView) findViewById(R.id.tv_state);
			}

			@Override
			public Object binData(OrderTo o, int position, boolean isonPause) {
				setTag(o);

				tv_name.setText(o.buyer_name);
				tv_phone.setText(o.phone_mob);
				tv_content.setText(o.temp_content);
				tv_state.setText(o.status_title);

				// For a cancelled order each text is moved into the hint and the text cleared, so
				// the row shows hint styling. For example, a buyer name appears only as hint text.
				if (OrderHelp.isCancel(o.status)) {
					tv_name.setHint(tv_name.getText().toString());
					tv_name.setText("");
					tv_phone.setHint(tv_phone.getText().toString());
					tv_phone.setText("");
					tv_content.setHint(tv_content.getText().toString());
					tv_content.setText("");
					tv_state.setHint(tv_state.getText().toString());
					tv_state.setText("");
				}
				return null;
			}
		}

		private class MAdapter extends BaseHoldAdapter {
			public MAdapter() {
				super(holdCycleHelp());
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
			public IHoldView<OrderTo> createHoldView(int position,
					View convertView, ViewGroup parent) {
				return new HoldView(getActivity());
			}
		}
	}

	/**
	 * Unlike the other tabs, this one gets its data from the OrderDataBiz cache and
	 * LoadOrderNewServer rather than from a paged request.
	 */
	public static class OrdersNewFragment extends OrdersFragment implements
			LoadOrderNewServer.LoadOrderNewServerBC {
		public static OrdersFragment getInstance() {
			OrdersNewFragment f = new OrdersNewFragment();
			return f;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// Registration is paired with removal in onDestroyView, so callbacks only arrive while
			// the view exists.
			LoadOrderNewServer.addLoadOrderNewServerBC(this);
		}

		@Override
		public void onDestroyView() {
			LoadOrderNewServer.removeLoadOrderNewServerBC(this);

			super.onDestroyView();
		}

		@Override
		protected ListFooterLoadView initListFooterLoadView(ListView mListView) {
			// No footer loader, since this list is always bound as a single page (hasNextPage
			// false).
			return null;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			super.onRefresh(refreshView);

			// A pull also asks LoadOrderNewServer to fetch, and the reply arrives in
			// onLoadOrderNewData.
			LoadOrderNewServer.loadData(getActivity());
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			// Makes no request: it wraps the cached list from getParam as a successful response.
			ResponEntity<Object> re = ResponEntity.success(param[0]);
			return re;
		}

		@Override
		protected Object[] getParam(int pageindex) {
			return new Object[] { OrderDataBiz.getOrderUnHandle() };
		}

		@Override
		protected boolean isMember(OrderTo o) {
			return OrderHelp.isWaitHandle(o.status);
		}

		@Override
		protected String paramType() {
			return "1";
		}

		@Override
		public void onLoadOrderNewData(Context c, List<OrderTo> newdata) {
			// Ends the pull indicator, clears the list and rebinds the whole current cache as one
			// final page.
			onUIRefreshComplete();

			resoulist.clear();
			onExecutEndSuccess(OrderDataBiz.getOrderUnHandle(), false);
		}
	}

	public static class OrdersWaitPostFragment extends OrdersFragment {
		public static OrdersWaitPostFragment getInstance() {
			OrdersWaitPostFragment f = new OrdersWaitPostFragment();
			return f;
		}

		@Override
		protected boolean isMember(OrderTo o) {
			return OrderHelp.isWaitPost(o.status);
		}

		@Override
		protected String paramType() {
			return "2";
		}
	}

	public static class OrdersPostingFragment extends OrdersFragment {
		public static OrdersPostingFragment getInstance() {
			OrdersPostingFragment f = new OrdersPostingFragment();
			return f;
		}

		@Override
		protected boolean isMember(OrderTo o) {
			return OrderHelp.isPosting(o.status);
		}

		@Override
		protected String paramType() {
			return "3";
		}
	}
}
