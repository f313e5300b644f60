/*
 * The base Task, holding the state that the concrete tasks share: the id, the serial number from
 * the TaskManager, a BackCall, a cancel observer, and the RunnablePR that does the work. execTask
 * asks the subclass to start through onExecTask. If the serial it returns is not -1, execTask
 * fires onPreExecute. The on... methods pass lifecycle events to the BackCall whenever one is set.
 */
package com.fendabex.frame.task;

import com.fendabex.frame.RunnablePR;

/**
 * MTask抽象类
 * 
 *  
 *            
 */
public abstract class MTask<P,PR,R> implements Task<P,PR,R> {
	String tag = "MTask";
	private String id = null;

	private BackCall<PR,R> backCall = null;

	private int serialNum = -1;
	private TaskManager mTaskManager;
	public MTask( String id,TaskManager mTaskManager) {
		setId(id);
		this.mTaskManager=mTaskManager;
	}

	public boolean getIsExecuteing() {
		// The task counts as running while its TaskManager still holds a run task under this
		// serial.
		return getTaskManager().getRunTask(getSerialNum()) != null;
	}

	public synchronized void setBackCall(BackCall<PR,R> backCall) {
		this.backCall = backCall;
	}

	public synchronized BackCall<PR,R>getBackCall() {
		return backCall;
	}
	private volatile RunnablePR<P, R> target;
	public void setOnExecuting(RunnablePR<P, R> run) {
		target = run;
	}
	public RunnablePR<P, R> getOnExecuting() {
		return target;
	}
	public R onExecuting(P param) 
	{
		// With no target set, the work yields null.
		return target != null ? target.run(param) : null;
	}
	public  String getId() {
		return id;
	}

	public synchronized void setId(String id) {
		this.id = id;
	}

	public synchronized void setSerialNum(int id) {
		this.serialNum = id;
	}

	public synchronized int getSerialNum() {
		return serialNum;
	}
	public int execTask() {
		return execTask(true, false);
	}
	/**
	 * 执行任务
	 * 
	 * @param isExec
	 *            是否执行线程
	 * @param isOnlyExec
	 *            为true时不调用onPreExecute()
	 */
	public  int execTask(boolean isExec, boolean isOnlyExec) {
		// When isExec is false, the stored serial is used. If that serial is still -1,
		// onPreExecute is skipped.
		int se = getSerialNum();
		if (isExec)
			se = onExecTask(getTaskManager());
		if (!isOnlyExec && se != -1)
			onPreExecute();
		return se;
	}
	public void onPreExecute() {
		if (getBackCall() != null)
			getBackCall().onPreExecute(this);
	}
	public void onCancel() {
		if (getBackCall() != null)
			getBackCall().onCancel(this);
	}

	public void onFinish(R r) {
		if (getBackCall() != null)
			getBackCall().onFinish(this, r);
	}

	public void onProgressUpdate(ProgressData<PR> progressData) {
		if (getBackCall() != null)
			getBackCall().onProgresing(this, progressData);
	}
	protected abstract int  onExecTask(TaskManager taskManager);
	public  TaskManager getTaskManager() {
		return mTaskManager;
	}
	private Runnable cancelRun;
	public synchronized void setCancelObserver(Runnable run){
		cancelRun=run;
	}
	public synchronized Runnable getCancelObserver() {
		return cancelRun;
	}
	/**
	 * Only runs the cancel observer. Subclasses call this first and then stop their own work.
	 */
	public void  cancel() {
		Runnable r=getCancelObserver();
		if(r!=null)
			r.run();
	}

}
