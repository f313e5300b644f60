/*
 * Task collection bound to the application's global task manager. The application context must be
 * a MyApplicationBase.
 */
package com.fendabex.comlib.task;

import android.content.Context;

import com.fendabex.comlib.MyApplicationBase;

/**
 * @desc 集合类
 */
public class TaskCollection extends com.fendabex.frame.task.TaskCollection {

	public TaskCollection(Context c) {
		super(((MyApplicationBase) c.getApplicationContext())
				.getGlobalTaskManager());
	}

}
