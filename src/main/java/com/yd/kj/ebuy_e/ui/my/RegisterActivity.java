/*
 * Runs phone-number registration. Annotated fields give the order of the form checks, one task
 * asks the server for an SMS code and starts a 60-second countdown on the send button, and a
 * second task submits the registration, hands the response to the login cache and then opens the
 * home screen. The tag of the phone field links the two steps: onSendCode stores the number the
 * code was sent to, and onRegister sends that number and puts it back into the field. Overridable
 * hooks pick the SMS endpoint and decide whether back goes to the login screen.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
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

/*******************************************************************************
 * 注册
 ******************************************************************************/
public class RegisterActivity extends BaseFragmentActivity implements TitleBarView.TitlebarBC {
    protected TitleBarView mTitleBarView;
    /**
     * Validation order: phone length exactly 11, then code, then both passwords; the two password
     * fields are checked for being non-empty here and for being equal in onRegister.
     */
    @Length(order = 0, value = 11, messageId = R.string.validate_phone_num_length_err)
    protected TextView edit_phone;
    @NotEmpty(order = 1, messageId = R.string.validate_notnull_err)
    protected TextView edit_code;
    @NotEmpty(order = 2, messageId = R.string.validate_notnull_err)
    protected TextView edit_pass;
    @NotEmpty(order = 2, messageId = R.string.validate_notnull_err)
    protected TextView edit_pass1;
    /**
     * Assigned from the clicked view in onSendCode, so the send task and the countdown can only
     * use it after the first tap on send.
     */
    private TextView btn_request_authcode;
    protected TextView tv_commit;
    protected TextView tv_tips;
    private RegTask oldRegTask;
    private SendSmsAuthTask oldSendSmsAuthTask;
    /**
     * The button's label before the countdown, put back when the countdown finishes.
     */
    private String send_authcode;
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mTitleBarView = TitleBarView.initfrom(this);

        edit_phone = (TextView) findViewById(R.id.edit_phone);
        edit_code = (TextView) findViewById(R.id.edit_code);
        edit_pass = (TextView) findViewById(R.id.edit_pass);
        edit_pass1 = (TextView) findViewById(R.id.edit_pass1);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_tips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    /********
     * 用户协议的点击
     ********/
    public void onProtocol(View v) {
        ActivityRequest.goProtocol(activity);

    }

    /*****
     * 发送验证码
     ********/
    public void onSendCode(View v) {
        btn_request_authcode = (TextView) v;
        // Only one code request at a time; taps while one is running are ignored.
        if (oldSendSmsAuthTask == null) {
            String phone = edit_phone.getText().toString();
            // Same 11-character rule as the annotation on edit_phone, checked here because sending
            // happens outside the form validator.
            if (phone.length() != 11) {
                ViewHelp.setError(edit_phone, getString(R.string.validate_phone_num_length_err));
            } else {
                // The tag keeps the number the code goes to, so that onRegister can use it even if
                // the field is changed later.
                edit_phone.setTag(phone);//临时保存电话号码供注册使用
                oldSendSmsAuthTask = new SendSmsAuthTask(getApplicationContext());
                oldSendSmsAuthTask.execTask(new Object[]{getApplicationContext(), phone});
            }
        }
    }

    /****************
     * 注册提交的处理
     ****************/
    public void onRegister(View v) {
        // Password equality is checked only after the form validator returns true.
        if (ViewHelp.FormValidatorDefault(this, this)) {
            if (!edit_pass.getText().toString().equals(edit_pass1.getText().toString())) {
                ViewHelp.setError(edit_pass1, "两次输入的密码不一致");
                return;
            }
            if (oldRegTask == null) {
                // If no code was requested on this screen, the tag is empty and the current text
                // is used.
                if (null == edit_phone.getTag()) {
                    edit_phone.setTag(edit_phone.getText().toString());
                }
                // Resets the field to the tagged number. If a code went to number A and the user
                // then typed B, the field shows A again and A is sent.
                edit_phone.setText(edit_phone.getTag().toString());
                oldRegTask = new RegTask(getApplicationContext());
                // The array order must match the reads in RegTask.onExecuting: context, phone,
                // password, code.
                oldRegTask.execTask(new Object[]{getApplicationContext(),
                        edit_phone.getTag(),
                        edit_pass.getText().toString(), edit_code.getText().toString()});
            }
        }

    }

