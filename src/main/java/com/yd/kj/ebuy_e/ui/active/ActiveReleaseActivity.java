/*
 * A form for publishing an activity announcement with a title, content, up to five images and a
 * start and end date. Images picked through ImageSelectHelp are compressed and added to
 * VAddImageLsView. Both date fields open one DatePickerDialog; the tag on tv_time_start records
 * which field was clicked, and the chosen date is reverted if the end is not after the start.
 * onSubmit checks that the four text fields are filled and starts an UpTask, which posts the form
 * with both dates as epoch seconds, shows progress text, and closes the activity after success.
 * oldUpTask keeps a second submit from starting while one is running.
 */
package com.yd.kj.ebuy_e.ui.active;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.DateHelp;
import com.fendabex.comlib.help.ImageSelectHelp;
import com.fendabex.comlib.help.ValidatorHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.comlib.ui.widget.VAddImageLsView;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.util.Calendar;
import java.util.Date;

public class ActiveReleaseActivity extends BaseFragmentActivity implements DatePickerDialog.OnDateSetListener {

    private ImageSelectHelp mImageSelectHelp;
    /**
     * Two distinct request codes handed to ImageSelectHelp, which matches them in
     * onActivityResult.
     */
    private final static int requestCodeADDIMAGE = 1;
    private final static int requestCodeADDCarmen = 2;
    private TextView tv_time_start, tv_time_end;
    private TextView tv_title, tv_content;
    private VAddImageLsView mVADDImageLsView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_release);
        TitleBarView.initfromForceAttachBack(this);
        tv_title = ((TextView) findViewById(R.id.edit_title));
        tv_content = (TextView) findViewById(R.id.tv_content);
        mVADDImageLsView = (VAddImageLsView) findViewById(R.id.VADDImageLsView);
        tv_time_start = (TextView) findViewById(R.id.tv_time_start);
        tv_time_end = (TextView) findViewById(R.id.tv_time_end);

        mVADDImageLsView.init(ViewHelp.getPX(activity, R.dimen.dp34px) * 2, 4, ViewHelp.getPX(activity, R.dimen.dp22px));
        mVADDImageLsView.setIsShowCloseBtn(true);
        mVADDImageLsView.setIsShowAddBtn(true);
        mVADDImageLsView.setOnClickAddListener(new Runnable() {
            @Override
            public void run() {
                // Asks only for the slots left out of five; e.g. with two images already added, at
                // most three more can be picked.
                mImageSelectHelp.startSelectBoth(5 - mVADDImageLsView.getCount());
            }
        });

        mImageSelectHelp = new ImageSelectHelp(this, requestCodeADDIMAGE, requestCodeADDCarmen) {
            @Override
            protected void onCompresFinish(final boolean isSuccess, final String source, final String target, final int index) {
                // Adds the compressed output path, not the source path.
                mVADDImageLsView.addImage(target);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded, and ImageSelectHelp decides from the request code whether it
        // applies.
        mImageSelectHelp.onActivityResult(requestCode, resultCode, data);
    }


    public void onSubmit(View v) {
        // Returns on the first empty field, or while an upload is still in flight.
        if (ValidatorHelp.validatorIsEmpty(tv_title) || ValidatorHelp.validatorIsEmpty(tv_content) || ValidatorHelp.validatorIsEmpty(tv_time_start) || ValidatorHelp.validatorIsEmpty(tv_time_end) || oldUpTask != null)
            return;
        oldUpTask = new UpTask(application);
        oldUpTask.exec();

    }

    public void onTimeStart(View v) {
        TextView view = (TextView) v;
        int[] data = null;
        try {
            // Expects the "year-month-day" text written by onDateSet and converts the month to the
            // dialog's 0-based form, so month 3 becomes 2. Empty or malformed text throws, the
            // exception is swallowed, and data stays null.
            String ss[] = view.getText().toString().split("[-]");
            data = new int[]{Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1, Integer.parseInt(ss[2])};
        } catch (Exception e) {
        }
        // Without a parsable date, the dialog opens on today's date.
        if (data == null) {
            Calendar c = Calendar.getInstance();
            mDatePickerDialog = new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } else {
            mDatePickerDialog = new DatePickerDialog(activity, this, data[0], data[1], data[2]);
        }
        mDatePickerDialog.show();
        // the clicked date field is remembered for onDateSet
        tv_time_start.setTag(v);
    }

    public void onTimeEnd(View v) {
        // The end field reuses the same dialog; only the remembered view differs.
        onTimeStart(v);
    }

    private DatePickerDialog mDatePickerDialog;

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        mDatePickerDialog = null;
        TextView tv = (TextView) tv_time_start.getTag();
        String oldTimeStr = tv.getText().toString();
        // The month is turned back to 1-based and nothing is zero-padded; e.g. month index 0, day
        // 7 gives "…-1-7".
        tv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        long startt = getParamStartTime();
        long starte = getParamStartEnd();
        // The check runs only when both fields parse. A start on or after the end, including the
        // same day, is rejected, and the field just edited gets its previous text back.
        if (startt > -1 && starte > -1) {
            if (startt >= starte) {
                ViewHelp.showTipsView(activity, "结束时间不能小于开始时间");
                tv.setText(oldTimeStr);
            }
        }
    }

    private long getParamStartTime() {
        Date d = DateHelp.toDate(DateHelp.getDateFormatyyyy_MM_dd(), tv_time_start.getText().toString());
        // The value is in seconds since the epoch, or -1 when toDate yields null, as it does for
        // an unset field.
        return d == null ? -1 : d.getTime() / 1000;
    }

    private long getParamStartEnd() {
        Date d = DateHelp.toDate(DateHelp.getDateFormatyyyy_MM_dd(), tv_time_end.getText().toString());
        return d == null ? -1 : d.getTime() / 1000;
    }

    private UpTask oldUpTask;

    private class UpTask extends AutoAuthoTask<Object[], String, ResponEntity<Void>> {
        private ProgressDialog d;

        public UpTask(final Context c) {
            super(UpTask.class.getName(), c, holdTaskCollection());
        }

        @Override
        public void onPreExecute() {
            oldUpTask = this;
            super.onPreExecute();
            // The dialog is kept so that onProgressUpdate can replace its message.
            d = ViewHelp.showTaskProgressBarDelayShow(activity, "提交资料", false, this, null);
        }

        @Override
        public void onProgressUpdate(final ProgressData<String> pd) {
            super.onProgressUpdate(pd);
            if (d != null && pd != null) {
                d.setMessage(pd.getData());
            }
        }

        private ProgressData<String> mProgressData;

        @Override
        public ProgressData<String> getDataInstance(final boolean isNew) {
            // One progress object is reused unless a new one is asked for.
            if (isNew || mProgressData == null) {
                mProgressData = new ProgressDataImpl<>();
            }
            return mProgressData;
        }

        public int exec() {
            // The slot order must match the order in which onExecuting reads it; the dates go as
            // decimal strings of seconds.
            return super.execTask(new Object[]{getApplicationContext(), tv_title.getText().toString(), tv_content.getText().toString(), mVADDImageLsView.getImageArray(), getParamStartTime() + "", getParamStartEnd() + ""});
        }

        @Override
        public ResponEntity<Void> onExecuting(final Object[] param) {
            int ip = -1;
            final Context c = (Context) param[++ip];
            final String title = (String) param[++ip];
            final String content = (String) param[++ip];
            final String[] images = (String[]) param[++ip];
            final String start_time = (String) param[++ip];
            final String end_time = (String) param[++ip];
            return ResponEntity.fromJson(Api.add_actity(c, title, content, images, start_time, end_time, this, this), null);
        }

        @Override
        public void onEnd(final ResponEntity<Void> r, final boolean isCancel) {
            // Clears the guard only if it still points at this task, so a later submit can run.
            if (oldUpTask == this) oldUpTask = null;
            ViewHelp.disTaskProgressBar(this);
            // Skips tips and the success dialog after a cancel or once the activity has exited.
            if (!isCancel && !ActiveReleaseActivity.this.isExit()) {
                r.showTips(ActiveReleaseActivity.this.activity);
                if (r.isSuccess()) {
                    ViewHelp.showAlertTipsDialog(ActiveReleaseActivity.this.activity, "公告发布成功", "确定", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        }
    }
}
