/*
 * Consultation screen that shows the activity_consultant_view layout and loads a consultation's
 * messages through AppBridge. If a load fails, a dialog offers a retry through forceLoadNew or
 * closes the screen. The load hooks are left empty.
 */
package com.fendabex.comlib.im.consult_chat;

import android.content.Context;
import android.os.Bundle;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.frame.task.StopAble;

import java.util.List;
import java.util.Map;

public class ConsultViewActivity extends BaseConsultActivity {
	@Override
	protected void showLoadFailReLoadDialog() {
		// The first runnable retries the load; the second ends the activity.
		myApplicationL.getAppBridgeBaseInstance().showLoadFailReLoadDialog(this, new Runnable() {
			@Override
			public void run() {
				forceLoadNew();
			}
		}, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int configeLayoutContentID() {
		return com.fendabex.comlib.R.layout.activity_consultant_view;
	}

	@Override
	public com.fendabex.comlib.netapi.Result getConsultMsgs(Context c, String cons_id, String last_id, StopAble sa) {
		return  AppBridge.getInstance(application).getConsultMsgs(c,cons_id,last_id,sa);
	}

	@Override
	protected void onLoadIng(Context c, long cons_id, boolean isFirstload, boolean refresh, String myUUID, String uUUID, List<ChatMsgEntity> save, Map<String, Object> out) {

	}

	@Override
	protected FileEntity getFileEntity(String fileUrl) {
		// No uploads are tracked on this screen, so a lookup by file path always finds nothing.
		return null;
	}

	@Override
	protected void onLoadEndSuccess(List<ChatMsgEntity> listDatas, BaseConsultActivity.LoadResult data) {

	}
}
