/*
 * Common base for tasks whose result is a ResponEntityAbs, built like ATask. AutoAuthoTaskInsert
 * casts tasks to this type when it re-runs them.
 */
package com.fendabex.comlib.task;

import android.content.Context;

import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.frame.task.TaskManager;

/**
 * 
 * @desc 可以自动授权任务
 */

public abstract class AutoAuthoBaseTask<P, PR, Data extends ResponEntityAbs<?>> extends
		ATask<P, PR, Data> {
 

	public AutoAuthoBaseTask(String id, Context c, TaskCollection mTaskCollection){
		super(id,c,mTaskCollection);
	}
 
	public int onExecTask(TaskManager s) {
		return super.onExecTask(s);
	}

}
