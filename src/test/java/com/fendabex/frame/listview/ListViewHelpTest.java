/*
 * Drives a ListViewHelp over an empty ArrayAdapter through one refresh and one append, and checks
 * when further loads are refused.
 */
package com.fendabex.frame.listview;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The paging rule that every list screen rests on: append only while a next page may come. */
@RunWith(RobolectricTestRunner.class)
public class ListViewHelpTest {

	@Test
	public void appendStopsAtTheLastPage() {
		final int[] appends = { 0 };
		List<String> items = new ArrayList<String>();
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		ListViewHelp help = new ListViewHelp(lv, new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, items), 1) {
			public View getFooterLoadItem() { return null; }
			public void onRefresh() {}
			public void onAppend() { appends[0]++; }
			public void onNone() {}
		};
		assertTrue(help.requestRefresh(1));
		assertFalse("no second load while one runs", help.requestAppend());
		// Integer.MAX_VALUE as the third argument leaves room for more pages, so page 1 is bound
		// and an append is allowed.
		help.binDataAuto(items, Arrays.asList("a"), Integer.MAX_VALUE);
		assertEquals(1, help.getPage().getPageIndex());
		assertTrue(help.requestAppend());
		// With 2 here, the second page is the last one.
		help.binDataAuto(items, Arrays.asList("b"), 2);
		assertEquals(Arrays.asList("a", "b"), items);
		assertEquals(2, help.getPage().getPageIndex());
		assertFalse("the last page was reached", help.requestAppend());
		// The refused requests never reach onAppend; only the one accepted append called it.
		assertEquals(1, appends[0]);
	}
}
