package com.fendabex.frame.view;

import android.content.Context;
import android.view.View;

/**
 * 视图接口
 * 
 */
public interface IView {
	/**
	 * 得到实际的view<br>
	 * 没有特殊情况可以返回空
	 */
	View getView();

	/**
	 * 用户使用的context<br>
	 * 不能为空
	 */
	Context getContext();
}
