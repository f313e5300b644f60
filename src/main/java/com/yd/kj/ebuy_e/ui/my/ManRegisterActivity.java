/*
 * Runs a phone-number registration screen. Tapping the code button runs SendSmsAuthTask, and a
 * successful request starts a 60-second countdown that locks the phone field and the button.
 * onRegister then checks the agreement box, the annotated form fields and that the two passwords
 * match before it runs RegTask. Each old*Task field stays set from launch until that task's onEnd
 * clears it, so at most one task of each kind is in flight. On success the user is logged in, this
 * screen finishes and ActivityRequest.goPerfectRegisterActivity opens the next one; subclasses
 * override configIsBackGoLogin and isRegPhone to change back navigation and the SMS endpoint.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.LoginTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

import eu.inmite.android.lib.validations.form.annotations.Length;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

public class ManRegisterActivity extends BaseFragmentActivity implements
		TitleBarView.TitlebarBC {

	protected TitleBarView mTitleBarView;
	/**
	 * ViewHelp.FormValidatorDefault in onRegister reads these annotations. The order values (phone
	 * 0, code 1, both passwords 2) rank the checks.
	 */
	@NotEmpty(messageId = R.string.validate_notnull_err, order = 1)
	protected TextView edit_code;
	@NotEmpty(messageId = R.string.validate_notnull_err, order = 2)
	protected TextView edit_pass;
	@NotEmpty(messageId = R.string.validate_notnull_err, order = 2)
	protected TextView edit_pass1;
	/**
	 * The phone must be exactly 11 characters, the same rule onSendCode applies by hand before
	 * requesting a code.
	 */
	@Length(messageId = R.string.validate_phone_num_length_err, order = 0,value=11)
	protected TextView edit_phone;
	protected TextView tv_commit;
	protected TextView tv_tips;
	/**
	 * Assigned only in onSendCode from the clicked view, so SendSmsAuthTask and the countdown
	 * depend on onSendCode having run first.
	 */
	private TextView btn_request_authcode;
	/**
	 * Non-null while a registration request is in flight; onRegister ignores taps until
	 * RegTask.onEnd resets it.
	 */
	private RegTask oldRegTask;
	private SendSmsAuthTask oldSendSmsAuthTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_register);
		mTitleBarView = TitleBarView.initfrom(this);
		edit_phone = (TextView) findViewById(R.id.edit_phone);
		edit_code = (TextView) findViewById(R.id.edit_code);
		edit_pass = (TextView) findViewById(R.id.edit_pass);
		edit_pass1 = (TextView) findViewById(R.id.edit_pass1);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		// setFlags replaces the paint's existing flags with the underline flag alone.
		tv_tips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Subclasses return false to get the standard back behaviour instead of jumping to the login
	 * screen.
	 */
	protected boolean configIsBackGoLogin() {
		return true;
	}

	@Override
	public void onBackPressed() {
		if (configIsBackGoLogin())
			ActivityRequest.goLoginActivity(activity);
		else
			super.onBackPressed();
	}

	@Override
	public void onClickLeft(View v) {
		onBackPressed();
	}

	@Override
	public void onClickRight(View v) {

	}

	/**
	 * Button label captured before the SMS request, so onFinish can restore it after the countdown
	 * text has replaced it.
	 */
	private String send_authcode;
	private CountDownTimer mCountDownTimer;

	private void startCountDownTimer() {
		// The null check stops a second success from starting a parallel timer; the field is
		// cleared only in onFinish, so a new countdown can start only after the last one ended.
		if (mCountDownTimer == null) {
			btn_request_authcode.setEnabled(false);
			edit_phone.setEnabled(false);
			mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division drops the fraction, e.g. 42,500 ms left shows as (42s).
					btn_request_authcode.setText("（" + millisUntilFinished
							/ 1000 + "s）");
				}

				@Override
				public void onFinish() {
					mCountDownTimer = null;
					btn_request_authcode.setEnabled(true);
					edit_phone.setEnabled(true);
					btn_request_authcode.setText(send_authcode);
				}
			};
			mCountDownTimer.start();
		}
	}

	// Whether the SMS code is requested for registration (otherwise for a password change)
	protected boolean isRegPhone() {
		return true;
	}

	/**
	 * Phones that are not exactly 11 characters get an error on the field and no request. A valid
	 * number is stored as the field's tag so it can be saved across restarts and read back later.
	 */
	public void onSendCode(View v) {
		btn_request_authcode = (TextView) v;
		if (oldSendSmsAuthTask == null) {
			String mPhone = edit_phone.getText().toString();
			if (mPhone.length() != 11) {
				ViewHelp.setError(edit_phone, getString(R.string.validate_phone_num_length_err));
			} else {
				edit_phone.setTag(mPhone);
				oldSendSmsAuthTask = new SendSmsAuthTask(
						getApplicationContext());
				oldSendSmsAuthTask
						.execTask(new Object[] { getApplicationContext(), mPhone });
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the tag rather than the text; the tag stays null until a code has been requested.
		outState.putString("edit_phone", (String) edit_phone.getTag());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		edit_phone.setTag(savedInstanceState.getString("edit_phone"));
	}
	
	public void onProtocol(View v)
	{
		ActivityRequest.goProtocol(activity);
	}
	public void onShowProtocol(View v)
	{
		ActivityRequest.goProtocol(activity);
	}

	/**
	 * Checks run in this order: agreement box, annotated fields, then password match, with the
	 * mismatch error placed on the second password field. RegTask reads phone, password and code
	 * from array slots 1 to 3 in that order.
	 */
	public void onRegister(View v) {
		CheckBox cb_man_register_CheckBox=(CheckBox) findViewById(R.id.cb_man_register_CheckBox);
		if (!cb_man_register_CheckBox.isChecked()) {
			ViewHelp.showTips(this, "同意协议方可注册");
			return;
		}
		if (ViewHelp.FormValidatorDefault(this, this)) {
			if (!edit_pass.getText().toString().equals(edit_pass1.getText().toString())) {
				ViewHelp.setError(edit_pass1, "两次输入的密码不一致");
				return;
			}
			if (oldRegTask == null) {
				oldRegTask = new RegTask(getApplicationContext());
				oldRegTask
						.execTask(new Object[] { getApplicationContext(),
								edit_phone.getText().toString(),
								edit_pass.getText().toString(),
								edit_code.getText().toString() });
			}
		}
	}

	private class SendSmsAuthTask extends
			ATask<Object[], Void, ResponEntity<Void>> {
		public SendSmsAuthTask(Context c) {
			super(SendSmsAuthTask.class.getName(), c, null);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Runs before the request, so the saved label is the button text the user last saw.
			send_authcode = btn_request_authcode.getText().toString();
			ViewHelp.showTaskProgressBarDelayShow(activity, "获取验证码", false,
					this, null);
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			Context c = (Context) param[0];
			String phone = (String) param[1];
			// isRegPhone picks the registration endpoint or the password endpoint; the result
			// carries no data, only success and a message.
			return ResponEntity.fromJson(isRegPhone() ? Api
					.sendSmsAuthReg(c, phone, this) : Api.sendSmsAuthPut(c,
					phone, this), null);
		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			// The guard is cleared before anything else, so a retry is possible even when the
			// activity is exiting or the task was cancelled.
			oldSendSmsAuthTask = null;
			ViewHelp.disTaskProgressBar(this);
			if (!isExit() && !isCancel) {
				if (r.isSuccess()) {
					startCountDownTimer();
				}
				// Tips are shown on failure as well; only the countdown is limited to success.
				r.showTips(activity);
			}
		}
	};
	private class RegTask extends ATask<Object[], String, ResponEntity<LoginTo>> {
		public RegTask(Context c) {
			super(RegTask.class.getName(), c, null);
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			ViewHelp.showTaskProgressBar(activity, "注册中", false, this);
		}
		/**
		 * Progress holder kept across calls and rebuilt only when isNew is true or none exists
		 * yet.
		 */
		ProgressData<String> pd = null;
		@Override
		public ProgressData<String> getDataInstance(boolean isNew) {
			if (pd == null || isNew) {
				pd = new ProgressDataImpl<String>();
			}
			return pd;
		}
		@Override
		public ResponEntity<LoginTo> onExecuting(Object[] param) {
			Context c = (Context) param[0];
			String name = (String) param[1];
			String pass = (String) param[2];
			String mobile_valicode = (String) param[3];

			ResponEntity<LoginTo> re = ResponEntity.fromJson(
					Api.Reg(c, name, pass, mobile_valicode, this),
					LoginTo.class);
			// Runs on every outcome, before onEnd, and is passed the parsed response together with
			// the typed name and password.
			UserInfoCache.saveLoginInfoAtBack(c, name, pass, re);
			return re;
		}

		@Override
		public void onEnd(ResponEntity<LoginTo> r, boolean isCancel) {
			oldRegTask = null;
			ViewHelp.disTaskProgressBar(this);
			if (!isExit() && !isCancel) {
				// Codes 51 and 52 attach the server message to the code field and the phone field
				// respectively; the general tip is still shown afterwards.
				if(r.getCode()==51)
					ViewHelp.setError(edit_code, r.getMsg());
				if(r.getCode()==52)
					ViewHelp.setError(edit_phone, r.getMsg());
					
				r.showTips(activity);
				if (r.isSuccess()) {
					// Logs in with the returned data, then finishes this screen before opening the
					// next one.
					MyApplication.getInstance(activity).getUserInfoCache().loginFina(activity, r.getData(),false);
					finish();
					ActivityRequest.goPerfectRegisterActivity(ManRegisterActivity.this);
				}
			}
		}
	}

}
