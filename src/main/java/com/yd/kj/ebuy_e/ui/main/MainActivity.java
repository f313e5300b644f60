/*
 * Hosts a tabbed main screen with three pages: extra money, my store and personal center. It also
 * handles a double-back-to-exit gesture, an update check on start, and click handlers named in the
 * layout. The two static startActivityForResult helpers store the calling fragment in the
 * application object under a fixed key. onActivityResult removes that fragment and passes the
 * result to it, and also passes the result to the current tab when it is the store or extra-money
 * page.
 */
package com.yd.kj.ebuy_e.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.ui.LazyShowTabActivity;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.biz.CheckUpdateTask;
import com.yd.kj.ebuy_e.ui.ActivityRequest;
import com.yd.kj.ebuy_e.ui.extramoney.ExtraMoneyFragment;
import com.yd.kj.ebuy_e.ui.my.ManCenterFragment;
import com.yd.kj.ebuy_e.ui.mystore.MyStoreFragment;

public class MainActivity extends LazyShowTabActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curtime = System.currentTimeMillis();
			// A second back press within 2000 ms exits the app. With presses at 0 and 1500 ms, the
			// second press exits. With presses at 0 and 2500 ms, the second press only shows the
			// tip again. Because lastBackTime starts at -1, the first press always shows the tip.
			if (curtime - lastBackTime <= 2000) {
				((MyApplication) getApplicationContext()).exitApp();
				this.finish();
			} else {
				ViewHelp.showTips(this, "再次点击退出应用");
			}
			// This is updated on every back press, so each press starts a new 2000 ms window.
			lastBackTime = curtime;
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

	private long lastBackTime = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The update check is tied to this activity's task collection. It runs with false here and
		// with true from onCheckUp.
		CheckUpdateTask.exec(this, false, holdTaskCollection());
	}

	@Override
	protected boolean isCacheAllPage() {
		return true;
	}

	@Override
	protected boolean isQuickDestroyFragment() {
		return true;
	}

	@Override
	protected int getContentLayoutResID() {
		return R.layout.activity_main;
	}

	@Override
	protected int getPageCount() {
		return 3;
	}

	/**
	 * Indexes 0 to 2 match getPageCount. Any other index returns null.
	 */
	@Override
	protected Fragment createFragment(int item) {
		Fragment f = null;
		switch (item) {
		case 0:
			f = ExtraMoneyFragment.getInstance();
			break;
		case 1:
			f = MyStoreFragment.getInstance();
			break;
		case 2:
			f = ManCenterFragment.getInstance();
			break;
		}
		return f;
	}

	/**
	 * The fragment is stored before the activity starts the intent, because the result arrives at
	 * this activity, which then hands it to the fragment.
	 */
	public static void startActivityForResult(Fragment f, Intent intent, int requestCode) {
		MyApplication.getInstance(f.getActivity()).setObj("mainactivityonActivityResult", f);
		f.getActivity().startActivityForResult(intent, requestCode);
	}

	/**
	 * This overload only stores the fragment, so the caller must start the target activity through
	 * the hosting activity itself.
	 */
	public static void startActivityForResult(Fragment f) {
		MyApplication.getInstance(f.getActivity()).setObj("mainactivityonActivityResult", f);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// removeObj also clears the stored entry, so one stored fragment gets at most one result.
		Fragment f = (Fragment) application.removeObj("mainactivityonActivityResult");
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
		if (getFragmentCur() instanceof MyStoreFragment) {
			getFragmentCur().onActivityResult(requestCode, resultCode, data);
		}
		if (getFragmentCur() instanceof ExtraMoneyFragment) {
			getFragmentCur().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Handlers named in layout onClick attributes, which is why each takes the clicked View. The
	 * activity finishes before the login screen opens.
	 */
	public void onLoginClear(View v) {
		finish();
		ActivityRequest.goLoginActivity(activity);
	}

	public void onTel(View v) {
		try {
			// The number dialled is the clicked TextView's text. Any exception is printed and
			// swallowed.
			ExtendsApp.startTel(activity, ((TextView) v).getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onProtocol(View v) {
		ActivityRequest.goProtocol(activity);
	}

	public void onAbout(View v) {
		ActivityRequest.goAbout(activity);
	}

	public void onCheckUp(View v) {
		CheckUpdateTask.exec(this, true, holdTaskCollection());
	}

	public void onFeedBack(View v) {
		ActivityRequest.goFeedBackActivity(this);
	}

	public void onHelps(View v) {
		ActivityRequest.goHelpsActivity(activity);
	}

	public void onRevenue(View v) {
		ActivityRequest.goRevenueMainActivity(activity);
	}

	public void onMyTasks(View v) {
		ActivityRequest.goMyTasksActivity(activity);
	}

}
