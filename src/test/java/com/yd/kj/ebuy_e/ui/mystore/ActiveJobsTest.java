/*
 * Tests the store's notice screens under Robolectric against the local backend: publishing with
 * album and camera pictures, deleting a swiped row, the detail screen, the date checks and the
 * five-picture limit. A fake MediaStore provider is reset and seeded with three coloured JPEGs
 * before each test, and it serves both the album picker and the camera's output row. The helpers
 * drive the release form's picture grid, then the picker, then the picker's result back to the
 * form. Each test ends by stopping the new-order polling that logging in starts.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.yd.kj.ebuy_e.ui.order.OrderRun.text;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.ui.article.ArticleContentNodeModel;
import com.fendabex.comlib.ui.article.ArticleContentView;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActiveJobsTest {
	/**
	 * Runs once per class, before any test logs in or calls the Api.
	 */
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	/** The new-order polling that the log-in started ends with the test, as it does when the app exits. */
	@After
	public void exit() {
		com.yd.kj.ebuy_e.biz.LoadOrderNewServer.stop(ShopRun.app());
	}

	@Before
	public void pictures() throws Exception {
		// rows is static, so it would keep the last test's rows; clearing it makes the three
		// seeded pictures take ids 1 to 3, which tests then read as rows.get(0) and so on.
		Pictures.rows.clear();
		// Registering under MediaStore's authority sends the app's and the test's media queries
		// and inserts to Pictures.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		// Each put inserts a row and then writes a JPEG of that colour to the row's path.
		Pictures.put(Color.RED);
		Pictures.put(Color.BLUE);
		Pictures.put(Color.GREEN);
	}

	/** The device's picture store: pictures put there by the test, and rows the camera writes into. */
	public static class Pictures extends ContentProvider {
		/**
		 * Each row is {id, bucket id, file path}; ids count from 1 in insert order, so the row at
		 * index i has id i + 1.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * A URI ending in digits returns the row with that id; any other URI returns every row,
		 * or, when selection args are given, the rows whose bucket id as text equals args[0]. The
		 * selection string is ignored. Bucket-id columns get r[1] and bucket-name columns get
		 * "Camera"; every other column gets the file path. For example, projection {bucket_id,
		 * _data} on row {1, 7, path} gives {7, path}.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : rows) {
				boolean byId = uri.getLastPathSegment().matches("\\d+");
				// r[0] holds a boxed Long and parseId's long is boxed for equals, so the id
				// comparison matches. Every row's bucket is 7, so a bucket query with "7" returns
				// them all.
				if (byId ? r[0].equals(ContentUris.parseId(uri)) : args == null || args[0].equals("" + r[1])) {
					Object[] v = new Object[projection.length];
					for (int i = 0; i < v.length; i++)
						v[i] = projection[i].equals(MediaStore.Images.Media.BUCKET_ID) ? r[1]
								: projection[i].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : r[2];
					c.addRow(v);
				}
			}
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// The id is one past the list size; delete removes nothing, so ids stay contiguous.
			// The second insert, for example, gets id 2 and cache/shot2.jpg, and the values are
			// ignored.
			long id = rows.size() + 1;
			rows.add(new Object[] { id, 7, new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot" + id + ".jpg").getPath() });
			return ContentUris.withAppendedId(uri, id);
		}

		/**
		 * Delete and update leave the rows unchanged and report zero rows affected.
		 */
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}

		/**
		 * Every URI reports the JPEG type.
		 */
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		static void picture(String path, int color) throws Exception {
			// A 60×40 JPEG of one colour at quality 90, so the file that a row names exists and
			// decodes.
			Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(color);
			FileOutputStream out = new FileOutputStream(path);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}

		static void put(int color) throws Exception {
			// Going through the resolver makes insert create the row. The returned id minus one
			// indexes that row: the first put after the clear gets id 1, row 0 and shot1.jpg.
			Uri u = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			picture((String) rows.get((int) ContentUris.parseId(u) - 1)[2], color);
		}
	}

	static Activity release() {
		// Opens the release form directly, without the notice list, for tests that check only the
		// form.
		return AppRun.start(new Intent(ShopRun.app(), com.yd.kj.ebuy_e.ui.active.ActiveReleaseActivity.class));
	}

	/** Taps the picture grid's add cell and chooses 相机 (0) or 相册 (1) in the dialog it opens. */
	static void addPictures(Activity rel, int which) {
		AdapterView<?> imgs = (AdapterView<?>) rel.findViewById(R.id.VADDImageLsView);
		// The add cell is the grid's last item, so clicking at count − 1 opens the choice dialog;
		// which selects its item.
		ShopRun.click(imgs, imgs.getAdapter().getCount() - 1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
	}

	/** In the picker that the release form opened: the album, then the pictures at the positions. */
	static Activity pick(int... positions) {
		// The first click on the list opens the album (the "Camera" bucket the provider reports);
		// later clicks on the same list choose pictures. The pauses let each screen load.
		Activity pick = AppRun.next(3000);
		AppRun.run(1000);
		ShopRun.click((AdapterView<?>) pick.findViewById(android.R.id.list), 0);
		AppRun.run(1500);
		for (int p : positions)
			ShopRun.click((AdapterView<?>) pick.findViewById(android.R.id.list), p);
		return pick;
	}

	static void done(Activity rel, Activity pick) {
		// fl_right confirms the choice; StoreRun.back then takes the form back from the picker,
		// given the intent the picker was started with.
		pick.findViewById(R.id.fl_right).performClick();
		StoreRun.back(rel, pick.getIntent(), pick);
	}

	static String notice(String title, String content, String... images) {
		// Posts through the app's Api, not the screens, with Unix-second times running from now to
		// one day (86400 s) later, and returns the response content.
		return Api.add_actity(ShopRun.app(), title, content, images, "" + (System.currentTimeMillis() / 1000), "" + (System.currentTimeMillis() / 1000 + 86400), null, null).content;
	}

	@Test
	public void publishesANoticeWithAlbumAndCameraPictures() throws Exception {
		// Module 3 of the store grid is the notice list, as MyStoreTest's expected order shows.
		Activity list = ShopRun.module(ShopRun.myStore(), 3);
		list.findViewById(R.id.fl_right).performClick();
		Activity rel = AppRun.next(3000);
		((TextView) rel.findViewById(R.id.edit_title)).setText("冬季义诊");
		((TextView) rel.findViewById(R.id.tv_content)).setText("周六上午免费量血压");
		// Months are given from 0; the date-check test shows month 0 displayed as "2027-1-10".
		ShopRun.date(rel, R.id.tv_time_start, 2027, 0, 10);
		ShopRun.date(rel, R.id.tv_time_end, 2027, 0, 20);
		// 1 chooses the album, and two pictures are taken from it; 0 then chooses the camera.
		addPictures(rel, 1);
		done(rel, pick(0, 1));
		addPictures(rel, 0);
		Intent cam = shadowOf(rel).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture intent's EXTRA_OUTPUT is a row the app inserted into Pictures. The test
		// writes a yellow picture at that row's path before returning RESULT_OK, as a camera
		// would.
		Pictures.picture((String) Pictures.rows.get((int) ContentUris.parseId(out) - 1)[2], Color.YELLOW);
		shadowOf(rel).receiveResult(cam, Activity.RESULT_OK, null);
		AppRun.run(1500);
		AppRun.screen(rel, "active_release");
		// The grid holds the two album pictures plus the camera shot.
		assertEquals(3, ((AdapterView<?>) rel.findViewById(R.id.VADDImageLsView)).getCount());

		ShopRun.tap(rel, "发布");
		assertEquals("公告发布成功", ShopRun.ok());
		assertTrue(rel.isFinishing());
		ShopRun.back(list);
		AppRun.screen(list, "active_list");
		// Back on the list, the new notice's row is found by its title.
		assertNotNull(ShopRun.slideRow(list, "冬季义诊"));
	}

	@Test
	public void swipingANoticeRowRevealsDeleteWhichRemovesIt() throws Exception {
		Activity main = ShopRun.myStore();
		// Posted before the list opens, so the list loads it.
		notice("春季讲座", "讲座内容");
		Activity list = ShopRun.module(main, 3);
		View row = ShopRun.slideRow(list, "春季讲座");
		ShopRun.swipeLeft(row);
		// A positive horizontal scroll shows the row slid aside to reveal its delete button.
		assertTrue(row.getScrollX() > 0);
		AppRun.screen(list, "active_swiped");
		ShopRun.tap(list, "删除");
		assertEquals("删除该活动公告？", ShopRun.ok());
		// Once confirmed, the row is gone from the list.
		assertNull(ShopRun.slideRow(list, "春季讲座"));
	}

	@Test
	public void noticeDetailShowsItsContentAndDeletes() throws Exception {
		Activity main = ShopRun.myStore();
		// HTML content plus the first seeded picture's path as the notice image.
		notice("夏季义诊", "<p>免费测血糖</p>", (String) Pictures.rows.get(0)[2]);
		Activity list = ShopRun.module(main, 3);
		ShopRun.slideRow(list, "夏季义诊").performClick();
		Activity detail = AppRun.next(3000);
		// Waits up to 40 × 500 ms, 20 s in all, for the content text to appear in the detail.
		for (int i = 0; i < 40 && ShopRun.texts(detail.getWindow().getDecorView(), "免费测血糖").isEmpty(); i++) AppRun.run(500);
		AppRun.screen(detail, "active_detail");
		assertEquals("夏季义诊", text(detail, R.id.tv_title));
		assertFalse(ShopRun.texts(detail.getWindow().getDecorView(), "免费测血糖").isEmpty());
		ListView article = ((ArticleContentView) detail.findViewById(android.R.id.list)).getRefreshableView();
		// The last item before the footers is the final content node; the notice image is expected
		// there as an image node.
		Object banner = article.getAdapter().getItem(article.getAdapter().getCount() - 1 - article.getFooterViewsCount());
		assertEquals(ArticleContentNodeModel.Type.Img, ((ArticleContentNodeModel) banner).type);
		detail.findViewById(R.id.fl_right).performClick();
		// Two dialogs follow each other: the confirmation, then the success message.
		assertEquals("删除该活动公告？", ShopRun.ok());
		assertEquals("删除成功", ShopRun.ok());
		assertTrue(detail.isFinishing());
		ShopRun.back(list);
		assertNull(ShopRun.slideRow(list, "夏季义诊"));
	}

	@Test
	public void anEndDateBeforeTheStartIsRefused() {
		Activity rel = release();
		ShopRun.date(rel, R.id.tv_time_start, 2027, 0, 10);
		// An end on the 5th, before a start on the 10th, is refused and leaves the end empty.
		ShopRun.date(rel, R.id.tv_time_end, 2027, 0, 5);
		assertEquals("", text(rel, R.id.tv_time_end));
		ShopRun.date(rel, R.id.tv_time_end, 2027, 0, 20);
		// A start equal to the end (20th) is refused too: the start keeps its earlier value.
		ShopRun.date(rel, R.id.tv_time_start, 2027, 0, 20);
		assertEquals("2027-1-10", text(rel, R.id.tv_time_start));
	}

	@Test
	public void thePickerTakesOnlyThePicturesLeftOfFive() {
		Activity rel = release();
		addPictures(rel, 1);
		// The first pick fills three of the five places.
		done(rel, pick(0, 1, 2));
		addPictures(rel, 1);
		Activity pick = pick(0, 1, 2);
		// The second picker is opened with 5 − 3 = 2 places left; choosing a third picture gives
		// the over-limit toast.
		assertEquals(2, pick.getIntent().getIntExtra("Max_Choose", 0));
		assertEquals("已经超出数量！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		done(rel, pick);
		// Three pictures from the first pick plus two from the second give five.
		assertEquals(5, ((AdapterView<?>) rel.findViewById(R.id.VADDImageLsView)).getCount());
	}
}
