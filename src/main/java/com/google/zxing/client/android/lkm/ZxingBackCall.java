/*
 * Callback receiving a decoded barcode result, its bitmap and scale factor.
 */
package com.google.zxing.client.android.lkm;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface ZxingBackCall {

	public void handleDecode(Context context, Result rawResult,
			Bitmap barcode, float scaleFactor);
}
