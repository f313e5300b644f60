package com.yd.kj.ebuy_e.location;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;

/**
 * LocationActivity, which no screen starts: started by its intent. Its POI search asks AMap's library, whose
 * servers can't be had here. "定位到当前位置" is left alone: when AMap's fix fails, LocationHelp falls back to a
 * fixed foreign host that no test may call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationActivityTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@Test
	public void aSearchAsksAmapAndShowsNoPlacesWhenNoAnswerComes() throws Exception {
		// The login gives the activity a session; it is started over the main screen that follows.
		Activity a = AppRun.start(new Intent(AppRun.login(AppRun.PHONE, AppRun.PASSWORD), LocationActivity.class));
		((TextView) a.findViewById(R.id.tv_search)).setText("药店");
		// Three seconds for the search to give up: with no answer from AMap, the progress bar is
		// hidden and the list stays empty.
		AppRun.run(3000);
		AppRun.screen(a, "location_search");
		ViewGroup content = (ViewGroup) a.findViewById(R.id.content);
		assertEquals(View.GONE, content.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(0, ((ListView) content.findViewById(android.R.id.list)).getAdapter().getCount());
		((TextView) a.findViewById(R.id.tv_search)).setText("");
		// Once the text is cleared, the list is taken out of the content view.
		AppRun.run(200);
		assertNull(content.findViewById(android.R.id.list));
	}
}
