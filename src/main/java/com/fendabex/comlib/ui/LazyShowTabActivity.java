/*
 * Tab activity whose pages are wrapper fragments that build the real page through
 * createFragment(item) only when needed. Page accessors unwrap to the inner fragment. Show
 * notifications are forwarded to onShowHere with the inner fragment; one arriving while the
 * wrapper has no activity is kept in a flag and delivered in onViewCreated, and onOutHere drops
 * it.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 懒惰显示
 * 
 */

public abstract class LazyShowTabActivity extends TabActivity {
	@Override
	protected Fragment onCreateFragment(int item) {
		Fragment f = MLazyShowWarpFragment.getInstance(item);
		return f;
	}

	public void onShowHere(Fragment f) {}
	@Override
	public Fragment getFragmentCur() {
		// Null when no page is current.
		LazyShowWarpFragment f = (LazyShowWarpFragment) super.getFragmentCur();
		return f == null ? null : f.getFragmentNotCreate();
	}

	@Override
	public Fragment getFragmentNotCreate(int i) {
		LazyShowWarpFragment f = (LazyShowWarpFragment) super.getFragmentNotCreate(i);
		return f == null ? null : f.getFragmentNotCreate();
	}

	@Override
	protected boolean isCacheAllPage() {
		// These three flags are fixed: all pages cached, no quick destroy, show notifications on.
		return true;
	}
	
	@Override
	protected boolean isQuickDestroyFragment() {
		return false;
	}
	
	@Override
	protected boolean isOnShowHereListening() {
		return true;
	}

	public static class MLazyShowWarpFragment extends LazyShowWarpFragment {
		private int item;

		public static MLazyShowWarpFragment getInstance(int item) {
			MLazyShowWarpFragment f = new MLazyShowWarpFragment();
			Bundle data = new Bundle();
			data.putInt("item", item);
			f.setArguments(data);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Read from arguments so the index survives recreation.
			item = getArguments().getInt("item");
		}

		private boolean isPostShowHere = false;
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Delivers a show notification that arrived before an activity was attached.
			if (isPostShowHere) {
				isPostShowHere = false;
				((LazyShowTabActivity) getActivity()).onShowHere(getFragmentNotCreate());
			}
		}
		@Override
		protected Fragment createFragment() {
			return ((LazyShowTabActivity) getActivity()).createFragment(item);
		}
		@Override
		public void onShowHere() {
			super.onShowHere();
			if (getActivity() != null) {
				((LazyShowTabActivity) getActivity()).onShowHere(getFragmentNotCreate());
				isPostShowHere = false;
			} else {
				// Deferred until onViewCreated, when the activity cast is possible.
				isPostShowHere = true;
			}
		}
		@Override
		public void onOutHere() {
			isPostShowHere = false;
			super.onOutHere();
		}

	}

}
