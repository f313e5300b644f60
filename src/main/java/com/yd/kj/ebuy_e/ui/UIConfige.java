/*
 * Static factories for ImageViewLoadHelp image loaders. The plain variant passes the CycleHelp to
 * the loader's constructor. The head variant sets center-crop as the loading image scale type. It
 * registers the loader with a CycleHelp only when one is given and CheckObjectAble yields a
 * result.
 */
package com.yd.kj.ebuy_e.ui;

import android.content.Context;
import android.widget.ImageView;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;

public class UIConfige {
	public static final ImageViewLoadHelp createImageViewLoadHelp(Context c,int maxw,CycleHelp mCycleHelp) {
		return new ImageViewLoadHelp(c, maxw, mCycleHelp);
	}
	
	/**
	 * 头像
	 */
	public static final ImageViewLoadHelp createImageViewLoadHelpHead(Context c,int maxw) {
		// Same as the three-argument version with no CycleHelp, so nothing is registered.
		return createImageViewLoadHelpHead(c, maxw, null);
	}
	/**
	 * 头像
	 */
	public static final ImageViewLoadHelp createImageViewLoadHelpHead(Context c,int maxw,CycleHelp mCycleHelp) {
		ImageViewLoadHelp headImageViewLoadHelp=new ImageViewLoadHelp(c, maxw);
		FXBM.D();
		headImageViewLoadHelp.setLoadingImagScaleType(ImageView.ScaleType.CENTER_CROP);
		headImageViewLoadHelp.setLoadingImagScaleType(ImageView.ScaleType.CENTER_CROP);
		headImageViewLoadHelp.setLoadingImagScaleType(ImageView.ScaleType.CENTER_CROP);
		
		if(mCycleHelp!=null){
			CycleHelp.CheckResult cr=CycleHelp.CheckObjectAble(headImageViewLoadHelp);
			// Registration is skipped when CheckObjectAble returns null.
			if(cr!=null)
				mCycleHelp.addCheckResult(cr);
		}
		return headImageViewLoadHelp;
	}
}
