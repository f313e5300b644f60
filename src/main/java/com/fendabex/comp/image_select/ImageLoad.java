package com.fendabex.comp.image_select;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loads the album thumbnails for the image-select screens.
 */
public interface ImageLoad {
    /**
     * Starts loading the image of imageUrl into iv.
     */
    void startLoadImage(ImageView iv, String imageUrl);

    /**
     * Returns the image if it is in the memory cache, else null.
     */
    Drawable getCacheImage(String imageUrl);

    /**
     * Shows the loading picture.
     */
    void setImageLonging(ImageView iv);

    /**
     * Thumbnail width in pixels.
     */
    int getWidth();
}
