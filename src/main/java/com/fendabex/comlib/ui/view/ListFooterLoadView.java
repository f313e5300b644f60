/*
 * Footer for a list that loads more: it shows a progress indicator while appending, an empty tip
 * when more pages remain, or a fixed end message when none do. Taps reach the append listener only
 * in the idle None state, and setVisibility toggles only the inflated content child, never the
 * footer row itself.
 */
package com.fendabex.comlib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.R;

/**
 * 上拉加载更多,ListView底部View
 */
public class ListFooterLoadView extends LinearLayout  implements ListFooterLoadViewI{

	private enum State {
		Refreing, NoDate, None;
	}

	private View content;
	private View v_refresh_progress;
	private TextView v_refresh_text;
	/**
	 * Starts as None; the constructor calls setNone(true), which keeps None and clears the tip.
	 */
	private State mState = State.None;

	/**
	 * Only builds the footer from the list's context; nothing here attaches it to the list.
	 */
	public static ListFooterLoadView init(ListView lv) {
		final ListFooterLoadView mListFooterLoadView = new ListFooterLoadView(
				lv.getContext(), null);
		return mListFooterLoadView;
	}

	public ListFooterLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_list_floot_load, this);
		content = findViewById(R.id.content);
		content.setVisibility( View.GONE);
		v_refresh_progress = findViewById(R.id.v_refresh_progress);
		v_refresh_text = (TextView) findViewById(R.id.v_refresh_text);
		setClickable(true);
		setNone(true);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps while appending or after the last page are ignored.
				if (mOnClickAppendLisetener != null && mState == State.None) {
					mOnClickAppendLisetener.onClickAppend();
				}
			}
		});

	}

	@Override
	public void setVisibility(int view) {
		content.setVisibility(view);
	}
	
	@Override
	public void setHidden() {
		setVisibility(View.GONE);
	}

	@Override
	public void setRefreing() {
		setVisibility(View.GONE);
	}


	@Override
	public void setAppending() {
		setVisibility(View.VISIBLE);
		mState = State.Refreing;
		v_refresh_progress.setVisibility( View.VISIBLE);
		v_refresh_text.setText("");
	}

	private void setNoDate() {
		setVisibility(View.VISIBLE);
		mState = State.NoDate;
		v_refresh_progress.setVisibility( View.GONE);
		v_refresh_text.setText("—被你刷光了—");
	}

	@Override
	public boolean isNoDate() {
		return mState == State.NoDate;
	}

	@Override
	public void setNone(boolean hasNextPage) {
		if (hasNextPage) {
			setNone("");
		} else {
			setNoDate();
		}
	}

	private void setNone(String tips) {
		setVisibility(View.VISIBLE);
		mState = State.None;
		v_refresh_progress.setVisibility( View.GONE);
		v_refresh_text.setText(tips);
	}

	@Override
	public void setTips(String s) {
		v_refresh_text.setText(s);
	}

	

	private OnClickAppendLisetener mOnClickAppendLisetener;

	public View getView() {
		return this;
	}

	@Override
	public void setOnClickAppendLisetener(OnClickAppendLisetener l) {
		mOnClickAppendLisetener = l;
	}

}
