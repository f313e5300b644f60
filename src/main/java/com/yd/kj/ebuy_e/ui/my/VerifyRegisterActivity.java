/*
 * Collects two verification photos and uploads them, then moves to the waiting screen.
 * ImageAddAble owns the two image slots. A click on a slot records it and starts image selection.
 * The activity result is passed back through the fragment, and the compressed file path is stored
 * as that slot's tag. The next button starts a SubmitTask that sends the tagged paths, shows
 * progress in a dialog, and on success opens VerifyWaitRegisterActivity with job DZ. The
 * fragment's built-in load is left empty.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageSelectHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.PerfectRegisterTo;
import com.yd.kj.ebuy_e.ui.UIConfige;

import java.util.ArrayList;
import java.util.List;

public class VerifyRegisterActivity extends BaseFragmentWrapActivity
{
	/**
	 * Request codes given to ImageSelectHelp. The fragment's onActivityResult hands every result
	 * back to it.
	 */
	private static final int	requestCodeADDIMAGE	= 1;
	private static final int	requestCodeADDCarmen	= 2;
	@Override
	protected Fragment createFragment(Bundle savedInstanceState)
	{
		return VerifyRegisterFragment.getInstance();
	}

	public static class VerifyRegisterFragment extends LoadFragmentNormal<Object[]> implements View.OnClickListener
	{
		public static VerifyRegisterFragment getInstance()
		{
			VerifyRegisterFragment f = new VerifyRegisterFragment();
			return f;
		}

		@Override
		protected void initData()
		{
			super.initData();
		}

		private TextView	tv_verify_register_upload01;
		private TextView	tv_verify_register_upload02;
		private ImageView[]	mImgs;
		/**
		 * Created in onViewCreated; onActivityResult and SubmitTask.exec both go through it.
		 */
		ImageAddAble able;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfromForceAttachBack(this);
			
			ImageView img_verify_upload01 = (ImageView) findViewById(R.id.img_verify_upload01);
			ImageView img_verify_upload02 = (ImageView) findViewById(R.id.img_verify_upload02);
			mImgs = new ImageView[] { img_verify_upload01, img_verify_upload02 };

			able = new ImageAddAble(getActivity(), mImgs, holdCycleHelp(), requestCodeADDIMAGE, requestCodeADDCarmen);
			
			findViewById(R.id.tv_register_next).setOnClickListener(this);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Forwards every result, whatever its request code; the selection helper decides
			// whether the result is its own.
			able.onActivityResult(requestCode, resultCode, data);
		}


		/**
		 * Ties a set of ImageViews to image selection. Each view's tag holds its compressed image
		 * path, and getImages reads those tags back.
		 */
		public class ImageAddAble implements View.OnClickListener
		{
			private ImageSelectHelp		mImageSelectHelp;
			private ImageView			curImg;
			private ImageView[]			imgs;
			private ImageViewLoadHelp	mImageViewLoadHelp;

			public ImageAddAble(final Activity a, ImageView[] img, final CycleHelp mCycleHelp, final int requestCodeADDIMAGE,
					final int requestCodeADDCarmen)
			{
				final Activity context = a;
				this.imgs = img;
				// Built with the width as it is during construction. The layout listener replaces
				// it with the measured width.
				this.mImageViewLoadHelp = UIConfige.createImageViewLoadHelp(context, imgs[0].getWidth(), mCycleHelp);
				imgs[0].getViewTreeObserver()
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// Removed first, so the body runs on the first layout pass only.
						imgs[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
						mImageViewLoadHelp = UIConfige.createImageViewLoadHelp(context, imgs[0].getWidth(), mCycleHelp);
						for (ImageView img : imgs)
						{
							// Each slot is made square: its height is set to its own measured
							// width.
							ViewHelp.setViewHeigth(img, img.getWidth());
						}
					}

				});
				for (int i = 0; i < imgs.length; i++)
				{
					imgs[i].setOnClickListener(this);
				}
				
				// The selection helper is built on the view's message queue, after the constructor
				// has returned.
				imgs[0].post(new Runnable()
				{
					@Override
					public void run()
					{
						mImageSelectHelp = new ImageSelectHelp(null, VerifyRegisterFragment.this,
								requestCodeADDIMAGE, requestCodeADDCarmen,
								1000, 1000, 0)
						{
							@Override
							protected void onCompresFinish(boolean isSuccess, String source, String target, int index)
							{
								// curImg is the slot clicked last. Its tag gets the compressed
								// path that getImages collects.
								mImageViewLoadHelp.setHasImagScaleType(ImageView.ScaleType.FIT_XY);
								mImageViewLoadHelp.setImage(curImg, target);
								curImg.setTag(target);
							};
						};
					}
				});

				// 加入回收策略
				mCycleHelp.joinManage(this);
			}

			@Override
			public void onClick(View v)
			{
				// Remembered so onCompresFinish knows which slot gets the result.
				curImg = (ImageView) v;
				mImageSelectHelp.startSelectBoth(1);
			}

			public boolean onActivityResult(int requestCode, int resultCode, Intent data)
			{
				return mImageSelectHelp.onActivityResult(requestCode, resultCode, data);
			}

			public String[] getImages()
			{
				// Follows the order of imgs and skips slots with no tag. If only the second slot
				// has an image, the result has one element.
				List<String> ss = new ArrayList<String>();

				for (ImageView img : imgs)
				{
					if (img.getTag() != null)
					{
						ss.add(img.getTag().toString());
					}
				}
				return ss.toArray(new String[ss.size()]);
			}

			public boolean check()
			{
				return CollectionHelp.getSize(getImages()) == 4;
			}
		}
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tv_register_next:
					// oldSubmitTask stays set while a submit is running, so repeated taps start
					// only one upload.
					if (oldSubmitTask == null)
					{
						oldSubmitTask = new SubmitTask(activity);
						oldSubmitTask.exec();
					}
					break;

				default:
					break;
			}
		}


		private SubmitTask	oldSubmitTask;

		/**
		 * Background upload of the selected images, with a progress dialog. It clears
		 * oldSubmitTask when it ends.
		 */
		private class SubmitTask extends AutoAuthoTask<Object[], String, ResponEntity<Void>>
		{
			private ProgressData<String> mProgressData;
			private ProgressDialog d;

			public SubmitTask(Context c)
			{
				super(SubmitTask.class.getName(), c, VerifyRegisterFragment.this.mTaskCollection);
			}

			public int exec()
			{
				// The array order (context, then image paths) must match the unpacking in
				// onExecuting.
				return super.execTask(new Object[] { VerifyRegisterFragment.this.getActivity().getApplication(), able.getImages()});
			}

			@Override
			public void onPreExecute()
			{
				// Set here as well as in onClick, so the guard also holds when the task starts by
				// another path.
				oldSubmitTask = this;
				super.onPreExecute();
				d = ViewHelp.showTaskProgressBar(VerifyRegisterFragment.this.activity, "提交图片", false, this, null);
			}

			@Override
			public void onProgressUpdate(ProgressData<String> pd)
			{
				super.onProgressUpdate(pd);
				if (d != null && pd != null)
				{
					d.setMessage(pd.getData());
				}
			};

			@Override
			public ProgressData<String> getDataInstance(boolean isNew)
			{
				// The same progress object is reused unless a new one is requested.
				if (isNew || mProgressData == null)
				{
					mProgressData = new ProgressDataImpl<String>();
				}
				return mProgressData;
			}

			@Override
			public ResponEntity<Void> onExecuting(Object[] param)
			{
				{
					int ip = -1;
					{
						ip++;
						Context c = (Context) param[ip]; 
						ip++;
						String[] images = (String[]) param[ip];
						return ResponEntity.fromJson(Api.apply_verify_register_upload(c, images, this, this), null);
					}
				}
			}

			@Override
			public void onEnd(ResponEntity<Void> r, boolean isCancel)
			{
				// Cleared only if the field still points to this task, so a newer task's reference
				// is kept.
				if (oldSubmitTask == this)
				{
					oldSubmitTask = null;
				}
				this.d = null;
				ViewHelp.disTaskProgressBar(this);

				if (!isCancel)
				{
					// No tips or dialog are shown once the fragment has exited.
					if (!VerifyRegisterFragment.this.isExit())
					{
						r.showTips(VerifyRegisterFragment.this.activity);
						if (r.isSuccess())
						{
							ViewHelp.showAlertTipsDialog(VerifyRegisterFragment.this.activity, StringUtils.isEmpty(r.getMsg()) ? "提交成功" : r.getMsg(),
									"确定", new Runnable()
							{
								@Override
								public void run()
								{
									// The verify screen finishes before the waiting screen starts,
									// with job fixed to DZ.
									VerifyRegisterFragment.this.getActivity().finish();
									Intent intent = new Intent(VerifyRegisterFragment.this.getActivity(), VerifyWaitRegisterActivity.class);
									intent.putExtra("job", PerfectRegisterTo.DZ);
									VerifyRegisterFragment.this.getActivity().startActivity(intent);
								}
							});
						}
					}
				}
			}
		}

		@Override
		protected int configLayoutResID()
		{
			return R.layout.fragment_verify_register;
		}

		@Override
		protected Object[] getParam()
		{
			// The fragment's own load has no parameters and no request. Only SubmitTask talks to
			// the server.
			return null;
		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa)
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

	}
}
