/*
 * Exercises the personal centre tab. Each test makes a clerk through Setup, logs in with that
 * mobile and Setup.PASSWORD, opens the tab and follows one of its links; Setup is closed after
 * every test. Avatar tests answer the camera or picker request by hand with a photo written to
 * disk, then check the stored picture through Api.get_my_center. Income and task tests answer the
 * seed quiz through Setup and read the bonus lines. Page tests find views by their text with
 * clickText and fetch the loaded pages with page.
 */
package com.yd.kj.ebuy_e.ui.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.yd.kj.ebuy_e.ui.order.OrderRun.text;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.image_select.ui.SelectImageActivity;
import com.fendabex.comlib.ui.widget.MWebView;
import com.google.gson.reflect.TypeToken;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.common.WebViewActivity;

/** The personal centre tab and what it opens: avatar, help, feedback, about and agreement pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManCenterTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@After
	public void close() {
		// Runs after every test, whatever its outcome, so what Setup opened does not carry into
		// the next test.
		Setup.close();
	}

	/** From the start: logs the clerk in and opens the "个人" tab. */
	static Activity centre(String mobile) {
		Activity main = AppRun.login(mobile, Setup.PASSWORD);
		main.findViewById(R.id.rb_3).performClick();
		AppRun.run(2000);
		return main;
	}

	@Test
	public void showsTheClerk() throws Exception {
		Activity main = centre(Setup.clerk("林小雨"));
		AppRun.screen(main, "centre");
		assertEquals("林小雨", text(main, R.id.tv_name));
		assertEquals("康民大药房", text(main, R.id.tv_store_name));
		assertEquals("店员", text(main, R.id.tv_job_name));
		// no picture yet: the default head
		assertNotNull(((ImageView) main.findViewById(R.id.img_man_center_head)).getDrawable());
	}

	/** Taps the avatar and picks this source (0 相机, 1 相册); gives the request the app made. */
	static IntentForResult pick(Activity main, int source) {
		main.findViewById(R.id.img_man_center_head).performClick();
		// The avatar tap opens a list dialog whose item index selects the source; Robolectric only
		// records the activity started for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** A 2000x1500 photo written to this file. */
	static void photo(File file) throws Exception {
		// 2000x1500 exceeds the 1000-pixel bound checked in assertUploadedSmall, so the test
		// passes only if the app scales the picture down.
		Bitmap b = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(0x1E, 0x88, 0xE5));
		file.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
	}

	/** After the upload: its tip, and the size of the avatar the backend now has. */
	static void assertUploadedSmall(Activity main) throws Exception {
		AppRun.run(3000);
		assertEquals("头像已更新", ShadowToast.getTextOfLatestToast());
		// Reads the profile back from the backend as a map of strings and takes its portrait URL.
		ResponEntity<java.util.Map<String, String>> me = ResponEntity.fromJson(Api.get_my_center(main, null),
				new TypeToken<java.util.Map<String, String>>() {
				}.getType());
		InputStream in = new URL(me.getData().get("portrait")).openStream();
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image size into outWidth and outHeight, without
		// decoding pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		// Both sides must be at most 1000 and the width positive, so an undecodable download
		// (width -1) fails; the message shows the size found, for example 1000x750.
		assertTrue(o.outWidth + "x" + o.outHeight, o.outWidth > 0 && o.outWidth <= 1000 && o.outHeight <= 1000);
	}

	@Test
	public void avatarFromTheCameraIsCompressedAndUploaded() throws Exception {
		Activity main = centre(Setup.clerk("周一鸣"));
		IntentForResult cam = pick(main, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());

		// The camera app: it writes its shot where EXTRA_OUTPUT points (the media row's file), and answers RESULT_OK.
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// EXTRA_OUTPUT is a media content URI, and its DATA column gives the file path the shot is
		// written to.
		Cursor row = main.getContentResolver().query(out, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		photo(new File(row.getString(0)));
		row.close();
		// RESULT_OK comes with no data, as from a camera that wrote to EXTRA_OUTPUT, so the app
		// must read the file itself.
		shadowOf(main).receiveResult(cam.intent, Activity.RESULT_OK, null);
		assertUploadedSmall(main);
		AppRun.screen(main, "avatar");
	}

	@Test
	public void avatarFromThePickerIsCompressedAndUploaded() throws Exception {
		Activity main = centre(Setup.clerk("邓佳"));
		IntentForResult picker = pick(main, 1);
		assertEquals(SelectImageActivity.class.getName(), picker.intent.getComponent().getClassName());
		// Max_Choose of 1 asks the picker for a single picture.
		assertEquals(1, picker.intent.getIntExtra("Max_Choose", 0));

		// The picker's answer: the one picture chosen.
		File file = new File(main.getExternalFilesDir("DCIM"), "picked.jpg");
		photo(file);
		// The answer carries the picked files as a FileEntity array under datas.
		Intent chosen = new Intent().putExtra("datas", new FileEntity[] { new FileEntity(FileEntity.Type_Image, "1", file.getPath(), null) });
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
		assertUploadedSmall(main);
	}

	@Test
	public void incomeIsTheBonusOfRightAnswers() throws Exception {
		Activity main = centre(Setup.clerk("冯晓"));
		// Answering the seed quiz is what the income screen counts; 2.00 is that quiz's bonus.
		Setup.answerSeedQuiz(main);
		main.findViewById(R.id.ll_man_center_income).performClick();
		Activity income = AppRun.next(3000);
		AppRun.run(1500);
		AppRun.screen(income, "income");
		assertEquals("2.00", text(income, R.id.tv_income_price));
	}

	@Test
	public void tasksAreCountedAndListedByTheirState() throws Exception {
		Activity main = centre(Setup.clerk("蒋琳"));
		main.findViewById(R.id.ll_man_center_mytask).performClick();
		Activity tasks = AppRun.next(3000);
		AppRun.run(1500);
		// Before answering, the quiz's row shows its bonus masked as *** and no task is finished.
		assertEquals("获取奖励：***", taskBonus(tasks));
		assertEquals("0", text(tasks, R.id.tv_my_task_finish_count));
		// Closed so that the second tap starts a fresh task screen, which loads after the answer.
		tasks.finish();

		Setup.answerSeedQuiz(main);
		main.findViewById(R.id.ll_man_center_mytask).performClick();
		tasks = AppRun.next(3000);
		AppRun.run(1500);
		// After answering, the quiz leaves the first tab and appears on the rb_2 tab with bonus
		// 2.00, one finished task and a 100% pass rate; it is absent from rb_3.
		assertNull(taskBonus(tasks));
		tasks.findViewById(R.id.rb_2).performClick();
		AppRun.run(1500);
		AppRun.screen(tasks, "tasks-passed");
		assertEquals("获取奖励：2.00", taskBonus(tasks));
		assertEquals("1", text(tasks, R.id.tv_my_task_finish_count));
		assertEquals("100%", text(tasks, R.id.tv_my_task_pass_count));
		tasks.findViewById(R.id.rb_3).performClick();
		AppRun.run(1500);
		assertNull(taskBonus(tasks));
	}

	/** The bonus line of the seed quiz's row on the tab shown, null if it has none. */
	static String taskBonus(Activity tasks) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		// The search is limited to vp_content; a pager keeps neighbouring pages built, so matches
		// can come from off-screen tabs.
		tasks.findViewById(R.id.vp_content).findViewsWithText(found, "（感冒灵颗粒）", android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View v : found) {
			// Two levels up from the matched text is the row that holds tv_my_task_bonus.
			android.view.View row = (android.view.View) v.getParent().getParent();
			// getGlobalVisibleRect is false for rows not on screen, which picks the row on the tab
			// shown.
			if (row.getGlobalVisibleRect(new android.graphics.Rect())) {
				return ((TextView) row.findViewById(R.id.tv_my_task_bonus)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void helpListOpensAnArticle() throws Exception {
		Activity main = centre(Setup.clerk("陈思"));
		clickText(main, "帮助中心");
		Activity helps = AppRun.next(3000);
		AppRun.run(1500);
		ListView list = (ListView) helps.findViewById(android.R.id.list);
		AppRun.screen(helps, "helps");
		int at = -1;
		// Only the child views laid out now are scanned, so the article must be among the visible
		// rows; children that are not TextViews are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof TextView && "如何添加商品".equals(((TextView) list.getChildAt(i)).getText().toString())) {
				at = i;
			}
		}
		assertTrue("row shown", at >= 0);
		// Child index plus the first visible position gives the adapter position the click
		// reports.
		list.performItemClick(list.getChildAt(at), at + list.getFirstVisiblePosition(), 0);
		Activity article = AppRun.next(3000);
		AppRun.run(1500);
		AppRun.screen(article, "article");
		assertEquals("如何添加商品", text(article, R.id.tv_title));
	}

	@Test
	public void feedbackCountsDownAndEmptyIsRefused() throws Exception {
		String mobile = Setup.clerk("黄磊");
		Activity main = centre(mobile);
		clickText(main, "意见反馈");
		FeedBackActivity fb = (FeedBackActivity) AppRun.next(3000);
		// The feedback form comes prefilled with the logged-in clerk's mobile.
		assertEquals(mobile, text(fb, R.id.edit_phone));
		TextView dec = (TextView) fb.findViewById(R.id.edit_dec);

		// Submitting an empty description sets an error on it and keeps the screen open.
		clickText(fb, "提交");
		AppRun.run(500);
		assertNotNull(dec.getError());
		assertFalse(fb.isFinishing());

		dec.setText("希望增加夜间接单提醒");
		// The tip shows how many of 500 characters are left: the text typed has 10, so it reads
		// 490.
		assertEquals("" + (500 - 10), text(fb, R.id.tv_tips));
		AppRun.screen(fb, "feedback");
		clickText(fb, "提交");
		AppRun.run(1500);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(fb.isFinishing());
	}

	@Test
	public void aboutAndAgreementPagesOpenInTheWebView() throws Exception {
		Activity main = centre(Setup.clerk("吴桐"));
		clickText(main, "关于我们");
		WebViewActivity about = (WebViewActivity) AppRun.next(3000);
		// Both pages are opened from main before either is checked, and each tap starts its own
		// WebViewActivity.
		clickText(main, "用户服务协议");
		WebViewActivity privacy = (WebViewActivity) AppRun.next(3000);

		assertEquals("关于我们", text(about, R.id.tv_title));
		assertEquals("服务协议", text(privacy, R.id.tv_title));
		// The HTML served at each loaded URL is checked, not the rendered view.
		assertTrue(page(about).contains("<h3>关于我们</h3>"));
		assertTrue(page(privacy).contains("<h3>服务协议与隐私政策</h3>"));
	}

	/** What the web view of the screen asked for, fetched as it would. */
	static String page(Activity a) throws Exception {
		// Robolectric's web view shadow records the last URL loaded without rendering it, so the
		// URL is fetched here directly.
		String url = shadowOf(((MWebView) a.findViewById(R.id.MWebView)).getWebView()).getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		// The whole body is read and decoded as UTF-8.
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}

	/** Taps the view that shows this text, as a person reads the screen. */
	static void clickText(Activity a, String label) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		// FIND_VIEWS_WITH_TEXT matches substrings and ignores case, so the matches are filtered
		// below for an exact label.
		a.getWindow().getDecorView().findViewsWithText(found, label, android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View v : found) {
			if (((TextView) v).getText().toString().equals(label)) {
				v.performClick();
				AppRun.run(200);
				return;
			}
		}
		// When no view shows exactly the label, the test fails with the label named.
		fail("no " + label);
	}
}
