/*
 * Shows ActivesTabFragment in FragmentHost after a keeper login and works both of its tabs. An
 * activity or a coupon is added through Api, found on screen by its text, deleted through the
 * row's button and the confirm dialog, and then checked gone from the view and from the backend's
 * list. The edit test opens a coupon row, sets a new end date and a new remark, submits, and
 * checks both values in the backend's coupon list. Titles and remarks end in System.nanoTime, so
 * rows left by other tests on the shared backend never match.
 */
package com.yd.kj.ebuy_e.ui.active;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.FragmentHost;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.widget.SlideView;

/** The activity and coupon tabs of ActivesTabFragment, which no screen shows: here in a test host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivesTabFragmentTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	/**
	 * NOW is in Unix seconds, taken once when the class loads. DAY is the number of seconds in a
	 * day.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000, DAY = 86400;

	/** The row (its SlideView) of the tab's list that shows text. */
	private static SlideView row(Activity a, String text) {
		// find returns the first shown TextView with that text. Walking up its parents reaches the
		// SlideView that holds it, or null if the text is not shown or no SlideView lies above it.
		View v = FragmentHost.find(a.getWindow().getDecorView(), text);
		while (v != null && !(v instanceof SlideView))
			v = (View) v.getParent();
		return (SlideView) v;
	}

	/** Taps the row's delete button and confirms. */
	private static void delete(Activity a, String text) {
		// The search stays inside that row, so the "删除" of the right row is tapped.
		FragmentHost.find(row(a, text), "删除").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		AppRun.run(2000);
	}

	@Test
	public void anActivityIsListedAndDeleted() throws Exception {
		Activity main = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		String title = "公告" + System.nanoTime();
		// The raw response must contain a status of 0, or the test stops before showing the tab.
		assertTrue(Api.add_actity(main, title, "全场九折", null, "" + NOW, "" + (NOW + DAY), null, null).content.contains("\"status\":0"));
		Activity a = FragmentHost.show(main, ActivesTabFragment.getInstance());
		AppRun.screen(a, "actives_tab");
		delete(a, title);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(row(a, title));
		assertFalse(Api.get_actity_list(a, "1", null).content.contains(title));
	}

	/** Logs in, adds a cash coupon with the given remark and shows the coupon tab. */
	private static Activity couponTab(String remark) {
		Activity main = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		// A coupon valid for three days, with a threshold of 30.
		assertTrue(Api.add_coupon(main, "满30减3", "3", "100", "", "" + NOW, "" + (NOW + 3 * DAY), "30", remark, null).content
				.contains("\"status\":0"));
		Activity a = FragmentHost.show(main, ActivesTabFragment.getInstance());
		// rb_2 switches the fragment to its coupon tab, which then gets two seconds to load.
		a.findViewById(R.id.rb_2).performClick();
		AppRun.run(2000);
		return a;
	}

	@Test
	public void aCouponIsListedAndDeleted() throws Exception {
		String remark = "老顾客" + System.nanoTime();
		Activity a = couponTab(remark);
		AppRun.screen(a, "actives_tab_coupons");
		delete(a, remark);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(row(a, remark));
		assertFalse(Api.get_my_coupons(a, "1", "", null).content.contains(remark));
	}

	@Test
	public void aCashCouponsEndAndRemarkAreEdited() throws Exception {
		String remark = "老顾客" + System.nanoTime();
		// Tapping a coupon row starts the edit screen, which AppRun.next then starts.
		row(couponTab(remark), remark).performClick();
		Activity edit = AppRun.next(2000);
		assertEquals("编辑优惠劵", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
		// The price field cannot be changed when editing.
		assertFalse(edit.findViewById(R.id.tv_price).isEnabled());
		// Ten days from today in local time. The same Calendar is formatted below for the check.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 10);
		edit.findViewById(R.id.tv_time_end).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date is set in the picker and then applied with its positive button, as a user
		// would.
		picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(200);
		edit.findViewById(R.id.tv_remark).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edit_content)).setText(remark + "改");
		d.findViewById(R.id.tv_ok).performClick();
		AppRun.screen(edit, "coupon_edit");
		FragmentHost.find(edit.getWindow().getDecorView(), "提交").performClick();
		AppRun.run(2000);
		assertEquals("优惠劵修改成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips)).getText().toString());
		String list = Api.get_my_coupons(edit, "1", "", null).content;
		assertTrue(list, list.contains(remark + "改"));
		// %tF formats the Calendar as a year-month-day string, and the backend must report that
		// string as end_time.
		assertTrue(list, list.contains(String.format("\"end_time\":\"%tF\"", end)));
	}
}
