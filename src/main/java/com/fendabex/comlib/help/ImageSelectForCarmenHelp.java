/*
 * Starts a camera app that shoots into a new MediaStore image entry, then reports to an
 * ImageSelectForCarmenHelpBC listener. startSelectCarmen creates the entry and keeps its Uri. The
 * host must forward onActivityResult, which deletes the entry on cancel or resolves it to a file
 * path for the listener.
 */
package com.fendabex.comlib.help;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.frame.file.FilePathHelp;

public class ImageSelectForCarmenHelp {
	private int requestCode;
	private Activity activity;
	private Fragment fragment;

	/**
	 * 构造函数
	 * @param activity
	 */
	public ImageSelectForCarmenHelp(Activity activity, int REQUEST_CODE_ADDCarmen) {
		this.requestCode = REQUEST_CODE_ADDCarmen;
		this.activity = activity;
	}

	/**
	 * 构造函数
	 * @param fragment
	 */
	public ImageSelectForCarmenHelp(Fragment fragment, int REQUEST_CODE_ADDCarmen) {
		// The fragment's activity is captured once here, so the fragment must already be attached.
		// The fragment is kept so that the camera result is delivered to it.
		this(fragment.getActivity(),REQUEST_CODE_ADDCarmen);
		this.fragment = fragment;
	}
	/**
	 * 获得相机的uri
	 */
	private Uri carmenFileUri;

	/**
	 * 在参与使用代码中调用这个方法来启动
	 */
	public boolean startSelectCarmen() {
		// Inserting empty ContentValues creates the entry the camera writes into. onActivityResult
		// needs its Uri again.
		carmenFileUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		boolean issuccess = false;
		if (fragment != null) {
			issuccess = ExtendsApp.startAmeraApp(fragment, carmenFileUri, requestCode);
		} else {
			issuccess = ExtendsApp.startAmeraApp(activity, carmenFileUri, requestCode);
		}
		return issuccess;
	}

	/**
	 * 在调用Activity调用这个方法
	 *
	 * @param requestCode
	 * @param resCode
	 * @param data
	 * @return 是否是自己的代码
	 */
	public boolean onActivityResult(int requestCode, int resCode, Intent data) {
		// On a non-OK result for this request code, the listener is told and the empty entry is
		// deleted, but false is still returned.
		if (Activity.RESULT_OK != resCode) {
			if (this.requestCode == requestCode) {
				if (imageSelectForCarmenHelpBC != null) {
					imageSelectForCarmenHelpBC.onImageSelectForCarmenCancel();
				}
				activity.getContentResolver().delete(carmenFileUri, null, null);
			}
			return false;
		}

		if (this.requestCode == requestCode) {
			String img_uri = FilePathHelp.uriToFilepath(carmenFileUri, activity);
			// The listener gets the photo's media-store Uri and its file path; the Uri is cleared
			// after the callback.
			onImageSelectForCarmen(carmenFileUri, img_uri);
			carmenFileUri = null;
		} else {
			return false;
		}
		return true;
	}

	private ImageSelectForCarmenHelpBC imageSelectForCarmenHelpBC;

	public interface ImageSelectForCarmenHelpBC{
		void onImageSelectForCarmenCancel();

		void onImageSelectForCarmen(final Uri carmenFileUri, final String imagePath);
	}

	public void setImageSelectForCarmenHelpBC(ImageSelectForCarmenHelpBC imageSelectForCarmenHelpBC) {
		this.imageSelectForCarmenHelpBC = imageSelectForCarmenHelpBC;
	}

	/**
	 * 拍照完成后回调
	 *
	 * @param carmenFileUri
	 * @param imagePath
	 */
	protected void onImageSelectForCarmen(Uri carmenFileUri, String imagePath) {
		if (imageSelectForCarmenHelpBC != null) {
			imageSelectForCarmenHelpBC.onImageSelectForCarmen(carmenFileUri, imagePath);
		}

	}
}
