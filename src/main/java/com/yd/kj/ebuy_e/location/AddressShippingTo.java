/*
 * Holds one delivery address as Gson maps it from the JSON keys named in @SerializedName, and can
 * be passed as a Serializable extra. Small helpers derive from it a gender label, a concatenated
 * address string and the coordinates, and pick the first usable entry from a list.
 */
package com.yd.kj.ebuy_e.location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 收货地址信息
 */
public class AddressShippingTo implements Serializable {

    @SerializedName("addr_id")
    public String addr_id;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("consignee")
    public String consignee;
    @SerializedName("zipcode")
    public String zipcode;
    @SerializedName("region_id")
    public String region_id;
    @SerializedName("region_name")
    @Deprecated
    public String region_name;
    @SerializedName("address")
    public String address;
    @SerializedName("number")
    public String number;
    @SerializedName("phone_mob")
    public String phone_mob;
    @SerializedName("sex")
    public int sex;//性别 0:先生 1:女士

    /**
     * locate_x holds latitude and locate_y holds longitude, matching getlatitude_x and
     * getlongitude_y; they are boxed Doubles, so a missing JSON value stays null.
     */
    @SerializedName("locate_x")//纬度
    public Double locate_x;
    @SerializedName("locate_y")//经度
    public Double locate_y;

    /**
     * Filled from the JSON key can_used.
     */
    @SerializedName("can_used")
    public boolean isCanUsed;//是否能用

    //默认第一个能用的
    public static AddressShippingTo getCanUserFirst(List<AddressShippingTo> address) {
        // Returns the first non-null entry whose isCanUsed is true. A null list, an empty list or
        // a list with no usable entry gives null; for example, [null, unusable, A usable, B
        // usable] returns A.
        if (address != null) {
            for (AddressShippingTo mAddressShippingTo : address) {
                if (mAddressShippingTo != null) {
                    if (mAddressShippingTo.isCanUsed) {
                        return mAddressShippingTo;
                    }
                }
            }
        }
        return null;
    }


    public String getGender() {
        // Only 0 gives the first label; every other value, including out-of-range ones, gives the
        // second.
        return sex == 0 ? "先生" : "女士";
    }

    public boolean isMen() {
        return sex == 0;
    }

    public String getAddress() {
        // Joins region name, street address and house number with no separators.
        return region_name + address + number;
    }


    public Double getlongitude_y() {
        return locate_y;
    }//经度

    public Double getlatitude_x() {
        return locate_x;
    }


}
