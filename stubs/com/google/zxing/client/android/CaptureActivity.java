// Stand-in for zxing's Android CaptureActivity (com.google.zxing.client.android, as forked by this
// app), written for this project. The camera is a device and isn't rebuilt: the frame comes from the
// picture whose Uri (file: or content:) is the starting Intent's data. It is shown, decoded for real
// with zxing core when the screen resumes, and a code that is found goes to handleDecode, which
// hands it to ZxingBackCallManage like the fork's scanner does. Without a picture, or without a
// code in it, the screen just waits.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.lkm.ZxingBackCallManage;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

public class CaptureActivity extends Activity {
	private Bitmap frame;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ImageView view = new ImageView(this);
		Uri uri = getIntent().getData();
		if (uri != null) {
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				try {
					frame = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.setImageBitmap(frame);
		}
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (frame != null && !isFinishing()) {
			int w = frame.getWidth(), h = frame.getHeight();
			int[] pixels = new int[w * h];
			frame.getPixels(pixels, 0, w, 0, 0, w, h);
			try {
				Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
				// The scale is fixed at 1 because the whole picture is passed, where zxing's
				// scanner passes a thumbnail and its scale.
				handleDecode(result, frame, 1f);
			} catch (NotFoundException e) {
				// no code in the picture
			}
		}
	}

	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		ZxingBackCallManage.handleDecode(this, rawResult, barcode, scaleFactor);
	}
}
