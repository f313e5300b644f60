/*
 * Builds and posts the app's IM and order notifications. Each posting path ends in
 * ShowNotification, which wraps the given broadcast intent in a PendingIntent keyed by the
 * notification id and posts an auto-cancelling notification under that id. The count-based
 * ShowImNotification keeps the last unread count in the static oldNum and posts again only when a
 * positive count differs from it. The same value is shown as the notification number.
 * disImNotification resets the count and clears all of the app's notifications.
 */
package com.yd.kj.ebuy_e.ui.order;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.fendabex.comlib.FXBM;
import com.yd.kj.ebuy_e.R;

/**
 * 消息通知
 * 
 */
public class Notice {

	/**
	 * Last unread order count seen. It is set to -1 by disImNotification, so the next positive
	 * count always differs and plays a sound.
	 */
	private static int oldNum = 0;

	public static int getId() {
		// Gives the same value for the whole process, so each IM notification posted with it
		// replaces the previous one instead of stacking.
		return Notice.class.hashCode() - 1;
	}

	/**
	 * im 消息通知 订单处理
	 * 
	 * @param context
	 * @param content
	 * @param isSound
	 *            是否要声音
	 */
	public static Notification ShowImNotification(Context context,
			String content, String ticker, boolean isSound) {
		String title = context.getPackageManager()
				.getApplicationLabel(context.getApplicationInfo()).toString();
		return ShowImNotification(context, title, content, ticker, isSound,
				getId());
	}

	/**
	 * im 消息通知 订单处理
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param isSound
	 */
	public static Notification ShowImNotification(final Context context,
			String title, String content, String ticker, boolean isSound,
			int id) {
		Intent intent = new Intent(IMNotifiShowReceiver.class.getName());
		/**
		 * 点击Intent到IMNotifiShowReceiver 中处理发送广播
		 */
		return ShowNotification(context, title, content, ticker, isSound, id,
				intent);
	}

	public static Notification ShowNotification(Context context, String title,
			String content, String ticker, boolean isSound, int id,
			Intent intent) {
		if (context == null) {
			return null;
		}

		// 点击Intent到广播
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mNotificationCompat = new NotificationCompat.Builder(context)
				.setContentIntent(pendingIntent).setContentText(content)
				.setContentTitle(title).setTicker(ticker)
				.setSmallIcon(R.drawable.ic_logo)
				// 闪灯
				.setLights(Color.GREEN, 300, 750).setDefaults(Notification.DEFAULT_LIGHTS)
				.setAutoCancel(true).setWhen(System.currentTimeMillis())
				.setNumber(oldNum);

		if (isSound) {
			// 声音
			mNotificationCompat
					.setDefaults(Notification.DEFAULT_SOUND);
		}

		Notification build = mNotificationCompat.build();

		// 发出该通知
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(id, build);
		return build;
	}

	/**
	 * im 消息通知 订单处理
	 * 
	 * @param context
	 * @param unReadUserNum
	 */
	public static Notification ShowImNotification(Context context,
			int unReadUserNum) {
		Notification build = null;
		// A zero or negative count shows the plain app notification and leaves oldNum unchanged.
		if (unReadUserNum < 1) {
			build = ShowImNotificationApp(context);

		} else {
			String title = context.getPackageManager()
					.getApplicationLabel(context.getApplicationInfo())
					.toString();
			String content = "有" + unReadUserNum + "个待处理订单，请尽快处理";
			String ticker = title + "：" + "您有新的订单";

			// Example: counts 3 then 3 mean the second call plays no sound and returns null
			// without posting, while 3 then 5 posts again with sound.
			boolean isSound = (unReadUserNum != oldNum);
			oldNum = unReadUserNum;
			FXBM.D();
			if (isSound == false) {
				return null;
			}
			build = ShowImNotification(context, content, ticker, isSound);
		}
		return build;
	}

	public static Notification ShowImNotificationApp(Context context) {
		System.out.println("==========ShowImNotificationApp");
		String title = context.getPackageManager()
				.getApplicationLabel(context.getApplicationInfo()).toString();
		return ShowImNotification(context, title + "：为您服务", title, false);
	}

	/**
	 * im 消息通知 订单处理 消除所有
	 * 
	 * @param context
	 */
	public static void disImNotification(Context context) {
		oldNum = -1;
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
