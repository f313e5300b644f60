/*
 * Loads the store dashboard and shows it. getParam supplies the application context, which
 * onExecuting reads as its only parameter to fetch the store JSON through Api.get_mystore and
 * parse it into MyStoreTo. onExecutEndSucess copies the logo, name, QR code and module list into
 * fields, then fills the header, the three order counters and the module grid. The click handlers
 * read mMyStoreTo.auth and open the order, member, goods, staff, activity or coupon screens only
 * when the matching permission value is 1; otherwise they show a tip. The fragment registers with
 * LoadOrderNewServer in onViewCreated and unregisters in onDestroyView, and a result code of 100
 * forces a reload.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.LoadPullToRefreshFragmentM;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.biz.LoadOrderNewServer;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.OrderTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的店铺
 */
public class MyStoreFragment extends LoadPullToRefreshFragmentM<Object[]>  implements View.OnClickListener,TitleBarView.TitlebarBC,LoadOrderNewServer.LoadOrderNewServerBC{

	public static int REQUEST_CODE_STORE_MAN = 10;

	public static MyStoreFragment getInstance(){
		MyStoreFragment myStoreFragment = new MyStoreFragment();
		return myStoreFragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Both fields are assigned before super.onViewCreated, so they already hold these values
		// when the base class runs its own view setup.
		delayInitLoadMillis = 500;
		isInitLoad = true;
		super.onViewCreated(view, savedInstanceState);
		mTitleBarView = TitleBarView.initfrom(this);
		// The content stays INVISIBLE until the first successful load makes it VISIBLE in
		// onExecutEndSucess, so the empty layout is never shown.
		mPullToRefreshScrollView.getRefreshableView().setVisibility(View.INVISIBLE);
		img_mystore_logo = (ImageView) findViewById(R.id.img_mystore_logo);
		tv_mystore_name = (TextView) findViewById(R.id.tv_mystore_name);
		tv_mystore_rank = (TextView) findViewById(R.id.tv_mystore_rank);
		tv_mystore_rank.setOnClickListener(this);
		tv_mystore_qrcode = (TextView) findViewById(R.id.tv_mystore_qrcode);
		tv_mystore_qrcode.setOnClickListener(this);
		rb_mystore_praise_rate = (RatingBar)findViewById(R.id.rb_mystore_praise_rate);
		tv_mystore_time =(TextView) findViewById(R.id.tv_mystore_time);

		findViewById(R.id.ll_mystore_orders).setOnClickListener(this);
		ll_mystore_wait_to_deal = (LinearLayout) findViewById(R.id.ll_mystore_wait_to_deal);
		ll_mystore_wait_to_delivery = (LinearLayout) findViewById(R.id.ll_mystore_wait_to_delivery);
		ll_mystore_delivering  = (LinearLayout) findViewById(R.id.ll_mystore_delivering);
		ll_mystore_wait_to_deal.setOnClickListener(this);
		ll_mystore_wait_to_delivery.setOnClickListener(this);
		ll_mystore_delivering.setOnClickListener(this);

		gv_category = (GridView) findViewById(R.id.gv_menu);
		ViewHelp.setSelectorNull(gv_category);

		// This registration is removed in onDestroyView. While it is registered,
		// onLoadOrderNewData can overwrite the wait-to-deal counter.
		LoadOrderNewServer.addLoadOrderNewServerBC(this);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	protected GridView gv_category;
	private BaseAdapter gv_categoryAdapter;
	private MyStoreTo mMyStoreTo;

	/**
	 * 布局文件
	 * @return
	 */
	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_my_stroe;
	}

	@Override
	protected Object[] getParam() {
		// The application context goes in slot 0, which is the only slot onExecuting reads.
		return new Object[] { getActivity().getApplicationContext() };
	}
	@Override
	protected ResponEntityAbs<Object> onExecuting(Object[] param,StopAble sa) {
		// ip starts at -1 and is incremented before each read, so the first read is param[0].
		int ip =-1;
		ip++; Context c = (Context) param[ip];
		// The TypeToken makes the data a MyStoreTo, which onExecutEndSucess casts back.
		ResponEntity<Object> re = ResponEntity.fromJson(Api.get_mystore(c, sa) ,new TypeToken<MyStoreTo>() {
		}.getType());
		return re;
	}

