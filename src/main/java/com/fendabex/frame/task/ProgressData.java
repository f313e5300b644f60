/*
 * One progress report: a max, a current value and a payload of type T, which set() assigns
 * together.
 */
package com.fendabex.frame.task;

/**
 * 进度条数据
 */
public interface ProgressData<T> {

	public void setMax(int max);

	public int getMax();

	public void setProgres(int progres);

	public int getProgres();

	public T getData();

	public void setData(T obj);

	public void set(int max, int progres, T data);

}
