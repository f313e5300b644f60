/*
 * Keeps a paged list whose items live partly in an in-memory window and fully in a disk cache.
 * Writes go through setRefreshDatas or setAppendDatas, which update the window and the running
 * count and then hand the same items to a background save task. Reads go through getData, which
 * answers only from the window and, when asked, starts a background load of a neighbouring page
 * from disk. That page reaches the window when the load finishes, on the UI thread. The latest
 * load task and the latest save task are each kept in a field. Every task registers with the
 * application object when it starts and unregisters when it finishes or is cancelled, so the
 * application context must be an ApplicationLKM.
 */
package com.fendabex.frame.listview.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.fendabex.frame.ApplicationLKM;

import java.util.Collection;
import java.util.concurrent.Executor;

public class ListCache<T> {

    /**
     * Contract for the in-memory slice of the list; ListCache always passes absolute positions in
     * the whole list, which the window maps to its own indexes through getPositionForAllPosition.
     */
    public static interface CacheWindow<T> {
        /**
         * @return the start position of the cache window
         */
        public int getStartPosition();

        public int getEndPosition();

        public int getPositionForAllPosition(int position);

        public T getData(int position);

        public void setRefreshDatas(Collection<T> newDatas);

        public void setAppendDatas(Collection<T> newDatas, int start);

        public int getWindowDataSize();

        /**
         * @return how many positions the cache window moves at a time
         */
        public int getWindowMovePace();

        public int getWindowMaxSize(); // the cache window have max size

        /**
         * Called on the caller's thread before each save, so the window can build the extra object
         * that the disk cache receives along with the items.
         */
        public Object createSaveToDiskDataInfo(Context mContext, Collection<T> newdata, boolean isAppend);

        /**
         * Called only after a syncDiskCacheToMemory load has been appended to the window, with the
         * info object the disk cache returned during that load.
         */
        public void onSyncDiskToMemoryAfter(Collection<T> newdata, Object info);
    }

    /**
     * Persistent store for the whole list; saveDatas, getDatas, getCount and getSaveToDiskDataInfo
     * are called from the tasks' background work, while onDestroy is called directly by destroy.
     */
    public static interface DiskCache<T> {
        public void saveDatas(Context mContext, Collection<T> newdata, boolean isAppend, Object info);

        /**
         * A null result makes a finished load leave the window unchanged.
         */
        public Collection<T> getDatas(Context mContext, int start, int count);

        public int getCount(Context mContext);

        public void onDestroy(Context mContext);

        public Object getSaveToDiskDataInfo(Context mContext);
    }

    private DiskCache<T> mDiskCache;
    private Context mContext;
    private CacheWindow<T> mCacheWindow;

    /**
     * Only the application context is kept; the executor runs both task kinds on API 11 and later.
     */
    public ListCache(Context mContext, CacheWindow<T> mCacheWindow, DiskCache<T> mDiskCache, Executor mExecutor) {
        super();
        this.mCacheWindow = mCacheWindow;
        setDiskCache(mDiskCache);
        this.mContext = mContext.getApplicationContext();
        this.mExecutor = mExecutor;
    }

    /**
     * Sets how many positions beyond the requested one getData probes for a gap; zero, the
     * default, turns the probe off.
     */
    public void setPlanAheadCache(int planAheadCache) {
        if (planAheadCache < 0) {
            new RuntimeException("planAheadCache 不可以小于0");
        }
        this.planAheadCache = planAheadCache;
    }

    public void setDiskCache(DiskCache<T> mDiskCache) {
        this.mDiskCache = mDiskCache;
    }

    public void setCacheWindow(CacheWindow<T> mCacheWindow) {
        this.mCacheWindow = mCacheWindow;
    }

    /**
     * Swapping the window resets the count to zero, so getCount and the iterator see an empty list
     * until new data is set or a sync reads the disk count.
     */
    public void resetCacheWindow(CacheWindow<T> mCacheWindow) {
        setCacheWindow(mCacheWindow);
        this.count = 0;
    }

