/*
 * Concrete list fragment using the list__title layout with android.R.id.list, a ListFooterLoadView
 * footer, and a progress bar while loading. After the base setup it removes the list dividers and
 * gives the helper factories for the empty tip and the no-network tip; the refresh button on the
 * no-network tip calls forceRefresh.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.view.ListFooterLoadViewI;
import com.fendabex.comlib.ui.view.ViewFactory;

/**
 * 列表数据加载封装，带默认布局、提示视图和进度条
 */
public abstract class LoadListFragmentNormal<P> extends  LoadListFragment<P> {

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
 		mlistView.setDividerHeight(0);
		// Each factory inflates its tip layout into the given parent without attaching it, and the
		// helper decides when to use the view.
		getListViewHelp().setNotthings_tipsView(new ViewFactory() {
			@Override
			public View createView(ViewGroup paren) {
				return getActivity().getLayoutInflater().inflate(R.layout.include_not_things, paren, false);
			}
		});
		
		getListViewHelp().setNotNet_tipsView(new ViewFactory() {
			@Override
			public View createView(ViewGroup paren) {
				View v = getActivity().getLayoutInflater().inflate(R.layout.include_not_net_tips, paren, false);
				v.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						LoadListFragmentNormal.this.forceRefresh();
					}
				});
				return v;
			}
		});
	}
	
	
	@Override
	protected int configLayoutResID() {
		return R.layout.list__title;
	}
 
	@Override
	protected ListView initListView() {
		return (ListView) findViewById(android.R.id.list);
	}
	
	@Override
	protected void onUIRefreshing() {
			// The progress bar is tied to mLoadTask; when reload on failure is enabled, it also
			// gets a callback that runs the exit action.
			ViewHelp.showTaskProgressBarDelayShow(getActivity(), configLoadTips(), true, mLoadTask, configIsHoldLoadSuccess()?new Runnable() {
				@Override
				public void run() {
					configIsHoldLoadSuccessExitRun();
				}
			}:null);
	}

	/**
	 * Appending adds no extra UI here, because the list helper already sets the footer to its
	 * appending state.
	 */
	@Override
	protected void onUIAppending(int pageindex) {
		
	}
 
	@Override
	protected void onUIRefreshComplete() {
		ViewHelp.disTaskProgressBar(mLoadTask);
	}
	
	protected  String configLoadTips(){
		return "加载数据中";
	}
	@Override
	protected ListFooterLoadViewI initListFooterLoadView(ListView mListView) {
		return ListFooterLoadView.init(mListView);
	}
 
}
