/*
 * Shows MyCenterFragment in FragmentHost after a keeper login and checks that its head image was
 * loaded. After the two seconds that show runs the app, the ImageView's drawable must be a
 * BitmapDrawable whose centre pixel has a fixed ARGB value. Native graphics mode makes the drawn
 * pixels real, so this check can be made.
 */
package com.yd.kj.ebuy_e.ui.main;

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

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.FragmentHost;
import com.yd.kj.ebuy_e.R;

/** MyCenterFragment, which no screen shows: here in a test host, on a device with an SD card for the image cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCenterFragmentTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@Test
	public void theHelpIndexBannerIsShown() throws Exception {
		Activity a = FragmentHost.show(AppRun.login(AppRun.PHONE, AppRun.PASSWORD), MyCenterFragment.getInstance());
		AppRun.screen(a, "my_center");
		// The cast throws if the ImageView holds a different kind of drawable, for example before
		// the image has loaded.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_head)).getDrawable()).getBitmap();
		// The centre pixel is at half the width and half the height, for example (50, 50) in a 100
		// by 100 bitmap.
		assertEquals(0xFF00897B, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
	}
}