    /**
     * if hasn`t memory cache,return null.
     *
     * @param position    the position for alldate
     * @param isMoveWindow whether to load the neighbouring data from the disk cache when needed
     * @return the cached data, or null
     */
    public T getData(int position, boolean isMoveWindow) {
        // A miss in the window triggers a load whenever isMoveWindow is true; a hit triggers one
        // only if the plan-ahead probe below finds a gap.
        T data = mCacheWindow.getData(position);
        boolean isLoadDisk = data == null;
        if (data != null && isMoveWindow && planAheadCache > 0) {// 可以进行cache预判
            /**
             * 提前cache，指定一个位置，看看是否存在内容
             */
            int postocheck;
            // Direction is taken from the window: a position before its start probes backwards,
            // clamped at 0, and any other position probes forwards, clamped at the last position;
            // with count 100, planAheadCache 10 and position 95, the probe checks 99.
            if (position < mCacheWindow.getStartPosition()) {
                postocheck = Math.max(0, position - planAheadCache);
            } else {
                postocheck = Math.min(getCount() - 1, position + planAheadCache);
            }
            if (mCacheWindow.getData(postocheck) == null) {
                isLoadDisk = true;
            }
        }
        if (isLoadDisk && isMoveWindow) {
            int r;
            // A backward load starts one pace before the window start, clamped at 0, so start 40
            // and pace 20 give r = 20; a forward load starts right after the window end, whatever
            // the requested position was.
            if (position < mCacheWindow.getStartPosition()) {
                r = mCacheWindow.getStartPosition() - mCacheWindow.getWindowMovePace();
                if (r < 0)
                    r = 0;
            } else {
                r = mCacheWindow.getEndPosition() + 1;
            }
            // Only one load runs at a time: a load already covering r is left to finish and this
            // call returns the window's value, any other is cancelled and replaced.
            if (oldLoadDatasForDiskCacheTask != null) {
                // With a load of start 60 and length 20 running, any r from 60 to 79 counts as
                // already being read.
                if (r >= oldLoadDatasForDiskCacheTask.start && r < oldLoadDatasForDiskCacheTask.start + oldLoadDatasForDiskCacheTask.length) {
                    // 正在读取的，跳过
                    return data;
                } else {
                    oldLoadDatasForDiskCacheTask.cancel(true);
                }
            }
            oldLoadDatasForDiskCacheTask = new LoadDatasForDiskCacheTask();
            // The load is one pace long and delivers its page in onPostExecute; the value returned
            // here is still the pre-load value and may be null.
            oldLoadDatasForDiskCacheTask.execute_(mContext, mDiskCache, r, mCacheWindow.getWindowMovePace());
        }
        return data;
    }

    public T getData(int position) {
        return getData(position, false);
    }

    /**
     * Total number of items in the whole list, not just the window: a refresh sets it, an append
     * grows it, and a sync replaces it with the disk count.
     */
    private int count = 0;

    public int getCount() {
        return count;
    }

    /**
     * A refresh replaces the whole list, so the count becomes the new size and the disk write is a
     * non-append save; a null collection is ignored.
     */
    public void setRefreshDatas(Collection<T> newdata) {
        if (newdata != null) {
            count = newdata.size();
            mCacheWindow.setRefreshDatas(newdata);
            saveDatas(mContext, newdata, false);
        }
    }

    private int planAheadCache = 0;

    public void setAppendDatas(Collection<T> newdata) {
        if (newdata != null) {
            // The window receives the old count as the absolute start of the new items, so the
            // count may only be advanced afterwards; count 30 plus 10 items places them at 30 to
            // 39 and leaves count 40.
            mCacheWindow.setAppendDatas(newdata, count);
            count += newdata.size();
            saveDatas(mContext, newdata, true);
        }
    }

    public boolean hasCacheInMemory(int position) {
        // Both ends are inclusive.
        return position >= mCacheWindow.getStartPosition() && position <= mCacheWindow.getEndPosition();
    }

    /**
     * Cancels any running load, then reloads a full window's worth from disk starting at the
     * window's current start; this load also replaces the count with the disk total and passes the
     * disk's save info to the window.
     */
    public void syncDiskCacheToMemory() {
        if (oldLoadDatasForDiskCacheTask != null) {
            oldLoadDatasForDiskCacheTask.cancel(true);
        }
        oldLoadDatasForDiskCacheTask = new LoadDatasForDiskCacheTask();
        oldLoadDatasForDiskCacheTask.execute_(mContext, mDiskCache, mCacheWindow.getStartPosition(), mCacheWindow.getWindowMaxSize(), true);
    }

    private void saveDatas(Context mContext, Collection<T> newdata, boolean isAppend) {
        // Only a refresh cancels the previous save, because the refreshed data replaces
        // everything; each append adds new items, so earlier saves are left to finish.
        if (oldSaveDatasForDiskCacheTask != null && !isAppend) {
            oldSaveDatasForDiskCacheTask.cancel(true);
        }
        oldSaveDatasForDiskCacheTask = new SaveDatasForDiskCacheTask(isAppend);
        // createSaveToDiskDataInfo runs here on the caller's thread, before the task starts.
        oldSaveDatasForDiskCacheTask.execute_(mContext, mDiskCache, newdata, isAppend, mCacheWindow.createSaveToDiskDataInfo(mContext, newdata, isAppend));
    }

    private SaveDatasForDiskCacheTask oldSaveDatasForDiskCacheTask;
    private LoadDatasForDiskCacheTask oldLoadDatasForDiskCacheTask;

    public void destroy() {
        mDiskCache.onDestroy(mContext);
    }

    private Executor mExecutor;