    /**
     * Subclasses may return false to get the normal back behaviour. Here back always goes to the
     * login screen.
     */
    protected boolean configIsBackGoLogin() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (configIsBackGoLogin()) {
            ActivityRequest.goLoginActivity(activity);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickLeft(View v) {
        onBackPressed();
    }

    @Override
    public void onClickRight(View v) {
    }

    private class SendSmsAuthTask extends ATask<Object[], Void, ResponEntity<Void>> {

        public SendSmsAuthTask(Context c) {
            super(SendSmsAuthTask.class.getName(), c, null);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Saved before the progress bar shows, while the button still has its label and not a
            // countdown.
            send_authcode = btn_request_authcode.getText().toString();
            ViewHelp.showTaskProgressBarDelayShow(activity, "获取验证码", false, this, null);
        }

        @Override
        public ResponEntity<Void> onExecuting(Object[] param) {
            Context c = (Context) param[0];
            String phone = (String) param[1];
            // isRegPhone picks the registration SMS endpoint or the other one. A null type is
            // passed because the response carries no data.
            return ResponEntity.fromJson(
                    isRegPhone() ?
                            Api.sendSmsAuthReg(c, phone, this)
                            :
                            Api.sendSmsAuthPut(c, phone, this), null);
        }

        @Override
        public void onEnd(ResponEntity<Void> r, boolean isCancel) {
            // Cleared first so that another request can start once this one ends, even if it was
            // cancelled.
            oldSendSmsAuthTask = null;
            ViewHelp.disTaskProgressBar(this);
            if (!isExit() && !isCancel) {
                if (r.isSuccess()) {
                    // The countdown starts only on success, and the tip from the server is shown
                    // in either case.
                    startCountDownTimer();
                }
                r.showTips(activity);
            }

        }

    }

    protected boolean isRegPhone() {
        return true;
    }


    private void startCountDownTimer() {
        // A timer that is still running is not replaced, so repeated successes do not start a
        // second countdown.
        if (mCountDownTimer == null) {
            btn_request_authcode.setEnabled(false);
            edit_phone.setEnabled(false);
            // 60000 ms in total with a tick every 1000 ms. Integer division shows whole seconds,
            // e.g. 59500 ms remaining shows 59s.
            mCountDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btn_request_authcode.setText("（" + millisUntilFinished / 1000 + "s）");
                }

                @Override
                public void onFinish() {
                    // Set to null so that the next successful send can start a new timer.
                    mCountDownTimer = null;
                    btn_request_authcode.setEnabled(true);
                    edit_phone.setEnabled(true);
                    btn_request_authcode.setText(send_authcode);
                }

            };
            mCountDownTimer.start();
        }
    }

    private class RegTask extends ATask<Object[], String, ResponEntity<LoginTo>> {

        ProgressData<String> pd = null;

        public RegTask(Context c) {
            super(RegTask.class.getName(), c, null);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ViewHelp.showTaskProgressBar(activity, "注册中", false, this);
        }

        @Override
        public ProgressData<String> getDataInstance(boolean isNew) {
            // Reuses the same progress data object unless a fresh one is requested.
            if (pd == null || isNew) {
                pd = new ProgressDataImpl<String>();
            }
            return pd;
        }

        @Override
        public ResponEntity<LoginTo> onExecuting(Object[] param) {
            // Post-increment from 0, so the reads go param[0] to param[3].
            int ip = 0;
            Context c = (Context) param[ip++];
            String name = (String) param[ip++];
            String pass = (String) param[ip++];
            String mobile_valicode = (String) param[ip++];

            ResponEntity<LoginTo> re = ResponEntity.fromJson(
                    Api.Reg(c, name, pass, mobile_valicode, this), LoginTo.class);
            // The phone and password are passed to the cache together with the response, whatever
            // the response says.
            UserInfoCache.saveLoginInfoAtBack(c, name, pass, re);
            return re;
        }

        @Override
        public void onEnd(ResponEntity<LoginTo> r, boolean isCancel) {
            oldRegTask = null;
            ViewHelp.disTaskProgressBar(this);
            if (!isExit() && !isCancel) {
                // Server code 51 puts the message on the code field and 52 puts it on the phone
                // field. The general tip below is shown in every case.
                if (r.getCode() == 51) {
                    ViewHelp.setError(edit_code, r.getMsg());
                }
                if (r.getCode() == 52) {
                    ViewHelp.setError(edit_phone, r.getMsg());
                }
                r.showTips(activity);
                if (r.isSuccess()) {
                    // On success the login is finished with the returned data, this page is closed
                    // and the home screen opens.
                    MyApplication.getInstance(activity).getUserInfoCache().loginFina(activity, r.getData(), false);
                    RegisterActivity.this.finish();//摧毁该注册页面
                    ActivityRequest.goMainHome(activity);//跳转到首页
                }
            }

        }

    }
}
