/*
 * Image pager dialog with a title bar: the factory stores the image array and start index in
 * arguments, and onViewCreated hands them to the parent's setImages. Each change of the current
 * page updates the title with position and count and registers that page's image view for a
 * context menu. The menu's single entry copies the page's local image file into the device image
 * store in a background task with a progress indicator. The left title button dismisses the
 * dialog.
 */
package com.fendabex.comlib.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.widget.ImageMultiShowDialogFragment;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.file.FilePathHelp;
import com.fendabex.frame.file.FileUtil;

import java.io.File;

public class ImageMultiShowFragment extends ImageMultiShowDialogFragment implements TitleBarView.TitlebarBC {
	private TitleBarView mTitleBarView;

	/**
	 * Arguments survive recreation, unlike constructor fields.
	 */
	public static ImageMultiShowFragment getInstance(final String images[], int curItem) {
		ImageMultiShowFragment f = new ImageMultiShowFragment();
		Bundle data = new Bundle();
		data.putStringArray("images", images);
		data.putInt("curItem", curItem);
		f.setArguments(data);
		return f;
	}

	public static void show(FragmentManager manager, final String images[], int curItem) {
		getInstance(images, curItem).show(manager, ImageMultiShowFragment.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.fendabex.comlib.R.layout.fragment_image_show, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTitleBarView = TitleBarView.initfrom(this);
		// Assumes creation through getInstance or show, which set these arguments.
		setImages(getArguments().getStringArray("images"), getArguments().getInt("curItem"));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// 自定义长按菜单
		super.onCreateContextMenu(menu, v, menuInfo);
		// No local file for the current page means no save entry is added.
		if (StringUtils.isEmpty(localImages[mViewPager.getCurrentItem()])) return;
		MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The page index is read at click time, so the page current then is saved.
				new SaveImageTask().execTask(new Object[] { activity.getApplicationContext(), localImages[mViewPager.getCurrentItem()] });
				return true;
			}
		};
		menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(handler);

	}

	@Override
	protected void onImagesChange() {}
	@Override
	protected void onCurItemChange(final int index) {
		Object t = mTitleBarView.getTag();
		// With tag "Photos" on page index 2 of 5 the title reads "Photos（3/5）"; a null tag leaves
		// only the count.
		mTitleBarView.text_title.setText((t == null ? "" : t.toString()) + "（" + (mViewPager.getCurrentItem() + 1) + "/" + mViewPager.getAdapter().getCount() + "）");

		View v = getImageWebView(index);
		// The page view may not exist yet, so registration is tried now and again on the next pass
		// of the message loop.
		if (v != null) registerForContextMenu(v);

		getView().post(new Runnable() {
			@Override
			public void run() {
				View v = getImageWebView(index);
				if (v != null) registerForContextMenu(v);
			}
		});
	}
	@Override
	public void onClickLeft(View v) {
		dismiss();
	}
	@Override
	public void onClickRight(View v) {
	}

	private class SaveImageTask extends ATask<Object[], Void, String> {
		public SaveImageTask() {
			// The task is keyed by class name plus a suffix and uses the application context.
			super(ImageMultiShowFragment.class.getName() + "saveImage", getActivity().getApplicationContext(), null);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			ViewHelp.showTaskProgressBar(getActivity(), "图片保存中...", false, this);
		}
		@Override
		public String onExecuting(Object[] param) {
			Context mContext = (Context) param[0];
			String filePath = (String) param[1];
			// Inserting an empty media row yields a target URI, which is turned into a file path
			// for the copy.
			Uri carmenFileUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			String targetPath = FilePathHelp.uriToFilepath(carmenFileUri, mContext);
			if (!FileUtil.CopyTo(mContext, Uri.fromFile(new File(filePath)), targetPath)) {
				// Returning null here suppresses the success message in onEnd.
				mContext.getContentResolver().delete(carmenFileUri, null, null);// 如果没有文件时，删除这条图片记录
				return null;
			}
			return targetPath;
		}

		@Override
		public void onEnd(String r, boolean isCancel) {
			// The progress indicator is dismissed in every outcome, cancellation included.
			ViewHelp.disTaskProgressBar(this);
			// This message is shown only when the copy succeeded and the task was not cancelled.
			if (isCancel || r == null) return;
			ViewHelp.showTipsViewLong(getActivity(), "图片已保存在您的相册中");
		}
	}

}