	@Override
	protected void onExecutEndSucess(Object r) {
		// A null result leaves the previous data, fields and visibility untouched.
		if (r != null) {
			mMyStoreTo = (MyStoreTo) r;
			MyStoreTo.Info info = mMyStoreTo.info;
			mStore_logo = info.store_logo;
			mStore_name = info.store_name;
			mQrcode = info.qrcode;
			mModules = mMyStoreTo.modules;
			// isManager is true only when auth.setting equals 1. Otherwise -1 is passed instead of
			// an icon resource.
			if(mMyStoreTo.auth.isManager()){
				mTitleBarView.setBtnRightIc(R.drawable.ic_mystore_setting);
			}else {
				mTitleBarView.setBtnRightIc(-1);
			}
			// The loader is created once on the first success and reused on every refresh. It
			// shows the default store background both while loading and on error.
			if (mHeadImageViewLoadHelp == null) {
				mHeadImageViewLoadHelp = new ImageViewLoadHelp(getActivity(),ViewHelp.getPX(getActivity(), R.dimen.dp300px), holdCycleHelp());
				mHeadImageViewLoadHelp.setLoadingImg(R.drawable.bg_store_default);
				mHeadImageViewLoadHelp.setErrorImg(R.drawable.bg_store_default);
			}
			mHeadImageViewLoadHelp.setImage(img_mystore_logo, info.store_logo);
			tv_mystore_name.setText(info.store_name);
			tv_mystore_rank.setText (info.rank);
			rb_mystore_praise_rate.setProgress(info.praise_rate);
			// Opening and closing times arrive as ints, are formatted by StringUtils.getTime24,
			// and are joined as "open -- close".
			tv_mystore_time.setText(StringUtils.getTime24(info.open_time)+" -- " + StringUtils.getTime24(info.close_time));
			((TextView)findViewById(R.id.tv_mystore_wait_to_deal)).setText(mMyStoreTo.order.wait_to_deal);
			((TextView)findViewById(R.id.tv_mystore_wait_to_delivery)).setText(mMyStoreTo.order.wait_to_delivery);
			((TextView)findViewById(R.id.tv_mystore_delivering)).setText(mMyStoreTo.order.delivering);
			// The adapter is created on the first success and only notified on later loads. Its
			// constructor also sets itself as gv_category's item click listener, so gv_category
			// must be non-null here.
			if (gv_category != null) {
				if (gv_categoryAdapter == null) {
					gv_categoryAdapter = new CategoryAdapter();
					gv_category.setAdapter(gv_categoryAdapter);
				}
				gv_categoryAdapter.notifyDataSetChanged();
			}
			mPullToRefreshScrollView.getRefreshableView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isDataNull() {
		// Returning false tells the base class that no loaded result counts as empty.
		return false;
	}

	/**
	 * Only the right argument is checked, through isRight. For example, right 0 shows the "no
	 * permission, contact the store manager" tip and returns false, so the caller skips
	 * navigation; right 1 returns true.
	 */
	private boolean isCanEnter(MyStoreTo.Auth auth,int right){
		boolean r = true;
		if(!auth.isRight(right)){
			ViewHelp.showTips(getActivity(), "没有权限,请联系店长");
			r = false;
		}
		return r;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The switch tests resultCode rather than requestCode, so any activity that returns result
		// 100 to this fragment triggers forceRefresh.
		switch (resultCode){
			case 100:
				forceRefresh();
				break;
		}
	}

	@Override
	public void onClickLeft(View v) {

	}

	@Override
	public void onClickRight(View v) {
		// This passes the logo from the last successful load; before any load it is null.
		ActivityRequest.goMyStoreSettingActivity(getActivity(), mStore_logo);
	}

	private TitleBarView mTitleBarView;

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_mystore_rank:
				//如何提高商家排名
				ActivityRequest.goRankingActivity(getActivity());
				break;
			case R.id.tv_mystore_qrcode:
				//显示店铺二维码
				ViewHelp.showAlertDialogPic(getActivity(), R.layout.dialog_common_alert_pic, mStore_name, mQrcode);
				break;
			case R.id.ll_mystore_orders:
				// mMyStoreTo is set only by a successful load, and until then the clickable
				// content is INVISIBLE. The whole order block and the wait-to-deal block both open
				// order tab 0.
				if(isCanEnter(mMyStoreTo.auth,mMyStoreTo.auth.order))
					ActivityRequest.goOrderActivity(getActivity(),0);
				break;
			case R.id.ll_mystore_wait_to_deal:
				//待处理订单
				if(isCanEnter(mMyStoreTo.auth,mMyStoreTo.auth.order))
					ActivityRequest.goOrderActivity(getActivity(),0);
				break;
			case R.id.ll_mystore_wait_to_delivery:
				//待配送订单
				if(isCanEnter(mMyStoreTo.auth,mMyStoreTo.auth.order))
					ActivityRequest.goOrderActivity(getActivity(),1);
				break;
			case R.id.ll_mystore_delivering:
				//正在配送订单
				if(isCanEnter(mMyStoreTo.auth,mMyStoreTo.auth.order))
					ActivityRequest.goOrderActivity(getActivity(),2);
				break;
		}
	}

	private ImageView img_mystore_logo;
	private TextView tv_mystore_name;
	private TextView tv_mystore_rank;
	private TextView tv_mystore_qrcode;
	private RatingBar rb_mystore_praise_rate;
	private TextView tv_mystore_time;
	private LinearLayout ll_mystore_wait_to_deal;
	private LinearLayout ll_mystore_wait_to_delivery;
	private ImageViewLoadHelp mHeadImageViewLoadHelp;
	private List<MyStoreTo.Module> mModules;
	private LinearLayout ll_mystore_delivering;

