/*
 * Connects a pull-to-refresh list widget to the list-loading base fragment. Pulling down asks for
 * a refresh from the first page, and reaching the last item asks for an append. The base class's
 * UI callbacks start and stop the widget's refreshing indicator.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**最佳适应 pulltorefresh下拉刷新 上拉指加载
 *
 * @param <P>
 */
public abstract class LoadListPullToRefreshFragment<P> extends LoadListFragment<P> implements
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    protected PullToRefreshAdapterViewBase<ListView> mPullToRefreshListView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The widget is assigned before the superclass setup runs, so initListView can already
        // return its inner list if that setup asks for it.
        mPullToRefreshListView = (PullToRefreshAdapterViewBase) findViewById(android.R.id.list);
        super.onViewCreated(view, savedInstanceState);
        getListViewHelp().setOnScrollListener(mPullToRefreshListView);
        // Appending on the last visible item is only wired up when a footer load view exists.
        if (mListFooterLoadView != null)
            mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
        // Returns the widget to its idle state so it does not start out showing the refreshing
        // header.
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    protected ListView initListView() {
        return mPullToRefreshListView.getRefreshableView();
    }



    @Override
    public void onLastItemVisible() {
        requestAppend();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // If no refresh was started and the helper is not already refreshing, the pulled header is
        // closed at once so it does not keep spinning.
        if (!requestRefresh(getFirstPageIndex()) && !getListViewHelp().getIsRefresh()) {
            refreshView.onRefreshComplete();
        }
    }

    @Override
    protected void onUIRefreshing() {
        mPullToRefreshListView.setRefreshing();
    }

    /**
     * Appending shows nothing on the widget itself.
     */
    @Override
    protected void onUIAppending(int pageindex) {

    }

    @Override
    protected void onUIRefreshComplete() {
        mPullToRefreshListView.onRefreshComplete();
    }


}
