/*
 * Handles the broadcast sent when an IM notification is tapped, and opens the main home screen in
 * a new task.
 */
package com.yd.kj.ebuy_e.ui.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yd.kj.ebuy_e.ui.ActivityRequest;

/**
 * 广播接收者 执行点击通知后的动作
 */
public class IMNotifiShowReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent re_intent = ActivityRequest.goMainHomeIntent(context, 0);
		// A receiver's context is not an activity, so the activity it starts needs a new task.
		re_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(re_intent);
	}
}
