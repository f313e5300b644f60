/*
 * Picker that returns images uncompressed, as FileEntity arrays, through the overridable onResult.
 * When isSetLabel is set, the camera path opens a labelling camera screen through the app bridge.
 * Otherwise it uses a lazily created ImageSelectForCarmenHelp that calls back into this class. The
 * album path opens SelectImageActivity. The host forwards onActivityResult, which first offers the
 * result to the camera helper and then checks this class's two request codes.
 */
package com.fendabex.comlib.help;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.FileLabelEntity;
import com.fendabex.comlib.image_select.ui.SelectImageActivity;

/**
 * 不经压缩，在选择界面压缩，直接返回原图片的帮助类
 */
public class ImageSelectNotCompHelp implements ImageSelectForCarmenHelp.ImageSelectForCarmenHelpBC {
	private int REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen;
	private boolean isSetLabel;
	private int Max_Choose;
	private Activity activity;

	/**
	 * 重载的构造函数
	 * @param activity
	 */
	public ImageSelectNotCompHelp(Activity activity, int REQUEST_CODE_ADDIMAGE, int REQUEST_CODE_ADDCarmen,boolean isSetLabel) {
		this.REQUEST_CODE_ADDIMAGE = REQUEST_CODE_ADDIMAGE;
		this.REQUEST_CODE_ADDCarmen = REQUEST_CODE_ADDCarmen;
		this.activity = activity;
		this.isSetLabel =isSetLabel;
	}
	/**
	 * 返回一个上面有两个按钮的对话框，分别是相机和相册
	 * @param Max_Choos 最多选几张
	 */
	public void startSelectBoth(Fragment fragment, final int Max_Choos) {
		startSelectBoth(fragment, null, Max_Choos);
	}

	/**
	 * 返回一个上面有两个按钮的对话框，分别是相机和相册
	 * @param Max_Choos 最多选几张
	 */
	public void startSelectBoth(Activity activity, final int Max_Choos) {
		startSelectBoth(null, activity, Max_Choos);
	}

