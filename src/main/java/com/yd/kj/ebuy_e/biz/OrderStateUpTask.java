/*
 * Base task that sends one order state change for an order number: cancel, accept, or mark as
 * shipped. Subclasses call execCancel, execAccept or execPost and receive a reply with no data.
 * All three share one task id, the class name.
 */
package com.yd.kj.ebuy_e.biz;

import android.content.Context;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskCollection;
import com.yd.kj.ebuy_e.netapi.Api;

public abstract class OrderStateUpTask extends
        AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

    public OrderStateUpTask(Context c, TaskCollection mTaskCollection) {
        super(OrderStateUpTask.class.getName(), c, mTaskCollection);

    }

    protected int execCancel(String order_sn) {
        return exec(order_sn, true, false,false);
    }

    protected int execAccept(String order_sn) {
        return exec(order_sn, false, true,false);
    }

    /**
     * 卖家已发货
     *
     * @param order_sn
     * @return
     */
    protected int execPost(String order_sn) {
        return exec(order_sn, false, false, true);
    }


    private int exec(String order_sn, boolean isCancel, boolean isAccept,
                     boolean isPost) {
        // The parameter array holds the context, the order number, then three flags in the order
        // cancel, accept, post.
        return super.execTask(new Object[]{getContext(), order_sn, Boolean.valueOf(isCancel),
                Boolean.valueOf(isAccept), Boolean.valueOf(isPost)});
    }

    @Override
    public ResponEntity<Void> onExecuting(Object[] param) {
        int ip = -1;
        Context c = (Context) param[++ip];
        String order_sn = (String) param[++ip];

        boolean isCancel = (Boolean) param[++ip];
        boolean isAccept = (Boolean) param[++ip];
        // Cancel is checked first, then accept; when neither flag is set, the shipped request is
        // sent.
        return isCancel ? ResponEntity.fromJson(
                Api.orderCancel(c, order_sn, this), null) : isAccept ? ResponEntity
                .fromJson(Api.orderAccept(c, order_sn, this), null) : ResponEntity
                .fromJson(Api.orderPost(c, order_sn, this), null);

    }

}
