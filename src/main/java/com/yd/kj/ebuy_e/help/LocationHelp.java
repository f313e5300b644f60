/*
 * Performs a one-shot location lookup with the AMap client and falls back to a Baidu IP-location
 * request when AMap gives no fix. The first call to local creates one static client and a listener
 * list; later calls while a lookup is running only add listeners. The AMap callback turns the fix
 * into a LocationResult, or null on error, and runs CheckLocalTask. That task does the fallback in
 * onExecuting and caches the result as JSON in the "LocationResultCache" preferences. It then
 * notifies every listener of success or failure and resets all static state, so the next local
 * call starts a new lookup. The class also reads the cached result and starts asynchronous
 * reverse-geocode queries.
 */
package com.yd.kj.ebuy_e.help;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.netapi.HttpRequest;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.task.TaskCollection;

import java.util.ArrayList;
import java.util.List;

public class LocationHelp {
    /**
     * It is non-null exactly while a lookup is in progress, and ondestroyMapLocation sets it back
     * to null.
     */
    private static AMapLocationClient mAMapLocationManager = null;
    private static AMapLocationClientOption locationOption = null;
    public static boolean isLocaling(){
        return mAMapLocationManager!=null;
    }
    private static void initOption() {
        locationOption = new AMapLocationClientOption();
//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置是否返回地址信息
        locationOption.setNeedAddress(true);
        // GPS is not preferred over other sources, and setOnceLocation below stops the client
        // after one fix.
        locationOption.setGpsFirst(false);
//设置是否只定位一次
        locationOption.setOnceLocation(true);
    }
    /**
     * A location summary built from either an AMap fix or a Baidu IP response. The annotated names
     * let the cached JSON round-trip through Gson.
     */
    public static class LocationResult {
        public static class StreetNumber{
            /**
             * Throughout this class, the field named y holds the longitude and x holds the
             * latitude.
             */
            @SerializedName("longitude_y")
            private double longitude_y;//经度
            @SerializedName("latitude_x")
            private double latitude_x;//纬度
            @SerializedName("number")
            private String number;
            @SerializedName("street")
            private String street;
            private StreetNumber(AMapLocation amapLocation){
                this.longitude_y=amapLocation.getLongitude();
                this.latitude_x=amapLocation.getLatitude();
                this.number=amapLocation==null?"":amapLocation.getPoiName();
                this.street=amapLocation==null?"":amapLocation.getRoad();
            }
            /**
             * Used by the Baidu path with coordinates already converted and the street text
             * already filled in.
             */
            private StreetNumber(Double longitude_y,Double latitude_x,String street,String number){
                this.longitude_y=longitude_y;
                this.latitude_x=latitude_x;
                this.street=street;
                this.number=number;
            }
            public Double getlongitude_y(){
                return longitude_y;
            }
            public Double getlatitude_x(){
                return latitude_x;
            }
            public String getNumber() {
                return number;
            }
            public String getStreet() {
                return street;
            }
        }
        public Double getY(){
            StreetNumber s=getStreet();
            // It returns 0 when there is no street data, which is the case for a result built from
            // a null AMapLocation.
            return s==null?0:s.getlongitude_y();
        }
        public Double getX(){
            StreetNumber s=getStreet();
            return s==null?0:s.getlatitude_x();
        }

        @SerializedName("adCode")
        private String adCode;

        @SerializedName("address")
        private String address;

        @SerializedName("streetNumber")
        private StreetNumber streetNumber;

        @SerializedName("district")
        private String district;
        @SerializedName("city")
        private String city;
        @SerializedName("cityCode")
        private String cityCode;
        @SerializedName("province")
        private String province;

