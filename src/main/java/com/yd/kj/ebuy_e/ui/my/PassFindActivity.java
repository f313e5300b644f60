/*
 * Reuses an inherited registration form to find or change a password. The intent's "type" index
 * picks find or alter for the title, the phone field is filled from the locally stored account,
 * and SMS codes go to the password endpoint because isRegPhone answers false. onRegister checks
 * the code and both passwords, then runs AlterPassTask with the value held in edit_phone's tag. On
 * success the task stores the new account locally and the screen closes, and back presses use the
 * standard behaviour.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ValidatorHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.netapi.Api;

public class PassFindActivity extends RegisterActivity {

	private AlterPassTask oldAlterPassTask;
	private Type type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0, which is find; any index outside 0 and 1 throws.
		type = Type.values()[getIntent().getIntExtra("type", 0)];
		mTitleBarView.setTitleStr(type==Type.find?"密码找回":"修改密码");
		tv_commit.setText("修改密码");
		// Posted, so the fill runs on a later pass of the UI thread after onCreate returns; us[0]
		// is the first entry of the stored account array.
		edit_phone.post(new Runnable() {
			@Override
			public void run() {
				String[] us = UserInfoCache.getUserAccountInLocal(activity);
				edit_phone.setText(us[0]);
			}
		});
		tv_tips.setVisibility(View.GONE);
	}
	
	@Override
	protected boolean configIsBackGoLogin() {
		return false;
	}

	@Override
	public void onRegister(View v) {
		// Ignores taps while a change is in flight; AlterPassTask.onEnd clears the field again.
		if (oldAlterPassTask == null) {
			if (!ValidatorHelp.validatorIsEmpty(edit_code)
					&& !ValidatorHelp.validatorIsEmpty(edit_pass)
					&& !ValidatorHelp.validatorIsEmpty(edit_pass1)) {
				if (!edit_pass.getText().toString()
						.equals(edit_pass1.getText().toString())) {
					ViewHelp.setError(edit_pass1, "密码不一致");
					return;
				}
				oldAlterPassTask = new AlterPassTask(activity);
				oldAlterPassTask.execTask(new Object[] { getApplicationContext(), edit_phone.getTag(),
						edit_pass.getText().toString(), edit_code.getText().toString() });
			}
		}
	}

	public enum Type {
		find, alter
	}

	@Override
	protected boolean isRegPhone() {
		return false;
	}

	private class AlterPassTask extends
			ATask<Object[], Void, ResponEntity<Void>> {
		public AlterPassTask(Context c) {
			super(AlterPassTask.class.getName(), c, null);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			ViewHelp.showTaskProgressBar(activity, "修改密码", false, this);
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			Context c = (Context) param[0];
			String telephone = (String) param[1];
			String password = (String) param[2];
			String mobile_valicode = (String) param[3];

			ResponEntity<Void> re = ResponEntity.fromJson(Api.PassAlter(c,
					telephone, password, mobile_valicode, this), null);

			// Local credentials are overwritten only after the server accepts the change, so a
			// failed attempt keeps the stored password as it was.
			if (re.isSuccess()) {
				UserInfoCache.saveUserAccountInLocal(c, telephone, password);
			}

			return re;
		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			// Cleared first so that a later tap can retry even after a cancel or while the
			// activity is exiting.
			oldAlterPassTask = null;
			ViewHelp.disTaskProgressBar(this);
			if (!isExit() && !isCancel) {
				r.showTips(activity);
				if (r.isSuccess()) {
					finish();
				}
			}
		}
	}
}
