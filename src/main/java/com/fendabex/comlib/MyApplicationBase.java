/*
 * Base Application holding app-wide state: a static instance, a synchronized key/value store, a
 * lazy image loader and a global task manager. A partial wake lock is held while global tasks or
 * final tasks run. It is released once their combined count reaches zero. Exit is deferred:
 * exitApp cancels global tasks and, while user or final tasks remain, calls ExitActivity.exit. The
 * removeUserTask or removeFinalTask call that leaves none then calls ExitActivity.exitReally.
 */
package com.fendabex.comlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.fendabex.comlib.task.UserTask;
import com.fendabex.comlib.ui.ExitActivity;
import com.fendabex.frame.ApplicationLKM;
import com.fendabex.frame.P;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;
import com.fendabex.frame.task.Task;
import com.fendabex.frame.task.TaskManager;
import com.fendabex.frame.task.TaskManagerImple;
import com.fendabex.frame.util.ThreadHelp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MyApplicationBase extends ApplicationLKM {

	public static MyApplicationBase application;
	
	protected final Handler mHandler = new Handler();
	
	private Map<String, Object> objectMap = Collections.synchronizedMap(new HashMap<String, Object>());

	private PowerManager.WakeLock wakeLock;
	/**
	 * 查询全局Task 使用此 TASKMANAGER
	 */
	private TaskManager _TaskManager = new TaskManagerImple() {
		// Each global task takes the wake lock when it starts and tries to release it when it
		// ends.
		@Override
		protected boolean onStartTask(Task<?, ?, ?> task) {
			acquireWakeLock();
			return super.onStartTask(task);
		}

		@Override
		protected void onEndTask(Task<?, ?, ?> task, boolean isCancel) {
			releaseWakeLock();
			super.onEndTask(task, isCancel);
		}
	};

	private void acquireWakeLock() {
		// Wake-lock calls throw on any thread but the main one, so addFinalTask and
		// removeFinalTask must also run on the main thread.
		if (!ThreadHelp.checkIsUiThread()) {
			throw new RuntimeException("请在主线程中");
		}
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// 保持等待
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getCanonicalName());
			// Not reference counted, so repeated acquires are harmless and a single release frees
			// the lock.
			wakeLock.setReferenceCounted(false);
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public void acquireWakeLock(long timeout) {
		acquireWakeLock();
		// After timeout ms the lock is released, but only if no tasks are counted by then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				releaseWakeLock();
			}
		}, timeout);
	}

	private void releaseWakeLock() {
		if (!ThreadHelp.checkIsUiThread()) {
			throw new RuntimeException("请在主线程中");
		}
		// While getAllTaskCount is above zero the lock stays held, so one finished task can't drop
		// it while another still runs.
		if (getAllTaskCount() <= 0 && wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private int finalTaskCount = 0;
	private List<UserTask<?, ?, ?>> userTasks = new ArrayList<UserTask<?, ?, ?>>();
	private boolean isexit = false;

	private int getAllTaskCount() {
		return this.finalTaskCount + this._TaskManager.getRunTaskSize();
	}

	public static MyApplicationBase getInstance(Context c) {
		return (MyApplicationBase) c.getApplicationContext();
	}

	public <T> T getObj(String key) {
		// Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns the
		// result.
		return (T) objectMap.get(key);
	}

	public void setObj(String key,Object t) {
		// Setting null removes the key, so getObj gives null for both unset and cleared keys.
		if (t == null) {
			objectMap.remove(key);
		} else {
			objectMap.put(key,t);
		}
	}

	public <T> T removeObj(String key) {
		return (T) objectMap.remove(key);
	}

	private AsyncImageLoaderLs mAsyncImageLoaderLs;
	public AsyncImageLoaderLs getAsyncImageLoaderLs() {
		if (mAsyncImageLoaderLs == null) {
			mAsyncImageLoaderLs = createAsyncImageLoaderLs();
		}
		return mAsyncImageLoaderLs;
	}

	public abstract AsyncImageLoaderLs createAsyncImageLoaderLs();

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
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

	@Override
	public void onCreate() {
		// Set before super.onCreate so the static instance is available during it;
		// getAppBridgeBase needs onCreate to have run.
		application = this;
		super.onCreate();
	}


	public abstract AppBridgeBase getAppBridgeBaseInstance();
	public static AppBridgeBase getAppBridgeBase() {
		return application.getAppBridgeBaseInstance();
	}

	public abstract void loginClear();

	public abstract void loginOut();

	public TaskManager getGlobalTaskManager() {
		return _TaskManager;
	}

	@Override
	public void addFinalTask() {
		this.finalTaskCount++;
		this.acquireWakeLock();
	}

	@Override
	public void removeFinalTask() {
		this.finalTaskCount--;
		exitReallyIfAble();
		this.releaseWakeLock();
		
	}

	public void addUserTask(UserTask<?, ?, ?> t) {
		this.userTasks.add(t);
		P.p("=================add userTasks "
				+ this.userTasks.size());
	}

	public void removeUserTask(UserTask<?, ?, ?> t) {
		this.userTasks.remove(t);
		P.p("=================rm userTasks "
				+ this.userTasks.size());
		exitReallyIfAble();
	}
	private void exitReallyIfAble() {
		if (isexit && this.userTasks.size() == 0
				&& this.finalTaskCount <= 0) {
			ExitActivity.exitReally(this);
		}
	}

	public void holdBackExit() {
		this.isexit = true;
	}
	public boolean isExit(){
		return isexit;
	}
	/**
	 * 结束完就结束
	 */
	public void exitApp() {
		// Setting the flag first lets later removeUserTask or removeFinalTask calls finish the
		// exit when the last task ends.
		this.isexit = true;
		loginClear();
		// 终结 所有正在进行的task
		Collection<Task<?, ?, ?>> ts = getGlobalTaskManager().getAllTask();
		if (ts != null) {
			for (Task<?, ?, ?> t : ts) {
				if (t != null) {
					t.cancel();
				}
			}
		}
		if(this.userTasks.size() == 0 && finalTaskCount <= 0){
			ExitActivity.exitReally(this);
		}
		else{
			ExitActivity.exit(this);
		}
	}

	/**
	 * @see ExitActivity
	 */
	public void onLauncActivity() {
		// Clears the exit flag so tasks ending after a new launch don't close the app.
		this.isexit = false;
	}

	  
}
