/*
 * Tests the discount rules screen, reached by logging in, hosting StoreManageFragment and tapping
 * its discount row. One test reads the rules the backend already holds, enters edit mode, adds a
 * rule through the dialog and deletes another. The other test flips the on/off switch and checks
 * the backend setting.
 */
package com.yd.kj.ebuy_e.ui.my;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.FragmentHost;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.main.StoreManageFragment;

/** The store's discount rules and their switch, reached from StoreManageFragment's row (in a test host). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionDiscountActivityTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	private static Activity open() {
		Activity manage = FragmentHost.show(AppRun.login(AppRun.PHONE, AppRun.PASSWORD), StoreManageFragment.getInstance());
		((View) manage.findViewById(R.id.tv_action).getParent()).performClick();
		Activity a = AppRun.next(2000);
		AppRun.run(2000);
		return a;
	}

	@Test
	public void theRulesAreShownAndEditedInEditMode() throws Exception {
		Activity a = open();
		View root = a.getWindow().getDecorView();
		// Existing rules show amounts with two decimals, whereas the rule added below shows them
		// as typed, 满80元减8元.
		assertNotNull(FragmentHost.find(root, "满50.00元减5.00元"));
		assertNotNull(FragmentHost.find(root, "满100.00元减15.00元"));
		// fl_right switches to edit mode, which shows each rule's delete button.
		a.findViewById(R.id.fl_right).performClick();
		AppRun.run(200);
		// The add dialog takes the threshold in edit_content and the reduction in edit_content1;
		// 80 and 8 give 满80元减8元.
		a.findViewById(R.id.tv_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edit_content)).setText("80");
		((TextView) d.findViewById(R.id.edit_content1)).setText("8");
		d.findViewById(R.id.tv_ok).performClick();
		AppRun.run(200);
		// The delete button is looked up in the rule text's parent, so it is the one on that
		// rule's row.
		View delete = ((View) FragmentHost.find(root, "满50.00元减5.00元").getParent()).findViewById(R.id.btn_close);
		assertTrue(delete.isShown());
		delete.performClick();
		AppRun.run(200);
		AppRun.screen(a, "action_discount_edit");
		assertNull(FragmentHost.find(root, "满50.00元减5.00元"));
		assertNotNull(FragmentHost.find(root, "满80元减8元"));
	}

	@Test
	public void theSwitchTurnsTheDiscountOnAndOff() throws Exception {
		Activity a = open();
		CheckBox open = (CheckBox) a.findViewById(R.id.checkbox);
		// The test starts from whatever the switch shows, so repeated runs against one backend
		// still pass.
		boolean was = open.isChecked();
		open.performClick();
		AppRun.run(2000);
		assertEquals(!was, open.isChecked());
		// The setting holds the flag as a JSON boolean, for example "activities_discount":true
		// after switching on.
		assertTrue(Api.get_setting(a, null).content.contains("\"activities_discount\":" + !was));
	}
}
