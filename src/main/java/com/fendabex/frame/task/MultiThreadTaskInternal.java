/*
 * Runs a task's work as several SubRun jobs in parallel on a shared cached thread pool and merges
 * them back into one task result. action() wraps each SubRun in a FutureTaskRun and binds it to
 * this task. onExecuting() then submits them all and starts a timer on _Handler that averages
 * their 0–100 progress. Each SubRun, when done or failed, posts its result through the static
 * subHandler to onSubFinishInternal. That method counts completions and runs the after-step and
 * sends the result only on the last one.
 */
package com.fendabex.frame.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

abstract class MultiThreadTaskInternal<PR, R> extends CommonTask<Void, PR, R> {


	/**
	 * One parallel job: an instance may run only once, reports progress from 0 to 100 through
	 * progressUpdate, and hands its result back to the owning task given by setTask().
	 */
	public static abstract class SubRun<P, PR, R> extends StopAble.StopAbleImpl implements Runnable,
			ProgressUpAble<Integer> {

		private static final int MESSAGE_POST_SUB_RESULT = 1;

		/**
		 * Set on the first run(); a second run(), or reuse of the instance in another action(),
		 * throws.
		 */
		private volatile boolean isRunPast = false;

		public boolean getisRunPast() {
			return isRunPast;
		}

		private volatile MultiThreadTaskInternal<?, ?> _Task;
		private volatile int progress;
		private volatile int id;
		private volatile P param;

		public SubRun(P param, int id) {
			this.param = param;
			this.id = id;
		}

		public abstract R onExecuting(P param);

		void setTask(MultiThreadTaskInternal<?, ?> mTask) {
			_Task = mTask;
		}

		public int getProgress() {

			return progress;
		}

		public abstract PR getProgressData();

		@Override
		public void progressUpdate(Integer data) {
			// Only values above 100 are rejected; negative values are stored as given.
			if (data > 100) {
				throw new IllegalStateException("进度的值不能大于100");
			}
			progress = data;

		}

		@Override
		@Deprecated
		public Integer getDataInstance(boolean isNew) {
			throw new AndroidRuntimeException("不支持被调用");
		}

		@Override
		public void run() {

			if (isRunPast) {
				throw new AndroidRuntimeException(
						"该run实例已经是运行过了，为了保持状态的干净，请重新new一个");
			}
			isRunPast = true;
			R r = null;
			try {
				r = onExecuting(param);
			} finally {
				// Posted even when onExecuting throws, with r still null, so the owning task's
				// completion count still reaches the number of jobs.
				post_subFinish(r);
			}
		}

		private void post_subFinish(R r) {
			Message message = subHandler.obtainMessage(MESSAGE_POST_SUB_RESULT,
					new SubRunResult<R>(_Task, this, r));
			message.sendToTarget();
		}

		/**
		 * 获得run的id
		 */
		public int getId() {
			return id;
		}

	}

	private SubRun<?, ?, ?>[] subRuns;
	/**
	 * Task对象的onExecuting()会执行在这个Handler,并且在上面更新进度
	 */
	final Handler _Handler;
	/**
	 * Shared by all instances and created with the default Handler constructor, so it dispatches
	 * on the Looper of the thread that first loads this class.
	 */
	private static final InternalHandler subHandler = new InternalHandler();

	/**
	 * Carries the owning task, the job and its result from the worker thread to subHandler.
	 */
	private static class SubRunResult<Data> {

		final MultiThreadTaskInternal<?, ?> mTask;
		final SubRun<?, ?, ?> mSubRun;
		final Data mData;

		SubRunResult(MultiThreadTaskInternal<?, ?> mTask, SubRun<?, ?, ?> mSubRun,
				Data data) {
			this.mTask = mTask;
			this.mSubRun = mSubRun;
			mData = data;
		}
	}

	private static class InternalHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			SubRunResult<?> result = (SubRunResult<?>) msg.obj;

