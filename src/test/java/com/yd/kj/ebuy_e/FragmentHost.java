package com.yd.kj.ebuy_e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.comlib.ui.BaseFragmentWrapActivity;

/** Test-only host for the fragments that no screen of the app shows: it shows one as the app's wrap activities show theirs. */
public class FragmentHost extends BaseFragmentWrapActivity {
	/**
	 * Static, because the system creates the host from an intent and can't hand it the fragment;
	 * show sets it before each start.
	 */
	private static Fragment fragment;

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return fragment;
	}

	/** Starts a host over the given activity, showing f, and lets it load. */
	public static Activity show(Activity from, Fragment f) {
		fragment = f;
		Activity a = AppRun.start(new Intent(from, FragmentHost.class));
		// Two seconds for the fragment's first requests to answer.
		AppRun.run(2000);
		return a;
	}

	/** The shown view under root whose text is text, or null. */
	public static View find(View root, String text) {
		// Only shown views count, so text in a hidden tab or dialog is not found.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null)
				return v;
		}
		return null;
	}
}
