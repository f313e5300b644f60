/*
 * Shows the screen for a failed verification, with one panel per job value taken from the
 * launching intent. For a DY job it loads the person's details and shows the real name and store
 * name. A DZ job only shows its panel. Both re-submit links open the perfect-register screen, and
 * the title's right button opens login.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.LoginTo;
import com.yd.kj.ebuy_e.to.PerManInfoTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

public class VerifyErrorRegisterActivity extends BaseFragmentWrapActivity
{
	@Override
	protected Fragment createFragment(Bundle savedInstanceState)
	{
		// The "job" extra moves into fragment arguments, which Android restores when it recreates
		// the fragment.
		return VerifyErrorRegisterFragment.getInstance(getIntent().getStringExtra("job"));
	}

	public static class VerifyErrorRegisterFragment extends LoadFragmentNormal<Object[]>
			implements TitleBarView.TitlebarBC, View.OnClickListener
	{

		public static VerifyErrorRegisterFragment getInstance(String job)
		{
			VerifyErrorRegisterFragment f = new VerifyErrorRegisterFragment();
			Bundle data = new Bundle();
			data.putString("job", job);
			f.setArguments(data);
			return f;
		}

		@Override
		protected void initData()
		{
			super.initData();
			// mJob comes from the arguments set in getInstance.
			mJob = getArguments().getString("job");
		}

		private String mJob;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfrom(this).setRightStr("完成");

			LinearLayout ll_verify_error_dz = (LinearLayout) findViewById(R.id.ll_verify_error_dz);
			LinearLayout ll_verify_error_dy = (LinearLayout) findViewById(R.id.ll_verify_error_dy);
			// Only the DY job starts LoadData. A job that matches neither value leaves both panels
			// as the layout declares them.
			if (TextUtils.equals(LoginTo.DZ, mJob))
			{
				ll_verify_error_dz.setVisibility(View.VISIBLE);
				ll_verify_error_dy.setVisibility(View.GONE);
			}
			else if (TextUtils.equals(LoginTo.DY, mJob))
			{
				ll_verify_error_dz.setVisibility(View.GONE);
				ll_verify_error_dy.setVisibility(View.VISIBLE);
				LoadData();
			}
			// Both links share onClick, which does not check the view id.
			findViewById(R.id.tv_register_rePerfect_dz).setOnClickListener(this);
			findViewById(R.id.tv_register_rePerfect_dy).setOnClickListener(this);
		}

		@Override
		protected int configLayoutResID()
		{
			return R.layout.fragment_verify_error_register;
		}

		@Override
		protected Object[] getParam()
		{
			return new Object[] { getActivity().getApplicationContext() };
		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa)
		{
			int ip = -1;
			{
				ip++;
				Context c = (Context) param[ip];
				// The response data is parsed as PerManInfoTo, the type that onExecutEndSucess
				// casts to.
				ResponEntity<Object> re = ResponEntity.fromJson(Api.get_man_info_task(c, sa),
						new TypeToken<PerManInfoTo>()
				{
				}.getType());
				return re;
			}
		}

		@Override
		protected void onExecutEndSucess(Object r)
		{
			// With no data, both labels keep their layout text.
			if (r != null)
			{
				PerManInfoTo dto = (PerManInfoTo) r;
				((TextView) findViewById(R.id.tv_verify_error_real_name))
						.setText("真实姓名：" + dto.real_name);
				((TextView) findViewById(R.id.tv_verify_error_store_name))
						.setText("药        店：" + dto.store_name);
			}
		}

		@Override
		protected boolean isDataNull()
		{
			return false;
		}

		@Override
		public void onClickLeft(View v)
		{
		}

		@Override
		public void onClickRight(View v)
		{
			// Opens LoginActivity on top of the current activity without finishing it.
			getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
		}

		@Override
		public void onClick(View v)
		{
			rePerfectSubmit();
		}

		public void rePerfectSubmit()
		{
			ActivityRequest.goPerfectRegisterActivity(getActivity());

		}
	}
}
