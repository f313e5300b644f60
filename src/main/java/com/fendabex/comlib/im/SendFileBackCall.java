/*
 * Upload callback tied to one chat message's file. When the upload task ends it removes the
 * message and the file from ChatMsgManager's in-flight indexes, then records the outcome on both
 * objects: the file's upload flag and the message state, 1 for success and 2 for failure.
 */
package com.fendabex.comlib.im;

import android.content.Context;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.task.ATask;
import com.fendabex.frame.P;
import com.fendabex.frame.task.Task;

import java.util.Map;

public class SendFileBackCall extends ATask.BackCall<String, ResponEntity<Map<String, String>>> {

	

	public FileEntity image;

	public ChatMsgEntity mChatMsgEntity;

	public Context context;

	public SendFileBackCall(Context context, ChatMsgEntity mChatMsgEntity, FileEntity image) {
		super();
		this.image = image;
		this.context = context;
		this.mChatMsgEntity = mChatMsgEntity;
	}

	@Override
	public void onPreExecute(Task<?, String, ResponEntity<Map<String, String>>> task) {

	}

	@Override
	public void onEnd(Task<?, String, ResponEntity<Map<String, String>>> task, ResponEntity<Map<String, String>> r,
			boolean isCancel) {
		P.p("=======发送文件end"+image.sendSerialNumber);
		// Both removals happen before the outcome is checked, so the in-flight entries are cleared
		// on success, failure and cancel alike.
		ChatMsgManager.removeChatMsgSending(image.sendSerialNumber);
		// Uses image.imageUrl, the same value addUpFileIngIndex puts in the key, so the entry is
		// found.
		ChatMsgManager.removeUpFileIngIndex(mChatMsgEntity.consult_id, image.imageUrl);
		// The two conditions are exact opposites, so exactly one branch runs; a cancelled upload
		// counts as a failure.
		if (isCancel || !r.isSuccess()) {
			image.setUpSuccess(false);
			mChatMsgEntity.setState(2);
		}
		if (!isCancel && r.isSuccess()) {
			image.setUpSuccess(true);
			mChatMsgEntity.setState(1);
		}
	}
}
