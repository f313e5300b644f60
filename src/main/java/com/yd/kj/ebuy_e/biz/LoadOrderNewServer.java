/*
 * Polls the server for unhandled orders in the background and hands each fresh list to registered
 * listeners. start launches the long-running polling task unless a live one exists. When no
 * listener list exists yet, start also registers a default listener that shows a notification with
 * the count of unhandled orders. Each poll's result goes through progressUpdate to
 * onProgressUpdate, which stores it in OrderDataBiz before calling the listeners. stop cancels the
 * polling task; loadData runs a single fetch under a separate task id.
 */
package com.yd.kj.ebuy_e.biz;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.OrderTo;
import com.yd.kj.ebuy_e.ui.order.Notice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadOrderNewServer {

    public interface LoadOrderNewServerBC {
        public void onLoadOrderNewData(Context c, List<OrderTo> newdata);
    }

    /**
     * Static and created on the first add, so it stays non-null even after every listener is
     * removed; start adds its default listener only while this is still null.
     */
    private static List<LoadOrderNewServerBC> mLoadOrderNewServerBCs = null;

    public static void addLoadOrderNewServerBC(LoadOrderNewServerBC l) {
        if (l != null) {
            if (mLoadOrderNewServerBCs == null) {
                mLoadOrderNewServerBCs = new ArrayList<LoadOrderNewServerBC>();
            }
            // Adding a listener that is already in the list does nothing.
            if (!mLoadOrderNewServerBCs.contains(l)) {
                mLoadOrderNewServerBCs.add(l);
            }
        }
    }

    public static void removeLoadOrderNewServerBC(LoadOrderNewServerBC l) {
        if (mLoadOrderNewServerBCs != null) {
            mLoadOrderNewServerBCs.remove(l);
        }

    }

    public static void start(Context c) {

        LoadOrderNewTaskExe(c);

        if (mLoadOrderNewServerBCs == null) {
            LoadOrderNewServerBC ln = new LoadOrderNewServerBC() {

                @Override
                public void onLoadOrderNewData(Context c, List<OrderTo> newdata) {
                    // Reads the count from OrderDataBiz, which onProgressUpdate fills before
                    // calling listeners, so it matches newdata.
                    Notice.ShowImNotification(c, CollectionHelp.getSize(OrderDataBiz.getOrderUnHandle()));
                    System.out.println("=======拿到新数据" + CollectionHelp.getSize(OrderDataBiz.getOrderUnHandle()));

                }
            };
            addLoadOrderNewServerBC(ln);
        }
    }

    public static void stop(Context c) {

        LoadOrderNewTask t = (LoadOrderNewTask) TaskHelp.getTaskManager(c).getRunTask(LoadOrderNewTask.class.getName());
        if (t != null) {
            t.cancel();
        }
    }

    private static class LoadOrderNewTask extends
            AutoAuthoTask<Object[], List<OrderTo>, ResponEntity<List<OrderTo>>> {

        public LoadOrderNewTask(Context c, String id) {
            super(id, c, null);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public int exec() {
            return exec(false);
        }

        public int exec(boolean isNoce) {
            return super.execTask(new Object[]{getContext().getApplicationContext(), Boolean.valueOf(isNoce)});
        }

        @SuppressWarnings("unchecked")
        @Override
        public ResponEntity<List<OrderTo>> onExecuting(Object[] param) {
            int ip = -1;
            Context c = (Context) param[++ip];
            // When true, the loop stops after one pass; when false, it keeps polling while
            // getIsContinue holds.
            boolean isNoce = (Boolean) param[++ip];
            String type = "1";
            ResponEntity<List<OrderTo>> re;
            String time;
            while (getIsContinue()) {

                time = "";
                re = ResponEntity.fromJson(
                        Api.get_order_list(c, type, time, "1", this),
                        new TypeToken<List<OrderTo>>() {
                        }.getType());
                // A successful pass sorts the list by OrderTo's natural order and prepares each
                // order with initTempContent before publishing it; an empty but non-null list is
                // still published and replaces the stored list.
                if (re.isSuccess() && re.getData() != null) {
                    List<OrderTo> ls = re.getData();
                    Collections.sort(ls);

                    FXBM.ZY();

                    for (OrderTo o : ls) {
                        o.initTempContent(c);

                    }
                    ProgressData<List<OrderTo>> pr = new ProgressDataImpl<List<OrderTo>>();
                    pr.setData(ls);
                    progressUpdate(pr);
                } else {
                    // An authorization failure ends the task with that reply; any other failure is
                    // ignored, and the loop waits and retries.
                    if (re.isAuthoFail()) {
                        return re;
                    }
                }

                if (isNoce) {
                    break;
                } else {
                    try {
                        // Waits OrderConfig.RefreshNewDataRate, 120000 ms, between polls; an
                        // exception during the wait is printed and the next poll starts at once.
                        Thread.sleep(OrderConfig.RefreshNewDataRate());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            // Reached when the loop stops or after a single pass, so the end result is a failure
            // reply; the data has already gone out through progress updates.
            re = ResponEntity.Fail();
            return re;
        }

        @Override
        public void onProgressUpdate(ProgressData<List<OrderTo>> progressData) {
            super.onProgressUpdate(progressData);

            List<OrderTo> newdata = progressData.getData();

            OrderDataBiz.saveOrderUnHandle(newdata);

            if (mLoadOrderNewServerBCs != null) {
                for (LoadOrderNewServerBC l : mLoadOrderNewServerBCs) {

                    l.onLoadOrderNewData(getContext(), newdata);

                }

            }
        }

        @Override
        public void onEnd(ResponEntity<List<OrderTo>> r, boolean isCancel) {

        }
    }

    /**
     * 加载数据，在执行一个就后台保持运行的任务下， 如果运行过， 不管是否执行完成， 都不会再运行任务，只有将上一次任务完全停止运行的时候
     * ，才会运行下面的任务运行前提， 当前任务停止运行或者运行失败
     */
    private static void LoadOrderNewTaskExe(Context c) {

        LoadOrderNewTask t = (LoadOrderNewTask) TaskHelp.getTaskManager(c).getRunTask(LoadOrderNewTask.class.getName());
        // A registered task that is no longer executing, or has been told to stop continuing, is
        // cancelled and replaced; a live, continuing one is left running.
        if (t != null && (!t.getIsExecuteing() || !t.getIsContinue())) {
            t.cancel();
            t = null;
        }
        if (t == null) {
            new LoadOrderNewTask(c, LoadOrderNewTask.class
                    .getName()).exec();

        }
    }

    /**
     * 仅仅拉一次数据
     */
    public static void loadData(Context c) {
        // The "_once" suffix keeps this one-shot fetch apart from the polling task, so the checks
        // below and stop never affect each other's task.
        String id = LoadOrderNewTask.class.getName() + "_once";
        LoadOrderNewTask t = (LoadOrderNewTask) TaskHelp.getTaskManager(c).getRunTask(id);
        if (t != null && (!t.getIsExecuteing() || !t.getIsContinue())) {
            t.cancel();
            t = null;
        }
        if (t == null) {
            new LoadOrderNewTask(c, id).exec(true);

        }
    }

}
