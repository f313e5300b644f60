/*
 * Concrete list fragment that supplies the common list layout, a footer load view, and two tip
 * views for the list helper. One is an empty-state view. The other is a no-network view whose
 * refresh button forces a reload.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.view.ListFooterLoadViewI;
import com.fendabex.comlib.ui.view.ViewFactory;

/**自定义功能的ListFragment
 * @param <P>
 */
public abstract class LoadListPullToRefreshFragmentC<P> extends LoadListPullToRefreshFragment<P>{





    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A divider height of zero removes the visible separators between rows.
        mlistView.setDividerHeight(0);
        // Each factory inflates with attachToRoot false, so the view is returned unattached and
        // the helper decides where it goes.
        getListViewHelp().setNotthings_tipsView(new ViewFactory() {

            @Override
            public View createView(ViewGroup paren) {
                return getActivity().getLayoutInflater().inflate(R.layout.include_not_things, paren, false);
            }
        });
        getListViewHelp().setNotNet_tipsView(new ViewFactory() {
            @Override
            public View createView(ViewGroup paren) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.include_not_net_tips, paren, false);
                view.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Uses forceRefresh rather than the normal request path, so tapping retry
                        // always reloads.
                        forceRefresh();
                    }
                });
                return view;
            }
        });
    }



    @Override
    protected int configLayoutResID() {
        return R.layout.fragment_common_list;
    }

    @Override
    protected ListFooterLoadViewI initListFooterLoadView(ListView mListView) {
        // The footer is built on the same inner ListView that the pull-to-refresh widget wraps.
        return ListFooterLoadView.init(mListView);
    }
}
