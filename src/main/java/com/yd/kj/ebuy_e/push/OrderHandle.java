/*
 * Handles an order push. A null payload is reported as not handled by returning false. Otherwise,
 * an order detail screen that is currently showing is told the order number, and a notification is
 * posted with the push title and content. The notification id comes from order_sn.hashCode(), so
 * it is the same number for every push about one order.
 */
package com.yd.kj.ebuy_e.push;

import android.content.Context;

import com.mj.hx.yl.push.PushHandle;
import com.yd.kj.ebuy_e.cache.UIInfoCache;
import com.yd.kj.ebuy_e.ui.order.Notice;
import com.yd.kj.ebuy_e.ui.order.OrderHandleNotifiShowReceiver;

import java.lang.reflect.Type;

/**
 * 订单推送
 */
public class OrderHandle implements PushHandle<OrderTo> {

    @Override
    public Type getDataClass() {

        // Returns the push-package OrderTo class, which matches the generic parameter that handler
        // receives.
        return OrderTo.class;
    }

    @Override
    public boolean handler(Context context, OrderTo pushTo) {
        boolean isHadDealWith = true;

        if (pushTo == null) {
            isHadDealWith = false;

        } else if (pushTo != null) {

            // 当前显示的订单详情
            if (UIInfoCache.OrderDetailActivityShowing != null) {
                UIInfoCache.OrderDetailActivityShowing
                        .onReceiverOrderHandle(pushTo.order_sn);
            }
            Notice.ShowNotification(context, pushTo.title, pushTo.content,
                    pushTo.content, true, pushTo.order_sn.hashCode(),
                    OrderHandleNotifiShowReceiver.getNotifyIntent(pushTo.order_sn));
        }
        return isHadDealWith;
    }
}
