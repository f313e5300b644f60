/*
 * Handles a new-order push. A non-null payload makes LoadOrderNewServer load data with the given
 * context. A null payload loads nothing and returns false.
 */
package com.yd.kj.ebuy_e.push;

import android.content.Context;

import com.mj.hx.yl.push.PushHandle;
import com.yd.kj.ebuy_e.biz.LoadOrderNewServer;

import java.lang.reflect.Type;

/**
 * 新订单通知
 */
public class OrderNewHandle implements PushHandle<OrderNewTo> {

    @Override
    public Type getDataClass() {

        return OrderNewTo.class;
    }

    @Override
    public boolean handler(Context context, OrderNewTo pushTo) {
        boolean isHadDealWith = true;

        if (pushTo == null) {
            isHadDealWith = false;

        } else if (pushTo != null) {
            LoadOrderNewServer.loadData(context);
        }
        return isHadDealWith;
    }

}
