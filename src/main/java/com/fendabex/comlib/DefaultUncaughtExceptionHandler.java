/*
 * Handles any uncaught exception on a new thread: it saves a text report through
 * CommonDao.saveError and opens ErrorActivity. The process is killed afterwards only when the
 * crash happened on the UI thread, which is checked first on the crashing thread.
 */
package com.fendabex.comlib;

import android.content.Intent;

import com.fendabex.comlib.biz.CommonDao;
import com.fendabex.comlib.ui.ErrorActivity;
import com.fendabex.frame.util.ThreadHelp;

public class DefaultUncaughtExceptionHandler implements
		Thread.UncaughtExceptionHandler {

	private MyApplicationL myApplication;

	public DefaultUncaughtExceptionHandler(
 MyApplicationL myApplication) {
		super();
		this.myApplication = myApplication;
	}

	@Override
	public void uncaughtException(Thread th, final Throwable ex) {
		boolean isMain = false;
		try {
			isMain = ThreadHelp.checkIsUiThread();
		} catch (Exception e) {
		}
		final boolean isMain_ = isMain;
		new Thread() {
			@Override
			public void run() {
				try {
					StackTraceElement[] st = ex.getStackTrace();
					long userid=0;
					try{
						userid=myApplication.getUserInfoCache().userid;
					}catch(Exception e1){
					}
					
					// The report holds the user id (0 if cached user info can't be read), both
					// messages, then the class, method and line of each stack frame.
					String s=userid+"   ";
					s+=ex.getMessage()+"  "+ ex.getLocalizedMessage();
					
					for (int i = 0; i < st.length; i++) {
						s += "类 ：" + st[i].getClassName();
						s += "方法 ：" + st[i].getMethodName();
						s += "行 ：" + st[i].getLineNumber();
					}
					CommonDao.saveError(myApplication, s);
				} catch (Throwable e1) {
				}
				Intent i = new Intent(myApplication, ErrorActivity.class);
				// NEW_TASK is needed because the activity starts from the application context.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myApplication.startActivity(i);
				if (isMain_) {
					int nPid = android.os.Process.myPid();
					android.os.Process.killProcess(nPid);
				}
			}
		}.start();
	}
}
