/*
 * Checks the order track screen against the in-process backend: a logged-in keeper's delivery
 * order is placed, accepted and shipped through Api. The test then opens the order's detail screen
 * and taps the track link. The map that opens must start at zoom 15 and show three markers at zoom
 * 10. It must also paint the route colour at the midpoint of the farthest-apart pair.
 */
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

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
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

	/** A shipped order's track: the store, the courier and the customer marked on the map, joined by a line. */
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
		// Zooming out to 10 lets all three markers fit on screen, since getMapScreenMarkers counts
		// only markers in the visible area.
		map.moveCamera(CameraUpdateFactory.zoomTo(10));
		AppRun.run(500);
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(3, markers.size());
		// the line passes halfway between the two points farthest apart (the store and the customer)
		LatLng from = null, to = null;
		// Every ordered pair is tried, including a marker with itself; the first pair seeds from
		// and to, and only a strictly farther pair replaces them.
		for (Marker m : markers)
			for (Marker n : markers)
				if (from == null || AMapUtils.calculateLineDistance(m.getPosition(), n.getPosition()) > AMapUtils.calculateLineDistance(from, to)) {
					from = m.getPosition();
					to = n.getPosition();
				}
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((from.latitude + to.latitude) / 2, (from.longitude + to.longitude) / 2), 15));
		AppRun.run(500);
		View v = a.findViewById(R.id.main_mapView);
		// The view is drawn into a bitmap of its own size, and its centre pixel is where the
		// midpoint now lies.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		assertEquals(Color.rgb(3, 157, 160), b.getPixel(v.getWidth() / 2, v.getHeight() / 2));
	}
}
