/*
 * Task that checks login authorization before it runs and again when a response arrives. It hands
 * both checks to an AutoAuthoTaskInsert bound to itself. When re-authorization starts, the normal
 * run or finish path is skipped and the insert's login callbacks take over.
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
public abstract class AutoAuthoTask<P, PR, Data extends ResponEntityAbs<?>> extends
        AutoAuthoBaseTask<P, PR, Data> {
    private AutoAuthoTaskInsert mAutoAuthoTaskInsert;

    public AutoAuthoTask(String id, Context c, TaskCollection mTaskCollection) {
        super(id, c, mTaskCollection);
        // The double cast through the raw Task type is needed because generics will not convert a
        // Task with result Data directly to one with result ResponEntityAbs<?>.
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
            // An authorization login has just been started, and the two-flag overload is called
            // with both flags false.
            return execTask(false, false);
        }
    }

    /**
     * 结束
     */
    public void onFinish(Data r) {
        if (mAutoAuthoTaskInsert.onEnd(r, false)) {
            super.onFinish(r);
        }

    }

    /**
     * 取消
     */
    public void onCancel() {
        if (mAutoAuthoTaskInsert.onEnd(null, true)) {
            super.onCancel();
        }
    }

}
