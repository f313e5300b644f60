/*
 * Base for fragments that drive a ListView through an MListViewHelp subclass with an optional load
 * footer. onViewCreated builds the helper, gets the list and footer from the subclass, and
 * attaches them. The inner helper turns refresh and append requests into onRefreshTaskAllowRun and
 * onAppendTaskAllowRun plus UI hooks, and keeps the footer state in step. The public
 * requestRefresh and requestAppend go through the helper, and append is refused while the adapter
 * is empty.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fendabex.comlib.help.MListViewHelp;
import com.fendabex.comlib.ui.view.ListFooterLoadViewI;

import java.util.Collection;

/**
 * 列表数据加载基类
 * 
 */
public abstract class ListBaseFragment extends BaseFragment {
 	protected ListView mlistView;
	protected ListFooterLoadViewI mListFooterLoadView;
	protected MMListViewHelp mListViewHelp;
	  
	public MListViewHelp getListViewHelp(){
		return mListViewHelp;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
 		mListViewHelp = new MMListViewHelp();
		mlistView  = initListView();
		// The list is bound here with a null adapter; setAdapter later binds the same list again
		// with the real adapter.
		mListViewHelp.setListView(mlistView, null);
		mListFooterLoadView = initListFooterLoadView(mlistView);
		if(mListFooterLoadView!=null){
 			mlistView.addFooterView(mListFooterLoadView.getView());
		}
	}
 	
 	
 	/**如果使用的空间中含有嵌套滚动控件（ListView、GridView)列表无法上拉刷新*/
 	public void addFooterView(View v){
 		addFooterView(v, null, true);
 	}
 	
 	/**如果使用的空间中含有嵌套滚动控件（ListView、GridView)列表无法上拉刷新*/
	protected void addFooterView(View v,Object data , boolean isSelectable){
		// The load footer is removed and added back after the new view so that it stays the last
		// footer; if it was not attached, removeFooterView returns false and it is not added
		// again.
		removeParentView(v);
		ViewNeedIsAbsListView(v);
		mlistView.addFooterView(v, data, isSelectable);
		 if(mListFooterLoadView!=null){
			 if(  mlistView.removeFooterView(mListFooterLoadView.getView())){
				 mlistView.addFooterView(mListFooterLoadView.getView());
			 }
		 }
	}
	 
 	
	/** 列表刷新 */
	protected abstract void onRefreshTaskAllowRun( );
	/** 列表加载更多 */
	protected abstract void onAppendTaskAllowRun(int pageindex);
	
	protected abstract ListView initListView();
	protected abstract ListFooterLoadViewI initListFooterLoadView(ListView mListView);

 	@SuppressWarnings({ "unchecked", "rawtypes" })
	private class MMListViewHelp extends MListViewHelp{
		@Override
		public View getFooterLoadItem() {
			return null;
		}
		@Override
		public boolean requestAppend() {
 			// Appending is blocked while the footer reports that there is no more data, before the
 			// helper runs its own checks.
 			if(mListFooterLoadView!=null&&mListFooterLoadView.isNoDate()){
				return false;
			}
			return super.requestAppend();
		}
		@Override
		public void onRefresh() {
			onRefreshTaskAllowRun();
			onUIRefreshing();
			if(mListFooterLoadView!=null){
				mListFooterLoadView.setRefreing();
			}
		}
		@Override
		public void onAppend() {
			// The requested page is the current page index plus one; for example, index 2 requests
			// page 3.
			int pageindex = getPage().getPageIndex()+1;
			ListBaseFragment.this.onAppendTaskAllowRun(pageindex);
			ListBaseFragment.this.onUIAppending(pageindex);
			if(mListFooterLoadView!=null){
				mListFooterLoadView.setAppending();
			}
		}
		@Override
		public void onNone() {
			ListBaseFragment.this.onUIRefreshComplete();
			if(mListFooterLoadView!=null){
				mListFooterLoadView.setNone(getPage().hasNextPage());
			} 
		}
		
		@Override
		public void binDataAuto(Collection resoulist, Collection newlist,
				int amount) {
			// A null new list with a non-negative amount sets the total before binding. isRefresh
			// is captured before super.binDataAuto runs. On a refresh where both lists are empty,
			// the footer is hidden and the empty tip is shown; otherwise the tip is cleared.
			if(newlist==null&&amount>-1){
				getPage().setAllNum(amount);
			}
			boolean isRefresh= getIsRefresh();
			super.binDataAuto(resoulist, newlist, amount);
			if(isRefresh){
				if(isEmpty(resoulist)&&isEmpty(newlist)){
					if(mListFooterLoadView!=null){
						mListFooterLoadView.setHidden(); 
					}
					notThingsTips(true);
				}else{
					notThingsTips(false);
				}
			}
		}
	}
	  
 	/**正在加载中，显示进度条 */
 	protected abstract void onUIRefreshing();
 	protected abstract void onUIAppending(int pageindex);
	protected abstract void onUIRefreshComplete();
	 
	/**
	 * Any exception, such as a missing helper or adapter, counts as not empty.
	 */
	protected boolean isDataNull(){
		boolean isdatanull = false;
 		try{
 			isdatanull = getListViewHelp().getApater().getCount()==0;
 		}catch (Exception e) {
 		}
		return isdatanull ;
	}
 	
	/**刷新列表获取首页 */
	public int getFirstPageIndex(){
		return mListViewHelp.getPage().getFirstPageIndex();
	}
 	/**
	 * 请求加载更多数据，列表为空时不加载
 	 */
	public boolean requestAppend(){
		if(isDataNull()){
			 return false;
		}
 		return getListViewHelp().requestAppend();
	}
	/**
	 * 请求从指定页刷新列表
 	 */
	public boolean requestRefresh(int pageIndex){
 		return getListViewHelp().requestRefresh(pageIndex);
	}
 	public void setAdapter(BaseAdapter baseAdapter){
		 mListViewHelp.setListView(mlistView, baseAdapter);
	}
	
	public void setTipsToFooter(String s){
		if(mListFooterLoadView!=null){
			mListFooterLoadView.setTips(s);
		}
	}
	
	
}
