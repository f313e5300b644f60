/*
 * Connects the shared AsyncImageLoaderLs to subclasses. It passes itself to the loader as both the
 * result callback and the progress sink, and turns loader callbacks into the overridable
 * onSucceed, onFail and onProgressUpdate hooks. Progress is throttled and posted through a
 * Handler. Call destroy or destroyNotStopDown to detach from the loader.
 */
package com.fendabex.comlib.help;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.frame.net.Download;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;
import com.fendabex.frame.task.ProgressUpAble;

/**
 * 图请加载类辅助类，内部缓存图片的辅助类
 */
public class ImageLoadHelp implements AsyncImageLoaderLs.BackCallBinSize, ProgressUpAble<Download.ProgressData>, CycleHelp.DestroyAble {
	private static final int Progress_PrecisionOfUI = 8;//进度更新精度，越大越少次更新
	private AsyncImageLoaderLs mAsyncImageLoaderLs;
	int lastProgress = 0;
	/**
	 * A Handler built without a Looper argument binds to the thread that constructs this object,
	 * so onProgressUpdate runs on that thread, which must have a Looper.
	 */
	private final Handler sHandler = new InternalHandler();
	Download.ProgressData progressData = null;

	public AsyncImageLoaderLs getAsyncImageLoaderLs() {
		return mAsyncImageLoaderLs;
	}

	public ImageLoadHelp(Context context) {
		mAsyncImageLoaderLs = MyApplicationBase.getInstance(context).getAsyncImageLoaderLs();
	}

	@Override
	public void destroy() {
	    if(mAsyncImageLoaderLs != null){
            mAsyncImageLoaderLs.destroy(this);
        }
	}
    public void destroyNotStopDown() {
        if (mAsyncImageLoaderLs != null) {
            mAsyncImageLoaderLs.destroy(this,false);
        }
    }
	public void setImage(String imageUrl) {
		// If the loader returns a drawable at once, that cache entry is evicted and the load is
		// requested again; the second return value is discarded.
		Drawable d = mAsyncImageLoaderLs.loadDrawable(imageUrl, getWidth(), getHeight(), this, this);
		if (d != null) {
			mAsyncImageLoaderLs.removeImageCache(imageUrl, getWidth(), getHeight());
			mAsyncImageLoaderLs.loadDrawable(imageUrl, getWidth(), getHeight(), this, this);
		}

	}

	@Override
	public void fail(String imageUrl) {
		onFail(imageUrl);
	}

    @Override
    public void onLoadRemote(AsyncImageLoaderLs mAsyncImageLoaderLs, String imageUrl) {

    }

    @Override
	public void succeed(Drawable imageDrawable,String imageUrl, String savePath) {
		onSucceed(imageUrl, savePath);
	}

	public void onProgressUpdate(int progre, String imageUrl, String savePath) {

	}

	public void onSucceed(String imageUrl, String savePath) {

	}

	public void onFail(String imageUrl) {

	}

	@Override
	public void progressUpdate(Download.ProgressData data) {
		int cp = 0;
		if (data.total != 0) {
			// Example: 300 of 1000 bytes gives 30. The product is taken in long before dividing.
			cp = (int) ((long) data.downsize * 100 / data.total);
		}
		// Example: with lastProgress 0, cp 9 posts and stores 9; cp 17 is only 8 higher and is
		// dropped; cp 18 posts. A zero total with zero downloaded also posts.
		if (cp - lastProgress > Progress_PrecisionOfUI || (data.total == 0&&data.downsize==0)) {
			Message message = sHandler.obtainMessage(1, new Object[]{this, lastProgress = cp, data.url, data.savepath});
			sHandler.sendMessage(message);
		}
	}

	@Override
	public int getHeight() {
		return -1;
	}

	@Override
	public int getWidth() {
		return -1;
	}

	@Override
	public Download.ProgressData getDataInstance(boolean isNew) {
		if (progressData == null || isNew) {
			progressData = new Download.ProgressData();
		}
		return progressData;
	}

	private static class InternalHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object[] os = (Object[]) msg.obj;
			ImageLoadHelp wsc = ((ImageLoadHelp) os[0]);
			wsc.onProgressUpdate((int) os[1], (String) os[2], (String) os[3]);
		}

	}
}
