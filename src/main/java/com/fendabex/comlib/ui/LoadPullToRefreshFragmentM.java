/*
 * Concrete scroll fragment that finds its widget by the scv_pull id and inflates the two shared
 * tip layouts unattached, since the base class adds them itself. The no-network tip's refresh
 * button calls LoadData again.
 */
package com.fendabex.comlib.ui;

import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fendabex.comlib.R;

/** pulltorefresh下拉刷新 上拉指加载
 *  配合PullToRefreshScrollView使用
 * @param <P>
 */
public abstract class LoadPullToRefreshFragmentM<P> extends LoadPullToRefreshFragment<P> {


    @Override
    protected PullToRefreshScrollView initPullToRefreshScrollView() {
        return (PullToRefreshScrollView) findViewById(R.id.scv_pull);
    }

    @Override
    protected View createnNotTingsTipsView(ViewGroup vg) {
        return  getActivity().getLayoutInflater()
                .inflate(R.layout.include_not_things, vg, false);
    }

    @Override
    protected View createNotNetTipsView(ViewGroup vg) {
        final View ret = getActivity().getLayoutInflater()
                .inflate(R.layout.include_not_net_tips, vg, false);
        ret.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retrying goes through LoadData, so the base class decides again after the load
                // which tip to show.
                LoadData();
            }
        });
        return ret;
    }

    /**
     * These toggles change visibility directly, and the next completed load sets it again based on
     * the tips.
     */
    public void contentGone() {
        mPullToRefreshScrollView.getRefreshableView().setVisibility(View.GONE);
    }

    public void contentShow() {
        mPullToRefreshScrollView.getRefreshableView().setVisibility(View.VISIBLE);
    }

}
