package com.yd.kj.ebuy_e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

/**
 * The start: `mvn -q test -Dtest=Start`. Starts the backend replacement, launches the manifest's
 * launcher activity in the host, runs the app on through the splash, prints each activity it
 * reaches and saves a picture of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		backend.Backend.start();
		Activity a = AppRun.launch();
		// The loop ends when no new activity starts within 5 s of the last one; n numbers the
		// screenshots in order.
		for (int n = 1; a != null; n++) {
			System.out.println("activity " + n + ": " + a.getClass().getName());
			AppRun.run(1000);
			AppRun.screen(a, n + "-" + a.getClass().getSimpleName());
			a = AppRun.next(5000);
		}
	}
}
