/*
 * Keeps a bounded window over a longer list, and windowStartPosition maps absolute positions to
 * window indexes. Subclasses supply the storage and the size limits. A refresh refills the window
 * from position 0. An append merges a block that touches the window from above or below, drops the
 * overlapped items and trims to the maximum size, then reports the change.
 */
package com.fendabex.frame.listview.cache;

import java.util.Collection;

public abstract class AbsCacheWindow<T> implements ListCache.CacheWindow<T> {

    private int windowStartPosition = 0;

    @Override
    public void setRefreshDatas(Collection<T> datas) {
        windowStartPosition = 0;
        clearAllData();
        addData(datas);
        onDataSetChanged();
    }

    @Override
    public void setAppendDatas(Collection<T> datas, int start) {
        int startForWin = getPositionForAllPosition(start);
        // Accepts only a block that touches or overlaps the window. With the window at 20 holding
        // 10 items, a block at 30 is taken and one at 31 ignored, and a 10-item block at 10 just
        // reaches it from above.
        if (datas.size() + startForWin - 1 >= -1 && startForWin <= getWindowDataSize()) {
            addDatas(datas, getPositionForAllPosition(start), start);
        }// 否则无效
    }

    private void addDatas(Collection<T> datas, int startOfWindow, int startOfAll) {

        int datasize = datas.size();
        // Upward: with the window at 20 holding 10, a 10-item block at 15 overlaps 5. The old
        // 20..24 go, the block goes in front and the window starts at 15 with 15 items; a maximum
        // of 12 trims it to 15..26.
        if (startOfAll < getStartPosition()) { // 向上
            // 新旧集合覆盖范围
            int newdatasEndPosition = startOfAll + datasize - 1;
            if (newdatasEndPosition >= getStartPosition()) {
                int cfCount = newdatasEndPosition - getStartPosition() + 1;// 重叠
                if (cfCount > 0) {// 存在重叠
                    subData(cfCount, getWindowDataSize());
                }
            }
            windowStartPosition = startOfAll;
            addData(0, datas);
            if (getWindowDataSize() > getWindowMaxSize()) {
                subData(0, getWindowMaxSize());
            }
        } else {// 向下
            // Downward: with the window at 20 holding 10, a 10-item block at 25 is inserted at
            // index 5. The 5 old overlapped items at the tail are dropped, giving 20..34. A
            // maximum of 12 keeps the last 12, so the start moves to 23.
            int winSize = getWindowDataSize();

            // 查看有多少记录重叠
            int cfCount = winSize - startOfWindow;// 重叠
            if (cfCount > 0) {// 存在重叠部分
                addData(winSize - cfCount, datas);
            } else {// 否则从末尾添加
                addData(datas);
            }

            winSize = getWindowDataSize();
            if (cfCount > 0) {// 还原前面删除的部分
                subData(0, winSize - cfCount);
                winSize = getWindowDataSize();
            }
            if (winSize > getWindowMaxSize()) {// 删除多余部分
                subData(winSize - getWindowMaxSize(), winSize);
                windowStartPosition = windowStartPosition + (winSize - getWindowMaxSize());// 移动窗口头
            }
        }
        onDataSetChanged();
    }

    @Override
    public int getPositionForAllPosition(int position) {
        return position - getStartPosition();
    }

    @Override
    public int getStartPosition() {
        return windowStartPosition;
    }

    @Override
    public int getEndPosition() {
        // Inclusive end; an empty window gives the start minus one.
        return getStartPosition() + getWindowDataSize() - 1;
    }

    @Override
    public abstract int getWindowDataSize();

    @Override
    public abstract T getData(int position);

    @Override
    public abstract int getWindowMaxSize();

    @Override
    public abstract int getWindowMovePace();

    public abstract void addData(Collection<T> datas);

    /**
     * As the calls here use it, keeps only indexes fromIndex up to toIndex and drops the rest.
     */
    public abstract void subData(int fromIndex, int toIndex);

    public abstract void addData(int index, Collection<T> datas);

    public abstract void clearAllData();

    public abstract void onDataSetChanged();
}
