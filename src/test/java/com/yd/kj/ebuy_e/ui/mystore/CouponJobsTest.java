package com.yd.kj.ebuy_e.ui.mystore;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fendabex.comlib.entity.ResponEntity;
import com.google.gson.reflect.TypeToken;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.CouponPreTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;
import com.yd.kj.ebuy_e.ui.active.CouponReleaseActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponJobsTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	static final long DAY = 86400;

	/** A cash coupon of the seed store, made through the app's Api after log-in. */
	static CouponPreTo coupon(String name) {
		long now = System.currentTimeMillis() / 1000;
		Api.add_coupon(StoreRun.app(), name, "5", "20", "", "" + now, "" + (now + 10 * DAY), "30", name + "的备注", null);
		return find(name);
	}

	static CouponPreTo find(String name) {
		List<CouponPreTo> l = (List<CouponPreTo>) ResponEntity.fromJson(Api.get_my_coupons(StoreRun.app(), "1", null),
				new TypeToken<List<CouponPreTo>>() {}.getType()).getData();
		for (CouponPreTo c : l)
			if (name.equals(c.title))
				return c;
		return null;
	}

	@Test
	public void publishesACashCoupon() throws Exception {
		Activity list = StoreRun.module(StoreRun.myStore(), 4);
		list.findViewById(R.id.fl_right).performClick();
		Activity rel = AppRun.next(3000);
		((android.widget.TextView) rel.findViewById(R.id.tv_name)).setText("新客立减");
		StoreRun.input(rel, R.id.tv_price, "10");
		StoreRun.input(rel, R.id.tv_num_all, "100");
		StoreRun.date(rel, R.id.tv_time_start, 2027, 1, 1);
		StoreRun.date(rel, R.id.tv_time_end, 2027, 1, 28);
		StoreRun.input(rel, R.id.tv_price_base, "50");
		StoreRun.input(rel, R.id.tv_remark, "每人限用一张");
		AppRun.screen(rel, "coupon_release");
		StoreRun.tap(rel, "提交");
		assertEquals("优惠劵发布成功", StoreRun.ok());
		assertTrue(rel.isFinishing());
		StoreRun.back(list);
		AppRun.screen(list, "coupon_list");
		assertNotNull(StoreRun.slideRow(list, "每人限用一张"));
	}

	@Test
	public void theCouponTabsListCashAndGiftCouponsAndASwipedRowDeletes() throws Exception {
		Activity main = StoreRun.myStore();
		coupon("满三十减五");
		backend.Backend.giftCoupon(AppRun.PHONE, "到店礼", "到店礼的备注");
		Activity list = StoreRun.module(main, 4);
		for (int tab : new int[] { R.id.rb_2, R.id.rb_3, R.id.rb_1 }) {
			list.findViewById(tab).performClick();
			AppRun.run(2500);
			assertNotNull(StoreRun.slideRow(list, "满三十减五的备注"));
			assertNotNull(StoreRun.slideRow(list, "到店礼的备注"));
		}
		AppRun.screen(list, "coupon_tabs");
		View row = StoreRun.slideRow(list, "到店礼的备注");
		StoreRun.swipeLeft(row);
		assertTrue(row.getScrollX() > 0);
		StoreRun.tap(list, "删除");
		assertEquals("确定删除该优惠劵？", StoreRun.ok());
		assertNull(StoreRun.slideRow(list, "到店礼的备注"));
	}

	@Test
	public void editingACouponChangesItsEndAndRemark() throws Exception {
		Activity main = StoreRun.myStore();
		CouponPreTo c = coupon("老客回馈");
		ActivityRequest.goCouponEditActivity(main, c);
		Activity edit = AppRun.next(3000);
		assertFalse(edit.findViewById(R.id.tv_price).isEnabled());
		StoreRun.date(edit, R.id.tv_time_end, 2028, 5, 30);
		StoreRun.input(edit, R.id.tv_remark, "周末可用");
		StoreRun.tap(edit, "提交");
		assertEquals("优惠劵修改成功", StoreRun.ok());
		c = find("老客回馈");
		assertEquals("2028-06-30", c.end_time);
		assertEquals("周末可用", c.coupon_remark);
	}

	@Test
	public void theCouponFormRefusesAMinimumBelowTheValueAndAnEndBeforeTheStart() {
		Activity rel = AppRun.start(new Intent(StoreRun.app(), CouponReleaseActivity.class));
		StoreRun.input(rel, R.id.tv_price, "20");
		StoreRun.input(rel, R.id.tv_price_base, "15");
		assertEquals("金额应该比优惠劵面额高", ShadowToast.getTextOfLatestToast());
		assertEquals("", StoreRun.text(rel, R.id.tv_price_base));
		StoreRun.input(rel, R.id.tv_price_base, "20");
		StoreRun.input(rel, R.id.tv_price, "25");
		assertEquals("金额应该比使用条件低", ShadowToast.getTextOfLatestToast());
		assertEquals("20 元", StoreRun.text(rel, R.id.tv_price));
		StoreRun.date(rel, R.id.tv_time_start, 2027, 2, 10);
		StoreRun.date(rel, R.id.tv_time_end, 2027, 2, 10);
		assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", StoreRun.text(rel, R.id.tv_time_end));
	}
}
