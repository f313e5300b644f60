/*
 * Fits the paging helper to a GridView with no grid footer: the load footer is added to and
 * removed from the grid's parent layout, and positioning uses plain selection and scrolling.
 */
package com.fendabex.frame.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fendabex.frame.view.Page;

public abstract class GridViewHelp extends AbsListViewHelp<GridView> {

    public GridViewHelp() {
        this(10);
    }

    public GridViewHelp(int pagesize) {
        this(null, null, pagesize);
    }

    public GridViewHelp(GridView list, BaseAdapter baseAdapter) {
        this(list, baseAdapter, 10);
    }

    /**
     * The implicit super() has already built a default ten-item page with no list; these lines
     * replace it with the requested size and attach the grid.
     */
    public GridViewHelp(GridView list, BaseAdapter baseAdapter, int PageSize) {
        page = new Page(PageSize);
        setListView(list, baseAdapter);
    }

    @Override
    public void setSelectionAfterHeaderView(GridView listView) {
        listView.setSelection(0);
    }

    @Override
    public void addFooterView(GridView listView, View footerView) {
        // The footer is added as a plain child view of the grid's parent, not as a grid item.
        if (listView.getParent() instanceof ViewGroup) {
            ((ViewGroup) listView.getParent()).addView(footerView);
        }

    }

    @Override
    public void removeFooterView(GridView listView, View footerView) {
        // Works on whatever parent the footer has, so a detached footer is left alone.
        if (footerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) footerView.getParent()).removeView(footerView);
        }
    }

    @Override
    public void setSelectionFromTop(GridView listView, int position, int y) {
        // Selects the item, then scrolls by y pixels to stand in for an offset from the top.
        listView.setSelection(position);
        listView.scrollBy(0, y);
    }
}
