/*
 * Shows one order's detail for the merchant side and lets the merchant move the order to its next
 * state. The activity reads order_sn from its intent and wraps an OrderInforFragment built for
 * that order. While resumed, the activity registers itself in UIInfoCache so outside code can ask
 * it to refresh that order. The fragment loads the order on a background task through
 * Api.get_order, parses it into OrderDetailTo, and fills a goods list with header and footer
 * views. It then shows action buttons chosen by the order status; each action runs a state-update
 * task, stores the new status as the activity result and reloads the order.
 */
package com.yd.kj.ebuy_e.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.DateHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.comlib.ui.widget.TitleBarView.TitlebarBC;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.biz.OrderHelp;
import com.yd.kj.ebuy_e.biz.OrderStateUpTask;
import com.yd.kj.ebuy_e.cache.UIInfoCache;
import com.yd.kj.ebuy_e.help.UIViewHelp;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

import java.util.List;

public class OrderDetailActivity extends BaseFragmentWrapActivity {
	private String order_sn;

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// The fragment is kept in a field so that onReceiverOrderHandle can force it to reload.
		order_sn = getIntent().getStringExtra("order_sn");
		mOrderInforFragment = OrderInforFragment.getInstance(order_sn);
		return mOrderInforFragment;
	}

	@Override
	public void onResume() {
		// The static reference is set on resume and cleared on pause, so it points at this
		// activity only while it is in the foreground.
		UIInfoCache.OrderDetailActivityShowing = this;
		super.onResume();
	}

	@Override
	public void onPause() {
		UIInfoCache.OrderDetailActivityShowing = null;
		super.onPause();
	}

	/**
	 * Called with the order_sn of an order that changed. It reloads only when that order_sn
	 * matches the order shown here, so events for other orders are ignored; a null stored order_sn
	 * never matches.
	 */
	public void onReceiverOrderHandle(String order_sn) {
		if (this.order_sn != null && this.order_sn.equals(order_sn)) {
			try {
				mOrderInforFragment.forceRefresh();
			} catch (Exception e) {
			}
		}
	}

	private OrderInforFragment mOrderInforFragment;

	public static class OrderInforFragment extends LoadFragmentNormal<Object[]>
			implements TitlebarBC, OnClickListener {

		public static OrderInforFragment getInstance(String order_sn) {
			OrderInforFragment f = new OrderInforFragment();
			Bundle data = new Bundle();
			data.putString("order_sn", order_sn);
			f.setArguments(data);
			return f;
		}

		private OrderDetailTo mOrderDetailTo;
		private String order_sn;
		private ListView mListView;
		private MAdapter mAdapter;
		/**
		 * Each of the four fields holds the running task for one action. A click starts a new task
		 * only while its field is null, and onEnd clears the field, so repeated taps are ignored
		 * until the running task finishes.
		 */
		private OrderAcceptTask oldOrderAcceptTask;
		private OrderCancelTask oldOrderCancelTask;
		private OrderAffirmPostTask oldOrderAffirmPostTask;
		private OrderAffirmUserPickInStoreTask oldOrderAffirmUserPickInStoreTask;
		@Override
		protected void initData() {
			super.initData();
			// order_sn comes from the arguments set in getInstance, so it survives when Android
			// re-creates the fragment.
			order_sn = getArguments().getString("order_sn");
		}

		public List<OrderDetailTo.Good> resoulist() {
			return mOrderDetailTo == null ? null : mOrderDetailTo.goods;
		}

		public OrderDetailTo getOrderDetailTo() {
			return mOrderDetailTo;
		}

		@Override
		protected boolean configIsHoldLoadSuccess() {
			return true;
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.activity_order_detail;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			// ip starts at -1, so ++ip reads index 0 and then index 1. This matches the order that
			// getParam builds: the context first, then order_sn.
			int ip = -1;
			Context c = (Context) param[++ip];
			String order_sn = (String) param[++ip];

			Result mResult = Api.get_order(c, order_sn, sa);
			ResponEntity<Object> re = ResponEntity.<Object> fromJson(mResult,
					OrderDetailTo.class);
			if (re.getData() != null) {
				OrderDetailTo o = (OrderDetailTo) re.getData();
				for (OrderDetailTo.Good g : o.goods) {
					if (g != null) {
						// Item images arrive as paths relative to image_url. For example,
						// image_url "img/" and goods_image "a.jpg" give "img/a.jpg", which
						// HoldView loads later. Null items are skipped.
						g.goods_image = o.image_url + g.goods_image;
					}
				}
			}
			return re;
		}

		@Override
		protected Object[] getParam() {
			return new Object[] { getActivity().getApplicationContext(),
					order_sn };
		}

		@Override
		protected void onExecutEndSucess(Object r) {
			// The parsed order is stored first, because resoulist, getCount and every
			// getOrderDetailTo call below read this field.
			mOrderDetailTo = (OrderDetailTo) r;
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			// 修正底部View 视图
			if (getOrderDetailTo() != null) {
				final OrderDetailTo o = getOrderDetailTo();
				((TextView) findViewById(R.id.tv_tips)).setText(getOrderDetailTo().status_title);

				((TextView) findViewById(R.id.tv_price)).setText("￥"
						+ getOrderDetailTo().goods_amount);
				((TextView) findViewById(R.id.tv_price_post)).setText("￥"
						+ getOrderDetailTo().pack_payed);
				((TextView) findViewById(R.id.tv_price_discount))
						.setText("￥-" +getOrderDetailTo().discount);
				((TextView) findViewById(R.id.tv_price_order)).setText("￥"
						+ getOrderDetailTo().order_amount);
				// 显示快递信息
				if(getOrderDetailTo().isKuaiDiPosting()){
				((LinearLayout) findViewById(R.id.ll_order_detail_delive))
				.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_order_deliver_name))
					.setText(getOrderDetailTo().dm_name);
			((TextView) findViewById(R.id.tv_order_deliver_phone))
					.setText(getOrderDetailTo().dm_mobile);
			((TextView) findViewById(R.id.tv_order_deliver_phone))
				.setOnClickListener(this);
			((TextView) findViewById(R.id.tv_order_deliver_track))
			.setOnClickListener(this);
				}else{
					((LinearLayout) findViewById(R.id.ll_order_detail_delive))
					.setVisibility(View.GONE);
				}

				((TextView) findViewById(R.id.tv_order_sn)).setText(getOrderDetailTo().order_sn);
				((TextView) findViewById(R.id.tv_order_date)).setText(DateHelp.toString(
						DateHelp.getDateFormatyyyy_MM_dd_HHmm(),
						getOrderDetailTo().add_time));
				((TextView) findViewById(R.id.tv_payment)).setText(getOrderDetailTo().payment_name);

				((TextView) findViewById(R.id.tv_name)).setText(getOrderDetailTo().consignee);
				((TextView) findViewById(R.id.tv_phone)).setText(getOrderDetailTo().phone_mob);
				((TextView) findViewById(R.id.tv_address)).setText(getOrderDetailTo().address);
				((TextView) findViewById(R.id.tv_postscript)).setText(getOrderDetailTo().postscript);

				// view_handle and both buttons are reused on every reload, so they are hidden and
				// their listeners removed first. Without this, buttons from an earlier status
				// would stay visible and clickable after the status changes.
				View view_handle = findViewById(R.id.view_handle);
				final TextView btn_1 = (TextView) findViewById(R.id.btn_1);
				final TextView btn_2 = (TextView) findViewById(R.id.btn_2);
				// 默认隐藏
				view_handle.setVisibility(View.GONE);
				btn_1.setVisibility(View.GONE);
				btn_2.setVisibility(View.GONE);
				btn_1.setOnClickListener(null);
				btn_2.setOnClickListener(null);

				// A cancelled order keeps the bar hidden. Otherwise the first matching check wins,
				// in this order: isWaitHandle shows two buttons, isWaitPost shows btn_1 alone, and
				// isUserPickupStoreAfter shows btn_1 alone. Any other status leaves the bar
				// hidden.
				if (!OrderHelp.isCancel(getOrderDetailTo().status)) {
					// 需要商家处理
					if (OrderHelp.isWaitHandle(o.status)) {
						view_handle.setVisibility(View.VISIBLE);
						btn_1.setVisibility(View.VISIBLE);
						btn_2.setVisibility(View.VISIBLE);
						btn_1.setText("取消订单");
						btn_2.setText("确认订单");
						btn_1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Cancelling first opens a dialog. Only the Runnable passed here
								// starts the cancel task, and the second callback is null. The
								// customer is dialed later, after the cancel succeeds.
								UIViewHelp.showAlertDialog(activity, "取消订单",
										"如要取消订单，请联系客户告知具体情况", "现在联系", "取消",
										new Runnable() {
											@Override
											public void run() {
												// 取消订单
												if (oldOrderCancelTask == null) {
													oldOrderCancelTask = new OrderCancelTask(
															getActivity());
													oldOrderCancelTask
															.exec(getOrderDetailTo().order_sn);
												}
											}
										}, null);
							}
						});
						btn_2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 订单确认
								if (oldOrderAcceptTask == null) {
									oldOrderAcceptTask = new OrderAcceptTask(
											getActivity());
									oldOrderAcceptTask.exec(getOrderDetailTo().order_sn);
								}
							}
						});
					} else if (OrderHelp.isWaitPost(o.status)) {// 订单确认后或者未发货
						view_handle.setVisibility(View.VISIBLE);
						btn_1.setVisibility(View.VISIBLE);
						btn_1.setText("确认发货");
						btn_1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 确认发货
								if (oldOrderAffirmPostTask == null) {
									oldOrderAffirmPostTask = new OrderAffirmPostTask(
											getActivity());
									oldOrderAffirmPostTask.exec(getOrderDetailTo().order_sn);
								}
							}
						});

					} 
					else if (OrderHelp.isUserPickupStoreAfter(o.status)) {// 确认用户已经取货
						//自取已发货 --> 确认用户已经取货  
						view_handle.setVisibility(View.VISIBLE);
						btn_1.setVisibility(View.VISIBLE);
						btn_1.setText("确认用户已经取货");
						
						btn_1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 确认用户已经取货
								if (oldOrderAffirmUserPickInStoreTask == null) {
									oldOrderAffirmUserPickInStoreTask = new OrderAffirmUserPickInStoreTask(
											getActivity());
									oldOrderAffirmUserPickInStoreTask.exec(getOrderDetailTo().order_sn);
								}
							}
						});
					} 
				}
			}
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The right title-bar button shows a phone icon, and onClickRight dials the customer's
			// phone_mob.
			TitleBarView.initfrom(this).setBtnRightIc(R.drawable.btn_phone);

			mImageViewLoadHelp = new ImageViewLoadHelp(getActivity(),
					ViewHelp.getPX(getActivity(), R.dimen.dp150px), null);

			mListView = (ListView) view.findViewById(android.R.id.list);
			mListView.setDividerHeight(0);

			View oh = view.findViewById(R.id.view_head);
			// The head and foot views are declared in the layout. Each is detached from its parent
			// first because Android will not add a view that already has a parent. They then
			// become the list header and footer, so they scroll with the goods rows.
			ViewHelp.removeParentView(oh);
			ViewHelp.addHeaderView(mListView, oh);

			View view_foot = view.findViewById(R.id.view_foot);
			ViewHelp.removeParentView(view_foot);
			ViewHelp.addFooterView(mListView, view_foot);

			// The adapter is created here, after the list exists. onExecutEndSucess checks the
			// adapter for null before it touches any view.
			mListView.setAdapter(mAdapter = new MAdapter());
			mAdapter.notifyDataSetChanged();
			ViewHelp.setSelectorNull(mListView);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Data is loaded on every resume, so the order is read again after returning from
			// another screen such as the tracking page.
			LoadData();
		}

		@Override
		public void onDestroy() {
			if (mImageViewLoadHelp != null) {
				mImageViewLoadHelp.destroy();
			}
			super.onDestroy();
		}

		//设置当前状态
		private void setResult(int status){
			// Each successful action overwrites the activity result under the key status with
			// RESULT_OK. The caller therefore sees only the last status set.
			Intent data = new Intent();
			data.putExtra("status", status);
			getActivity().setResult(Activity.RESULT_OK, data);
		}
		
		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {
			if (mOrderDetailTo != null) {
				// When startTel returns false, a failure tip is shown, with an extra note if
				// phone_mob is empty. Before an order has loaded, the click does nothing.
				if (!ExtendsApp.startTel(getActivity(), mOrderDetailTo.phone_mob)) {
					ViewHelp.showTipsView(
							getActivity(),
							"拨打电话失败"
									+ (StringUtils.isEmpty(mOrderDetailTo.phone_mob) ? "，该电话号码为空"
											: ""));
				}
			}
		}

		private ImageViewLoadHelp mImageViewLoadHelp;

		/**
		 * Rows come straight from resoulist(), which is null until an order loads.
		 * notifyDataSetChanged after each load rebuilds the rows from the new goods list.
		 */
		private class MAdapter extends BaseHoldAdapter {
			public MAdapter() {
				super(null);
			}

			@Override
			public int getCount() {
				return CollectionHelp.getSize(resoulist());
			}

			@Override
			public Object getItem(int position) {
				return resoulist().get(position);
			}

			@Override
			public IHoldView<OrderDetailTo.Good> createHoldView(int position,
					View convertView, ViewGroup parent) {
				return new HoldView(getActivity());
			}

		}

		/**
		 * One goods row. It inflates item_order_infor_goods into itself as a horizontal
		 * LinearLayout, and binData copies one Good into its views.
		 */
		private class HoldView extends LinearLayout implements IHoldView<OrderDetailTo.Good> {
			private ImageView img;
			private TextView tv_name;
			private TextView tv_specs;

			private TextView tv_num;
			private TextView tv_price;

			public HoldView(Context context) {
				super(context);
				getActivity().getLayoutInflater().inflate(
						R.layout.item_order_infor_goods, this);
				setOrientation(LinearLayout.HORIZONTAL);
				img = (ImageView) findViewById(R.id.img);
				tv_name = (TextView) findViewById(R.id.tv_name);
				tv_specs = (TextView) findViewById(R.id.tv_specs);
				tv_num = (TextView) findViewById(R.id.tv_num);
				tv_price = (TextView) findViewById(R.id.tv_price);
			}

			@Override
			public Object binData(OrderDetailTo.Good o, int position, boolean isonPause) {

				tv_name.setText(o.goods_name);
				tv_specs.setText(o.specification);

				tv_num.setText("数量：" + o.quantity);
				tv_price.setText("￥" + o.price);

				// goods_image already holds the full path built in onExecuting. The loader is
				// created in onViewCreated before the adapter, so it exists when rows bind.
				mImageViewLoadHelp.setImage(img, o.goods_image);
				return null;
			}
		}

		@Override
		protected boolean isDataNull() {
			// Reports no data until a successful load has stored mOrderDetailTo.
			return mOrderDetailTo == null;
		}
		
		/**
		 * 确认订单 状态更新
		 */
		private class OrderAcceptTask extends OrderStateUpTask {
			public OrderAcceptTask(Context c) {
				super(c, mTaskCollection);
			}

			public int exec(String order_sn) {
				return super.execAccept(order_sn);
			}

			@Override
			public void onPreExecute() {
				// The guard field is set here as well as at the click. It therefore points at the
				// task whose progress bar is shown, whichever path started it.
				oldOrderAcceptTask = this;
				super.onPreExecute();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "确认订单", false, this,
						null);
			}

			@Override
			public void onEnd(ResponEntity<Void> r, boolean isCancel) {
				// The guard is cleared only if it still points at this task, and then the progress
				// bar is hidden. If the task was cancelled or the screen is exiting, the method
				// stops there, so no tip, result or reload touches a gone screen.
				if(oldOrderAcceptTask==this)oldOrderAcceptTask=null;
				ViewHelp.disTaskProgressBar(this);
				if (isCancel || isExit())
					return;
				ViewHelp.showTipsView(getActivity(), r.getMsg());
				if(r.isSuccess()){
					setResult(OrderHelp.getStatusAccept());
					forceRefresh();
				}
			}
		}

		/**
		 * 取消订单
		 */
		private class OrderCancelTask extends OrderStateUpTask {
			public OrderCancelTask(Context c) {
				super(c, mTaskCollection);
			}

			public int exec(String order_sn) {
				return super.execCancel(order_sn);
			}

			@Override
			public void onPreExecute() {
				oldOrderCancelTask = this;
				super.onPreExecute();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "取消订单", false, this,
						null);
			}

			@Override
			public void onEnd(ResponEntity<Void> r, boolean isCancel) {
				if(oldOrderCancelTask==this)oldOrderCancelTask=null;
				ViewHelp.disTaskProgressBar(this);
				if (isCancel || isExit())
					return;

				//取消成功后打电话给客户告知具体情况
				if(r.isSuccess()){
					// On success the customer's phone_mob is dialed, the cancel status becomes the
					// activity result, and the order is reloaded.
					ExtendsApp.startTel(activity, mOrderDetailTo.phone_mob);
					setResult(OrderHelp.getStatusCancel());
					forceRefresh();
					ViewHelp.showTipsView(getActivity(), 
							"订单已经取消，请联系客户告知具体情况");
				}
				else{
					// A failure shows a fixed retry dialog instead of r.getMsg(), unlike the other
					// three tasks.
					ViewHelp.showAlertTipsDialog(getActivity(),
							 "验证取消信息失效，请重试",
							"确认", null);
				}
			}
		}
		/**
		 * 确认订单已经发货
		 */
		private class OrderAffirmPostTask extends OrderStateUpTask {
			public OrderAffirmPostTask(Context c) {
				super(c, mTaskCollection);
			}

			public int exec(String order_sn) {
				return super.execPost(order_sn);
			}

			@Override
			public void onPreExecute() {
				oldOrderAffirmPostTask = this;
				super.onPreExecute();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "确认订单已经发货", false, this,
						null);
			}

			@Override
			public void onEnd(ResponEntity<Void> r, boolean isCancel) {
				if(oldOrderAffirmPostTask==this)oldOrderAffirmPostTask=null;
				ViewHelp.disTaskProgressBar(this);
				if (isCancel || isExit())
					return;
				
				ViewHelp.showTipsView(getActivity(), r.getMsg());
				if(r.isSuccess()){
					setResult(OrderHelp.getStatusPost());

					forceRefresh();
				}
			}
		}
		/**
		 * 确认用户已经取货
		 */
		private class OrderAffirmUserPickInStoreTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>>{
			public OrderAffirmUserPickInStoreTask(Context c) {
				// Unlike the other three actions, this task is built here on AutoAuthoTask. It is
				// keyed by its class name and registered in mTaskCollection.
				super(OrderAffirmUserPickInStoreTask.class.getName(), c,mTaskCollection);
			}

			public int exec(String order_sn) {
				// The parameters are the application and order_sn, which onExecuting reads back at
				// index 0 and index 1.
				return super.execTask(new Object[]{application,order_sn});
			}

			@Override
			public ResponEntity<Void> onExecuting(Object[] param) {
				int ip=-1;
				Context c=(Context) param[++ip];
				String order_sn=(String) param[++ip];
				// The task itself is passed as the stop handle. fromJson gets no data class
				// because the result type is ResponEntity<Void>.
				return ResponEntity.fromJson(Api.orderConfirmUserPickupStoreAfter(c, order_sn,this),null);
			}
			@Override
			public void onPreExecute() {
				oldOrderAffirmUserPickInStoreTask = this;
				super.onPreExecute();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "确认用户已经取货", false, this,
						null);
			}

			@Override
			public void onEnd(ResponEntity<Void> r, boolean isCancel) {
				if(oldOrderAffirmUserPickInStoreTask==this)oldOrderAffirmUserPickInStoreTask=null;
				ViewHelp.disTaskProgressBar(this);
				if (isCancel || isExit())
					return;
				
				ViewHelp.showTipsView(getActivity(), r.getMsg());
				if(r.isSuccess()){
					// A successful pickup confirmation finishes the order: 交易成功 (OrderHelp.isOk).
					setResult(5);
					forceRefresh();
				}
			}
		}
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_order_deliver_phone:
				// Dials the number as it is shown in the TextView, which is the dm_mobile set in
				// onExecutEndSucess.
				ExtendsApp.startTel(getActivity(), 
						((TextView)view).getText().toString());	
				break;
			case R.id.tv_order_deliver_track://订单跟踪
				// Uses the fragment's order_sn from its arguments, not the order_sn of the loaded
				// order.
				ActivityRequest.goOrderTrackActivity(getActivity(), order_sn);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Gson target for the get_order response. Money fields stay strings and are printed after the
	 * ￥ sign exactly as received.
	 */
	private static class OrderDetailTo {
		@SerializedName("status")
		public int status;
		@SerializedName("status_title")
		public String status_title;
		@SerializedName("order_sn")
		public String order_sn;
		@SerializedName("payment_name")
		public String payment_name;
		@SerializedName("add_time")
		public String add_time;
		@SerializedName("consignee")
		public String consignee;
		@SerializedName("phone_mob")
		public String phone_mob;
		@SerializedName("address")
		public String address;
		@SerializedName("postscript")
		public String postscript;
		@SerializedName("goods_amount")
		public String goods_amount;
		@SerializedName("pack_payed")
		public String pack_payed;
		@SerializedName("discount")
		public String discount;
		@SerializedName("order_amount")
		public String order_amount;

		@SerializedName("dm_name")
		public String dm_name;
		@SerializedName("dm_mobile")
		public String dm_mobile;
		
		//快递
		@SerializedName("express_id")
		public int express_id;
		
		
		@SerializedName("cancle_message")
		public String cancle_message;

		@SerializedName("image_url")
		public String image_url;
		@SerializedName("goods")
		public List<Good> goods;

		/**
		 * Changes only this local object: status becomes OrderHelp's cancel code, and status_title
		 * is looked up for that code.
		 */
		public void setStatusCancel() {
			status=OrderHelp.getStatusCancel();
			status_title=OrderHelp.getStatusTips(status);
		}
		
		/**
		 * The courier block shows only when OrderHelp.isExpress accepts express_id and the status
		 * passes isPosting or isOk.
		 */
		public boolean isKuaiDiPosting() {
			return (OrderHelp.isExpress(express_id)
					&& (OrderHelp.isPosting(status) || OrderHelp.isOk(status)));
		}
		public static class Good {
			@SerializedName("goods_id")
			public String goods_id;
			@SerializedName("goods_name")
			public String goods_name;
			@SerializedName("specification")
			public String specification;
			/**
			 * Holds a relative path on arrival. onExecuting prefixes image_url to it.
			 */
			@SerializedName("goods_image")
			public String goods_image;
			@SerializedName("price")
			public String price;
			@SerializedName("quantity")
			public String quantity;
			@SerializedName("total")
			public String total;
			@SerializedName("spec_id")
			public String spec_id;
		}
	}


}
