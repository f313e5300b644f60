/*
 * Static helpers that open each screen of the app with an explicit Intent. Most take a Context and
 * call startActivity. Those that take a Fragment build the Intent from its host activity and call
 * startActivityForResult with a fixed request code, so the fragment's result handler gets the
 * reply. Arguments travel as string-keyed extras, so each key must match what the target screen
 * reads. The login, register and launcher helpers also clear session state or open screens before
 * starting the next one.
 */
package com.yd.kj.ebuy_e.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.ui.ExitActivity;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.location.LocationActivity;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.CouponPreTo;
import com.yd.kj.ebuy_e.ui.active.ActityDetailActivity;
import com.yd.kj.ebuy_e.ui.active.ActiveReleaseActivity;
import com.yd.kj.ebuy_e.ui.active.CouponReleaseActivity;
import com.yd.kj.ebuy_e.ui.common.CaptureBarcodeActivity;
import com.yd.kj.ebuy_e.ui.common.WebViewActivity;
import com.yd.kj.ebuy_e.ui.extramoney.TopicAnswerActivity;
import com.yd.kj.ebuy_e.ui.main.MainActivity;
import com.yd.kj.ebuy_e.ui.my.ActionDiscountActivity;
import com.yd.kj.ebuy_e.ui.my.FeedBackActivity;
import com.yd.kj.ebuy_e.ui.my.HelpDetailActivity;
import com.yd.kj.ebuy_e.ui.my.HelpsActivity;
import com.yd.kj.ebuy_e.ui.my.LoginActivity;
import com.yd.kj.ebuy_e.ui.my.ManRegisterActivity;
import com.yd.kj.ebuy_e.ui.my.MyIncomeActivity;
import com.yd.kj.ebuy_e.ui.my.MyTasksActivity;
import com.yd.kj.ebuy_e.ui.my.PassFindActivity;
import com.yd.kj.ebuy_e.ui.my.PerfectRegisterActivity;
import com.yd.kj.ebuy_e.ui.my.RevenueMainActivity;
import com.yd.kj.ebuy_e.ui.my.VerifyErrorRegisterActivity;
import com.yd.kj.ebuy_e.ui.my.VerifyRegisterActivity;
import com.yd.kj.ebuy_e.ui.mystore.ActiveActivity;
import com.yd.kj.ebuy_e.ui.mystore.ChangeManagerActivity;
import com.yd.kj.ebuy_e.ui.mystore.CouponActivity;
import com.yd.kj.ebuy_e.ui.mystore.GoodsActivity;
import com.yd.kj.ebuy_e.ui.mystore.GoodsAddActivity;
import com.yd.kj.ebuy_e.ui.mystore.GoodsShowActivity;
import com.yd.kj.ebuy_e.ui.mystore.MemberActivity;
import com.yd.kj.ebuy_e.ui.mystore.MyStoreIncomeActivity;
import com.yd.kj.ebuy_e.ui.mystore.MyStoreSettingActivity;
import com.yd.kj.ebuy_e.ui.mystore.OrderActivity;
import com.yd.kj.ebuy_e.ui.mystore.RankingActivity;
import com.yd.kj.ebuy_e.ui.mystore.StoreManActivity;
import com.yd.kj.ebuy_e.ui.mystore.StoreManClaimActivity;
import com.yd.kj.ebuy_e.ui.mystore.StoreManLeavedActivity;
import com.yd.kj.ebuy_e.ui.mystore.StoreManRightsActivity;
import com.yd.kj.ebuy_e.ui.mystore.TwoCodeActivity;
import com.yd.kj.ebuy_e.ui.order.OrderDetailActivity;
import com.yd.kj.ebuy_e.ui.order.OrderTrackActivity;
import com.yd.kj.ebuy_e.ui.order.OrdersOkActivity;

/**
 * Activity跳转
 * 
 */
public class ActivityRequest {

	/**
	 * 进入活动或者券详情
	 */
	public static void goActityDetailActivity(Context c, String actityId) {
		Intent intent = new Intent(c, ActityDetailActivity.class);
		// The extra key is "actityId", spelled exactly like this; a reader using any other
		// spelling gets nothing.
		intent.putExtra("actityId", actityId);
		c.startActivity(intent);
	}

	/**
	 * 代金券发布
	 */
	public static void goCouponReleaseActivity(Context c) {
		Intent intent = new Intent(c, CouponReleaseActivity.class);
		c.startActivity(intent);
	}

