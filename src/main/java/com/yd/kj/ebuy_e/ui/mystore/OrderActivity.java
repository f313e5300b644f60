package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Intent;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order lists open the detail through MainActivity.startActivityForResult, which keeps the
        // list under this key: the detail's result goes on to it, as MainActivity does.
        Fragment f = (Fragment) application.removeObj("mainactivityonActivityResult");
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