			switch (msg.what) {

			case SubRun.MESSAGE_POST_SUB_RESULT:
				result.mTask.onSubFinishInternal(result.mSubRun, result.mData);
				break;
			}
		};
	}

	/**
	 * 子线程执行完成回调，所有子线程完成之前必须返回null
	 * 
	 * @param sub
	 *            完成的子线程
	 * @param isCancel
	 *            任务是否已被取消
	 * @param data
	 *            子线程执行结果
	 */
	public abstract R onSubFinish(SubRun<?, ?, ?> sub, boolean isCancel, Object data);

	/**
	 * 子线程执行结果
	 */
	void onSubFinishInternal(SubRun<?, ?, ?> sub, Object data) {
		// onSubFinish gets isCancel true once the task was cancelled. For example, with 3 jobs the
		// calls at count 1 and 2 must return null, and the value returned at count 3 becomes the
		// task result.
		subFinishCount++;
		R r = onSubFinish(sub, !this.getIsContinue(), data);
		if (subFinishCount != runs.length) {
			if (r != null) {
				throw new IllegalStateException("未完成所以subrun时onSubFinish方法不应该有返回值");
			}
		} else {
			// Goes to the parent implementations because this class's onExecuteAfter is empty and
			// its sendPOST_RESULT forwards only after cancellation; a cancelled task gets the
			// after-step but no result here.
			super.onExecuteAfter();
			if (this.getIsContinue()) {
				super.sendPOST_RESULT(r);
			}
		}
	}

	/**
	 * action() does not reset this, so one instance counts completions for a single execution.
	 */
	private int subFinishCount = 0;

	public MultiThreadTaskInternal(String id, TaskManager mTaskManager, SubRun<?, ?, ?>... runs) {
		super(id, mTaskManager);
		// At least one SubRun is required; a null or empty array throws.
		if (runs == null || (runs != null && runs.length < 1)) {
			throw new IllegalStateException("运行的任务不能为空");
		}
		this.subRuns = runs;
		// getLooper() is called from this constructor, so a subclass implementation cannot rely on
		// its own fields, which are not yet assigned at this point.
		_Handler = new Handler(getLooper());
	}

	protected abstract Looper getLooper();

	@Override
	public void action() {
		super.action();
		// Rebuilds the FutureTaskRun wrappers on each action(), and any SubRun that already ran
		// makes it throw, so fresh SubRun objects are needed for each execution.
		runs = new FutureTaskRun[subRuns.length];
		for (int i = 0; i < subRuns.length; i++) {
			SubRun<?, ?, ?> sr = subRuns[i];
			if (sr.getisRunPast()) {
				throw new AndroidRuntimeException("该run实例已经是运行过了，为了保持状态的干净，请重新new一个" + "eg: subRuns[" + i + "]=new SubRun()");
			}
			sr.setTask(this);
			runs[i] = new FutureTaskRun(sr, null);
		}
	}

	private static class FutureTaskRun extends FutureTask<Object> {

		SubRun<?, ?, ?> _SubRun;

		public FutureTaskRun(SubRun<?, ?, ?> runnable, Object result) {
			super(runnable, result);
			this._SubRun = runnable;
		}
	}

	FutureTaskRun[] runs;

	/**
	 * 初始默认为500
	 */
	private int updateProgressRate = 500;

	/**
	 * Delay in milliseconds between progress polls; it is read each time the poll reposts itself,
	 * so a change applies from the next tick.
	 */
	public void setProgressRate(int r) {
		updateProgressRate = r;
	}

	@Override
	public final R onExecuting(Void v) {
		for (FutureTaskRun run : runs) {
			// The cached pool creates threads as needed, so all jobs run concurrently; the null
			// returned below is not the task result, which comes from onSubFinishInternal.
			_Executors.execute(run);
		}
		startUpProgress();
		return null;
	}

	private static final ExecutorService _Executors = Executors.newCachedThreadPool();

	private void startUpProgress() {
		_Handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (runs == null) {
					return;
				}
				// Ends the polling loop once the task is no longer executing or was cancelled;
				// nothing restarts it.
				if (!getIsExecuteing() || !getIsContinue()) {
					return;
				}
				int p = 0;
				int length = 0;
				for (FutureTaskRun ftrs : runs) {
					SubRun<?, ?, ?> run = ftrs._SubRun;
					if (run != null) {
						length++;
						p += run.getProgress();
					}
				}
				// Integer average of the jobs' progress: jobs at 40, 75 and 100 give 215 / 3 = 71,
				// reported against a fixed max of 100.
				p = p / length;
				ProgressData<PR> pd = getDataInstance(false);
				pd.setMax(100);
				pd.setProgres(p);
				progressUpdate(pd);
				_Handler.postDelayed(this, updateProgressRate);
			}
		}, updateProgressRate);
	}

	@Override
	protected void executorTaskRun(Runnable run) {
		// Posts to the Looper from getLooper() instead of an executor, so this task's run and the
		// progress timer share that thread.
		_Handler.post(run);
	}

	@Override
	public void onCancel() {
		super.onCancel();
		if (runs != null) {
			// Clears each job's continue flag so its onExecuting code can check getIsContinue(),
			// then cancels the FutureTask with interruption.
			for (FutureTaskRun f : runs) {
				f._SubRun.cancel();
				f.cancel(true);
			}
		}
	}

	@Override
	@Deprecated
	protected final void sendPOST_RESULT(R r) {
		// While the task continues, calls reaching this override are dropped; they are passed on
		// only after cancellation.
		if (!this.getIsContinue()) {
			super.sendPOST_RESULT(r);
		}
	}

	/**
	 * Does nothing; the after-step is instead invoked through super when the last job finishes.
	 */
	@Override
	@Deprecated
	protected void onExecuteAfter() {
		
	}
	
	/**
	 * The task takes no parameter (Void), so the argument is ignored; each SubRun carries its own
	 * parameter.
	 */
	@Override
	@Deprecated
	public void setParam(Void param) {
		
	}

}
