/*
 * One chat message, shaped both for the socket through Gson field names and for the
 * ConsultMsgSendCache table through xUtils annotations. Static factories build it from a
 * ChatMsgEntity for sending or from a server history response, and turn it back into a
 * ChatMsgEntity for display. The type field is 2 in the doctor app and 1 otherwise.
 */
package com.fendabex.comlib.socketclient;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.im.CousultMsgTo;
import com.fendabex.comlib.im.o.ChatMsgEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Table(name = "ConsultMsgSendCache")
public class ConsultMsgSendPo implements Comparable<ConsultMsgSendPo> {
    /**
     * Values for msg_type; a new record defaults to text.
     */
    public static final int msgType_Text = 0;
    public static final int msgType_Image = 1;
    public static final int msgType_Voice = 2;
    @Id(column = "_id")
    public int id;
    @SerializedName("uuid")
    @Column(column = "uuid")
    public String uuid;
    @SerializedName("to_uuid")
    @Column(column = "to_uuid")
    public String to_uuid;
    @SerializedName("cons_id")
    @Column(column = "cons_id")
    public long cons_id;
    @SerializedName("msg_id")
    @Column(column = "msg_id")
    public long msg_id;
    @SerializedName("msg")
    @Column(column = "msg")
    public String msg;
    /**
     * May hold seconds or milliseconds, so read it through getTime, which normalizes it.
     */
    @SerializedName("time")
    @Column(column = "time")
    private long time;
    @SerializedName("msg_type")
    @Column(column = "msg_type")
    public int msg_type = msgType_Text;
    @SerializedName("type")
    @Column(column = "type")
    public String type;

    /**
     * Picks own and peer uuids by app side (in the doctor app the doctor is the local user),
     * builds one ChatMsgEntity per history item, sorts them, caches the raw response under the
     * consult id, and converts each one back. For an entry whose uin is the local user's, uuid
     * becomes the peer and to_uuid the local user; otherwise uuid is the local user and to_uuid
     * the peer. An empty history still writes the cache and returns an empty list.
     */
    public static List<ConsultMsgSendPo> creates(
            Context c, CousultMsgTo mCousultMsgTo, long cons_id) {
        String uUUID, myUUID;

        if (MyApplicationL.getInstance(c).isDoctorApp()) {
            uUUID = mCousultMsgTo.user.uuid;
            myUUID = mCousultMsgTo.dcotor.uuid;
        } else {
            uUUID = mCousultMsgTo.dcotor.uuid;
            myUUID = mCousultMsgTo.user.uuid;
        }
        List<ChatMsgEntity> ls = new ArrayList<ChatMsgEntity>();
        int size = CollectionHelp.getSize(mCousultMsgTo.list);
        for (int i = 0; i < size; i++) {
            ls.add(ChatMsgEntity.create(
                    new ChatMsgEntity(),
                    mCousultMsgTo.list.get(i), cons_id, myUUID, uUUID, MyApplicationL.getInstance(c).isDoctorApp()));
        }
        if (ls != null) {
            Collections.sort(ls);
        }
        CousultMsgTo.saveCache(c, "" + cons_id, mCousultMsgTo);
        List<ConsultMsgSendPo> cmps = new ArrayList<ConsultMsgSendPo>();
        for (ChatMsgEntity l : ls) {
            if (l != null) {
                cmps.add(create(c, l.getUin().equals(myUUID) ? uUUID : myUUID,
                        l));
            }
        }
        return cmps;
    }

    /**
     * Stamps the current time in milliseconds and always sets the text type.
     */
    public static  ConsultMsgSendPo createSendTextMsg(
            Context c, String uuid, String to_uuid, long cons_id, String msg) {
        ConsultMsgSendPo mMsgTo = new ConsultMsgSendPo();
        mMsgTo.uuid = uuid;
        mMsgTo.to_uuid = to_uuid;
        mMsgTo.cons_id = cons_id;
        mMsgTo.msg = msg;
        mMsgTo.time = System.currentTimeMillis();
        mMsgTo.type = MyApplicationL.getInstance(c).isDoctorApp() ? "2" : "1";
        mMsgTo.msg_type = ConsultMsgSendPo.msgType_Text;
        return mMsgTo;

    }

    /**
     * Every message sent through SendMsgTask goes out as text whatever the entity's contentType,
     * with to_uuid taken from the entity's uin.
     */
    static ConsultMsgSendPo createSendMsg(
            Context c, String uuid, ChatMsgEntity cme) {
        return createSendTextMsg(c, uuid, cme.getUin(), cme.consult_id, cme.getMsg());
    }

    /**
     * Copies an existing entity, keeping its msg_id, time and content type.
     */
    public static ConsultMsgSendPo create(
            Context c, String uuid, ChatMsgEntity cme) {
        ConsultMsgSendPo mMsgTo = new ConsultMsgSendPo();
        mMsgTo.msg_id = cme.msg_id;
        mMsgTo.type = MyApplicationL.getInstance(c).isDoctorApp() ? "2" : "1";
        mMsgTo.uuid = uuid;
        mMsgTo.to_uuid = cme.getUin();
        mMsgTo.cons_id = cme.consult_id;
        mMsgTo.msg = cme.getMsg();
        mMsgTo.time = cme.getTime();
        mMsgTo.msg_type = cme.contentType;
        return mMsgTo;

    }

    /**
     * The message counts as the local user's when myUUID equals its sender uuid; a null myUUID
     * counts as not.
     */
    public static ChatMsgEntity createChatMsgEntityNeesSuccess(
            ConsultMsgSendPo c, String myUUID, String uUUID) {
        return
                createChatMsgEntity(c, myUUID == null ? false : myUUID.equals(c.uuid));
    }

    /**
     * Maps back to an entity with to_uuid as its uin and the normalized millisecond time. The
     * boolean overload passes state 1 for own messages and -1 for others.
     */
    public static ChatMsgEntity createChatMsgEntity(ConsultMsgSendPo c,
                                                    int state
    ) {
        return ChatMsgEntity.create(c.msg_id, c.to_uuid, c.getTime(), c.msg, c.msg_type, state, c.cons_id, -1L);
    }

    public static ChatMsgEntity createChatMsgEntity(ConsultMsgSendPo c,
                                                    boolean isMeSend
    ) {
        return createChatMsgEntity(c, isMeSend ? 1 : -1);
    }

    /**
     * For example, a stored 1700000000 becomes 1700000000000 and is written back to the field, so
     * later calls return it unchanged.
     */
    public long getTime() {
        // values below this threshold are in seconds; convert to milliseconds
        if (time < 1000000000000L) {
            time *= 1000;
        }
        return time;
    }


    /**
     * Orders by msg_id ascending, with a null other treated as smaller.
     */
    @Override
    public int compareTo(ConsultMsgSendPo other) {
        return other == null ? 1 : (int) (msg_id - other.msg_id);
    }


}