	/**
	 * 返回一个上面有两个按钮的对话框，分别是相机和相册
	 * @param Max_Choos 最多选几张
	 */
	public void startSelectBoth(final Fragment fragment, final Activity activity, final int Max_Choos) {
		this.Max_Choose = Max_Choos;
		// The dialog is shown on the given activity, or on the fragment's activity when activity
		// is null. Both values are captured for the click handler.
		ViewHelp.showSingleChoiceList(activity == null ? fragment.getActivity() : activity, new String[]{"相机", "相册"}, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					startSelectCarmen(fragment, activity);
				} else if (which == 1) {
					startSelectImage(fragment, activity, Max_Choose);
				}
			}
		});
	}

	/**
	 * 在参与使用代码中调用这个方法来启动
	 */
	public void startSelectCarmen(Fragment fragment) {
		startSelectCarmen(fragment, null);
	}
	/**
	 * 在参与使用代码中调用这个方法来启动
	 */
	public void startSelectCarmen(Activity activity) {
		startSelectCarmen(null, activity);
	}

	private ImageSelectForCarmenHelp mImageSelectForCarmenHelp;
	/**
	 * 在参与使用代码中调用这个方法来启动
	 */
	public void startSelectCarmen(Fragment fragment, Activity activity) {
		boolean issuccess = false;
		// In label mode the launch counts as successful without a check, and its result returns
		// under REQUEST_CODE_ADDCarmen to onActivityResult here.
		if (isSetLabel) {
			issuccess = true;
			if (fragment != null) {
				MyApplicationL.getInstance(fragment.getActivity()).getAppBridge().goImageSetLabelCameraActivity(fragment, REQUEST_CODE_ADDCarmen);
			} else {
				MyApplicationL.getInstance(activity).getAppBridge().goImageSetLabelCameraActivity(activity, REQUEST_CODE_ADDCarmen);
			}
		} else {
			// The helper is built once and bound to the fragment or activity of the first call.
			// Later calls reuse it even when given a different host.
			if (mImageSelectForCarmenHelp == null) {
				if (fragment != null) {
					mImageSelectForCarmenHelp = new ImageSelectForCarmenHelp(fragment, REQUEST_CODE_ADDCarmen);
				} else {
					mImageSelectForCarmenHelp = new ImageSelectForCarmenHelp(activity, REQUEST_CODE_ADDCarmen);
				}
				mImageSelectForCarmenHelp.setImageSelectForCarmenHelpBC(this);
			}
			issuccess = mImageSelectForCarmenHelp.startSelectCarmen();
		}
		if (!issuccess) {
			ViewHelp.showTips(activity, "你为什么没有相机？");
		}
	}

	/**
	 * 在参与使用代码中调用这个方法来启动
	 * 选择一张照片或N张照片
	 * @param Max_Choose
	 */
	public void startSelectImage(Fragment fragment, int Max_Choose) {
		startSelectImage(fragment, null, Max_Choose);
	}
	/**
	 * 在参与使用代码中调用这个方法来启动
	 * 选择一张照片或N张照片
	 * @param Max_Choose
	 */
	public void startSelectImage(Activity activity, int Max_Choose) {
		startSelectImage(null, activity, Max_Choose);
	}
	/**
	 * 在参与使用代码中调用这个方法来启动
	 * 选择一张照片或N张照片
	 * @param Max_Choose
	 */
	public void startSelectImage(Fragment fragment, Activity activity, int Max_Choose) {
		this.Max_Choose = Max_Choose;
		boolean issuccess = true;
		if(fragment!=null){
			SelectImageActivity.goSelectImageActivity(fragment, Max_Choose, isSetLabel, REQUEST_CODE_ADDIMAGE);
		}else{
			SelectImageActivity.goSelectImageActivity(activity, Max_Choose, isSetLabel, REQUEST_CODE_ADDIMAGE);
		}

		if (!issuccess) {
			ViewHelp.showTips(activity, "你的手机为什么应用这么少？");
		}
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
		// The camera helper claims only an OK result for its own request code. Its cancel case
		// returns false and then falls through to the non-OK check below.
		if(mImageSelectForCarmenHelp!=null){
			if(mImageSelectForCarmenHelp.onActivityResult(requestCode, resCode, data)){
				return true;
			}
		}
		if (Activity.RESULT_OK != resCode) {
			return false;
		}

		// A "datas" array of FileEntity goes to onResult unchanged. Without that array nothing is
		// reported, but true is still returned.
		if (requestCode == REQUEST_CODE_ADDIMAGE && data != null) {
			Parcelable[] ls = data.getParcelableArrayExtra("datas");
			if (ls != null) {
				FileEntity[] fs = new FileEntity[ls.length];
				for (int i = 0; i < fs.length; i++) {
					fs[i] = (FileEntity) ls[i];
				}
				onResult(fs);
			}
		} else if (requestCode == REQUEST_CODE_ADDCarmen) {
			//如果是相机
			if (isSetLabel) {
				// Label mode returns the label entity as "data" and the path as "imageUrl".
				// Outside label mode, the camera result was already handled by the helper above.
				FileLabelEntity curImageLabelEntity = (FileLabelEntity) data.getSerializableExtra("data");
				String imageUrl = data.getStringExtra("imageUrl");
				onResult(new FileEntity[]{new FileEntity(1, "", imageUrl, curImageLabelEntity)});
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Override to receive results; the default does nothing.
	 */
	public void onResult(FileEntity[] fs) {

	}
	@Override
	public void onImageSelectForCarmenCancel() {

	}

	@Override
	public void onImageSelectForCarmen(final Uri carmenFileUri, final String imagePath) {
		// Only imagePath is used; the media-store Uri is not needed here.
		onResult(new FileEntity[]{new FileEntity(1, "", imagePath, null)});
	}

}
