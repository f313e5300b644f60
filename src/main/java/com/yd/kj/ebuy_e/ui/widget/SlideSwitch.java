/*
 * Draws a two-state slide switch whose thumb follows the finger. onMeasure fixes the height at
 * half the width and derives the track ends and radii from that width. onTouchEvent sets curX on
 * every event and, on release, snaps it to one end and reports a state change. onDraw clamps curX
 * to the track, then paints the part left of the thumb blue and the part right of it gray.
 */
package com.yd.kj.ebuy_e.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideSwitch extends View{

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * All are set in onMeasure. For a width of 200, the view is 100 high, radius and centerY are
     * 50, the track runs from 50 to 150 and lineWidth is 100.
     */
    float centerY,viewWidth,lineWidth,radius,lineStart,lineEnd;
    boolean isOn = false;
    float curX = 0;
    final int SCALE = 4;
    OnStateChangedListener onStateChangedListener;
    private Canvas mCanvas;

    public SlideSwitch(Context context) {
        super(context);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("onTouchEvent........................");
        curX = event.getX();
        if(event.getAction()==MotionEvent.ACTION_UP){
            // Releasing past the middle turns the switch on, otherwise off. The listener fires
            // only when the state actually changes, and before isOn is updated.
            if(curX>viewWidth/2){
                //on
                curX = lineEnd;
                if(!isOn){
                    if(onStateChangedListener!=null){
                        onStateChangedListener.onStateChanged(this,true);
                    }
                    isOn = true;
                }

            }else{
                //off
                curX = lineStart;
                if(true==isOn){
                    if(onStateChangedListener!=null){
                        onStateChangedListener.onStateChanged(this,false);
                    }
                    isOn = false;
                }
            }
        }
        postInvalidate();
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 2 / SCALE);
        viewWidth = getMeasuredWidth();
        radius = viewWidth/SCALE;
        lineWidth = radius*2;
        // Each new measure puts the thumb back at the end that matches the current state.
        curX = isOn ? radius*3 : radius;
        centerY = getMeasuredWidth()/SCALE;
        lineStart = radius;
        lineEnd = radius*3;
        System.out.println("onMeasure........................");

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        // Clamping here keeps a drag past either end from drawing the thumb off the track.
        curX = curX>lineEnd?lineEnd:curX;
        curX = curX<lineStart?lineStart:curX;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(lineWidth);

        //on line
        mPaint.setColor(Color.BLUE);
        canvas.drawLine(lineStart,centerY,curX,centerY,mPaint);

        //off line
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(curX, centerY, lineEnd, centerY, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        //off circle
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(lineEnd, centerY, lineWidth/2, mPaint);

        //on circle
        mPaint.setColor(Color.BLUE);
        canvas.drawCircle(lineStart, centerY, lineWidth/2, mPaint);

        //curX
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(curX,centerY,radius,mPaint);
        System.out.println("onDraw...........curX.....==.."+curX);
    }

    public void setChecked(boolean checked){
        viewWidth=60;
        curX = viewWidth/2;
        System.out.println("setChecked......curX.....==.."+curX);
        postInvalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener o){
        onStateChangedListener = o;
    }

    public interface OnStateChangedListener{
        void onStateChanged(SlideSwitch switchView, boolean isOn);
    }

}
