/*
 * Inflates a name label and a value text into itself from the layout given by getLayoutId and
 * exposes both as public fields. Styled ItemNameBase attributes set the name, the value text and
 * hint, and whether a trailing more icon is shown. The setters return this so calls can be
 * chained.
 */
package com.fendabex.comlib.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.help.ViewHelp;

public class ItemNameValueView extends LinearLayout {

	public TextView tv_name, tv_value;

	public ItemNameValueView(Context context) {
		super(context);
		initView(null);
	}

	public ItemNameValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	@TargetApi(11)
	public ItemNameValueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	/**
	 * Subclasses may override this to supply another layout. It runs during construction, before
	 * subclass fields are initialized, and the layout must contain tv_name and tv_value views.
	 */
	protected int getLayoutId() {
		return R.layout.include_item_name_value;
	}

	private ItemNameValueView initView(AttributeSet attrs) {
		if (tv_name == null) {
			LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_value = (TextView) findViewById(R.id.tv_value);
			TypedArray typedArray = getContext().getTheme()
					.obtainStyledAttributes(attrs,
							R.styleable.ItemNameBase, 0, 0);
			int n = typedArray.getIndexCount();
			for (int i = 0; i < n; i++) {
				int attr = typedArray.getIndex(i);
				if (attr == R.styleable.ItemNameBase_hint_value) {
					tv_value.setHint(typedArray.getString(attr));
				} else if (attr == R.styleable.ItemNameBase_text_name) {
					tv_name.setText(typedArray.getString(attr));
				} else if (attr == R.styleable.ItemNameBase_text_value) {
					tv_value.setText(typedArray.getString(attr));
				} else if (attr == R.styleable.ItemNameBase_hasMoreIcon) {
					setHasMoreIcon(typedArray.getBoolean(attr, false));
				}
			}
			typedArray.recycle();

		}
		return this;
	}

	/**
	 * Returns the value text as a String; an empty value gives an empty string.
	 */
	public String getValue() {
		return tv_value.getText().toString();
	}

	public void setValue(CharSequence s) {
		tv_value.setText(s);
	}

	/**
	 * A null hint or value leaves the field blank.
	 */
	public ItemNameValueView initData(CharSequence name, String hint,
			CharSequence value) {
		tv_name.setText(name);
		tv_value.setHint(hint);
		tv_value.setText(value);
		return this;
	}

	/**
	 * Adds or removes the right compound drawable of the value text while keeping the left, top
	 * and bottom ones. With is false, ic_more stays null, which clears the right slot.
	 */
	public ItemNameValueView setHasMoreIcon(boolean is) {
		Drawable ic_more = null;
		if (is) {
			ic_more = ViewHelp.getDrawableBounds(getContext(),
					R.drawable.ic_more);
			tv_value.setCompoundDrawablePadding(getResources()
					.getDimensionPixelSize(R.dimen.dp14px));
		}

		Drawable[] ds = tv_value.getCompoundDrawables();
		tv_value.setCompoundDrawables(ds[0], ds[1], ic_more, ds[3]);
		return this;
	}
	
	public ItemNameValueView setValue7b7b7b(){
		tv_value.setTextColor(getResources().getColor(R.color._7b7b7b));
		return this;
	}

}
