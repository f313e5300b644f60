/*
 * Holds the in-memory window as a plain list, with the move pace and the maximum size fixed at
 * construction. Reads turn an absolute position into a list index through
 * getPositionForAllPosition before touching the list.
 */
package com.fendabex.frame.listview.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ListCacheWindow<T> extends AbsCacheWindow<T> {

    private List<T> window;
    private int windowMovePace;
    private int windowMaxSize;

    public ListCacheWindow(int windowMaxSize, int windowMovePace) {
        this(new ArrayList<T>(), windowMaxSize, windowMovePace);
    }

    public ListCacheWindow(List<T> list, int windowMaxSize, int windowMovePace) {
        this.window = list;
        this.windowMovePace = windowMovePace;
        this.windowMaxSize = windowMaxSize;
    }

    @Override
    public void clearAllData() {
        window.clear();
    }

    @Override
    public void addData(Collection<T> newdata) {
        window.addAll(newdata);
    }

    /**
     * start is a list index here, so it must lie between 0 and the current list size.
     */
    @Override
    public void addData(int start, Collection<T> newdata) {
        window.addAll(start, newdata);
    }

    /**
     * The tail is cut before the head so that toIndex still refers to the original indexes; with
     * 10 items, subData(2, 5) drops indexes 5 to 9, then 0 to 1, leaving the three items that were
     * at 2 to 4.
     */
    @Override
    public void subData(int fromIndex, int toIndex) {
        // Items outside the range are removed from the list itself, so nothing stays referenced.
        window.subList(toIndex, window.size()).clear();
        window.subList(0, fromIndex).clear();
    }

    @Override
    public T getData(int position) {
        T t = null;
        try {
            // Any exception from the mapped index, such as one outside the list, is swallowed and
            // reported as null, which ListCache treats as a miss.
            t = window.get(getPositionForAllPosition(position));
        } catch (Exception e) {
        }
        return t;
    }

    @Override
    public int getWindowDataSize() {
        return window.size();
    }

    @Override
    public int getWindowMovePace() {
        return windowMovePace;
    }

    @Override
    public int getWindowMaxSize() {
        return windowMaxSize;
    }
}
