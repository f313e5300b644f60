/*
 * Runnable that re-runs a given task, calling action() before execTask() each time it runs.
 */
package com.fendabex.comlib.task;

import com.fendabex.frame.task.Task;

/**
 * 
 * @desc 重新执行任务
 */

public class RerunTaskRunable implements Runnable {
	protected Task<?, ?, ?> task;
	public RerunTaskRunable(Task<?, ?, ?> task) {
		super();
		this.task = task;
	}
	@Override
	public void run() {
		task.action();
		task.execTask();
	}

}
