/*
 * Abstract picker that gets images from a camera or an album chooser, compresses each through
 * ImageCompression and reports every result to onCompresFinish with its index. startSelectBoth
 * offers the camera/album choice, and startSelectCarmen and startSelectImage launch directly. The
 * host forwards onActivityResult, which routes by the two request codes. Compressed outputs are
 * remembered so that deleteCacheFile can remove them.
 */
package com.fendabex.comlib.help;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.Config;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.task.ImageCompression;
import com.fendabex.frame.file.FilePathHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 直接到后台压缩图片的
 * 图片选择帮助类，两个重载的构造函数可以得到不同的效果
 */
public abstract class ImageSelectHelp {
	private int REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen;

	private int max_w = 0, max_h = 0;
	/**
	 * 最多选几张
	 */
	private int Max_Choose;

	/**
	 *
	 * @param activity 用在FragmentActivity与Fragment复用的时候
	 */
	public ImageSelectHelp(Activity activity, int REQUEST_CODE_ADDIMAGE, int REQUEST_CODE_ADDCarmen) {
		this(activity, null, REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen, 0, 0, 0);
	}

	private Activity activity;
	private Fragment fragment;


	/**
	 *
	 * @param activity
	 * @param fragment
	 * @param quality  压缩质量，1——100
	 */
	public ImageSelectHelp(Activity activity, Fragment fragment, int REQUEST_CODE_ADDIMAGE, int REQUEST_CODE_ADDCarmen, int max_w, int max_h, int quality) {
		this.REQUEST_CODE_ADDIMAGE = REQUEST_CODE_ADDIMAGE;
		this.REQUEST_CODE_ADDCarmen = REQUEST_CODE_ADDCarmen;
		this.activity = activity;
		this.quality = quality;
		this.max_h = max_h;
		this.max_w = max_w;
		this.fragment = fragment;
		// A fragment replaces the activity argument with its own activity, so the fragment must be
		// attached when this runs.
		if (fragment != null) {
			this.activity = fragment.getActivity();
		}
		// A quality below 1 becomes 100. The short constructors pass 0, so they get 100; a quality
		// of 80 stays 80.
		if (this.quality < 1) {
			this.quality = 100;
		}

	}

	/**
	 *
	 * @param fragment
	 */
	public ImageSelectHelp(Fragment fragment, int REQUEST_CODE_ADDIMAGE, int REQUEST_CODE_ADDCarmen) {
		this(null, fragment, REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen,0,0,0);
	}
	/**
	 *
	 * @param fragment
	 * @param quality  压缩质量，1——100
	 */
	public ImageSelectHelp(Fragment fragment, int REQUEST_CODE_ADDIMAGE, int REQUEST_CODE_ADDCarmen,int max_w ,int max_h,int quality) {
		this(null, fragment, REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen,max_w,max_h,quality);
	}

	/**
	 *
	 * @param activity
	 * @param quality  压缩质量，1——100
	 */
	public ImageSelectHelp(Activity activity, int REQUEST_CODE_ADDIMAGE, int REQUEST_CODE_ADDCarmen,int max_w ,int max_h,int quality) {
		this(activity, null, REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen,max_w,max_h,quality);
	}