	private class CategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private CategoryAdapter(){
			gv_category.setOnItemClickListener(this);
		}

		private ImageViewLoadHelp  iconImageViewLoadHelp;

		@Override
		public int getCount() {
			// mModules is assigned in onExecutEndSucess before this adapter is created, so the
			// count always follows the latest load.
			return mModules.size();
		}

		@Override
		public Object getItem(int position) {
			return mModules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_mystore_category, parent, false);
			// One icon loader is created lazily and shared by every grid cell.
			if (iconImageViewLoadHelp == null) {
				iconImageViewLoadHelp = new ImageViewLoadHelp(getActivity(),ViewHelp.getPX(getActivity(), R.dimen.dp80px), holdCycleHelp());
				iconImageViewLoadHelp.setLoadingImg(R.drawable.ic_bitmap_loading);
				iconImageViewLoadHelp.setErrorImg(R.drawable.ic_bitmap_load_err);
			}
			MyStoreTo.Module module = mModules.get(position) ;
			// The tag holds the module bound to this recycled cell.
			convertView.setTag(module);
			iconImageViewLoadHelp.setImage((ImageView) convertView.findViewById(R.id.img_head), module.icon);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(module.name);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MyStoreTo.Auth auth = mMyStoreTo.auth ;
			if (mMyStoreTo != null) {
				// Module type codes 1 to 5 open members, goods, staff, activities and coupons. Any
				// other type does nothing. Each case checks its own permission field first.
				switch (mMyStoreTo.modules.get(position).type ) {
					case 1:
						//我的会员
						if(isCanEnter(auth,auth.store_member))  ActivityRequest.goMemberActivity(getActivity(), mStore_name , mQrcode);
						break;
					case 2:
						//我的商品
						if(isCanEnter(auth,auth.goods))  ActivityRequest.goGoodsActivity(getActivity(), "");
						break;
					case 3:
						//员工管理
						if(isCanEnter(auth,auth.employee))  ActivityRequest.goStoreManActivity(MyStoreFragment.this, "");
						break;
					case 4:
						//我的活动
						if(isCanEnter(auth,auth.activity))  ActivityRequest.goActiveActivity(getActivity(), "");
						break;
					case 5:
						//我的优惠
						if(isCanEnter(auth,auth.coupon))  ActivityRequest.goCouponActivity(getActivity(), "");
						break;
				}
			}
		}
	}

	private String mStore_logo;
	private String mStore_name;
	private String mQrcode;
	protected final List<OrderTo> resoulist = new ArrayList<OrderTo>();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This pairs with the registration in onViewCreated, so callbacks stop once the view is
		// destroyed.
		LoadOrderNewServer.removeLoadOrderNewServerBC(this);
	}

	@Override
	public void onLoadOrderNewData(Context c, List<OrderTo> newdata) {
		((TextView)findViewById(R.id.tv_mystore_wait_to_deal)).setText(""+ CollectionHelp.getSize(newdata));

	}

	/**
	 * This is the Gson shape of the dashboard response. Note that the JSON key "module" fills the
	 * modules list.
	 */
	private static class MyStoreTo {

		@SerializedName("info")
		public Info info;
		@SerializedName("module")
		public List<Module> modules;
		@SerializedName("order")
		public Order order;
		@SerializedName("auth")
		public Auth auth;

		/**
		 * The counts are strings and are shown exactly as received.
		 */
		public static class Order {
			@SerializedName("wait_to_deal")
			public String wait_to_deal;
			@SerializedName("wait_to_delivery")
			public String wait_to_delivery;
			@SerializedName("delivering")
			public String delivering;
		}
		public static class Module{
			@SerializedName("name")
			public String name;
			@SerializedName("icon")
			public String icon;
			@SerializedName("type")
			public int type;
		}

		/**
		 * Each permission is an int, and isRight treats only the value 1 as granted.
		 */
		public static class Auth{
			//店铺设置
			@SerializedName("setting")
			public int setting;
			@SerializedName("employee")
			public int employee;
			@SerializedName("activity")
			public int activity;
			@SerializedName("coupon")
			public int coupon;
			@SerializedName("order")
			public int order;
			@SerializedName("goods")
			public int goods;
			@SerializedName("store_member")
			public int store_member;
			public boolean isManager(){
				return 1 == setting  ;
			}
			public boolean isRight(int op){
				return 1 == op ;
			}
		}


		/**
		 * praise_rate goes straight to the RatingBar as progress. open_time and close_time are
		 * ints formatted by StringUtils.getTime24.
		 */
		public static class Info {
			@SerializedName("store_logo")
			public String store_logo;
			@SerializedName("store_name")
			public String store_name;
			@SerializedName("rank")
			public String rank;
			@SerializedName("qrcode")
			public String qrcode;
			@SerializedName("praise_rate")
			public int praise_rate;
			@SerializedName("open_time")
			public int open_time;
			@SerializedName("close_time")
			public int close_time;
		}
	}

}
