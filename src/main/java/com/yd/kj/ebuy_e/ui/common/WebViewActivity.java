/*
 * Shows a single web page. The title bar, with a back action, shows the "title" extra, and
 * MWebView loads the "url" extra once in onCreate.
 */
package com.yd.kj.ebuy_e.ui.common;

import android.os.Bundle;

import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.MWebView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_e.R;

public class WebViewActivity extends BaseFragmentActivity {
	
	MWebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		TitleBarView.initfromForceAttachBack(this).setTitleStr(getIntent().getStringExtra("title"));
		mWebView=(MWebView) findViewById(R.id.MWebView);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

}
