/*
 * Base task that takes its executor from the application bridge and registers with the
 * application's global task manager. Once started, it also joins an optional TaskCollection.
 * Callers start it through execTask(P), which stores the parameter before running. Finish and
 * cancel both funnel into the single abstract onEnd, and isCancel tells them apart.
 */
package com.fendabex.comlib.task;

import android.content.Context;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.frame.task.AAsyncTask;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.Task;

import java.util.concurrent.Executor;

/**
 * @desc 自动添加到collection, 自动添加到全局任务
 */
public abstract class ATask<P, PR, R> extends AAsyncTask<P, PR, R> {
    private P p;
    private MyApplicationBase mMyApplication;

    private TaskCollection mTaskCollection;

    @Override
    public Executor getTaskExecutor() {
        return MyApplicationBase.getAppBridgeBase().getTaskExecutor();
    }

    @Override
    public void onPreExecute() {
        // Without an application reference the task is cancelled before the base preparation runs.
        // It joins the collection only after super.onPreExecute().
        if (mMyApplication == null) {
            cancel();
        }
        super.onPreExecute();
        if (mTaskCollection != null) {
            mTaskCollection.add(this);
        }
    }

    public ATask(String id, Context c, TaskCollection mTaskCollection) {
        // The application context must be a MyApplicationBase, because the global task manager is
        // read from it here.
        super(id, ((MyApplicationBase) c.getApplicationContext()).getGlobalTaskManager());
        try {
            mMyApplication = (MyApplicationBase) c.getApplicationContext();
        } catch (Exception e) {
            mMyApplication = null;
        }
        this.mTaskCollection = mTaskCollection;
    }

    public Context getContext() {
        return mMyApplication;
    }

    public void setParam(P p) {
        super.setParam(p);
        this.p = p;
    }

    public P getParam() {
        return p;
    }

    /**
     * Returns -1 without starting when no application is held. Otherwise action() is called before
     * the parameter is stored and the base execTask() runs.
     */
    public int execTask(P p) {
        if (mMyApplication == null) {
            return -1;
        }
        action();
        setParam(p);
        return super.execTask();
    }

    @Override
    public int execTask() {
        return execTask(getParam());
    }

    @Override
    public void onFinish(R r) {
        onEnd(r, false);
        super.onFinish(r);
    }

    public abstract void onEnd(R r, boolean isCancel);

    @Override
    public void onCancel() {
        onEnd(null, true);
        super.onCancel();
    }

    /**
     * Returns no progress data by default.
     */
    public ProgressData<PR> getDataInstance(boolean isNew) {
        return null;
    }

    /**
     * Listener adapter that ignores progress and sends both finish and cancel to onEnd, with a
     * null result on cancel.
     */
    public static abstract class BackCall<PR, R> implements Task.BackCall<PR, R> {

        @Override
        public void onProgresing(Task<?, PR, R> task, ProgressData<PR> data) {
        }

        @Override
        public void onFinish(Task<?, PR, R> task, R r) {
            onEnd(task, r, false);
        }

        public abstract void onEnd(Task<?, PR, R> task, R r, boolean isCancel);

        @Override
        public void onCancel(Task<?, PR, R> task) {
            onEnd(task, null, true);
        }

    }

}
