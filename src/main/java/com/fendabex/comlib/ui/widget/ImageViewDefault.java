/*
 * A rounded image view that defaults to centre-crop scaling and ignores setCornerRadius, because
 * its override leaves the radius unchanged.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.makeramen.RoundedImageView;

public class ImageViewDefault extends RoundedImageView {


    public ImageViewDefault(Context context) {
        this(context, null);
    }

    public ImageViewDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void setCornerRadius(float cornerRadius) {
    }
}
