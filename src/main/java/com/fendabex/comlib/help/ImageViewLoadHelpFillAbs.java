/*
 * Sizes each view's height so the drawable spans maxw at its own aspect ratio, and shows loaded
 * images with FIT_CENTER.
 */
package com.fendabex.comlib.help;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class ImageViewLoadHelpFillAbs extends ImageViewLoadHelpAbs{

	public ImageViewLoadHelpFillAbs(Context c, int maxw, int maxh) {
		super(c, maxw, maxh);
		setHasImagScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public ImageViewLoadHelpFillAbs(Context c, int maxw) {
		this(c, maxw, maxw); 
	}
	
	@Override
	protected void setImage(ImageView iv, Drawable d, boolean isdowning, String imageUrl) {
		// Placeholders and cleared views fall back to WRAP_CONTENT. Example: maxw 300 and a
		// 600x400 drawable give scale 0.5, so the height is 200.
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (d != null && iv != null) {
			// height scaled so the drawable fills maxw at its aspect ratio
			float scale = ( maxw) / (float) d.getIntrinsicWidth();
			h = (int) (d.getIntrinsicHeight() * scale);
		}
		ViewGroup.LayoutParams ivl = iv.getLayoutParams();
		if (ivl == null) {
			// Views without layout params get fill-parent width.
			ivl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, h);
		}
		ivl.height = h;
		iv.setLayoutParams(ivl);
		super.setImage(iv, d, isdowning, imageUrl);
	}

}
