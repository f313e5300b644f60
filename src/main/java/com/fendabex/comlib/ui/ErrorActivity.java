/*
 * Error screen that starts a background thread on creation; the thread uploads the error text
 * stored by CommonDao with the package name and version name, and clears the stored text once the
 * upload returns a non-null result. Back or the title bar's left button finishes the screen and
 * asks the app bridge to open the launch activity.
 */
package com.fendabex.comlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.R;
import com.fendabex.comlib.biz.CommonDao;
import com.fendabex.comlib.netapi.APIURLL;
import com.fendabex.comlib.ui.widget.TitleBarView;

public class ErrorActivity extends Activity implements TitleBarView.TitlebarBC {

	private ErrorActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		TitleBarView.initfrom(this);
		
		new UpErrorThread(activity).start();
		
	}

	private static class UpErrorThread extends Thread {
		Context context;
		UpErrorThread(Context c){
			// The application context keeps the thread from holding the activity.
			context = c.getApplicationContext();
		}
		@Override
		public void run() {
			String error = CommonDao.getError(context);
			// Nothing stored means nothing is sent.
			if(error==null)return ;
			Object r = APIURLL.upError(context, context.getPackageName(), getVersion(context), error);
			// A null result leaves the error stored, so a later run sends it again.
			if(r==null)return ;
			else CommonDao.saveError(context, null);
		}
		public String getVersion(Context c) {
			// Stays empty if the package lookup throws.
			String versionName = "";
			try {
				PackageManager manager = c.getPackageManager();
				PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
				versionName = info.versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return versionName;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		MyApplicationL.getInstance(activity).getAppBridge().goLaunchActivity(this);
	}

	@Override
	public void onClickLeft(View v) {
		onBackPressed();
	}

	@Override
	public void onClickRight(View v) {}

}
