/*
 * Runs the ZXing capture screen without a title bar and lays a white "返回" text button over it that
 * acts like the back key. Decode results go straight to the base class.
 */
package com.yd.kj.ebuy_e.ui.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

public class CaptureBarcodeActivity extends CaptureActivity {
	public   void onCreate(Bundle icicle) {
	     // Requested before super.onCreate, because a window feature has to be requested before
	     // the content view is installed.
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);  
		ViewGroup vp=getViewGroup(this); 
		TextView btn_back = new TextView(this);
		btn_back.setText("返回");
		btn_back.setTextSize(18);
		btn_back.setTextColor(0xffffffff);
		btn_back.setPadding(30, 20, 20, 20);
		btn_back.setClickable(true);
		// Added last to the content root, after the capture layout, so it is drawn on top of it.
		vp.addView(btn_back); 
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}); 

	}

	private static ViewGroup getViewGroup(Activity activity) { 
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return content;
	}
	public void handleDecode(Result rawResult, Bitmap barcode,float scaleFactor) {
		super.handleDecode( rawResult,barcode, scaleFactor);
	}
	 
}
