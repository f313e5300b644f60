/*
 * Tests month navigation on the store-income and personal-revenue screens, the ranking screen, and
 * DateHelp.addMonth's roll-over across years, all against the local backend. month() builds the
 * expected title from the device calendar, so the tests hold in any month. Each test ends by
 * stopping the new-order polling that logging in starts.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import static org.junit.Assert.*;
import static com.yd.kj.ebuy_e.ui.order.OrderRun.text;

import java.util.Calendar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import com.fendabex.comlib.help.DateHelp;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomeJobsTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	/** The new-order polling that the log-in started ends with the test, as it does when the app exits. */
	@After
	public void exit() {
		com.yd.kj.ebuy_e.biz.LoadOrderNewServer.stop(ShopRun.app());
	}

	/** "Y年M月共计收入" for this month moved by offset. */
	static String month(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls the year, and MONTH counts from 0, hence + 1: in January an offset of
		// −1 gives the previous year's "12月共计收入".
		c.add(Calendar.MONTH, offset);
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月共计收入";
	}

	@Test
	public void storeIncomeGoesToThePreviousMonthAndBack() throws Exception {
		Activity main = ShopRun.myStore();
		// The store fragment's fl_right opens the settings, and their income entry opens the
		// income screen.
		ShopRun.fragment(main, MyStoreFragment.class).getView().findViewById(R.id.fl_right).performClick();
		AppRun.next(3000).findViewById(R.id.ll_mystore_setting_income).performClick();
		Activity inc = AppRun.next(3000);
		AppRun.run(2000);
		assertEquals(month(0), text(inc, R.id.tv_date));
		ShopRun.tap(inc, "上月");
		AppRun.screen(inc, "store_income_previous");
		assertEquals(month(-1), text(inc, R.id.tv_date));
		ShopRun.tap(inc, "下月");
		assertEquals(month(0), text(inc, R.id.tv_date));
	}

	@Test
	public void revenueFromThePersonalCentreGoesToTheNextMonth() throws Exception {
		Activity main = AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		ShopRun.tab(main, R.id.rb_3, R.id.ll_man_center_income);
		ShopRun.tap(main, "店铺收入");
		Activity rev = AppRun.next(3000);
		AppRun.run(2000);
		assertEquals(month(0), text(rev, R.id.tv_date));
		ShopRun.tap(rev, "下月");
		AppRun.screen(rev, "revenue_next");
		assertEquals(month(1), text(rev, R.id.tv_date));
	}

	@Test
	public void theRankingShowsPointsRankAndItsRules() throws Exception {
		Activity main = ShopRun.myStore();
		ShopRun.fragment(main, MyStoreFragment.class).getView().findViewById(R.id.tv_mystore_rank).performClick();
		final Activity rank = AppRun.next(3000);
		// Polls until the rank text is filled in; rank is final so the anonymous Callable can read
		// it.
		ShopRun.until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return text(rank, R.id.tv_ranking_rank).length() > 0;
			}
		});
		AppRun.screen(rank, "ranking");
		assertTrue(text(rank, R.id.tv_ranking_points).matches("\\d+"));
		assertTrue(text(rank, R.id.tv_ranking_rank).matches("\\d+"));
		assertTrue(((android.view.ViewGroup) rank.findViewById(R.id.ll_ranking_statement)).getChildCount() > 0);
	}

	@Test
	public void monthsRollOverTheYear() {
		// addMonth takes a year and a month counted from 1 and returns {year, month}: January
		// minus one month is the previous December, December plus one is the next January.
		assertArrayEquals(new int[] { 2026, 12 }, DateHelp.addMonth(2027, 1, -1));
		assertArrayEquals(new int[] { 2027, 1 }, DateHelp.addMonth(2026, 12, 1));
		assertArrayEquals(new int[] { 2026, 5 }, DateHelp.addMonth(2026, 6, -1));
	}
}
