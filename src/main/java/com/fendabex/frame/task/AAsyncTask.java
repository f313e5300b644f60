/*
 * Runs an MTask through Android's AsyncTask. action builds a fresh inner AsyncTask. execTask
 * registers with the TaskManager and starts that inner task on getTaskExecutor(), or with plain
 * execute below API 14. In the background the inner task runs onExecuteBefore, onExecuting and
 * onExecuteAfter. Results, progress and cancellation come back to the MTask callbacks through
 * onPostExecute, onProgressUpdate and onCancelled. action must come before execTask,
 * progressUpdate and cancel, because they use the inner task it creates.
 */
package com.fendabex.frame.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AAsyncTask<P,PR,R> extends MTask<P,PR,R>{
	private final AtomicBoolean isContinue=new AtomicBoolean(true);
	private volatile P param;
	private MAsyncTask<P,PR,R> mAsyncTask;
	/**实现异步任务执行类
	 * 
	 * @param id 该任务的标识
	 * @param mTaskManager 该任务管理者
	 */
	public AAsyncTask( String id,TaskManager mTaskManager) {
		super(id,mTaskManager);
	}
	@Override
	public void action() {
		isContinue.set(true);
		// A new AsyncTask is built each time because an AsyncTask instance can be executed only
		// once.
		mAsyncTask=new MAsyncTask<>(this);
	}
	@Override
	public void cancel() 
	{
		super.cancel();
		isContinue.set(false);
		// cancel(true) may interrupt the background thread. AsyncTask then calls onCancelled
		// instead of onPostExecute, which routes to onCancel.
		mAsyncTask.cancel(true);
	}
	@Override
	public boolean getIsContinue() {
		return isContinue.get();
	}
	@Override
	public void progressUpdate(ProgressData<PR> progressData) {
		mAsyncTask.progressUpdate(progressData);
	}
	@Override
	protected int onExecTask(TaskManager taskManager)
	{
		int serial=-1;
		try {
			// If joinManage returns -1, the task is not started. Any exception, including one from
			// a missing inner task when action was not called, is logged and also yields -1.
			serial = taskManager.joinManage(this);
			if(serial!=-1)
				if(android.os.Build.VERSION.SDK_INT>=14)
					mAsyncTask.executeOnExecutor(getTaskExecutor(), param);
				else
					mAsyncTask.execute(param);
		} catch (Exception e) {
			serial=-1;
			Log.e(tag, "请调用action()方法", e);
		}
		return serial;
	}
	/**
	 * 在此返回执行任务所用的Executor实例
	 * @return
	 */
	@TargetApi(14) 
	public abstract Executor getTaskExecutor();
	

	static class MAsyncTask<P, PR, R> extends AsyncTask<P,ProgressData<PR>,R>
	{
		AAsyncTask<P, PR, R> task;
		@Override
		protected R doInBackground(P... params) {
			// Only the first parameter is used, which is the single param passed at start.
			return task.execute(params[0]);
		}
		private synchronized void setTask(AAsyncTask<P, PR, R> task) {
			this.task = task;
		}
		public MAsyncTask(AAsyncTask<P, PR, R> task) {
			 setTask(task);
		}
		 public void progressUpdate( ProgressData<PR> progressData)
		 {
			publishProgress(progressData);
		 }
		@Override
		protected void onCancelled() {
			super.onCancelled();
			task.onCancel();
		}
		@Override
		protected void onPostExecute(R result) {
			super.onPostExecute(result);
			task.onFinish(result);
		}
		@Override
		protected void onProgressUpdate(ProgressData<PR> ...progressData) {
			super.onProgressUpdate(progressData);
			task.onProgressUpdate(progressData[0]);
		}
		
	}
	@Override
	public void run() {
		// Runs the same hooks synchronously on the calling thread, with none of the AsyncTask
		// result callbacks.
		execute(param);
	}
	private final R execute(P param) 
	{
		R r;
		onExecuteBefore();
		r=onExecuting(param);
		onExecuteAfter();
		if(getIsContinue())
			Log.i(tag, "任务执行完毕");
		return r;
	} 
	/**
	 * 任务执行前运行的方法
	 */
	protected void onExecuteBefore()
	{
		
	}
	/**
	 * 任务执行后运行的方法
	 */
	protected void onExecuteAfter()
	{
		
	}
	@Override
	public void setParam(P param) {
		this.param=param;
	}
}
