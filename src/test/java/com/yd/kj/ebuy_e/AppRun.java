package com.yd.kj.ebuy_e;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yd.kj.ebuy_e.ui.my.LoginActivity;

/** Runs the app in its host: the main looper on simulated time that keeps pace with the real threads. */
public class AppRun {

	/** Lets ms of app time pass, in steps, so background requests finish and post back. */
	public static void run(long ms) {
		// Each 50 ms step of looper time is paired with 10 ms of real sleep, so worker threads can
		// finish and post back before the next idle; run(1000) is 20 steps, about 200 ms real.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Every activity started here, kept so broughtToFront can see which ones still run.
	 */
	private static final List<Activity> started = new ArrayList<Activity>();

	/** Starts the manifest's launcher activity, as a tap on the app's icon does, on a device with storage. */
	public static Activity launch() {
		Context c = RuntimeEnvironment.getApplication();
		device(c);
		// Storage is set up before the first activity starts, since it may look for it at once.
		return start(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
	}

	/** The device: external storage mounted, with free space (image cache, compressed pictures, apk). */
	private static void device(Context c) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (File f : new File[] { Environment.getExternalStorageDirectory(), Environment.getDataDirectory(),
				c.getExternalCacheDir(), c.getExternalFilesDir("apk") }) {
			// 100000 blocks, 50000 of them free and available, for each directory the app writes
			// to.
			ShadowStatFs.registerStats(f, 100000, 50000, 50000);
		}
	}

	/** Starts the activity the intent names, as the system would. */
	public static Activity start(Intent i) {
		try {
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start, resume and visible, as the system
			// does on launch.
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			started.add(a);
			run(100);
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs until the app starts an activity, then starts it as the system would; null if none came in ms. */
	public static Activity next(long ms) {
		for (long t = 0; t < ms; t += 50) {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// getNextStartedActivity takes the intent off the queue: those without a component,
			// and the launcher intent while its activity lives, are dropped.
			if (i != null && i.getComponent() != null && !broughtToFront(i)) {
				return start(i);
			}
			run(50);
		}
		return null;
	}

	/** The launcher intent while the launcher activity still runs brings its task to the front: no new activity. */
	private static boolean broughtToFront(Intent i) {
		if (!Intent.ACTION_MAIN.equals(i.getAction()) || !i.hasCategory(Intent.CATEGORY_LAUNCHER))
			return false;
		for (Activity a : started)
			if (a.getClass().getName().equals(i.getComponent().getClassName()) && !a.isFinishing())
				return true;
		return false;
	}

	/** The seed store keeper's account in the backend replacement. */
	public static final String PHONE = "13800000001", PASSWORD = "123456";

	/** From the start, logs in on the login screen as a user would and returns the screen that follows. */
	public static Activity login(String phone, String password) {
		launch();
		Activity login = next(5000);
		((TextView) login.findViewById(R.id.edit_phone)).setText(phone);
		((TextView) login.findViewById(R.id.edit_pass)).setText(password);
		((LoginActivity) login).onLogin(null);
		return next(5000);
	}

	/** Saves what the activity shows as target/screens/name.png. */
	public static void screen(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		// At least 1×1, because createBitmap refuses a zero size, which a view not yet laid out
		// has.
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
