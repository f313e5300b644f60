/*
 * Reacts to a new push client ID by storing it in the user info cache. It then cancels any upload
 * task of the same class still running in the global task manager. When a user is logged in, it
 * starts a background task that sends the user id and the new client ID to the server. The task
 * repeats the upload call until it returns non-null, stopping after ten attempts, and its end
 * callback does nothing.
 */
package com.fendabex.comlib.push;

import android.content.Context;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.netapi.APIURLL;
import com.fendabex.comlib.task.ParamTask;
import com.fendabex.frame.task.Task;

public class ClientIDChangeBroadcastReceiver {

	public ClientIDChangeBroadcastReceiver() {
	}

	public void onReceive(Context context, String clientID) {
		MyApplicationL.getInstance(context).getUserInfoCache().setClientID(clientID);
		{
			// The lookup key is the task class name, the same name UpdataClientDataTask passes to
			// its constructor, so a stale upload is cancelled before the new one starts.
			Task<?, ?, ?> t=((MyApplicationL)context.getApplicationContext()).getGlobalTaskManager().getRunTask(UpdataClientDataTask.class.getName());
			if(t!=null){
				t.cancel();
			}
		}
		if (MyApplicationL.getInstance(context).getUserInfoCache().IsLogin()) {
			new UpdataClientDataTask(context).execTask(MyApplicationL.getInstance(context).getUserInfoCache().userid+"", MyApplicationL.getInstance(context).getUserInfoCache().getClientID(), context);
		}
	}

	private class UpdataClientDataTask
			extends
			ParamTask<Object[], Void, String> {
		public int execTask(String userid,String clientid,Context c){
			return super.execTask(new Object[]{userid,clientid,c.getApplicationContext()});
		}
		public UpdataClientDataTask(Context c) {
			super(UpdataClientDataTask.class.getName(), c, null);
		}
		@Override
		public String onExecuting(Object[] param) {
			String userid=(String) param[0];
			String clientid=(String) param[1];
			Context c=(Context) param[2];
			// The do-while makes at least one call, and i counts attempts so the loop stops once i
			// reaches 10.
			int i=0;
			// retry until the upload succeeds, at most 10 times
			do{
				i++;
			}while(APIURLL.updataClientID(c, userid, clientid)==null && i!=10);
			return null;
		}
		@Override
		public void onEnd(String result, boolean isCancel) {

		}
	}
}
