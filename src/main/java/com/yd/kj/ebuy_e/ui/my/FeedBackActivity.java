/*
 * Lets a user send feedback made of a phone number and a description, and shows how many of 500
 * characters are left. The phone field is filled from the locally stored account. Submitting stops
 * if either field is empty, and otherwise runs FbAtsk, which posts through Api.FeedBack and closes
 * the screen only on success.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ValidatorHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.netapi.Api;

public class FeedBackActivity extends BaseFragmentActivity {
	private EditText edit_phone, edit_dec;
	private TextView tv_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		TitleBarView.initfromForceAttachBack(this);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_dec = (EditText) findViewById(R.id.edit_dec);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		// The counter starts at the full 500, matching an empty description.
		tv_tips.setText("500");
		edit_dec.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts down from 500: after 120 characters it shows "380".
				tv_tips.setText("" + (500 - edit_dec.length()));
			}
		});
		// The text is set in a posted Runnable, so it is applied after the work already queued on
		// the view's message queue.
		edit_phone.post(new Runnable() {

			@Override
			public void run() {
				// Only the first element of the stored account array is used, as the phone number.
				edit_phone.setText(UserInfoCache
						.getUserAccountInLocal(activity)[0]);
			}
		});
	}

	public void onSubmit(View v) {
		// ValidatorHelp decides emptiness; either empty field ends the submit with no request.
		if (ValidatorHelp.validatorIsEmpty(edit_phone)
				|| ValidatorHelp.validatorIsEmpty(edit_dec)) {
			return;
		}
		// The order Context, phone, content must match the reads in onExecuting.
		new FbAtsk(activity).execTask(new Object[] { MyApplication.getInstance(activity),
				edit_phone.getText().toString(), edit_dec.getText().toString() });
	}

	private class FbAtsk extends
			AutoAuthoTask<Object[], Void, ResponEntity<Void>> {
		public FbAtsk(Context c) {
			// Passes null where the discount tasks pass their fragment's task collection.
			super(FbAtsk.class.getName(), c, null);
		}

		@Override
		public void onPreExecute() {
			ViewHelp.showTaskProgressBar(activity, "提交您的反馈中", false, this);
			super.onPreExecute();
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			int i = -1;
			Context c = (Context) param[++i];
			String phone = (String) param[++i];
			String content = (String) param[++i];// FeedBack(Context context,
													// String
													// phone,String content,StopAble
													// sa)
			return ResponEntity.fromJson(
					Api.FeedBack(c, phone, content, this), null);
		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			// The progress bar is dismissed before the cancel check, so it closes even when no
			// result is shown.
			ViewHelp.disTaskProgressBar(this);
			if (isExit() || isCancel) {
				return;
			}
			r.showTips(activity);
			// On failure the screen stays open with the input kept, after the tip is shown.
			if (r.isSuccess()) {
				finish();
			}
		}
	}

}
