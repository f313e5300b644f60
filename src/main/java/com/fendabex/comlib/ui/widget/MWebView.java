/*
 * Stacks a thin horizontal progress bar above a WebView inside a vertical linear layout and shows
 * page-load progress in the bar. The chrome client feeds each progress value to updateProgress.
 * The WebView client passes URL loading decisions to the overridable shouldOverrideUrlLoading.
 * JavaScript is enabled and the single-column layout algorithm is used.
 */
package com.fendabex.comlib.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class MWebView extends LinearLayout {

	private ProgressBar mProgressBar;
	private WebView mWebView;

	WebViewClient mWebViewClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return MWebView.this.shouldOverrideUrlLoading(view, url);
		};
	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress) {
			updateProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		};
	};
	/**
	 * Settings of the inner WebView, assigned in initView and used by setSupportZoom.
	 */
	WebSettings ws;

	public MWebView(Context context) {
		this(context, null);
	}

	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setSupportZoom(boolean is) {
		ws.setBuiltInZoomControls(is);
		ws.setBuiltInZoomControls(is);
	}

	public WebView getWebView() {
		return mWebView;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		setBackgroundColor(0xff000000);

		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(-1, -1));
		mProgressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleHorizontal);
		// Height is 5 dp converted to pixels; at density 2.0 that is 10 pixels.
		mProgressBar.setLayoutParams(new LayoutParams(-1,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						5.0f, getResources().getDisplayMetrics())));
		mProgressBar.setVisibility(View.GONE);

		mWebView = new WebView(getContext());
		mWebView.setLayoutParams(new LayoutParams(-1, -1));

		addView(mProgressBar);
		addView(mWebView);

		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);

		ws = mWebView.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setJavaScriptEnabled(true);

	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);

	}

	/**
	 * Hides the bar at 100 and otherwise shows it with the given value. For example, 40 shows the
	 * bar at 40, then 100 hides it until a later load reports less than 100.
	 */
	public void updateProgress(int newProgress) {
		if (newProgress == 100) {
			mProgressBar.setVisibility(View.GONE);
		} else {
			if (mProgressBar.getVisibility() == View.GONE)
				mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(newProgress);
		}
	}

	/**
	 * Returning false lets the WebView load the URL itself; a subclass returns true to handle the
	 * navigation instead.
	 */
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

}
