/*
 * Drives paged loading for an AbsListView, using a Page for the counters and a Refresh/Append/None
 * state to block overlapping loads. requestRefresh and requestAppend mark the state and call the
 * subclass hooks, which start the load. The subclass then answers with bindData or binDataFail,
 * which merge the result, update the page and return the helper to None. As the list's scroll
 * listener, it forwards events to an optional caller listener, detects when the last item shows,
 * and adds or removes the load footer.
 */
package com.fendabex.frame.listview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fendabex.frame.view.Page;

import java.util.Collection;

public abstract class AbsListViewHelp<T extends AbsListView> implements AbsListView.OnScrollListener {

    /**
     * Page index that a refresh asked for, held until bindData applies it; -1 means none was
     * given, and bindData turns that into page 1.
     */
    private int successRefreshPageindex = -1;
    protected Page page;

    public AbsListViewHelp(T list, BaseAdapter baseAdapter, int PageSize) {
        page = new Page(PageSize);
        setListView(list, baseAdapter);
    }

    private DataState dataState = DataState.None;

    public AbsListViewHelp() {
        this(10);
    }

    public AbsListViewHelp(int pagesize) {
        this(null, null, pagesize);
    }

    public AbsListViewHelp(T list, BaseAdapter baseAdapter) {
        this(list, baseAdapter, 10);
    }

    static public enum DataState {
        Refresh, Append, None
    }

    protected T mListView;
    protected BaseAdapter mBaseAdapter;

    public void setListView(T list, BaseAdapter baseAdapter) {
        mListView = list;
        mBaseAdapter = baseAdapter;
        if (mListView != null) {
            if (baseAdapter != null) {
                mListView.setAdapter(baseAdapter);
            }
            // A caller's own scroll listener must go through setOnScrollListener, because this
            // helper takes the list's only listener slot and forwards events to it.
            mListView.setOnScrollListener(this);
        }
    }

    public T getListView() {
        return mListView;
    }

    /**
     * Prefers the adapter given to setListView and otherwise falls back to the list's own adapter.
     * The result is null when there is no list or its adapter is not a BaseAdapter.
     */
    public BaseAdapter getApater() {
        BaseAdapter ba = mBaseAdapter;
        if (ba == null) {
            try {
                return (BaseAdapter) getListView().getAdapter();
            } catch (Exception e) {
                ba = null;
            }
        }
        return ba;
    }

    // 滑动到最后一个对象接口
    private ScrollTolastListener scrollTolastListener;

    public static abstract class ScrollTolastListener {
        public void onScrollTolast() {
        }
    }

    public void setOnScrollTolastListener(ScrollTolastListener _scrollTolastListener) {
        this.scrollTolastListener = _scrollTolastListener;
    }

    public ScrollTolastListener getOnScrollTolastListener() {
        return scrollTolastListener;
    }

    private AbsListView.OnScrollListener onScrollListener;

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public AbsListView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    protected abstract void removeFooterView(T listView, View footerView);

    protected abstract void addFooterView(T listView, View footerView);

    protected abstract void setSelectionAfterHeaderView(T listView);

    protected abstract void setSelectionFromTop(T listView, int position, int y);

    abstract public View getFooterLoadItem();

    /**
     * Refused while any refresh or append is in progress. Otherwise it records the target page,
     * marks Refresh and calls onRefresh, where the subclass starts loading.
     */
    public boolean requestRefresh(int pageIndex) {
        if (!getIsUpdataing()) {
            this.successRefreshPageindex = pageIndex;
            setDataStata(DataState.Refresh);
            onRefresh();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts only when the page reports another page and nothing is loading.
     */
    public boolean requestAppend() {
        if (getPage().hasNextPage() && !getIsUpdataing()) {
            setDataStata(DataState.Append);
            onAppend();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Package-private so AbsListViewBackup can return the helper to idle.
     */
    void none() {
        setDataStata(DataState.None);
        onNone();
    }

    public abstract void onRefresh();

    public abstract void onAppend();

    public abstract void onNone();

    void setDataStata(DataState s) {
        dataState = s;
    }

    public DataState getDataState() {
        return dataState;
    }

    public boolean getIsUpdataing() {
        return !DataState.None.equals(dataState);
    }

    public boolean getIsRefresh() {
        return DataState.Refresh.equals(dataState);
    }

    /**
     * Any state other than Refresh counts as an append: the page advances and the new items follow
     * the existing ones. A refresh sets the page index, then clears and refills the list. The
     * state is checked again below, so none() must stay last.
     */
    public void bindData(Collection resoulist, Collection newlist,
                         int amount) {

        if (!getIsRefresh()) {
            getPage().nextPage();
            resoulist.addAll(newlist);
        } else {
            // 如果刷新 页码重置
            getPage().setPageIndex(this.successRefreshPageindex == -1 ? 1
                    : this.successRefreshPageindex);
            this.successRefreshPageindex = -1;
            resoulist.clear();
            resoulist.addAll(newlist);
        }

        // An amount below 0 keeps the total the page already knows.
        if (amount > -1) {
            getPage().setAllNum(amount);
        }

        // Needs an adapter from getApater; after a refresh the list also goes back to its top.
        getApater().notifyDataSetChanged();
        if (getIsRefresh()) {
            setSelectionAfterHeaderView(getListView());

        }

        none();

    }

    public void binDataFail() {
        none();
    }

    /**
     * @param newlist
     *            如果为null 默认刷新失败
     */
    public void binDataAuto(Collection resoulist, Collection newlist, int amount) {
        if (newlist == null) {
            binDataFail();
        } else {
            bindData(resoulist, newlist, amount);
        }
    }

    /**
     * 获取滑动页管理模块
     */
    public Page getPage() {
        return page;
    }

    // //////////////////滑动向后加载/////////////////
    private int firstVisibleItem = 0;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑动监听
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
        // Uses the counts stored by the latest onScroll. For example, first 5, 5 visible and 10
        // total means the last item is shown, and the check runs once scrolling stops.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The footer is reconsidered only when no load is running, but the last-item listener
            // is told even during a load.
            if (!getIsUpdataing()) {
                switchFooterLoadView();
            }
            if (scrollTolastListener != null) {
                scrollTolastListener.onScrollTolast();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 滑动监听
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * Removes the footer when there is at most one page or the last page is shown. Otherwise it
     * attaches a detached footer, sets the adapter again and moves the selection to the end.
     */
    private void switchFooterLoadView() {
        if (getFooterLoadItem() != null) {

            if (page.getAllPageNum() <= 1
                    || page.getPageIndex() == page.getAllPageNum()) {
                removeFooterView(getListView(),
                        getFooterLoadItem());
            } else if (getFooterLoadItem().getParent() == null) {
                addFooterView(getListView(), getFooterLoadItem());
                getListView().setAdapter(getApater());
                getListView().setSelection(getListView().getCount());
            }

        }
    }

}
