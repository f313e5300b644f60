/*
 * Defines one chat message row, stored in the ChatMsgCache table with an extra index on uin, and
 * the factories that fill it from a received consult message, from a message being sent, or from
 * raw column values. Each factory sets contentType before deriving Tag, because the Tag formatting
 * reads the content type. ceateFile turns image and voice rows into a FileEntity; state decides
 * whether the row counts as sent or received, and msg_id decides sort order.
 */
package com.fendabex.comlib.im.o;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.FileLabelEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.im.CousultMsgTo;

@Table(name = "ChatMsgCache", execAfterTableCreated = "CREATE  INDEX index_ChatMsgCache_uin ON ChatMsgCache(uin)")
public class ChatMsgEntity implements Comparable<ChatMsgEntity> {
	@Id(column = "_id")
	public long id;
	/** 消息的uid */
	@Column(column = "msg_id")
	public long msg_id;
	/** 会话id */
	@Column(column = "cons_id")
	public long consult_id;
	/** 发送到谁 */
	@Column(column = "uin")
	private String uin;
	/** 发送时间 */
	@Column(column = "time")
	private long time;
	/** 消息序列号 */
	@Column(column = "serialNumber")
	public long serialNumber = -1;
	/** 发送消息 */
	@Column(column = "msg")
	private String msg;
	/** 消息类型 contentType_Text,contentType_Image,contentType_Voice */
	@Column(column = "contentType")
	public int contentType;
	/** 0正在发送，1发送成功，2发送失败，-1 接收 */
	@Column(column = "state")
	private int state = -1;
	public static final int contentType_Text = 0;
	public static final int contentType_Image = 1;
	public static final int contentType_Voice = 2;

	/** 0正在发送 */
	public static final int state_sending = 0;
	/** 1发送成功 */
	public static final int state_sendsuccess = 1;
	/** 2发送失败 */
	public static final int state_sendfail = 2;
	/** -1接收 */
	public static final int state_receive = -1;
	/**
	 * 3未读
	 *
	 */
	@Deprecated
	public static final int state_unread = 3;
	/**
	 * 4已读
	 */
	@Deprecated
	public static final int state_read = 4;
	/** 附加信息 用于语音时，存储语音时长 */
	@Column(column = "tag")
	public String Tag;

	/**
	 * Returns null for text messages. For images Tag is parsed as a long with -1 as the fallback,
	 * for voice with 0 as the fallback, and the first FileEntity argument (1 or 2) equals the
	 * matching contentType constant.
	 */
	public FileEntity ceateFile() {
		FileEntity fe = null;
		FXBM.D();

		if (isContentImage()) {
			FileLabelEntity fle = new FileLabelEntity(StringUtils.toLong(Tag, -1), "", "");
			fe = new FileEntity(1, "0", getMsg(), fle);
			fe.sendSerialNumber = serialNumber;
		} else if (isContentVoice()) {
			FileLabelEntity fle = new FileLabelEntity(StringUtils.toLong(Tag, 0), "", "");
			fe = new FileEntity(2, "0", getMsg(), fle);
			fe.sendSerialNumber = serialNumber;
		}
		return fe;
	}

	/**
	 * When the message's uuid equals myUUID, the row is our own message: uin becomes the other
	 * party and state is sent-success. Otherwise uin is myUUID and state is receive. serialNumber
	 * is left as it was on cme.
	 */
	public static ChatMsgEntity create(ChatMsgEntity cme, CousultMsgTo.CousultMsgs cmt, long consult_id, String myUUID, String uUUID, boolean isDoctorApp) {
		cme.msg_id = cmt.msg_id;
		boolean isZj = myUUID.equals(cmt.uuid);
		cme.uin = isZj ? uUUID : myUUID;
		cme.msg = cmt.msg;
		cme.contentType = cmt.msg_type;
		cme.time = cmt.getTime();
		cme.state = isZj ? state_sendsuccess : state_receive;
		cme.consult_id = consult_id;
		// Must run after contentType is set, since getTag only formats voice rows.
		cme.Tag = getTag(cme, cmt.msg);
		return cme;
	}

	/**
	 * Reads the number after the last "length=" to the end of msg and formats it as minutes and
	 * seconds. For example, "…length=75" gives 1′15″ and "…length=42" gives 42″. Any parse
	 * failure, a null msg or a non-voice row leaves the result empty.
	 */
	private static String getTag(ChatMsgEntity cme, String msg) {
		String tag = "";
		try {
			if (msg != null) {
				if (cme.isContentVoice()) {
					FXBM.D();
					int length = Integer.parseInt(msg.substring(msg.lastIndexOf("length=") + 7, msg.length()));
					tag = (length / 60 == 0 ? "" : (length / 60) + "′") + length % 60 + "″";

				}
			}

		} catch (Exception e) {
		}
		return tag;
	}

	/**
	 * Marks the row as sending and stamps both time and serialNumber from the clock. These are two
	 * separate reads, so they can differ by a millisecond. msg_id is not set here.
	 */
	public static ChatMsgEntity createSend(ChatMsgEntity cme, long consult_id, int contenttype, String msg, String myUUID, String uin) {
		cme.consult_id = consult_id;
		cme.uin = uin;
		cme.time = System.currentTimeMillis();
		cme.msg = msg;
		cme.contentType = contenttype;
		cme.state = state_sending;
		cme.serialNumber = System.currentTimeMillis();
		return cme;
	}

	/**
	 * Builds a fresh row from stored column values. As in the other factory, contentType is
	 * assigned before getTag is called.
	 */
	public static ChatMsgEntity create(long msg_id, String to_uuid, long time, String msg, int msg_type, int statu, long cons_id,
			long serialNumber) {
		ChatMsgEntity cme = new ChatMsgEntity();
		cme.consult_id = cons_id;
		cme.msg_id = msg_id;
		cme.uin = to_uuid;
		cme.time = time;
		cme.msg = msg;
		cme.contentType = (short) msg_type;
		cme.state = statu;
		cme.serialNumber = serialNumber;
		cme.Tag = getTag(cme, msg);
		return cme;
	}

	/** 是否是自己发送 */
	public boolean isSender() {
		// Every state except -1 counts as sent, including the deprecated 3 and 4.
		return state != state_receive;
	}

	/** 消息类型是否是语音 */
	public boolean isContentVoice() {
		return contentType == contentType_Voice;
	}

	/** 消息类型是否是图片 */
	public boolean isContentImage() {
		return contentType == contentType_Image;
	}

	/** 消息类型是否是文本 */
	public boolean isContentText() {
		return contentType == contentType_Text;
	}

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public long getTime() {
		return time;
	}

	/** -1接收消息，0发送中，1发送成功,2发送失败 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public int compareTo(ChatMsgEntity other) {
		// Orders by msg_id ascending, and a null other sorts before this row.
		return other == null ? 1 : (int) (msg_id - other.msg_id);
	}
}
