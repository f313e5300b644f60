/*
 * Loads images on a thread pool, either by downloading http URLs into a file cache or by decoding
 * local paths, and caches decoded drawables in a memory cache shared by every instance, keyed by
 * URL plus requested size. Requests for a URL already in flight join that URL's task, and each
 * task records every callback waiting on it. Each callback also keys the set of tasks it waits on,
 * so destroy can cancel them or detach from them. Pool threads block in waitFor while paused, then
 * post a Result to a Handler on the creating thread, which must be the UI thread. The handler
 * retires the task, caches the drawable and runs the callbacks.
 */
package com.fendabex.frame.net.imageload;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.fendabex.frame.P;
import com.fendabex.frame.exception.FileDownloadException;
import com.fendabex.frame.exception.NotHaveMemoryException;
import com.fendabex.frame.file.FileSystem;
import com.fendabex.frame.file.MD5FileNameGenerator;
import com.fendabex.frame.net.Download;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;
import com.fendabex.frame.util.DrawableHelp;
import com.fendabex.frame.util.ThreadHelp;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncImageLoaderLs {

	/**
	 * Static, so every loader shares one cache; each constructor reassigns it, and
	 * createMemoryCache returns the existing instance once one is built.
	 */
	private static MemoryCache imageCache;
	private Download downloader;
	/**
	 * Keyed by the callback passed to loadDrawable; the value holds the tasks that callback is
	 * waiting on, which destroy cancels or detaches from.
	 */
	private final Map<Object, HashSet<MFutureTask<Void>>> dowsTaskLogoMap;
	/**
	 * At most one task per URL, whatever the requested size; a later request for the same URL
	 * joins this task rather than downloading again.
	 */
	private final Map<String, MFutureTask<Void>> dowsTasks;
	private ThreadPoolExecutor service;
	private Context context;
	private String dir;
	private FileSystem.FileLocal fileLocal;
	/**
	 * When false, loadDrawable skips the cache lookup and results are never stored.
	 */
	private boolean isUseImageCache = true;
	/** The task whose Run is executing on the current pool thread, if any. */
	private final ThreadLocal<MFutureTask<?>> runningTask = new ThreadLocal<MFutureTask<?>>();

	/**
	 * Throws unless called on the UI thread. A size of 0 derives the cache size from the memory
	 * class, e.g. memoryClass 64 gives 1024*1024*64/8 = 8388608.
	 */
	private static MemoryCache createMemoryCache(Context p_Context,
			int memoryCacheSize) {
		if (!ThreadHelp.checkIsUiThread()) {
			throw new RuntimeException("请在主线程！！");
		}

		MemoryCache imageCache_;
		if (imageCache != null) {
			imageCache_ = imageCache;
		} else {

			if (memoryCacheSize == 0) {
				final ActivityManager am = ((ActivityManager) p_Context
						.getSystemService(Context.ACTIVITY_SERVICE));
				int memoryClass = am.getMemoryClass();
				// The large memory class is used only from Honeycomb on and only when the manifest
				// sets largeHeap.
				if (hasHoneycomb() && isLargeHeap(p_Context)) {
					memoryClass = getLargeMemoryClass(am);
				}
				// Use 1/8th of the available memory for this memory cache.
				memoryCacheSize = 1024 * 1024 * memoryClass / 8;

			}
			imageCache_ = new LruMemoryCache(memoryCacheSize);

		}

		return imageCache_;
	}

	private static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static boolean isLargeHeap(Context p_Context) {
		// flags标志位判断当前应用程序是否设置了android:largeHeap的标记位
		return (p_Context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static int getLargeMemoryClass(ActivityManager p_Am) {
		return p_Am.getLargeMemoryClass();
	}

	public AsyncImageLoaderLs(Context p_Context, Download downloader,
			ThreadPoolExecutor service, FileSystem.FileLocal fileLocal, String dir) {
		this.context = p_Context;
		this.dir = dir;
		imageCache = createMemoryCache(p_Context, 0);
		dowsTasks = new HashMap<String, AsyncImageLoaderLs.MFutureTask<Void>>();
		dowsTaskLogoMap = new HashMap<Object, HashSet<MFutureTask<Void>>>();
		this.downloader = downloader;
		this.service = service;
		this.fileLocal = fileLocal;
	}

	public void setisUseImageCache(boolean isuseimg) {
		this.isUseImageCache = isuseimg;
	}

	public void clearImageCache() {
		imageCache.clear();
	}

	/**
	 * The width and height must match the ones used in loadDrawable, since they are part of the
	 * key.
	 */
	public void removeImageCache(String imageUrl, int maxw, int maxh) {
		imageCache.remove(createImageCacheKey(imageUrl, maxw, maxh));
	}

	public static interface BackCall {
		public void succeed(Drawable mdrawable, String url, String savePath);

		public void fail(String url);

		public void onLoadRemote(AsyncImageLoaderLs loader, String imageUrl);
		
	}

	public static interface BackCallBinSize extends BackCall {
		public int getWidth();

		public int getHeight();

	}








	public Drawable getCacheImage(String imageUrl) {
		return imageCache == null ? null : imageCache.get(imageUrl);
	}

	/**
	 * Removes the caller's task set. For each task, the caller is either the sole remaining
	 * callback, so the task is cancelled, or it is detached. Once no caller has tasks left, the
	 * memory cache is cleared. Resume wakes any pool thread stuck in waitFor so that it can
	 * finish.
	 */
	public void destroy(Object taskLogo, final boolean needDestroyTask) {

		Collection<MFutureTask<Void>> fs = dowsTaskLogoMap.remove(taskLogo);
		if (needDestroyTask && fs != null) {
			Iterator<MFutureTask<Void>> it = fs.iterator();
			while (it.hasNext()) {
				MFutureTask<Void> f = it.next();
				if (f != null) {
					f.destroyIfNeed(taskLogo);
				}
			}
		}

		if (dowsTaskLogoMap.isEmpty()) {
			clearImageCache();
		}
		Resume();

	}

	public void destroy(Object taskLogo) {
		this.destroy(taskLogo, true);
	}

	@Deprecated
	public final AtomicBoolean isPause = new AtomicBoolean(false);

	/**
	 * Pool threads check this flag in waitFor just before posting a result.
	 */
	public void Pause() {

		isPause.set(true);

	}

	/**
	 * Clears the flag and notifies under the monitor that waitFor waits on, so no waiter misses
	 * the wake-up.
	 */
	public void Resume() {

		synchronized (isPause) {
			isPause.set(false);
			isPause.notifyAll();
		}

	}

	/**
	 * Checks the flag again inside the lock, so a Resume that lands between the first check and
	 * the wait does not leave the thread blocked.
	 */
	private void waitFor() {
		if (isPause.get()) {
			synchronized (isPause) {
				if (isPause.get()) {
					try {
						isPause.wait();
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The drawable must be a BitmapDrawable, or the cast throws.
	 */
	private void saveimageCache(String imageUrl, Drawable imageDrawable) {
		if (isUseImageCache) {
			imageCache.put(imageUrl, (BitmapDrawable) imageDrawable);
		}
	}

	private String urlToname(String imageUrl) {
		return MD5FileNameGenerator.generate(imageUrl);
	}

	/**
	 * Concatenates URL, width and height, e.g. "a.png", 100, 200 gives "a.png100200"; a null URL
	 * becomes "null...".
	 */
	private static String createImageCacheKey(String imageUrl, int maxw,
			int maxh) {
		return new StringBuilder(String.valueOf(imageUrl)).append(maxw).append(maxh).toString();
	}

	/**
	 * Hook run on the handler thread: returning false suppresses the primary callback, failure and
	 * onLoadRemote notifications for that URL.
	 */
	protected boolean isPost(String url) {
		return true;
	}

	public Drawable loadDrawable(final String imageUrl, int mmaxw, int mmaxh,
			final BackCallBinSize mBackCall) {
		return loadDrawable(imageUrl, mmaxw, mmaxh, mBackCall, null);
	}

	/**
	 * Returns a cached drawable only on an immediate cache hit; otherwise returns null and the
	 * result arrives later through the callback. Width and height of -1 request only the file
	 * path, with no decoding and no caching. A null callback makes MFutureTask throw.
	 */
	public Drawable loadDrawable(final String imageUrl, int mmaxw, int mmaxh,
			final BackCallBinSize mBackCall,
			ProgressUpAble<Download.ProgressData> progress) {

		if (imageUrl == null
				|| (imageUrl != null && imageUrl.length() == 0)) {
			return null;
		}

		Drawable drawable = null;
		final BackCallBinSize taskLogo = mBackCall;
		// The -1/-1 case never hits the cache, because nothing is decoded to store.
		if (!(mmaxw == -1 && mmaxh == -1) && isUseImageCache) {
			drawable = imageCache.get(createImageCacheKey(
					imageUrl, mmaxw, mmaxh));
			if (drawable != null) {
				return drawable;
			}
		}

		HashSet<MFutureTask<Void>> dowsTaskLogos = dowsTaskLogoMap
				.get(taskLogo);
		if (dowsTaskLogos == null) {
			dowsTaskLogos = new HashSet<MFutureTask<Void>>();
			dowsTaskLogoMap.put(taskLogo, dowsTaskLogos);
		}

		// The joining callback shares the running download, and its task is recorded under this
		// caller as well so destroy can reach it.
		MFutureTask<Void> f = dowsTasks.get(imageUrl);
		if (f != null) {
			f.addBackCall(mBackCall);
			dowsTaskLogos.add(f);
		} else {
			// The task doubles as the StopAble handed to the downloader, so cancelling it tells
			// the download loop to stop.
			final Run run = new Run(imageUrl, mmaxw, mmaxh, taskLogo, progress);
			final MFutureTask<Void> f2 = new MFutureTask<Void>(run, null,
					mBackCall);
			run.setStopAble(f2);
			dowsTaskLogos.add(f2);
			dowsTasks.put(imageUrl, f2);
			service.execute(f2);
		}
		return drawable;

	}

	/**
	 * Runs on a pool thread: it blocks while paused, then hands the result to the handler thread.
	 */
	private void succeed(Drawable d, final String imageUrl,
			final String savePath, final Object taskLogo, int maxWidth,
			int maxHeight) {

		waitFor();
		Message message = sHandler.obtainMessage(MESSAGE_POST_Succeed,
				new Result(this, d, imageUrl, savePath, taskLogo, maxWidth,
						maxHeight));
		sHandler.sendMessage(message);
	}

	private void fail(final String imgUrl, final String savePath,
			final Object taskLogo) {

		waitFor();
		Message message = sHandler.obtainMessage(MESSAGE_POST_Fail,
				new Result(this, null, imgUrl, savePath, taskLogo, 0, 0));
		sHandler.sendMessage(message);
	}

	/**
	 * Notifies callbacks that no finished local file exists and a network fetch is about to start.
	 */
	private void omLoadRemote(final String imgUrl, final String savePath,
			final Object taskLogo) {

		waitFor();
		Message message = sHandler.obtainMessage(MESSAGE_POST_onLoadRemote,
				new Result(this, null, imgUrl, savePath, taskLogo, 0, 0));
		sHandler.sendMessage(message);
	}

	/**
	 * Removes the task that posted the result by URL, only while it is still the URL's current
	 * task, and from every caller's set; returns it, or null when a newer task holds the URL.
	 */
	private MFutureTask<Void> removeDoneTask(Result result) {
		// The result's task is compared with the URL's current task. If a destroy cancelled the
		// old task and a newer one took the URL, f is null and the stale result reaches no
		// callback. Removing null from the sets changes nothing, but sets left empty are still
		// dropped.
		final MFutureTask<Void> f = result.task == dowsTasks.get(result.imageUrl) ? dowsTasks
				.remove(result.imageUrl) : null;
		Iterator<HashSet<MFutureTask<Void>>> logoSets = dowsTaskLogoMap.values().iterator();
		while (logoSets.hasNext()) {
			HashSet<MFutureTask<Void>> dowsTaskLogos = logoSets.next();
			dowsTaskLogos.remove(f);
			if (dowsTaskLogos.isEmpty()) {
				logoSets.remove();
			}
		}
		return f;
	}

	/** An static InternalHandler to deliver message results. */
	private static class InternalHandler extends Handler {
		public InternalHandler() {
			super();
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {

			Result result = (Result) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_Succeed: {
				// The drawable is cached under the URL-plus-size key even when the task was
				// already retired; only the callbacks depend on f.
				boolean isp = result._AsyncImageLoaderLs.isPost(result.imageUrl);
				final MFutureTask<Void> f = result._AsyncImageLoaderLs.removeDoneTask(result);
				if (result.drawable != null) {
					result._AsyncImageLoaderLs.saveimageCache(
							createImageCacheKey(result.imageUrl,
									result.maxWidth, result.maxHeight),
							result.drawable);
				}
				if (f != null) {
					f.succeed(result.drawable, result.imageUrl,
							result.savePath, isp);
				}
			}
				break;
			// The _SUB messages come from LoadLocalImageRun and target the single callback carried
			// in taskLogo rather than a task.
			case MESSAGE_POST_Fail_SUB: {
				boolean ispo = result._AsyncImageLoaderLs.isPost(result.imageUrl);
				if (ispo) {
					((BackCall) result.taskLogo).fail(result.imageUrl);
				}
			}
				break;
			case MESSAGE_POST_Fail: {
				boolean ispo = result._AsyncImageLoaderLs.isPost(result.imageUrl);
				final MFutureTask<Void> f = result._AsyncImageLoaderLs.removeDoneTask(result);

				if (ispo) {
					if (f != null) {
						f.fail(result.imageUrl);
					}
				}
			}
				break;
			case MESSAGE_POST_Succeed_SUB: {
				boolean isp = result._AsyncImageLoaderLs.isPost(result.imageUrl);
				result._AsyncImageLoaderLs.saveimageCache(
						createImageCacheKey(result.imageUrl, result.maxWidth,
								result.maxHeight), result.drawable);
				if (isp) {
					((BackCall) result.taskLogo).succeed(result.drawable,
							result.imageUrl, result.savePath);
				}
			}
				break;

			// The task is looked up without being removed, because the download is still running.
			case MESSAGE_POST_onLoadRemote: {
				boolean ispo = result._AsyncImageLoaderLs.isPost(result.imageUrl);
				final MFutureTask<Void> f = result._AsyncImageLoaderLs.dowsTasks
						.get(result.imageUrl);
				if (ispo) {
					if (f != null) {
						f.onLoadRemote(result.imageUrl);
					}
				}
			}
				break;

			default:
				break;
			}
		}
	}

	private static final int MESSAGE_POST_PROGRESS = 2;
	private static final int MESSAGE_POST_Succeed = 1;
	private static final int MESSAGE_POST_Fail_SUB = 4;
	private static final int MESSAGE_POST_onLoadRemote = 5;
	private static final int MESSAGE_POST_Succeed_SUB = 3;
	private static final int MESSAGE_POST_Fail = -1;
	private final InternalHandler sHandler = new InternalHandler();

	/**
	 * Built on a pool thread, so task captures the MFutureTask running there. It is null for
	 * LoadLocalImageRun, whose results do not use it.
	 */
	class Result {
		public Result(AsyncImageLoaderLs loader, Drawable drawable, String url,
				String savepath, Object p_TaskLogo, int p_MaxWidth,
				int p_MaxHeight) {
			this.drawable = drawable;
			this.imageUrl = url;
			this.savePath = savepath;
			this._AsyncImageLoaderLs = loader;
			this.taskLogo = p_TaskLogo;
			this.maxWidth = p_MaxWidth;
			this.maxHeight = p_MaxHeight;
			this.task = loader.runningTask.get();
		}

		MFutureTask<?> task;

		public AsyncImageLoaderLs _AsyncImageLoaderLs;
		public Drawable drawable;
		public String imageUrl;
		public String savePath;
		Object taskLogo;
		public int maxWidth;
		public int maxHeight;
	}

	/**
	 * Whole load pipeline for one URL. It runs on the pool and ends each path with exactly one
	 * succeed or fail post.
	 */
	private class Run implements Runnable {

		final String imageUrl;
		final Object taskLogo;
		final int maxw;
		final int maxh;

		public Run(String mImageUrl, int p_MaxWidth, int p_MaxHeight,
				Object p_TaskLogo, ProgressUpAble<Download.ProgressData> pu) {
			this.imageUrl = mImageUrl;
			this.maxw = p_MaxWidth;
			this.maxh = p_MaxHeight;
			this.taskLogo = p_TaskLogo;
			this.mProgressUpAble = pu;
		}

		final ProgressUpAble<Download.ProgressData> mProgressUpAble;

		public void setStopAble(StopAble cancelAble) {
			this.stopAble = cancelAble;
		}

		StopAble stopAble;

		@Override
		public void run() {
			final String picname = urlToname(imageUrl);
			String savepath = null;
			if (picname != null) {
				// An "http:" prefix selects the cached-file and download path; anything else is
				// decoded as a local file path.
				if (imageUrl.substring(0, 5).toLowerCase().startsWith("http:")) {

					final File f = FileSystem
							.findExistFile_FileLocal(
									context,
									fileLocal,
									new StringBuilder(String.valueOf(dir)).append(File.separator)
											.append(picname).toString());
					if (f != null) {
						savepath = f.getAbsolutePath();
						// For -1/-1 an existing cached file is reported without decoding.
						if (maxw == -1 && maxh == -1) {
							succeed(null, imageUrl, savepath, taskLogo, maxw,
									maxh);
							return;
						}
						final Drawable locald = DrawableHelp.loadDrawable(
								context, savepath, maxw, maxh);
						// If the cached file fails to decode, the code falls through and downloads
						// again.
						if (locald != null) {
							succeed(locald, imageUrl, savepath, taskLogo,
									maxw, maxh);
							return;
						}

					} else {
						omLoadRemote(imageUrl, savepath, taskLogo);
					}
					// A leftover "<md5>.tmp" from an earlier attempt is reused so the download can
					// resume from its length.
					final File tmpFile = FileSystem
							.findExistFile_FileLocal(
									context,
									fileLocal,
									new StringBuilder(String.valueOf(dir)).append(File.separator)
											.append(picname).append(".tmp")
											.toString());
					savepath = null;
					if (tmpFile != null) {
						savepath = tmpFile.getAbsolutePath();
					}

				} else {
					savepath = imageUrl;

					if (maxw == -1 && maxh == -1) {
						final File f = new File(savepath);
						if (f.exists()) {
							succeed(null, imageUrl, savepath, taskLogo, maxw,
									maxh);
						} else {
							fail(imageUrl, savepath, taskLogo);
						}
						return;
					}

					final Drawable locald = DrawableHelp.loadDrawable(context,
							savepath, maxw, maxh);
					if (locald != null) {
						succeed(locald, imageUrl, savepath, taskLogo, maxw,
								maxh);
					} else {
						fail(imageUrl, savepath, taskLogo);
					}
					return;
				}

			}

			boolean issuccess = false;
			long startPos = 0;
			// With no partial file, a fresh ".tmp" path is requested from FileSystem.getWritePath;
			// failing that ends with fail.
			if (savepath == null) {
				try {
					savepath = new StringBuilder(String.valueOf(FileSystem.getWritePath(
							fileLocal, dir, 10000, context))).append(
							File.separator).append(picname).append(".tmp")
							.toString();

				} catch (NotHaveMemoryException e1) {
					e1.printStackTrace();
					fail(imageUrl, savepath, taskLogo);
					return;
				}
			} else {
				startPos = new File(savepath).length();
			}

			try {
				issuccess = downloader.download(imageUrl, startPos, 0, savepath,
						mProgressUpAble, stopAble);
			} catch (FileDownloadException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NotHaveMemoryException e) {
				// After a NotHaveMemoryException, the partial file is deleted and a location is
				// requested with the size the exception reports. The download restarts from 0, and
				// any error in this retry leaves issuccess false.
				issuccess = false;
				try {
					new File(savepath).delete();
					savepath = new StringBuilder(String.valueOf(FileSystem.getWritePath(
							fileLocal, dir, e.getMustSize(), context)))
							.append(File.separator).append(picname)
							.append(".tmp").toString();
					issuccess = downloader.download(imageUrl, 0, 0, savepath,
							mProgressUpAble, stopAble);
				} catch (Exception ex) {

				}
			}
			// Blocks while paused before renaming, so a paused loader leaves the file as ".tmp".
			waitFor();
			if (issuccess) {
				// strip the ".tmp" suffix from the finished download
				String savepath2 = savepath;
				// Drops the last 4 characters, e.g. ".../abc.tmp" becomes ".../abc"; a failed
				// rename counts as a failed load.
				savepath = savepath2.substring(0, savepath.length() - 4);

				issuccess = new File(savepath2).renameTo(new File(savepath));

			}

			if (issuccess) {
				if (maxw == -1 && maxh == -1) {
					succeed(null, imageUrl, savepath, taskLogo, maxw, maxh);
				} else {

					// The decode may return null; succeed is still posted, and the handler then
					// skips caching.
					final Drawable imageDrawable = DrawableHelp.loadDrawable(
							context, savepath, maxw, maxh);

					succeed(imageDrawable, imageUrl, savepath, taskLogo, maxw,
							maxh);
				}
			} else {
				P.p("图片文件下载失败");
				fail(imageUrl, savepath, taskLogo);
			}
		}

	}

	/**
	 * FutureTask that is also the StopAble polled by the downloader. It holds the first caller's
	 * callback and, once another caller joins, a set holding every callback.
	 */
	private class MFutureTask<V> extends FutureTask<V> implements StopAble {

		private Run mRun;
		private BackCallBinSize mBackCall;

		private Set<BackCallBinSize> mBackCalls = null;
		private boolean isContinue = true;

		/**
		 * Example: only the first caller gives 1, while a second caller joining gives the set size
		 * 2.
		 */
		public int getReferenceCount() {
			return mBackCalls == null ? (mBackCall == null ? 0 : 1)
					: mBackCalls.size();
		}

		public MFutureTask(Runnable runnable, V result,
				BackCallBinSize mBackCall) {

			super(runnable, result);
			this.mRun = (Run) runnable;
			this.mBackCall = mBackCall;
			if (this.mBackCall == null) {
				throw new RuntimeException("妈的，mBackCall不能为null");
			}
		}

		@Override
		@Deprecated
		public void setCancelObserver(Runnable cancelObserver) {
		}

		@Override
		@Deprecated
		public Runnable getCancelObserver() {
			return null;
		}

		@Override
		protected void done() {
			super.done();
		}

		/**
		 * Publishes this task to Result constructors on this thread; removed in finally so the
		 * next task on a pooled thread does not inherit it.
		 */
		@Override
		public void run() {
			runningTask.set(this);
			try {
				super.run();
			} finally {
				runningTask.remove();
			}
		}

		@Override
		public boolean getIsContinue() {
			return isContinue;
		}

		/**
		 * Only flips the flag the downloader polls; destroyIfNeed pairs it with cancel(true) to
		 * also interrupt the thread.
		 */
		@Override
		public void cancel() {
			isContinue = false;

		}

		/**
		 * Example: with first caller A and joiner B, destroying A removes A from the set and nulls
		 * mBackCall, leaving a count of 1. A later destroy of B then drops the URL mapping and
		 * stops the task.
		 */
		public boolean destroyIfNeed(Object taskLogo) {
			boolean isRemove = false;
			if (getReferenceCount() == 1) {
				isRemove = true;
				dowsTasks.remove(mRun.imageUrl);
				cancel();
				cancel(true);
			} else {
				if (mBackCalls != null) {
					mBackCalls.remove(taskLogo);
				}
				if (taskLogo == mBackCall) {
					mBackCall = null;
				}
			}
			return isRemove;
		}

		/**
		 * The first join seeds the set with the original callback; the same callback added twice
		 * is kept once.
		 */
		public void addBackCall(BackCallBinSize mBackCall) {
			if (mBackCalls == null) {
				mBackCalls = new HashSet<BackCallBinSize>();
				mBackCalls.add(this.mBackCall);
			}
			mBackCalls.add(mBackCall);
		}

		/**
		 * The first caller is notified only when isPost is true. A joined caller reuses the
		 * drawable only if the first caller asked for a size at least as large in both dimensions.
		 * Otherwise, or when the first caller was detached, the file is decoded again on the pool
		 * at that caller's size.
		 */
		public void succeed(Drawable imageDrawable, String imageUrl,
				String savepath, boolean isPost) {
			if (isPost && mBackCall != null) {

				mBackCall.succeed(imageDrawable, imageUrl, savepath);
			}

			if (mBackCalls != null) {
				BackCallBinSize[] bs = new BackCallBinSize[mBackCalls.size()];
				mBackCalls.toArray(bs);
				for (BackCallBinSize b : bs) {
					if (b != null && b != mBackCall) {
						if (mBackCall != null
								&& mBackCall.getWidth() >= b.getWidth()
								&& mBackCall.getHeight() >= b.getHeight()) {
							b.succeed(imageDrawable, imageUrl, savepath);
						} else {
							service.execute(new LoadLocalImageRun(context,
									savepath, imageUrl, b));
						}
					}
				}
			}
		}

		/**
		 * Each distinct callback, the first one included, hears the failure once; the handler
		 * gates this whole call on isPost.
		 */
		public void fail(String imgUrl) {
			if (mBackCall != null) {

				mBackCall.fail(imgUrl);
			}

			if (mBackCalls != null) {
				BackCallBinSize[] bs = new BackCallBinSize[mBackCalls.size()];
				mBackCalls.toArray(bs);
				for (BackCall b : bs) {
					if (b != null && b != mBackCall) {
						b.fail(imgUrl);
					}
				}
			}
		}

		public void onLoadRemote(final String imgUrl) {
			if (mBackCall != null) {

				mBackCall.onLoadRemote(AsyncImageLoaderLs.this, imgUrl);
			}

			if (mBackCalls != null) {
				BackCallBinSize[] bs = new BackCallBinSize[mBackCalls.size()];
				mBackCalls.toArray(bs);
				for (BackCall b : bs) {
					if (b != null && b != mBackCall) {
						b.onLoadRemote(AsyncImageLoaderLs.this, imgUrl);
					}
				}
			}
		}

	}

	/**
	 * Decodes the downloaded file at one joined callback's size and posts a _SUB message. The
	 * handler caches the result under that callback's size key and notifies only that callback.
	 */
	private class LoadLocalImageRun implements Runnable {
		private String savePath;
		private BackCallBinSize mBackCallBinSize;
		private String imageUrl;
		private Context context;

		public LoadLocalImageRun(Context context, String p_SavePath,
				String p_Url, BackCallBinSize bc) {
			this.context = context;
			this.savePath = p_SavePath;
			this.mBackCallBinSize = bc;
			this.imageUrl = p_Url;
		}

		@Override
		public void run() {
			int maxw = mBackCallBinSize.getWidth();
			int maxh = mBackCallBinSize.getHeight();

			final Drawable locald = DrawableHelp.loadDrawable(context, savePath,
					maxw, maxh);
			if (locald != null) {
				waitFor();
				final Message message = sHandler.obtainMessage(
						MESSAGE_POST_Succeed_SUB, new Result(
								AsyncImageLoaderLs.this, locald, imageUrl,
								savePath, mBackCallBinSize,
								mBackCallBinSize.getWidth(),
								mBackCallBinSize.getHeight()));
				sHandler.sendMessage(message);
			} else {
				waitFor();
				final Message message = sHandler.obtainMessage(
						MESSAGE_POST_Fail_SUB, new Result(
								AsyncImageLoaderLs.this, locald, imageUrl,
								savePath, mBackCallBinSize,
								mBackCallBinSize.getWidth(),
								mBackCallBinSize.getHeight()));
				sHandler.sendMessage(message);
			}
		}
	}

}
