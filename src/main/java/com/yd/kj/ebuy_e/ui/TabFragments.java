/*
 * Base fragment that links a ViewPager to a RadioGroup of tabs. Subclasses supply the page count,
 * layout, page factory and three behaviour flags. Checking a tab moves the pager, and selecting a
 * page checks its tab. mFragments caches one fragment per page, filled lazily by getFragment and
 * by the adapter's instantiateItem. When show listening is on, each page change sends onOutHere to
 * the previous page and onShowHere to the new one, and curF tracks the shown page. A "goindex"
 * argument can open another page after a delay.
 */
package com.yd.kj.ebuy_e.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fendabex.comlib.ui.OnShowHereListening;
import com.fendabex.comlib.ui.widget.HackyViewPager;
import com.yd.kj.ebuy_e.R;

public abstract class TabFragments extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{
	protected HackyViewPager mViewPager;
	protected RadioGroup radioGroup;
	/**
	 * Both arrays are sized when this base class's fields initialize, before subclass fields
	 * exist. getPageCount() must therefore return a value that does not depend on subclass
	 * instance state.
	 */
	protected final RadioButton[] radioButtons = new RadioButton[getPageCount()];
	protected final Fragment[] mFragments = new Fragment[getPageCount()];
	protected Fragment curF;
	
	public Fragment getFragmentCur(){
		return curF;
	}
	
	protected abstract int getPageCount();
	protected abstract int getContentLayoutResID();
	protected abstract boolean isCacheAllPage();
	protected abstract boolean isOnShowHereListening();
	protected abstract boolean isQuickDestroyFragment();
	protected abstract Fragment createFragment(int item);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(getContentLayoutResID(), container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mViewPager = (HackyViewPager) view.findViewById(R.id.vp_content);
		
		if(isCacheAllPage()){
			// Keeps every other page in memory; e.g. with 4 pages the limit is 3.
			mViewPager.setOffscreenPageLimit(getPageCount()-1);
		}
		
		radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		
		mViewPager.setOnPageChangeListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		
		for (int i = 0; i < radioButtons.length; i++) {
			// Button i is found by the id name "rb_" + (i+1), so the layout must define rb_1
			// through rb_N, one per page in page order.
			radioButtons[i] = (RadioButton) view.findViewById(getResources().getIdentifier("rb_" + (i + 1), "id", getActivity().getPackageName()));
		}
		
		mViewPager.setAdapter(new MViewPagerAdapter(getChildFragmentManager()));
		mViewPager.setLocked(true);
		// If a goindex jump is scheduled, the later page change sends the show event, so the
		// initial one is only posted when there is no jump. Pages must implement
		// OnShowHereListening when listening is on.
		if(!goWhere(getArguments())&&isOnShowHereListening()){
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					curF=getFragment(mViewPager.getCurrentItem());
					((OnShowHereListening)curF).onShowHere();
				}
			});
		}
	}
	
	
	private boolean goWhere(Bundle intent){
		boolean z=false;
		if(intent!=null){
			final int index=intent.getInt("goindex", -1);
			// Only indexes above 0 jump: -1 means no key and 0 is already the first page. Example:
			// goindex 2 opens the third page 800 ms later and returns true.
			if(index>0){
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						mViewPager.setCurrentItem(index, false);
					}
				}, 800);
				z=true;
			}
		}
		return z;
	}
	
	@Override
	public void onPageSelected(int position) {
		// Makes sure mFragments has the page before the notifications read it.
		getFragment(position);
		
		radioButtons[position].setChecked(true);
		if(isOnShowHereListening()){
			// The previous page is told it is hidden before the new page is told it is shown.
			if(curF!=null){
				((OnShowHereListening)curF).onOutHere();
			}
			if(mFragments[position]!=null){
				((OnShowHereListening)mFragments[position]).onShowHere();
			}
		}
		curF=mFragments[position];
	}
	
	

	@Override
	public void onPageScrolled(int position, float positionOffset,	int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// -1 marks an id matching none of the buttons; the pager is then left unchanged.
		int item=-1;
		
		for (int i = 0; i < radioButtons.length; i++) {
			if (checkedId == radioButtons[i].getId()) {
				item = i;
				break;
			}
		}
		
		if(item!=-1){
			mViewPager.setCurrentItem(item, false);
		}
	}

	/**
	 * Returns the cached fragment or builds one through the onCreateFragment hook, which
	 * subclasses may override to wrap pages.
	 */
	private Fragment getFragment(int item){
		Fragment f;
		if(mFragments[item]!=null){
			f=mFragments[item];
		}else{
			f=onCreateFragment(item);
			mFragments[item]=f;
		}
		
		return f;
	}
	
	protected Fragment onCreateFragment(int item){
		return createFragment(item);
	}
	
	public Fragment getFragmentNotCreate(int i){
		return mFragments[i];
	}
	
	
	private class MViewPagerAdapter extends FragmentPagerAdapter{
		public MViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Stores whatever instance the adapter actually uses, which may be a fragment the
			// FragmentManager already held, so the cache matches the pager.
			return mFragments[position]=(Fragment)super.instantiateItem(container, position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Only in quick-destroy mode is the page removed from the manager and its slot
			// cleared, so the next getItem builds a new fragment. If commit throws,
			// commitAllowingStateLoss is tried and a second failure is ignored.
			if(isQuickDestroyFragment()){
				try {
					getChildFragmentManager().beginTransaction().remove(mFragments[position]).commit();
				} catch (Exception e) {
					try {
						getChildFragmentManager().beginTransaction().remove(mFragments[position]).commitAllowingStateLoss();
					} catch (Exception e2) {}
				}
				mFragments[position]=null;
			}
		}

		@Override
		public Fragment getItem(int i) {
			if(mFragments[i]==null){
				// Reuses a fragment already in the cache and only builds one when the slot is
				// empty.
				mFragments[i]=getFragment(i);
			}
			return mFragments[i];
		}

		@Override
		public int getCount() {
			return getPageCount();
		}
	}
	

}
