/*
 * Stores a progress report in plain fields with no range checks, so progress may exceed max.
 */
package com.fendabex.frame.task;

/**
 * 进度条数据
 */
public class ProgressDataImpl<T> implements ProgressData<T> {

	private int max;
	private int progress;
	private T data;

	/**
	 * Assigns through the three setters, so a subclass overriding a setter also changes what set()
	 * does.
	 */
	@Override
	public void set(int max, int progress, T data) {
		setMax(max);
		setProgres(progress);
		setData(data);

	}

	@Override
	public int getMax() {
		return max;
	}

	@Override
	public void setMax(int max) {
		this.max = max;
	}

	@Override
	public int getProgres() {
		return progress;
	}

	@Override
	public void setProgres(int progres) {
		this.progress = progres;
	}

	@Override
	public T getData() {
		return data;
	}

	@Override
	public void setData(T data) {
		this.data = data;
	}

}
