/*
 * Concrete ImageViewLoadHelpAbs that supplies this library's drawable resources through the
 * defaultLoadingBitmap and defaultErrBitmap hooks. Each constructor passes its arguments unchanged
 * to the matching superclass constructor.
 */
package com.fendabex.comlib.help;

import android.content.Context;

import com.fendabex.comlib.R;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;

/**
 * 图片下载助手
 */
public class ImageViewLoadHelp extends ImageViewLoadHelpAbs {
    public ImageViewLoadHelp(Context c, int maxw, int maxh) {
        super(c, maxw, maxh);
    }

    public ImageViewLoadHelp(Context c, int defaulttargetw, CycleHelp ch) {
        super(c, defaulttargetw, ch);
    }

    public ImageViewLoadHelp(Context c, int defaulttargetw) {
        super(c, defaulttargetw);
    }

    public ImageViewLoadHelp(Context c, AsyncImageLoaderLs asyncImageLoaderLs, int maxw, int maxh) {
        super(c, asyncImageLoaderLs, maxw, maxh);
    }

    public ImageViewLoadHelp(Context c, AsyncImageLoaderLs asyncImageLoaderLs, int defaulttargetw) {
        super(c, asyncImageLoaderLs, defaulttargetw);
    }

    /**
     * Returns a resource id from this library's R.drawable; a subclass can override this or
     * defaultErrBitmap to supply a different drawable.
     */
    @Override
    protected int defaultLoadingBitmap() {
        return R.drawable.ic_bitmap_loading;
    }

    @Override
    protected int defaultErrBitmap() {
        return R.drawable.ic_bitmap_load_err;
    }
}
