/*
 * Shows the personal-centre page: a pull-to-refresh fragment that loads the profile via
 * Api.get_my_center into MyCenterTo and shows the avatar, name, store and job label. The content
 * stays invisible until the first non-null result arrives. The income and task rows open their
 * screens. ImageAddAble makes the head image a photo picker: the fragment forwards
 * onActivityResult to it, and when compression finishes it shows the picked file, stores its path
 * in the view tag and starts UpdatePhotoTask. That task uploads every tagged path behind a
 * progress dialog whose text follows the task's progress.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageSelectHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.LoadPullToRefreshFragmentM;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.ActivityRequest;
import com.yd.kj.ebuy_e.ui.UIConfige;
import com.yd.kj.ebuy_e.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ManCenterFragment extends LoadPullToRefreshFragmentM<Object[]>
		implements View.OnClickListener
{

	private ImageView img_man_center_head;
	private TextView tv_name;
	private TextView tv_store_name;
	private TextView tv_job_name;
	private TextView tv_man_center_edit_pic;

	public static ManCenterFragment getInstance()
	{
		ManCenterFragment f = new ManCenterFragment();
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Assigned before super.onViewCreated so the value is already in place while the base
		// class sets up.
		delayInitLoadMillis = 500;
		super.onViewCreated(view, savedInstanceState);
		// Hidden until onExecutEndSucess receives a non-null profile.
		mPullToRefreshScrollView.getRefreshableView().setVisibility(View.INVISIBLE);
		img_man_center_head = (ImageView) findViewById(R.id.img_man_center_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_job_name = (TextView) findViewById(R.id.tv_job_name);

		findViewById(R.id.ll_man_center_income).setOnClickListener(this);
		findViewById(R.id.ll_man_center_mytask).setOnClickListener(this);
		findViewById(R.id.tv_man_center_edit_pic).setOnClickListener(this);

		tv_man_center_edit_pic = (TextView) findViewById(R.id.tv_man_center_edit_pic);

		// The picker covers only the head image. Request codes 1 and 2 are handed to
		// ImageSelectHelp, which matches them against the results forwarded from onActivityResult.
		addAble = new ImageAddAble(getActivity(),
				tv_man_center_edit_pic,
				new ImageView[]
				{
						img_man_center_head},
				holdCycleHelp(), requestCodeADDIMAGE, requestCodeADDCarmen);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected int configLayoutResID()
	{
		return R.layout.fragment_man_center;
	}

	@Override
	protected Object[] getParam()
	{
		// Index 0 is the application context, read back in onExecuting.
		return new Object[]
		{
				getActivity().getApplicationContext()};
	}

	private ImageViewLoadHelp headImageViewLoadHelp;

	@Override
	protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa)
	{
		int ip = -1;
		// Pre-incrementing from -1 makes the first read index 0, matching getParam.
		Context c = (Context) param[++ip];
		return ResponEntity.fromJson(
				Api.get_my_center(c, sa),
				new TypeToken<MyCenterTo>()
				{}.getType());
	}

	@Override
	protected void onExecutEndSucess(Object r)
	{
		if (r != null) {
			MyCenterTo myCenterTo = (MyCenterTo) r;
			// Created on the first successful load and reused on later refreshes; the default head
			// drawable covers both loading and error states.
			if (headImageViewLoadHelp == null) {
				headImageViewLoadHelp = new ImageViewLoadHelp(getActivity(),
						ViewHelp.getPX(getActivity(), R.dimen.dp160px), holdCycleHelp());
				headImageViewLoadHelp.setLoadingImg(R.drawable.ic_head_default);
				headImageViewLoadHelp.setErrorImg(R.drawable.ic_head_default);
			}
			headImageViewLoadHelp.setImage(img_man_center_head, myCenterTo.portrait);
			tv_name.setText(myCenterTo.real_name);
			tv_store_name.setText(myCenterTo.store_name);
			tv_job_name.setText(myCenterTo.getJob());
			mPullToRefreshScrollView.getRefreshableView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_man_center_income:
				ActivityRequest.goMyIncomeActivity(getActivity());
				break;
			case R.id.ll_man_center_mytask:
				ActivityRequest.goMyTasksActivity(getActivity());
				break;
			case R.id.tv_man_center_edit_pic:
				break;

		}

	}

	@Override
	protected boolean isDataNull()
	{
		// Always reports the data as non-empty.
		return false;
	}

	private static final int requestCodeADDIMAGE = 1;
	private static final int requestCodeADDCarmen = 2;
	private ImageAddAble addAble;

	/**
	 * Wraps a set of image views so that tapping one starts image selection, and the compressed
	 * result is shown in it, tagged with its path and uploaded.
	 */
	public class ImageAddAble implements View.OnClickListener
	{
		private ImageSelectHelp mImageSelectHelp;
		private ImageView[] imgs;
		private ImageViewLoadHelp mImageViewLoadHelp;
		private ImageView curImg;

		public ImageAddAble(final Activity context, View addBtn, ImageView[] myImgs,
				final CycleHelp mCycleHelp, final int requestCodeADDIMAGE,
				final int requestCodeADDCarmen)
		{
			imgs = myImgs;
			// This width may still be 0 before layout, so the global layout listener below
			// rebuilds the helper with the measured width.
			mImageViewLoadHelp = UIConfige.createImageViewLoadHelp(context,
					imgs[0].getWidth(), mCycleHelp);
			curImg = imgs[0];
			imgs[0].getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener()
					{
						@Override
						public void onGlobalLayout()
						{
							// Removing the listener first makes it run once; each image is then
							// made square by setting its height to its width.
							imgs[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
							mImageViewLoadHelp = UIConfige.createImageViewLoadHelp(context,
									imgs[0].getWidth(), mCycleHelp);
							for (ImageView img : imgs) {
								ViewHelp.setViewHeigth(img, img.getWidth());
							}
						}
					});
			for (int i = 0; i < imgs.length; i++) {
				imgs[i].setOnClickListener(this);
			}
			imgs[0].post(new Runnable()
			{
				@Override
				public void run()
				{
					mImageSelectHelp = new ImageSelectHelp(getActivity(), null,
							requestCodeADDIMAGE, requestCodeADDCarmen,
							1000, 1000, 0)
					{
						@Override
						protected void onCompresFinish(boolean isSuccess, String source,
								String target, int index)
						{
							// The target path is stored as the tag so getImages includes it in the
							// upload the next line starts.
							mImageViewLoadHelp.setImage(curImg, target);
							curImg.setTag(target);
							oldUpdatePhotoTask = new UpdatePhotoTask(ManCenterFragment.this.getActivity()
									.getApplicationContext());
							oldUpdatePhotoTask.exec();
						}
					};
				}
			});
			// Registers with the fragment's CycleHelp, passed in from holdCycleHelp.
			mCycleHelp.joinManage(this);
		}

		@Override
		public void onClick(View v)
		{
			mImageSelectHelp.startSelectBoth(1);
			MainActivity.startActivityForResult(ManCenterFragment.this);
		}

		public boolean onActivityResult(int requestCode, int resultCode, Intent data)
		{
			return mImageSelectHelp.onActivityResult(requestCode, resultCode, data);
		}

		/**
		 * Collects the tag string of each image that has one and skips untagged images; with only
		 * the head image the result holds 0 or 1 paths.
		 */
		public String[] getImages()
		{
			List<String> ss = new ArrayList<String>();
			for (ImageView img : imgs) {
				if (img.getTag() != null) {
					ss.add(img.getTag().toString());
				}
			}
			return ss.toArray(new String[ss.size()]);
		}

		public boolean check()
		{
			// True only when exactly one image path is tagged.
			return CollectionHelp.getSize(getImages()) == 1;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Relies on addAble having been created in onViewCreated.
		addAble.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Latest upload task. onEnd clears it only while it still points at that same task, so an
	 * older task ending cannot drop a newer task's reference.
	 */
	private UpdatePhotoTask oldUpdatePhotoTask;

	private class UpdatePhotoTask
			extends AutoAuthoTask<Object[], String, ResponEntity<Void>>
	{
		private ProgressData<String> mProgressData;
		private ProgressDialog progressDialog;

		public UpdatePhotoTask(Context c)
		{
			super(UpdatePhotoTask.class.getName(), c, mTaskCollection);
		}

		public int exec()
		{
			// Param order is the application and then the tagged image paths, read in the same
			// order by onExecuting.
			return super.execTask(new Object[]
			{ManCenterFragment.this.getActivity().getApplication(),
			addAble.getImages()});
		}

		@Override
		public void onPreExecute()
		{
			oldUpdatePhotoTask = this;
			super.onPreExecute();
			progressDialog = ViewHelp.showTaskProgressBar(ManCenterFragment.this.activity, "提交图片", false,
					this, null);
		}

		@Override
		public void onProgressUpdate(ProgressData<String> pd)
		{
			super.onProgressUpdate(pd);
			// progressDialog is nulled in onEnd, so progress that arrives late is ignored.
			if (progressDialog != null) {
				if (pd != null) {
					progressDialog.setMessage(pd.getData());
				}
			}
		}

		@Override
		public ProgressData<String> getDataInstance(boolean isNew)
		{
			// Reuses one ProgressData instance unless a new one is requested or none exists yet.
			if (isNew || mProgressData == null) {
				mProgressData = new ProgressDataImpl<String>();
			}
			return mProgressData;
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param)
		{
			int paramIndex = -1;
			Context c = (Context) param[++paramIndex];
			String[] images = (String[]) param[++paramIndex];
			return ResponEntity.fromJson(
					Api.get_man_photo_upload_task(c, images, this, this), null);
		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel)
		{
			if (oldUpdatePhotoTask == this) {
				oldUpdatePhotoTask = null;
			}
			progressDialog = null;
			ViewHelp.disTaskProgressBar(this);
			// The response tip shows after both success and failure, unless the task was cancelled
			// or the fragment is exiting.
			if (!isCancel && !ManCenterFragment.this.isExit()) {
				if (r.isSuccess()) {

				}
				r.showTips(ManCenterFragment.this.activity);
			}
		}
	}

	/**
	 * Gson model of the my-centre response; the fields map to the JSON keys of the same names.
	 */
	private static class MyCenterTo
	{
		@SerializedName("job")
		public String job;
		@SerializedName("portrait")
		public String portrait;
		@SerializedName("real_name")
		public String real_name;
		@SerializedName("store_name")
		public String store_name;

		public String getJob()
		{
			// For example, job "1" gives 店长 and "2" gives 店员; anything else, including null, gives
			// an empty string, because TextUtils.equals accepts null.
			return TextUtils.equals("1", job) ? "店长" : (TextUtils.equals("2", job) ? "店员" : "");
		}
	}

}
