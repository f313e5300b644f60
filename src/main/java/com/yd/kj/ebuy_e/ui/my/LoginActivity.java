/*
 * Runs the login screen. The login-page flag is set in UIInfoCache when the activity is created
 * and cleared when it is destroyed. If LoginBiz.isLoging is true on creation, login runs at once
 * with empty credentials; otherwise a one-time update check starts. The saved local account fills
 * the form on first creation, and again on resume after a trip to password recovery or
 * registration. loginBackCall handles every login result: it goes home on success, and on failure
 * sets a default message and runs the update check. Either way it then routes by status code to
 * registration, verification or alert screens.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.biz.CheckUpdateTask;
import com.yd.kj.ebuy_e.biz.LoginBiz;
import com.yd.kj.ebuy_e.cache.UIInfoCache;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.to.LoginTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

public class LoginActivity extends BaseFragmentActivity implements TitleBarView.TitlebarBC
{

	@NotEmpty(messageId = R.string.validate_notnull_err, order = 0)
	private TextView edit_phone;
	@NotEmpty(messageId = R.string.validate_notnull_err, order = 0)
	private TextView edit_pass;

	/**
	 * Lets CheckUpdateOnce start the update task at most once per activity instance, although both
	 * onCreate and a failed login call it.
	 */
	boolean isCheckUpOnce = false;

	private void CheckUpdateOnce()
	{
		if (!isCheckUpOnce) {
			isCheckUpOnce = true;
			CheckUpdateTask.exec(this, false, holdTaskCollection());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate and cleared again in onDestroy.
		UIInfoCache.setIsAtLoginPage(activity, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		edit_phone = (TextView) findViewById(R.id.edit_phone);
		edit_pass = (TextView) findViewById(R.id.edit_pass);
		// When true, login is re-run with empty phone and password instead of the form values, and
		// the update check is skipped.
		if (LoginBiz.isLoging(activity)) {
			LoginBiz.Login(activity, "", "", loginBackCall);
		} else {
			CheckUpdateOnce();
		}

		// Skipped when restoring from saved state. The post defers filling the fields until after
		// onCreate returns; us[0] is the phone and us[1] the password.
		if (savedInstanceState == null) {
			edit_phone.post(new Runnable()
			{

				@Override
				public void run()
				{
					String[] us = UserInfoCache.getUserAccountInLocal(activity);
					edit_phone.setText(us[0]);
					edit_pass.setText(us[1]);
				}
			});
		}
	}

	/**
	 * Set just before leaving for password recovery or registration, so the next onResume refills
	 * the form from the locally stored account.
	 */
	private boolean isReLoadUser = false;

	@Override
	protected void onResume()
	{
		super.onResume();
		if (isReLoadUser) {
			String[] us = UserInfoCache.getUserAccountInLocal(activity);
			edit_phone.setText(us[0]);
			edit_pass.setText(us[1]);
		}
		// Cleared on every resume, so later resumes keep whatever the user has typed.
		isReLoadUser = false;
	}

	@Override
	protected void onDestroy()
	{
		UIInfoCache.setIsAtLoginPage(activity, false);
		super.onDestroy();
	}

	public void onLogin(View v)
	{
		// Taps are ignored while isLoging is true or when form validation fails.
		if (!LoginBiz.isLoging(activity)) {
			if (ViewHelp.FormValidatorDefault(this, this)) {
				LoginBiz.Login(activity,
						edit_phone.getText().toString(),
						edit_pass.getText().toString(),
						loginBackCall);
			}
		}
	}

	public void onFindPadd(View v)
	{
		isReLoadUser = true;
		ActivityRequest.goPassFindActivity(activity);
	}

	public void onRegister(View v)
	{
		isReLoadUser = true;
		ActivityRequest.goRegisterActivity(activity);
	}

	@Override
	public void onClickLeft(View v)
	{

	}

	@Override
	public void onClickRight(View v)
	{

	}

	/**
	 * The initial -1 makes the gap on the first press far above 2000, so the first press only
	 * shows the hint.
	 */
	private long lastBackTime = -1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean r;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curtime = System.currentTimeMillis();
			// For example, presses at 10000 and 11500 ms differ by 1500 (at most 2000), so the app
			// exits; a gap of 2500 only shows the hint again. lastBackTime is updated in both
			// cases.
			if ((curtime - lastBackTime) <= 2000) {
				((MyApplication) getApplicationContext()).exitApp();
				finish();
			} else {
				ViewHelp.showTips(this, "再次点击退出应用");
			}
			lastBackTime = curtime;
			// The back key is always consumed, so the default back handling never runs on this
			// screen.
			r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	private ATask.BackCall<Void, ResponEntity<LoginTo>> loginBackCall =
			new ATask.BackCall<Void, ResponEntity<LoginTo>>()
			{
				@Override
				public void onPreExecute(Task<?, Void, ResponEntity<LoginTo>> task)
				{
					ViewHelp.showTaskProgressBar(activity, "登陆", false, task);
				}

				@Override
				public void onEnd(Task<?, Void, ResponEntity<LoginTo>> task,
						ResponEntity<LoginTo> r, boolean isCancel)
				{
					ViewHelp.disTaskProgressBar(task);
					// Results are dropped once the activity is exiting or the task was cancelled.
					if (!isExit() && !isCancel) {
						if (r.isSuccess()) {
							// On success the activity finishes before opening the main home
							// screen.
							finish();
							ActivityRequest.goMainHome(activity);
							switch (r.getRcode())
							{

								default:
									break;
							}
						} else {
							// Guarantees a non-empty message for the tip or dialog shown further
							// down.
							r.setMsg(StringUtils.isEmpty(r.getMsg()) ? "登录失败" : r.getMsg());
							CheckUpdateOnce();
						}
						// Code routing runs after both success and failure. The checks are ordered
						// and the first matching predicate wins; the "job" extra tells the wait or
						// error screen which role constant (LoginTo.DZ or LoginTo.DY) applies.
						int code = r.getCode();
						if (LoginTo.isNot_store_to_perfect(code)) {
							ActivityRequest.goPerfectRegisterActivity(activity);
						} else {
							if (LoginTo.isDZ_unLoad_to_verify(code)) {
								ActivityRequest.goVerifyRegisterActivity(activity);
							} else if (LoginTo.isDZ_wait_to_verify(code)) {
								Intent intent = new Intent(activity, VerifyWaitRegisterActivity.class);
								intent.putExtra("job", LoginTo.DZ);
								activity.startActivity(intent);
							} else if (LoginTo.isDY_wait_to_verify(code)) {
								Intent intent = new Intent(activity, VerifyWaitRegisterActivity.class);
								intent.putExtra("job", LoginTo.DY);
								activity.startActivity(intent);
							} else if (LoginTo.isDZ_error_to_verify(code)) {
								Intent intent = new Intent(activity, VerifyErrorRegisterActivity.class);
								intent.putExtra("job", LoginTo.DZ);
								activity.startActivity(intent);
							} else if (LoginTo.isDY_error_to_verify(code)) {
								Intent intent = new Intent(activity, VerifyErrorRegisterActivity.class);
								intent.putExtra("job", LoginTo.DY);
								activity.startActivity(intent);
							} else if (LoginTo.isDZ_leaved(code)) {
								// Confirming opens the perfect-register screen; the cancel
								// runnable does nothing.
								ViewHelp.showAlertDialog(activity, r.getMsg(),
										"确定", "取消",
										new Runnable()
										{
											@Override
											public void run()
											{
												ActivityRequest.goPerfectRegisterActivity(activity);
											}
										},
										new Runnable()
										{
											@Override
											public void run()
											{
											}
										});
							} else if (LoginTo.isDY_leaved(code)) {
								ViewHelp.showAlertDialog(activity, r.getMsg(),
										"确定", "取消",
										new Runnable()
										{
											@Override
											public void run()
											{
												ActivityRequest.goPerfectRegisterActivity(activity);
											}
										},
										new Runnable()
										{
											@Override
											public void run()
											{
											}
										});
							} else {
								// Any code matched by none of the predicates just shows the
								// response's own tip.
								r.showTips(activity);
							}
						}
					}
				}
			};



}
