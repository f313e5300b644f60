/*
 * Makes a view draggable inside an AbsoluteLayout by attaching a touch listener that moves it
 * through its layout params, and tells a tap from a drag. Drag keeps a pressed/dragging/idle
 * state: a press records where the finger sits, moves at least 300 ms after the press reposition
 * the view and notify OnDragListener, and release either fires the click listener or reports the
 * final position.
 */
package com.fendabex.frame.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

public class DragHelp {

	public static void createDragView(Activity mContext, View v,
			OnDragListener mOnDragListener, View.OnClickListener mOnClickListener) {
		Drag mDrag = new Drag(mContext, v);
		mDrag.setOnDragListener(mOnDragListener);
		mDrag.setOnClickListener(mOnClickListener);
		createDragView(v, mDrag);
	}

	public static void createDragView(Activity mContext, View v,
			boolean isX,boolean isY,OnDragListener mOnDragListener, View.OnClickListener mOnClickListener) {
		Drag mDrag = new Drag(mContext, v);
		mDrag.setOnDragListener(mOnDragListener);
		mDrag.setOnClickListener(mOnClickListener);
		// A false flag locks that axis; both default to true.
		mDrag.setisX(isX);
		mDrag.setisY(isY);
		createDragView(v, mDrag);
	}

	public static void createDragView(View v, Drag mDrag) {
		// Being clickable makes the view's own touch handling claim the down event, so the view
		// keeps getting move and up events even though Drag returns false.
		v.setClickable(true);
		v.setOnTouchListener(mDrag);
	}

	public static class Drag implements View.OnTouchListener {
		private boolean isX = true;
		private boolean isY = true;
		private Activity mContext;
		private View mView;
		// 0: 按下, 1: 拖动中, 2: 空闲
		protected int state = 2;
		private OnDragListener mOnDragListener;
		private View.OnClickListener mOnClickListener;
		private AbsoluteLayout.LayoutParams mViewParams;
		private float startX, startY;
		private float x, y;

		public Drag(Activity mContext, View mView) {
			this.mContext = mContext;
			this.mView = mView;
			// The view must already carry AbsoluteLayout params; another type fails this cast, and
			// null makes getmViewParams throw later.
			mViewParams = (AbsoluteLayout.LayoutParams) mView.getLayoutParams();
		}

		public void setisX(boolean is) {
			isX = is;
		}
		public void setisY(boolean is) {
			isY = is;
		}

		public void setOnClickListener(View.OnClickListener mOnClickListener) {
			this.mOnClickListener = mOnClickListener;
		}

		public void setOnDragListener(OnDragListener mOnDragListener) {
			this.mOnDragListener = mOnDragListener;
		}

		public Context getContext() {
			return mContext;
		}

		public View getView() {
			return mView;
		}

		protected AbsoluteLayout.LayoutParams getmViewParams() {
			if (mViewParams == null) {
				throw new NullPointerException(getClass().getName() + "中的"
						+ "getmViewParams");
			}
			return mViewParams;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consume = false;
			x = event.getRawX();
			y = event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// State 0 means no drag began, so the release counts as a click and the view does
				// not move.
				if (state == 0) {
					if (mOnClickListener != null)
						mOnClickListener.onClick(getView());
				} else {
					state = 2;
					updatePosition();
					if (mOnDragListener != null)
						mOnDragListener.OnACTION_UP(v,
								getmViewParams().x, getmViewParams().y);
					startX = startY = 0;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				state = 0;
				// startX/startY become the finger's offset inside the view plus the parent's
				// screen position; e.g. a parent at screen x 100 and a touch 20 px into the view
				// give 120, so a later raw x of 250 puts the view at x 130 in the parent, keeping
				// the finger on the same spot.
				startX = event.getX();
				startY = event.getY();
				int[] loaction = new int[2];
				((View) v.getParent()).getLocationOnScreen(loaction);
				startX += loaction[0];
				startY += loaction[1];
				if (mOnDragListener != null)
					mOnDragListener.OnACTION_DOWN(v, x, y, startX, startY, event.getDownTime());
				break;
			case MotionEvent.ACTION_MOVE:

				// Moves within 300 ms of the press are ignored, so a quick tap stays in state 0
				// and ends as a click; OnACTION_MOVE_Start fires once, on the first move that
				// counts.
				if ((event.getEventTime() - event.getDownTime()) >= 300) {
					if (state != 1) {
						if (mOnDragListener != null)
							mOnDragListener.OnACTION_MOVE_Start(v, x, y,
									getmViewParams().x, getmViewParams().y);
					}
					state = 1;
					updatePosition();
					if (mOnDragListener != null)
						mOnDragListener.OnACTION_MOVE(v, x, y,
								getmViewParams().x, getmViewParams().y);
				}
				break;
			}
			return consume;
		}

		private void updatePosition() {
			if (isX)
				getmViewParams().x = (int) (x - startX);
			if(isY)
			getmViewParams().y = (int) (y - startY);
			// The new x/y take effect only through the parent's updateViewLayout, so the parent
			// must be a ViewGroup.
			if (isX || isY)
				((ViewGroup) getView().getParent()).updateViewLayout(
						getView(), getmViewParams());
		}
	}

	public static interface OnDragListener {

		void OnACTION_DOWN(View v, float x, float y, float startX,float startY,long downTime);

		void OnACTION_MOVE(View v, float x, float y, int viewX, int viewY);

		void OnACTION_UP(View v, int viewX, int viewY);

		void OnACTION_MOVE_Start(View v, float x, float y, int viewX, int viewY);
	}
}
