/*
 * Opens the detail screen for one order when its notification is tapped. getNotifyIntent builds
 * the broadcast intent that carries the order number as an extra, and onReceive reads it back.
 */
package com.yd.kj.ebuy_e.ui.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yd.kj.ebuy_e.ui.ActivityRequest;

/**
 * 广播接收者 执行点击通知后的动作
 */
public class OrderHandleNotifiShowReceiver extends BroadcastReceiver {

	public static Intent getNotifyIntent(String order_sn) {
		Intent intent = new Intent(OrderHandleNotifiShowReceiver.class.getName());
		intent.putExtra("order_sn", order_sn);
		return intent;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String order_sn = intent.getStringExtra("order_sn");

		Intent orderActIntent = ActivityRequest.goOrderDetailActivityIntent(context, order_sn);
		// Needed because the activity is started from a receiver's context, not from an activity.
		orderActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(orderActIntent);
	}

}
