/*
 * Shows one image in a WebView running the bundled imageView.html page, with a thin progress bar
 * above it. The page calls back through the bridge named init_ok: initdone marks it ready, and
 * body clicks and long clicks are handed to the UI thread. loadIamge stores the requested string
 * and, once the page is ready, calls the page's init function with the string Base64-encoded;
 * initdone replays a request made earlier. closeImage resets this state by reloading the page, and
 * updateProgress drives the bar.
 */
package com.fendabex.comlib.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import com.fendabex.comlib.R;

import java.io.File;
import java.lang.reflect.Field;

public class ImageWebView extends LinearLayout {

    private ProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * loadIamge runs page scripts only while this is true.
     */
    private boolean isInit = false;


    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links opened from the page are shown as images in place and are not navigated to.
            loadIamge(url);
            return true;
        }
    };
    WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(android.webkit.WebView view,
                                      int newProgress) {
            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

    };
    private Runnable closeListen;

    public void setOnCloseListen(Runnable CloseListen) {
        this.closeListen = CloseListen;
    }

    /**
     * Turns built-in pinch zoom on or off, then hides the on-screen zoom buttons again.
     */
    public void setSupportZoom(boolean is) {
        webSettings.setBuiltInZoomControls(is);
        hideZoomControl();
    }

    public boolean zoomOut() {
        return mWebView.zoomOut();
    }
    WebSettings webSettings;

    public WebView getWebView() {
        return mWebView;
    }

    public ImageWebView(Context context) {
        this(context, null);

    }

    public ImageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.bg_global));
        setOrientation(VERTICAL);
        // -1 is MATCH_PARENT for width and height.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        mProgressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        // Bar height is 5dp converted to pixels, e.g. 10 px at density 2.
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(
                -1,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        5, getResources().getDisplayMetrics())));
        mProgressBar.setVisibility(View.GONE);
        mWebView = new WebView(getContext());
        mWebView.setBackgroundColor(getResources().getColor(R.color.bg_global));
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        addView(mProgressBar);
        addView(mWebView);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);

        webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        hideZoomControl();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Caching is disabled and the cache cleared, so each load fetches fresh content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.clearCache(true);

        // Bridge methods are called off the UI thread, so the ones that touch views or fields post
        // their work to the WebView.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onbodyclick() {
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (closeListen != null) {
                            closeListen.run();
                        }

                    }
                });
            }

            @JavascriptInterface
            public void onbodylongclick() {
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        onBodyLongClick();
                    }
                });
            }

            @JavascriptInterface
            public boolean fileExists(final String imgurl) {
                boolean exists = false;
                try {
                    exists = new File(imgurl).exists();
                } catch (Exception e) {
                }
                return exists;
            }

            @JavascriptInterface
            public void initdone() {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        isInit = true;
                        // Replays a string requested before the page was ready.
                        if (imgUrl != null && imgUrl.length() != 0) {
                            loadIamge(imgUrl);
                        }

                    }
                });
            }
        }, "init_ok");
        mWebView.loadUrl("file:///android_asset/imageView.html");

    }

    protected void onBodyLongClick() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    String imgUrl = null;
    String imgUrlCode = null;

    /**
     * Uses progress 100, which hides the bar.
     */
    public void loadIamge(String Url) {
        loadIamge(Url, 100);

    }

    public void loadIamge(String Url, int progress) {
        if (Url == null)
            return;
        updateProgress(progress);
        // Same string with a built script: it is re-run when ready, skipping the encoding and size
        // work.
        if (Url.equals(imgUrl) && imgUrlCode != null) {
            if (isInit) {
                mWebView.loadUrl(imgUrlCode);

            }
        } else {
            if (isInit) {
                // Encoding keeps quotes and other characters of the string from breaking the
                // quoted script argument, and NO_WRAP keeps it on one line.
                byte[] bytes = Url.getBytes();
                String s = Base64.encodeToString(bytes, 0, bytes.length,
                        Base64.NO_WRAP);
                // Page is sized 360 wide with height following the view's aspect; e.g. a 720x1280
                // view gives 360 by 640. Before layout or while hidden the screen's aspect is used.
                float whs = getWidth() > 0 && getHeight() > 0
                        ? (float) getHeight() / (float) getWidth()
                        : (float) getResources().getDisplayMetrics().heightPixels
                                / (float) getResources().getDisplayMetrics().widthPixels;
                imgUrlCode = "javascript:init('url=" + s + "&width=" + 360
                        + "&height=" + 360F * whs + "&islong=1" + "')";
                mWebView.loadUrl(imgUrlCode);
            }

        }
        // Stored even while the page isn't ready, so initdone can load it later.
        imgUrl = Url;
    }

    /**
     * A loadIamge right after this only stores the string; initdone loads it once the page has
     * reloaded.
     */
    public void closeImage() {
        isInit = false;
        imgUrl = null;
        imgUrlCode = null;
        mWebView.clearCache(true);
        mWebView.loadUrl("file:///android_asset/imageView.html");
    }

    public void updateProgress(int newProgress) {
        // Only exactly 100 hides the bar; any other value, including 0, shows it.
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            if (mProgressBar.getVisibility() == View.GONE)
                mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideZoomControl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        } else {
            hideZoomControl8();
        }
    }

    /**
     * Replaces WebView's private mZoomButtonsController field with a controller whose zoom
     * controls are hidden; if the field is absent or can't be written, the exception is printed
     * and the buttons remain.
     */
    private void hideZoomControl8() {
        View view = mWebView;
        try {
            final Field mZoomButtonsControllerField = WebView.class
                    .getDeclaredField("mZoomButtonsController");
            mZoomButtonsControllerField.setAccessible(true);

            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
                    view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                mZoomButtonsControllerField
                        .set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
