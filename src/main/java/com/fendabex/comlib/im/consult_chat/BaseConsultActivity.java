/*
 * Runs an abstract consult chat screen that loads the message history for a consult id taken from
 * the Intent, shows it in a pull-to-refresh list and plays voice messages inline. Every load goes
 * through LoadChatMsgTask: exec packs the arguments, onExecuting builds a message list either from
 * locally persisted sent messages or from the subclass's getConsultMsgs, and onEnd merges that
 * list into mChatMsgEntity, fills in both participants and refreshes the adapter. mChatMsgEntity
 * is the shared list read by the adapter, the context menu, click handling and the id helpers.
 * Older pages are inserted at index 0, so the first element's msg_id is the paging cursor. The
 * voice playback fields decide how voice rows render on each adapter pass.
 */
package com.fendabex.comlib.im.consult_chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.R;
import com.fendabex.comlib.cache.UserInfoCacheL;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ClipboardHelp;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.DateHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.im.CousultMsgTo;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.im.o.FriendEntity;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.comlib.socketclient.ConsultMsgSuccessPersite;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskCollection;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.ImageMultiShowFragment;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.P;
import com.fendabex.frame.task.StopAble;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the layout, the remote fetch, the local file state, the reload dialog and the
 * two load hooks.
 */
abstract class BaseConsultActivity extends BaseFragmentActivity implements
		TitleBarView.TitlebarBC, PullToRefreshBase.OnRefreshListener<ListView>,
		VoicePlayItem.VoicePlayItemBC, View.OnClickListener {
	public long getConsultId() {
		return consultId;
	}

	protected MyApplicationL myApplicationL;
	/**
	 * Lets inner classes and anonymous Runnables reach this activity without qualifying this.
	 */
	protected BaseConsultActivity activity = this;

	private PullToRefreshListView mPullToRefreshListView;
	protected TaskCollection mTaskCollection;
	protected ImageViewLoadHelp imageViewLoadHelp;
	protected ImageViewLoadHelp headUserImageViewLoadHelp;
	protected ListView mListView;
	/**
	 * Holds -1 when the launching Intent carries no consultId extra.
	 */
	protected long consultId;
	protected TitleBarView mTitleBarView;
	protected FriendEntity myEntity;
	protected CousultMsgTo.Dcotor doctor;
	protected CousultMsgTo.User user;
	/**
	 * Stays null until the first successful refresh load, so a null value means the first load has
	 * not finished yet.
	 */
	protected FriendEntity mFriendEntity;
	protected ImageViewLoadHelp headDoctorImageViewLoadHelp;
	/**
	 * Assigned in the MAdapter constructor and used to format the time headers between rows.
	 */
	SimpleDateFormat target;
	MAdapter madapter;
	protected List<ChatMsgEntity> mChatMsgEntity = new ArrayList<ChatMsgEntity>();

	/**
	 * The adapter and image helpers are created before initdate, because initdate starts the first
	 * load and its end step needs madapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplicationL = (MyApplicationL) application;
		FXBM.D();
		setContentView(configeLayoutContentID());
		mTitleBarView = TitleBarView.initfrom(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(android.R.id.list);
		mPullToRefreshListView.setPullLabel("下拉加载更多");
		mPullToRefreshListView.setReleaseLabel("释放加载更多");
		mPullToRefreshListView.setRefreshingLabel("加载记录中...");
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView = mPullToRefreshListView.getRefreshableView(); // 获取列表对象
		mListView.setSelector(R.color.transparen); // 设置item的背景为透明
		mListView.setFastScrollEnabled(false); // 取消快速滚动
		onSetAdapter();
		mListView.setAdapter(madapter = new MAdapter());
		mTaskCollection = new TaskCollection(this);
		imageViewLoadHelp = new ImageViewLoadHelp(this,
				ViewHelp.getPX(this, R.dimen.dp150px), holdCycleHelp());
		headUserImageViewLoadHelp = AppBridge
				.getInstance(activity)
				.createImageViewLoadHelpHead(
						this,
						false,
						getResources().getDimensionPixelSize(R.dimen.dp110px),
						holdCycleHelp());
		headUserImageViewLoadHelp.setIsShowLoading(false);
		headUserImageViewLoadHelp.setIsDisplayedAnimate(false);
		headDoctorImageViewLoadHelp = AppBridge
				.getInstance(activity)
				.createImageViewLoadHelpHead(
						this,
						true,
						getResources().getDimensionPixelSize(R.dimen.dp110px),
						holdCycleHelp());
		headDoctorImageViewLoadHelp.setIsShowLoading(false);
		headDoctorImageViewLoadHelp.setIsDisplayedAnimate(false);
		imageViewLoadHelp.setIsDisplayedAnimate(false);
		headUserImageViewLoadHelp.setIsDisplayedAnimate(false);
		headDoctorImageViewLoadHelp.setIsDisplayedAnimate(false);
		initdate(getIntent());
		registerForContextMenu(mListView);
	}

	/**
	 * Hook that runs just before the list adapter is set. The base class does nothing here.
	 */
	protected void onSetAdapter() {
	}

	/**
	 * Adds a single entry. onContextItemSelected handles any selection by copying the pressed
	 * message's text.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add("复制");
	}

	/**
	 * Subtracts the list header count from the pressed position to index mChatMsgEntity. For
	 * example, with one header, position 3 maps to index 2. Any exception, such as a different
	 * menuInfo type or an index out of range, falls back to the superclass result.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean b = true;
		try {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			int index = menuInfo.position - mListView.getHeaderViewsCount();
			ChatMsgEntity tr = mChatMsgEntity.get(index);
			ClipboardHelp.Copy(this, tr.getMsg());
		} catch (Exception e) {
			b = super.onContextItemSelected(item);
		}
		return b;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initdate(intent);
	}

	/**
	 * Also called from onNewIntent, so a new consult id replaces the old one and forces a fresh
	 * reset load.
	 */
	protected void initdate(Intent intent) {
		this.consultId = intent.getLongExtra("consultId", -1);
		forceLoadNew();
	}

	/**
	 * Scrolls to position count plus headers, the end of the list.
	 */
	protected void goListLast() {
		mListView.setSelectionFromTop(
				mListView.getCount() + mListView.getHeaderViewsCount(), 0);
	}

	/**
	 * Returns the msg_id of element 0, the oldest loaded page's first message, used as the cursor
	 * for loading older pages. Returns -1 when the list is empty because the get throws and the
	 * exception is swallowed.
	 */
	protected long getLastMsgId() {
		long lastid = -1;
		try {
			lastid = mChatMsgEntity.get(0).msg_id;
		} catch (Exception e) {
		}
		return lastid;
	}

	/**
	 * Returns the msg_id of the last element, or -1 when the list is empty, since get(-1) throws.
	 */
	protected long getFristId() {
		long lastid = -1;
		try {
			lastid = mChatMsgEntity
					.get(CollectionHelp.getSize(mChatMsgEntity) - 1).msg_id;
		} catch (Exception e) {
		}
		return lastid;
	}

	@Override
	protected void onResume() {
		FXBM.D();
		super.onResume();
	}

	/**
	 * Stops any voice playback and releases keep-screen-on, which onPlayStart turns on.
	 */
	@Override
	protected void onPause() {
		mListView.setKeepScreenOn(false);
		stopPlayCur();
		FXBM.D();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mTaskCollection.cancelAllTask();
		super.onDestroy();
	}

	private void bindata(FriendEntity fe) {
		mTitleBarView.setTitleStr(fe.getName());
		madapter.notifyDataSetChanged();
	}

	/**
	 * Pulling loads an older page only when a cursor exists. With an empty list, the refresh
	 * indicator is closed in a posted Runnable, so completion runs after this callback returns.
	 */
	@Override
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		if (getLastMsgId() > -1) {
			load(false);
		} else {
			refreshView.post(new Runnable() {
				@Override
				public void run() {
					refreshView.onRefreshComplete();
				}
			});
		}
	}

	private LoadChatMsgTask mLoadChatMsgTask;

	/**
	 * Allows only one load at a time, so a call made while a task is running is ignored. A reset
	 * passes -1, which exec clamps to 0 and onExecuting treats as a refresh. Otherwise the oldest
	 * loaded id is the cursor. The blocking progress bar appears only when nothing is shown yet.
	 */
	public void load(final boolean isReset) {
		if (mLoadChatMsgTask == null) {
			mLoadChatMsgTask = new LoadChatMsgTask(activity);
			mLoadChatMsgTask.exec(getApplicationContext(), UserInfoCacheL
					.getInstance(application).userid + "", isReset ? -1
					: getLastMsgId(), configeChatAble(),
					mFriendEntity == null);
			if (CollectionHelp.isEmpty(mChatMsgEntity)) {
				ViewHelp.showTaskProgressBarDelayShow(activity, "同步数据中",
						true, mLoadChatMsgTask, null);
			}
		}
	}

	/**
	 * Cancels and drops the running task first, so the single-task guard in load cannot swallow
	 * this reset.
	 */
	public void forceLoadNew() {
		if (mLoadChatMsgTask != null) {
			mLoadChatMsgTask.cancel();
			mLoadChatMsgTask = null;
		}
		load(true);
	}

	/**
	 * Subclasses return true to make reset loads read locally persisted sent messages instead of
	 * calling getConsultMsgs, and to enable the merge step in onEnd.
	 */
	protected boolean configeChatAble() {
		return false;
	}

	private Drawable voiceIcMe;

	@Override
	public void onClickRight(View v) {
	}

	/**
	 * Creates the outgoing voice icon lazily, once, and shares it across all outgoing voice rows
	 * that are not playing.
	 */
	private Drawable holdVoiceIcMe() {
		if (voiceIcMe == null) {
			voiceIcMe = ViewHelp.getDrawableBounds(activity,
					R.drawable.voice_paly_rtgth_3);
		}
		return voiceIcMe;
	}

	private Drawable voiceIc;

	/**
	 * Does the same for incoming voice rows.
	 */
	private Drawable holdVoiceIc() {
		if (voiceIc == null) {
			voiceIc = ViewHelp.getDrawableBounds(activity,
					R.drawable.voice_paly_left_3);
		}
		return voiceIc;
	}

	public abstract int configeLayoutContentID();

	/**
	 * Renders mChatMsgEntity directly. getItem returns null, so other code indexes the list itself
	 * instead of asking the adapter.
	 */
	class MAdapter extends BaseAdapter {
		MAdapter() {
			target = DateHelp.getDateFormatyyyy_MM_dd_HHmm();
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}

		@Override
		public int getCount() {
			return mChatMsgEntity == null ? 0 : mChatMsgEntity.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView as a HoldView when given one. It passes the previous message's time,
		 * or -1 for the first row, so each row can decide whether to show a time header.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView hv = (HoldView) convertView;
			if (hv == null) {
				hv = new HoldView(activity);
			}
			ChatMsgEntity cm = mChatMsgEntity.get(position);
			hv.bindata(cm,
					position > 0 ? mChatMsgEntity.get(position - 1).getTime()
							: -1);
			hv.setTag(cm);
			return hv;
		}
	}

	/**
	 * Called at the end of onExecuting with the built list, which may be null, and an empty map.
	 * Whatever the subclass puts into the map becomes LoadResult.other.
	 */
	protected abstract void onLoadIng(Context c, long consultId,
			boolean isFirstload, boolean refresh, String myUUID, String uUUID,
			List<ChatMsgEntity> ls, Map<String, Object> in_out);

	/**
	 * Called from onEnd after merging, with the whole merged list rather than only the newly
	 * loaded page.
	 */
	protected abstract void onLoadEndSuccess(List<ChatMsgEntity> ls,
			LoadResult lr);

	/**
	 * Returns the live status label registered for a media url. It returns null if the view was
	 * collected or has since been rebound to another message, which the tag check catches, because
	 * recycled rows get retagged in bindata.
	 */
	public TextView getTipsUpImageView(String imageUrl) {
		WeakReference<TextView> w = tipsUpImageMap.get(imageUrl);
		TextView view = null;
		if (w != null) {
			view = w.get();
		}
		if (view != null) {
			if (!imageUrl.equals(view.getTag())) {
				view = null;
			}
		}
		return view;
	}

	/**
	 * Inflates one chat row. All four content views share the activity's click listener and are
	 * tagged with their message, so onClick can recover which message was tapped.
	 */
	private class HoldView extends LinearLayout {
		TextView tv_content, tv_content_me, tv_time, tv_content_me_state;
		ImageView img_head, img_content_me, img_content;
		View v_content_me;

		HoldView(Context context) {
			super(context);
			getLayoutInflater().inflate(R.layout.item_chat, this);
			tv_content = (TextView) findViewById(R.id.tv_content);
			tv_content_me = (TextView) findViewById(R.id.tv_content_me);
			img_head = (ImageView) findViewById(R.id.img_head);
			tv_time = (TextView) findViewById(R.id.tv_time);
			v_content_me = findViewById(R.id.v_content_me);
			tv_content_me_state = (TextView) findViewById(R.id.tv_content_me_state);
			img_content_me = (ImageView) findViewById(R.id.img_content_me);
			img_content = (ImageView) findViewById(R.id.img_content);
			tv_content_me.setOnClickListener(BaseConsultActivity.this);
			img_content_me.setOnClickListener(BaseConsultActivity.this);
			img_content.setOnClickListener(BaseConsultActivity.this);
			tv_content.setOnClickListener(BaseConsultActivity.this);
		}

		/**
		 * Rows are recycled, so every optional view is hidden and its drawables are cleared before
		 * the branches below show only what this message needs.
		 */
		void bindata(ChatMsgEntity cm, long preTime) {
			setTag(cm);
			tv_content_me.setTag(cm);
			img_content_me.setTag(cm);
			img_content.setTag(cm);
			tv_content.setTag(cm);
			final boolean isSender = cm.isSender();
			tv_content_me_state.setVisibility(View.GONE);
			v_content_me.setVisibility(View.GONE);
			tv_content_me.setCompoundDrawables(null, null, null, null);
			tv_content_me.setVisibility(View.GONE);
			img_content_me.setVisibility(View.GONE);

			tv_content.setVisibility(View.GONE);
			tv_content.setCompoundDrawables(null, null, null, null);
			img_content.setVisibility(View.GONE);
			boolean isDoctor;
			final String photo;
			if (cm.isSender()) {
				v_content_me.setVisibility(View.VISIBLE);
				// For outgoing media, the status label is registered under the message url so
				// getTipsUpImageView can find it. A FileEntity from the subclass overrides the
				// message's own state.
				if (cm.isContentImage() || cm.isContentVoice()) {
					tipsUpImageMap.put(cm.getMsg(),
							new WeakReference<TextView>(tv_content_me_state));
					tv_content_me_state.setTag(cm.getMsg());
					FileEntity image = getFileEntity(cm.getMsg());
					if (image != null) {
						tv_content_me_state.setText(image.getStateStr());
						tv_content_me_state
								.setVisibility(image.isUpSuccess() ? View.GONE
										: View.VISIBLE);
					} else {
						// A state of 1 hides the status label. A state of 2 shows one label text,
						// and any other state shows the other.
						if (cm.getState() == 1) {
							tv_content_me_state.setVisibility(View.GONE);
						} else {
							tv_content_me_state.setVisibility(View.VISIBLE);
							tv_content_me_state
									.setText(cm.getState() == 2
											? "重新发送" : "发送中");
						}
					}
				} else {
					if (cm.getState() == 1) {
						tv_content_me_state.setVisibility(View.GONE);
					} else {
						tv_content_me_state.setVisibility(View.VISIBLE);
						tv_content_me_state
								.setText(cm.getState() == 2
										? "重新发送" : "发送中");
					}
				}
				// The row's role decides which head loader is used. Outgoing rows take the app's
				// own role, and incoming rows take the opposite role.
				photo = myEntity == null ? "" : myEntity.getPhoto();
				isDoctor = MyApplicationL.getInstance(application)
						.isDoctorApp();
			} else {
				photo = mFriendEntity == null ? "" : mFriendEntity.getPhoto();
				isDoctor = !MyApplicationL.getInstance(application)
						.isDoctorApp();
			}
			if (isDoctor) {
				headDoctorImageViewLoadHelp.setImage(img_head, photo);
			} else {
				headUserImageViewLoadHelp.setImage(img_head, photo);
			}
			// The header is shown when the gap is two minutes or more, with times in milliseconds.
			// A 180000 ms gap gives 3 and shows it, while 90000 ms gives 1 and hides it. A preTime
			// of -1 for the first row makes the gap the whole timestamp, so the first row normally
			// shows its time.
			if ((cm.getTime() - preTime) / (60 * 1000) >= 2) {
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(StringUtils.friendly_time(target,
						cm.getTime()));
			} else {
				tv_time.setVisibility(View.GONE);
			}

			if (cm.isContentText()) {
				if (isSender) {
					tv_content_me.setVisibility(View.VISIBLE);
					tv_content_me.setText(cm.getMsg());
				} else {
					tv_content.setVisibility(View.VISIBLE);
					tv_content.setText(cm.getMsg());
				}
			} else if (cm.isContentVoice()) {
				Drawable ic;
				// A playing row gets a fresh animation drawable, which replaces
				// voiceIcCurPlayAnima. The loading or failed prefix appears only while
				// isCurVoiceLoding is 0 or -2.
				final boolean isPlaying = isPlaying(cm.getMsg());
				if (isPlaying) {
					voiceIcCurPlayAnima = createVoiceIcCurPlayAnima(cm);
					ic = voiceIcCurPlayAnima;
				} else {
					ic = isSender ? holdVoiceIcMe() : holdVoiceIc();
				}
				String isCurVoiceLodings = "";
				if (isPlaying) {
					if (isCurVoiceLoding == 0) {
						isCurVoiceLodings = "加载中   ";
					} else if (isCurVoiceLoding == -2) {
						isCurVoiceLodings = "加载失败   ";
					}
				}
				// The outgoing icon sits on the right with padding after the text, and the
				// incoming icon sits on the left with padding before it.
				if (isSender) {
					tv_content_me.setTag(cm);
					tv_content_me.setVisibility(View.VISIBLE);
					tv_content_me.setCompoundDrawables(null, null, ic, null);
					tv_content_me.setText((cm.Tag == null ? "" : cm.Tag)
							+ isCurVoiceLodings + "      ");
				} else {
					tv_content.setTag(cm);
					tv_content.setVisibility(View.VISIBLE);
					tv_content.setCompoundDrawables(ic, null, null, null);
					tv_content.setText("      " + isCurVoiceLodings
							+ (cm.Tag == null ? "" : cm.Tag));
				}
				// The animation starts only once the download is done, meaning isCurVoiceLoding is
				// back to -1.
				if (voiceIcCurPlayAnima != null && isCurVoiceLoding == -1) {
					voiceIcCurPlayAnima.start();
				}
			} else if (cm.isContentImage()) {
				if (isSender) {
					img_content_me.setVisibility(View.VISIBLE);
					imageViewLoadHelp.setImage(img_content_me, cm.getMsg());
				} else {
					img_content.setVisibility(View.VISIBLE);
					imageViewLoadHelp.setImage(img_content, cm.getMsg());
				}
			}
		}
	}

	/**
	 * Weak references keep recycled row views collectable. Entries are keyed by message text, so a
	 * later bind of the same url overwrites the earlier entry.
	 */
	private HashMap<String, WeakReference<TextView>> tipsUpImageMap = new HashMap<String, WeakReference<TextView>>();

	protected abstract FileEntity getFileEntity(String msg);

	private class LoadChatMsgTask extends
			AutoAuthoTask<Object[], Void, ResponEntity<LoadResult>> {
		/**
		 * The array order here must match the order onExecuting reads it in. A negative cursor is
		 * clamped to 0, which marks a refresh. The consult id comes from the field at call time,
		 * not from a parameter.
		 */
		public int exec(Context c, String userid, long lastid,
				boolean isChatAble, boolean isFirstload) {
			lastid = Math.max(0, lastid);
			return super.execTask(new Object[] { c, consultId, lastid,
					isChatAble, isFirstload });
		}

		public LoadChatMsgTask(Context c) {
			super(LoadChatMsgTask.class.getName(), c, null);
		}

		/**
		 * The pre-incremented ip reads indices 0 to 4 in the order exec packed them.
		 */
		@Override
		public ResponEntity<LoadResult> onExecuting(Object[] param) {
			int ip = -1;
			Context c = (Context) param[++ip];
			long cons_id = (Long) param[++ip];
			long lastid = (Long) param[++ip];
			boolean isChatAble = (Boolean) param[++ip];
			boolean isFirstload = (Boolean) param[++ip];
			List<ChatMsgEntity> ls = null;
			CousultMsgTo.Dcotor dcotor = null;
			CousultMsgTo.User user = null;
			String uUUID = "";
			String myUUID = "";
			boolean refresh = lastid <= 0;
			boolean isOld = false;
			FXBM.D();
			int status = 1;
			String state_tips = "";
			ResponEntity<LoadResult> ree;
			// Local path, used only for chat-enabled refresh loads. It builds entities from
			// persisted sent messages plus cached consult status and participants. It always
			// reports success, and any exception or missing participant marks the result isOld and
			// substitutes empty participant objects.
			if (isChatAble && refresh) {
				ree = new ResponEntity<LoadResult>();
				boolean[] outIsOld = new boolean[1];
				List<ConsultMsgSendPo> cmps = ConsultMsgSuccessPersite.getAll(
						c, cons_id, outIsOld);
				isOld = outIsOld[0];
				try {
					status = CousultMsgTo.getStatus(c, cons_id + "");
					dcotor = CousultMsgTo.Dcotor.get(c, cons_id + "");
					user = CousultMsgTo.User.get(c, cons_id + "");
					if (user != null && dcotor != null) {
						// The uuids swap by app role, so myUUID is always this app's own
						// participant and uUUID the other side.
						if (MyApplicationL.getInstance(c).isDoctorApp()) {
							uUUID = user.uuid;
							myUUID = dcotor.uuid;
						} else {
							uUUID = dcotor.uuid;
							myUUID = user.uuid;
						}
						ls = new ArrayList<ChatMsgEntity>();
						for (ConsultMsgSendPo cmp : cmps) {
							if (cmp != null)
								ls.add(ConsultMsgSendPo
										.createChatMsgEntityNeesSuccess(cmp,
												myUUID, uUUID));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					isOld = true;
				}
				if (dcotor == null || user == null) {
					dcotor = new CousultMsgTo.Dcotor();
					user = new CousultMsgTo.User();
					isOld = true;
				}
				ree.success(null, "");
			} else {
				// Remote path: fetches via the subclass and, on success, copies status, tips and
				// participants and builds and sorts the entities.
				ResponEntity<CousultMsgTo> re = ResponEntity.fromJson(
						getConsultMsgs(c, cons_id + "", lastid + "", this),
						CousultMsgTo.class);

				if (re.isSuccess() && re.getData() != null) {
					CousultMsgTo mCousultMsgTo = re.getData();
					status = mCousultMsgTo.status;
					state_tips = mCousultMsgTo.state_tips;
					if (MyApplicationL.getInstance(c).isDoctorApp()) {
						uUUID = mCousultMsgTo.user.uuid;
						myUUID = mCousultMsgTo.dcotor.uuid;
					} else {
						uUUID = mCousultMsgTo.dcotor.uuid;
						myUUID = mCousultMsgTo.user.uuid;
					}
					ls = new ArrayList<ChatMsgEntity>();
					for (int i = 0, size = CollectionHelp
							.getSize(mCousultMsgTo.list); i < size; i++) {
						ls.add(ChatMsgEntity.create(new ChatMsgEntity(),
								mCousultMsgTo.list.get(i), cons_id, myUUID,
								uUUID, MyApplicationL.getInstance(getContext())
										.isDoctorApp()));
					}
					if (ls != null)
						Collections.sort(ls);
					dcotor = mCousultMsgTo.dcotor;
					user = mCousultMsgTo.user;
				} else {
					// On failure, isOld stays false, so onEnd offers the reload dialog instead of
					// showing stale data.
					isOld = false;
				}
				// The result wraps the remote response, so its success flag and code carry into
				// onEnd.
				ree = new ResponEntity<LoadResult>(re);
			}
			Map<String, Object> out = new HashMap<String, Object>();
			onLoadIng(c, cons_id, isFirstload, refresh, myUUID, uUUID, ls, out);
			ree.setData(new LoadResult(refresh, isOld, ls, dcotor, user, status,
					state_tips, out));
			return ree;
		}

		/**
		 * Clears mLoadChatMsgTask only if this task is still current, so a task cancelled by
		 * forceLoadNew cannot null out its replacement.
		 */
		@Override
		public void onEnd(ResponEntity<LoadResult> r, boolean isCancel) {
			if (mLoadChatMsgTask == this) {
				mLoadChatMsgTask = null;
			}
			ViewHelp.disTaskProgressBar(this);
			if (!BaseConsultActivity.this.isExit()) {
				// A failed load that is not marked old shows the reload dialog. Any other
				// non-cancelled result shows its tips and closes the pull indicator.
				if (!isCancel && !r.isSuccess() && r.getData() != null
						&& !r.getData().isOld) {
					showLoadFailReLoadDialog();
				} else if (!isCancel) {
					if (r.getCode() == 101) {
						ViewHelp.showTipsView(activity, "该咨询不存在");
					} else {
						r.showTips(activity);
					}
					mPullToRefreshListView.onRefreshComplete();
					FXBM.WWC();
					if (r.isSuccess() && r.getData() != null) {
						LoadResult os = r.getData();
						doctor = os.dcotor;
						user = os.user;
						List<ChatMsgEntity> ls = os.ls;
						boolean refresh = os.refresh;
						if (ls == null) {
							ls = new ArrayList<ChatMsgEntity>();
						}
						// A refresh normally replaces the list. For chat-enabled screens with a
						// larger current list, it looks from the end for the first new message's
						// id, keeps everything before it and appends the new list. For example,
						// current ids [1,2,3,4,5] and new ids [4,6] give index 3, and the result
						// is [1,2,3,4,6]. An older page is instead prepended.
						if (refresh) {
							if (configeChatAble()
									&& CollectionHelp
											.getSize(mChatMsgEntity) > CollectionHelp
											.getSize(ls)
									&& !CollectionHelp.isEmpty(ls)) {
								long lastid = ls.get(0).msg_id;
								// 找到本地缓存资料
								int notIndexS = -1;
								for (int i = mChatMsgEntity.size() - 1; i > -1; i--) {
									if (lastid == mChatMsgEntity.get(i).msg_id) {
										notIndexS = i;
										break;
									}
								}
								if (notIndexS != -1) {
									mChatMsgEntity = mChatMsgEntity
											.subList(0, notIndexS);
									mChatMsgEntity.addAll(ls);
								} else {
									mChatMsgEntity = ls;
								}
							} else
								mChatMsgEntity = ls;
						} else
							mChatMsgEntity.addAll(0, ls);
						boolean isFirstload = mFriendEntity == null;
						// Only refreshes rebuild both participants. By app role, one becomes
						// myEntity and the other mFriendEntity, whose name becomes the title.
						if (refresh) {
							FriendEntity doctorF = new FriendEntity(
									doctor.uuid, doctor.name);
							doctorF.setPhoto(doctor.avatar);
							FriendEntity userF = new FriendEntity(user.uuid,
									user.name);
							userF.setPhoto(user.avatar);
							if (MyApplicationL.getInstance(
									getApplicationContext()).isDoctorApp()) {
								mFriendEntity = userF;
								myEntity = doctorF;
							} else {
								mFriendEntity = doctorF;
								myEntity = userF;
							}
							bindata(mFriendEntity);
						}
						onLoadEndSuccess(mChatMsgEntity, os);
						madapter.notifyDataSetChanged();
						// Selects the last newly loaded row. For an older page of 20 rows with one
						// header, that is position 20, so the rows seen before stay just below. On
						// the first load, this scrolls to the newest message.
						if (!refresh || isFirstload) {
							mListView.setSelectionFromTop(ls.size() - 1
									+ mListView.getHeaderViewsCount(), 0);
						}
					}
					// Even after a successful load, an empty list that is not marked old offers
					// the reload dialog.
					if (!isCancel && CollectionHelp.isEmpty(mChatMsgEntity)
							&& r.getData() != null && !r.getData().isOld) {
						showLoadFailReLoadDialog();
					}
				}
			}
		}

		/**
		 * During the first load, it shows a progress bar that cannot be dismissed by touching
		 * outside and is given a Runnable that finishes this activity.
		 */
		@Override
		public void onPreExecute() {
			if (mFriendEntity == null) {
				ViewHelp.showTaskProgressBarDelayShow(activity, "加载记录中",
						true, this, new Runnable() {
							@Override
							public void run() {
								BaseConsultActivity.this.finish();
							}
						}).setCanceledOnTouchOutside(false);
			}
			super.onPreExecute();
		}

	}

	/**
	 * Subclasses fetch the messages with the consult id and cursor as strings. The holder passed
	 * in is the running task.
	 */
	public abstract Result getConsultMsgs(Context c, String id, String id2,
			StopAble holder);

	/**
	 * Carries one load's outcome from onExecuting to onEnd and onLoadEndSuccess.
	 */
	public static class LoadResult {
		public List<ChatMsgEntity> ls;
		public boolean isOld;
		public CousultMsgTo.Dcotor dcotor;
		public CousultMsgTo.User user;
		public Map<String, Object> other;
		public boolean refresh;
		public int status;
		public String state_tips;

		public LoadResult(boolean refresh, boolean isOld,
				List<ChatMsgEntity> ls, CousultMsgTo.Dcotor dcotor,
				CousultMsgTo.User user, int status,
				String state_tips, Map<String, Object> other) {
			this.ls = ls;
			this.isOld = isOld;
			this.dcotor = dcotor;
			this.user = user;
			this.other = other;
			this.refresh = refresh;
			this.status = status;
			this.state_tips = state_tips;
		}
	}

	protected abstract void showLoadFailReLoadDialog();

	public void onShowUserConter(View v) {
	}

	/**
	 * voiceIcCurPlayAnima is the animation shown on the playing row. curVoicePlayItem is the
	 * current player.
	 */
	private AnimationDrawable voiceIcCurPlayAnima;
	private VoicePlayItem curVoicePlayItem;
	/**
	 * This field is -1 when nothing is downloading or the download finished, 0 while downloading
	 * and -2 after a failed download. bindata reads it to label the playing row.
	 */
	private int isCurVoiceLoding = -1;

	@Override
	public void onPalyCompletion(String mUrl, String file) {
		P.p("===========onPalyCompletion");
		stopPlayCur();
	}

	/**
	 * Re-renders so the playing row shows the failed prefix.
	 */
	@Override
	public void onPalyDownFail(String mUrl) {
		isCurVoiceLoding = -2;
		madapter.notifyDataSetChanged();
		P.p("======onPalyDownFail");
	}

	/**
	 * Re-renders without a prefix and starts the animation only if the finished download belongs
	 * to the current item.
	 */
	@Override
	public void onPalyDownEndWillStart(String mUrl, String file) {
		isCurVoiceLoding = -1;
		madapter.notifyDataSetChanged();
		if (curVoicePlayItem != null && curVoicePlayItem.getUrl() != null) {
			if (curVoicePlayItem.getUrl().equals(mUrl)) {
				if (voiceIcCurPlayAnima != null) {
					voiceIcCurPlayAnima.start();
				}
			}
		}
	}

	@Override
	public void onClickLeft(View v) {
		onBackPressed();
	}

	@Override
	public void onPlayStart() {
		mListView.setKeepScreenOn(true);
	}

	@Override
	public void onPlayEnd() {
		mListView.setKeepScreenOn(false);
	}

	/**
	 * Returns a new drawable on each call, so only the currently playing row animates.
	 */
	private AnimationDrawable createVoiceIcCurPlayAnima(ChatMsgEntity cm) {
		return (AnimationDrawable) ViewHelp.getDrawableBounds(activity, cm
				.isSender() ? R.anim.voice_paly_rigth : R.anim.voice_paly_left);
	}

	@Override
	public void onClick(View v) {
		ChatMsgEntity cm = (ChatMsgEntity) v.getTag();
		onClickChatMsg(v, cm);
	}

	/**
	 * Voice rows toggle playback. Image rows open a viewer over every image message in list order,
	 * starting at the tapped one. For example, images at rows 2, 5 and 9 with row 5 tapped give
	 * curItem 1.
	 */
	protected void onClickChatMsg(View v, ChatMsgEntity cm) {
		if (cm != null) {
			if (cm.isContentVoice()) {
				onClickPlayItem(v, cm);
			} else if (cm.isContentImage()) {
				List<String> images = new ArrayList<String>();
				int size = CollectionHelp.getSize(mChatMsgEntity);
				int curItem = 0;
				for (int i = 0; i < size; i++) {
					ChatMsgEntity ce = mChatMsgEntity.get(i);
					if (ce.isContentImage()) {
						images.add(AppBridge.getInstance(application)
								.getImageUrlByBig(application, ce.getMsg()));
						// Compared by identity, so only the exact tapped entry sets the start
						// index.
						if (cm == ce) {
							curItem = images.size() - 1;
						}
					}
				}
				ImageMultiShowFragment.show(getSupportFragmentManager(),
						images.toArray(new String[images.size()]), curItem);
			}
		}
	}

	/**
	 * Tapping the item already playing does nothing unless its download failed, in which case
	 * playback restarts. The animation is attached to the tapped view right away, before the
	 * adapter re-renders.
	 */
	private void onClickPlayItem(View v, ChatMsgEntity cm) {
		if (isCurVoiceLoding != -2 && isPlaying(cm.getMsg())) {
			return;
		}
		stopPlayCur();
		voiceIcCurPlayAnima = createVoiceIcCurPlayAnima(cm);
		if (cm.isSender()) {
			((TextView) v).setCompoundDrawables(null, null, voiceIcCurPlayAnima,
					null);
		} else {
			((TextView) v).setCompoundDrawables(voiceIcCurPlayAnima, null,
					null, null);
		}
		curVoicePlayItem = new VoicePlayItem(cm.getMsg());
		curVoicePlayItem.setVoicePlayItemBC(this);
		isCurVoiceLoding = 0;
		curVoicePlayItem.start(this);
		madapter.notifyDataSetChanged();
	}

	private boolean isPlaying(String mUrl) {
		return curVoicePlayItem != null && curVoicePlayItem.getUrl() != null
				&& curVoicePlayItem.getUrl().equals(mUrl);
	}

	/**
	 * Rewinds the animation to its first frame so a stopped row shows its idle icon.
	 */
	private void stopPlayCur() {
		if (curVoicePlayItem != null) {
			curVoicePlayItem.stop();
			curVoicePlayItem = null;
		}
		if (voiceIcCurPlayAnima != null) {
			voiceIcCurPlayAnima.stop();
			voiceIcCurPlayAnima.selectDrawable(0);
		}
		voiceIcCurPlayAnima = null;
	}
}
