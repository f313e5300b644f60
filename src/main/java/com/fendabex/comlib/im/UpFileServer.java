/*
 * Uploads consultation files as background tasks. Each task's id is built from the file path, so
 * callbacks can join an upload that is already running for that path. UpFile first tries to attach
 * the callback to an existing task. Only when it finds none does it build an UpImageTask, start
 * it, and then attach the callback. onExecuting unpacks the parameter array that up builds, in
 * that order. It then sends a free-consult image, a chat image or a chat voice file through
 * AppBridge, and reports chat outcomes to ChatMsgListening. Progress and the final result are
 * written onto the FileEntity being uploaded.
 */
package com.fendabex.comlib.im;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.Config;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.po.ChatConsultUpFileTagPo;
import com.fendabex.comlib.socketclient.ChatMsgListening;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;

import java.io.File;
import java.util.Map;

public class UpFileServer {
	public static enum Type{FreeConsult, ChatConsult,ChatConsultVoice}
	/**
	 * The id is the task class name plus the path lower-cased in the configured locale, so
	 * "/A.jpg" and "/a.jpg" share one id; a null path yields just the class name.
	 */
	public static String getTaskId(String imageFile) {
		return UpImageTask.class.getName()
				+ (imageFile == null ? "" : imageFile.toLowerCase(Config
						.getLocale()));
	}

	/**
	 * Returns null without starting anything when the entity has no imageUrl. If a task already
	 * runs under that path's id, the callback is only joined to it; otherwise the new task is
	 * started first and the callback is joined afterwards, once the task runs under its id.
	 */
	public static UpImageTask UpFile(Context c,Type type, FileEntity image,Object tag,Runnable runBefore,
			ATask.BackCall<String, ResponEntity<Map<String, String>>> bc) {
		UpImageTask mUpImageTask = null;
		if (image.imageUrl == null) {
			return mUpImageTask;
		}
		mUpImageTask = UpFileServer.joinListening(c, image.imageUrl, bc);
		if (mUpImageTask == null) {
			mUpImageTask = new UpImageTask(c, image);
			mUpImageTask.up(type,tag, runBefore);
			// The return value is not needed here because the new task is already held in
			// mUpImageTask.
			joinListening(c, image.imageUrl, bc);
		}
		return mUpImageTask;
	}

	/**
	 * The cast assumes that whatever runs under this path's id is an UpImageTask.
	 */
	public static UpImageTask getUpIngTask(Context c, String imageFile) {
		return (UpImageTask) TaskHelp.getTaskManager(c).getRunTask(
				getTaskId(imageFile));
	}

	/**
	 * UpFile treats a null result as meaning no task is running for this path yet.
	 */
	public static UpImageTask joinListening(Context c, String imageFile,
			ATask.BackCall<String, ResponEntity<Map<String, String>>> bc) {
		UpImageTask t = (UpImageTask) TaskHelp.getTaskManager(c).joinBC(
				getTaskId(imageFile), bc);
		return t;
	}

	public static void removeListening(Context c, String imageFile,
			ATask.BackCall<String, ResponEntity<Map<String, String>>> bc) {
		TaskHelp.getTaskManager(c).removeBC(getTaskId(imageFile), bc);
		return ;
	}

