/*
 * A managed background task. It carries an id and a serial number from its TaskManager, receives a
 * parameter, reports progress, and finishes or cancels, notifying a BackCall at each stage.
 */
package com.fendabex.frame.task;

import com.fendabex.frame.RunnablePR;

public interface Task<P, PR, R> extends Runnable, ProgressUpAble<ProgressData<PR>>, StopAble {

	public String getId();

	void setId(String id);

	/**
	 * Marks a task not yet given a serial number; TaskManagerImple.joinManage replaces it with a
	 * positive number.
	 */
	public static final int serialNum_not = -1;

	/**
	 * 获取序列号
	 */
	public int getSerialNum();

	/**
	 * 设置序列号
	 */
	void setSerialNum(int serialNum);

	public void setParam(P params);

	public void onProgressUpdate(ProgressData<PR> data);

	public void onFinish(R result);

	public void onCancel();

	public void onPreExecute();

	public void action();

	public interface BackCall<PR, R> {
		void onPreExecute(Task<?, PR, R> task);

		void onProgresing(Task<?, PR, R> task, ProgressData<PR> data);

		void onFinish(Task<?, PR, R> task, R result);

		void onCancel(Task<?, PR, R> task);
	}

	public void setBackCall(BackCall<PR,R> backCall);

	public BackCall<PR,R> getBackCall();

	RunnablePR<P, R> getOnExecuting();

	void setOnExecuting(RunnablePR<P, R> onExecuting);

	/**
	 * 执行逻辑
	 */
	public R onExecuting(P presult);

	public TaskManager getTaskManager();

	public int execTask();

}
