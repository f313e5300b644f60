/*
 * Exercises the store settings screen, reached from the store tab's title bar, against a backend
 * started once per class. Each check reads the state back by opening the settings anew, so the
 * value seen comes from a fresh load and not from the screen that made the change. The open switch
 * is toggled twice so the store ends in the state it began in, and the logo test feeds a camera
 * result through a content provider registered under the media store authority.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.yd.kj.ebuy_e.ui.order.OrderRun.text;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TimePicker;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.ui.widget.SwitchButton;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreSettingJobsTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	/** The new-order polling that the log-in started ends with the test, as it does when the app exits. */
	@After
	public void exit() {
		com.yd.kj.ebuy_e.biz.LoadOrderNewServer.stop(ShopRun.app());
	}

	/** The store settings, opened from the store tab's title bar icon. */
	static Activity settings(Activity main) {
		// The store page is a fragment, possibly nested, so it is found through the fragment
		// managers and the icon is looked up in its own view.
		MyStoreFragment f = ShopRun.fragment(main, MyStoreFragment.class);
		f.getView().findViewById(R.id.fl_right).performClick();
		Activity a = AppRun.next(3000);
		AppRun.run(2000);
		return a;
	}

	@Test
	public void theOpenSwitchClosesAndReopensTheStore() throws Exception {
		Activity main = ShopRun.myStore();
		Activity set = settings(main);
		AppRun.screen(set, "store_setting");
		SwitchButton open = (SwitchButton) set.findViewById(R.id.toggle_mystore_setting_status);
		// Remembering the state first lets the test pass whichever way the store starts.
		boolean was = open.isChecked();
		open.performClick();
		AppRun.run(2000);
		assertEquals(!was, open.isChecked());
		assertEquals(!was, ((SwitchButton) settings(main).findViewById(R.id.toggle_mystore_setting_status)).isChecked());
		open.performClick();
		AppRun.run(2000);
		assertEquals(was, ((SwitchButton) settings(main).findViewById(R.id.toggle_mystore_setting_status)).isChecked());
	}

	@Test
	public void openingHoursAreSetInTheTimeDialog() throws Exception {
		Activity main = ShopRun.myStore();
		Activity set = settings(main);
		set.findViewById(R.id.ll_mystore_setting_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker start = (TimePicker) d.findViewById(R.id.timePicker_start), end = (TimePicker) d.findViewById(R.id.timePicker_end);
		start.setCurrentHour(9);
		start.setCurrentMinute(30);
		end.setCurrentHour(21);
		end.setCurrentMinute(5);
		d.findViewById(R.id.tv_ok).performClick();
		AppRun.run(2000);
		assertTrue(ShadowToast.showedToast("营业时间已更新"));
		// The single-digit hour is shown zero-padded, so 9:30 reads 09:30.
		assertEquals("09:30 -- 21:05", text(settings(main), R.id.tv_mystore_setting_doing_time));
	}

	@Test
	public void aLogoTakenWithTheCameraIsUploaded() throws Exception {
		// Clears rows left by earlier tests, since the row index below is derived from the output
		// Uri's id.
		ActiveJobsTest.Pictures.rows.clear();
		Robolectric.setupContentProvider(ActiveJobsTest.Pictures.class, MediaStore.AUTHORITY);
		Activity set = settings(ShopRun.myStore());
		set.findViewById(R.id.ll_mystore_setting_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent cam = shadowOf(set).getNextStartedActivityForResult().intent;
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Ids start at 1 and rows at 0, so id 1 is row 0; that row's third value is handed to
		// picture, which fills it with magenta before the camera result comes back.
		ActiveJobsTest.Pictures.picture((String) ActiveJobsTest.Pictures.rows.get((int) ContentUris.parseId(out) - 1)[2], Color.MAGENTA);
		// The result carries only RESULT_OK and no data intent, as a camera does when given an
		// output Uri.
		shadowOf(set).receiveResult(cam, Activity.RESULT_OK, null);
		AppRun.run(3000);
		assertTrue(ShadowToast.showedToast("门头已更新"));
	}
}
