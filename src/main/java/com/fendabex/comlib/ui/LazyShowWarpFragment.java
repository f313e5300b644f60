/*
 * Hosts one child fragment in R.id.content and adds it only when the wrapper is first shown, so
 * hidden pages do not load their content. onShowHere sets the shown flag and calls holdShowIfNeed.
 * onViewCreated adopts a child the child fragment manager already holds and then calls it too. The
 * child is added by whichever call first finds the wrapper both shown and attached, and
 * isNeverShow stops a second add.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.comlib.R;

/**
 * 用于加载嵌套fragment,防止重叠加载
 * 
 */
public abstract class LazyShowWarpFragment extends Fragment implements OnShowHereListening {
	/**该fragment是否正在显示*/
	private boolean isShowHere = false;
	protected boolean isNeverShow = true;
	protected Fragment mFragment;
	/** 当前fragment是否正在显示 */
	public boolean isShowHere(){
		return isShowHere;
	}
	
	@Override
	public void onShowHere() {
		 isShowHere = true;
		 holdShowIfNeed();
	};
	@Override
	public void onOutHere() {
		isShowHere = false;
	}
	
	protected abstract Fragment createFragment();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
 	 	return inflater.inflate(R.layout.content, container, false);
	}
	public Fragment getFragmentNotCreate(){
		return mFragment;
	}
	/** 控制加载 */
	private void holdShowIfNeed(){
			// Needs the wrapper to be shown, never loaded and attached to an activity; if a child
			// already sits in the container it is kept, and only the flag is cleared.
			if(isShowHere && isNeverShow&&getActivity()!=null){
				Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
				if(f==null){
					 FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					 ft.replace(R.id.content, getFragment());
					 ft.commit();
				}
 				isNeverShow = false;
			}
	}
	
	protected   void onCreateFragment(Fragment fragment){
	}
	
	/**
	 * Creates the child once and passes it to onCreateFragment; later calls return the same
	 * instance until mFragment is cleared.
	 */
	protected Fragment getFragment(){
		if(mFragment==null){
			mFragment = createFragment();
			onCreateFragment(mFragment);
		}
		return mFragment;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Fragment f= getChildFragmentManager().findFragmentById(R.id.content);
		if(f!=null){
			mFragment = f;
 			onCreateFragment(mFragment);
 		}
		holdShowIfNeed();
	}
 }
