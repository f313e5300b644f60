/*
 * Runs every SingTask on one static single-thread executor, so the runs of all instances execute
 * one at a time in submission order.
 */
package com.fendabex.frame.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程任务
 */
public abstract  class SingTask<P, PR, R> extends CommonTask<P, PR, R> {
	
	private static final ExecutorService _Executors=Executors.newSingleThreadExecutor();
	
	public SingTask(String id, TaskManager mTaskManager) {
		super(id, mTaskManager);
	}
	
	@Override
	protected void executorTaskRun(Runnable run) {
		_Executors.execute(run);
	}

}
