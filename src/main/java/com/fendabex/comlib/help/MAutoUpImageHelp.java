/*
 * Combines image picking with automatic upload: subclasses supply the upload step and the list
 * that must survive a state save. startSelectImage lazily builds one selection helper whose result
 * callback adds the chosen files to an optional image strip and then hands them to autoUpImage.
 * Activity results reach that helper through onActivityResult, which needs startSelectImage to
 * have run first. Saved state goes into an application-wide object store under the subclass's tag
 * rather than into the Bundle.
 */
package com.fendabex.comlib.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.im.UpFileHelp;
import com.fendabex.comlib.im.UpFileServer;
import com.fendabex.comlib.image_select.ui.HorizobtalADDImageLsLabelView;

import java.util.List;

/**
 * 图片上传和选择凑在一起
 *
 */
public abstract class MAutoUpImageHelp extends UpFileHelp implements CycleHelp.ActivityResultAble,CycleHelp.SaveInstanceStateAble {

	private final  int REQUEST_CODE_ADDIMAGE;
	private final  int REQUEST_CODE_ADDCarmen;
	private final int IMAGE_MAX_COUNT;
	public MAutoUpImageHelp(Context mContext,OnTipsProgresAble mGetTipsViewAble,CycleHelp cycleHelp,final int REQUEST_CODE_ADDIMAGE,int REQUEST_CODE_ADDCarmen,int IMAGE_MAX_COUNT) {
		super(mContext,mGetTipsViewAble);
		this.REQUEST_CODE_ADDIMAGE=REQUEST_CODE_ADDIMAGE;
		this.REQUEST_CODE_ADDCarmen=REQUEST_CODE_ADDCarmen;
		this.IMAGE_MAX_COUNT=IMAGE_MAX_COUNT;
		// Registers this object with the given CycleHelp; the class implements its
		// ActivityResultAble and SaveInstanceStateAble interfaces, which the overrides below
		// fulfil.
		cycleHelp.addCheckResult(CycleHelp.CheckObjectAble(this));
	}
	private ImageSelectNotCompHelp mImageSelectHelp;
	public void startSelectImage(Fragment f,boolean isSetLabel){
		startSelectImage(f,null,isSetLabel);
	}
	/**
	 * 启动图片选择  将会自动添加到控件上显示  并自动开启上传
	 * @param f
	 */
	public void startSelectImage(Fragment f,final HorizobtalADDImageLsLabelView imgs,boolean isSetLabel){
		// The helper is built only on the first call, so the fragment's activity, the image view
		// and isSetLabel from that call stay captured; later calls reuse it and their imgs and
		// isSetLabel are ignored.
		if(mImageSelectHelp==null)
			mImageSelectHelp=new ImageSelectNotCompHelp(f.getActivity(), REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen,isSetLabel) {
				@Override
				public void onResult(FileEntity[] ls) {
					super.onResult(ls);
					if(imgs!=null)
						imgs.addImage(ls);
					MAutoUpImageHelp.this.onImageSelectResult(ls);
				}
			};
		mImageSelectHelp.startSelectBoth(f, IMAGE_MAX_COUNT);
	}
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false while no selection has been started, so the result is left to other
		// handlers.
		return mImageSelectHelp!=null?mImageSelectHelp.onActivityResult(requestCode,resultCode,data):false;
	}
	protected void onImageSelectResult(FileEntity[] ls){
		autoUpImage(ls);
	}
	/**
	 * 自动上传图片
	 * @param ls
	 */
	protected abstract void autoUpImage(FileEntity[] ls);
	@Override
	public void onSaveInstanceState(Bundle outState) {
		MyApplicationL.getInstance(getContext()).setObj(getSaveListTag(), getSaveList());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Takes the list back out of the application store under the same tag used when saving, so
		// getSaveListTag must return the same value at both times.
		onRestoreList((List<FileEntity>) MyApplicationL.getInstance(getContext()).removeObj(getSaveListTag()));
	}

	@Override
	public void destroy() {
		FXBM.D();
		super.destroy();
	}

	/**
	 * 使用 MAutoUpImageHelp 必须加sharedata 需要存储到内存
	 * @return
	 */
	protected abstract String getSaveListTag();
	protected abstract void onRestoreList(List<FileEntity> saveList);
	protected abstract List<FileEntity> getSaveList();
	public static void InitHorizobtalADDImageLsLabelView(final HorizobtalADDImageLsLabelView imgs,final int IMAGE_MAX_COUNT){
		// Converts 100dp to pixels for the current screen, e.g. 200 px at a density of 2.0.
		final int imagew=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,imgs.getContext().getResources().getDisplayMetrics());
		imgs.init(imagew);
		imgs.setOnDeleteImageAfterListener(new HorizobtalADDImageLsLabelView.OnDeleteImageAfterListener() {
			@Override
			public void onRemove(String imgUrl, FileEntity ibe) {
				// After a removal the add button reappears only while fewer than IMAGE_MAX_COUNT
				// images remain, e.g. with a maximum of 9 and 8 left it is shown.
				imgs.setIsShowAddBtn(imgs.getCount() < IMAGE_MAX_COUNT);
				// Any upload still running for the removed image's URL is cancelled, so a deleted
				// image is not uploaded.
				UpFileServer.UpImageTask task = UpFileServer.getUpIngTask(imgs.getContext(), ibe.imageUrl);
				if (task != null) {
					task.cancel();
				}
			}
		});
		imgs.setIsShowAddBtn(true);
		imgs.setIsShowCloseBtn(true);
	}
}
