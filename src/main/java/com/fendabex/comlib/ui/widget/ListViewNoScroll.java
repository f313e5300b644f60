package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.fendabex.comlib.R;

/**
 * A ListView that measures all its rows so it can sit inside another scrolling parent.
 */
public class ListViewNoScroll extends ListView {
	public ListViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelector(R.drawable.sl_common_selector);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// AT_MOST with a very large size lets the list take the full height of its rows; the shift
		// by 2 keeps the size within the bits a MeasureSpec can hold.
		int expandspec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandspec);

	}

	/**
	 * The list is measured to its full height, so it never scrolls itself and the parent handles scrolling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 本类不需要用listview的滚动条。。
		return super.onTouchEvent(ev);
	}
}