	public void startSelectBoth(final int Max_Choos) {
		this.Max_Choose = Max_Choos;
		// Index 0 is the camera entry and 1 the album entry. Max_Choose is read when the album is
		// chosen.
		ViewHelp.showSingleChoiceList(activity, new String[]{"相机", "相册"}, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					startSelectCarmen();
				} else if (which == 1) {
					startSelectImage(Max_Choose);
				}
			}
		});
	}

	/**
	 * 在参与使用代码中调用这个方法来启动
	 */
	public void startSelectCarmen() {
		// Creates an empty MediaStore image entry for the camera to fill, and keeps its Uri for
		// onActivityResult.
		carmenFileUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		boolean issuccess = false;
		if (fragment != null) {
			issuccess = ExtendsApp.startAmeraApp(fragment, carmenFileUri, REQUEST_CODE_ADDCarmen);
		} else {
			issuccess = ExtendsApp.startAmeraApp(activity, carmenFileUri, REQUEST_CODE_ADDCarmen);
		}
		if (!issuccess) {
			ViewHelp.showTips(activity, "你为什么没有相机？");
		}
	}

	/**
	 * 获得相机的uri
	 */
	private Uri carmenFileUri;

	/**
	 * 在参与使用代码中调用这个方法来启动
	 * 选择一张照片或N张照片
	 * @param Max_Choose
	 */
	public void startSelectImage(int Max_Choose) {
		this.Max_Choose = Max_Choose;
		boolean issuccess = false;
		// A fragment is used when present, so that the result reaches the fragment rather than the
		// activity.
		if (fragment != null) {
			issuccess = ExtendsApp.startImageChooseApp(fragment, false, REQUEST_CODE_ADDIMAGE, Max_Choose);
		} else {
			issuccess = ExtendsApp.startImageChooseApp(activity, false, REQUEST_CODE_ADDIMAGE, Max_Choose);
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
		if (Activity.RESULT_OK != resCode) {
			// A cancelled camera request deletes the empty entry made in startSelectCarmen. Every
			// non-OK result returns false.
			if (requestCode == REQUEST_CODE_ADDCarmen) {
				activity.getContentResolver().delete(carmenFileUri, null, null);
			}
			return false;
		}
		if (requestCode == REQUEST_CODE_ADDIMAGE && data != null) {
			// A multi-select result arrives as a "datas" array of FileEntity, and each image is
			// compressed with its position as index.
			Parcelable[] ls = data.getParcelableArrayExtra("datas");
			if (ls != null) {
				FileEntity[] fs = new FileEntity[ls.length];
				for (int i = 0; i < fs.length; i++) {
					fs[i] = (FileEntity) ls[i];
					compImage(fs[i].imageUrl, i);
				}
			} else {
				//如果只选了一张照片单选无法得到，data显示为null
				if (data.getData() != null) {
					String img_uri = FilePathHelp.uriToFilepath(data.getData(), activity);
					compImage(img_uri, 0);
				}
			}
		} else if (requestCode == REQUEST_CODE_ADDCarmen) {
			//如果是相机
			String img_uri = FilePathHelp.uriToFilepath(carmenFileUri, activity);
			carmenFileUri = null;
			compImage(img_uri, 0);
		} else {
			return false;
		}

		return true;
	}

	private int quality = 0;

	private void compImage(String img_uri, final int index) {
		String directory = getDirForCompresSave();
		// With no width, height or quality limit, the source path is reported as both original and
		// result, and nothing is added to the delete list.
		if(max_w<=0 && max_h<=0 && quality<=0){//直接返回源文件
			onCompresFinish(true, img_uri, img_uri, index);
		}else{

			new ImageCompression() {

				@Override
				protected void onFinish(boolean isSuccess, String imgPathOld, String imgPathNew) {
					// Each output path is recorded whether or not compression succeeded.
					if (allNeedDeleteFiles == null) {
						allNeedDeleteFiles = new ArrayList<String>();
					}
					allNeedDeleteFiles.add(imgPathNew);
					ImageSelectHelp.this.onCompresFinish(isSuccess, imgPathOld, imgPathNew, index);

				}
			}.compression(activity, img_uri, directory + FilePathHelp.GetRandomFileName(directory, ".jpeg"), max_w, max_h, quality);
		}
	}

	private List<String> allNeedDeleteFiles;

	public void deleteCacheFile() {
		if (allNeedDeleteFiles != null) {
			// The list is copied for DeleteTask and is not cleared, so a second call submits the
			// same paths again.
			String[] fs = allNeedDeleteFiles.toArray(new String[allNeedDeleteFiles.size()]);
			new DeleteTask(activity).execTask(fs);
		}
	}

	/**
	 * Subclasses may override this to choose where compressed JPEGs go. The random file name is
	 * appended directly to this string.
	 */
	protected String getDirForCompresSave(){
		return Config.getImageFileCache(activity);
	}
	/**
	 * Called per image with the source path, the compressed path and the image's index in the
	 * selection.
	 */
	protected abstract void onCompresFinish(boolean isSuccess, String imgFile, String imgFileSmall, int index);
}
