/*
 * Connects a pull-to-refresh scroll view to the loading base fragment. After each load that was
 * not cancelled, it may replace the scroll content with a no-network tip or an empty-state tip.
 * Subclasses supply the widget and both tips. The tips are added to the parent of the scroll
 * view's inner view, and at most one of them is kept at a time. The first load starts
 * delayInitLoadMillis after the view is created when isInitLoad is true; a pull-down also reloads.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.comlib.entity.ResponEntityAbs;

/** pulltorefresh下拉刷新 上拉指加载
 *  配合PullToRefreshScrollView使用
 * @param <P>
 */
public abstract class LoadPullToRefreshFragment<P> extends LoadFragment<P> implements
        PullToRefreshBase.OnRefreshListener<ScrollView> {

    protected PullToRefreshScrollView mPullToRefreshScrollView;
    /**
     * 初始化加载数据 延迟毫秒
     */
    protected int delayInitLoadMillis = 200;
    /**
     * 是否执行初始化加载
     */
    protected boolean isInitLoad = true;

    protected abstract PullToRefreshScrollView initPullToRefreshScrollView();

    protected abstract View createnNotTingsTipsView(ViewGroup vg);

    protected abstract View createNotNetTipsView(ViewGroup vg);

    /**
     * Each tip is null while it is not shown. Once created, it is reused until a load result no
     * longer calls for it.
     */
    protected View notTingsTips;
    protected View notNetTips;

    @Override
    protected void onExecutEnd(ResponEntityAbs<Object> responEntity,
            boolean isCancel) {
        super.onExecutEnd(responEntity, isCancel);
        if (!isCancel) {
            boolean isnotNettips = false;
            // The no-network tip needs three conditions: an empty response, a blank screen, and a
            // failed network check.
            if (responEntity.isNotData() && getIsBlankUI()
                    && !MyApplicationBase.getAppBridgeBase().isNetworkOK(getActivity())) {
                isnotNettips = true;
            }
            if (isnotNettips) {
                // An existing no-network tip is kept as is. Showing a new one removes the
                // empty-state tip, so the two never appear together.
                if (notNetTips == null) {
                    ViewGroup vg = (ViewGroup) mPullToRefreshScrollView
                            .getRefreshableView().getParent();
                    notNetTips = createNotNetTipsView(vg);
                    vg.addView(notNetTips);
                    if (notTingsTips != null)
                        removeParentView(notTingsTips);
                    notTingsTips = null;
                }
            } else {
                if (notNetTips != null) {
                    removeParentView(notNetTips);
                }
                notNetTips = null;
            }

            // The empty-state tip is only considered when no no-network tip is shown. Example: a
            // blank screen with a successful response but null data still gets the empty-state
            // tip.
            if (notNetTips == null) {
                if (getIsBlankUI() &&
                        (!( responEntity.isSuccess()&&responEntity.getData()!=null))) {
                    if (notTingsTips == null) {
                        ViewGroup vg = (ViewGroup) mPullToRefreshScrollView
                                .getRefreshableView().getParent();
                        notTingsTips = createnNotTingsTipsView(vg);
                        vg.addView(notTingsTips);
                    }
                } else {
                    if (notTingsTips != null) {
                        removeParentView(notTingsTips);
                    }
                    notTingsTips = null;
                }
            }

            // The real content stays hidden as long as either tip is present.
            mPullToRefreshScrollView.getRefreshableView().setVisibility(
                    (notNetTips != null || notTingsTips != null) ? View.GONE
                            : View.VISIBLE);
        }
    }

    /**
     * 是否是全屏刷新
     *
     * @return
     */
    protected boolean getIsBlankUI() {
        // By default the screen counts as blank whenever no data is held yet.
        return isDataNull();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshScrollView = initPullToRefreshScrollView();
        mPullToRefreshScrollView.setOnRefreshListener(this);
        // Resets the widget to idle before any load has begun.
        mPullToRefreshScrollView.onRefreshComplete();

        mPullToRefreshScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task may run after the fragment has left its activity, so it stops
                // in that case instead of loading.
                if (isDetached() || isRemoving() || getActivity() == null) {
                    return;
                }
                if (isInitLoad)
                    LoadData();
            }
        }, delayInitLoadMillis);
    }

    @Override
    protected void onUIRefreshing() {
        mPullToRefreshScrollView.setRefreshing();
    }

    @Override
    protected void onUIRefreshComplete() {
        mPullToRefreshScrollView.onRefreshComplete();
    }





    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A pull-down runs the same load as the initial one.
        LoadData();
    }

}
