/*
 * Tests the store's member and goods screens against the local backend: member counts and the
 * invite QR dialog, the goods overview, adding goods by name search and by barcode scan, and the
 * shelves with their category filter, repricing and on/off toggle. The navigation helpers build on
 * each other: goods opens module 1 from the store, goodsAdd and shelves go on from it, and search,
 * shelf and category act on the shelf's current fragment. The scan is driven by drawing a real
 * EAN-13 image and starting the app's scanner activity on it.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.yd.kj.ebuy_e.ui.order.OrderRun.text;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.ui.common.CaptureBarcodeActivity;

/** The members' counts and the goods: overview, adding by name and by scan, the shelves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@Test
	public void membersShowTheirCountsAndTheInviteShowsTheStoreQr() throws Exception {
		// Module 0 of the store grid is the member screen.
		Activity a = ShopRun.module(ShopRun.myStore(), 0);
		assertTrue(String.valueOf(a), a instanceof MemberActivity);
		AppRun.run(1000);
		AppRun.screen(a, "member");
		assertTrue(text(a, R.id.tv_member_total).matches("\\d+"));
		assertEquals("6", text(a, R.id.tv_member_total));
		// The number after the "今日新增：" prefix is today's total, and the platform line is checked
		// against it.
		int today = Integer.parseInt(text(a, R.id.tv_member_today).replace("今日新增：", ""));
		// one of the seed's members joined now, by scanning; the others over the past days, today's by the platform
		assertEquals("今日扫码关注：1 人 ", text(a, R.id.tv_member_scan));
		assertEquals("今日平台关注：" + (today - 1) + " 人", text(a, R.id.tv_member_platform));

		a.findViewById(R.id.ll_member_invite).performClick();
		AppRun.run(1500);
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img_head)).getDrawable());
		// The dialog's tip shows the store_name extra that the member screen was started with.
		assertEquals(a.getIntent().getStringExtra("store_name"), StoreRun.dialogText(R.id.tv_tips));
		assertFalse(a.getIntent().getStringExtra("qrcode").isEmpty());
	}

	private static Activity goods() {
		Activity a = ShopRun.module(ShopRun.myStore(), 1);
		assertTrue(String.valueOf(a), a instanceof GoodsActivity);
		AppRun.run(1000);
		return a;
	}

	@Test
	public void goodsOverviewCountsByCategoryAndOpensAddingAndTheShelves() throws Exception {
		Activity a = goods();
		AppRun.screen(a, "goods");
		// A positive whole number with no leading zero.
		assertTrue(text(a, R.id.tv_goods_total).matches("[1-9]\\d*"));
		GridView gv = (GridView) a.findViewById(R.id.gv_menu);
		assertTrue(gv.getCount() > 0);
		assertNotNull(StoreRun.text(gv, "感冒用药："));

		StoreRun.text(a.getWindow().getDecorView(), "添加商品").performClick();
		// AppRun.next gives the activity each entry started.
		assertTrue(AppRun.next(3000) instanceof GoodsAddActivity);
		StoreRun.text(a.getWindow().getDecorView(), "商品上下架").performClick();
		assertTrue(AppRun.next(3000) instanceof GoodsShowActivity);
	}

	private static Activity goodsAdd() {
		Activity a = goods();
		StoreRun.text(a.getWindow().getDecorView(), "添加商品").performClick();
		return AppRun.next(3000);
	}

	@Test
	public void goodsFoundByNameAreAddedWithTheirPriceOnly() throws Exception {
		Activity a = goodsAdd();
		((TextView) a.findViewById(R.id.edit_goods_add_searchkey)).setText("维生素");
		a.findViewById(R.id.tv_goods_add_search).performClick();
		AppRun.run(1500);
		AppRun.screen(a, "goods_add");
		// Tapping the found row opens its detail dialog with the name.
		StoreRun.tap(StoreRun.list(a.findViewById(android.R.id.list)), "维生素C片");
		assertEquals("维生素C片", StoreRun.dialogText(R.id.tv_goods_search_detail_name));

		StoreRun.press(R.id.tv_ok);
		// OK with no price gives a toast and leaves the dialog open; after entering 8.5, the goods
		// are added and the dialog closes.
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_content)).setText("8.5");
		StoreRun.press(R.id.tv_ok);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** What the camera shows: a picture of the EAN-13 code of the twelve digits (the check digit added). */
	private static Uri barcode(String digits) throws Exception {
		// The check digit comes from weights 1 and 3 on even and odd positions. For 690123450006
		// the sum is 84, so the check is (10 − 4) % 10 = 6. For 690123459999 the sum is 138,
		// giving 2, which is why the test expects 6901234599992. The outer % 10 turns a sum ending
		// in 0 into 0 rather than 10.
		int sum = 0;
		for (int i = 0; i < 12; i++)
			sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		BitMatrix m = new MultiFormatWriter().encode(digits + (10 - sum % 10) % 10, BarcodeFormat.EAN_13, 400, 160);
		// 200 extra columns give a 100-pixel white margin on each side. Pixel i lies at column i %
		// w and row i / w, and inner columns are shifted back by 100 to read the matrix.
		int w = m.getWidth() + 200, h = m.getHeight();
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++)
			px[i] = i % w >= 100 && i % w < w - 100 && m.get(i % w - 100, i / w) ? Color.BLACK : Color.WHITE;
		Bitmap b = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		// Written under target/, named by the digits, and returned as an absolute file URI.
		File f = new File("target/barcode" + digits + ".png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f.getAbsoluteFile());
	}

	/** Points the scanner the app opened at the code, and hands its result back to the adding screen. */
	private static void scan(Activity add, String digits) throws Exception {
		// The scan button started the scanner. Its intent is checked, started again with the
		// picture as data, and expected to finish on its own; StoreRun.back then returns to the
		// adding screen.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CaptureBarcodeActivity.class.getName(), request.getComponent().getClassName());
		Activity capture = AppRun.start(new Intent(request).setData(barcode(digits)));
		AppRun.run(500);
		assertTrue(capture.isFinishing());
		StoreRun.back(add, request, capture);
	}

	@Test
	public void aScannedBarcodeOffersItsGoodsAndAnUnknownOneIsNotFound() throws Exception {
		Activity a = goodsAdd();
		a.findViewById(R.id.fl_right).performClick();
		scan(a, "690123450006");
		AppRun.screen(a, "goods_scan");
		// A known code opens the goods dialog, whose cancel button offers another scan.
		assertEquals("医用外科口罩", StoreRun.dialogText(R.id.tv_goods_search_detail_name));
		assertEquals("继续扫一扫", StoreRun.dialogText(R.id.tv_cancle));
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_content)).setText("15");
		StoreRun.press(R.id.tv_ok);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		scan(a, "690123459999");
		// An unknown code is named in full, with the check digit the barcode helper added.
		assertEquals("搜索不到条码为6901234599992的商品", StoreRun.dialogText(R.id.tv_tips));
		assertEquals("继续扫一扫", StoreRun.dialogText(R.id.tv_ok));
	}

	private static Activity shelves() {
		Activity a = goods();
		StoreRun.text(a.getWindow().getDecorView(), "商品上下架").performClick();
		Activity s = AppRun.next(3000);
		AppRun.run(1500);
		return s;
	}

	/** Searches the current shelf for the name. */
	private static void search(Activity s, String name) {
		// Acts on the current fragment's view, so after a tab switch it searches the tab that is
		// shown.
		View f = ((GoodsShowActivity) s).getFragmentCur().getView();
		((TextView) f.findViewById(R.id.edit_searchkey)).setText(name);
		f.findViewById(R.id.tv_search).performClick();
		AppRun.run(1500);
	}

	private static ListView shelf(Activity s) {
		return StoreRun.list(((GoodsShowActivity) s).getFragmentCur().getView());
	}

	/** Picks the category in the title's picker. */
	private static void category(Activity s, String name) {
		s.findViewById(R.id.fl_right).performClick();
		// The picker's first item is 全部; the item is chosen by the index of its text, and the
		// title then shows the chosen name.
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("全部", d.getItems()[0]);
		d.clickOnItem(Arrays.asList(d.getItems()).indexOf(name));
		AppRun.run(1500);
		assertEquals(name, ((TextView) s.findViewById(R.id.tx_right)).getText().toString());
	}

	@Test
	public void shelvesAreFilteredByCategory() throws Exception {
		Activity s = shelves();
		assertNotNull(StoreRun.row(shelf(s), "感冒灵颗粒"));
		// 抗菌消炎 hides the cold medicine, and 感冒用药 shows it again.
		category(s, "抗菌消炎");
		assertNull(StoreRun.row(shelf(s), "感冒灵颗粒"));
		category(s, "感冒用药");
		AppRun.screen(s, "goods_show");
		assertNotNull(StoreRun.row(shelf(s), "感冒灵颗粒"));
	}

	@Test
	public void goodsAreRepricedOnTheShelf() throws Exception {
		Activity s = shelves();
		search(s, "布洛芬");
		// Tapping a row opens its update bar.
		View row = StoreRun.tap(shelf(s), "布洛芬缓释胶囊");
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_goods_show_update).getVisibility());
		row.findViewById(R.id.tv_goods_show_update_price).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_content)).setText("21.5");
		StoreRun.press(R.id.tv_ok);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new price is shown with two decimals: 21.5 shows as "¥ 21.50".
		assertNotNull(StoreRun.row(shelf(s), "¥ 21.50"));
	}

	/** The toggle sends the opposite of the goods' own state: off the shelf from 已上架, back on from 未上架. */
	@Test
	public void goodsGoOffTheShelfAndBackOn() throws Exception {
		Activity s = shelves();
		search(s, "布洛芬");
		View row = StoreRun.tap(shelf(s), "布洛芬缓释胶囊");
		assertEquals("下架", ((TextView) row.findViewById(R.id.tv_goods_show_update_closed)).getText().toString());
		row.findViewById(R.id.tv_goods_show_update_closed).performClick();
		assertEquals("确认下架商品", StoreRun.dialogText(R.id.tv_tips));
		StoreRun.press(R.id.tv_ok);
		assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
		// Goods taken off leave the on-shelf list.
		assertNull(StoreRun.row(shelf(s), "布洛芬缓释胶囊"));

		// rb_2 switches to the off-shelf goods, where the same goods now show 未上架.
		s.findViewById(R.id.rb_2).performClick();
		AppRun.run(1500);
		search(s, "布洛芬");
		row = StoreRun.tap(shelf(s), "布洛芬缓释胶囊");
		assertEquals("未上架", ((TextView) row.findViewById(R.id.tv_goods_show_closed)).getText().toString());
		row.findViewById(R.id.tv_goods_show_update_closed).performClick();
		assertEquals("确认上架商品", StoreRun.dialogText(R.id.tv_tips));
		StoreRun.press(R.id.tv_ok);
		assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
		// Once back on, they leave the off-shelf list.
		assertNull(StoreRun.row(shelf(s), "布洛芬缓释胶囊"));
	}
}
