/*
 * Keeps a single choice among the ItemNameCheckView children of a linear layout. A
 * hierarchy-change listener rebuilds the row array after each add or remove. Row taps and the
 * public setChecke overloads all end in the private setChecke, which unchecks every row, checks
 * one, and reports it to the callback with its index and whether a tap caused it.
 */
package com.fendabex.comlib.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ItemNameCheckSingeWarpView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Null until the first child is added; its order follows child order.
	 */
	private ItemNameCheckView[] ItemNameCheckViews;
	private ItemNameCheckSingeWarpViewBC mItemNameCheckSingeWarpViewBC;
	/**
	 * Set only while onChildViewRemoved runs, because the removed child may still be counted by
	 * getChildCount at that moment; the rebuild skips it.
	 */
	private View mRemovingChild;

	public void setItemNameCheckSingeWarpViewBC(
			ItemNameCheckSingeWarpViewBC itemNameCheckSingeWarpViewBC) {
		this.mItemNameCheckSingeWarpViewBC = itemNameCheckSingeWarpViewBC;
	}

	public ItemNameCheckSingeWarpView(Context context) {
		super(context);
		initView(null);
	}

	public ItemNameCheckSingeWarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	@TargetApi(11)
	public ItemNameCheckSingeWarpView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewRemoved(View parent, View child) {
				mRemovingChild = child;
				initItemNameCheckViews();
				mRemovingChild = null;
			}

			@Override
			public void onChildViewAdded(View parent, View child) {
				initItemNameCheckViews();
			}
		});
	}

	private void initItemNameCheckViews() {
		int cs = getChildCount();
		List<ItemNameCheckView> ls = new ArrayList<ItemNameCheckView>();
		for (int i = 0; i < cs; i++) {
			View v = getChildAt(i);
			if (v instanceof ItemNameCheckView && v != mRemovingChild) {
				ItemNameCheckView icv = (ItemNameCheckView) v;
				// With the check box not clickable, a tap reaches the row, whose listener enforces
				// the single choice.
				icv.checkbox.setClickable(false);
				icv.setOnClickListener(this);
				ls.add(icv);
			}
		}
		
		ItemNameCheckViews = ls.toArray(new ItemNameCheckView[ls.size()]);
	}

	@Override
	public void onClick(View v) {
		setChecke((ItemNameCheckView) v,true);
	}

	public void setChecke(int index) {
		try {
			// The index counts ItemNameCheckView children only; a bad index or a missing array
			// throws, and the catch ignores it.
			setChecke(ItemNameCheckViews[index],false);
		} catch (Exception e) {
		}
	}

	
	public void setChecke(ItemNameCheckView item) {
		setChecke(item,false);
	}
	
	private void setChecke(ItemNameCheckView item,boolean isClick ) {
		// Stays -1 when item is not a registered row; the item is still checked and reported.
		int index=-1;
		// uncheck all, remembering the index of the selected one
		for (int j = 0; j < ItemNameCheckViews.length; j++) {
			ItemNameCheckView icv=ItemNameCheckViews[j];
			icv.checkbox.setChecked(false);
			if(icv==item)
				index=j;
		}
		item.checkbox.setChecked(true);
		if(mItemNameCheckSingeWarpViewBC!=null){
			mItemNameCheckSingeWarpViewBC.onCheckChange(this, item, index,isClick);
		}
	}

	
	
	/**
	 * Returns the first checked row, or null when none is checked or none are registered.
	 */
	public ItemNameCheckView getChecked() {
		if(ItemNameCheckViews!=null){
			for (ItemNameCheckView view : ItemNameCheckViews) {
				if(view.checkbox.isChecked()){
					return view;
				}
			}
		}
		return null;
	}
	
	public interface ItemNameCheckSingeWarpViewBC {

		void onCheckChange(ItemNameCheckSingeWarpView icswv, ItemNameCheckView checkth, int index,boolean isClick);

	}

}
