/*
 * An ImageView that copies every visibility change onto its parent, so hiding the image also hides
 * the container around it.
 */
package com.fendabex.comlib.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ImageViewBackage extends ImageView {
    public ImageViewBackage(Context context) {
        super(context);
        initView();
    }

    public ImageViewBackage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImageViewBackage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
    }

    @Override
    public void setVisibility(int visibility) {
        // The view must have a View parent when this is called, since the parent is cast and used
        // directly.
        super.setVisibility(visibility);
        ((View) getParent()).setVisibility(visibility);
    }
}
