/*
 * Inflates a row of a name label and a check box into itself and exposes both as public fields.
 * The constructors read the text_name attribute of the ItemNameBase styleable into the label.
 * initData, setChecked and isChecked act directly on the check box.
 */
package com.fendabex.comlib.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.R;

public class ItemNameCheckView extends LinearLayout {

	public TextView tv_name;
	public CheckBox checkbox;

	public ItemNameCheckView(Context context) {
		super(context);
		initView(null);
	}

	public ItemNameCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	@TargetApi(11)
	public ItemNameCheckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	private void initView(AttributeSet attrs) {
		// tv_name is set by the first run, so the layout is inflated only once even if initView
		// runs again.
		if (tv_name == null) {
			int layoutid = R.layout.include_item_name_check;
			LayoutInflater.from(getContext()).inflate(layoutid, this);
			tv_name = (TextView) findViewById(R.id.tv_name);
			checkbox = (CheckBox) findViewById(R.id.checkbox);
			TypedArray typedArray = getContext().getTheme()
					.obtainStyledAttributes(attrs,
							R.styleable.ItemNameBase, 0, 0);
			int n = typedArray.getIndexCount();
			for (int i = 0; i < n; i++) {
				int attr = typedArray.getIndex(i);
				if (attr == R.styleable.ItemNameBase_hint_value) {
				} else if (attr == R.styleable.ItemNameBase_text_name) {
					tv_name.setText(typedArray.getString(attr));
				} else if (attr == R.styleable.ItemNameBase_text_value) {
				} else if (attr == R.styleable.ItemNameBase_layout_id) {
					layoutid = typedArray.getResourceId(attr, layoutid);
				}
			}
			// recycle returns the TypedArray to the shared pool, so it must not be read after this
			// line.
			typedArray.recycle();

		}
	}

	/**
	 * Returns this so a caller can create and fill a row in one chained expression.
	 */
	public ItemNameCheckView initData(CharSequence name, boolean isCheck) {
		tv_name.setText(name);
		checkbox.setChecked(isCheck);
		return this;
	}

	/**
	 * Sets the box directly, so a parent ItemNameCheckSingeWarpView neither unchecks the other
	 * rows nor notifies its callback.
	 */
	public void setChecked(boolean checked) {
		checkbox.setChecked(checked);
	}
	public boolean isChecked() {
		return checkbox.isChecked();
	}

}
