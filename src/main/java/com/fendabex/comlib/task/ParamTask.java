/*
 * ATask variant that always hands the application context to its parent. Both execTask overloads
 * only forward to ATask and are marked deprecated.
 */
package com.fendabex.comlib.task;

import android.content.Context;

/**
 * (自动添加到collection,禁用execTask(),父类不需要参数)
 */
public abstract class ParamTask<P, PR, R> extends ATask<P, PR, R> {

	public ParamTask(String id, Context c, TaskCollection mTaskCollection) {
		super(id, c.getApplicationContext(), mTaskCollection);

	}

	@Deprecated
	public int execTask() {
		return super.execTask();
	}

	@Deprecated
	public int execTask(P p) {
		return super.execTask(p);
	}

}
