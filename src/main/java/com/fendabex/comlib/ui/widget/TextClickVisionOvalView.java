/*
 * Draws the press highlight of TextClickVisionView as a circle instead of a rectangle.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class TextClickVisionOvalView extends TextClickVisionView {

	public TextClickVisionOvalView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextClickVisionOvalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextClickVisionOvalView(Context context) {
		super(context);
	}

	@Override
	protected void onDrawClickVision(Canvas canvas) {
		// Centered in the view with a radius of half the width, so a 100 by 60 view gets a circle
		// of radius 50 that extends past the top and bottom.
		canvas.drawCircle(getWidth()/2f, getHeight()/2f, getWidth()/2f, p);
	}

}
