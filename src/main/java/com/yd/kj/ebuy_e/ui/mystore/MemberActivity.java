/*
 * Shows a store's member statistics on one screen, with an invite dialog. The activity copies the
 * store name and QR code from its intent into the fragment's arguments. As soon as the fragment's
 * views are found it loads the statistics, then writes the four counts into text views. Tapping
 * the invite row opens a picture dialog built from those two arguments.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

public class MemberActivity extends BaseFragmentWrapActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// If an extra is missing it arrives as null, and the invite dialog then gets null.
		return MemberFragment.getInstance(
				getIntent().getStringExtra("store_name"),
				getIntent().getStringExtra("qrcode"));

	}

	public static class MemberFragment extends LoadFragmentNormal<Object[]>
			implements TitleBarView.TitlebarBC {

		private TextView tv_member_total;
		private TextView tv_member_today;
		private TextView tv_member_scan;
		private TextView tv_member_platform;

		public static MemberFragment getInstance(String store_name,
				String qrcode) {
			MemberFragment mMemberFragment = new MemberFragment();
			Bundle data = new Bundle();
			data.putString("store_name", store_name);
			data.putString("qrcode", qrcode);
			mMemberFragment.setArguments(data);
			return mMemberFragment;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The fragment implements TitlebarBC, so the title bar's back button reaches
			// onClickLeft.
			TitleBarView.initfrom(this);
			tv_member_total = (TextView) findViewById(R.id.tv_member_total);
			tv_member_today = (TextView) findViewById(R.id.tv_member_today);
			tv_member_scan = (TextView) findViewById(R.id.tv_member_scan);
			tv_member_platform = (TextView) findViewById(R.id.tv_member_platform);
			findViewById(R.id.ll_member_invite)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ViewHelp.showAlertDialogPic(getActivity(),
									R.layout.dialog_common_alert_pic, getArguments().getString("store_name"), getArguments().getString("qrcode"));
						}
					});

			// The load starts only after the four text views are looked up, because
			// onExecutEndSucess writes into them.
			LoadData();
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_member;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected Object[] getParam() {

			// The application context is the only parameter, and onExecuting reads it at index 0.
			return new Object[] { getActivity().getApplicationContext()};
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param,
				StopAble sa) {

			int i = -1;
			Context c = (Context) param[++i];

			ResponEntity re = ResponEntity.fromJson(
					Api.get_store_member(c, sa),
					new TypeToken<StoreMemberTo>() {
					}.getType());
			return re;
		}

		/**
		 * Gson model whose counts are strings, shown exactly as received.
		 */
		private static class StoreMemberTo {

			@SerializedName("total")
			public String total;
			@SerializedName("today")
			public String today;
			@SerializedName("scan")
			public String scan;
			@SerializedName("platform")
			public String platform;

		}

		@Override
		protected void onExecutEndSucess(Object r) {
			StoreMemberTo dto = (StoreMemberTo) r;
			tv_member_total.setText(dto.total);
			// For example, today "5" shows as "今日新增：5".
			tv_member_today.setText("今日新增：" + dto.today);
			tv_member_scan.setText("今日扫码关注：" + dto.scan + " 人 ");
			tv_member_platform.setText("今日平台关注：" + dto.platform + " 人");

		}

		@Override
		protected boolean isDataNull() {
			// Always false, so the base class never treats the response as empty data.
			return false;
		}

		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {

		}

	}

}
