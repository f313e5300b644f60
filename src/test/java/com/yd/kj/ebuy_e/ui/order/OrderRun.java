package com.yd.kj.ebuy_e.ui.order;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

/** What the order tests share: orders a customer places at the seed store, the detail screen, taps. */
public class OrderRun {

	/** A customer places an order at the seed keeper's store (delivered, or picked up at the store); its order_sn. */
	public static String place(boolean pickup) {
		// The nanoTime suffix makes names like 顾客417, but names can repeat, so the tests only
		// check the prefix. Goods 0 and 1 are ordered, one of each.
		return backend.Backend.order(AppRun.PHONE, "顾客" + System.nanoTime() % 1000, pickup, 0, 1);
	}

	/** Opens the order's detail screen, as a tap on its row or its notification does. */
	public static Activity detail(String sn) {
		Activity a = AppRun.start(ActivityRequest.goOrderDetailActivityIntent(RuntimeEnvironment.getApplication(), sn));
		// This waits for the detail request, so that the caller reads filled views.
		AppRun.run(1500);
		return a;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the view and lets the request that follows finish. */
	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		AppRun.run(1500);
	}

	/** The next intent the app started that names no activity of its own (e.g. the dialer), or null. */
	public static Intent outside() {
		Intent i;
		// Intents for the app's own activities are consumed and skipped. An outside intent, such
		// as the dialer's, goes by action and names no component.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (i.getComponent() == null)
				return i;
		}
		return null;
	}
}
