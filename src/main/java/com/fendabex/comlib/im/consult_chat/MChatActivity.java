/*
 * Abstract consultation chat screen that shows messages, a text input and a footer holding
 * optional input panels, and keeps the local list in step with the server. A chat client
 * connection, or a load that finds cached data old, starts a sync task; a successful sync forces a
 * fresh load. Refreshing loads also append messages whose sending was not finished. Tapping a
 * failed message resends it through reSendIfNeed, which hands content to the subclass's sendText
 * or sendImageOrVoice.
 */
package com.fendabex.comlib.im.consult_chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fendabex.comlib.R;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.im.ChatMsgManager;
import com.fendabex.comlib.im.ChatMsgP;
import com.fendabex.comlib.im.LoadChatMsgSyncTask;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.socketclient.ChatClient;
import com.fendabex.comlib.task.ATask;
import com.fendabex.frame.P;
import com.fendabex.frame.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class MChatActivity extends BaseConsultActivity implements ChatClient.OnConnectSuccessListening {

	/**
	 * Back first closes any visible footer panel and consumes the key; only with no footer child
	 * visible does it reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isMoreShow()) {
			hideMore();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int configeLayoutContentID() {
		return R.layout.activity_consultant_chat;
	}

	protected EditText edit_content;
	protected ViewGroup moreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		edit_content = (EditText) findViewById(R.id.edit_content);
		// When showSoftInput reports success the footer panels are hidden so they don't share the
		// screen with the keyboard; the 500 ms delay lets the keyboard resize the window before
		// scrolling to the end. Returning false keeps the EditText's own touch handling.
		edit_content.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)) {
					hideMore();
				}
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						goListLast();
					}
				}, 500);
				return false;
			}
		});
		moreView = (ViewGroup) findViewById(R.id.content_foot);
		// Paired with the removal in onDestroy, so the client holds no reference to a finished
		// activity.
		myApplicationL.getChatClient().addOnConnectSuccessListening(this);

	}

	@Override
	public void onConnectSuccess() {
		LoadChatMsgSync();
	}

	@Override
	protected void onDestroy() {
		myApplicationL.getChatClient().removeOnConnectSuccessListening(this);
		// Drops this screen's sync callback so a sync ending later does not call forceLoadNew on a
		// destroyed activity.
		LoadChatMsgSyncTask.removeChatMsgSync(application, consultId, loadChatMsgSyncBc);
		super.onDestroy();
	}

	protected void addChatMsg(ChatMsgEntity cm, boolean isLast) {
		ArrayList<ChatMsgEntity> ls = new ArrayList<ChatMsgEntity>();
		ls.add(cm);
		addChatMsg(ls, isLast);
	}

	/**
	 * Null input does nothing; the first call copies the input into a new list. Without isLast,
	 * the bottom check runs before the adapter is notified. Example: 20 rows with 1 header give ss
	 * = 18, so a last visible position of 18 or more scrolls to the end; otherwise a tip says new
	 * messages are below.
	 */
	protected void addChatMsg(List<ChatMsgEntity> cm, boolean isLast) {
		if (cm != null) {
			if (mChatMsgEntity == null) {
				mChatMsgEntity = new ArrayList<ChatMsgEntity>(cm);
			} else {
				mChatMsgEntity.addAll(cm);
			}

			boolean isbootm;
			if (isLast) {
				isbootm = true;
			} else {
				int index = mListView.getLastVisiblePosition();
				int ss = mListView.getCount() - 1 - mListView.getHeaderViewsCount();
				isbootm = index >= (ss);
			}

			madapter.notifyDataSetChanged();
			if (isbootm) {
				goListLast();
			} else {
				ViewHelp.showTips(activity, "↓有新消息到达↓");
			}

		}

	}

	@Override
	protected boolean configeChatAble() {

		return true;
	}

	@Override
	protected void onLoadIng(Context c, long cons_id, boolean isFirstload, boolean refresh, String myUUID, String toUUID, List<ChatMsgEntity> ls,
			Map<String, Object> out) {
		List<ChatMsgEntity> undoneLs = null;
		P.p("=========onLoadIng");
		// Only refreshing loads look up unfinished sends; the list, or null, goes under the key
		// that onLoadEndSuccess reads from data.other.
		if (refresh) {
			P.p("=========onLoadIng 未读");
			undoneLs = ChatMsgP.getSendUndoneLs(c, cons_id);
		}

		P.p("=========onLoadIng 未读" + (CollectionHelp.getSize(undoneLs)));

		out.put("undoneLs", undoneLs);
	}

	/**
	 * Only an uncancelled, successful sync reloads; failures are dropped without notice.
	 */
	private ATask.BackCall<Void, ResponEntity<Void>> loadChatMsgSyncBc = new ATask.BackCall<Void, ResponEntity<Void>>() {

		@Override
		public void onPreExecute(Task<?, Void, ResponEntity<Void>> task) {

		}

		@Override
		public void onEnd(Task<?, Void, ResponEntity<Void>> task, ResponEntity<Void> r, boolean isCancel) {
			if (!isCancel) {
				if (r.isSuccess()) {
					forceLoadNew();
				}
			}

		}
	};

	public void LoadChatMsgSync() {
		LoadChatMsgSyncTask.LoadChatMsgSync(application, consultId, loadChatMsgSyncBc);
	}

	@Override
	protected void onLoadEndSuccess(List<ChatMsgEntity> listDatas, LoadResult data) {
		// Old data still finishes this load; the sync's success later forces a new one.
		if (data.isOld) {
			P.p("======聊天数据是老的");
			LoadChatMsgSync();
		}
		List<ChatMsgEntity> undoneLs_ = (List<ChatMsgEntity>) data.other.get("undoneLs");
		ChatMsgEntity[] undoneLs = null;
		if (undoneLs_ != null) {
			undoneLs = undoneLs_.toArray(new ChatMsgEntity[undoneLs_.size()]);
		}
		// 未读显示(未被推送完成的数据)：
		if (data.refresh && !CollectionHelp.isEmpty(undoneLs)) {
			// Each unfinished message with a positive serial number is swapped for the live copy
			// ChatMsgManager holds, if any, before being appended.
			for (int i = 0; i < undoneLs.length; i++) {
				ChatMsgEntity cm = undoneLs[i];
				System.err.println("========状态  0");
				if (cm.serialNumber > 0) {
					ChatMsgEntity sendC = ChatMsgManager.getChatMsgSending(cm.serialNumber);
					if (sendC != null) {
						// 如果在发送列表中,说明还未发送完成,需要显示发送中的状态
						cm = sendC;
						undoneLs[i] = sendC;
					}
				}
				if (listDatas != null) {
					listDatas.add(cm);
				}

			}
		}
	}

	@Override
	protected void onClickChatMsg(View v, ChatMsgEntity cm) {
		// State 2 is the state reSendIfNeed assigns when no send is running, so tapping it retries
		// and removes the old entry.
		if (cm.getState() == 2) {
			reSendIfNeed(cm, true);
		} else {
			super.onClickChatMsg(v, cm);
		}
	}

	// ==================发送消息
	protected abstract void sendText(ChatMsgEntity cm, boolean isReSend);

	public abstract void ReListerUpingfile(ChatMsgEntity c);

	/**
	 * 重新发送(刷新状态后根据状态重新发送)
	 * 
	 * @param cm
	 * @return 返回true 表示执行了重新发送操作，false 表示根据消息状态不需要发送
	 */
	protected boolean reSendIfNeed(ChatMsgEntity cm) {
		return reSendIfNeed(cm, false);
	}

	/**
	 * State 1 never resends. Otherwise, a message still held by ChatMsgManager is not resent, and
	 * for non-text content its upload listener is reattached; if it is not held, its state becomes
	 * 2, it is removed from mChatMsgEntity when asked, and it is sent again, with a file built
	 * from the message for non-text content.
	 */
	protected boolean reSendIfNeed(ChatMsgEntity cm, boolean isRemoveOldInUiList) {
		boolean isReSend = cm.getState() != 1;
		P.p("===============重新发送  " + isReSend);
		if (mFriendEntity != null) {
			cm.setUin(mFriendEntity.getId());
		}
		if (isReSend) {
			ChatMsgEntity sendC = ChatMsgManager.getChatMsgSending(cm.serialNumber);
			if (sendC != null) {
				isReSend = false;
				if (!cm.isContentText()) {
					System.out.println("============重新监听 " + cm.getMsg());
					ReListerUpingfile(cm);
				}
			} else {
				cm.setState(2);
			}
		}

		if (isReSend) {
			if (isRemoveOldInUiList) {
				mChatMsgEntity.remove(cm);
			}
			P.p("===============重新发送 " + cm.getMsg());
			if (cm.isContentText()) {
				sendText(cm, true);
			} else {
				sendImageOrVoice(cm, cm.ceateFile(), true);
			}
		}

		return isReSend;
	}

	protected abstract void sendImageOrVoice(ChatMsgEntity cm, FileEntity file, boolean isReSend);

	// =============更多===========
	private View moreInputView;

	/**
	 * Any visible footer child counts as open, whichever panel it is.
	 */
	private boolean isMoreShow() {
		int c = moreView.getChildCount();
		for (int i = 0; i < c; i++) {
			if (moreView.getChildAt(i).getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	protected void hideMore() {
		int c = moreView.getChildCount();
		for (int i = 0; i < c; i++) {
			moreView.getChildAt(i).setVisibility(View.GONE);
		}
	}

	/**
	 * The panel is built once and added hidden, so the toggle always has a view. Opening it hides
	 * the other footer children and the keyboard; the 200 ms delay scrolls after the footer takes
	 * its space.
	 */
	protected void showOrHideMoreInput() {
		if (moreInputView == null) {
			moreInputView = createMoreInputView();
			moreView.addView(moreInputView);
			moreInputView.setVisibility(View.GONE);
		}
		if (moreInputView.getVisibility() == View.VISIBLE) {
			moreInputView.setVisibility(View.GONE);
		} else {
			hideMore();
			moreInputView.setVisibility(View.VISIBLE);
			ViewHelp.hideSoftInputFromWindow(MChatActivity.this, edit_content);
			moreInputView.postDelayed(new Runnable() {
				@Override
				public void run() {
					goListLast();
				}
			}, 200);
		}
	}

	protected abstract View createMoreInputView();

}
