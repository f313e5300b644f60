package com.yd.kj.ebuy_e.ui.my;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.yd.kj.ebuy_e.AppRun;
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
}
