/*
 * Draws routes and markers on an AMap 2D map view. Route methods add a polyline in a fixed colour,
 * place start, current and end markers from drawable resources, then centre the camera and zoom to
 * level 15. Marker placement skips null points, and the three-point variant also treats (0,0) as
 * missing.
 */
package com.fendabex.comlib.help;

import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.fendabex.comlib.R;

import java.util.List;

/**
 *   地图绘制相关的操作
 */
public class MapUtils {

	private final static int TraceColor = Color.rgb(3, 157, 160);//线色调
	private final static int ZoomNum = 15;//缩放程度
	
	/*
	 * 设置多段线的颜色
	 */
	private static AMap setPolylineOptions(AMap aMap, List<LatLng> latlngs, int TraceColor){
		
		// Points are joined in list order, so the line follows the route's recorded sequence.
		PolylineOptions op=new PolylineOptions().addAll(latlngs);
		op.color(TraceColor);
		
		aMap.addPolyline(op);
		
		return aMap;
	}
	
	//绘制标点
	private static void setMarker(AMap aMap, LatLng latLng, int res){
		
		// Null map or null point adds nothing, so callers can pass optional positions directly.
		if(aMap!=null&&latLng!=null){
			
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(res));
			
			aMap.addMarker(markerOptions);
		}

	}
	
	public static void  drawTrace(MapView mapview , List<LatLng> latlngs,int start, int going, int end, LatLng endLatLng, boolean isend){

		// Null or empty lists draw nothing and leave the camera where it is.
		if(latlngs!=null && latlngs.size()>0){
			
			AMap aMap = mapview.getMap();
			setPolylineOptions( aMap,  latlngs,  TraceColor);
			
			setMarker(aMap, latlngs.get(0), start);//设置起点为latlng 的第一个元素
			
			// Lists of three or fewer points get only the start marker, e.g. four points get
			// start, current (unless isend) and end markers.
			if(latlngs.size()>3){
				
				if(!isend)
				setMarker(aMap, latlngs.get(latlngs.size()-1), going);//设置当前位置为latlng 的最后一个元素
				// endLatLng is a separate destination, not the last traced point; a null one adds
				// no marker.
				setMarker(aMap, endLatLng, end);//设置 终点
			}
			
			// The camera centres on the latest point before zooming, so the view follows the
			// newest position.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlngs.get(latlngs.size()-1)));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(ZoomNum));//缩放比例
		}
	}


	public static void  drawTrace(MapView mapview , List<LatLng> latlngs,int start, int end){
		
		if(latlngs!=null && latlngs.size()>0){
			
			AMap aMap = mapview.getMap();
			setPolylineOptions( aMap,  latlngs,  TraceColor);
			
			setMarker(aMap, latlngs.get(0), start);//设置起点为latlng 的第一个元素
			
			// Here the end marker is the last traced point, drawn only for more than three points.
			if(latlngs.size()>3){
			setMarker(aMap, latlngs.get(latlngs.size()-1), end);//设置 终点
			}
		
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlngs.get(latlngs.size()-1)));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(ZoomNum));//缩放比例
		}
	}
	
	/**
	 * 只画起点go end边的点 并拉取到画面
	 * @param mapview
	 * @param startLatLng
	 * @param goLatLng
	 * @param endLatLng
	 * @param start
	 * @param going
	 * @param end
	 */
	public static void drawTraceThree(MapView mapview,LatLng startLatLng,LatLng goLatLng,LatLng endLatLng,int start,int going,int end){

		
		AMap aMap = mapview.getMap();
		
		setMarker(aMap, startLatLng, start);
		setMarker(aMap, goLatLng, going);
		setMarker(aMap, endLatLng, end);

		// Centres on the first non-null point in start, go, end order; the zoom below is applied
		// even when all three are null.
		if( startLatLng != null){
			
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(startLatLng));//改变地图中心点
			
		}else if(goLatLng != null){
			
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(goLatLng));//改变地图中心点
		
		}else if(endLatLng != null){
			
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(endLatLng));//改变地图中心点
		}
		
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZoomNum));//缩放比例
		
	}
	
	public static void  drawTraceThree(MapView mapview, LatLng startLatLng, LatLng goLatLng, LatLng endLatLng, boolean isTrace){
		
		AMap aMap = mapview.getMap();
		PolylineOptions op=new PolylineOptions();
		
		// A point at exactly (0,0) is treated as absent, so neither marker nor polyline vertex is
		// added for it.
		if( startLatLng != null && (startLatLng.longitude != 0 || startLatLng.latitude != 0)){
			
			op.add(startLatLng);
			setMarker(aMap, startLatLng, R.drawable.ic_order_map_start);
			// Only a valid start point moves the camera; with no start the view stays put.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(startLatLng));//改变地图中心点
			aMap.moveCamera(CameraUpdateFactory.zoomTo(ZoomNum));//缩放比例
			
		}
		
		if( goLatLng != null && (goLatLng.longitude != 0 || goLatLng.latitude != 0)){
			
			op.add(goLatLng);
			setMarker(aMap, goLatLng, R.drawable.ic_order_map_going);
			
		}

		if( endLatLng != null && (endLatLng.longitude != 0 || endLatLng.latitude != 0)){
			
			op.add(endLatLng);
			setMarker(aMap, endLatLng, R.drawable.ic_order_map_end);
			
		}
		
		// The polyline links only the accepted points in start, go, end order, e.g. a (0,0) go
		// point gives a straight start-to-end line.
		if(isTrace){
			op.color(TraceColor);
			aMap.addPolyline(op);
		}
	}
}
