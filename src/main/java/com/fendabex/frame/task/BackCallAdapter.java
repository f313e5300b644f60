/*
 * An empty BackCall meant to be subclassed. onCancel and onFinish both funnel into onEnd: a cancel
 * passes null and true, and a finish passes the result and false.
 */
package com.fendabex.frame.task;

public class BackCallAdapter<PR, R> implements Task.BackCall<PR,R> {
	@Override
	public void onPreExecute(Task<?,PR, R> task) {
	}
	@Override
	public void onCancel( Task<?,PR, R> task) {
		onEnd(task,(R)null, true);
	}
	@Override
	public void onFinish(Task<?,PR, R> task,  R data)
	{
		onEnd(task,data, false);
	}
	@Override
	public void onProgresing(Task<?,PR, R> task,  ProgressData<PR> progressData) 
	{
		
	}
	public void onEnd(Task<?,PR, R> task,R r,boolean isCancel)
	{
		
	}

}
