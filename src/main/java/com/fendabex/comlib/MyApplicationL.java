/*
 * Abstract Android application base that subclasses complete by supplying the image loader, app
 * bridge, user cache, app type and push process name. onCreate always clears websocket data
 * versions. In any process whose name does not end with the push suffix, it also installs a crash
 * handler, resets push, starts a 12-second launch-page check and listens for connectivity changes.
 * The image loader and chat client are created on first request. Network listeners are added and
 * removed on the UI thread only and are notified from the connectivity receiver.
 */
package com.fendabex.comlib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;

import com.fendabex.comlib.cache.UserInfoCacheL;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.push.ClientIDChangeBroadcastReceiver;
import com.fendabex.comlib.socketclient.ChatClient;
import com.fendabex.comlib.socketclient.ConsultMsgSuccessPersite;
import com.fendabex.frame.P;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;
import com.fendabex.frame.util.ThreadHelp;
import com.mj.hx.yl.push.OnReceiverPushListener;
import com.mj.hx.yl.push.PushManage;

import java.util.ArrayList;
import java.util.List;

public abstract class MyApplicationL extends MyApplicationBase implements OnReceiverPushListener {
	public static MyApplicationL application;
	private ChatClient mChatClient;

	/** 怎么通过context获取appliaction */
	public static MyApplicationL getInstance(Context c) {
		// The cast only succeeds when the application context is an instance of a MyApplicationL
		// subclass; otherwise it throws ClassCastException.
		return (MyApplicationL) c.getApplicationContext();
	}

	@Override
	public boolean onReceiverPush_TextMessage(String payload) {
		FXBM.D();

		acquireWakeLock(60000L);

		// Only when push reports a destroyed state and the payload is empty does it reinitialize
		// push with the bridge's push types, drop the local login and call holdBackExit; other
		// messages only take the wake lock.
		if (PushManage.isCallDestory(this) && StringUtils.isEmpty(payload)) {
			PushManage.init(this, getAppBridge().getPushTypes());

			// 设置成退出登录状态
			getUserInfoCache().setIslocalLogin(false);

			holdBackExit();

		}

		return false;// 表示不处理
	}

	@Override
	public void onReceiverPushClientID(String clientid) {
		// Hands the new client ID straight to the receiver's onReceive on the calling thread.
		new ClientIDChangeBroadcastReceiver().onReceive(this, clientid);
	}

	private AsyncImageLoaderLs mAsyncImageLoaderLs;

	/**
	 * 创建图片加载实现类
	 */
	@Override
	public abstract AsyncImageLoaderLs createAsyncImageLoaderLs();

	@Override
	public AsyncImageLoaderLs getAsyncImageLoaderLs() {
		if (mAsyncImageLoaderLs == null) {
			mAsyncImageLoaderLs = createAsyncImageLoaderLs();
		}
		return mAsyncImageLoaderLs;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		// Reads the field rather than the getter, so memory pressure never creates a loader just
		// to clear it.
		if (mAsyncImageLoaderLs != null) {
			mAsyncImageLoaderLs.clearImageCache();
		}
		super.onTrimMemory(level);
	}

	@Override
	public void onLowMemory() {
		if (mAsyncImageLoaderLs != null) {
			mAsyncImageLoaderLs.clearImageCache();
		}
		super.onLowMemory();
	}

	public abstract boolean isDoctorApp();

	/**
	 * 在onReceiverPush_TextMessage中，PushManage.isCallDestory(this)时用于取得推送类型以重新初始化推送
	 */
	public abstract AppBridge getAppBridge();

	public abstract UserInfoCacheL getUserInfoCache();

	protected abstract String configePushServerProcess();

	@Override
	public void onLauncActivity() {
		// The non-null empty string marks that the launch page was reached; the 12-second timer in
		// onCreate reads it back.
		setObj(OnLauncActivity, "");
	}

