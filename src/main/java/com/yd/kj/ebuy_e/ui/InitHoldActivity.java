/*
 * Clears any session, then decides where the user goes at startup. It can go to the main home, the
 * login screen or a retried login. init() reads the stored account and treats a blank name or
 * password as a guest. It resumes a login already under way, goes home if the cache already shows
 * a login, or otherwise calls login(). LoginBC reports each attempt: success goes home, and
 * failure either retries with a toast or opens the login screen. countLogin is shared across
 * attempts and ends the retries after the fourth. Pressing back twice within two seconds exits the
 * app.
 */
package com.yd.kj.ebuy_e.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.ExitActivity;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.biz.LoginBiz;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.to.LoginTo;

public class InitHoldActivity extends BaseFragmentActivity{
	/**
	 * -1 makes the first press always fall outside the 2 s window, so it only shows the tip.
	 */
	private long lastBackTime=-1;
	/**是否为游客登陆*/
	private boolean isGuest=false;
	
	/**
	 * 进入初始挟持界面
	 */
	public static void goInitHoldActivity(Context c){
		MyApplication.getInstance(c).loginClear();
		
		ExitActivity.ClearAllActivity();
		Intent i=new Intent(c, InitHoldActivity.class);
		if(!(c instanceof Activity)){
			// A context that is not an Activity can only start an activity when
			// FLAG_ACTIVITY_NEW_TASK is set.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(i);
	}
	@Override
	public void onBackPressed() {
		long curtime=System.currentTimeMillis();
		// Example: presses at 5000 ms and 6500 ms differ by 1500 ≤ 2000, so the app exits; a gap
		// of 2500 only shows the tip again.
		if(curtime-lastBackTime<=2000){
			((MyApplication)getApplicationContext()).exitApp();
			finish();
		}else{
			ViewHelp.showTips(this, "再次点击退出应用");
		}
		lastBackTime=curtime;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_hold);
		
		// init() is deferred to a later message on the main thread, so it runs after onCreate has
		// returned and the layout is set.
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				init();
			}
		});
	}
	
	
	
	String name;
	String pass;
	
	private void init(){
		String[] userA=UserInfoCache.getUserAccountInLocal(application);
		name=userA[0];
		pass=userA[1];
		if(StringUtils.isEmpty(name)||StringUtils.isEmpty(pass)){
			isGuest=true;
		}else{
			isGuest=false;
		}
		
		
		// While LoginBiz reports a login in progress, it is called again with null credentials and
		// the same callback, so the result still routes through LoginBC.
		if(LoginBiz.isLoging(application)){
			LoginBiz.Login(application,null,null,new LoginBC());
		}else{
			if(UserInfoCache.getInstance(application).IsLogin()){
				onLoginOk();
			}else{
				login();
			}
		}
	}
	
	private void login(){
		if(isGuest){
			// A guest has no stored credentials to retry with, so the user is sent to the login
			// screen.
			ActivityRequest.goLoginActivity(activity);
		}else{
			LoginBiz.Login(application,name,pass,new LoginBC());
		}
	}
	
	private void onLoginOk(){
		finish();
		ActivityRequest.goMainHome(activity);
	}
	
	boolean isGoNetSet=false;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isGoNetSet){
			// Resetting the counter gives the attempt started on return from network settings the
			// full retry allowance again; the flag is cleared on every resume.
			countLogin=0;
			login();
		}
		isGoNetSet=false;
	}
	
	
	Toast curToast=null;
	Dialog curDialog=null;
	int countLogin=0;
	@Override
	protected void onDestroy() {
		// Cancels the toast and dismisses the dialog so neither outlives the activity.
		if(curToast!=null){
			curToast.cancel();
		}
		if(curDialog!=null){
			curDialog.dismiss();
		}
		super.onDestroy();
		curToast=null;
		curDialog=null;
	}




	private class LoginBC extends ATask.BackCall<Void, ResponEntity<LoginTo>>{
		@Override
		public void onPreExecute(Task<?, Void, ResponEntity<LoginTo>> arg0) {
			// Counts every attempt made through this callback, including retries started from
			// onEnd.
			countLogin++;
		}
		
		@Override
		public void onEnd(Task<?, Void, ResponEntity<LoginTo>> task,
				ResponEntity<LoginTo> r, boolean isCancel) {
			if(!isExit()){
				// A cancelled task, a null response and an unsuccessful response are all treated
				// as failure.
				if(isCancel||r==null||!r.isSuccess()){
					System.out.println("=======isGuest "+isGuest);
					
					boolean isNetworkOK=MyApplication.getInstance(application).getIsNetworkOK();
					// After more than three attempts the network is treated as down, which stops
					// the retry loop. Example: the fourth failure sees countLogin 4 and opens the
					// login screen.
					if(countLogin>3){
						isNetworkOK=false;
					}
					
					// Any previous toast or dialog is cleared first, so failures never stack
					// messages.
					if(curToast!=null)
						curToast.cancel();
					curToast=null;
					
					if(curDialog!=null)
						curDialog.dismiss();
					
					curDialog=null;
					if(isNetworkOK){
						curToast= Toast.makeText(activity, "当前网络不通畅！", Toast.LENGTH_SHORT);
						curToast.show();
						login();
					}else{
						ActivityRequest.goLoginActivity(activity);
					}
				}else {
					onLoginOk();
				} 
			}
		}
	}
}
