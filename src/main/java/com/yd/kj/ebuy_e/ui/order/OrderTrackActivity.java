/*
 * Shows an order's track on a map. The activity only hosts a fragment, which it builds from the
 * launch intent's order_sn. The fragment sets up the map view and then starts a load. In that
 * load, onExecuting fetches and parses the order track, and onExecutEndSucess turns
 * store_location, dm_info and user_location into up to three points and draws them. The fragment's
 * own lifecycle callbacks pass the map's lifecycle events on to it.
 */
package com.yd.kj.ebuy_e.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.MapUtils;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.OrderTrackTo;

import java.util.ArrayList;
import java.util.List;

public class OrderTrackActivity extends BaseFragmentWrapActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return OrderTrackFragment.getInstance(getIntent().getStringExtra("order_sn"));
	}

	public static class OrderTrackFragment extends LoadFragmentNormal<Object[]>
			implements TitleBarView.TitlebarBC, AMap.OnMapLoadedListener {

		private String order_sn;
		private LatLng startLatLng = null;
		private LatLng goLatLng = null;
		private LatLng endLatLng = null;

		public static OrderTrackFragment getInstance(String order_sn) {
			OrderTrackFragment orderTrackFragment = new OrderTrackFragment();
			Bundle data = new Bundle();
			data.putString("order_sn", order_sn);
			orderTrackFragment.setArguments(data);
			return orderTrackFragment;
		}

		@Override
		protected void initData() {
			super.initData();
			// Read here so that getParam can pass it to the load.
			order_sn = getArguments().getString("order_sn");
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_order_track;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			TitleBarView.initfrom(this);

			mapview = (MapView) view.findViewById(R.id.main_mapView);
			// MapView must receive each lifecycle event; onResume, onPause and onDestroyView below
			// pass on the rest.
			mapview.onCreate(savedInstanceState);// 此方法必须重写

			mapview.getMap().setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
			list = new ArrayList<LatLng>();

			// Started only after mapview is assigned, because the success callback draws on it.
			LoadData();
		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
			int ip = -1;
			// Parameters are read back in the order getParam builds them: context first, then the
			// order number.
			Context c = (Context) param[++ip];
			String order_sn = (String) param[++ip];

			Result mResult = Api.get_order_track(c, order_sn, sa);

			if (mResult != null && mResult.content != null) {
				// 兼容 python
				mResult.content = mResult.content.replace("\"dm_info\":[]", "\"dm_info\":{}");
			}
			// An empty JSON array for dm_info is rewritten above to an empty object, so it parses
			// into the single dm_info object that the track type reads.
			ResponEntity<Object> re = ResponEntity.fromJson(mResult, OrderTrackTo.class);
			return re;
		}

		@Override
		protected Object[] getParam() {
			return new Object[] { getActivity().getApplicationContext(), order_sn };
		}

		@Override
		protected void onExecutEndSucess(Object r) {
			OrderTrackTo orderTrackTo = (OrderTrackTo) r;

			// A point is replaced only when its part of the response is present. A missing part
			// keeps the value the field already held, which is null on the first load.
			if (orderTrackTo != null) {
				if (orderTrackTo.store_location != null) {
					// Store and user positions take location_x as latitude and location_y as
					// longitude.
					startLatLng = new LatLng(orderTrackTo.store_location.location_x,
							orderTrackTo.store_location.location_y);
				}
				if (orderTrackTo.dm_info != null) {
					goLatLng = new LatLng(orderTrackTo.dm_info.dm_lat, orderTrackTo.dm_info.dm_lng);
				}
				if (orderTrackTo.user_location != null) {
					endLatLng = new LatLng(orderTrackTo.user_location.location_x,
							orderTrackTo.user_location.location_y);
				}
			}
			// Drawn even when the response is null, using whichever points are set.
			MapUtils.drawTraceThree(mapview, startLatLng, goLatLng, endLatLng, true);
		}

		@Override
		protected boolean isDataNull() {
			return false;
		}

		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {

		}

		MapView mapview;
		List<LatLng> list;// 存放轨迹点坐标

		@Override
		public void onMapLoaded() {
		}

		@Override
		public void onResume() {
			super.onResume();
			if (mapview != null) {
				mapview.onResume();
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			if (mapview != null) {
				mapview.onPause();
			}
		}

		@Override
		public void onDestroyView() {
			if (mapview != null) {
				mapview.onDestroy();
				// Set to null so that later onResume or onPause calls skip the destroyed map.
				mapview = null;
			}
			super.onDestroyView();
		}
	}

}
