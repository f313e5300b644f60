/*
 * EditText that shows its right compound drawable as a clear button only while it holds text, and
 * empties the field when a touch both starts and ends over that drawable. The drawable is read
 * once from the layout at construction and hidden, then restored or removed by the text watcher
 * after every edit.
 */
package com.fendabex.comlib.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带X的eidtText
 */
@SuppressLint("ClickableViewAccessibility")
public class EditViewClearable extends EditText {

    private Drawable mRightDrawable;
    private boolean isHasFocus;

    public EditViewClearable(Context context) {
        super(context);
        init();
    }

    public EditViewClearable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditViewClearable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable in left, top, right, bottom order; if none is set in the
        // layout, nothing is ever shown.
        mRightDrawable = getCompoundDrawables()[2];
        addTextChangedListener(new TextWatcherImpl());
        setClearDrawableVisible(false);
    }

    boolean isClean = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // The hit zone runs from the start of the right drawable area to the inner edge of the
            // right padding; e.g. width 600, paddingRight 20, totalPaddingRight 80 gives x between
            // 520 and 580.
            case MotionEvent.ACTION_DOWN:
                // 判断是否触动了叉
                isClean = event.getX() > (getWidth() - getTotalPaddingRight())
                        && event.getX() < (getWidth() - getPaddingRight());
                break;

            // Clearing needs both down and up inside the zone, so dragging out cancels it; setText
            // then triggers the watcher, which hides the drawable.
            case MotionEvent.ACTION_UP:
                // 判断是否触动了叉
                isClean = isClean
                        && event.getX() > (getWidth() - getTotalPaddingRight())
                        && event.getX() < (getWidth() - getPaddingRight());
                if (isClean) {
                    setText("");
                }
                isClean = false;
                break;
        }

        // The event still reaches EditText, so normal cursor handling continues.
        return super.onTouchEvent(event);
    }

    private class FocusChangeListenerImpl implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            isHasFocus = hasFocus;
            if (isHasFocus) {
                boolean isClean = getText().toString().length() < 1 ? false
                        : true;
                setClearDrawableVisible(isClean);
            } else {
                setClearDrawableVisible(false);
            }
        }
    }

    private class TextWatcherImpl implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the drawable; any character shows it.
            boolean isClean = getText().toString().length() < 1 ? false : true;
            setClearDrawableVisible(isClean);
        }
    }

    protected void setClearDrawableVisible(boolean isVisible) {
        Drawable rightDrawable;
        if (isVisible) {
            rightDrawable = mRightDrawable;
        } else {
            rightDrawable = null;
        }
        // Keeps the other three drawables and reuses the saved one with the bounds it already
        // carries.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], rightDrawable,
                getCompoundDrawables()[3]);
    }

}