        /**
         * A null location yields empty strings and no street data. The AMap listener only passes a
         * non-null fix.
         */
        LocationResult(AMapLocation mRegeocodeAddress){
            adCode=mRegeocodeAddress==null?"":mRegeocodeAddress.getAdCode();
            address=mRegeocodeAddress==null?"":mRegeocodeAddress.getAddress();
            streetNumber=mRegeocodeAddress==null?null:new StreetNumber(mRegeocodeAddress);
            district=mRegeocodeAddress==null?"":mRegeocodeAddress.getDistrict();
            city=mRegeocodeAddress==null?"":mRegeocodeAddress.getCity();
            cityCode=mRegeocodeAddress==null?"":mRegeocodeAddress.getCityCode();
            province=mRegeocodeAddress==null?"":mRegeocodeAddress.getProvince();
        }
        /**
         * Builds from a Baidu response; that data has no adCode, so adCode is left empty.
         */
        LocationResult(BaiduIpLocationTo mBaiduIpLocationTo){
            adCode="";
            address=mBaiduIpLocationTo.content.address;
            district=mBaiduIpLocationTo.content.address_detail.district;
            city=mBaiduIpLocationTo.content.address_detail.city;
            String street=mBaiduIpLocationTo.content.address_detail.street;
            String number=mBaiduIpLocationTo.content.address_detail.street_number;
            // If street and number together are empty, the street falls back to the district, then
            // to the city. For example, street "", number "" and district "Haidian" give the
            // street "Haidian".
            if(StringUtils.isEmpty(street+number))
                street=district;
            if(StringUtils.isEmpty(street+number))
                street=city;
            streetNumber=new StreetNumber(mBaiduIpLocationTo.content.point.y
                    ,mBaiduIpLocationTo.content.point.x,street,number);
            cityCode=mBaiduIpLocationTo.content.address_detail.city;
            province=mBaiduIpLocationTo.content.address_detail.province;
        }
        public String getAdCode() {
            return adCode;
        }
        public String getAddress() {
            return address;
        }
        public StreetNumber getStreet() {
            return streetNumber;
        }
        public String getDistrict() {
            return district;
        }
        public String getCity() {
            return city;
        }
        public String getCityCode() {
            return cityCode;
        }
        public String getProvince() {
            return province;
        }
        public String getCountry() {
            FXBM.D();
            // The country is always the same fixed value; it is not taken from the location data.
            return "中国";
        }



    }
    /**
     * Gson shape of the Baidu IP-location response; only content is read.
     */
    private static class BaiduIpLocationTo {
        @SerializedName("status")
        public int status;
        @SerializedName("content")
        public Content content;

        private static class Content {
            @SerializedName("address")
            public String address;
            @SerializedName("address_detail")
            public Address_detail address_detail;
            @SerializedName("point")
            public Point point;


            private static class Address_detail {
                @SerializedName("province")
                public String province;
                @SerializedName("city")
                public String city;
                @SerializedName("district")
                public String district;
                @SerializedName("street")
                public String street;
                @SerializedName("street_number")
                public String street_number;
                @SerializedName("city_code")
                public int city_code;
            }
            private static class Point {
                @SerializedName("y")
                public Double y;
                @SerializedName("x")
                public Double x;
            }
        }
    }

    private static class CheckLocalTask extends ATask<Object[], Void, LocationResult> {
        public CheckLocalTask(Context c, TaskCollection mTaskCollection) {
            super(CheckLocalTask.class.getName(), c, mTaskCollection);
        }

        public int exec(LocationResult newLocationResult) {
            // Packs the context and the AMap result into an array that onExecuting unpacks in the
            // same order.
            return super.execTask(new Object[]{getContext(), newLocationResult});
        }

