/*
 * List adapter whose rows are IHoldView views binding one item each; it joins a CycleHelp so pause
 * and resume redraw all rows with the current paused state.
 */
package com.fendabex.comlib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fendabex.comlib.help.CycleHelp;

import java.lang.ref.WeakReference;

public abstract class BaseHoldAdapter extends BaseAdapter implements CycleHelp.PauseResumeAble {

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public void onPause() {
		notifyDataSetChanged();
	}
	@Override
	public void onResume() {
		notifyDataSetChanged();
	}
	/**
	 * Weak so the adapter does not keep the CycleHelp alive; null when built without one.
	 */
	public WeakReference<CycleHelp> wCycleHelp;
	public BaseHoldAdapter(CycleHelp ch) {
		if (ch != null) {
			wCycleHelp = new WeakReference<CycleHelp>(ch);
			ch.joinManage(BaseHoldAdapter.this);
		}
	}
	public abstract IHoldView createHoldView(int position, View convertView, ViewGroup parent);
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are assumed to come from createHoldView.
		IHoldView holdView = (IHoldView) convertView;
		if (holdView == null) holdView = createHoldView(position, convertView, parent);
		CycleHelp ch = wCycleHelp == null ? null : wCycleHelp.get();
		// Without a live CycleHelp, rows are told they are not paused.
		boolean isPaused = ch != null && !ch.isResumed();
		holdView.binData(getItem(position), position, isPaused);
		return (View) holdView;
	}

}
