/*
 * Tests the store dashboard tab against the local backend: the store's name, rank, rating, hours
 * and order counts, the module grid, and the QR dialog. Before each test a new order is placed at
 * the store, then the app logs in and opens the store tab, so the waiting-to-deal count is at
 * least one.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import static com.yd.kj.ebuy_e.ui.order.OrderRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyStoreTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	private Activity main;

	/** From the start: logged in, the store tab (with a new order placed at the store). */
	@Before
	public void store() {
		// The order is placed before logging in, so the dashboard's first load counts it.
		place(false);
		main = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		main.findViewById(R.id.rb_2).performClick();
		AppRun.run(2500);
	}

	@Test
	public void dashboardShowsTheStoreAndOpensItsModules() throws Exception {
		AppRun.screen(main, "mystore");
		assertEquals("康民大药房", text(main, R.id.tv_mystore_name));
		assertTrue(text(main, R.id.tv_mystore_rank).matches("第\\d+名"));
		// The seed store's rating is 4.8, compared within 0.001.
		assertEquals(4.8f, ((RatingBar) main.findViewById(R.id.rb_mystore_praise_rate)).getRating(), 0.001f);
		assertTrue(text(main, R.id.tv_mystore_time).matches("\\d\\d:\\d\\d -- \\d\\d:\\d\\d"));
		assertTrue(Integer.parseInt(text(main, R.id.tv_mystore_wait_to_deal)) >= 1);
		assertTrue(text(main, R.id.tv_mystore_wait_to_delivery).matches("\\d+"));
		assertTrue(text(main, R.id.tv_mystore_delivering).matches("\\d+"));
		GridView modules = (GridView) main.findViewById(R.id.gv_menu);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < modules.getCount(); i++) {
			// getNextStartedActivity consumes each started intent, so the list gets one class per
			// cell in grid order. This order is what the module indexes used in the other tests
			// refer to (0 members … 4 coupons).
			modules.performItemClick(modules.getChildAt(i), i, i);
			Intent next = shadowOf(main).getNextStartedActivity();
			opened.add(next.getComponent().getShortClassName());
		}
		assertEquals(Arrays.asList(".ui.mystore.MemberActivity", ".ui.mystore.GoodsActivity", ".ui.mystore.StoreManActivity",
				".ui.mystore.ActiveActivity", ".ui.mystore.CouponActivity"), opened);
	}

	@Test
	public void qrCodeShownInADialog() {
		main.findViewById(R.id.tv_mystore_qrcode).performClick();
		AppRun.run(1000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog's tip shows the store name, and its image holds the QR code.
		assertEquals("康民大药房", ((TextView) d.getWindow().findViewById(R.id.tv_tips)).getText().toString());
		assertNotNull(((ImageView) d.getWindow().findViewById(R.id.img_head)).getDrawable());
	}
}
