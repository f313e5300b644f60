package com.yd.kj.ebuy_e.ui.order;

import static com.yd.kj.ebuy_e.ui.order.OrderRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTrackTest {
	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	/** J22: a shipped order's track: the store, the courier and the customer marked on the map, joined by a line. */
	@Test
	public void trackShowsStoreCourierAndCustomer() throws Exception {
		AppRun.login(AppRun.PHONE, AppRun.PASSWORD);
		Context c = RuntimeEnvironment.getApplication();
		String sn = place(false);
		Api.orderAccept(c, sn, null);
		Api.orderPost(c, sn, null);
		Activity d = detail(sn);
		tap(d, R.id.tv_order_deliver_track);
		Activity a = AppRun.next(2000);
		AppRun.run(2000);
		AppRun.screen(a, "order_track");
		AMap map = ((MapView) a.findViewById(R.id.main_mapView)).getMap();
		assertEquals(15, map.getCameraPosition().zoom, 0.01);
		map.moveCamera(CameraUpdateFactory.zoomTo(10));
		AppRun.run(500);
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(3, markers.size());
	}
}
