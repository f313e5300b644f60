/*
 * Handles a pushed consultation message whose payload is parsed as ConsultMsgPushTo. A non-null
 * payload starts UpTask, which in the background builds a text message from the payload's uuid,
 * to_uuid, cons_id and content and appends it through ChatMsgListening. When the task ends,
 * cancelled or not, it builds a ChatMsgEntity stamped with the current time and passes it to
 * ChatMsgListening on the UI side for the same consultation.
 */
package com.fendabex.comlib.push;

import android.app.Application;
import android.content.Context;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.socketclient.ChatMsgListening;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.task.UserTask;
import com.mj.hx.yl.push.PushHandle;

import java.lang.reflect.Type;

public class ConsultMsgPushHandle implements PushHandle<ConsultMsgPushTo> {
	@Override
	public Type getDataClass() {
		return ConsultMsgPushTo.class;
	}

	@Override
	public boolean handler(Context context, ConsultMsgPushTo data) {
		boolean result=false;
		// A null payload reports false and starts no task.
		if(data==null){result=false;}
		else{
			result=true;
			new UpTask(context).exec(data);
		}
		return result;
	}

	private class UpTask extends UserTask<Object[], Void, ResponEntity<Void>>{
		ConsultMsgPushTo p;
		public UpTask(Context c){
			super(UpTask.class.getName(), MyApplicationL.getInstance(c).getUserInfoCache().userid, c);
		}
		public int exec(ConsultMsgPushTo p){
			// The payload is kept on the task because onEnd needs it but receives only the result.
			this.p=p;
			return execTask(new Object[]{getContext(),p});
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			// ip starts at -1 so the pre-increments read index 0 (context) and then 1 (payload),
			// in the order exec packed them.
			int ip=-1;
			Context c=(Context) param[++ip];
			ConsultMsgPushTo p=(ConsultMsgPushTo) param[++ip];
			ChatMsgListening.onAddMsgAtBack(c, ConsultMsgSendPo.createSendTextMsg(c, p.uuid, p.to_uuid, p.cons_id,p.content), true);
			return null;
		}

		@Override
		public void onEnd(ResponEntity<Void> result, boolean isCancel) {
			long currentTimeMillis = System.currentTimeMillis();
			ChatMsgEntity c = ChatMsgEntity.create( -20000L, p.to_uuid, currentTimeMillis, "", 0, -1, p.cons_id, currentTimeMillis);
			ChatMsgListening.onReceiveChatMsgAtUI((Application) getContext().getApplicationContext(), p.cons_id, c,true);
		}
	}
}
