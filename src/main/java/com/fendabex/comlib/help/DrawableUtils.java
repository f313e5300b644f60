/*
 * Builds pressed/normal StateListDrawable selectors and rounded solid-color GradientDrawables in
 * code. dp values are converted using the display density of MyApplicationBase.application, which
 * must be set before any of these methods run.
 */
package com.fendabex.comlib.help;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fendabex.comlib.MyApplicationBase;

public class DrawableUtils {

    public static Resources getResource(){
        return MyApplicationBase.application.getResources();
    }

	public static int dip2px(int dip)
    {
        float scale = getResource().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 5 dip gives
        // 7.5 + 0.5 = 8 px.
        return (int) (dip * scale + 0.5f);
    }

    public static  int px2dip(int px)
    {
        final float scale = getResource().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

	public static GradientDrawable createShape(int color) {
		GradientDrawable shape = new GradientDrawable();
		// The corner radius is 5 dp, converted to pixels for the current screen.
		shape.setCornerRadius(dip2px(5));
		shape.setColor(color);
		return shape;
	}

	public static StateListDrawable createSelectorDrawable(Drawable pressedDrawable,
			Drawable normalDrawable) {
		StateListDrawable shapeDrawable = new StateListDrawable();
		// The pressed state goes in before the empty state set, because StateListDrawable uses the
		// first matching entry and an empty set matches every state. In the reverse order the
		// pressed drawable would never show.
		shapeDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressedDrawable);
		shapeDrawable.addState(new int[] {}, normalDrawable);
		return shapeDrawable;
	}

	/**
	 * Gives the same result as createShape.
	 */
	public static GradientDrawable getShape(int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(dip2px(5));
		shape.setColor(color);
		return shape;
	}

	/**
	 * Gives the same result as createSelectorDrawable.
	 */
	public static StateListDrawable getShapeDrawable(Drawable pressedDrawable,
			Drawable normalDrawable) {
		StateListDrawable shapeDrawable = new StateListDrawable();
		shapeDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressedDrawable);
		shapeDrawable.addState(new int[] {}, normalDrawable);
		return shapeDrawable;
	}

	/**
	 * The normal drawable uses color and the pressed drawable uses color_press.
	 * The pressed drawable applies whenever the view is pressed.
	 */
	public static StateListDrawable getDrawableSelector(int color,
			int color_press) {
		// Unlike createShape, these shapes get no corner radius.
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		GradientDrawable shape_press = new GradientDrawable();
		shape_press.setColor(color_press);

		StateListDrawable shapeDrawable = new StateListDrawable();
		shapeDrawable.addState(
				new int[] { android.R.attr.state_pressed }, shape_press);
		shapeDrawable.addState(new int[] {}, shape);

		return shapeDrawable;
	}

}
