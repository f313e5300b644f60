/*
 * Gson-mapped tip payload decoded for failed operations; isCloseConsult is true only when res_code
 * is 101.
 */
package com.fendabex.comlib.socketclient;

import com.google.gson.annotations.SerializedName;

public class ConsultMsgTipsTo {
    @SerializedName("msg")
    public String msg;
    @SerializedName("res_code")
    public int res_code;
    @SerializedName("cons_id")
    public String cons_id;


    public boolean isCloseConsult() {
        return res_code == 101;
    }
}
