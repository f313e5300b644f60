/*
 * Handles a decoded scan by returning its text to the scanning screen with result code 300 under
 * the "barcode" extra, then closing that screen through onBackPressed.
 */
package com.yd.kj.ebuy_e.biz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.android.lkm.ZxingBackCall;
import com.yd.kj.ebuy_e.ui.common.CaptureBarcodeActivity;

public class ZxingBackCallM implements ZxingBackCall {

    @Override
    public void handleDecode(final Context context, Result rawResult, Bitmap barcode, float scaleFactor) {

        // The context must be a CaptureBarcodeActivity, or the casts below throw
        // ClassCastException.
        String s = rawResult.getText();
        ((CaptureBarcodeActivity) context).setResult(300, new Intent() {
        }.putExtra("barcode", s));

        ((CaptureBarcodeActivity) context).onBackPressed();
    }
}
