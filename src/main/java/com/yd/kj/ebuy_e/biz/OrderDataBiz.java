/*
 * Holds the latest unhandled-order list in a static field; both accessors lock on the class, and
 * the list is null until the first save.
 */
package com.yd.kj.ebuy_e.biz;

import com.yd.kj.ebuy_e.to.OrderTo;

import java.util.List;

public class OrderDataBiz {

    /**
     * Keeps the reference that was passed in and replaces any previous list.
     */
    private static List<OrderTo> orderUnHandles;

    public synchronized static void saveOrderUnHandle(List<OrderTo> newdata) {
        orderUnHandles = newdata;
    }

    public synchronized static List<OrderTo> getOrderUnHandle() {
        return orderUnHandles;
    }
}
