/*
 * Fills the generic add-image grid with String image paths or URLs, and loads each one through the
 * ImageViewLoadHelp the item is bound with.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fendabex.comlib.help.ImageViewLoadHelp;

/**
 * 图片路径的添加图片表格
 */
public class VAddImageLsView extends AbsVAddImageLsView<String> {

    public VAddImageLsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VAddImageLsView(Context context) {
        super(context);
    }

    /**
     * Returns null, not an empty array, when no images are held.
     */
    @Override
    public String[] getImageArray() {
        // Copies the held list into a new array of exactly its size, so changing the array leaves
        // images untouched.
        return images == null ? null : images.toArray(new String[images.size()]);
    }

    @Override
    protected void binDataToItemView(View root, ImageViewLoadHelp mImageViewLoadHelp2, ImageView img, String imageUrl) {
        mImageViewLoadHelp2.setImage(img, imageUrl);
    }
}
