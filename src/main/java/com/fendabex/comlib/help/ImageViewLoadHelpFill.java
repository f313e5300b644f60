/*
 * Concrete fill-width helper that supplies this library's loading and load-error drawables as the
 * default placeholders.
 */
package com.fendabex.comlib.help;

import android.content.Context;

import com.fendabex.comlib.R;

public class ImageViewLoadHelpFill extends ImageViewLoadHelpFillAbs {

	public ImageViewLoadHelpFill(Context c, int maxw, int maxh) {
		super(c, maxw, maxh); 
	}

	public ImageViewLoadHelpFill(Context c, int maxw) {
		super(c, maxw); 
	}
	@Override
	protected int defaultLoadingBitmap() {
		return R.drawable.ic_bitmap_loading;
	}

	@Override
	protected int defaultErrBitmap() {
		return R.drawable.ic_bitmap_load_err;
	}

}
