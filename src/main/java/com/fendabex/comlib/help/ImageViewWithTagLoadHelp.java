/*
 * Concrete tag-based helper that hands each constructor form straight to its parent and supplies
 * this library's loading and load-error drawables as default placeholders. Forms without an
 * AsyncImageLoaderLs use the application's shared loader.
 */
package com.fendabex.comlib.help;

import android.view.View;

import com.fendabex.comlib.R;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;

public class ImageViewWithTagLoadHelp extends ImageViewWithTagLoadHelpAbs {

	public ImageViewWithTagLoadHelp(View containView, AsyncImageLoaderLs ma,
                                    int maxw, int maxh) {
		super(containView, ma, maxw, maxh);
	}

	public ImageViewWithTagLoadHelp(View containView, AsyncImageLoaderLs ma,
                                    int maxw) {
		super(containView, ma, maxw);
	}

	public ImageViewWithTagLoadHelp(View containView, int maxw, int maxh) {
		super(containView, maxw, maxh);
	}

	public ImageViewWithTagLoadHelp(View containView, int maxw) {
		super(containView, maxw);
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
