/*
 * Draws a looping three-dot loading animation across six equal slots. In the left-in phase a
 * hidden dot slides in from off-screen left while the other two shift one slot right. In the
 * right-out phase the rightmost dot moves one slot further and fades out, and then positions
 * reset. onDraw paints the frame, advances the state and schedules its own next redraw.
 */
package com.handmark.pulltorefresh.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressLoadView extends View  {

	private float right_out_StepLength;

	private float left_in_StepLength;

	private int left_in_end_x;

	private int right_out_end_x;

	private int fw;

	private int cy;

	private float left_in_M_StepLength;

	private int left_in_m2_end_x;

	private int right_out_AlphaStepLength;

	private int left_in_AlphaStepLength;

	private int left_in_m1_end_x;

	private final int right_out_M_StepLength = 0;

	private Pot[] pots = { new Pot(), new Pot(), new Pot() };

	Paint paint = new Paint();

	private static final int left_in_time = 450;
	private static final int right_out_time = 350;
	private static final int fen = 6;

	private static final int FrameRate = 16;
	private static final int left_in_SchedTime = 64;
	private static final int right_out_SchedTime = 70;
	private static final int left_in_SchedCount = 7;
	private static final int right_out_SchedCount = 5;

	public ProgressLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		pots[0].setType(Pot.Type_Left_In);
		pots[1].setType(Pot.Type_Middle);
		pots[2].setType(Pot.Type_Middle);
		paint.setARGB(255, 255, 136, 112);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling the pending redraw and clearing the flag stops the loop while detached, so
		// the next onDraw can restart it.
		removeCallbacks(invalidateRun);
		isPostInvaling = false;
		super.onDetachedFromWindow();
	}

	/**
	 * The flag keeps extra onDraw calls from queuing several redraws at once; invalidateRun clears
	 * it.
	 */
	private void postInvali(int SchedTime) {
		if (!isPostInvaling) {
			isPostInvaling = true;
			postDelayed(invalidateRun, SchedTime);
		}

	}

	int oldW;

	int oldH;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		final int w = this.getWidth();
		int h = this.getHeight();
		// Geometry is recomputed only on a size change; a 600 px width gives fw = 100, py = 20,
		// radius = 30.
		if (oldW != w || oldH != h) {
			oldW = w;
			oldH = h;
			this.fw = w / fen;
			cy = h / 2;

			int py = fw / 5;
			int radius = (fw - py * 2) / 2;

			pots[0].setType(Pot.Type_Left_In);
			pots[0].cx = getCxForPosition(-1);
			pots[0].alpha = 0;

			pots[1].setType(Pot.Type_Middle);
			pots[1].cx = left_in_end_x = (int) getCxForPosition(2);

			pots[2].setType(Pot.Type_Middle);
			pots[2].cx = left_in_m1_end_x = (int) getCxForPosition(3);
			left_in_m2_end_x = (int) getCxForPosition(4);

			pots[1].alpha = pots[2].alpha = 255;
			right_out_end_x = (int) getCxForPosition(5);

			// With fw = 100 the entering dot moves about 42.9 px per frame, so going from x = -50
			// to x = 250 takes about seven frames, with alpha rising 36 each. The other dots move
			// 100/7 px, one slot in the same time.
			left_in_StepLength = fw * 3 / 7.0F;

			left_in_M_StepLength = fw / 7.0F;

			// The exiting dot moves 20 px and loses 51 alpha per frame, so 450 to 550 takes five
			// frames and ends at alpha 0.
			right_out_StepLength = fw / 5.0F;

			left_in_AlphaStepLength = 36;
			right_out_AlphaStepLength = 51;

			for (Pot pot : pots) {
				pot.setCxy(cy, radius);
			}
		}
	}

	/**
	 * Slot centre; index -1 lies left of the view, e.g. -50 for fw = 100.
	 */
	private float getCxForPosition(int index) {
		return fw * index + fw / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Pot pot : pots) {
			paint.setAlpha(pot.alpha);
			canvas.drawCircle(pot.cx, pot.cy, pot.radius, paint);
		}

		// State is advanced after drawing, so the frame that reaches the end is shown before the
		// dots snap to slots 2, 3 and 4 at full alpha.
		if (pots[0].getType() == Pot.Type_Left_In) {
			// 从左边渐变到中间
			if (pots[0].cx >= left_in_end_x) {

				pots[0].setType(Pot.Type_Middle);
				pots[1].setType(Pot.Type_Middle);
				pots[0].cx = getCxForPosition(2);
				pots[1].cx = getCxForPosition(3);
				pots[2].cx = getCxForPosition(4);
				pots[2].setType(Pot.Type_Right_Out);
				for (Pot pot : pots) {
					pot.alpha = 255;
				}
			} else {

				pots[0].alpha += left_in_AlphaStepLength;
				pots[0].alpha = pots[0].alpha <= 255 ? pots[0].alpha : 255;

				pots[0].cx += left_in_StepLength;
				pots[0].cx = pots[0].cx > left_in_end_x ? left_in_end_x
						: pots[0].cx;
				pots[1].cx += left_in_M_StepLength;
				pots[2].cx += left_in_M_StepLength;
				pots[1].cx = pots[1].cx > left_in_m1_end_x ? left_in_m1_end_x
						: pots[1].cx;
				pots[2].cx = pots[2].cx > left_in_m2_end_x ? left_in_m2_end_x
						: pots[2].cx;

			}

		} else {
			if (pots[2].getType() == Pot.Type_Right_Out) {
				if (pots[2].cx >= right_out_end_x) {

					// The reset matches the layout state: the entering dot is off-screen at alpha
					// 0, and the others sit in slots 2 and 3.
					pots[0].cx = getCxForPosition(-1);
					pots[1].cx = getCxForPosition(2);
					pots[2].cx = getCxForPosition(3);
					pots[0].setType(Pot.Type_Left_In);
					pots[1].setType(Pot.Type_Middle);
					pots[2].setType(Pot.Type_Middle);
					for (Pot pot : pots) {
						pot.alpha = 255;
					}
					pots[0].alpha = 0;

				} else {

					pots[2].cx += right_out_StepLength;
					pots[2].alpha -= right_out_AlphaStepLength;
					pots[2].alpha = pots[2].alpha < 0 ? 0 : pots[2].alpha;
				}
			}
		}

		// The right-out phase (first dot marked middle) repaints every 70 ms, and the left-in
		// phase every 64 ms.
		postInvali(pots[0].getType() == Pot.Type_Middle ? right_out_SchedTime
				: left_in_SchedTime);

	}

	private class Pot {
		int type;
		static final int Type_Left_In = 1;
		static final int Type_Right_Out = 0;
		static final int Type_Middle = 2;
		int alpha = 255;

		float cx = 0;

		float cy;

		int radius;

		void setType(int type) {
			this.type = type;
		}

		int getType() {
			return this.type;
		}

		void setCxy(int cy, int radius) {
			this.cy = cy;
			this.radius = radius;
		}
	}

	private Runnable invalidateRun = new Runnable() {

		@Override
		public void run() {
			invalidate();
			isPostInvaling = false;
		}
	};

	boolean isPostInvaling = false;

}
