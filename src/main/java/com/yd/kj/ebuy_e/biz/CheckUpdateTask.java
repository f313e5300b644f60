/*
 * Asks the server whether a newer app version exists and reacts on whichever screen is on top.
 * exec starts a task only when none with this class name is already running. onExecuting parses
 * the reply into UpdateTo, and onEnd dismisses any progress bar, then offers a download dialog, a
 * "no update" tip or an error tip. isShowProgressBar separates a user-started check, which shows
 * progress and reports every outcome, from a background check, which speaks up only when an update
 * exists.
 */
package com.yd.kj.ebuy_e.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.Config;
import com.fendabex.comlib.down.DownApkHelp;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskCollection;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.help.UIViewHelp;
import com.yd.kj.ebuy_e.netapi.Api;

import java.io.File;
import java.util.List;

public class CheckUpdateTask extends
        AutoAuthoTask<Object[], Void, ResponEntity<Object>> {

    /**
     * 是否显示进度条，在后台定时检查是更新的时候，不需要显示进度，需要显示的时候显示
     */
    boolean isShowProgressBar;

    public CheckUpdateTask(BaseFragmentActivity activity,
                           boolean isShowProgressBar, TaskCollection mTaskCollection) {
        // The task id is the class name, which exec looks up to avoid a second concurrent check;
        // the application, not the activity, is kept as context.
        super(CheckUpdateTask.class.getName(), activity.getApplication(),
                mTaskCollection);
        this.isShowProgressBar = isShowProgressBar;
    }

    public static void exec(BaseFragmentActivity activity,
                            boolean isShowProgressBar, TaskCollection mTaskCollection) {
        Task<?, ?, ?> old = TaskHelp.getTaskManager(activity).getRunTask(
                CheckUpdateTask.class.getName());
        if (old == null) {
            // The only parameter is the application context, read back as param[0] in onExecuting.
            new CheckUpdateTask(activity, isShowProgressBar, mTaskCollection)
                    .execTask(new Object[]{activity.getApplication()});
        }

    }

    /**
     * Gson target for the update reply; each field is filled from the JSON key named in its
     * SerializedName.
     */
    private static class UpdateTo {
        @SerializedName(value = "status")
        public String status;
        /**
         * 渠道id
         */
        @SerializedName(value = "channelid")
        public String channelid;

        /**
         * 渠道名称
         */
        @SerializedName(value = "channel_name")
        public String channel_name;
        /**
         * 最新版本
         */
        @SerializedName(value = "version")
        public String version;
        /**
         * 最新版本提示信息
         */
        @SerializedName(value = "tips")
        public String tips;
        /**
         * 文件大小
         */
        @SerializedName(value = "filesize")
        public String filesize;
        /**
         * 是否有新版本
         */
        @SerializedName(value = "update")
        public boolean update;
        /**
         * 是否为必要更新
         */
        @SerializedName(value = "better")
        public boolean better;
        /**
         * 最新版本下载地址
         */
        @SerializedName(value = "downurl")
        public String downurl;
    }

    /**
     * Returns the last entry of the running-activity list, or null when the list is empty, so each
     * step uses the screen that is current when it runs, not the one that started the task.
     */
    private BaseFragmentActivity getActivityTop() {
        List<BaseFragmentActivity> run = BaseFragmentActivity
                .getActivityRuning();

        BaseFragmentActivity activity = null;
        if (!CollectionHelp.isEmpty(run)) {
            activity = run.get(CollectionHelp.getSize(run) - 1);
        }
        return activity;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        Activity activity = getActivityTop();

        // Failures while showing the progress bar are swallowed so they cannot stop the check.
        try {
            if (isShowProgressBar && activity != null) {
                ViewHelp.showTaskProgressBarDelayShow(activity, "检查更新", true, this, null);

            }
        } catch (Exception e) {
        }
    }

    @Override
    public ResponEntity<Object> onExecuting(Object[] param) {
        int ip = -1;
        final Context c = ((Context) param[++ip]);
        ResponEntity<Object> re = ResponEntity.fromJson(Api.update(c, this),
                UpdateTo.class);

        return re;
    }

    @Override
    public void onEnd(ResponEntity<Object> r, boolean isCancel) {
        ViewHelp.disTaskProgressBar(this);
        BaseFragmentActivity activity = getActivityTop();

        // Nothing is shown when the task was cancelled, no screen is running, or the top screen is
        // exiting.
        if (!isCancel && activity != null && !activity.isExit()) {
            UpdateTo o = (UpdateTo) r.getData();

            if (o != null) {
                if (r.isSuccess()) {
                    if (o.update) {
                        final UpdateTo mUpdateTo = (UpdateTo) r.getData();

                        final Dialog dia = UIViewHelp.showAlertDialog(activity,
                                "发现新版本!", mUpdateTo.tips, "更新", "取消",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        DownApkHelp down = new DownApkHelp(activity);
                                        // The file name is the reported version plus ".apk", cut
                                        // to its last path part by File.getName; for example,
                                        // version "2.3" gives "2.3.apk", and "x/2.3" also gives
                                        // "2.3.apk".
                                        down.downAPK(activity, mUpdateTo.downurl, Config.getApkFileCache(activity), new File(mUpdateTo.version + ".apk").getName());
                                    }
                                }, mUpdateTo.better ? new Runnable() {

                                    @Override
                                    public void run() {
                                        ViewHelp.showTips(activity, "此次为必要更新版本，请您升级！");
                                        CheckUpdateTask.this.onEnd(r, isCancel);
                                    }

                                } : null);
                        TextView tv_tips = (TextView) dia.findViewById(R.id.tv_tips);
                        tv_tips.setGravity(Gravity.LEFT);
                        // A required update also cannot be dismissed with the back key.
                        dia.setCancelable(!mUpdateTo.better);
                    } else {
                        if (isShowProgressBar) {
                            ViewHelp.showTipsView(activity, "无更新版本");

                        }
                    }

                } else {
                    // A failed reply is reported to the user only for a user-started check.
                    if (isShowProgressBar) {// 出错了
                        r.showTips(activity);

                    }
                }

            }

        }

    }

}
