/*
 * Starts InitHoldActivity through goInitHoldActivity and checks the screen that follows it. With a
 * logged-in account, the login state is cleared at once, the hold screen logs in again, and
 * MainActivity follows. With no account in the test's fresh application, LoginActivity follows.
 * Each test calls AppRun.next twice: first to start the hold screen itself, then to start the
 * screen it leads to.
 */
package com.yd.kj.ebuy_e.ui;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.ui.main.MainActivity;
import com.yd.kj.ebuy_e.ui.my.LoginActivity;

/** InitHoldActivity, which no screen starts: entered through its own goInitHoldActivity. */
@RunWith(RobolectricTestRunner.class)
public class InitHoldActivityTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@Test
	public void theStoredAccountIsLoggedInAgainAndTheMainScreenFollows() {
		Activity main = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		InitHoldActivity.goInitHoldActivity(main);
		// The login state is already cleared before the hold screen runs.
		assertFalse(UserInfoCache.getInstance(main).IsLogin());
		assertTrue(AppRun.next(2000) instanceof InitHoldActivity);
		Activity next = AppRun.next(5000);
		assertTrue(String.valueOf(next), next instanceof MainActivity);
		// The hold screen has logged in again with the stored account.
		assertTrue(UserInfoCache.getInstance(main).IsLogin());
	}

	@Test
	public void withNoStoredAccountTheLoginScreenFollows() {
		// Called with the application as context, with no login earlier in this test.
		InitHoldActivity.goInitHoldActivity(RuntimeEnvironment.getApplication());
		assertTrue(AppRun.next(2000) instanceof InitHoldActivity);
		Activity next = AppRun.next(2000);
		assertTrue(String.valueOf(next), next instanceof LoginActivity);
	}
}
