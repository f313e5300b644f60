package com.yd.kj.ebuy_e.ui.mystore;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;

/** ActiveActivityOld, which no screen starts: started by its intent; each tab lists the seed store's consults in its state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActiveActivityOldTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@Test
	public void eachTabListsTheConsultsInItsState() throws Exception {
		// The intent is built on the context that the log-in returns, so the screen runs logged
		// in.
		Activity a = AppRun.start(new Intent(AppRun.login(AppRun.PHONE, AppRun.PASSWORD), ActiveActivityOld.class));
		AppRun.run(2000);
		AppRun.screen(a, "active_old");
		// the seed store has one consult not started, two going on and three ended
		int[] tabs = { R.id.rb_2, R.id.rb_3, R.id.rb_1 }, rows = { 2, 3, 1 };
		for (int t = 0; t < 3; t++) {
			a.findViewById(tabs[t]).performClick();
			AppRun.run(2000);
			ListView list = ((PullToRefreshListView) ShopRun.shownPage(a).findViewById(android.R.id.list)).getRefreshableView();
			// Only data rows count; the header and footer views of the pull-to-refresh list are
			// left out.
			assertEquals(rows[t], list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		}
	}
}