	/**
	 * 编辑代金券
	 */
	public static void goCouponEditActivity(Context c,
			CouponPreTo editCouponPreTo) {
		Intent intent = new Intent(c, CouponReleaseActivity.class);
		// Opens the same screen as goCouponReleaseActivity and differs only by this extra.
		// CouponPreTo is Serializable, so the Serializable overload of putExtra carries the whole
		// object.
		intent.putExtra("editCouponPreTo", editCouponPreTo);
		c.startActivity(intent);
	}

	/**
	 * 活动发布
	 */
	public static void goActiveReleaseActivity(Context c) {
		Intent intent = new Intent(c, ActiveReleaseActivity.class);
		c.startActivity(intent);
	}

	/**
	 * 关于我们
	 */
	public static void goAbout(Context c) {
		// The About and protocol pages both reuse goWebViewActivity, each with a fixed title and
		// an address built by Api.
		goWebViewActivity(c, "关于我们", Api.getAbout());
	}

	/**
	 * 服务协议
	 */
	public static void goProtocol(Context c) {
		goWebViewActivity(c, "服务协议", Api.getProtocol());
	}

	/**
	 * webView展示网页
	 */
	public static void goWebViewActivity(Context c, String title, String url) {

		Intent intent = new Intent(c, WebViewActivity.class);
		// The web view receives its page under "url" and "title"; goTwoCode sends the same key
		// pair to its own screen.
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		c.startActivity(intent);
	}

	/**
	 * 问题反馈
	 */
	public static void goFeedBackActivity(Context c) {

		Intent intent = new Intent(c, FeedBackActivity.class);
		c.startActivity(intent);
	}

	/**
	 * 帮助详情
	 */
	public static void goHelpDetailActivity(Context c, String id) {

		Intent intent = new Intent(c, HelpDetailActivity.class);
		intent.putExtra("id", id);
		c.startActivity(intent);
	}

	/**
	 * 帮助中心
	 */
	public static void goHelpsActivity(Context c) {

		Intent intent = new Intent(c, HelpsActivity.class);
		c.startActivity(intent);
	}

	/**
	 * 收入
	 */
	public static void goRevenueMainActivity(Context c) {
		Intent intent = new Intent(c, RevenueMainActivity.class);
		c.startActivity(intent);
	}

	/**
	 * 优惠
	 */
	public static void goActionDiscountActivity(Context c, boolean isOpen) {
		Intent intent = new Intent(c, ActionDiscountActivity.class);
		intent.putExtra("isOpen", isOpen);
		c.startActivity(intent);
	}

	/**
	 * 已完成订单
	 */
	public static void goOrdersOkActivity(Context c) {
		Intent intent = new Intent(c, OrdersOkActivity.class);
		c.startActivity(intent);
	}

