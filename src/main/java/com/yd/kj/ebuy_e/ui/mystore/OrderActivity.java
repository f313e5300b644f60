package com.yd.kj.ebuy_e.ui.mystore;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.yd.kj.ebuy_e.ui.main.OrdersTabFragment;

/**
 * 订单管理
 */
public class OrderActivity extends BaseFragmentWrapActivity {
    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // Opens the orders tabs at the "page_index" extra, which defaults to tab 0.
        return OrdersTabFragment.getInstance(getIntent().getIntExtra("page_index", 0));
    }
}
