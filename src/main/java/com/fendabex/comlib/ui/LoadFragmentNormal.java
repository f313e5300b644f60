/*
 * Fills LoadFragment's UI hooks with a delayed progress bar tied to mLoadTask and closes it on
 * completion; when reload on failure is enabled, the bar also gets a callback that runs the exit
 * action.
 */
package com.fendabex.comlib.ui;

import com.fendabex.comlib.help.ViewHelp;

public abstract class LoadFragmentNormal<T> extends LoadFragment<T> {

	@Override
	protected void onUIRefreshing() {
			ViewHelp.showTaskProgressBarDelayShow(getActivity(), configLoadTips(), true, mLoadTask, configIsHoldLoadSuccess()?new Runnable() {
				@Override
				public void run() {
					configIsHoldLoadSuccessExitRun();
				}
			}:null);
	}

	@Override
	protected void onUIRefreshComplete() {
		ViewHelp.disTaskProgressBar(mLoadTask);
	}
	protected  String configLoadTips(){
		return "加载数据中";
	}
	
}
