package com.yd.kj.ebuy_e.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * Two-state switch: a click flips it (CompoundButton), so a click listener already reads the new
 * state from isChecked(). Drawn as a track with a thumb at the right when on, at the left when off.
 */
public class SwitchButton extends CompoundButton {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that a tap reaches CompoundButton's performClick, which flips the checked
        // state.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 50dp x 28dp unless the layout fixes the size.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        // resolveSize keeps the default within an at-most limit and takes an exact size as given.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track ends are full semicircles. The thumb radius is 80% of
        // r: 28dp high gives r = 14dp and a thumb radius of 11.2dp.
        float w = getWidth(), h = getHeight(), r = h / 2;
        // Half transparent while disabled.
        mPaint.setColor(isChecked() ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0xbd, 0xbd, 0xbd));
        if (!isEnabled()) {
            mPaint.setAlpha(128);
        }
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // setColor also resets the alpha to opaque, so it is lowered again for the thumb. For the
        // same reason the track is opaque again on the next draw.
        mPaint.setColor(Color.WHITE);
        if (!isEnabled()) {
            mPaint.setAlpha(128);
        }
        // The thumb centre sits one radius in from the edge of its side.
        canvas.drawCircle(isChecked() ? w - r : r, r, r * 0.8f, mPaint);
    }
}
