/*
 * A list adapter that shows the name of each ValueKey in a TextView inflated from a layout the
 * caller can change. Chainable setters choose a background, left-and-centered gravity or a left
 * padding. These are applied only when a row view is first created, and -1 means keep the layout's
 * default. Subclasses can adjust each row through onGetView after its text is set.
 */
package com.yd.kj.ebuy_e.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.o.ValueKey;
import com.yd.kj.ebuy_e.R;

import java.util.List;

public class ValueKeyAdapter extends BaseAdapter{
	protected List<ValueKey> list;
	protected Context context;
	/**
	 * -1 is the "not set" marker that getView checks before it applies each style.
	 */
	private int bg = -1,gravity=-1,paddingLeft=-1;
	private int layout=R.layout.item_title_center;
	public ValueKeyAdapter(Context context) {
		this.context = context;
	}
	public ValueKeyAdapter setPaddingLeft_34px(){
		paddingLeft=context.getResources().getDimensionPixelSize(R.dimen.dp34px);
		return this;
	}
	public ValueKeyAdapter setBgsl_bg_line_white_bottom(){
		bg=R.drawable.sl_bg_line_white_bottom;
		return this;
	}
	public ValueKeyAdapter setBgsl_white_common(){
		bg=R.drawable.sl_white_common;
		return this;
	}
	public ValueKeyAdapter setGravity_LEFT(){
		gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		return this;
	}
	public ValueKeyAdapter setLayoutView(int layout){
		this.layout=layout;
		return this;
	}
	public void binList(List<?> list) {
		// Unchecked cast. Elements that are not ValueKey fail with ClassCastException only when
		// getView reads them.
		this.list = (List<ValueKey>) list;
	}

	public void notifyDataSetChanged(List<?> list) {
		binList(list);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return CollectionHelp.getSize( list);
	}

	@Override
	public Object getItem(int position) {
		// Returns no item. Each row keeps its ValueKey in the TextView tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public void onGetView(int po,TextView tv,ViewGroup vs,ValueKey vk){}
	@Override
	public View getView(int po, View v, ViewGroup vs) {
		// The layout's root must be a TextView. Styling runs only for newly inflated views, so
		// calling a setter after rows exist leaves recycled rows unchanged.
		TextView tv = (TextView) v;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(layout, vs, false);
			if (bg != -1) {
				tv.setBackgroundResource(bg);
			}
			if (gravity != -1) {
				tv.setGravity(gravity);
			}
			if(paddingLeft!=-1){
				tv.setPadding(paddingLeft, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
			}
		}
		ValueKey vk = list.get(po);
		tv.setTag(vk);
		tv.setText(vk.getName());
		onGetView(po, tv, vs, vk);
		return tv;
	}

}
