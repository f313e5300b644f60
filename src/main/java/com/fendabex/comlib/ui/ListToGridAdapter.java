/*
 * Packs a flat list of getSize() items into rows of ColumnCount cells, with each row as one list
 * item. getView creates or reuses a row view and calls binDataToGridItem once per column, flagging
 * cells past the last item as empty.
 */
package com.fendabex.comlib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 基于列将列表分解为网格
 * 
 */
@SuppressWarnings("rawtypes")
public abstract class ListToGridAdapter extends BaseAdapter {
	private int ColumnCount;
	
	/** iColumnCount 需要分解网格的列数*/
	public ListToGridAdapter(int iColumnCount) {
		super();
		ColumnCount =iColumnCount;
	}

	protected abstract int getSize();
	
	@Override
	public int getCount() {
		int Count = getSize();
		// The row count is the size divided by the column count, rounded up; for example, 7 items
		// in 3 columns gives 2 + 1 = 3 rows. Sizes below one give 0.
		return Count < 1 ? 0 : (Count<=ColumnCount ? 1: ( Count / ColumnCount +(Count%ColumnCount > 0?1:0 ) ) );
	}

	protected abstract View createListItemView(int position,ViewGroup parent) ;
	protected abstract void binDataToGridItem(View v, int indexItemInline, int indexItem,boolean isEmpty);

	@Override
	public View getView(int pstart, View v, ViewGroup parent) {
		if (v == null) {
			v = createListItemView(pstart,parent);
		}
		// The first item index of a row is the row times the column count; for example, row 2 with
		// 3 columns starts at item 6.
		int i = pstart*ColumnCount;
		for (int in = 0; in < ColumnCount; in++) {
 			if (i < getSize()) {
				/** 绑定数据 */
				binDataToGridItem(v, in,  i, false);
  			} else {
				binDataToGridItem(v, in,  i, true);
			}
			i++;
		}
		return v;
	}
 

}
