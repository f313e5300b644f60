/*
 * Checks the order detail screen on orders placed fresh in each test, with the seed keeper logged
 * in before each one. Orders are moved into later states through direct Api calls before the
 * screen opens, so each test starts from the state it needs; the screen's buttons then act and the
 * test checks the toast, the tips line, the result intent's status and the dial intents. One test
 * opens the screen and then changes the order behind it, to check the refusal messages.
 */
package com.yd.kj.ebuy_e.ui.order;

import static com.yd.kj.ebuy_e.ui.order.OrderRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@Before
	public void login() {
		// Logging in before each test gives the Api calls below a session to carry.
		AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
	}

	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void showsTheOrderWithItsGoods() {
		String sn = place(false);
		Activity a = detail(sn);
		assertEquals(sn, text(a, R.id.tv_order_sn));
		assertEquals("等待药店接单", text(a, R.id.tv_tips));
		assertTrue(text(a, R.id.tv_name).startsWith("顾客"));
		assertEquals("深圳市南山区学府路", text(a, R.id.tv_address).substring(0, 9));
		ListView goods = (ListView) a.findViewById(android.R.id.list);
		// Header and footer rows are left out of the count, leaving the two goods of the placed
		// order.
		assertEquals(2, goods.getAdapter().getCount() - goods.getHeaderViewsCount() - goods.getFooterViewsCount());
		// 12.50 + 2 × 18.50 + delivery 1.00 - discount 0
		assertEquals("￥50.50", text(a, R.id.tv_price_order));
	}

	@Test
	public void acceptReloadsTheNewState() {
		Activity a = detail(place(false));
		tap(a, R.id.btn_2);
		assertEquals("已确认订单", ShadowToast.getTextOfLatestToast());
		assertEquals("等待药店发货", text(a, R.id.tv_tips));
		// The new status goes back in the result intent, for the screen that opened the detail.
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("status", -1));
	}

	@Test
	public void cancelOpensTheDialerToTheCustomer() {
		Activity a = detail(place(false));
		String phone = text(a, R.id.tv_phone);
		a.findViewById(R.id.btn_1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The cancel dialog's confirm button is found through its window.
		d.getWindow().findViewById(R.id.tv_ok).performClick();
		AppRun.run(1500);
		// Cancelling dials the customer's number as shown on the screen.
		Intent dial = outside();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());
		assertEquals("订单已经取消，请联系客户告知具体情况", ShadowToast.getTextOfLatestToast());
		assertEquals("交易已取消", text(a, R.id.tv_tips));
	}

	@Test
	public void shipShowsTheCourier() {
		String sn = place(false);
		// Accepting through Api before opening makes the screen load an accepted order, whose only
		// action is shipping.
		Api.orderAccept(c, sn, null);
		Activity a = detail(sn);
		tap(a, R.id.btn_1);
		assertEquals("已发货", ShadowToast.getTextOfLatestToast());
		assertEquals("卖家已发货", text(a, R.id.tv_tips));
		assertTrue(shown(a, R.id.ll_order_detail_delive));
		assertTrue(text(a, R.id.tv_order_deliver_name).startsWith("达达"));
	}

	@Test
	public void pickupAtTheStoreConfirmed() {
		String sn = place(true);
		Api.orderAccept(c, sn, null);
		// A pickup order that is posted waits for the customer, so button 1 reads as the pickup
		// confirmation.
		Api.orderPost(c, sn, null);
		Activity a = detail(sn);
		assertEquals("确认用户已经取货", text(a, R.id.btn_1));
		tap(a, R.id.btn_1);
		assertEquals("交易完成", ShadowToast.getTextOfLatestToast());
		assertEquals("交易成功", text(a, R.id.tv_tips));
		assertEquals(5, shadowOf(a).getResultIntent().getIntExtra("status", -1));
	}

	@Test
	public void dialsTheCustomerAndTheCourier() {
		String sn = place(false);
		Api.orderAccept(c, sn, null);
		Api.orderPost(c, sn, null);
		Activity a = detail(sn);
		tap(a, R.id.fl_right);
		assertEquals("tel:" + text(a, R.id.tv_phone), outside().getDataString());
		tap(a, R.id.tv_order_deliver_phone);
		assertEquals("tel:" + text(a, R.id.tv_order_deliver_phone), outside().getDataString());
	}

	/** The order's state decides the actions: new → cancel/accept, accepted → ship, waiting for pickup → picked up. */
	@Test
	public void stateDecidesTheButtons() {
		// Five orders, one per state; each chain of Api calls brings one order to its state before
		// any screen opens.
		String fresh = place(false), accepted = place(false), pickup = place(true), shipped = place(false), cancelled = place(false);
		Api.orderAccept(c, accepted, null);
		Api.orderAccept(c, pickup, null);
		Api.orderPost(c, pickup, null);
		Api.orderAccept(c, shipped, null);
		Api.orderPost(c, shipped, null);
		Api.orderCancel(c, cancelled, null);
		assertEquals("取消订单 确认订单", buttons(fresh));
		assertEquals("确认发货", buttons(accepted));
		assertEquals("确认用户已经取货", buttons(pickup));
		assertEquals("", buttons(shipped));
		assertEquals("", buttons(cancelled));
	}

	private static String buttons(String sn) {
		Activity a = detail(sn);
		String s = "";
		// A button counts only when the handle bar and the button are both shown, labels joined by
		// one space, so the new order gives two labels and the shipped or cancelled ones an empty
		// string.
		for (int id : new int[] { R.id.btn_1, R.id.btn_2 })
			if (shown(a, R.id.view_handle) && shown(a, id))
				s += (s.isEmpty() ? "" : " ") + text(a, id);
		return s;
	}

	/** Another hand moved the order on meanwhile: accepting shows the server's refusal, cancelling its own. */
	@Test
	public void orderMovedOnMeanwhileIsRefused() {
		String sn = place(false);
		Activity a = detail(sn);
		Api.orderCancel(c, sn, null);
		// The screen still shows the new state, so both buttons are there, but the server refuses
		// the accept with its own message.
		tap(a, R.id.btn_2);
		assertEquals("订单当前状态为“交易已取消”，不能进行此操作", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_1).performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_ok).performClick();
		AppRun.run(1500);
		// Confirming the cancel leads to a second dialog whose tips carry that refusal.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("验证取消信息失效，请重试", ((TextView) d.getWindow().findViewById(R.id.tv_tips)).getText().toString());
	}
}
