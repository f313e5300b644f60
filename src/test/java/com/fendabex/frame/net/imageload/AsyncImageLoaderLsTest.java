/*
 * Checks that AsyncImageLoaderLs fetches an image through its Download only once and serves the
 * second request of the same URL from a file under the imgs folder of the external cache dir. The
 * loader is given a stub Download that counts its calls and writes an empty file at the save path,
 * plus a one-thread executor. The test then calls load twice. Each load passes a callback and
 * pumps the main looper until that callback reports a save path or "failed", so results posted
 * back to the main thread get delivered.
 */
package com.fendabex.frame.net.imageload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;

import com.fendabex.frame.file.FileSystem;
import com.fendabex.frame.net.Download;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;

/** The image disk cache in the external cache dir, as the app sets it up. */
@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderLsTest {

	private static final String URL = "http://backend.example/img/a.png";

	@Test
	public void anImageIsFetchedOnceAndKeptUnderTheMd5OfItsUrl() throws Exception {
		// A one-cell array, so the anonymous Download can raise the count from inside.
		final int[] fetches = { 0 };
		Context c = RuntimeEnvironment.getApplication();
		// Sets the mount state and free-space stats that the shadowed device does not have by
		// default: 1000 total, free and available blocks for external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		AsyncImageLoaderLs loader = new AsyncImageLoaderLs(c, new Download() {
			public boolean download(String url, long startPos, long endPos, String savepath,
					ProgressUpAble<ProgressData> progress, StopAble stopAble) throws java.io.IOException {
				// Counted here only. The other overload returns false without counting, so the
				// single-fetch assertion holds only if the loader calls this ranged overload.
				fetches[0]++;
				// An empty file is enough for the cached path to exist on disk, and returning true
				// reports success.
				new FileOutputStream(savepath).close();
				return true;
			}
			public boolean download(String url, String savepath, ProgressUpAble<ProgressData> progress,
					StopAble stopAble) {
				return false;
			}
		}, new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()),
				FileSystem.FileLocal.ExternalCacheDir, "imgs");
		// The expected file: a fixed 32-hex-digit name in the imgs subfolder of the external cache
		// dir.
		File cached = new File(c.getExternalCacheDir(), "imgs/05c2ab5680ac7ddd22ce4f059a000d3a");
		assertEquals(cached, new File(load(loader)));
		assertEquals(cached, new File(load(loader)));
		// Both loads give back the same path, but only the first reached Download.
		assertEquals("the second load is served from the disk", 1, fetches[0]);
	}

	/**
	 * Returns the save path from succeed, "failed" from fail, or null if neither arrives in time.
	 */
	private static String load(AsyncImageLoaderLs loader) throws Exception {
		final String[] saved = { null };
		loader.loadDrawable(URL, -1, -1, new AsyncImageLoaderLs.BackCallBinSize() {
			public void succeed(Drawable d, String url, String savePath) { saved[0] = savePath; }
			public void fail(String url) { saved[0] = "failed"; }
			public void onLoadRemote(AsyncImageLoaderLs loader, String imageUrl) {}
			// The same -1 that the loadDrawable call above passes for width and height.
			public int getWidth() { return -1; }
			public int getHeight() { return -1; }
		});
		// Up to 500 rounds of 10 ms each, about 5 seconds. Each round idles the main looper so a
		// posted succeed or fail can run. If nothing arrives, null is returned and new File(null)
		// in the caller throws.
		for (int i = 0; i < 500 && saved[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return saved[0];
	}
}
