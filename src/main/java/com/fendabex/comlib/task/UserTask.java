/*
 * Task tied to a user, whose id is the base id with the numeric user id appended. It registers
 * with the application's user-task list when executed. It unregisters in onEnd, whether it
 * finished or was cancelled.
 */
package com.fendabex.comlib.task;

import android.content.Context;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.frame.task.Task;

/**
 * 
 * @desc 自动添加到全局任务表
 */
public abstract class UserTask<P, PR, R> extends ATask<P, PR, R> {
	public static String getTaskID(String id, String userid) {
		// Plain concatenation, so id "upload" and user 42 give "upload42".
		return id + userid;
	}

	private long userid;

	public long getUserid() {
		return userid;
	}

	public UserTask(String id, long userid, Context c) {
		this(id, userid, c, null);
	}

	public UserTask(String id, long userid, Context c,
			TaskCollection mTaskCollection) {
		super(getTaskID(id, userid + ""), c, mTaskCollection);
		this.userid = userid;
	}

	public int execTask() {
		((MyApplicationBase) getContext().getApplicationContext())
				.addUserTask(this);
		return super.execTask();
	}

	@Override
	public void onEnd(R r, boolean isCancel) {
		((MyApplicationBase) getContext().getApplicationContext())
				.removeUserTask(this);
	}

	/** 此方法不可用 */
	@Override
	public void cancel() {
	}

	public static abstract class UserTaskBackCall<PR, R> extends
			ATask.BackCall<PR, R> {
		private boolean isAutoRemove;
		private String taskId;

		/** 任务编号 */
		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}

		public UserTaskBackCall(boolean isAutoRemove) {
			this.isAutoRemove = isAutoRemove;
		}

		public void remveBC(Context mContext) {
			TaskHelp.remveBC(mContext, getTaskId(), this);
		}

		@Override
		public void onEnd(Task<?, PR, R> task, R r, boolean isCancel) {
			// The cast assumes this listener is attached only to UserTask instances. With
			// isAutoRemove set, it unregisters itself under taskId, which must be set through
			// setTaskId, before the typed onEnd runs.
			UserTask<?, PR, R> t = (UserTask<?, PR, R>) task;
			if (isAutoRemove) {
				remveBC(t.getContext());
			}
			onEnd(t, r, isCancel);
		}

		public abstract void onEnd(UserTask<?, PR, R> task, R r,
				boolean isCancel);

	}
}