    /**
     * Writes one batch to the disk cache off the UI thread; the arguments travel as an Object
     * array in the order context, disk cache, items, append flag, info, and doInBackground reads
     * them back by index.
     */
    private class SaveDatasForDiskCacheTask extends AsyncTask<Object, Void, Void> {
        @SuppressLint("NewApi")
        public void execute_(Context mContext, DiskCache<T> mDiskCache, Collection<T> newdata, boolean isAppend, Object info) {
            oldSaveDatasForDiskCacheTask = this;
            // On API 11 and later the given executor decides how tasks run concurrently; older
            // versions use the platform's default execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(mExecutor, mContext, mDiskCache, newdata, isAppend, info);
            } else {
                execute(mContext, mDiskCache, newdata, isAppend, info);
            }
        }

        boolean isAppend;

        SaveDatasForDiskCacheTask(boolean isAppend) {
            this.isAppend = isAppend;
        }

        /**
         * The registration here is undone in onCancelled or onPostExecute, and only one of those
         * two runs for a task, so the calls stay paired.
         */
        @Override
        protected void onPreExecute() {
            ((ApplicationLKM) mContext.getApplicationContext()).addFinalTask();
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Object... params) {
            Context mContext = (Context) params[0];
            DiskCache<T> mDiskCache = (DiskCache<T>) params[1];
            Collection<T> newdata = (Collection<T>) params[2];
            boolean isAppend = (Boolean) params[3];
            mDiskCache.saveDatas(mContext, newdata, isAppend, params[4]);
            return null;
        }

        @Override
        protected void onCancelled() {
            ((ApplicationLKM) mContext.getApplicationContext()).removeFinalTask();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            ((ApplicationLKM) mContext.getApplicationContext()).removeFinalTask();
            super.onPostExecute(result);
        }
    }

    /**
     * Reads a page from disk in the background and, back on the UI thread, appends it to the
     * window at its absolute start; start and length are also kept in fields so getData can tell
     * which range is already being read.
     */
    private class LoadDatasForDiskCacheTask extends AsyncTask<Object, Void, Object[]> {

        @SuppressLint("NewApi")
        public void execute_(Context mContext, DiskCache<T> mDiskCache, int start, int length, boolean isSyncDiskToMemory) {
            oldLoadDatasForDiskCacheTask = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // start and length are assigned to the fields inside the argument list, so both
                // are set before the task runs.
                executeOnExecutor(mExecutor, mContext, mDiskCache, this.start = start, this.length = length, isSyncDiskToMemory);
            } else {
                execute(mContext, mDiskCache, this.start = start, this.length = length, isSyncDiskToMemory);
            }
        }

        public void execute_(Context mContext, DiskCache<T> mDiskCache, int start, int length) {
            execute_(mContext, mDiskCache, start, length, false);
        }

        int start;
        int length;

        @Override
        protected void onPreExecute() {
            ((ApplicationLKM) mContext.getApplicationContext()).addFinalTask();
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object[] doInBackground(Object... params) {
            Context mContext = (Context) params[0];
            DiskCache<T> mDiskCache = (DiskCache<T>) params[1];
            int start = (Integer) params[2];
            int length = (Integer) params[3];
            boolean isSyncDiskToMemory = (Boolean) params[4];
            // -1 marks a plain page load and tells onPostExecute to leave the count alone; only a
            // sync asks the disk for its total.
            int allcount = -1;
            if (isSyncDiskToMemory) {
                allcount = mDiskCache.getCount(mContext);
            }
            // Result layout by index: items, start, total or -1, sync flag, and the save info,
            // which is fetched only for a sync.
            return new Object[]{mDiskCache.getDatas(mContext, start, length), start, allcount, isSyncDiskToMemory, isSyncDiskToMemory ? mDiskCache.getSaveToDiskDataInfo(mContext) : null};
        }

        @Override
        protected void onCancelled() {
            ((ApplicationLKM) mContext.getApplicationContext()).removeFinalTask();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object[] result) {
            ((ApplicationLKM) mContext.getApplicationContext()).removeFinalTask();
            // Clearing the field lets the next getData start a fresh load instead of treating this
            // finished range as still in progress.
            oldLoadDatasForDiskCacheTask = null;
            super.onPostExecute(result);
            int allcount = (Integer) result[2];
            if (allcount != -1) {
                count = allcount;
            }
            if (result[0] != null) {
                @SuppressWarnings("unchecked")
                Collection<T> newdata = (Collection<T>) result[0];
                // The page goes in at the load's own start rather than at the current count, so
                // the window receives it at its absolute position.
                mCacheWindow.setAppendDatas(newdata, (Integer) result[1]);
                boolean isSyncDiskToMemory = (Boolean) result[3];
                if (isSyncDiskToMemory) {
                    mCacheWindow.onSyncDiskToMemoryAfter(newdata, result[4]);
                }
            }
        }
    }
}
