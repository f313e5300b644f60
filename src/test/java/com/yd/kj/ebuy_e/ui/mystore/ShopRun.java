package com.yd.kj.ebuy_e.ui.mystore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;

/** What the store tests do on the app's screens: the store tab, its modules, dialogs, dates, rows. */
class ShopRun {

	/** From the start: logs in as the seed store keeper and opens the tab "我的店铺" once it has loaded. */
	static Activity myStore() {
		return myStore(AppRun.PHONE);
	}

	/** The same as the member of staff with that mobile (password 123456). */
	static Activity myStore(String mobile) {
		final Activity main = AppRun.login(mobile, AppRun.PASSWORD);
		tab(main, R.id.rb_2, R.id.gv_menu);
		until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ((AdapterView<?>) main.findViewById(R.id.gv_menu)).getCount() > 0;
			}
		});
		return main;
	}

	/** Taps the main screen's tab until its page (holding the view shown) is there. */
	static void tab(final Activity main, final int tab, final int shown) {
		until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				main.findViewById(tab).performClick();
				return main.findViewById(shown) != null && main.findViewById(shown).isShown();
			}
		});
	}

	/** Lets app time pass until the condition holds (at most 20 s of it). */
	static void until(java.util.concurrent.Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 100 && !condition.call(); i++)
				AppRun.run(200);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the store's module at pos (3 activities, 4 coupons) and returns the screen it opens. */
	static Activity module(Activity main, int pos) {
		click((AdapterView<?>) main.findViewById(R.id.gv_menu), pos);
		Activity a = AppRun.next(3000);
		AppRun.run(1500);
		return a;
	}

	static <T> T fragment(FragmentManager fm, Class<T> c) {
		for (Fragment f : fm.getFragments() == null ? new java.util.ArrayList<Fragment>() : fm.getFragments()) {
			T t = f == null ? null : c.isInstance(f) ? c.cast(f) : fragment(f.getChildFragmentManager(), c);
			if (t != null)
				return t;
		}
		return null;
	}

	static <T> T fragment(Activity a, Class<T> c) {
		return fragment(((FragmentActivity) a).getSupportFragmentManager(), c);
	}

	static void click(AdapterView<?> v, int pos) {
		v.performItemClick(v.getChildAt(pos - v.getFirstVisiblePosition()), pos, pos);
	}

	static java.util.ArrayList<View> texts(View root, String text) {
		java.util.ArrayList<View> out = new java.util.ArrayList<View>();
		root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return out;
	}

	/** Taps the view on the screen whose text is exactly text (a button without an id). */
	static void tap(Activity a, String text) {
		for (View v : texts(a.getWindow().getDecorView(), text))
			if (text.equals(((TextView) v).getText().toString()) && v.isShown()) {
				v.performClick();
				AppRun.run(3000);
				return;
			}
		throw new AssertionError("no " + text);
	}

	/** The page of the tabbed screen's pager that is in view. */
	static View shownPage(Activity a) {
		android.view.ViewGroup pager = (android.view.ViewGroup) a.findViewById(R.id.vp_content);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		return null;
	}

	/** The swipeable row (SlideView) that shows text on the screen, waited for a while; null if none comes. */
	static View slideRow(Activity a, String text) {
		for (int i = 0; i < 25; i++) {
			java.util.ArrayList<View> l = texts(a.getWindow().getDecorView(), text);
			for (View v = l.isEmpty() ? null : l.get(0); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
				if (v instanceof com.yd.kj.ebuy_e.ui.widget.SlideView)
					return v;
			AppRun.run(200);
		}
		return null;
	}

	/** A finger drawn from right to left across the view. */
	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() - 20, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 30, y - 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 600, y - 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 600, y - 10, 0));
		AppRun.run(600);
	}

	/** The text of the app's latest own dialog (tv_tips), after tapping its tv_ok. */
	static String ok() {
		String tips = StoreRun.dialogText(R.id.tv_tips);
		StoreRun.press(R.id.tv_ok);
		return tips;
	}

	/** Taps the field, types text into the input dialog it opens and confirms. */
	static void input(Activity a, int field, String text) {
		a.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edit_content)).setText(text);
		d.findViewById(R.id.tv_ok).performClick();
		AppRun.run(100);
	}

	/** Taps a date field and sets y-m-d (m from 0) in the date picker that it opens. */
	static void date(Activity a, int field, int y, int m, int d) {
		a.findViewById(field).performClick();
		DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dd.updateDate(y, m, d);
		dd.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppRun.run(100);
	}

	/** Back on a screen after the one above it finished: the system pauses and resumes it. */
	static void back(Activity a) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		AppRun.run(1500);
	}

	static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}

}
