/*
 * Shows the user's total income. The activity only hosts MyIncomeFragment, which attaches a back
 * title bar when its view is created and calls LoadData. The load passes the application context
 * to onExecuting, which fetches from Api.get_my_income and parses the reply as a MyIncomeTo.
 * onExecutEndSucess then writes its total_income string into the price view.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.lang.reflect.Type;

public class MyIncomeActivity extends BaseFragmentWrapActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return MyIncomeFragment.getInstance();
	}

	public static class MyIncomeFragment extends LoadFragmentNormal<Object[]> {

		private TextView tv_income_price;

		public static MyIncomeFragment getInstance() {
			MyIncomeFragment f = new MyIncomeFragment();
			return f;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfromForceAttachBack(this);
			tv_income_price=(TextView) findViewById(R.id.tv_income_price);
			LoadData();
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_my_income;
		}

		@Override
		protected Object[] getParam() {
			return new Object[] { getActivity().getApplicationContext() };
		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
			// ip starts at -1 so that each ++ip reads the next slot, beginning at 0.
			int ip = -1;
			Context c = (Context) param[++ip];
			final Type newsModelListType = new TypeToken<MyIncomeTo>() {
			}.getType();
			ResponEntity<Object> re = ResponEntity.fromJson(Api.get_my_income(c, sa),
					newsModelListType);
			return re;
		}

		@Override
		protected void onExecutEndSucess(Object r) {
			// A null result leaves the previous text as it was.
			if (r != null) {
				MyIncomeTo myIncomeTo=(MyIncomeTo) r;
				tv_income_price.setText(myIncomeTo.total_income);
			}
		}

		@Override
		protected boolean isDataNull() {
			// Answers false for every response; emptiness is handled instead by the null check in
			// onExecutEndSucess.
			return false;
		}

		private static class MyIncomeTo {
			/**
			 * Income is kept as a string and shown exactly as the server sends it, with no number
			 * formatting.
			 */
			@SerializedName("total_income")
			public String total_income;
		}

	}
}
