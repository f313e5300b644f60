/*
 * Tests the store's coupon screens against the local backend: publishing through the form, the
 * three tabs sorting coupons by their dates, deleting a swiped row, and the form's checks on
 * value, minimum and dates. The coupons for the tab test are made through the app's Api, with
 * start and end given in days from now, plus one gift coupon that the backend makes. Each test
 * ends by stopping the new-order polling that logging in starts.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import static org.junit.Assert.*;
import static com.yd.kj.ebuy_e.ui.order.OrderRun.text;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.active.CouponReleaseActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponJobsTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	/** The new-order polling that the log-in started ends with the test, as it does when the app exits. */
	@After
	public void exit() {
		com.yd.kj.ebuy_e.biz.LoadOrderNewServer.stop(ShopRun.app());
	}

	/**
	 * Seconds in a day, because the Api takes times in Unix seconds.
	 */
	static final long DAY = 86400;

	/** A cash coupon of the seed store, made through the app's Api after log-in, running from start to end days from now. */
	static void coupon(String name, int start, int end) {
		long now = System.currentTimeMillis() / 1000;
		// start −30 and end −20, for example, give a coupon that ended twenty days ago. The remark
		// is the name plus "的备注", and the tests look rows up by it.
		Api.add_coupon(ShopRun.app(), name, "5", "20", "", "" + (now + start * DAY), "" + (now + end * DAY), "30", name + "的备注", null);
	}

	@Test
	public void publishesACashCoupon() throws Exception {
		// Module 4 of the store grid is the coupon list.
		Activity list = ShopRun.module(ShopRun.myStore(), 4);
		list.findViewById(R.id.fl_right).performClick();
		Activity rel = AppRun.next(3000);
		((android.widget.TextView) rel.findViewById(R.id.tv_name)).setText("新客立减");
		ShopRun.input(rel, R.id.tv_price, "10");
		ShopRun.input(rel, R.id.tv_num_all, "100");
		ShopRun.date(rel, R.id.tv_time_start, 2027, 1, 1);
		ShopRun.date(rel, R.id.tv_time_end, 2027, 1, 28);
		ShopRun.input(rel, R.id.tv_price_base, "50");
		ShopRun.input(rel, R.id.tv_remark, "每人限用一张");
		AppRun.screen(rel, "coupon_release");
		ShopRun.tap(rel, "提交");
		assertEquals("优惠劵发布成功", ShopRun.ok());
		assertTrue(rel.isFinishing());
		ShopRun.back(list);
		AppRun.screen(list, "coupon_list");
		assertNotNull(ShopRun.slideRow(list, "每人限用一张"));
	}

	@Test
	public void theCouponTabsListTheirCouponsAndASwipedRowDeletes() throws Exception {
		Activity main = ShopRun.myStore();
		// One coupon running now, one starting next week, one ended last month, and the backend's
		// gift coupon, which belongs in the running tab.
		coupon("满三十减五", 0, 10);
		coupon("下周券", 7, 10);
		coupon("上月券", -30, -20);
		backend.Backend.giftCoupon(AppRun.PHONE, "到店礼", "到店礼的备注");
		Activity list = ShopRun.module(main, 4);
		// 未开始, 已结束, then 进行中
		String[][] tabs = { { "下周券的备注" }, { "上月券的备注" }, { "满三十减五的备注", "到店礼的备注" } };
		int[] ids = { R.id.rb_1, R.id.rb_3, R.id.rb_2 };
		for (int t = 0; t < 3; t++) {
			list.findViewById(ids[t]).performClick();
			AppRun.run(2500);
			ShopRun.slideRow(list, tabs[t][0]);
			for (String[] other : tabs)
				for (String remark : other)
					assertEquals(remark, other == tabs[t], !ShopRun.texts(ShopRun.shownPage(list), remark).isEmpty());
		}
		AppRun.screen(list, "coupon_tabs");
		View row = ShopRun.slideRow(list, "到店礼的备注");
		ShopRun.swipeLeft(row);
		assertTrue(row.getScrollX() > 0);
		ShopRun.tap(list, "删除");
		assertEquals("确定删除该优惠劵？", ShopRun.ok());
		assertNull(ShopRun.slideRow(list, "到店礼的备注"));
	}

	@Test
	public void theCouponFormRefusesAMinimumBelowTheValueAndAnEndBeforeTheStart() {
		Activity rel = AppRun.start(new Intent(ShopRun.app(), CouponReleaseActivity.class));
		ShopRun.input(rel, R.id.tv_price, "20");
		// A minimum of 15 below a value of 20 is refused, and the minimum field is cleared.
		ShopRun.input(rel, R.id.tv_price_base, "15");
		assertEquals("金额应该比优惠劵面额高", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(rel, R.id.tv_price_base));
		ShopRun.input(rel, R.id.tv_price_base, "20");
		// A value of 25 above the minimum of 20 is refused, and the value keeps "20 元".
		ShopRun.input(rel, R.id.tv_price, "25");
		assertEquals("金额应该比使用条件低", ShadowToast.getTextOfLatestToast());
		assertEquals("20 元", text(rel, R.id.tv_price));
		ShopRun.date(rel, R.id.tv_time_start, 2027, 2, 10);
		// An end equal to the start is refused, so the end must come after the start.
		ShopRun.date(rel, R.id.tv_time_end, 2027, 2, 10);
		assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(rel, R.id.tv_time_end));
	}
}
