/*
 * Shows and edits a store's settings: the fragment loads the logo, open state and opening hours
 * from Api.get_mystore_setting into the views, and each edit is sent by its own background task.
 * Toggling the switch runs UpdateStatusTask, which flips the switch back if the request is
 * cancelled or fails. Choosing hours in TimeSelectStartEndDialog runs UpdateTimeTask. Tapping the
 * photo row lets ImageAddAble pick and compress one image and UpdatePhotoTask upload it. The hours
 * text is also state: it is written as "start -- end" and split on that separator to seed the
 * dialog.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageSelectHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.help.TimeSelectStartEndDialog;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.ActivityRequest;
import com.yd.kj.ebuy_e.ui.UIConfige;
import com.yd.kj.ebuy_e.ui.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class MyStoreSettingActivity extends BaseFragmentWrapActivity {

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // The activity passes its "store_logo" intent extra on as the fragment argument of the
        // same key, which initData reads back.
        return MyStoreSettingFragment.getInstance(getIntent().getStringExtra("store_logo"));
    }

    public static class MyStoreSettingFragment extends LoadFragmentNormal<Object[]> implements View.OnClickListener, TimeSelectStartEndDialog.TimeSelectStartEndDialogBC {
        private ImageView img_mystore_setting_photo;
        private SwitchButton toggle_mystore_setting_status;
        private TextView tv_mystore_setting_open;
        private TextView tv_mystore_setting_close;
        private SwitchButton night_mode_btn;
        private TextView tv_mystore_setting_doing_time;
        /**
         * Each old* field holds the running task of its kind; each task's onEnd sets its field
         * back to null.
         */
        private UpdateTimeTask oldUpdateTimeTask;
        private UpdateStatusTask oldUpdateStatusTask;
        private ImageViewLoadHelp headImageViewLoadHelp;

        public static MyStoreSettingFragment getInstance(String store_logo) {
            MyStoreSettingFragment fragment = new MyStoreSettingFragment();
            Bundle data = new Bundle();
            data.putString("store_logo", store_logo);
            fragment.setArguments(data);
            return fragment;
        }

        protected void initData() {
            super.initData();
            mStore_logo = getArguments().getString("store_logo");
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this);
            LinearLayout ll_mystore_setting_photo = (LinearLayout) findViewById(R.id.ll_mystore_setting_photo);
            ll_mystore_setting_photo.setOnClickListener(this);
            img_mystore_setting_photo = (ImageView) findViewById(R.id.img_mystore_setting_photo);
            // The whole photo row is the click target, and its single ImageView is where the
            // chosen image is shown and its path kept.
            addAble = new ImageAddAble(getActivity(), ll_mystore_setting_photo, new ImageView[]{img_mystore_setting_photo}, holdCycleHelp(),
                    requestCodeADDIMAGE, requestCodeADDCarmen);
            toggle_mystore_setting_status = (SwitchButton) findViewById(R.id.toggle_mystore_setting_status);
            toggle_mystore_setting_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new status task starts on every click, sending "1" or "0" from the
                    // switch's checked state at that moment; the field is replaced without
                    // checking for a task still running.
                    oldUpdateStatusTask = new UpdateStatusTask(getActivity());
                    oldUpdateStatusTask.execTask(new Object[]{getActivity(), MyStoreSetting.setOpenStatus(toggle_mystore_setting_status.isChecked())});
                }
            });
            findViewById(R.id.ll_mystore_setting_time).setOnClickListener(this);
            tv_mystore_setting_doing_time = (TextView) findViewById(R.id.tv_mystore_setting_doing_time);

            findViewById(R.id.ll_mystore_setting_income).setOnClickListener(this);
            LoadData();
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_mystore_setting;
        }

        @Override
        protected Object[] getParam() {
            return new Object[]{getActivity().getApplicationContext()};
        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble stopAble) {
            int i = -1;
            Context context = (Context) param[++i];
            ResponEntity<Object> re = ResponEntity.<Object>fromJson(Api.get_mystore_setting(context, stopAble), new TypeToken<MyStoreSetting>() {}.getType());
            return re;
        }

        private String mStore_logo;

        @Override
        protected void onExecutEndSucess(Object r) {
            // The loaded object is cast to MyStoreSetting, the type onExecuting asked the parser
            // for; a null result leaves the views unchanged.
            if (null != r) {
                MyStoreSetting dto = (MyStoreSetting) r;
                // The loader is created once and reused on later reloads, and it shows
                // bg_store_default both while loading and on error.
                if (null == headImageViewLoadHelp) {
                    headImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp220px), holdCycleHelp());
                    headImageViewLoadHelp.setLoadingImg(R.drawable.bg_store_default);
                    headImageViewLoadHelp.setErrorImg(R.drawable.bg_store_default);
                }
                headImageViewLoadHelp.setImage(img_mystore_setting_photo, dto.store_logo);
                toggle_mystore_setting_status.setChecked(dto.isOpenStatus());
                // The " -- " separator here must match the one onClick splits on, or the dialog
                // opens at 00:00.
                tv_mystore_setting_doing_time.setText(StringUtils.getTime24(dto.open_time) + " -- " + StringUtils.getTime24(dto.close_time));
            }
        }

        @Override
        protected boolean isDataNull() {
            return false;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_mystore_setting_time: {
                    // For text "09:30 -- 18:00" the split gives ["09:30", "18:00"], which seed the
                    // dialog; text in any other form, such as an empty string before loading
                    // (split gives one element), falls back to 00:00 for both.
                    String[] time = tv_mystore_setting_doing_time.getText().toString().split(" -- ");
                    String start = "00:00";
                    String end = "00:00";
                    if (CollectionHelp.getSize(time) > 1) {
                        start = time[0];
                        end = time[1];
                    }
                    // The fragment is the dialog's callback, so the chosen times arrive in
                    // onSelectTime.
                    TimeSelectStartEndDialog.show(activity, start, end).setTimeSelectStartEndDialogBC(this);
                }
                break;
                case R.id.ll_mystore_setting_income: {
                    ActivityRequest.goMyStoreIncomeActivity(getActivity());
                }
                break;
            }
        }

        /**
         * Maps the settings JSON; state "1" means open and "0" closed, and open_time and
         * close_time are integers formatted by StringUtils.getTime24.
         */
        private static class MyStoreSetting {
            public boolean isOpenStatus() {
                // TextUtils.equals tolerates null, so a missing or unknown state reads as closed.
                return TextUtils.equals(VALUE_STATE_OPEN, state);
            }

            public static String setOpenStatus(boolean checked) {
                return checked ? VALUE_STATE_OPEN : VALUE_STATE_CLOSE;
            }

            private static final String VALUE_STATE_OPEN = "1";
            private static final String VALUE_STATE_CLOSE = "0";

            @SerializedName("store_logo")
            public String store_logo;
            @SerializedName("state")
            public String state;
            @SerializedName("open_time")
            public int open_time;
            @SerializedName("close_time")
            public int close_time;
        }

        private class UpdateTimeTask extends AutoAuthoTask<Object[], String, ResponEntity<Void>> {
            public UpdateTimeTask(Context context) {
                super(UpdateTimeTask.class.getName(), context, null);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                ViewHelp.showTaskProgressBarDelayShow(getActivity(), "修改时间", false, this, null);
            }

            @Override
            public ResponEntity<Void> onExecuting(Object[] param) {
                int i = -1;
                Context context = (Context) param[++i];
                String open_time = (String) param[++i];
                String close_time = (String) param[++i];
                return ResponEntity.<Void>fromJson(Api.get_mystore_doing_time_task(context, open_time, close_time, this), null);
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                oldUpdateTimeTask = null;
                ViewHelp.disTaskProgressBar(this);
                if (!isExit() && !isCancel) {
                    if (r.isSuccess()) {

                    }
                    r.showTips(activity);
                }

            }

        }

        private class UpdateStatusTask extends ATask<Object[], Void, ResponEntity<Void>> {
            /**
             * Unlike the other two update tasks, this one extends ATask rather than AutoAuthoTask.
             */
            public UpdateStatusTask(Context context) {
                super(UpdateStatusTask.class.getName(), context, null);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                ViewHelp.showTaskProgressBarDelayShow(getActivity(), "修改营业状态", false, this, null);
            }

            @Override
            public ResponEntity<Void> onExecuting(Object[] param) {
                int i = -1;
                Context context = (Context) param[++i];
                String status = (String) param[++i];
                return ResponEntity.<Void>fromJson(Api.get_mystore_open_status_task(context, status, this), null);
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                oldUpdateStatusTask = null;
                ViewHelp.disTaskProgressBar(this);
                // Once isExit reports true the views are left alone, so neither a revert nor a tip
                // is shown.
                if (!isExit()) {
                    // revert the switch when the change did not go through
                    if (isCancel) {
                        toggle_mystore_setting_status.setChecked(!toggle_mystore_setting_status.isChecked());
                    } else {
                        if (!r.isSuccess()) {
                            r.showTips(activity);
                            toggle_mystore_setting_status.setChecked(!toggle_mystore_setting_status.isChecked());
                        }
                    }

                }

            }

        }


        private ImageAddAble addAble;
        /**
         * The two request codes given to ImageSelectHelp; every result the fragment gets is
         * forwarded to it through ImageAddAble.onActivityResult.
         */
        private static final int requestCodeADDIMAGE = 1;
        private static final int requestCodeADDCarmen = 2;

        /**
         * Drives picking for the photo slots: a click opens the chooser, and a finished
         * compression shows the file, stores its path as the ImageView tag and starts the upload.
         */
        public class ImageAddAble implements View.OnClickListener {
            ImageSelectHelp mImageSelectHelp;
            ImageViewLoadHelp mImageViewLoadHelp;
            ImageView[] imgs;
            ImageView curImg;

            public ImageAddAble(final Activity context, View View1, ImageView[] myImgs, final CycleHelp mCycleHelp, final int requestCodeADDIMAGE, final int requestCodeADDCarmen) {
                imgs = myImgs;
                // Before layout the width may not yet be measured, so this first loader is
                // replaced once the global layout listener runs.
                mImageViewLoadHelp = UIConfige.createImageViewLoadHelp(context, imgs[0].getWidth(), mCycleHelp);
                curImg = imgs[0];
                imgs[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the loader rebuild and sizing run
                        // on the first layout pass only.
                        imgs[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        mImageViewLoadHelp = UIConfige.createImageViewLoadHelp(context, imgs[0].getWidth(), mCycleHelp);

                        for (ImageView img : imgs) {
                            // Each slot's height is set to its width, making it square.
                            ViewHelp.setViewHeigth(img, img.getWidth());
                        }
                    }
                });
                View1.setOnClickListener(this);
                // The selector is built in a posted Runnable, so it exists only after the view's
                // message queue has run it.
                imgs[0].post(new Runnable() {
                    @Override
                    public void run() {
                        mImageSelectHelp = new ImageSelectHelp(getActivity(), MyStoreSettingFragment.this, requestCodeADDIMAGE, requestCodeADDCarmen, 1000, 1000, 0) {
                            @Override
                            protected void onCompresFinish(boolean isSuccess, String source, String target, int index) {
                                // The compressed target path is both displayed and saved as the
                                // tag, because getImages reads the tags to build the upload list.
                                mImageViewLoadHelp.setImage(curImg, target);
                                curImg.setTag(target);
                                oldUpdatePhotoTask = new UpdatePhotoTask(getActivity());
                                oldUpdatePhotoTask.exec();
                            }
                        };
                    }
                });
                mCycleHelp.joinManage(this);
            }

            @Override
            public void onClick(View v) {
                mImageSelectHelp.startSelectBoth(1);
            }

            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return mImageSelectHelp.onActivityResult(requestCode, resultCode, data);
            }

            /**
             * Collects the tag of each slot that has one; with the single slot here the result
             * holds zero or one path.
             */
            public String[] getImages() {
                List<String> list = new ArrayList<String>();
                for (ImageView img : imgs) {
                    if (null != img.getTag()) {
                        list.add(img.getTag().toString());
                    }
                }
                return list.toArray(new String[list.size()]);
            }

            public boolean check() {
                // True only when exactly one image path is present.
                return CollectionHelp.getSize(getImages()) == 1;
            }

        }

        private UpdatePhotoTask oldUpdatePhotoTask;

        private class UpdatePhotoTask extends AutoAuthoTask<Object[], String, ResponEntity<Void>> {
            public UpdatePhotoTask(Context context) {
                super(UpdatePhotoTask.class.getName(), context, mTaskCollection);
            }

            /**
             * Sends the application context and the current image paths, in the order onExecuting
             * reads them.
             */
            public int exec() {
                return super.execTask(new Object[]{getActivity().getApplication(), addAble.getImages()});
            }

            private ProgressDialog progressDialog;

            @Override
            public void onPreExecute() {
                // Records this task as the running upload when it begins.
                oldUpdatePhotoTask = this;
                super.onPreExecute();
                progressDialog = ViewHelp.showTaskProgressBar(activity, "提交图片", false, this, null);
            }

            @Override
            public void onProgressUpdate(ProgressData<String> progressData) {
                super.onProgressUpdate(progressData);
                if (null != progressDialog && null != progressData) {
                    progressDialog.setMessage(progressData.getData());
                }
            }

            private ProgressData<String> mProgressData;

            @Override
            public ProgressData<String> getDataInstance(boolean isNew) {
                // One ProgressDataImpl is reused across calls unless a new one is asked for or
                // none exists yet.
                if (isNew || null == mProgressData) {
                    mProgressData = new ProgressDataImpl<String>();
                }
                return mProgressData;
            }


            @Override
            public ResponEntity<Void> onExecuting(Object[] param) {
                int i = -1;
                Context context = (Context) param[++i];
                String[] images = (String[]) param[++i];
                return ResponEntity.<Void>fromJson(Api.get_mystore_photo_upload(context, images, this, this), null);
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                // Clears the field only if it still points to this task, so a newer upload started
                // meanwhile keeps its reference.
                if (oldUpdatePhotoTask == this)
                    oldUpdatePhotoTask = null;
                progressDialog = null;
                ViewHelp.disTaskProgressBar(this);
                if (!isCancel && !isExit()) {
                    if (r.isSuccess()) {

                    }
                    r.showTips(activity);
                }
            }

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            addAble.onActivityResult(requestCode, resultCode, data);
            if (null != oldUpdatePhotoTask) {
            }
        }

        @Override
        public void onSelectTime(TimeSelectStartEndDialog mTimeSelectStartEndDialog, int startH, int startM, int endH, int endM) {
            // The text is rewritten before any request, and UpdateTimeTask does not restore it on
            // failure.
            tv_mystore_setting_doing_time.setText(StringUtils.getPatchZero(startH) + ":" + StringUtils.getPatchZero(startM) + " -- " + StringUtils.getPatchZero(endH) + ":" + StringUtils.getPatchZero(endM));
            // Only one time update runs at a time: a choice made while one is in flight changes
            // the text but is not sent. For 09:30 to 18:00 the values sent are 9*3600+30*60 =
            // 34200 and 18*3600 = 64800.
            if (null == oldUpdateTimeTask) {
                oldUpdateTimeTask = new UpdateTimeTask(getActivity());
                // times are sent as seconds since midnight
                oldUpdateTimeTask.execTask(new Object[]{getActivity().getApplicationContext(), String.valueOf(startH * 60 * 60 + startM * 60), String.valueOf(endH * 60 * 60 + endM * 60)});
            }
        }
    }

}
