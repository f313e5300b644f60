/*
 * Abstract chat screen for one consultation that sends text, image and voice messages and reloads
 * messages when shown. While it is resumed, it records its consultId as the chatting id in the
 * user cache and sets the static MConsultChatActivity; onPause clears both. From onCreate to
 * onDestroy it is also stored in the application under the class name plus consultId. That
 * registry is how the static SendTextTask finds the screen to refresh after a send. Files go
 * through MMAutoUpImageHelp to UpFileServer, with a SendFileBackCall attached for each message.
 */
package com.fendabex.comlib.im.consult_chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.cache.UserInfoCacheL;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.MAutoUpImageHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.im.ChatMsgManager;
import com.fendabex.comlib.im.ChatMsgP;
import com.fendabex.comlib.im.SendFileBackCall;
import com.fendabex.comlib.im.UpFileHelp;
import com.fendabex.comlib.im.UpFileServer;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.po.ChatConsultUpFileTagPo;
import com.fendabex.comlib.socketclient.ChatClient;

import java.util.List;
import java.util.Map;

public abstract class ConsultChatActivity extends MChatActivity {

	private static final int REQUEST_CODE_ADDIMAGE = 1, REQUEST_CODE_ADDCarmen = 2;
	private static final int requestCodeImageSetLabel = 5;
	private MMAutoUpImageHelp mAutoUpImageHelp;
	public static ConsultChatActivity MConsultChatActivity;
	@Override
	protected void onPause() {
		MyApplicationL.getInstance(this).getUserInfoCache().setChatingID(-1L);
		MConsultChatActivity = null;
		super.onPause();
	}
	/**
	 * Set by onActivityResult, which Android calls before onResume when returning from a picker,
	 * so the next resume skips the forced reload once.
	 */
	boolean isActivityResult = false;
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		isActivityResult = true;
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	protected void onResume() {
		MyApplicationL.getInstance(this).getUserInfoCache().setChatingID(consultId);
		MConsultChatActivity = this;
		//保持服务连接
		myApplicationL.getChatClient().holdConnect();
		// Posted to the list view so the check runs after this resume; the flag is cleared either
		// way, so only a single resume is skipped.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				if(!isActivityResult){
					forceLoadNew();
				}
				isActivityResult = false;
			}
		});
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SendTextTask looks the screen up under this same key, using the message's consult_id.
		application.setObj(ConsultChatActivity.class.getSimpleName() + consultId, this);
		// A p of -1 shows the resend text, 101 hides the tip, and other values show the upload
		// percentage; for example, p=42 shows "上传42%".
		UpFileHelp.OnTipsProgresAble mGetTipsViewAble = new UpFileHelp.OnTipsProgresAble() {
			@Override
			public void onTipsChange(String file, int p) {
				TextView tv = getTipsUpImageView(file);
				if (tv != null) {
					tv.setText(p == -1 ? "重新发送" : "上传" + p + "%");
					tv.setVisibility(p == 101 ? View.GONE : View.VISIBLE);
				}
			}
		};
		mAutoUpImageHelp = new MMAutoUpImageHelp(application, mGetTipsViewAble, holdCycleHelp(), REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen, requestCodeImageSetLabel) {

		};

	}

	public void startSendImage(boolean isSetLabel) {
		mAutoUpImageHelp.startSelectImage(holdCycleHelp(), isSetLabel);
	}

	public void startSendText() {
		String msg = edit_content.getText().toString();
		sendText(msg);
	}

    /**
     * Blank input is ignored; otherwise the field is cleared and a new outgoing message from this
     * user to the friend is sent as a first send, not a resend.
     */
    public void sendText(String msg){
         if(!StringUtils.isEmpty(msg)) {
             edit_content.getText().clear();
             ChatMsgEntity cm = ChatMsgEntity.createSend(new ChatMsgEntity(), consultId, 0, msg,UserInfoCacheL.getInstance(application).uuid, mFriendEntity.getId());
             sendText(cm, false);
         }
     }
	@Override
	protected FileEntity getFileEntity(String FileUrl){
	return	ChatMsgManager.getUpFileIngIndex(consultId, FileUrl);
	}

    /**
     * The message content is the local file path. The entity is linked to the message by serial
     * number, and the label id, or "-1" without a label, is stored in Tag.
     */
    protected void onSendImage(FileEntity image, boolean isReSend) {
		ChatMsgEntity cm = ChatMsgEntity.createSend(new ChatMsgEntity(), consultId, 1, image.imageUrl, UserInfoCacheL.getInstance(application).uuid, mFriendEntity.getId());
		image.sendSerialNumber = cm.serialNumber;
		cm.Tag = image.labelEntity ==null ? "-1" : image.labelEntity.getID().toString();
		sendImageOrVoice(cm,image, isReSend);
	}

	@Override
	protected void onDestroy() {
		application.removeObj(ConsultChatActivity.class.getSimpleName() + consultId);
		super.onDestroy();
	}
	/**发送文本**/
	@Override
	protected void sendText(final ChatMsgEntity cm, boolean isReSend){
		// A null message is ignored. The message is set to state 0, listed as sending and shown
		// before the task runs, so the task can later set state 1 or 2 on the same object.
		if(cm != null) {
			cm.setState(0);
			ChatMsgManager.addChatMsgSending(cm);
			addChatMsg(cm, true);
			new SendTextTask(myApplicationL, cm).send(isReSend);
		}
	}
	/**发送图片或语音*/
	@Override
	protected void sendImageOrVoice(final ChatMsgEntity cm, final FileEntity image, boolean isReSend) {
		// The file is registered as uploading under consultId, which is what getFileEntity and
		// ReListerUpingfile later find by path.
		image.sendSerialNumber = cm.serialNumber;
		cm.setState(0);

		ChatMsgManager.addChatMsgSending(cm);
		ChatMsgManager.addUpFileIngIndex(consultId, image);
		final ChatConsultUpFileTagPo tag = new ChatConsultUpFileTagPo(myApplicationL.getUserInfoCache().uuid ,mFriendEntity.getId(), consultId+"");
		// A resend uploads at once. A new message is saved first, and its upload starts only when
		// saveAsync runs its callback.
		if(isReSend) {
			mAutoUpImageHelp.upFile(cm, image, tag, null);
		}else{
			ChatMsgP.saveAsync(application, cm, new Runnable() {
				@Override
				public void run() {

					mAutoUpImageHelp.upFile(cm, image, tag, null);

				}
			});

		}
		// The message is shown in both cases without waiting for the save.
		addChatMsg(cm, true);
	}

	@Override
	public void ReListerUpingfile(ChatMsgEntity cm) {
		FileEntity fe = getFileEntity(cm.getMsg());
		if(fe != null){
			System.out.println("============重新监听ReListerUpingfile");
			mAutoUpImageHelp.upFile(cm, fe,null,null);
		}
	}

	/**
	 * Being static, this task holds no screen reference. It looks up the open screen in the
	 * application registry by consult_id and refreshes the adapter only if one is registered.
	 */
	private static class SendTextTask extends ChatClient.SendMsgTask{
		public SendTextTask(MyApplicationL application, ChatMsgEntity cme) {
			super(application, cme);
		}

		@Override
		protected void onSendFailAtUI() {
			// Failure drops the sending entry and sets state 2. Success sets state 1 and passes
			// the message to ChatMsgP.
			onSendEnd(false);
			mChatMsgEntity.setState(2);
			ConsultChatActivity chat =(ConsultChatActivity)((MyApplicationL)getMyApplication()).getObj(ConsultChatActivity.class.getSimpleName() + mChatMsgEntity.consult_id);
			if(chat != null){
				chat.madapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onSendRespodSuccessAtUI() {
			onSendEnd(true);
			mChatMsgEntity.setState(1);
			ChatMsgP.onSendRespodSuccessAsync(getContext(), mChatMsgEntity,null);
			ConsultChatActivity chat =(ConsultChatActivity)((MyApplicationL)getMyApplication()).getObj(ConsultChatActivity.class.getSimpleName() + mChatMsgEntity.consult_id);
			if(chat != null) {
				chat.madapter.notifyDataSetChanged();

			}
		}

		protected void onSendEnd(boolean isSuccess){
			ChatMsgManager.removeChatMsgSending(mChatMsgEntity);
		}
	}


	/**发送图片的**/
	private class MMAutoUpImageHelp extends MAutoUpImageHelp {
		/**
		 * As an inner class, the helper's callbacks can reach this screen's adapter, forceLoadNew
		 * and onSendImage.
		 */
		public MMAutoUpImageHelp(Context mContext, UpFileHelp.OnTipsProgresAble mGetTipsViewAble,
				CycleHelp cycleHelp, int REQUEST_CODE_ADDIMAGE, int REQUEST_CODE_ADDCarmen, int IMAGE_MAX_COUNT) {
			super(mContext, mGetTipsViewAble, cycleHelp, REQUEST_CODE_ADDIMAGE, REQUEST_CODE_ADDCarmen, IMAGE_MAX_COUNT);
		}

		/**
		 * Picked files are sent through onImageSelectResult instead, so nothing is uploaded
		 * automatically here.
		 */
		@Override
		protected void autoUpImage(com.fendabex.comlib.entity.FileEntity[] ls) {
		}
		/**
		 * Picks ChatConsult for image content and ChatConsultVoice otherwise, starts the upload,
		 * then joins a SendFileBackCall for this message to the task registered under the file's
		 * path.
		 */
		public void upFile(ChatMsgEntity cm, FileEntity image,Object tag, Runnable runBefore) {
			image.sendSerialNumber = cm.serialNumber;
			super.upFile(cm.isContentImage() ? UpFileServer.Type.ChatConsult: UpFileServer.Type.ChatConsultVoice,image, tag, runBefore);
			UpFileServer.joinListening(getContext(), image.imageUrl,new SendFileBackCall(getContext(),cm,image));
		}

		@Override
		protected void onRestoreList(List<FileEntity> ls) {
		}

		@Override
		protected String getSaveListTag() {
			return getClass().getName()+"list";
		}

		/**
		 * Together with the empty onRestoreList, this keeps no file list to save or restore.
		 */
		@Override
		protected List<FileEntity> getSaveList() {
			return null;
		}

		@Override
		protected void onImageSelectResult(FileEntity[] ls) {
			super.onImageSelectResult(ls);
			// Each picked file becomes its own new message.
			if (!CollectionHelp.isEmpty(ls)) {
				for (FileEntity l : ls) {
					onSendImage(l, false);
				}
				return;
			}
		}
		@Override
		protected void onUpFilePre(FileEntity image) {
			super.onUpFilePre(image);
		}
		@Override
		protected void onUpFileEnd(java.util.Map<String, String> map, FileEntity image,
				boolean isSuccess) {
			super.onUpFileEnd(map, image, isSuccess);
			// Success reloads the messages; failure only redraws the list, posted through a
			// Handler on the calling thread's looper.
			if(isSuccess){
				forceLoadNew();
			}else{
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						madapter.notifyDataSetChanged();
					}
				});
			}
		}

	}
	/**
	 * A null list forces a full reload; otherwise the received messages go straight to addChatMsg.
	 */
	public void onRecevier(List<ChatMsgEntity> cm) {
		if(cm != null){
			addChatMsg(cm, false);
		}else{
			forceLoadNew();
		}
	}

}
