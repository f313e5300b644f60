/*
 * Carries the location used for nearby-store queries: coordinates as strings, a city code, an
 * address title and a city name. isDefaultData marks whether these are still the built-in
 * defaults. The no-argument constructor keeps the field defaults. The other two constructors call
 * init, which overwrites all five values and sets isDefaultData to false.
 */
package com.yd.kj.ebuy_e.location;

import com.fendabex.comlib.FXBM;
import com.yd.kj.ebuy_e.help.LocationHelp;

import java.io.Serializable;

/**
 * 附件门店查询条件
 */
public class StoresFragmentParam implements Serializable{
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds that keep the
     * same fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default longitude and latitude, used until init runs.
     */
    public String longitude_y = "113.264385";//经度
    public String latitude_x = "23.12911";//纬度
    public String cityCode = "";

    public String addressTitle="广州";
    public String city="广州";

    public boolean isDefaultData=true;

    public StoresFragmentParam() {
        isDefaultData=true;
    }

    public StoresFragmentParam(LocationHelp.LocationResult mLocationResult) {
        this();
        FXBM.D();
        // If the result is null or has no street, the object keeps the defaults and isDefaultData
        // stays true. Otherwise the title is street plus number, getY() is taken as longitude and
        // getX() as latitude.
        if (mLocationResult!=null&&mLocationResult.getStreet() != null) {
            init(mLocationResult.getCity(),mLocationResult.getStreet().getStreet()+mLocationResult.getStreet().getNumber(),
                    mLocationResult.getY()+"", mLocationResult.getX()+"", mLocationResult.getCityCode());
        }
    }

    public StoresFragmentParam(String city,String addressTitle, String longitude_y, String latitude_x, String cityCode) {
        this();
        init(city,addressTitle,longitude_y,latitude_x,cityCode);
    }

    public void init(String city,String addressTitle, String longitude_y, String latitude_x, String cityCode) {
        this.city=city;
        this.addressTitle=addressTitle;
        this.longitude_y = longitude_y;
        this.latitude_x = latitude_x;
        this.cityCode = cityCode;
        // Any init call, even with null arguments, marks the data as no longer default.
        this.isDefaultData=false;
    }

    /**
     * x is latitude and y is longitude, the same convention LocationResult uses above.
     */
    public String getX(){
        return this.latitude_x;
    }

    public String getY(){
        return this.longitude_y;
    }

}