        @Override
        public LocationResult onExecuting(Object[] param) {
            // It starts at -1 so that the pre-increments read index 0 (the context) and then index
            // 1 (the result).
            int ip = -1;
            Context c=(Context)param[++ip];
            LocationResult newLocationResult=(LocationResult)param[++ip];
            if (newLocationResult == null) {
                try {
                    // 高德定位失败时，改用百度IP定位
                    Result re=HttpRequest.getStringGet(c,"http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&sn=YOUR_BAIDU_SN&coor=bd09ll",null,this);
                    // A failed request, unparsable content or missing fields throw here. The catch
                    // leaves the result null, so listeners are told of failure.
                    BaiduIpLocationTo mBaiduIpLocationTo=new Gson().fromJson(re.content, BaiduIpLocationTo.class);
                    //百度坐标转高德坐标
                    CoordinateConverter mCoordinateConverter=new CoordinateConverter(c);
                    // Converts the Baidu coordinates to AMap ones. After conversion, y is assigned
                    // the longitude and x the latitude, which matches the longitude_y and
                    // latitude_x order that the Baidu constructor passes to StreetNumber.
                    DPoint mPoint=mCoordinateConverter.coord(new DPoint(mBaiduIpLocationTo.content.point.y,mBaiduIpLocationTo.content.point.x))
                            .from(CoordinateConverter.CoordType.BAIDU).convert();
                    mBaiduIpLocationTo.content.point.y=mPoint.getLongitude();
                    mBaiduIpLocationTo.content.point.x=mPoint.getLatitude();
                    newLocationResult=new LocationResult(mBaiduIpLocationTo);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            LocationResult resultLocationResult=newLocationResult;
            // A null result is also written, as Gson's "null" text, which reads back as null in
            // getLocationResultCache.
            c.getSharedPreferences("LocationResultCache", Context.MODE_PRIVATE)
                    .edit().putString("data", new Gson().toJson(resultLocationResult)).commit();
            return resultLocationResult;
        }

        @Override
        public void onEnd(LocationResult r, boolean isCancel) {
            // Null means both AMap and the Baidu fallback failed.
            if (r == null) {
                onFail();
            } else {
                if (mLocationListeners != null) {
                    for (LocationListener l : mLocationListeners) {
                        if (l != null)
                            l.onLocationChanged(true, r);
                    }
                }
            }
            // Teardown runs after the listeners are notified on both outcomes. It discards the
            // listener list, so listeners must register again for the next lookup.
            ondestroyMapLocation();
        }
    }

    private static int reLocationCount = 0;
    /**
     * The list is null when no lookup is running. It is created in local and dropped in
     * ondestroyMapLocation.
     */
    public static List<LocationListener> mLocationListeners = null;
    private static class MAMapLocationListener implements AMapLocationListener {
        private Context c;
        public MAMapLocationListener(Context c) {
            this.c = c;
        }
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            LocationResult mlocationResult=null;
            // Error code 0 marks a valid fix. A null location or any other code passes null to the
            // task, which triggers the Baidu fallback.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mlocationResult=new LocationResult(amapLocation);
            }
            new CheckLocalTask(c,null).exec(mlocationResult);
        }
    }

    private static void ondestroyMapLocation() {
        if (mAMapLocationManager != null)
            mAMapLocationManager.onDestroy();
        locationOption = null;
        mLocationListeners = null;
        mAMapLocationManager = null;
        reLocationCount = 0;
    }

    private static void onFail() {
        if (mLocationListeners != null) {
            for (LocationListener l : mLocationListeners) {
                if (l != null)
                    l.onLocationChanged(false, null);
            }
        }
    }
    public static LocationResult getLocationResultCache(Context c) {
        LocationResult oldLocationResult;
        try {
            // A missing entry gives null, which Gson maps to null. Malformed JSON is caught and
            // also gives null.
            oldLocationResult = new Gson().fromJson(c.getSharedPreferences("LocationResultCache", Context.MODE_PRIVATE).getString("data", null),
                    LocationResult.class);
        } catch (Exception e) {
            oldLocationResult = null;
            e.printStackTrace();
        }
        return oldLocationResult;
    }

    public static void local(Context c, LocationListener mLocationListener) {
        // Only the first call creates and starts the client. While that lookup runs, calls just
        // join the listener list.
        if (mAMapLocationManager == null) {
            reLocationCount++;
            mAMapLocationManager = new AMapLocationClient(c);
            initOption();
            mAMapLocationManager.setLocationOption(locationOption);
            mLocationListeners = new ArrayList<>();
            mAMapLocationManager.setLocationListener(new MAMapLocationListener(c));
            mAMapLocationManager.startLocation();
        }
        // Null listeners and ones already registered are ignored.
        if (mLocationListener != null && !mLocationListeners.contains(mLocationListener))
            mLocationListeners.add(mLocationListener);
    }

    public static void removeLocal(LocationListener mLocationListener) {
        // Nothing happens when no lookup is running.
        if (mLocationListeners == null || mLocationListener == null)
            return;
        mLocationListeners.remove(mLocationListener);
    }
    public static GeocodeSearch RegeocodeQuery(Context context, GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener, Double latitude_x,
                                               Double longitude_y){
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(mOnGeocodeSearchListener);
        LatLonPoint paramLocation=new LatLonPoint(latitude_x,longitude_y);
        // Searches within 200 metres using AMap coordinates. The answer arrives later through the
        // given listener, and the returned object is the one running the search.
        RegeocodeQuery paramRegeocodeQuery=new RegeocodeQuery(paramLocation ,200.0f, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(paramRegeocodeQuery);
        return geocoderSearch;
    }

    public interface LocationListener {
        void onLocationChanged(boolean success, LocationResult r);
    }

}
