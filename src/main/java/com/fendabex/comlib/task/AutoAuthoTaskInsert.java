/*
 * Runs the authorization checks for the auto-authorizing tasks, holding the task and the
 * application context it works on.
 */
package com.fendabex.comlib.task;

import android.content.Context;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.frame.task.Task;

/**
 * 
 * @desc 自动登录任务插入
 */

class AutoAuthoTaskInsert {
	private Task<?, ?, ResponEntityAbs<?>> mTask;
	private Context context;

	public AutoAuthoTaskInsert(Task<?, ?, ResponEntityAbs<?>> mTask, Context context) {
		super();
		this.mTask = mTask;
		this.context = context;
	}

	/**
	 * 执行
	 */
	public boolean onExecTask() {
		// Returns true, meaning run now, when the user is not logged in or is already authorized.
		// Only a logged-in but unauthorized user triggers the login flow.
		if (!MyApplicationBase.getAppBridgeBase().isLogin(context)
				|| MyApplicationBase.getAppBridgeBase().isAuthorization(context)) {
			return true;
		} else {
			autho();
			return false;

		}
	}

	private void autho() {
		MyApplicationBase.getAppBridgeBase().authoLogin(context, new Runnable() {

			@Override
			public void run() {
				// The success callback re-runs the task only while it is still marked to continue.
				// The task must be an AutoAuthoBaseTask for this cast to work.
				if (mTask.getIsContinue()) {
					System.out.println("=======AutoAuthoTaskInsert 重新执行 ");
					((AutoAuthoBaseTask<?, ?, ?>) mTask).execTask(true, true);
				}
			}
		}, new Runnable() {

			@Override
			public void run() {
				// 返回时直接退出登录
				ResponEntityAbs<?> re = MyApplicationBase.getAppBridgeBase().createResponEntity();
				// The other callback logs out through a fresh response entity and delivers it as
				// the task's result.
				re.exitLogin(null, null);
				mTask.onFinish(re);
			}
		});
	}

	/**
	 * 结束
	 */
	public boolean onEnd(ResponEntityAbs<?> r, boolean isCancel) {
		if (r != null && r.isAuthoFail()) {
			mTask.action();
			autho();
			return false;
		} else {
			return true;
		}
	}
}
