/*
 * Follows the same flow as AutoAuthoTask. Before execTask, an AutoAuthoTaskInsert decides whether
 * to run now or start an authorization login first. onFinish is swallowed when the response
 * reports an authorization failure, and authorization restarts instead.
 */
package com.fendabex.comlib.task;

import android.content.Context;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.frame.task.Task;

/**
 * 自动处理授权的几种情况，不需要额外的操作 如果未授权 ，则自动登录，执行任务，否则执行任务，onFinish在验证是否被挤占
 * ，如果被挤占，则不执行后面的操作；onCancel 逻辑与onFinish的操作一样 并返回 true 表示任务完成，false是重启任务
 */
public abstract class AutoAuthoUserTask<P, PR, Data extends ResponEntityAbs<?>> extends
        AutoAuthoBaseTask<P, PR, Data> {
    private AutoAuthoTaskInsert mAutoAuthoTaskInsert;

    public AutoAuthoUserTask(String id, Context c, TaskCollection mTaskCollection) {
        super(id, c, mTaskCollection);
        mAutoAuthoTaskInsert = new AutoAuthoTaskInsert((Task<?, ?, ResponEntityAbs<?>>) (Task) this,
                c.getApplicationContext());

    }

    protected MyApplicationBase getMyApplication() {
        return MyApplicationBase.getInstance(getContext().getApplicationContext());
    }

    /**
     * 执行
     */
    public int execTask() {
        if (mAutoAuthoTaskInsert.onExecTask()) {
            return super.execTask();
        } else {
            return execTask(false, false);
        }
    }

    /**
     * 结束
     */
    public void onFinish(Data r) {

        // When this is false, onEnd is not called for this response, and the task waits for the
        // login callbacks.
        if (mAutoAuthoTaskInsert.onEnd(r, false)) {
            super.onFinish(r);
        }

    }

    /**
     * 取消
     */
    public void onCancel() {
        // onEnd receives null here, so cancellation always passes through to the normal cancel
        // path.
        if (mAutoAuthoTaskInsert.onEnd(null, true)) {
            super.onCancel();
        }
    }

}
