/*
 * Exit flow: exit and exitReally start this activity in a new task, and it finishes every activity
 * in the shared running list, itself included. With the really-exit extra it first notifies the
 * app bridge and, one second later, kills the process if the application's isExit reports true.
 * exitReally also cancels all notifications before starting it.
 */
package com.fendabex.comlib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fendabex.comlib.MyApplicationBase;

/**
 * 退出Activity
 * 
 */
public class ExitActivity extends BaseFragmentActivity {

	public final static void ClearAllActivity() {
		for (Activity a : activityRuning) {
			a.finish();
		}
	}

	boolean isReallyExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra keeps the default false.
		isReallyExit = getIntent().getBooleanExtra("isReallyExit", isReallyExit);
		if(isReallyExit)exitReally_();
		ClearAllActivity();
		finish();
	}

	/**
	 * 退出
	 */
	public static void exitReally(Context c) {
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		exit(c, true);
	}

	public static void exit(Context c) {
		exit(c, false);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(11)
	private static void exit(Context c, boolean isReallyExit) {
		Intent i = new Intent(c, ExitActivity.class);
		i.putExtra("isReallyExit", isReallyExit);
		// NEW_TASK lets a non-activity context start the activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
	}

	private void exitReally_() {
		final Application application = this.getApplication();

		MyApplicationBase.getAppBridgeBase().onAppExitBefore(application);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The process is killed only if isExit is true when the delay ends; otherwise it
				// keeps running.
				if (MyApplicationBase.getInstance(application).isExit()) {
					int nPid = android.os.Process.myPid();
					android.os.Process.killProcess(nPid);
				}
			}
		}, 1000);
	}
}
