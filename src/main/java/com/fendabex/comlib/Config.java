/*
 * Supplies app-wide settings: a UTF-8 charset name, the Chinese locale, cache paths under external
 * storage, the shared image loader and two lazily built thread pools. The task pool is built here
 * only below Honeycomb, and the image-download pool takes its threads from the nested factory,
 * which names them and lowers their priority.
 */
package com.fendabex.comlib;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Config {
	
	private static final Integer lock_task_executor = new Integer(1);
	//线程池所需参数
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 1;
	private static ThreadPoolExecutor THREAD_POOL_EXECUTOR;
	
	/**
     * The default priority for the thread pool
     */
    public static final int DEFAULT_THREAD_PRIORITY = 3;

    private static final Integer lock_img_down_executor = new Integer(1);
	private static ThreadPoolExecutor ImageThreadPoolExecutor;
    
	public static final String charsetName = "UTF-8";
	public static final Locale getLocale() {
		return Locale.CHINA;
	}
	
	/**
	 * @param c
	 * @return
	 */
	public static final String getImageFileCache(Context c) {
		String tem="";
		try {
			// getExternalCacheDir can return null when external storage is unavailable; the
			// exception is swallowed and the empty string is returned.
			tem = c.getExternalCacheDir().getAbsolutePath() + File.separator+ "imgs"+File.separator;
		} catch (Exception e) {
		}
		return tem;
	}
	
	public static final String getApkFileCache(Context c) {
		// Unlike getImageFileCache, a null directory is not caught here and throws to the caller.
		return c.getExternalFilesDir("apk").getAbsolutePath() + File.separator;
	}
	public static AsyncImageLoaderLs getAsyncImageLoaderLs(Context c) {
		return MyApplicationL.getInstance(c).getAsyncImageLoaderLs();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Executor getTaskExecutor(){
		Executor tem;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			tem =  AsyncTask.THREAD_POOL_EXECUTOR;
		} else {
			// Double-checked creation: the outer test skips locking once the pool exists, and the
			// inner test stops a thread that waited on the lock from building a second pool.
			if(THREAD_POOL_EXECUTOR==null){
				synchronized (lock_task_executor) {
					if(THREAD_POOL_EXECUTOR==null){
						// No task waits in a SynchronousQueue: each submit goes to an idle thread
						// or starts a new one, up to 128. When all 128 are busy, CallerRunsPolicy
						// runs the task on the submitting thread.
						BlockingQueue<Runnable> sPoolWorkQueue = new SynchronousQueue<Runnable>();
						THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, Executors.defaultThreadFactory(),new ThreadPoolExecutor.CallerRunsPolicy());
					}
				}
			}
			tem =  THREAD_POOL_EXECUTOR;
		}
		
		return tem;
	}
	
	
	public static ThreadPoolExecutor getImageDownExecutor(){
		if(ImageThreadPoolExecutor==null){
			synchronized (lock_img_down_executor ) {
				if(ImageThreadPoolExecutor==null){
					// The LinkedBlockingQueue is unbounded, so tasks beyond the 4 core threads
					// wait in it rather than starting more threads.
					ImageThreadPoolExecutor = new ThreadPoolExecutor(4, 50, 0L, TimeUnit.MILLISECONDS,
				                new LinkedBlockingQueue<Runnable>(), createThreadFactory(DEFAULT_THREAD_PRIORITY, "iamge-load-pool-"));
		        }
			}
		}
		return ImageThreadPoolExecutor;
	}
	
	private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix) {
        return new DefaultThreadFactory(threadPriority, threadNamePrefix);
    }

    private static class DefaultThreadFactory implements ThreadFactory {

        private static final AtomicInteger poolNumber  = new AtomicInteger(1);

        private final ThreadGroup          group;
        private final AtomicInteger        threadNumber = new AtomicInteger(1);
        private final String               namePrefix;
        private final int threadPriority;

        DefaultThreadFactory(int threadPriority, String threadNamePrefix) {
            this.threadPriority = threadPriority;
            group = Thread.currentThread().getThreadGroup();
            // poolNumber is shared by every factory, so the first factory's threads are named
            // "iamge-load-pool-1-thread-1", then "-thread-2", and so on.
            namePrefix = threadNamePrefix + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // Threads inherit daemon status from their creator, so this forces non-daemon threads;
            // priority 3 is below Thread.NORM_PRIORITY (5).
            if (thread.isDaemon()) thread.setDaemon(false);
            thread.setPriority(threadPriority);
            return thread;
        }
    }
	
}
