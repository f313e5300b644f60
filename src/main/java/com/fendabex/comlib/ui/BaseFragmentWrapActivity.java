/*
 * Activity that sets a content layout and, on first creation only, places createFragment's result
 * into the content view; after recreation the restored fragment is kept.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.R;
import com.fendabex.comlib.help.ViewHelp;

public abstract class BaseFragmentWrapActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(configeContentLayoutID());
		if (savedInstanceState == null) {
			Fragment f = createFragment(savedInstanceState);
			ViewHelp.replace(getSupportFragmentManager(), f, R.id.content, false);
		}
	}

	protected abstract Fragment createFragment(Bundle savedInstanceState);

	/**
	 * Overrides must supply a layout containing a view with id content.
	 */
	protected int configeContentLayoutID() {
		return R.layout.content;
	}

}