	private static final String OnLauncActivity = "app.OnLauncActivity";

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so the static is already set while the base class
		// initializes.
		application = this;
		FXBM.D();
		// 清空数据版本
		ConsultMsgSuccessPersite.invalidateWebSocketDataVersionAll(application);

		super.onCreate();

		// A process whose name ends with the subclass's push suffix is treated as the push service
		// process.
		boolean isPushServerProceing = getCurProcessName(this).endsWith(configePushServerProcess());
		boolean isInitCurrentProcess = !isPushServerProceing;

		// 推送服务进程中不做以下初始化
		if (isInitCurrentProcess) {
			Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler(this));
			PushManage.destory(this);
			// Resets the marker to null, so onFinish can tell "never reached" (null) from the ""
			// written by onLauncActivity.
			setObj(OnLauncActivity, null);
			// 12秒后仍未进入启动页，则取消本地登录状态
			new CountDownTimer(12000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (!isExit()) {
						// removeObj both reads and clears the marker; null means onLauncActivity
						// never ran, so a logged-in user loses the local login.
						if (removeObj(OnLauncActivity) == null) {
							if (getUserInfoCache().IsLogin()) {
								getUserInfoCache().setIslocalLogin(false);
							}
							System.out.println("=====没进入到启动页");
						} else {
							System.out.println("=====有进入到启动页");
						}
					}
				}
			}.start();

			// Registered only outside the push process, so listeners there never receive change
			// callbacks.
			registerReceiver(mReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		}

	}

	private String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * 登录退出应该调用的
	 */
	@Override
	public void loginOut() {
		P.p("=======loginOut");
		// Push is destroyed and the user-cycle hook runs before the cache is cleared; loginClear
		// keeps the same order.
		UserCycleHandleL.onUserOutLogin(this);
		getUserInfoCache().loginOut(this);
	}

	/**
	 * 登录退出应该调用的
	 */
	@Override
	public void loginClear() {
		P.p("=======loginClear");
		UserCycleHandleL.onUserOutLogin(this);
		getUserInfoCache().loginClear(this);
	}

	private List<NetworkStateListener> mNetworkStateListeners;

	public void registerNetworkStateListener(NetworkStateListener l) {
		if (ThreadHelp.checkIsUiThread()) {
			if (mNetworkStateListeners == null) {
				mNetworkStateListeners = new ArrayList<NetworkStateListener>();
			}
			mNetworkStateListeners.add(l);
			// A new listener gets the current state at once; duplicates are kept, so a listener
			// added twice is notified twice per change.
			l.onNetworkStateChange(getIsNetworkOK());
		} else {
			throw new RuntimeException("请在主线程中注册");
		}
	}

	public void unRegisterNetworkStateListener(NetworkStateListener l) {
		if (ThreadHelp.checkIsUiThread()) {
			if (mNetworkStateListeners != null) {
				mNetworkStateListeners.remove(l);
			}
		} else {
			throw new RuntimeException("请在主线程中取消注册");
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean b = getIsNetworkOK();
				if (mNetworkStateListeners != null) {
					for (NetworkStateListener l : mNetworkStateListeners) {
						if (l != null) {
							l.onNetworkStateChange(b);
						}
					}
				}
			}

		}
	};

	/**
	 * 返回当前网络是否已连接，没有活动网络信息时视为可用
	 */
	public boolean getIsNetworkOK() {
		// Starts as true, so a null active network info reports connected, while any exception
		// reports false.
		boolean isNetworkOKTemp = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null) {
				isNetworkOKTemp = info.isConnected();
			}

		} catch (Exception ex) {
			isNetworkOKTemp = false;
			ex.printStackTrace();
		}

		return isNetworkOKTemp;
	}

	public ChatClient getChatClient() {

		if (mChatClient == null) {
			// The null check is repeated under the lock on this application, so concurrent first
			// calls create only one ChatClient.
			synchronized (this) {
				if (mChatClient == null) {
					synchronized (this) {
						mChatClient = new ChatClient(this);
					}
				}
			}
		}

		return mChatClient;
	}

}