	/**
	 * The task id comes from the entity's imageUrl, so lookups by that same path find this task.
	 */
	public static class UpImageTask
			extends
			AutoAuthoTask<Object[], String, ResponEntity<Map<String, String>>> {
		protected FileEntity imageType;

		public UpImageTask(Context c, FileEntity imageType) {
			super(getTaskId(imageType.imageUrl), c, null);
			this.imageType = imageType;
		}
		public  int up(Type type, Object tag, Runnable runBefore){
			// Parameters are packed in the exact order onExecuting reads them: context, type,
			// label id ("-1" without a label), path, entity, tag, runBefore; changing one side
			// alone breaks the casts there.
			return this.execTask(new Object[] { getContext(), type, imageType.labelEntity ==null ? "-1" : imageType.labelEntity.getID().toString(), imageType.imageUrl ,imageType, tag, runBefore});
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Progress starts at 0 on the shared entity so watchers see the upload begin.
			imageType.setUping(0);
		}

		@Override
		public void onProgressUpdate(ProgressData<String> progressData) {
			super.onProgressUpdate(progressData);
			imageType.setUping(progressData.getProgres());
		}

		@Override
		public ResponEntity<Map<String, String>> onExecuting(Object[] param) {
			// Starting at -1 lets each ++i read the next slot, from index 0 through 6.
			int i = -1;
			Context c = (Context) param[++i];
			Type mType= (Type) param[++i];
			String tag_id = (String) param[++i];
			String image = (String) param[++i];
			FileEntity file = (FileEntity) param[++i];
			Object tag = param[++i];
			Runnable runing = (Runnable) param[++i];
			// runBefore runs inside onExecuting, before any upload call is made.
			if (runing != null) {
				runing.run();
			}
			AppBridge mAppBridge = MyApplicationL.getInstance(c).getAppBridge();
			if (mType == Type.FreeConsult) {
				return ResponEntity.fromJson(mAppBridge.UpImageFreeConsult(c,
						image, tag_id, this, this),
						new TypeToken<Map<String, String>>() {
						}.getType());
			} else if(mType == Type.ChatConsult){
				// Both chat branches expect tag to be a ChatConsultUpFileTagPo carrying the
				// sender, receiver and consultation ids.
				ChatConsultUpFileTagPo o = (ChatConsultUpFileTagPo) tag;
				ResponEntity<ConsultMsgSendPo> ree = ResponEntity.fromJson(mAppBridge.UpImageChatConsult(c,
						image, tag_id,o.uuid,o.to_uuid,o.cons_id, this, this),
						ConsultMsgSendPo.class);
				// Success needs both a success flag and non-null data; anything else tells the
				// chat listener the send failed, with -1 as the fallback for the cons_id
				// conversion.
				if (ree.isSuccess() && ree.getData() != null) {
					ConsultMsgSendPo cm = ree.getData();
					ChatMsgListening.onSendFileSuccessAtBack(c, StringUtils.toLong(o.cons_id,-1L), file, cm);
				} else {
					ChatMsgListening.onSendFileFailAtBack(c, StringUtils.toLong(o.cons_id,-1L), file);
				}
				// The chat response is rewrapped into the map-typed response this task returns.
				return new ResponEntity<Map<String, String>>(ree);
			}else{
				// Any type other than FreeConsult and ChatConsult is handled as a voice upload.
				ChatConsultUpFileTagPo o = (ChatConsultUpFileTagPo) tag;
				MediaPlayer mp= MediaPlayer.create(c, Uri.fromFile(new File(image)));
				// A voice file the player cannot open is not sent, and the chat is told it failed.
				if (mp == null) {
					ChatMsgListening.onSendFileFailAtBack(c, StringUtils.toLong(o.cons_id,-1L), file);
					return ResponEntity.Fail();
				}
				// Duration is sent as whole seconds, rounded: 2600 ms gives "3" and 2400 ms gives
				// "2".
				String duration =   Math.round(mp.getDuration()/1000d)+"";
				// The player is used only to measure the file, so it is released as soon as the
				// length is read.
				mp.release();
				com.fendabex.frame.P.p("==========="+"duration"+duration);
		 
				ResponEntity<ConsultMsgSendPo> ree = ResponEntity.fromJson(mAppBridge.UpVoiceChatConsult(c,
						image, duration,o.uuid,o.to_uuid,o.cons_id, this, this),
						ConsultMsgSendPo.class);
				if (ree.isSuccess() && ree.getData() != null) {
					ConsultMsgSendPo cm = ree.getData();
					ChatMsgListening.onSendFileSuccessAtBack(c, Long.parseLong(o.cons_id), file, cm);
				} else {
					ChatMsgListening.onSendFileFailAtBack(c, StringUtils.toLong(o.cons_id,-1L), file);
				}
				return new ResponEntity<Map<String, String>>(ree);
			}
		}

		@Override
		public void onEnd(ResponEntity<Map<String, String>> r, boolean isCancel) {
			// A cancel or a failed response marks the entity failed. Only a non-cancelled success
			// marks it done and stores img_id, or "-1" when the response has no data.
			if (isCancel || !r.isSuccess()) {
				imageType.setUpSuccess(false);
			}
			if (!isCancel && r.isSuccess()) {
				imageType.setUpSuccess(true);
				imageType.imageId = r.getData() == null ? "-1" : r.getData()
						.get("img_id");
			}
		}

		ProgressData<String> progressData = null;

		@Override
		public ProgressData<String> getDataInstance(boolean isNew) {
			// One progress object is reused unless isNew asks for a fresh one, which then replaces
			// the stored one.
			if (progressData == null || isNew) {
				return progressData = new ProgressDataImpl<String>();
			}
			return progressData;
		}
	}

}
