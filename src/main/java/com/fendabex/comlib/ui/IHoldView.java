package com.fendabex.comlib.ui;

/**
加入页面生命周期管理机制
 */
public interface IHoldView<T> {
	/**
	 * 返回关联数据
	 */
	public Object binData(T data,int position ,boolean isPaused);
}
