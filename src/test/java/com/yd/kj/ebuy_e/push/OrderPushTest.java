/*
 * Tests, under Robolectric against a backend started once per class, how the app handles order
 * push payloads passed to PushManage.receive. A type "2" payload must put its order into the
 * unhandled order list, and a type "1" payload must post a notification whose id is the order
 * number's hash code. The same type "1" payload must also reload an order detail screen already
 * showing that order. Each test logs in, places an order, feeds a JSON payload, then lets the app
 * run with AppRun.run before asserting.
 */
package com.yd.kj.ebuy_e.push;

import static com.yd.kj.ebuy_e.ui.order.OrderRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mj.hx.yl.push.PushManage;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.biz.OrderDataBiz;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.OrderTo;
import com.yd.kj.ebuy_e.ui.order.OrderDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderPushTest {
	/**
	 * Static, so the backend is started once for all tests in the class.
	 */
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	private final Context c = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so every push reaches an app that is logged in.
	 */
	@Before
	public void login() {
		AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
	}

	/** A new-order push reloads the new orders at once. */
	@Test
	public void newOrderPushReloadsTheNewOrders() {
		String sn = place(false);
		// Type "2" carries only the order number, with no title or content.
		PushManage.receive(c, "{\"type\":\"2\",\"order_sn\":\"" + sn + "\"}");
		AppRun.run(1500);
		boolean listed = false;
		// The whole list is scanned and |= keeps the flag true once any entry matches.
		for (OrderTo o : OrderDataBiz.getOrderUnHandle())
			listed |= o.order_sn.equals(sn);
		assertTrue(listed);
	}

	/** An order push is notified; its notification opens that order. */
	@Test
	public void orderPushNotifiesAndOpensTheOrder() throws Exception {
		String sn = place(false);
		PushManage.receive(c, "{\"type\":\"1\",\"order_sn\":\"" + sn + "\",\"title\":\"订单提醒\",\"content\":\"用户已付款\"}");
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by sn.hashCode(), so this test depends on that id scheme.
		Notification n = shadowOf(nm).getNotification(sn.hashCode());
		assertEquals("订单提醒", shadowOf(n).getContentTitle().toString());
		assertEquals("用户已付款", shadowOf(n).getContentText().toString());
		// Sending the content intent stands for tapping the notification; the activity it starts
		// is then read back below.
		n.contentIntent.send();
		AppRun.run(500);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
		// The captured intent is started by hand so the test can check that the screen built from
		// it shows the pushed order.
		Activity a = AppRun.start(i);
		AppRun.run(1500);
		assertEquals(sn, text(a, R.id.tv_order_sn));
	}

	/** An order push for the order on screen reloads it. */
	@Test
	public void orderPushRefreshesTheOrderOnScreen() {
		String sn = place(false);
		Activity a = detail(sn);
		// The order is cancelled on the server before the push, so only a reload can change the
		// tips text to the cancelled state.
		Api.orderCancel(c, sn, null);
		PushManage.receive(c, "{\"type\":\"1\",\"order_sn\":\"" + sn + "\",\"title\":\"订单提醒\",\"content\":\"用户已取消订单\"}");
		AppRun.run(1500);
		assertEquals("交易已取消", text(a, R.id.tv_tips));
	}

	/** Two pushes for the order on screen, the second while the first one's reload still runs: no wait dialog is left behind. */
	@Test
	public void secondPushDuringTheReloadLeavesNoWaitDialog() {
		String sn = place(false);
		Activity a = detail(sn);
		// Both payloads are received back to back with no AppRun.run between them, so the second
		// arrives while the first reload is still pending.
		for (String content : new String[] { "用户已付款", "用户已催单" })
			PushManage.receive(c, "{\"type\":\"1\",\"order_sn\":\"" + sn + "\",\"title\":\"订单提醒\",\"content\":\"" + content + "\"}");
		AppRun.run(3000);
		assertEquals(sn, text(a, R.id.tv_order_sn));
		// getLatestDialog may be null when no dialog was ever shown, and the assertion passes in
		// that case too.
		Dialog d = ShadowDialog.getLatestDialog();
		assertFalse(String.valueOf(d), d != null && d.isShowing());
	}
}
