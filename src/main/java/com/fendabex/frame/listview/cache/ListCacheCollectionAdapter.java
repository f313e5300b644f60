/*
 * Presents a ListCache as a java.util.Collection, so code that fills or walks a collection drives
 * the cache. Adds become appends, clear becomes a refresh with an empty list, size and isEmpty
 * read the cache's count, and iteration reads the positions in order. Lookup, removal and array
 * conversion throw a RuntimeException.
 */
package com.fendabex.frame.listview.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListCacheCollectionAdapter<T> implements Collection<T> {

    public ListCache<T> getListCache() {
        return mListCache;
    }

    public ListCacheCollectionAdapter(ListCache<T> mListCache) {
        super();
        this.mListCache = mListCache;
    }

    private ListCache<T> mListCache;

    @Override
    public boolean add(T paramT) {
        // A single item is wrapped in a one-element list, so each call makes its own append and
        // its own disk save.
        List<T> ls = new ArrayList<T>(1);
        ls.add(paramT);
        mListCache.setAppendDatas(ls);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean addAll(Collection<? extends T> newdata) {
        boolean success=false;
        try {
        	success=true;
            // The unchecked cast changes only the static type; the same collection object reaches
            // the cache.
            mListCache.setAppendDatas((Collection<T>) newdata);
        } catch (Exception e) {
        	success=false;
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public void clear() {
        // An empty refresh sets the count to 0 and still writes the empty list to disk as a
        // non-append save.
        mListCache.setRefreshDatas(new ArrayList<T>());
    }

    @Override
    public boolean contains(Object o) {
        throw new RuntimeException("这里不会有contains的");
    }

    @Override
    public boolean containsAll(Collection<?> paramCollection) {
        throw new RuntimeException("这里不会有containsAll的");
    }

    @Override
    public boolean isEmpty() {
        return mListCache.getCount() < 1;
    }

    @Override
    public Iterator<T> iterator() {
        return new MIterator<T>(mListCache);
    }

    @Override
    public boolean remove(Object paramObject) {
        throw new RuntimeException("这里不会有remove的");
    }

    @Override
    public boolean removeAll(Collection<?> paramCollection) {
        throw new RuntimeException("这里不会有removeAll的");
    }

    @Override
    public boolean retainAll(Collection<?> paramCollection) {
        throw new RuntimeException("这里不会有removeAll的");
    }

    @Override
    public int size() {
        return mListCache.getCount();
    }

    @Override
    public Object[] toArray() {
        throw new RuntimeException("这里不会有toArray的");
    }

    @Override
    public <T1> T1[] toArray(T1[] paramArrayOfT) {
        throw new RuntimeException("这里不会有toArray的");
    }

    private static class MIterator<T> implements Iterator<T> {
        MIterator(ListCache<T> mListCache) {
            super();
            this.mListCache = mListCache;
        }

        /**
         * Starts before position 0, so the first next() reads position 0.
         */
        private int curp = -1;
        private ListCache<T> mListCache;

        @Override
        public boolean hasNext() {
            return curp + 1 < mListCache.getCount();
        }

        @Override
        public T next() {
            curp++;
            // Reads without moving the window, so a position outside it comes back as null instead
            // of starting a disk load.
            return mListCache.getData(curp);
        }

        @Override
        public void remove() {
        }
    }
}
