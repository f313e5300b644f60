/*
 * Paged list loading on top of ListBaseFragment: refresh and append requests from the list helper
 * become LoadTask runs with getParam(pageIndex), and each result goes back to the helper and to
 * onExecutEndSuccess. One task at a time is tracked in mLoadTask. The first refresh is posted
 * delayInitLoadMillis after the view exists, and every task in mTaskCollection is cancelled when
 * the view is destroyed.
 */
package com.fendabex.comlib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskCollection;
import com.fendabex.frame.task.StopAble;
import com.fendabex.frame.task.Task;

import java.util.Collection;

/**
 * 列表数据加载封装
 */
public abstract class LoadListFragment<P> extends ListBaseFragment {
	protected LoadTask mLoadTask;
	/** 数据加载不会立即加载，等待此值毫秒后开始加载*/
	protected int delayInitLoadMillis = 200;
	/** 设置当前fragment是否在fragment初始化时自动加载数据，默认可以加载*/
	protected boolean isInitLoad = true;


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A page size of 10000 and a total of Integer.MAX_VALUE start the helper with no page
		// limit; real totals arrive later through binDataAuto.
		getListViewHelp().getPage().setPageSize(10000);
		getListViewHelp().getPage().setAllNum(Integer.MAX_VALUE);
		
		mTaskCollection = new TaskCollection(getActivity());
		// 延迟首次加载
		mlistView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The posted refresh is skipped if the fragment exited during the delay or initial
				// loading was turned off.
				if(!isExit()&&isInitLoad){
					requestRefresh(getFirstPageIndex());
				}
			}
		}, delayInitLoadMillis);
 	}
	
	@Override
	public void onDestroyView() {
		if (mTaskCollection != null)
			mTaskCollection.cancelAllTask();
		super.onDestroyView();
	}

	/**
	 * The running task is cancelled and the helper is told the bind failed. The slot is then
	 * cleared so requestRefresh can start a new task from the first page.
	 */
	public void forceRefresh() {
		if (mLoadTask != null) {
			mLoadTask.cancel();
			getListViewHelp().binDataFail();
			mLoadTask = null;
		}
		requestRefresh(getFirstPageIndex());
	}
	@Override
	protected void onAppendTaskAllowRun(int pageindex) {
		if (isExit()) {
			return;
		}
		// An append while a task is running is ignored, not queued.
		if (mLoadTask == null) {
			mLoadTask = new LoadTask(getActivity());
			mLoadTask.execTask(getParam(pageindex));
		}
	}
	@Override
	protected void onRefreshTaskAllowRun() {
		if (isExit()) {
			return;
		}
		if (mLoadTask == null) {
			mLoadTask = new LoadTask(getActivity());
			mLoadTask.execTask(getParam(getListViewHelp().getPage().getFirstPageIndex()));
		}
	}
	
	
	/** 进行参数获取 */
	protected abstract P getParam(int pageIndex);

	/** 加载数据*/
	protected abstract ResponEntityAbs<Object> onExecuting(P param,StopAble stoper);

	/** 加载数据完成后 */
	protected abstract void onExecutEndSuccess(Object resultdata,boolean hasNextPage);

	private class LoadTask extends
			AutoAuthoTask<P, Void, ResponEntityAbs<Object>> {

		public LoadTask(Context c) {
			super(getLoadTaskId(), c, mTaskCollection);
		}

		@Override
		public void onPreExecute() {
			// A task that finds a different one already registered cancels itself and goes no
			// further.
			if (mLoadTask != null && mLoadTask != this) {
				cancel();
				return;
			}
			super.onPreExecute();
			mLoadTask = this;
		}

		@Override
		public ResponEntityAbs<Object> onExecuting(P param) {
			return LoadListFragment.this.onExecuting(param, this);
		}

		@Override
		public void onEnd(ResponEntityAbs<Object> r, boolean isCancel) {
			LoadListFragment.this.onExecutEndEvery(this,r,isCancel);
			if (isExit()) {
				if (mLoadTask == this) {
					mLoadTask = null;
				}
				return;
			}
			LoadListFragment.this.onExecutEnd(r, isCancel);
			// On cancel, only the task that owns the slot binds again, with no new data and the
			// existing total, then clears the slot.
			if (isCancel) {
				if (mLoadTask == this) {
					getListViewHelp().binDataAuto(null, null,getListViewHelp().getPage().getAllNum());
					mLoadTask = null;
				}
				return;
			}
			r.showTips(getActivity());

			boolean isnotNetTips = false;
			// The no-network tip is set only when the response has no data, the network check
			// fails and the list is empty; it then takes the place of the empty tip.
			if (r.isNotData()) {
				if (!(MyApplicationBase.getAppBridgeBase().isNetworkOK(getActivity())) && isDataNull()) {
					isnotNetTips = true;
				}
			}
			// On failure, the helper is told the bind failed, the footer is hidden for an empty
			// list, and the empty tip is shown for an empty list unless the no-network tip
			// applies.
			if (!r.isSuccess()) {
				getListViewHelp().binDataFail();
				 if(isDataNull()&& mListFooterLoadView!=null){
					 mListFooterLoadView.setHidden();
				 } 
				 boolean isShowNotttings = false;
				 if(!isnotNetTips){
					 isShowNotttings = isDataNull();
				 }
				getListViewHelp().notThingsTips(isShowNotttings);
			}
			getListViewHelp().notNetTips(isnotNetTips);
			if(r.isSuccess() ){
				onExecutEndSuccess(r.getData(), hasNextPage(r));
 			}
			if (mLoadTask == this) {
				mLoadTask = null;
			}

		}
	}

	protected  void onExecutEndEvery(Task<?, ?, ?> task, ResponEntityAbs<Object> r, boolean isCancel){
		
	}

	/** 针对结果判断，是否有下一页*/
	protected boolean hasNextPage(ResponEntityAbs<?> r){
		if(r==null){
			return false;
		}
		return r.hasNextPage();
	}
	protected  boolean configIsHoldLoadSuccess(){
		return false;
	}
	protected void configIsHoldLoadSuccessExitRun(){
		getActivity().onBackPressed();
	}
	
	 protected  void onExecutEnd(ResponEntityAbs<Object> r, boolean isCancel){
			if(!isExit()&&configIsHoldLoadSuccess()&&isDataNull()&&(isCancel ||!r.isSuccess())){
				MyApplicationBase.getAppBridgeBase().showLoadFailReLoadDialog(getActivity(), new Runnable() {
					@Override
					public void run() {
						forceRefresh();
					}
				}, new Runnable() {
					@Override
					public void run() {
 						configIsHoldLoadSuccessExitRun();
					}
				});
			} 
	} 

	protected TaskCollection mTaskCollection;

	protected String getLoadTaskId() {
		return getClass().getName();
	}

	 
	/**
	 * When more pages are flagged and the new list is not empty, the total is Integer.MAX_VALUE so
	 * appending goes on; otherwise it is getSize of resoulist, so a resoulist of 25 gives 25.
	 */
	protected int getAmount(boolean isGreaterThanAllPage, Collection<?> resoulist, Collection<?> newls){
		boolean isNext = isGreaterThanAllPage&&!isEmpty(newls);
		return isNext?Integer.MAX_VALUE:getSize(resoulist);
	}
	protected void binDataAuto(Collection<?> resoulist, Collection<?> newls,boolean isGreaterThanAllPage){
		getListViewHelp().binDataAuto(resoulist, newls,getAmount(isGreaterThanAllPage ,resoulist, newls));
	}

	/**
	 * <p>是否在加载中</p>
	 */
	public boolean isLoading() {
		return mLoadTask != null;
	}
}
