/*
 * Fetches a consult's full message list from the server on a background task and stores it
 * locally. Only one load per consult runs at a time: the task id is derived from the consult id,
 * and later callers attach their callbacks to the running task instead of starting another. A
 * fetched response is checked for data and for both participants, then converted to
 * ConsultMsgSendPo records, the participants and status are cached through CousultMsgTo, and the
 * records are persisted with ConsultMsgSuccessPersite.
 */
package com.fendabex.comlib.im;

import android.content.Context;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.socketclient.ConsultMsgSuccessPersite;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.frame.task.Task;

import java.util.List;

public class LoadChatMsgSyncTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

	private long consultId;

	
	public static String getTaskid(String consultId){
		// Class name plus consult id, so the same consult always maps to the same task id and
		// different consults never share one.
		return LoadChatMsgSyncTask.class.getName() + consultId;
	}
	public static boolean isLoadChatMsgSyncing(Context c,String consult_id){
		return TaskHelp.getTaskManager(c).getRunTask((getTaskid(consult_id))) != null;
	}
	public static String LoadChatMsgSync(Context c,long consultId,ATask.BackCall<Void, ResponEntity<Void>> bc) {
		// joinBC returns the running task for this id with bc attached, or null when none is
		// running.
		Task<?, ?, ?> t = TaskHelp.getTaskManager(c).joinBC(getTaskid("" + consultId), bc);
		String id;
		if (t == null) {
			LoadChatMsgSyncTask ft = new LoadChatMsgSyncTask(c,consultId);
			ft.exec();
			// Attaching is repeated after exec, because before exec no task with this id is
			// running to join.
			TaskHelp.getTaskManager(c).joinBC(getTaskid("" + consultId), bc);
			id = ft.getId();
		} else {
			id = t.getId();
		}
		return id;
	}
	public static void removeChatMsgSync(Context c,long consultId,ATask.BackCall<Void, ResponEntity<Void>> bc){
		TaskHelp.getTaskManager(c).removeBC((getTaskid(""+consultId)), bc);
	}

	public LoadChatMsgSyncTask(Context c, long consultId) {
		super(getTaskid("" + consultId), c, null);
		this.consultId = consultId;
	}

	public int exec() {
		return super.execTask(new Object[] { getContext(),consultId });
	}

	@Override
	public ResponEntity<Void> onExecuting(Object[] param) {
		int ip = -1;
	    Context c = (Context) param[++ip];
		// The consult id was boxed into a Long when packed in exec.
		long cons_id = (Long) param[++ip];
		ResponEntity<CousultMsgTo> re = ResponEntity.fromJson(
				AppBridge.getInstance(c).getConsultMsgs(c, cons_id + "", "0", this),
				CousultMsgTo.class);
		 if (re.getData() != null) {
			 CousultMsgTo mCousultMsgTo = re.getData();
				// A response lacking either the patient or the doctor has its code changed to 1.
				if(mCousultMsgTo.user == null || mCousultMsgTo.dcotor == null){
					re.setCode(1);
				}
		}else{
			// A response reported as successful but carrying no data is turned into a failure with
			// a "no data" message.
			if(re.isSuccess()){
				re.fail("没数据");
			}
		}

		if(re.isSuccess() &&  re.getData() != null){
			CousultMsgTo mCousultMsgTo = re.getData();
			List<ConsultMsgSendPo> cmps = ConsultMsgSendPo.creates(c,mCousultMsgTo,cons_id);
			CousultMsgTo.saveCache(c, cons_id+"", mCousultMsgTo);
			ConsultMsgSuccessPersite.updateAll(c,cons_id,cmps);
		}

		// Copies the outcome into a data-free response; the fetched data stays only in the local
		// stores.
		return new ResponEntity<Void>(re);
	}

	@Override
	public void onEnd(ResponEntity<Void> r, boolean isCancel) {
	}

	
}
