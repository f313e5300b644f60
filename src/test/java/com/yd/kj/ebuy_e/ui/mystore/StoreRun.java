package com.yd.kj.ebuy_e.ui.mystore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;

/** The steps the store's screens take in these tests: list rows, dialogs. */
class StoreRun {

	/** The first ListView under v. */
	static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The row of the list whose texts hold text, scrolled to if need be, or null. */
	static View row(ListView l, String text) {
		for (int p = -1; p < l.getCount(); p++) {
			if (p >= 0) {
				l.setSelection(p);
				AppRun.run(50);
			}
			for (int i = 0; i < l.getChildCount(); i++)
				if (l.getChildAt(i).getTag() != null && holds(l.getChildAt(i), text))
					return l.getChildAt(i);
		}
		return null;
	}

	/** The view under v that shows exactly text, or null. */
	static View text(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = text(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	private static boolean holds(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (holds(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Taps the row that holds text, then lets the app run. */
	static View tap(ListView l, String text) {
		View r = row(l, text);
		l.performItemClick(r, l.getPositionForView(r), 0);
		AppRun.run(500);
		return r;
	}

	/** Taps the latest dialog's button (R.id.tv_ok or tv_cancle), then lets requests finish. */
	static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		AppRun.run(1500);
	}

	static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Hands what the activity a finished with back to the one that started it, as the system does. */
	static void back(Activity from, Intent request, Activity a) {
		shadowOf(from).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		AppRun.run(1500);
	}
}
