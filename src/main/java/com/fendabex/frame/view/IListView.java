package com.fendabex.frame.view;

import java.util.Collection;

/**
 * ListView专用接口 请求刷新和追加在框架内实现 处理刷新和追剂在框架外实现
 * 
 */
@Deprecated
public interface IListView extends IView {

	/**
	 * headview或下拉触发，刷新数据，返回刷新是否成功 true成功、false失败
	 */
	boolean requestRefresh();

	/**
	 * 向尾部追加数据 页面滑动底部触发 返回追加是否成功 true成功、false失败
	 */
	boolean requestAppend();

	/**
	 * 绑定数据 改方法起始只是将数据传进去，在绑定的数据层可以进行处理 在绑定数据层可进行追加或者刷新
	 */
	void bindData(Collection<?> data, int type);

}
