/*
 * Removes the wrapped child fragment to free memory once the wrapper is no longer shown, either at
 * once or after a delay the subclass chooses. Leaving the screen, pausing and low memory all lead
 * to delFragment, which checks isCanRemoveFragment and isShowHere again before removing. After
 * removal, isNeverShow is set back to true and mFragment is cleared, so the parent's
 * holdShowIfNeed creates the child again on the next show.
 */
package com.fendabex.comlib.ui;

import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

/**
 * 延迟删除，此类fragment动态创建可用
 * 
 */
public abstract class LazyShowWarpDelayDelFragment extends LazyShowWarpFragment {

	 
	 /** 需要根据内存优化是否删除fragment*/
	 protected abstract boolean isCanRemoveFragment();
	 
	 /** 如果不是当前显示的fragment，检查是否需要删除 */
	 public void removeFragmentIfNeed(){
		 if(!isShowHere()){
			 removeFragment();
		 }
	 }
	 
	 /** 移除fragment，按 getDelayDelSeconds() 延迟执行*/
	 public void removeFragment(){
		 // A delay below one second, including zero or a negative value, deletes at once;
		 // otherwise, for example, 3 seconds posts a runnable after 3000 ms.
		 if(getDelayDelSeconds()<1){
			 delFragment();
		 }else{
			 new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					delFragment();
				}
			}, getDelayDelSeconds()*1000);
		 }
	 }
	 
	 /** 马上删除fragment*/
	 protected void delFragment(){
		 System.err.println("=======快移除 "+getClass().getSimpleName() +"   "+toString() + isShowHere()+" "+isHidden());
		 if(!isCanRemoveFragment()){
			 return ;
		 }
		 // Checked again at deletion time because the wrapper may have been shown again while the
		 // delay ran.
		 if(isShowHere()){
			 return ;
		 }
		 if(mFragment!=null){
			 try{
				 isNeverShow = true;
				 FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				 ft.remove(mFragment);
				 ft.commitAllowingStateLoss(); 
				 mFragment = null;
			 }catch (Exception e) {
	 		}
			 System.err.println("=======移除 "+getClass().getSimpleName());
		 }
	 }
	 
	 /** 延迟删除 */
	 protected abstract int getDelayDelSeconds();
	 
	 
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		delFragment();
	}
	 
	 @Override
	public void onResume() {
		 if(isShowHere()){
			 /** 显示函数*/
			onShowHere();
		}
		super.onResume();
	}
	 
	 @Override
	public void onPause() {
		super.onPause();
		 removeFragment();
	}
	 
	 
	@Override
	public void onOutHere() {
		 super.onOutHere();
		 removeFragment();
	}
}
