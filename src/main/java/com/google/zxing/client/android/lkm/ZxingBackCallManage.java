/*
 * Keeps a callback class, not an instance. Each handleDecode creates a fresh instance through the
 * no-argument constructor and forwards the result; it does nothing while no class is set.
 */
package com.google.zxing.client.android.lkm;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.Result;

public class ZxingBackCallManage {
	public static Class<?> mZxingBackCallT;

	/**
	 * @param mZxingBackCall
	 */
	public static void setZxingBackCall(Class<?> mZxingBackCall) {
		ZxingBackCallManage.mZxingBackCallT = mZxingBackCall;
	}

	public static void handleDecode(Context context, Result rawResult, Bitmap barcode, float scaleFactor) {
		if (mZxingBackCallT != null) {
			try {
				// A class not implementing ZxingBackCall throws an uncaught ClassCastException.
				ZxingBackCall s = (ZxingBackCall) mZxingBackCallT.newInstance();
				s.handleDecode(context, rawResult, barcode, scaleFactor);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

}
