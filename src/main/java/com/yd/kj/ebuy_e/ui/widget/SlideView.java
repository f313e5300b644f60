/*
 * A horizontal row whose content slides left to reveal a second view on its right. A drag moves
 * the scroll offset between zero and the second view's width. On release, the row animates to
 * fully open or fully shut through the Scroller, which computeScroll steps each frame. The drag
 * direction is decided once per gesture: vertical drags go to the parent and horizontal ones stay
 * here. The listener hears the start of each touch and the final open or closed state.
 */
package com.yd.kj.ebuy_e.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.yd.kj.ebuy_e.R;

public class SlideView extends LinearLayout {
	public static final int SLIDE_STATUS_OFF = 0;// 关闭
	public static final int SLIDE_STATUS_START_SCROLL = 1;// 开始滑动
	public static final int SLIDE_STATUS_ON = 2;// 打开

	private Context mContext;
	private int slideStatus;
	int mLastX, mLastY;
	int oldx, oldy;
	boolean isZDFX;// 是否决定了左右滑动？
	boolean isIntercept;// 是否要拦截点击事件且，onTouchEvent调用？

	public LinearLayout mViewContent;
    private ViewGroup mViewSecond;
	private Scroller mScroller;

	private OnSlideListener mOnSlideListener;

	/**
	 * Read again from the second view's actual width at every touch-down, so this value applies
	 * only before the first touch.
	 */
	private int mHolderWidth = 120; // 此处宽度 功能第二页的宽度，可由setSecondView

	public interface OnSlideListener {
		public void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public int getSlideStatus() {
		return slideStatus;
	}

	private void initView() {
		mContext = getContext();
		mScroller = new Scroller(mContext);
		setOrientation(LinearLayout.HORIZONTAL);

		View.inflate(mContext, R.layout.fun_view_slide_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);

		mViewSecond = (ViewGroup) findViewById(R.id.view_second);
	}

	/**
	 * 实现滑动后的view
	 **/
	public void setSecondView(View v) {
        mViewSecond.removeAllViews();
		// v must already have layout params, because the container's width is copied from them.
		mViewSecond.setLayoutParams(new LayoutParams(v.getLayoutParams().width,
                LayoutParams.MATCH_PARENT));
		mViewSecond.addView(v);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public void shrink() {
		if (getScrollX() != 0) {
			this.smoothScrollTo(0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int curX = (int) event.getX();
		int curY = (int) event.getY();
		int scrollX = getScrollX();

		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				isIntercept = false;
				isZDFX = false;
				oldx = (int) event.getX();
				oldy = (int) event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);// 不允许父VIEW拦截
																		// 点击事件
				mHolderWidth = mViewSecond.getWidth();

				// A new touch stops any running open or close animation where it is.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}

				slideStatus = SLIDE_STATUS_START_SCROLL;
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlide(SlideView.this,
							SLIDE_STATUS_START_SCROLL);
				}
				super.onTouchEvent(event);
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				int deltaX = oldx - curX;
				int deltaY = oldy - curY;
				if (false == isZDFX) {
					int absx = Math.abs(deltaX);
					int absy = Math.abs(deltaY);

					// The direction stays undecided until either axis has moved at least 8 px, so a
					// tiny drag keeps waiting here.
					if (absx < 8 && absy < 8) {
						super.onTouchEvent(event);
						return true;
					}

					isZDFX = true;
					if (absx < absy) {
						isIntercept = false;
						//转手给parent
						getParent().requestDisallowInterceptTouchEvent(false);
						return super.onTouchEvent(event);
					}

					isIntercept = true;
					//手给自己
					MotionEvent e = MotionEvent.obtain(event.getDownTime(),
							event.getEventTime(), MotionEvent.ACTION_CANCEL,
							event.getX(), event.getY(), event.getPressure(),
							event.getSize(), event.getMetaState(),
							event.getXPrecision(), event.getYPrecision(),
							event.getDeviceId(), event.getEdgeFlags());
					super.onTouchEvent(e);
					e.recycle();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Scrolls by the finger's movement since the previous event. mLastX is updated in
				// the finally block even on early returns. Example: with a holder width of 120 and
				// a scroll of 100, moving the finger left 30 gives 130, which is clamped to 120.
				deltaX = curX - mLastX;
				int newScrollX = scrollX - deltaX;
				if (deltaX != 0) {
					if (newScrollX < 0) {
						newScrollX = 0;
					} else if (newScrollX > mHolderWidth) {
						newScrollX = mHolderWidth;
					}
					this.scrollTo(newScrollX, 0);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				int newScrollX = 0;
				// Opens only when more than half is revealed: with a width of 120, a scroll of 61
				// opens to 120 and a scroll of 60 closes to 0.
				if (scrollX - mHolderWidth * 0.5 > 0) {
					newScrollX = mHolderWidth;
				}

				slideStatus = newScrollX == 0 ? SLIDE_STATUS_OFF
						: SLIDE_STATUS_ON;
				this.smoothScrollTo(newScrollX, 0);
				if (mOnSlideListener != null) {
					mOnSlideListener
							.onSlide(SlideView.this,
									newScrollX == 0 ? SLIDE_STATUS_OFF
											: SLIDE_STATUS_ON);
				}
				break;
			}
			}
		} finally {
			mLastX = curX;
			mLastY = curY;
		}
        // Once a horizontal slide is claimed, the rest of the gesture's events are consumed here.
        if (isIntercept) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	public void onRequireTouchEvent(MotionEvent event) {

	}

	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();

		int delta = destX - scrollX;		
		// The duration is three milliseconds per pixel, so closing from 120 takes 360 ms.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's next position and asks for another frame until the
		// animation finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
