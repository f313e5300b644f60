/*
 * Fits the paging helper to a ListView by passing footer handling and positioning straight to the
 * ListView's own footer and selection methods.
 */
package com.fendabex.frame.listview;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fendabex.frame.view.Page;

public abstract class ListViewHelp extends AbsListViewHelp<ListView> {

    public ListViewHelp() {
        this(10);
    }

    public ListViewHelp(int pagesize) {
        this(null, null, pagesize);
    }

    public ListViewHelp(ListView list, BaseAdapter baseAdapter) {
        this(list, baseAdapter, 10);
    }

    /**
     * The implicit super() first builds a default ten-item page with no list; these lines replace
     * it with the requested size and attach the list.
     */
    public ListViewHelp(ListView list, BaseAdapter baseAdapter, int PageSize) {
        page = new Page(PageSize);
        setListView(list, baseAdapter);
    }

    @Override
    public void setSelectionAfterHeaderView(ListView listView) {
        listView.setSelectionAfterHeaderView();
    }

    @Override
    public void addFooterView(ListView listView, View footerView) {
        listView.addFooterView(footerView);
    }

    @Override
    public void removeFooterView(ListView listView, View footerView) {
        listView.removeFooterView(footerView);
    }

    @Override
    public void setSelectionFromTop(ListView listView, int position, int y) {
        listView.setSelectionFromTop(position, y);
    }
}
