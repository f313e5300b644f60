/*
 * Runs one background load per fragment and sends its result to abstract UI and data hooks.
 * LoadData starts a LoadTask with getParam() only if none is running. The task registers itself in
 * onPreExecute and calls the subclass onExecuting with itself as the stopper. In onEnd it reports
 * completion, may offer a reload dialog and passes on successful data. mTaskCollection is created
 * in onCreate and cancels its tasks in onDestroy, so LoadData depends on onCreate having run.
 */
package com.fendabex.comlib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskCollection;
import com.fendabex.frame.task.StopAble;
import com.fendabex.frame.task.Task;

/**
 * 完成数据加载封装，可用于例如启动欢迎页的数据加载
 */
public abstract class LoadFragment<P> extends BaseFragment {
	/**
	 * Non-null while a load is in progress; LoadData, isLoading and forceRefresh use it as the
	 * lock.
	 */
	protected LoadTask mLoadTask;
	/** ui刷新显示为正在等待中 */
	protected abstract void onUIRefreshing();
	/** ui刷新显示为完成后 */
	protected abstract void onUIRefreshComplete();
	/** 需要加载的视图数据是否为空，多数为mListView的adapter数据是size是否为0 */
	protected abstract boolean isDataNull();
	/** 加载数据成功 */
	protected abstract void onExecutEndSucess(Object data);
	protected abstract P getParam();
	protected abstract ResponEntityAbs<Object> onExecuting(P param,
			StopAble stoper);
	
	protected TaskCollection mTaskCollection;
	protected Activity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		mTaskCollection = new TaskCollection(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTaskCollection != null)
			mTaskCollection.cancelAllTask();
	}
	
	private class LoadTask extends AutoAuthoTask<P, Void, ResponEntityAbs<Object>> {

		public LoadTask(Context c) {
			super(getLoadTaskId(), c, mTaskCollection);
		}

		@Override
		public void onPreExecute() {
			// A task that finds a different one already registered cancels itself, so only one
			// load runs at a time.
			if (mLoadTask != null && mLoadTask != this) {
				cancel();
				return;
			}
			mLoadTask = this;
			super.onPreExecute();
			onUIRefreshing();
		}

		@Override
		public ResponEntityAbs<Object> onExecuting(P param) {
			return LoadFragment.this.onExecuting(param, this);
		}

		@Override
		public void onEnd(ResponEntityAbs<Object> r, boolean isCancel) {
			LoadFragment.this.onExecutEndEvery(this,r,isCancel);
			// UI callbacks are skipped once the fragment has exited, or when this task no longer
			// owns mLoadTask (forceRefresh replaced it), but mLoadTask is still cleared.
			if (!LoadFragment.this.isExit() && mLoadTask == this) {
				LoadFragment.this.onUIRefreshComplete();
				onExecutEnd(r, isCancel);
				// Data is passed on only when the task was not cancelled and the response reports
				// success.
				if (!isCancel && r.isSuccess()) {
					 onExecutEndSucess(r.getData());
				}
			}
			if (mLoadTask == this) {
				mLoadTask = null;
			}

		}
	}

	/**
	 * Tasks are identified by the concrete class name, so two instances of the same subclass share
	 * an id.
	 */
	protected String getLoadTaskId() {
		return getClass().getName();
	}
	
	/** 加载失败是否需要重新加载数据*/
	protected boolean configIsHoldLoadSuccess(){
		return false;
	}
	protected void configIsHoldLoadSuccessExitRun(){
		if(getActivity()!=null){
			getActivity().onBackPressed();
		}
	}
	

	 protected  void onExecutEnd(ResponEntityAbs<Object> r, boolean isCancel){
			// The reload dialog appears only when configIsHoldLoadSuccess enables it, the fragment
			// is still active, no data is shown and the load was cancelled or failed. Retry calls
			// forceRefresh, and the other choice runs the exit action.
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
	protected  void onExecutEndEvery(Task<?, ?, ?> task, ResponEntityAbs<Object> r, boolean isCancel){
		
	}

	/** <p>开始数据加载</p>*/
	public void LoadData(){
        	if(mLoadTask==null){
        		mLoadTask = new LoadTask(activity);
        		mLoadTask.execTask(getParam());
        	}
	}
	
	/**
	 * <p>获取任务锁</p>
	 * <p>isLoading() 为true此为true</p>
	 * @return mLoadTask
	 */
	public Task<?, ?, ?> getLoadTask(){
		return mLoadTask;
	}
	
	/**<p>强制刷新</p>**/
	public void forceRefresh(){
		// The running task is cancelled, its UI completed and the slot cleared first, so LoadData
		// can start a new one.
		if(mLoadTask!=null){
			mLoadTask.cancel();
			onUIRefreshComplete();
			mLoadTask = null;
		}
		LoadData();
	}
	 
	/**<p>是否正在加载</p>**/
	public boolean isLoading(){
		return mLoadTask!=null;
	}
}
