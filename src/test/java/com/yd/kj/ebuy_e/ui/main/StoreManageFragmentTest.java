/*
 * Checks StoreManageFragment, shown in a test host after login. Each test taps a row, answers the
 * dialog it opens, then compares the screen with the setting returned by Api.get_setting. The
 * state test flips whatever the store shows now, so it passes from either state.
 */
package com.yd.kj.ebuy_e.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.FragmentHost;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

/** The store's state and packing fee on StoreManageFragment, which no screen shows: here in a test host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreManageFragmentTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	private static Activity open() {
		// Each call logs in again and hosts a new fragment instance.
		return FragmentHost.show(AppRun.login(AppRun.PHONE, AppRun.PASSWORD), StoreManageFragment.getInstance());
	}

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	@Test
	public void theStoreIsSetToRestOrOpen() throws Exception {
		Activity a = open();
		AppRun.screen(a, "store_manage");
		// The current state is read so the test can choose the opposite one.
		boolean open = text(a, R.id.tv_state).getText().toString().equals("营业中");
		((android.view.View) text(a, R.id.tv_state).getParent()).performClick();
		// Item 1 sets the store to rest and item 0 sets it open, as the assertion below expects.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(open ? 1 : 0);
		AppRun.run(2000);
		assertEquals(open ? "休息中" : "营业中", text(a, R.id.tv_state).getText().toString());
		// The backend stores resting as state 0 and open as state 1.
		assertTrue(Api.get_setting(a, null).content.contains("\"state\":" + (open ? 0 : 1)));
	}

	@Test
	public void thePackingFeeIsSetAndANonNumberRefused() throws Exception {
		Activity a = open();
		// The fee varies between runs and always has two decimals; for example, nanoTime % 90 of
		// 32 gives 42.50, so a match shows this run's write.
		String fee = (System.nanoTime() % 90 + 10) + ".50";
		setFee(a, fee);
		assertEquals("￥" + fee, text(a, R.id.tv_price_post).getText().toString());
		assertTrue(Api.get_setting(a, null).content.contains("\"pack_payed\":\"" + fee + "\""));
		setFee(a, "abc");
		// A non-number is refused with a toast and leaves the shown fee unchanged.
		assertEquals("请输入正确的打包费", ShadowToast.getTextOfLatestToast());
		assertEquals("￥" + fee, text(a, R.id.tv_price_post).getText().toString());
	}

	private static void setFee(Activity a, String fee) {
		((android.view.View) text(a, R.id.tv_price_post).getParent()).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edit_content)).setText(fee);
		d.findViewById(R.id.tv_ok).performClick();
		AppRun.run(2000);
	}
}
