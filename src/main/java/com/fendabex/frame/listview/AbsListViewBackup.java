/*
 * Snapshots a paging list helper so a list can be swapped out and later put back as it was.
 * backups copies the page counters, adapter, scroll position, load state and the caller's data
 * into a BackupData. updateBackups folds a load result that arrives while the list is away into
 * that snapshot. restore writes the snapshot back through the helper, restarts any load that was
 * pending when it was taken, and passes the data to restoreAfter.
 */
package com.fendabex.frame.listview;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fendabex.frame.view.Page;

import java.util.Collection;

/***
 * 保存列表各种参数以便之后恢复
 */
@SuppressWarnings("unused")
@Deprecated
public abstract class AbsListViewBackup<T extends AbsListView> {

    private AbsListViewHelp<T> _AbsListViewHelp;

    public AbsListViewBackup(AbsListViewHelp<T> _AbsListViewHelp) {
        this._AbsListViewHelp = _AbsListViewHelp;
    }

    public static class BackupData {

        static public class PageData {

            public void set(Page page) {
                this.Amount = page.getAllNum();
                this.pageIndex = page.getPageIndex();
                this.pageSize= page.getPageSize();
            }

            public int pageSize;

            public int pageIndex;
            public int Amount;
        }

        int y = 0;
        int firstItemPosition = 0;
        BaseAdapter adapter;
        public Collection<?> list;
        PageData pageData;
        AbsListViewHelp.DataState state;
    }

    abstract public void restoreAfter(Collection<?> list);

    /**
     * The saved state is set only long enough to read it and is then cleared to None, because
     * requestRefresh and requestAppend refuse to start while a load is marked in progress. The
     * pending refresh or append is then started again, or the idle hook runs.
     */
    private void resetHandleDataState(BackupData bd) {
        _AbsListViewHelp.setDataStata(bd.state);
        boolean isRefresh = _AbsListViewHelp.getIsRefresh();
        boolean isUpdataing = _AbsListViewHelp.getIsUpdataing();
        _AbsListViewHelp.setDataStata(AbsListViewHelp.DataState.None);

        if (isRefresh) {
            _AbsListViewHelp.requestRefresh(bd.pageData.pageIndex);
        } else if (isUpdataing) {
            _AbsListViewHelp.requestAppend();
        } else {
            _AbsListViewHelp.none();
        }
    }

    public boolean restore(BackupData ld) {
        boolean b = false;
        final AbsListViewHelp<T> lh = _AbsListViewHelp;
        // A null snapshot means nothing was saved: paging is reset, the footer is removed,
        // restoreAfter receives null and the result is false.
        if (ld == null) {

            _AbsListViewHelp.getPage().resetInit();
            _AbsListViewHelp.none();

            lh.removeFooterView(_AbsListViewHelp.getListView(), lh.getFooterLoadItem());

            this.restoreAfter(null);
        } else {

            lh.getPage().setAllNum(ld.pageData.Amount);
            lh.getPage().setPageIndex(ld.pageData.pageIndex);
            lh.getPage().setPageSize(ld.pageData.pageSize);
            resetHandleDataState(ld);
            if (lh.getFooterLoadItem() != null) {
                // The footer stays attached only while pages remain: page 2 of 5 keeps it, and
                // page 5 of 5 removes it.
                if (lh.getPage().getPageIndex() != lh.getPage().getAllPageNum()) {
                    if (lh.getFooterLoadItem().getParent() == null) {
                        lh.addFooterView(lh.getListView(), lh.getFooterLoadItem());
                    }
                } else {
                    lh.removeFooterView(lh.getListView(), lh.getFooterLoadItem());
                }
            }
            lh.getListView().setAdapter(ld.adapter);
            lh.setSelectionFromTop(lh.getListView(), ld.firstItemPosition, ld.y);
            b = true;

            this.restoreAfter(ld.list);
        }
        return b;
    }

    public BackupData backups(Collection<?> t) {
        BackupData ld;
        final AbsListViewHelp<T> lh = _AbsListViewHelp;

        BackupData.PageData pd = new BackupData.PageData();
        pd.set(lh.getPage());

        ld = new BackupData();

        ld.adapter = lh.getApater();
        ld.pageData = pd;
        try {
            // With no visible child the lookup throws, so the offset falls back to 0 and the
            // restore lands on the first visible position with no pixel offset.
            ld.y = lh.getListView().getChildAt(0).getTop();
        } catch (Exception e) {
            ld.y = 0;
        }
        ld.firstItemPosition = lh.getListView().getFirstVisiblePosition();
        ld.state = lh.getDataState();
        ld.list = t;

        return ld;
    }

    /**
     * A refresh result replaces the saved list, and a pageIndex of -1 becomes page 1. Any other
     * state appends to the saved list, and -1 advances one page, so saved page 3 becomes 4. The
     * state is then cleared so restore does not restart the finished load.
     */
    public void updateBackups(BackupData ld, Collection t, int amount, int pageIndex) {
        ld.pageData.Amount = amount;
        if (AbsListViewHelp.DataState.Refresh.equals(ld.state)) {
            ld.list = t;
            ld.pageData.pageIndex = pageIndex == -1 ? 1 : pageIndex;
        } else {
            ld.list.addAll(t);
            ld.pageData.pageIndex = (pageIndex == -1 ? ld.pageData.pageIndex + 1 : pageIndex);
        }
        ld.state = AbsListViewHelp.DataState.None;
    }
}
