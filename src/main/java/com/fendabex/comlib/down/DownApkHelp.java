/*
 * Downloads an APK through AsyncDownloader, shows its progress in a custom notification and opens
 * the system installer once the file is ready. downAPK skips the network if the file already
 * exists; otherwise it starts the download and builds the notification only for a newly created
 * task. progressUpdate runs on the pool thread, throttles updates and posts them to
 * InternalHandler, so onProgressUpdate changes the notification on the handler's thread. Success
 * cancels the notification and launches the install intent; failure rewrites the notification
 * text.
 */
package com.fendabex.comlib.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.fendabex.comlib.Config;
import com.fendabex.comlib.R;
import com.fendabex.frame.net.Download;
import com.fendabex.frame.task.ProgressUpAble;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public class DownApkHelp implements AsyncDownloader.DownloadBackCall, ProgressUpAble<Download.ProgressData> {
    private Notification notify;
    /**
     * An update is posted only when the percent has grown by at least this much since the last
     * post.
     */
    private static final int Progress_PrecisionOfUI = 8;//进度精度，增加达到X%时刷新
    /**
     * The hash code serves as both notification id and PendingIntent request code, so each helper
     * updates only its own notification.
     */
    private int notificationId = hashCode();
    NotificationManager manager;
    private Context context;
    /**
     * Bound to the Looper of the thread that constructs the helper.
     */
    private final Handler sHandler = new InternalHandler();

    public DownApkHelp(Context context) {
        this.context = context;
    }
    private Download.ProgressData pd;
    @Override
    public Download.ProgressData getDataInstance(boolean isNew) {
        if (pd==null||isNew){
            pd = new Download.ProgressData();
        }
        return pd;
    }

    /**
     * Last percent that was posted; it changes only when an update is sent.
     */
    int lastProgress = 0;

    @Override
    public void progressUpdate(Download.ProgressData data) {
        int cp=0;
        if (data.total!=0)
            cp = (int) ((long) data.downsize * 100 / data.total);
        // E.g. with lastProgress 8, a cp of 15 posts nothing and a cp of 16 posts and stores 16;
        // the zero/zero case lets an update through before any size is known.
        if (cp-lastProgress>=Progress_PrecisionOfUI||(data.total==0&&data.downsize==0)){
           Message message = sHandler.obtainMessage(1, new Object[]{this,lastProgress = cp, data.url,data.savepath });
            sHandler.sendMessage(message);
        }
    }

    public void onProgressUpdate(int progre, String imageUrl,String savePath) {
        // notify stays null until showDownNotification has run, so progress for a download with no
        // notification is dropped.
        if (notify != null) {
            notify.contentView.setProgressBar(R.id.progressBar1,
                    100, progre, false);
            notify.contentView.setTextViewText(R.id.tv_tips,
                    "已下载" + progre + "%");
            manager.notify(notificationId, notify);
        }
    }

    private static class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The array holds the helper, percent, URL and save path, in the order built by
            // progressUpdate.
            Object[] os = (Object[]) msg.obj;
                ((DownApkHelp)os[0]).onProgressUpdate((int)os[1],(String) os[2],(String) os[3]);
        }
    }

    public void onDownloadSucceed(String fileUrl, String savePath) {
        if (manager != null) {
            manager.cancel(notificationId);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(savePath)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void onDownloadFail(String fileUrl, boolean isNotStore) {

        // manager is only set by showDownNotification, which also creates notify, so notify is
        // present here.
        if (manager != null) {//do sth tips by notify
            if (isNotStore) {
                notify.contentView.setTextViewText(R.id.tv_tips,
                        "您的存储卡容量不足！！");
            } else {
                notify.contentView.setTextViewText(R.id.tv_tips,
                        "下载失败！请重新检查更新");
            }

            manager.notify(notificationId, notify);
        }
    }

    public void downAPK(Context c, String apkurl, String saveDic, String saveName) {
        String savePath = saveDic + File.separator + saveName;
        if (new File(savePath).exists()) {
            onDownloadSucceed(apkurl, savePath);
        } else {
            // Uses the constructor's context, not c, to get the downloader; this helper serves as
            // both the result callback and the progress listener.
            int isdownloading = AsyncDownloader.getInstance(context)
                    .startDown(apkurl, saveDic, saveName, this, this, (ThreadPoolExecutor) Config.getTaskExecutor());
            if (isdownloading == 1) {// 新下载任务
                showDownNotification(apkurl);
            }
        }
    }

    private void showDownNotification(String fileurl) {
        Intent notifyIntent = new Intent();
        // The content intent wraps an empty Intent with no action or target.
        PendingIntent appIntent = PendingIntent.getBroadcast(context,
                notificationId, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setContentIntent(appIntent)
                .setTicker(context.getString(R.string.app_name) + "更新")
                .setSmallIcon(R.drawable.ic_logo).setAutoCancel(true)// 点击后关闭
                .setWhen(System.currentTimeMillis());
        notify = mBuilder.build();
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Replaces the built layout with notif_down, whose progressBar1 and tv_tips are what later
        // updates address.
        notify.contentView = new RemoteViews(context.getPackageName(),
                R.layout.notif_down);
        notify.contentView.setProgressBar(R.id.progressBar1, 100, 0, false);
        notify.contentView.setTextViewText(R.id.tv_tips, "已下载0%");
        manager.notify(notificationId, notify);// 更新通知栏
    }
}
