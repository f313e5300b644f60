/*
 * Adds selection coloring to ValueKeyAdapter: setTextColor uses the base color for a selected row
 * and the _535353 color otherwise. The constructor loads both colors.
 */
package com.yd.kj.ebuy_e.ui.common;

import android.content.Context;
import android.widget.TextView;

import com.yd.kj.ebuy_e.R;

public class ValueKeySelectAdapter extends ValueKeyAdapter {
	protected int _7acd71,_535353=-1;

	public ValueKeySelectAdapter(Context context) {
		super(context);
		_7acd71=context.getResources().getColor(R.color.base_color);
		_535353=context.getResources().getColor(R.color._535353);
	}
	protected void setTextColor(TextView tv,boolean isSelect){
		if(isSelect)
			tv.setTextColor(_7acd71);
		else
			tv.setTextColor(_535353);
	}
}
