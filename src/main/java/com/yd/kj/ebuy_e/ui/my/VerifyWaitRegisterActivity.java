/*
 * Shows the "waiting for review" text for the job passed in the intent, and the title's right
 * button opens login. The fragment's load methods are empty, so nothing is requested.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.to.PerfectRegisterTo;

public class VerifyWaitRegisterActivity extends BaseFragmentWrapActivity
{
	@Override
	protected Fragment createFragment(Bundle savedInstanceState)
	{
		// The "job" extra is passed through fragment arguments and read back in initData.
		return VerifyWaitRegisterFragment.getInstance(getIntent().getStringExtra("job"));
	}

	public static class VerifyWaitRegisterFragment extends LoadFragmentNormal<Object> implements TitleBarView.TitlebarBC
	{

		public static VerifyWaitRegisterFragment getInstance(String job)
		{
			VerifyWaitRegisterFragment f = new VerifyWaitRegisterFragment();
			Bundle data = new Bundle();
			data.putString("job", job);
			f.setArguments(data);
			return f;
		}

		private String			mJob;
		private TitleBarView	mTitleBarView;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			mTitleBarView = TitleBarView.initfrom(this).setRightStr("完成");

			tv_wait_dz = (TextView) findViewById(R.id.tv_wait_dz);
			tv_wait_dy = (TextView) findViewById(R.id.tv_wait_dy);

			// Any job other than DZ, null included, shows the DY text.
			if (TextUtils.equals(PerfectRegisterTo.DZ, mJob))
			{
				tv_wait_dy.setVisibility(View.GONE);
				tv_wait_dz.setVisibility(View.VISIBLE);
			}
			else
			{
				tv_wait_dy.setVisibility(View.VISIBLE);
				tv_wait_dz.setVisibility(View.GONE);
			}
		}
		private TextView		tv_wait_dz;
		private TextView		tv_wait_dy;

		@Override
		protected void initData()
		{
			super.initData();
			// Taken from the arguments that getInstance stored.
			mJob = getArguments().getString("job");
		}

		@Override
		protected int configLayoutResID()
		{
			return R.layout.fragment_verify_wait_register;
		}

		@Override
		protected Object getParam()
		{
			// No parameters and no request, so this fragment loads no data.
			return null;
		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(Object param, StopAble sa)
		{
			return null;
		}

		@Override
		protected void onExecutEndSucess(Object r)
		{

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
			// Opens LoginActivity; the waiting screen is not finished.
			getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}
}
