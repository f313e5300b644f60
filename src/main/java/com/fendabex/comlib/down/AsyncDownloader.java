/*
 * Runs file downloads on a caller-supplied thread pool, one task per URL, directory and name
 * combination, and reports the results on the main thread. startDown wraps a Run in an
 * MFutureTask, records it in dowsTasks under a concatenated key and executes it. Run writes to a
 * .tmp file, resuming from that file's current length, renames it on success and posts a success
 * or failure Message to InternalHandler. The handler removes the key before calling
 * DownloadBackCall, so the same download can be started again from inside the callback. The single
 * instance is kept in the application object and must be fetched on the UI thread.
 */
package com.fendabex.comlib.down;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AndroidRuntimeException;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.net.http.OkHttpDownload;
import com.fendabex.frame.exception.FileDownloadException;
import com.fendabex.frame.exception.NotHaveMemoryException;
import com.fendabex.frame.net.Download;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;
import com.fendabex.frame.util.ThreadHelp;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 异步的下载封装类，（线程池管理，防止重复下载，下载状态管理，下载事件调度）成功或失败，写入本地
 * <p/>
 * 【<b>注意</b>】 若要中断下载请调用 {@link MFutureTask#cancel()}
 */
@Deprecated
public class AsyncDownloader {

    /**
     * Keyed by createDonwingKey; an entry lasts from startDown until the handler receives the
     * task's result message or stopDown removes it.
     */
    private final Map<String, AsyncDownloader.MFutureTask<Void>> dowsTasks;// 正在的任务列表
    /**
     * Created along with the instance, which getInstance only constructs on the UI thread, so the
     * no-argument Handler constructor binds it to the main Looper and every callback runs there.
     */
    private final AsyncDownloader.InternalHandler sHandler = new AsyncDownloader.InternalHandler();
    private static final String tmpSuffix = ".tmp";

    /**
     * Returns the instance cached in MyApplicationL under OBJ_TAG, creating and storing it on
     * first use; the application context is used so the cached object holds no Activity.
     */
    public static AsyncDownloader getInstance(Context context) {
        // Besides the Handler binding, this keeps the get-then-set below on one thread.
        if (!ThreadHelp.checkIsUiThread()) {
            throw new AndroidRuntimeException("你他妈的，请在UI线程中");
        }
        Context _context = context.getApplicationContext();
        AsyncDownloader dl = (AsyncDownloader) MyApplicationL.getInstance(_context).getObj(OBJ_TAG);
        if (dl == null) {
            dl = new AsyncDownloader(_context);
            MyApplicationL.getInstance(_context).setObj(OBJ_TAG, dl);
        }
        return dl;
    }

    /**
     * 单例在 Application 中保存时使用的键
     */
    private final static String OBJ_TAG = AsyncDownloader.class.getName() + ".obj";

    public static interface DownloadBackCall {
        /**
         * 下载失败
         *
         * @param fileUrl 下载地址
         * @param isNotStore 是否因为内存卡空间不足导致的失败
         */
        public void onDownloadFail(String fileUrl, boolean isNotStore);

        /**
         * 成功下载，并保存
         *
         * @param fileUrl 下载地址
         * @param localDN 本地保存路径
         */
        public void onDownloadSucceed(String fileUrl, String localDN);
    }

    private Context context;

    private AsyncDownloader(Context context) {
        this.context = context;
        this.dowsTasks = new HashMap<>();
    }

    private static String createDonwingKey(String imageUrl, String saveDic, String saveName) {
        return imageUrl + saveDic + saveName;
    }

    /**
     * 开始一个下载任务.
     *
     * @param fileUrl 下载地址
     * @param saveDic 存到本地的目录；若文件已存在，则会忽略联网操作，直接回调成功
     * @param saveName 存到本地的文件名
     * @param bc 下载成功、失败的回调
     * @param pu 下载过程的进度更新回调
     * @param myTaskExecutor 执行下载任务的线程池
     * @return 1 表示新建了下载任务，0 表示同一任务已在下载中
     */
    public int startDown(String fileUrl, String saveDic, String saveName, DownloadBackCall bc, ProgressUpAble<Download.ProgressData> pu, ThreadPoolExecutor myTaskExecutor) {
        String donwingKey = createDonwingKey(fileUrl, saveDic, saveName);
        if (dowsTasks.containsKey(donwingKey)) { // 防止重复加载
            return 0;
        }

        // A fresh Download per task, so concurrent tasks share no downloader state.
        Download dd = new OkHttpDownload(context, 2048);
        Run run = new Run(dd, fileUrl, saveDic, saveName, bc, pu);
        MFutureTask<Void> f = new MFutureTask<>(run, null);
        // The future becomes Run's StopAble so the downloader can poll getIsContinue; it has to be
        // set before execute, or run could start with a null stopAble.
        run.setStopAble(f);
        // Registered before execute so that a same-key call made while the pool is still busy
        // returns 0.
        dowsTasks.put(donwingKey, f);

        myTaskExecutor.execute(f);

        return 1;
    }
    /**
     * 停止下载
     * @param fileUrl 任务列表中的键
     * @return 总是返回 true
     */
    public boolean stopDown(String fileUrl){
        // The map is looked up by the exact string passed, so only a string equal to the combined
        // key stored by startDown finds a task.
        AsyncDownloader.MFutureTask<Void> task =  dowsTasks.remove(fileUrl);
        if (task!=null){
            // cancel() clears isContinue for the downloader's polling, while cancel(true) cancels
            // the FutureTask itself and interrupts its thread if it is running.
            task.cancel();
            task.cancel(true);
        }
        return true;
    }

    /**
     * FutureTask that also serves as the StopAble handed to the downloader; its cancel observer
     * methods do nothing.
     */
    private class MFutureTask<V> extends FutureTask<V> implements StopAble {
        // 为 false 时通知下载停止
        private boolean isContinue = true;

        public MFutureTask(Runnable runnable, V result) {
            super(runnable, result);
        }

        @Override
        public boolean getIsContinue() {
            return isContinue;
        }

        @Deprecated
        @Override
        public void setCancelObserver(Runnable run) {
        }

        @Deprecated
        @Override
        public Runnable getCancelObserver() {
            return null;
        }

        @Override
        public void cancel() {
            isContinue = false;
        }
    }

    private class Run implements java.lang.Runnable {
        final String fileUrl, saveName, saveDic;
        final AsyncDownloader.DownloadBackCall bc;
        final ProgressUpAble<Download.ProgressData> mProgressUpAble;
        final Download downloader;
        StopAble stopAble;

        public Run(Download downloader, String fileUrl, String saveDic, String saveName, AsyncDownloader.DownloadBackCall taskLogo,
                   ProgressUpAble<Download.ProgressData> pu) {
            this.fileUrl = fileUrl;
            this.saveName = saveName;
            this.saveDic = saveDic;
            this.bc = taskLogo;
            this.mProgressUpAble = pu;
            this.downloader = downloader;
        }
        public void setStopAble(StopAble stopAble){
            this.stopAble = stopAble;
        }

        @Override
        public void run() {
            // E.g. saveDic /sd/d and saveName a.apk give /sd/d/a.apk, with partial data in
            // /sd/d/a.apk.tmp.
            String fileDN = saveDic + File.separator + saveName; // 完整的最终存储路径
            String fileDNtemp = fileDN + tmpSuffix; // 临时的路径
            // sdcard中存在，加载完成 <——有可能有同名替换同一件事
            File f = new File(fileDN);
            // An existing final file is reported as success with no network access.
            if (f.exists()) {// 以前下载好了
                String saveFile = f.getAbsolutePath();
                succeed();
            } else { // 开始网络下载
                String savepath =null;
                File f1 = new File(fileDNtemp);
                if (f1 != null) {
                    savepath = f1.getAbsolutePath();
                }

                boolean issuccess = false;
                long startPos = 0;
                if (savepath==null) {
                    savepath = new File(fileDNtemp).getAbsolutePath();
                } else {
                    // The resume point is the .tmp file's current length; File.length() is 0 for a
                    // missing file, so a new download starts at 0.
                    startPos = new File(savepath).length();
                }
                try {
                    // FileDownloadException and IOException leave issuccess false and end in
                    // fail(false); NotHaveMemoryException reports fail(true) and returns at once.
                    issuccess = downloader.download(fileUrl, startPos, 0, savepath, mProgressUpAble,stopAble);
                } catch (FileDownloadException ignore) {ignore.printStackTrace();
                } catch (IOException ignore) {ignore.printStackTrace();
                }catch (NotHaveMemoryException ignore){fail(true);return;}


                if (issuccess) {// 下载成功
                    String savepathY = savepath;
                    // Strips the suffix, e.g. /sd/d/a.apk.tmp minus four characters gives
                    // /sd/d/a.apk.
                    savepath = savepathY.substring(0, savepath.length()
                            - tmpSuffix.length());
                    // A failed rename is reported as a failed download.
                    issuccess = new File(savepathY)
                            .renameTo(new File(savepath));
                }
                if (issuccess) {
                    succeed();
                } else
                    fail();
            }
        }

        /**
         * Results are posted to sHandler rather than passed to bc directly, so map removal and
         * callbacks happen on the main thread, not on the pool thread.
         */
        private void succeed() {
            Message message = sHandler.obtainMessage(MESSAGE_POST_Succeed,
                    new Result(AsyncDownloader.this, fileUrl, saveDic, saveName,
                            bc));
            sHandler.sendMessage(message);
        }
        private void fail(boolean isNotStore) {
            Message message = sHandler.obtainMessage(MESSAGE_POST_Fail, new Result(
                    AsyncDownloader.this, fileUrl, saveDic, saveName, bc));
            // arg1 carries the storage-full flag; the handler turns 1 back into true.
            message.arg1 = isNotStore ? 1 : 0;
            sHandler.sendMessage(message);
        }
        private void fail() {
            fail(false);
        }

    }

    private static final int MESSAGE_POST_Succeed = 1;
    private static final int MESSAGE_POST_Fail = -1;

    /**
     * Removes the finished key from the owning downloader's map, then calls the task's callback
     * with either the full local path or the storage flag.
     */
    private static class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            AsyncDownloader.Result result = (AsyncDownloader.Result) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_Succeed:
                    // 放在前面，因为代码必须执行完毕前，不能在执行下一个同名加载文件
                    result.mAsyncDownloader.dowsTasks.remove(createDonwingKey(result.fileUrl,result.saveDic, result.saveName));
                    result.bc.onDownloadSucceed(result.fileUrl,
                            result.saveDic +File.separator + result.saveName);

                    break;
                case MESSAGE_POST_Fail:
                    result.mAsyncDownloader.dowsTasks.remove(createDonwingKey(result.fileUrl, result.saveDic, result.saveName));
                    result.bc.onDownloadFail(result.fileUrl, msg.arg1==1?true:false);
                    break;
            }
        }
    }

    /**
     * Carries all the static handler needs, including the owning downloader, since the handler has
     * no outer instance.
     */
    class Result {
        public AsyncDownloader mAsyncDownloader;
        public String fileUrl;
        public String saveDic;
        public String saveName;
        DownloadBackCall bc;

        public Result(AsyncDownloader mAsyncDownloader, String fileUrl,
                      String saveDic, String saveName, AsyncDownloader.DownloadBackCall bc) {
            this.fileUrl = fileUrl;
            this.saveDic = saveDic;
            this.saveName = saveName;
            this.mAsyncDownloader = mAsyncDownloader;
            this.bc = bc;
        }
    }
}
