/*
 * Represents a city read from JSON and exposes it through ValueKey, with cityCode as the ID and
 * cityName as the display name.
 */
package com.yd.kj.ebuy_e.location;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.o.ValueKey;

/**
 * 城市
 */
public class CityEntity implements ValueKey {

    public CityEntity() {
        super();
    }

    /**
     * Starts as "" so getID returns a non-null value until Gson or a caller assigns it.
     */
    @SerializedName("city_id")
    public String cityCode = "";
    @SerializedName("city_name")
    public String cityName;
    @SerializedName("region_id")
    public int region_id;

    @Override
    public Object getID() {
        return cityCode;
    }

    @Override
    public String getName() {
        return cityName;
    }


}
