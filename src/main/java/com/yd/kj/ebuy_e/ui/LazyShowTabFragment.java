/*
 * A tab host whose pages are lazy wrappers. Each page is an MLazyShowWarpFragment that keeps only
 * its tab index and asks the parent's createFragment(item) for the real content. Getters unwrap to
 * that inner fragment. Show events from a wrapper are passed to the parent's onShowHere with the
 * inner fragment. If the wrapper has no parent yet, the event is held until its view is created.
 * All pages stay cached and are never removed on destroy.
 */
package com.yd.kj.ebuy_e.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fendabex.comlib.ui.LazyShowWarpFragment;

public abstract class LazyShowTabFragment extends TabFragments{
	
	@Override
	protected Fragment onCreateFragment(int item) {
		Fragment f=MLazyShowWarpFragment.getInstance(item);
		return f;
	}
	
	public void onShowHere(Fragment f){}

	@Override
	protected boolean isCacheAllPage() {
		// A true value makes TabFragments set the offscreen limit to pageCount-1, so every wrapper
		// stays alive.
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
	
	@Override
	public Fragment getFragmentCur() {
		LazyShowWarpFragment f=(LazyShowWarpFragment)super.getFragmentCur();
		// Returns the wrapped inner fragment, not the wrapper, or null when no page is current.
		return f==null?null:f.getFragmentNotCreate();
	}
	
	@Override
	public Fragment getFragmentNotCreate(int i) {
		LazyShowWarpFragment f=(LazyShowWarpFragment)super.getFragmentNotCreate(i);
		return f==null?null:f.getFragmentNotCreate();
	}
	
	public static class MLazyShowWarpFragment extends LazyShowWarpFragment{
		private int item;
		
		public static MLazyShowWarpFragment getInstance(int item){
			MLazyShowWarpFragment f=new MLazyShowWarpFragment();
			Bundle data=new Bundle();
			// The index travels in the arguments Bundle, which the fragment framework restores, so
			// onCreate can read it back after recreation.
			data.putInt("item", item);
			f.setArguments(data);
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			item=getArguments().getInt("item");
			
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Delivers a show event that arrived while getParentFragment() was still null.
			if(isPostShowHere){
				isPostShowHere=false;
				((LazyShowTabFragment)getParentFragment()).onShowHere(getFragmentNotCreate());
			}
		}
		
		@Override
		protected Fragment createFragment() {
			// Content is built by the parent tab fragment, so the wrapper must be hosted as a
			// child of a LazyShowTabFragment.
			return ((LazyShowTabFragment)getParentFragment()).createFragment(item);
		}
		
		private boolean isPostShowHere=false;
		@Override
		public void onShowHere() {
			super.onShowHere();
			// With no parent yet, the notification cannot be delivered, so it is flagged for
			// onViewCreated.
			if(getParentFragment()!=null){
				((LazyShowTabFragment)getParentFragment()).onShowHere(getFragmentNotCreate());
				isPostShowHere=false;
			}else{
				isPostShowHere=true;
			}
		}
		
		@Override
		public void onOutHere() {
			// Leaving the page cancels any pending show event, so a late onViewCreated does not
			// report a page that is no longer shown.
			isPostShowHere=false;
			super.onOutHere();
		}

		
	}
	
}
