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
import com.yd.kj.ebuy_e.FragmentHost;

/** ActiveActivityOld, which no screen starts: started by its intent; the backend has no consults to list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActiveActivityOldTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@Test
	public void theEmptyConsultListShowsNoRows() throws Exception {
		Activity a = AppRun.start(new Intent(AppRun.login(AppRun.PHONE, AppRun.PASSWORD), ActiveActivityOld.class));
		AppRun.run(2000);
		AppRun.screen(a, "active_old");
		assertNotNull(FragmentHost.find(a.getWindow().getDecorView(), "暂无数据"));
		ListView list = ((PullToRefreshListView) a.findViewById(android.R.id.list)).getRefreshableView();
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
	}
}
