/*
 * A Task facade over an inner MultiThreadTaskInternal that runs a set of SubRun pieces. Every Task
 * method forwards to the inner task that action builds, and calls made before action throw
 * IllegalStateException through checkAction. The inner MMultiThreadTask sends getDataInstance,
 * getLooper and onSubFinish back to this class's abstract methods, so subclasses supply the
 * looper, the progress data and the result of each piece. onFinish and onCancel clear the action
 * flag, so action must be called again before the next execTask or run.
 */
package com.fendabex.frame.task;

import android.os.Looper;

/**
 * 多线程任务
 * 
 * 
 * @param <PR>
 * @param <R>
 */
@Deprecated
public abstract class MultiThreadTask<PR,R> implements Task<Void,PR,R>{
	private SubRun<?,?,?>[] runs;
	private MultiThreadTask<PR,R>.MMultiThreadTask _MMultiThreadTask;
	private boolean isaction=false;
	private TaskManager mTaskManager;
	/**
	 * @param mTaskManager 该任务管理者
	 * @param runs_
	 *            子线程
	 */
	public MultiThreadTask(TaskManager mTaskManager, SubRun<?,?,?> ...  runs_) {
		this.mTaskManager=mTaskManager;
		this.runs=runs_;
	}
	private MultiThreadTaskInternal<PR,R> getMultiThreadTask()
	{
		// The check happens only when no inner task exists yet. After a finish, the old inner task
		// is still returned.
		if(_MMultiThreadTask==null)
			checkAction();
		return _MMultiThreadTask;
	}

	@Override
	public void run() {
		checkAction();
		getMultiThreadTask().run();
	}

	@Override
	public void progressUpdate(ProgressData<PR> progressData) {
		getMultiThreadTask().progressUpdate(progressData);
	}

	@Override
	public boolean getIsContinue() {
		return getMultiThreadTask().getIsContinue();
	}
	@Override
	public abstract ProgressData<PR> getDataInstance(boolean isProgress);

	@Override
	public void action() {
		isaction=true;
		// action builds a new inner task each time, which keeps the earlier one's id; the back
		// call set before is not carried over.
		_MMultiThreadTask=new MMultiThreadTask(_MMultiThreadTask==null?null:_MMultiThreadTask.getId(),getTaskManager(),runs);
		_MMultiThreadTask.action();
	}

	@Override
	public void cancel() {
		getMultiThreadTask().cancel();
	}

	@Override
	public void onCancel() {
		getMultiThreadTask().onCancel();
		// Cleared after forwarding, so run and execTask demand a new action.
		this.isaction=false;
	}

	@Override
	public void onFinish(R r) {
		getMultiThreadTask().onFinish(r);
		this.isaction=false;
	}

	@Override
	public void onProgressUpdate(ProgressData<PR> progressData) {
		getMultiThreadTask().onProgressUpdate(progressData);
	}

	@Override
	public void setSerialNum(int id) {
		getMultiThreadTask().setSerialNum(id);
	}

	@Override
	public int getSerialNum() {
		return getMultiThreadTask().getSerialNum();
	}

	@Override
	public String getId() {
		return getMultiThreadTask().getId();
	}

	@Override
	public void setId(String id) {
		getMultiThreadTask().setId(id);
	}

	@Override
	public void setBackCall(BackCall<PR,R> backCall) {
		getMultiThreadTask().setBackCall(backCall);
	}

	@Override
	public Task.BackCall<PR, R> getBackCall() {
		return getMultiThreadTask().getBackCall();
	}

	@Override
	@Deprecated
	public void setParam(Void p) {
		checkAction();
		// The parameter is Void, so only null can be passed.
		getMultiThreadTask().setParam(p);
	}

	private void checkAction() {
		if (!isaction)
			throw new IllegalStateException("请调用action()");
	}

	@Override
	public int execTask() {
		checkAction();
		return getMultiThreadTask().execTask();
	}

	class MMultiThreadTask extends MultiThreadTaskInternal<PR, R>
	{

		public MMultiThreadTask(String id,TaskManager mTaskManager, 
				MultiThreadTaskInternal.SubRun<?, ?, ?>... runs) {
			super(id,mTaskManager, runs);
		}

		@Override
		public ProgressData<PR> getDataInstance(boolean isNew) {
			return MultiThreadTask.this.getDataInstance(isNew);
		}

		

		@Override
		protected Looper getLooper() {
			return MultiThreadTask.this.getLooper();
		}

		@Override
		public R onSubFinish(
				MultiThreadTaskInternal.SubRun<?, ?, ?> sub,
				boolean isStop,
				Object data) {
			// The pieces given to the constructor are this class's SubRun type, so the cast holds
			// for them.
			return MultiThreadTask.this.onSubFinish((MultiThreadTask.SubRun<?, ?, ?>) sub, isStop, data);
		}

		
	}
	
	@Override
	public R onExecuting(Void param) {
		return getMultiThreadTask().onExecuting(param);
	}

	protected abstract Looper getLooper();

	public abstract R onSubFinish(SubRun<?,?,?> sub,boolean iscancel, Object result);

	@Override
	public TaskManager getTaskManager() {
		return mTaskManager;
	}
	/**
	 * Lets callers build pieces using this class's type; it adds nothing to the base SubRun.
	 */
	public static abstract  class SubRun<P,PR,R> extends MultiThreadTaskInternal.SubRun<P, PR, R>
	{

		public SubRun(P p,int id) {
			super(p,id);
		}
	}
	
}
