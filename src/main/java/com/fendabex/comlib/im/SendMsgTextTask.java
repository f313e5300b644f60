/*
 * Abstract background task that sends one text chat message. The message is saved to the local
 * store first, unless it is a resend, then posted to the server; the outcome goes to the
 * subclass's background hooks and, on success, to ChatMsgListening as a received message. onEnd
 * then calls the matching UI hook. All instances share one single-thread executor, so sends run
 * one at a time in the order they were submitted.
 */
package com.fendabex.comlib.im;

import android.content.Context;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.socketclient.ChatMsgListening;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskCollection;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SendMsgTextTask extends AutoAuthoTask<Object[], Void, ResponEntity<ConsultMsgSendPo>> {
	/**
	 * Held weakly, so once no task holds the executor it can be collected and the next call
	 * creates a new one.
	 */
	private static WeakReference<ExecutorService> mExecutorService;
    @Override
    public Executor getTaskExecutor() {
        ExecutorService e=null;
        if(mExecutorService!=null){
            e=mExecutorService.get();
        }
        if(e==null){
            e=Executors.newSingleThreadExecutor();
            mExecutorService=new WeakReference<>(e);
        }
        return e;
    }

	protected ChatMsgEntity mChatMsgEntity;

	public SendMsgTextTask(String id, Context c, TaskCollection mTaskCollection) {
		super(id, c, mTaskCollection);
	}

	/**
	 * The array order must match the unpacking in onExecuting. mChatMsgEntity must already be set;
	 * the id-based constructor leaves it null.
	 */
	public void send(boolean isReSend) {
		execTask(new Object[] { getContext(),mChatMsgEntity.getUin(),mChatMsgEntity.consult_id,mChatMsgEntity.getMsg(),mChatMsgEntity,isReSend });
	
	}

	public SendMsgTextTask(Context c, ChatMsgEntity mChatMsgEntity) {
		// Every instance made this way gets the same task id, the class name.
		super(SendMsgTextTask.class.getName(), c, null);
		this.mChatMsgEntity = mChatMsgEntity;
	}

	@Override
	public ResponEntity<ConsultMsgSendPo> onExecuting(Object[] param) {
		int ip = -1;
		Context c = (Context) param[++ip];
		String s_userid = ((String) param[++ip]);
		Long consulte_id = (Long) param[++ip];
		String content = (String) param[++ip];
		ChatMsgEntity mChatMsgEntity = (ChatMsgEntity) param[++ip];
		boolean isReSend = (Boolean) param[++ip];
		// A resend skips the save because the row already exists from the first attempt.
		if (!isReSend)
			ChatMsgP.save(c, mChatMsgEntity);
		
		ResponEntity<ConsultMsgSendPo> re = ResponEntity.fromJson(
				AppBridge.getInstance(c).sendText(c,s_userid,consulte_id+"", content, this), ConsultMsgSendPo.class);
		 if (re.isSuccess()) {
			 onSendRespodSuccessAtBack(c,mChatMsgEntity);
			 ChatMsgListening.onAddMsgAtBack(c,re.getData(),false);
		 }else{
			 onSendFailAtBack(c,mChatMsgEntity);
		 }
		return re;
	}

	@Override
	public void onEnd(ResponEntity<ConsultMsgSendPo> r, boolean isCancel) {
		// A cancelled task calls neither UI hook.
		if (!isCancel) {
			if (r.isSuccess()) {
				onSendRespodSuccessAtUI();
			} else {
				onSendFailAtUI();
			}
		}
	}

	protected abstract void onSendRespodSuccessAtUI();

	/**
	 * Empty by default; subclasses override it to mark the message failed on the worker thread.
	 */
	protected void onSendFailAtBack(Context c,ChatMsgEntity mChatMsgEntity){
		
	}
	protected abstract void onSendFailAtUI();
	
	public abstract void onSendRespodSuccessAtBack(Context c,ChatMsgEntity mChatMsgEntity);
}
