/*
 * Support FragmentActivity base that keeps a static list of live instances in creation order, runs
 * an init hook and reports each creation to the app bridge. It lazily creates a CycleHelp child
 * fragment, tagged "CycleHelp", for objects passed to joinAutoCycleManager, and a TaskCollection
 * whose tasks are all cancelled in onDestroy. A local destroyed flag backs isDestroyed_ below API
 * 17.
 */
package com.fendabex.comlib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.task.TaskCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类support.FragmentActivity
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected Activity activity = this;
	protected MyApplicationBase application;
	/**
	 * Added in onCreate and removed in onDestroy, so the last element is the newest activity not
	 * yet destroyed.
	 */
	protected final static List<BaseFragmentActivity> activityRuning = new ArrayList<BaseFragmentActivity>();

	public static List<BaseFragmentActivity> getActivityRuning() {
		return activityRuning;
	}

	public static BaseFragmentActivity getLastActivity() {
		int size = getActivityRuning().size();
		// With A then B created, size is 2 and B is returned; an empty list gives null.
		return size == 0 ? null : getActivityRuning().get(size - 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityRuning.add(this);
		application = (MyApplicationBase) getApplication();
		// Runs before super.onCreate, so fragments restored there can use what initData prepared,
		// but no content view exists yet.
		initData();
		super.onCreate(savedInstanceState);
		// Subclasses that call super first run their own onCreate after this bridge notification.
		MyApplicationBase.getAppBridgeBase().onActivityCreate(this);
	}

	protected void initData() {}

	public boolean isExit() {
		return isDestroyed_() || isFinishing();
	}

	@Override
	protected void onDestroy() {
		activityRuning.remove(this);
		// Set before super.onDestroy so isDestroyed_ already reports true below API 17 during the
		// rest of teardown.
		isDestroyed = true;
		// Only a collection created through holdTaskCollection is cancelled.
		if (taskCollection != null) taskCollection.cancelAllTask();
		super.onDestroy();
	}

	private boolean isDestroyed = false;

	@TargetApi(17)
	public boolean isDestroyed_() {
		return Build.VERSION.SDK_INT >= 17 ? super.isDestroyed() : isDestroyed;
	}

	private CycleHelp mCycleHelp;

	protected CycleHelp getCycleHelp() {
		return mCycleHelp;
	}

	protected CycleHelp holdCycleHelp() {
		if (mCycleHelp == null) {
			// Reuses the child restored after recreation before adding a new one under the same
			// tag.
			mCycleHelp = (CycleHelp) getSupportFragmentManager().findFragmentByTag("CycleHelp");
			if (mCycleHelp == null) {
				mCycleHelp = new CycleHelp();
				getSupportFragmentManager().beginTransaction().add(mCycleHelp, "CycleHelp").commit();
			}
		}
		return mCycleHelp;
	}

	/**
	 * 加入管理
	 */
	public void joinAutoCycleManager(Object a) {
		CycleHelp.CheckResult cr = CycleHelp.CheckObjectAble(a);
		if (cr != null) holdCycleHelp().addCheckResult(cr);
	}

	private TaskCollection taskCollection;

	protected TaskCollection holdTaskCollection() {
		// Built with the application context, so the collection does not hold this activity.
		if (taskCollection == null) taskCollection = new TaskCollection(this.getApplicationContext());
		return taskCollection;
	}

	/**
	 * Null until holdTaskCollection has run.
	 */
	protected TaskCollection getTaskCollection() {
		return taskCollection;
	}

}
