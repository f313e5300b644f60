/*
 * Draws a faint dark overlay over a clickable text view while it is pressed. onTouchEvent sets
 * isClick on down and clears it on up or cancel, invalidating each time. onDraw then paints the
 * overlay through onDrawClickVision, which subclasses override to change its shape.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 提供点击事件的特效，闪一下效果
 * 
 */
public class TextClickVisionView extends TextView {

	/**
	 * Created lazily on the first pressed draw as black with alpha 25 of 255. It is null before
	 * that, so subclasses should use it only inside onDrawClickVision.
	 */
	protected Paint p;

	public TextClickVisionView(Context context) {
		super(context);
		init();
	}

	public TextClickVisionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextClickVisionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	private boolean isClick = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Non-clickable views never set isClick, so they never show the overlay.
		if (isClickable() ){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isClick = true;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				isClick = false;
				invalidate();
				break;
			}

		}
		return super.onTouchEvent(event);
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isClick) {
			if (p == null) {
				p = new Paint();
				p.setARGB(25, 0, 0, 0);
				p.setAntiAlias(true);// 设置画笔的锯齿效果
			}
			onDrawClickVision(canvas);
		}

	}

	protected void onDrawClickVision(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), p);
	}

}
