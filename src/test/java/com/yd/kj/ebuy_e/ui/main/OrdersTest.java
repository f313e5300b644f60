/*
 * Drives the store's order lists end to end against the backend started once per class. Each test
 * logs in, opens the store tab and taps an order counter, then reads the rows straight from the
 * list adapter as order numbers. Orders are created with place and moved between states through
 * Api calls rather than the UI. The helpers chain: store feeds orders, list finds the fragment
 * showing now, listView unwraps its pull-to-refresh list, and rows and tapRow work on that list.
 */
package com.yd.kj.ebuy_e.ui.main;

import static com.yd.kj.ebuy_e.ui.order.OrderRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.OrderTo;
import com.yd.kj.ebuy_e.ui.order.Notice;
import com.yd.kj.ebuy_e.ui.order.OrdersOkActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {
	@BeforeClass
	public static void backend() {
		// Runs once before the tests in the class, so every test shares one backend and the orders
		// earlier tests left in it.
		backend.Backend.start();
	}

	/**
	 * Application context for the direct Api calls and for the notification service.
	 */
	private final Context c = RuntimeEnvironment.getApplication();

	/** From the start, logged in: the store tab. */
	private static Activity store() {
		Activity main = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		main.findViewById(R.id.rb_2).performClick();
		AppRun.run(1500);
		return main;
	}

	/** A tap on one of the store's order counters. */
	private static Activity orders(Activity main, int counter) {
		main.findViewById(counter).performClick();
		// The counter's tap starts a new activity, which AppRun.next picks up; the following run
		// lets its first page load before anything is read.
		Activity a = AppRun.next(2000);
		AppRun.run(1500);
		return a;
	}

	/** The list the screen shows now. */
	private static OrdersTabFragment.OrdersFragment list(Activity a) {
		Object f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content);
		// The content fragment is either a tab container, whose current child is the list, or the
		// list fragment itself; both cases end in the same cast.
		return (OrdersTabFragment.OrdersFragment) (f instanceof OrdersTabFragment ? ((OrdersTabFragment) f).getFragmentCur() : f);
	}

	private static ListView listView(Activity a) {
		// The ListView sits inside the pull-to-refresh wrapper found by android.R.id.list, so
		// getRefreshableView is needed to reach its adapter.
		return ((PullToRefreshListView) list(a).getView().findViewById(android.R.id.list)).getRefreshableView();
	}

	private static List<String> rows(Activity a) {
		List<String> sns = new ArrayList<String>();
		ListView lv = listView(a);
		// The adapter's count includes header and footer items; only OrderTo items are kept, so
		// the result holds order numbers in display order, with index 0 the top order.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof OrderTo)
				sns.add(((OrderTo) lv.getAdapter().getItem(i)).order_sn);
		return sns;
	}

	private static void tapRow(Activity a, String sn) {
		ListView lv = listView(a);
		// rows counts orders only, while adapter positions also count the header views, so the
		// header count is added: with one header, the first order is position 1.
		int i = rows(a).indexOf(sn) + lv.getHeaderViewsCount();
		// getView builds a fresh row view for the click, and the same i serves as both position
		// and id.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** A new order, after a pull, is listed under 待处理; its row opens it; once accepted it leaves the list. */
	@Test
	public void newOrdersListedAndOpened() throws Exception {
		Activity a = orders(store(), R.id.ll_mystore_wait_to_deal);
		// The order is placed after the list has loaded, so it must stay absent until the refresh
		// below.
		String sn = place(false);
		assertFalse(rows(a).contains(sn));
		// Calls the refresh handler directly in place of a pull gesture.
		list(a).onRefresh(null);
		AppRun.run(1500);
		AppRun.screen(a, "orders_new");
		// The newest order is expected at the top, index 0.
		assertEquals(0, rows(a).indexOf(sn));
		tapRow(a, sn);
		// Robolectric only records the detail screen's start for a result, so the test starts it
		// from that recorded intent.
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity d = AppRun.start(open);
		AppRun.run(1500);
		// btn_2 on the detail screen accepts the order; its result intent is then passed back to
		// the list by hand, because Robolectric does not deliver results between activities.
		d.findViewById(R.id.btn_2).performClick();
		AppRun.run(1500);
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertFalse(rows(a).contains(sn));
	}

	/** The polling that starts at log-in notifies of the new orders; the notification opens the main screen. */
	@Test
	public void pollingNotifiesOfNewOrders() throws Exception {
		// Notifies only when the count changed since the last one shown (earlier tests in this JVM showed some).
		Notice.disImNotification(c);
		AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The count is whatever the shared backend holds, so only the sentence's pattern is
		// checked.
		assertTrue(shadowOf(n).getContentText().toString().matches("有\\d+个待处理订单，请尽快处理"));
		// Sending the pending intent records the started activity on the application's shadow,
		// which is read next.
		n.contentIntent.send();
		AppRun.run(500);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
	}

	/** Orders to ship, on their way and finished, each on its own list. */
	@Test
	public void ordersByState() throws Exception {
		Activity main = store();
		String toShip = place(false), shipped = place(false), done = place(true);
		// Each order is pushed to its state through the Api: toShip is only accepted, shipped is
		// also posted, and done is also confirmed as picked up at the store.
		Api.orderAccept(c, toShip, null);
		Api.orderAccept(c, shipped, null);
		Api.orderPost(c, shipped, null);
		Api.orderAccept(c, done, null);
		Api.orderPost(c, done, null);
		Api.orderConfirmUserPickupStoreAfter(c, done, null);
		Activity a = orders(main, R.id.ll_mystore_wait_to_delivery);
		assertEquals(0, rows(a).indexOf(toShip));
		// rb_3 switches this same screen to the shipped tab, while fl_right opens the finished
		// orders in an activity of their own.
		a.findViewById(R.id.rb_3).performClick();
		AppRun.run(1500);
		assertEquals(0, rows(a).indexOf(shipped));
		a.findViewById(R.id.fl_right).performClick();
		Activity ok = AppRun.next(2000);
		AppRun.run(1500);
		assertTrue(ok instanceof OrdersOkActivity);
		AppRun.screen(ok, "orders_finished");
		assertTrue(rows(ok).contains(done));
	}

	/** Paging: each scroll to the list's end fetches the next page, until the server says the last page came. */
	@Test
	public void pagesUntilTheLast() {
		Activity main = store();
		List<String> mine = new ArrayList<String>();
		// Eleven accepted orders, one more than a first page of ten holds, so a second page must
		// exist.
		for (int i = 0; i < 11; i++) {
			mine.add(place(false));
			Api.orderAccept(c, mine.get(i), null);
		}
		Activity a = orders(main, R.id.ll_mystore_wait_to_delivery);
		// The first load shows exactly ten rows, the page size the bounds below rely on.
		assertEquals(10, rows(a).size());
		ListView lv = listView(a);
		android.view.View footView = null;
		// Walks the adapter from its end until it meets a view holding the footer's text view,
		// whose text tells whether the last page came.
		for (int i = lv.getAdapter().getCount() - 1; footView == null || footView.findViewById(R.id.v_refresh_text) == null; i--)
			footView = lv.getAdapter().getView(i, null, lv);
		TextView foot = (TextView) footView.findViewById(R.id.v_refresh_text);
		int pages = 1;
		// pages counts the loads made: it starts at 1 for the first page and rises once per
		// scroll, stopping at the end text or after 50 tries.
		for (; !"—被你刷光了—".equals(foot.getText().toString()) && pages < 50; pages++) {
			list(a).onLastItemVisible();
			AppRun.run(1500);
		}
		assertTrue(rows(a).containsAll(mine));
		int all = rows(a).size();
		// Each page holds at most ten rows, so after pages loads the count lies in ((pages-1)*10,
		// pages*10]; for example, 11 rows after two loads gives 10 < 11 <= 20.
		assertTrue(all > (pages - 1) * 10 && all <= pages * 10);
		// One more scroll past the end must add no rows.
		list(a).onLastItemVisible();
		AppRun.run(1500);
		assertEquals(all, rows(a).size());
	}
}
