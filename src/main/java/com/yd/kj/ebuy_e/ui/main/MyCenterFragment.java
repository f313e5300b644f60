/*
 * Loads a help index from Api.helpindex and shows its banner in the img_head image view.
 * onViewCreated builds the image loader and finds the view, then calls LoadData. onExecuting
 * parses the response as HelpIndex, and onExecutEndSucess keeps it and loads the banner.
 * isDataNull reports the page empty until one result has been stored.
 */
package com.yd.kj.ebuy_e.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

public class MyCenterFragment extends LoadFragmentNormal<Object[]> {

	protected ImageView img;

	/**
	 * Gson model of the help index, with each field bound to its JSON key. Of these fields, only
	 * banner is read in this file.
	 */
	private static class HelpIndex {
		@SerializedName("aboutus_id")
		public String aboutus_id;
		@SerializedName("banner")
		public String banner;
		@SerializedName("notice_id")
		public String notice_id;
		@SerializedName("telphone")
		public String telphone;
		@SerializedName("vesion")
		public String vesion;
	}

	public static MyCenterFragment getInstance() {
		MyCenterFragment f = new MyCenterFragment();
		return f;
	}

	@Override
	protected boolean configIsHoldLoadSuccess() {
		return true;
	}

	/**
	 * Called by the base class on this exit path, and opens the main home screen at page 0.
	 */
	@Override
	protected void configIsHoldLoadSuccessExitRun() {
		ActivityRequest.goMainHome(activity, 0);
	}

	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_my_center;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
		int index = -1;
		Context c = (Context) param[++index];
		// The single parameter is the application context from getParam. The response is parsed as
		// HelpIndex.
		return (ResponEntity) ResponEntity.fromJson(Api.helpindex(c, sa), HelpIndex.class);
	}

	@Override
	protected Object[] getParam() {
		return new Object[] { getActivity().getApplicationContext() };
	}

	private HelpIndex mHelpIndex;

	@Override
	protected void onExecutEndSucess(Object r) {
		// A null result leaves mHelpIndex as it was, so isDataNull stays true if nothing has
		// loaded yet.
		if (r != null) {
			HelpIndex o = (HelpIndex) r;
			mHelpIndex = o;
			mImageViewLoadHelp.setImage(img, o.banner);
		}
	}

	protected ImageViewLoadHelp mImageViewLoadHelp;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The loader must exist before LoadData runs, because onExecutEndSucess uses it. It is
		// sized from dp120px.
		mImageViewLoadHelp = new ImageViewLoadHelp(application, ViewHelp.getPX(getActivity(), R.dimen.dp120px),
				holdCycleHelp());
		img = (ImageView) findViewById(R.id.img_head);
		LoadData();
	}

	@Override
	protected boolean isDataNull() {
		return mHelpIndex == null;
	}
}
