/*
 * Maps integer order status codes to display text and tests a status against single codes.
 */
package com.yd.kj.ebuy_e.biz;

public class OrderHelp {

    public static final String[] StatusStr = new String[]{
            "交易已取消", "等待药店接单", "等待付款", "等待药店发货", "卖家已发货", "交易成功"};


    public static String getStatusTips(int status) {

        String s = "未知状态";
        try {
            // The code is used as the array index; for example, 3 gives "等待药店发货". A negative code,
            // or any code of 6 or more such as 701, leaves "未知状态".
            s = StatusStr[status];
        } catch (Exception e) {
        }
        return s;
    }
    public static boolean isOk(int status) {

        return status == 5;
    }

    public static boolean isCancel(int status) {

        return status == 0;
    }

    public static boolean isWaitHandle(int status) {

        return status == 1;
    }

    public static boolean isWaitPost(int status) {

        return status == 3;
    }

    public static boolean isPosting(int status) {

        return status == 4;
    }

    /**
     * 701 has no entry in StatusStr, so getStatusTips shows this status as unknown.
     */
    public static boolean isUserPickupStoreAfter(int status) {
        return status == 701;
    }


    public static int getStatusAccept() {
        //等待药店发货
        return 3;
    }

    public static int getStatusPost() {
        //卖家已发货
        return 4;
    }

    public static int getStatusCancel() {
        //交易已取消
        return 0;
    }


    public static int getStatusWaitHandle() {
        //等待药店接单
        return 1;
    }


    //是否为快递订单
    public static boolean isExpress(int status) {
        return status == 1 || status == 2;
    }
}
