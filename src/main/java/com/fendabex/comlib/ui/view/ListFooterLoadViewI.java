/*
 * Contract for a load-more list footer: callers move it between appending, idle and no-more-data
 * states and register a listener for taps that ask for the next page.
 */
package com.fendabex.comlib.ui.view;

import com.fendabex.frame.view.IView;

/**
 * 上拉加载更多,ListView底部View
 */
public interface ListFooterLoadViewI extends IView {
	enum State {
		Refreing, NoDate, None;
	}

	public void setVisibility(int view);

	/**
	 * 不显示
	 */
	public void setHidden();

	/**
	 * 不显示
	 */
	public void setRefreing();

	public void setAppending();

	public boolean isNoDate();

	/**
	 * 加载完成,参数表示是否还有下一页
	 */
	public void setNone(boolean b);

	public void setTips(String string);

	public interface OnClickAppendLisetener {
		public void onClickAppend();
	}

	public void setOnClickAppendLisetener(OnClickAppendLisetener l);

}
