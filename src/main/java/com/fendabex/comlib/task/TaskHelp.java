/*
 * Static helpers that reach the global task manager through the application context, which must be
 * a MyApplicationBase.
 */
package com.fendabex.comlib.task;

import android.content.Context;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.frame.task.Task;
import com.fendabex.frame.task.TaskManager;

/**
 * @desc 任务帮助类
 */
public class TaskHelp {
    public static TaskManager getTaskManager(Context c) {
        return ((MyApplicationBase) c.getApplicationContext()).getGlobalTaskManager();
    }

    public static void remveBC(Context c, String taskid, Task.BackCall<?, ?> bc) {
        // A null callback is ignored rather than passed to the manager.
        if (bc != null)
            getTaskManager(c).removeBC(taskid, bc);
    }
}
