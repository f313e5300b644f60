/*
 * Tests login and session handling under Robolectric against a backend started once per class. It
 * covers the seed account reaching MainActivity, a wrong password, a relaunch after leaving the
 * app, back on the splash, logging out from the rb_3 tab, and a refused token. AppRun.login is
 * expected to return the activity reached, or null when login fails.
 */
package com.yd.kj.ebuy_e.ui.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@Test
	public void seedAccountReachesTheMainScreen() {
		Activity a = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		assertTrue(String.valueOf(a), a instanceof MainActivity);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		// A failed login must return null and leave the server's error text in the latest toast.
		assertNull(AppRun.login(AppRun.PHONE, "000000"));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextStartLogsInByItself() {
		Activity main = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		AppRun.run(3000);
		// Two back presses are expected to leave the app and clear the login flag checked below.
		// The relaunch after that must still reach MainActivity without entering credentials.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AppRun.next(2000);
		assertFalse(MyApplication.getInstance(main).getUserInfoCache().IsLogin());

		AppRun.launch();
		Activity a = AppRun.next(5000);
		assertTrue(String.valueOf(a), a instanceof MainActivity);
	}

	/** Back on the splash leaves the app: no screen opens after it. */
	@Test
	public void backOnTheSplashOpensNoScreen() {
		Activity splash = AppRun.launch();
		AppRun.run(1500);
		// Pending starts are cleared so AppRun.next below sees only activities started after back
		// is pressed.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		splash.onBackPressed();
		assertNull(AppRun.next(3000));
	}

	@Test
	public void logOutReturnsToTheLoginScreen() {
		Activity main = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		main.findViewById(R.id.rb_3).performClick();
		AppRun.run(1000);
		RegisterTest.click(main, "退出登录");
		Activity a = AppRun.next(5000);
		assertTrue(String.valueOf(a), a instanceof LoginActivity);
		assertFalse(MyApplication.getInstance(a).getUserInfoCache().IsLogin());
	}

	/** Logged in elsewhere, the app's token is refused (-1): it logs in again with the stored account and loads anew. */
	@Test
	public void refusedTokenLogsInAgainAndRunsTheRequestAgain() {
		Activity main = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		AppRun.run(2000);
		Context c = RuntimeEnvironment.getApplication();
		String token = MyApplication.getInstance(c).getUserInfoCache().getAuthorization(c);
		// A second login through Api with the same account makes the server refuse the token the
		// app holds. The request triggered by opening rb_3 must therefore log in again, load the
		// name, and leave a different token in the cache.
		Api.login(c, AppRun.PHONE, AppRun.PASSWORD, null);
		main.findViewById(R.id.rb_3).performClick();
		AppRun.run(3000);
		assertEquals("王建国", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertNotEquals(token, MyApplication.getInstance(c).getUserInfoCache().getAuthorization(c));
	}
}
