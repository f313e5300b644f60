/*
 * Poll interval for new orders: 1000 × 60 × 2 = 120000 ms.
 */
package com.yd.kj.ebuy_e.biz;

public class OrderConfig {
    /**
     * 刷新数据的速率，单位毫秒
     *
     * @return
     */
    public static final int RefreshNewDataRate() {
        return 1000 * 60 * 2;//两分钟
    }
}
