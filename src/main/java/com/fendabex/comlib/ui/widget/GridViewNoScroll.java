/*
 * GridView with a common selector that reports the full height of all its rows instead of
 * scrolling them.
 */
package com.fendabex.comlib.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import com.fendabex.comlib.R;

/**
 * 不能滚动的GridView
 */
public class GridViewNoScroll extends GridView {

	public GridViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelector(R.drawable.sl_common_selector);
	}

	public GridViewNoScroll(Context context) {
		super(context);
		setSelector(R.drawable.sl_common_selector);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public GridViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSelector(R.drawable.sl_common_selector);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with this very large bound lets the grid measure every row and take their total
		// height; the width spec passes through unchanged.
		int expandspec = MeasureSpec
				.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandspec);
	}

}
