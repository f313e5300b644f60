/*
 * Drives the update check from the personal tab against the backend replacement. One test
 * publishes release 1.1, accepts the dialog, follows the download notification to the install
 * intent, and compares the saved apk with the bytes served. The other expects a toast when the
 * version is current. checkUpdate logs a fresh clerk in, switches to the tab, runs a hook, clears
 * toasts and then taps. download, texts and collect read the notification's custom layout by
 * inflating its RemoteViews. The backend starts once for the class, and Setup.close runs after
 * every test.
 */
package com.yd.kj.ebuy_e.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.ui.my.Setup;

import backend.Backend;

/** "检查更新" on the personal centre: a newer release downloaded and handed to the installer, or "无更新版本". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckUpdateTest {
	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@After
	public void close() {
		// Runs after each test, whether it passed or failed.
		Setup.close();
	}

	/** Logs a new clerk in and taps "检查更新" on the "个人" tab. */
	static Activity checkUpdate(Runnable beforeTap) {
		// A new clerk on each call, so the two tests do not share a login.
		Activity main = AppRun.login(Setup.clerk("钱程"), Setup.PASSWORD);
		main.findViewById(R.id.rb_3).performClick();
		AppRun.run(1500);
		// The hook runs after login but before the tap, so a release published here is what the
		// check sees.
		beforeTap.run();
		// Reset right before the tap, so getTextOfLatestToast returns only what the check itself
		// shows.
		ShadowToast.reset();
		// Every view whose text matches is clicked, not just the first one.
		for (android.view.View v : texts(main, "检查更新")) {
			v.performClick();
		}
		AppRun.run(1500);
		return main;
	}

	static java.util.ArrayList<android.view.View> texts(Activity a, String s) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		a.getWindow().getDecorView().findViewsWithText(found, s, android.view.View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	@Test
	public void newerReleaseIsDownloadedWithProgressThenInstalled() throws Exception {
		try {
			Activity main = checkUpdate(() -> Backend.release("1.1"));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本!", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
			assertTrue(((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString().contains("修复已知问题"));
			AppRun.screen(main, "update");

			dialog.findViewById(R.id.tv_ok).performClick();
			NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification progress = download(nm);
			// Index 1 is the second TextView in depth-first order of the inflated layout. Right
			// after the tap it reads 0%.
			assertEquals("已下载0%", texts(progress).get(1));
			assertEquals(main.getString(R.string.app_name) + "更新", progress.tickerText.toString());

			// Three seconds of app time for the download to finish and the installer intent to be
			// started.
			AppRun.run(3000);
			Intent install = null;
			// Drains every queued started intent and keeps the last ACTION_VIEW one, since the
			// launch and login screens are queued too. If none is found, install stays null and
			// the getType call throws.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				install = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install;
			}
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(main.getExternalFilesDir("apk"), "1.1.apk");
			// The apk is saved in the external files "apk" folder, named after the version, and
			// handed over as a file URI.
			assertEquals("file://" + apk.getPath(), install.getData().toString());
			InputStream served = new URL("http://backend.example/files/apk/1.1.apk").openStream();
			assertTrue(Arrays.equals(served.readAllBytes(), Files.readAllBytes(apk.toPath())));
			served.close();
			// Once the download is done, no notification with the notif_down layout is left.
			assertNull(download(nm));
		} finally {
			// Puts release 1.0 back even when an assertion fails, so the other test finds no
			// update.
			Backend.release("1.0");
		}
	}

	/** The download's notification (its own layout, notif_down), if shown. */
	static Notification download(NotificationManager nm) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Picks the download notification by its layout id. Other notifications, or ones with
			// no custom view, are skipped.
			if (n.contentView != null && n.contentView.getLayoutId() == R.layout.notif_down) {
				return n;
			}
		}
		return null;
	}

	/** The texts the notification's own view shows. */
	static java.util.List<String> texts(Notification n) {
		// Inflates the RemoteViews into a real view tree with the application as context and no
		// parent.
		android.view.View v = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
		java.util.List<String> out = new java.util.ArrayList<String>();
		collect(v, out);
		return out;
	}

	/**
	 * Walks depth-first in child order. A TextView adds its text, a ViewGroup recurses into its
	 * children, and any other view adds nothing.
	 */
	static void collect(android.view.View v, java.util.List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void currentVersionHasNoUpdate() throws Exception {
		// An empty hook: the backend keeps its current release.
		checkUpdate(() -> {
		});
		assertEquals("无更新版本", ShadowToast.getTextOfLatestToast());
	}
}
