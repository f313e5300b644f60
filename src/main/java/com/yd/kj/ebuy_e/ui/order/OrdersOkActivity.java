/*
 * Screen that lists completed orders under a title bar with a back button. It reuses the shared
 * orders list fragment, keeps only orders whose status OrderHelp counts as finished, and returns
 * type "4" to the base list.
 */
package com.yd.kj.ebuy_e.ui.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.biz.OrderHelp;
import com.yd.kj.ebuy_e.to.OrderTo;
import com.yd.kj.ebuy_e.ui.main.OrdersTabFragment;

/**
 * 已完成的订单
 */
public class OrdersOkActivity extends BaseFragmentWrapActivity {
	@Override
	protected int configeContentLayoutID() {
		return R.layout.content_title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);TitleBarView.initfromForceAttachBack(this).setTitleStr("已完成的订单").setBtnLeftIc(R.drawable.btn_back);

	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return OrdersOkFragment.getInstance();
	}

	/**
	 * Only two hooks differ from the base orders list: the membership filter and the type code.
	 */
	public static class OrdersOkFragment extends OrdersTabFragment.OrdersFragment {
		public static OrdersOkFragment getInstance() {
			OrdersOkFragment f = new OrdersOkFragment();

			return f;

		}

		@Override
		protected boolean isMember(OrderTo o) {
			return OrderHelp.isOk(o.status);
		}

		@Override
		protected String paramType() {
			return "4";
		}
	}

}