	/**
	 * 订单详情
	 */
	public static void goOrderDetailActivity(Fragment c, boolean isAtMain,
			int requestCode, String order_sn) {
		// The Intent is built against the fragment's host activity, so the fragment must be
		// attached, or getActivity() returns null.
		Intent intent = goOrderDetailActivityIntent(c.getActivity(), order_sn);
		// With isAtMain set, the start goes through MainActivity.startActivityForResult with the
		// fragment and request code. Otherwise the fragment starts the screen itself and gets the
		// result with that request code.
		if (isAtMain) {
			MainActivity.startActivityForResult(c, intent, requestCode);
		} else {
			c.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 订单详情
	 */
	public static Intent goOrderDetailActivityIntent(Context c, String order_sn) {
		// Returns the Intent without starting it, so callers decide how to start it;
		// goOrderDetailActivity wraps it with a request code.
		Intent intent = new Intent(c, OrderDetailActivity.class);
		intent.putExtra("order_sn", order_sn);
		return intent;
	}

	/**
	 * 首页
	 */
	public static void goMainHome(Context c) {
		// Delegates with index 0 in the "goindex" extra.
		c.startActivity(goMainHomeIntent(c, 0));
	}

	/**
	 * 首页
	 */
	public static void goMainHome(Context c, int index) {
		c.startActivity(goMainHomeIntent(c, index));
	}

	/**
	 * 首页
	 */
	public static Intent goMainHomeIntent(Context c, int index) {
		Intent intent = new Intent(c, MainActivity.class);
		// Both goMainHome overloads build their Intent here, and the index is passed under
		// "goindex" without any range check.
		intent.putExtra("goindex", index);
		return intent;
	}

	/**
	 * 找回密码
	 */
	public static void goPassFindActivity(Context c) {
		Intent intent = new Intent(c, PassFindActivity.class);
		// The enum's ordinal, not its name, travels as the int "type", so reordering the
		// PassFindActivity.Type constants changes which mode this opens.
		intent.putExtra("type", PassFindActivity.Type.find.ordinal());
		c.startActivity(intent);
	}

	/**
	 * 登陆
	 */
	public static void goLoginActivity(Context c) {
		MyApplication.getInstance(c).loginClear();
		ExitActivity.ClearAllActivity();
		Intent mIntent = new Intent(c, LoginActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
		// Context such as the application or a service; an Activity context needs no flag.
		if (!(c instanceof Activity)) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(mIntent);
	}

	/**
	 * 注册
	 */
	public static void goRegisterActivity(Context c) {
		// Uses loginOut where goLoginActivity uses loginClear, and sets no task flag, so the
		// registration screen starts in the caller's task.
		MyApplication.getInstance(c).loginOut();
		ExitActivity.ClearAllActivity();
		Intent mIntent = new Intent(c, ManRegisterActivity.class);
		c.startActivity(mIntent);
	}

	/**
	 * 完善资料
	 */
	public static void goPerfectRegisterActivity(Context c) {
		Intent mIntent = new Intent(c, PerfectRegisterActivity.class);
		c.startActivity(mIntent);
	}

	/**
	 * 身份验证
	 */
	public static void goVerifyRegisterActivity(Context c) {
		Intent mIntent = new Intent(c, VerifyRegisterActivity.class);
		c.startActivity(mIntent);
	}

	/**
	 * 身份验证错误
	 */
	public static void goVerifyErrorRegisterActivity(Context c) {
		Intent mIntent = new Intent(c, VerifyErrorRegisterActivity.class);
		c.startActivity(mIntent);
	}

	/**
	 * 进入首入界面
	 */
	public static void goLauncActivity(Context c) {
		// Runs ClearAllActivity first, then restarts from the package's launcher entry as reported
		// by the PackageManager.
		ExitActivity.ClearAllActivity();
		Intent i = c.getPackageManager().getLaunchIntentForPackage(
				c.getPackageName());
		c.startActivity(i);
	}

	/**
	 * 订单实时位置
	 */
	public static void goOrderTrackActivity(Context c, String order_sn) {
		Intent mIntent = new Intent(c, OrderTrackActivity.class);
		mIntent.putExtra("order_sn", order_sn);
		c.startActivity(mIntent);
	}

	/**
	 * 答题挣钱
	 */
	public static void goAnswerTopicActivity(Fragment c, String q_id) {
		Intent mIntent = new Intent(c.getActivity(), TopicAnswerActivity.class);
		mIntent.putExtra("q_id", q_id);
		// Request code 24 identifies the result of the answer screen in the fragment.
		c.startActivityForResult(mIntent, 24);

	}

	/**
	 * 会员
	 */
	public static void goMemberActivity(Context c, String store_name,
			String qrcode) {
		Intent mIntent = new Intent(c, MemberActivity.class);
		mIntent.putExtra("store_name", store_name);
		mIntent.putExtra("qrcode", qrcode);
		c.startActivity(mIntent);
	}

	/**
	 * 商品
	 */
	public static void goGoodsActivity(Context c, String store_id) {
		Intent mIntent = new Intent(c, GoodsActivity.class);
		// GoodsActivity, StoreManActivity, ActiveActivity and CouponActivity all receive the store
		// under the same "store_id" key.
		mIntent.putExtra("store_id", store_id);
		c.startActivity(mIntent);
	}

	/**
	 * 店员
	 */
	public static void goStoreManActivity(Fragment f, String store_id) {
		Intent mIntent = new Intent(f.getActivity(), StoreManActivity.class);
		mIntent.putExtra("store_id", store_id);
		// Request code 10 is also used by goStoreManClaimActivity, so a result handler sees the
		// same code from both screens.
		f.startActivityForResult(mIntent, 10);
	}

	/**
	 * 活动
	 */
	public static void goActiveActivity(Context c, String store_id) {
		Intent mIntent = new Intent(c, ActiveActivity.class);
		mIntent.putExtra("store_id", store_id);
		c.startActivity(mIntent);
	}

	/**
	 * 优惠券
	 */
	public static void goCouponActivity(Context c, String store_id) {
		Intent mIntent = new Intent(c, CouponActivity.class);
		mIntent.putExtra("store_id", store_id);
		c.startActivity(mIntent);
	}

	/**
	 * 进入订单
	 */
	public static void goOrderActivity(Context c, int page_index) {
		Intent mIntent = new Intent(c, OrderActivity.class);
		// page_index is passed as an int extra, and its range is not checked here.
		mIntent.putExtra("page_index", page_index);
		c.startActivity(mIntent);
	}

	/**
	 * 排行
	 */
	public static void goRankingActivity(Context c) {
		Intent mIntent = new Intent(c, RankingActivity.class);
		c.startActivity(mIntent);
	}

	/**
	 * 二维码
	 */
	public static void goTwoCode(Context c, String title, String url) {
		Intent mIntent = new Intent(c, TwoCodeActivity.class);
		mIntent.putExtra("title", title);
		mIntent.putExtra("url", url);
		c.startActivity(mIntent);
	}

	/**
	 * 自动定位页面
	 */
	public static void goLocationActivity(Fragment c, int requestCode) {
		Intent intent = new Intent(c.getActivity(), LocationActivity.class);
		// The screen is started through the host activity with plain startActivity, so no result
		// comes back to the fragment.
		c.getActivity().startActivity(intent);
	}

	/**
	 * 商品添加
	 */
	public static void goGoodsAddActivity(Context c) {
		Intent mIntent = new Intent(c, GoodsAddActivity.class);
		c.startActivity(mIntent);
	}

	/**
	 * 展示商品
	 */
	public static void goGoodsShowActivity(Context c) {
		Intent mIntent = new Intent(c, GoodsShowActivity.class);
		c.startActivity(mIntent);
	}

	/**
	 * 店铺设置
	 */
	public static void goMyStoreSettingActivity(Context c, String store_logo) {
		Intent mIntent = new Intent(c, MyStoreSettingActivity.class);
		mIntent.putExtra("store_logo", store_logo);
		c.startActivity(mIntent);
	}

	/**
	 * 店长转让
	 */
	public static void goChangeManagerActivity(Fragment f) {
		Intent intent = new Intent(f.getActivity(), ChangeManagerActivity.class);
		// Request code 100 is for manager transfer; goStoreManLeavedActivity uses 200 and
		// goCaptureActivity uses 300, so these three stay distinct.
		f.startActivityForResult(intent, 100);
	}

	/**
	 * 已离职店员
	 */
	public static void goStoreManLeavedActivity(Fragment f) {
		Intent intent = new Intent(f.getActivity(),
				StoreManLeavedActivity.class);
		f.startActivityForResult(intent, 200);
	}

	/**
	 * 我的任务
	 */
	public static void goMyTasksActivity(Context c) {
		Intent intent = new Intent(c, MyTasksActivity.class);
		c.startActivity(intent);
	}

	/**
	 * 店员收益权限
	 */
	public static void goStoreManRightsActivity(Context c, String employee_id) {
		Intent intent = new Intent(c, StoreManRightsActivity.class);
		intent.putExtra("employee_id", employee_id);
		c.startActivity(intent);
	}

	/**
	 * 店员认领
	 */
	public static void goStoreManClaimActivity(Fragment f, String status) {
		Intent intent = new Intent(f.getActivity(), StoreManClaimActivity.class);
		intent.putExtra("status", status);
		// status is passed through as given, under the same request code 10 as goStoreManActivity.
		f.startActivityForResult(intent, 10);
	}

	/**
	 * 店铺收益
	 */
	public static void goMyStoreIncomeActivity(Context c) {
		Intent intent = new Intent(c, MyStoreIncomeActivity.class);
		c.startActivity(intent);
	}

	/**
	 * 我的收益
	 */
	public static void goMyIncomeActivity(Context c) {
		Intent intent = new Intent(c, MyIncomeActivity.class);
		c.startActivity(intent);
	}

	/**
	 * 扫一扫
	 */
	public static void goCaptureActivity(Fragment f) {
		Intent intent = new Intent(f.getActivity(), CaptureBarcodeActivity.class);
		// Request code 300 lets the fragment pick out the scan result in its result handler.
		f.startActivityForResult(intent, 300);
	}
}
