/*
 * Parses a socket message envelope with method, opercode and data fields, and chooses how to
 * decode data from the first two. A successful response or post carries a ConsultMsgSendPo. Any
 * opercode other than 1 carries a ConsultMsgTipsTo. Any other successful method leaves data null.
 */
package com.fendabex.comlib.socketclient;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

class MsgAnalysis<T> {
    /**
     * Stays "message" when the JSON has no method field, and that value is neither a response nor
     * a post.
     */
    @SerializedName("method")
    public String method = "message";
    @SerializedName("data")
    public T data;

    @SerializedName("opercode")
    public int opercode;

    /**
     * A null result, for a success whose method is neither response nor post, tells fromJson to
     * skip decoding data.
     */
    private Type getDataType() {
        Type t = null;
        if (isSuccess()) {
            if (isRespond() || isPost()) {
                t = ConsultMsgSendPo.class;
            }
        } else {
            t = ConsultMsgTipsTo.class;
        }
        return t;
    }

    /**
     * Returns null when the text is not a JSON object or when method or opercode has the wrong
     * type. A missing opercode stays 0 and so counts as a failure. A data field that fails to
     * decode is only printed: data stays null and the envelope is still returned.
     */
    public static <Data> MsgAnalysis<Data> fromJson(String json) {
        try {
            JsonObject js = (JsonObject) new JsonParser().parse(json);
            MsgAnalysis<Data> result = new MsgAnalysis<>();
            {
                JsonElement me = js.get("method");
                if (me != null) {
                    result.method = me.getAsString();
                }
                JsonElement opercode = js.get("opercode");
                if (opercode != null) {
                    result.opercode = opercode.getAsInt();
                }
            }
            Type type = result.getDataType();
            if (type != null) {
                JsonElement dataje = js.get("data");
                if (dataje != null) {
                    try {
                        Object dataJson = new Gson().fromJson(dataje, type);
                        // The cast is unchecked, so callers must choose Data to match the type
                        // that getDataType picked.
                        result.data = (Data) dataJson;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isSuccess() {
        return this.opercode == 1;
    }

    public boolean isRespond() {
        return "response".equals(method);
    }

    public boolean isPost() {
        return "post".equals(method);
    }
}
