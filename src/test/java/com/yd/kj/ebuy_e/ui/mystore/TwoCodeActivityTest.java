/*
 * Starts the QR code screen directly with the seed store's qrcode value and checks both the title
 * and that the image decodes. The value is read from the raw JSON of the store request, under
 * data.info.qrcode. The shown bitmap is read pixel by pixel and decoded with ZXing, so the test
 * passes only if a readable code is drawn.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

/** TwoCodeActivity, which no screen starts: started as goTwoCode would, on a device with an SD card for the image cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoCodeActivityTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@Test
	public void theStoreQrCodeIsShown() throws Exception {
		Activity main = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		String qrcode = JsonParser.parseString(Api.get_mystore(main, null).content).getAsJsonObject().getAsJsonObject("data")
				.getAsJsonObject("info").get("qrcode").getAsString();
		ActivityRequest.goTwoCode(main, "店铺二维码", qrcode);
		Activity a = AppRun.next(2000);
		AppRun.run(2000);
		AppRun.screen(a, "two_code");
		assertEquals("店铺二维码", ((TextView) a.findViewById(R.id.tv_two_code_title)).getText().toString());
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_two_code_pic)).getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		// Copies every pixel row by row with the bitmap width as stride, the ARGB layout
		// RGBLuminanceSource takes.
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
		// The decoded text is the assertion message, so a wrong prefix shows what was read.
		assertTrue(text, text.startsWith("http://backend.example/?store_id="));
	}
}
