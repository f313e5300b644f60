/*
 * Splash screen. onCreate marks the app as launching, and onDestroy clears the mark. A user cached
 * as logged in, not locally, with a regular login goes straight to the main home. Any other user
 * has push shut down and the cached login cleared. A login with the locally stored account is then
 * posted while the welcome image fades in. The callback records success in isLoginSuccess, and
 * end() reads that flag once the animation and delay finish to open either the main home or the
 * login screen.
 */
package com.yd.kj.ebuy_e.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.LauncActivity;
import com.fendabex.frame.task.Task;
import com.mj.hx.yl.push.PushManage;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.biz.LoginBiz;
import com.yd.kj.ebuy_e.cache.UIInfoCache;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.to.LoginTo;

/**
 * 启动类
 */
public class MLauncActivity extends LauncActivity{
	UserInfoCache UserInfoCache_2;
	
	protected void onCreatess(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		UIInfoCache.setIsLaunching(this, false);
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching flag is set before any other startup work and is cleared in onDestroy,
		// including on the early return below.
		UIInfoCache.setIsLaunching(this, true);
		MyApplicationL.getInstance(this).onLauncActivity();
		UserInfoCache_2=MyApplication.getInstance(this).getUserInfoCache();
		super.onCreate(savedInstanceState);
		if(UserInfoCache_2.IsLogin()){
			if(!UserInfoCache_2.islocalLogin()){
				// All three checks must pass to skip the splash; any other cached state falls
				// through to a fresh login.
				if(UserInfoCache_2.getUserInfoTo().isRegularlogin()){
					ActivityRequest.goMainHome(this);
					finish();
					return ;
				}
			}
		}
			PushManage.destory(MLauncActivity.this);
			// The cached session is cleared before the background login, so success can only come
			// from the new attempt.
			MyApplication.getInstance(MLauncActivity.this).getUserInfoCache().loginClear(MLauncActivity.this);
			
		FXBM.D();
		
			//本地登录
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					UserInfoCache UserInfoCache_1=UserInfoCache_2;
					String[] us=UserInfoCache.getUserAccountInLocal(MLauncActivity.this);
					String userName_type=us[0];
					String pwd_id=us[1];
					// A login is started only when both stored values are non-empty; otherwise
					// isLoginSuccess stays false and end() opens the login screen.
					if(!(StringUtils.isEmpty(userName_type)||StringUtils.isEmpty(pwd_id)))
					LoginBiz.Login(MLauncActivity.this, userName_type,pwd_id, new ATask.BackCall<Void, ResponEntity<LoginTo>>(){
						@Override
						public void onPreExecute(Task<?, Void, ResponEntity<LoginTo>> task) {}
						@Override
						public void onEnd(Task<?, Void, ResponEntity<LoginTo>> task,ResponEntity<LoginTo> r, boolean isCancel) {
							if(r!=null&&r.isSuccess()){
								// Only a non-null successful response sets the flag; failure or
								// cancellation leaves it false.
								isLoginSuccess=true;
							}
						}
					});
				}
			});
			startWelcome();
	}

	/**
	 * Written by the login callback and read once by end(); both run on the main thread.
	 */
	private boolean isLoginSuccess=false;
	
	
	private void end(){
		// Runs 2000 ms after the 1000 ms fade-in, so login has about 3 seconds to succeed; nothing
		// opens once the user has left the splash.
		if(isFinishing()){
			return;
		}
		if(isLoginSuccess){
			ActivityRequest.goMainHome(this);
		}else{
			ActivityRequest.goLoginActivity(this);
		}
		finish();
	}
	
	private void startWelcome(){
		setContentView(R.layout.welcome);
		// Fades the image from 10% to full opacity over one second; end() is scheduled only when
		// this animation ends.
		AlphaAnimation aa=new AlphaAnimation(0.1F,1.0F);
		aa.setDuration(1000);
		
		findViewById(R.id.img).startAnimation(aa);
		
		aa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						end();
					}
				}, 2000);
			}
		});
	}

}
