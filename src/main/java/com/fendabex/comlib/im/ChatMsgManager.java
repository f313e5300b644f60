/*
 * Keeps two lazily created, process-wide in-memory indexes of work in flight: outgoing chat
 * messages keyed by their serial number, and uploading files keyed by the consult id joined to a
 * file name. Only the add methods create a container; get and remove check for null first, so
 * calling them before any add is harmless and returns null or does nothing. Nothing here is
 * synchronized.
 */
package com.fendabex.comlib.im;

import android.support.v4.util.LongSparseArray;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.im.o.ChatMsgEntity;

import java.util.HashMap;
import java.util.Map;

public class ChatMsgManager {
	
	/**
	 * Created on the first addChatMsgSending; stays null until then.
	 */
	private static LongSparseArray<ChatMsgEntity> chatMsgSending;
	private static LongSparseArray<ChatMsgEntity> holdChatMsgSending() {
		if (chatMsgSending == null) {
			chatMsgSending = new LongSparseArray<ChatMsgEntity>();
		}
		return chatMsgSending;
	}

	public static ChatMsgEntity getChatMsgSending(long serialNumber) {
		return chatMsgSending == null ? null : chatMsgSending.get(serialNumber);
	}

	public static void addChatMsgSending(ChatMsgEntity cm) {
		if (cm != null)
			holdChatMsgSending().put(cm.serialNumber, cm);
	}

	public static void removeChatMsgSending(ChatMsgEntity cm) {
		if (cm != null)
			removeChatMsgSending(cm.serialNumber);
	}

	/**
	 * The null check stops a removal from allocating an empty array.
	 */
	public static void removeChatMsgSending(long serialNumber) {
		if (chatMsgSending != null)
			holdChatMsgSending().remove(serialNumber);
	}
	
	
	/**
	 * Keys are the string concatenation of consultId and the name, e.g. consultId 42 with "a.jpg"
	 * gives "42a.jpg".
	 */
	private static Map<String,FileEntity> UpFileIngIndex;
	private static Map<String,FileEntity> holdUpFileIngIndex() {
		if (UpFileIngIndex == null) {
			UpFileIngIndex = new HashMap<String,FileEntity>();
		}
		return UpFileIngIndex;
	}

	public static void removeUpFileIngIndex(long consultId,String fileName) {
		if (UpFileIngIndex != null)
			holdUpFileIngIndex().remove(consultId+fileName);
	}
	public static FileEntity getUpFileIngIndex(long consultId,String fileName) {
		return UpFileIngIndex == null ? null : UpFileIngIndex.get(consultId+fileName);
	}

	/**
	 * The key uses f.imageUrl, so get and remove must be given the image URL as fileName to find
	 * this entry.
	 */
	public static void addUpFileIngIndex(long consultId, FileEntity f) {
		if (f != null)
			holdUpFileIngIndex().put(consultId+f.imageUrl,f);
	}

	
}
