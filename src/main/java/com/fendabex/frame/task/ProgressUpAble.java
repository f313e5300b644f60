/*
 * Lets a producer obtain a progress object and push progress updates of type T.
 */
package com.fendabex.frame.task;

public interface ProgressUpAble<T> {

	public T getDataInstance(boolean isNew);

	/**
	 * 进度更新
	 */
	public void progressUpdate(T t);
}
