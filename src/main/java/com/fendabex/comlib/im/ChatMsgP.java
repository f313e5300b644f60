/*
 * Stores outgoing chat messages for a consult in the per-user xUtils database, so unsent or failed
 * messages survive until the server confirms them. Each method is static synchronized and so locks
 * on the class, which serializes database access from the UI and from task threads. The async
 * variants run the same synchronous calls on a UserTask and then invoke a caller Runnable.
 * Database errors are printed and reported as null or false instead of being thrown.
 */
package com.fendabex.comlib.im;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.dao.UserDB;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.task.UserTask;

import java.util.List;

public class ChatMsgP {

	// ========================public api==============================================
	public static synchronized List<ChatMsgEntity> getSendUndoneLs(Context c,
			long consultID) {
		// Stays null if the query throws, so callers must handle null as well as an empty list.
		List<ChatMsgEntity> entities = null;
		try {
			entities = UserDB.getBDfoUser(c).findAll(
					Selector.from(ChatMsgEntity.class)
							.where("cons_id", "=", consultID)
							.orderBy("_id", false));

		} catch (DbException e) {
			e.printStackTrace();
		}
		return entities;
	}

	public static synchronized boolean save(Context c, ChatMsgEntity cme) {
		try {
			UserDB.getBDfoUser(c).save(cme);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The task id is the current time in milliseconds; the context and entity travel in an
	 * Object[] and are unpacked in the same order.
	 */
	public static synchronized void saveAsync(Context c, ChatMsgEntity cme,Runnable onSuccessEnd) {
		new UserTask<Object[], Void, Void>("" + System.currentTimeMillis(),
				MyApplicationL.getInstance(c).getUserInfoCache().userid, c) {

			@Override
			public Void onExecuting(Object[] param) {
				int ip = -1;
				Context c = (Context) param[++ip];
				ChatMsgEntity cme = (ChatMsgEntity) param[++ip];
				save(c, cme);
				return null;
			}
			@Override
			public void onEnd(Void r, boolean isCancel) {
				super.onEnd(r, isCancel);
				if (onSuccessEnd != null) {
					onSuccessEnd.run();
				}
			}
		}.execTask(new Object[] { c, cme });
	}

	/**
	 * Returns whatever execTask returns for the new task.
	 */
	public static int onSendRespodSuccessAsync(Context c, ChatMsgEntity cme,Runnable onSuccessEnd) {
		return new UserTask<Object[], Void, Void>("" + System.currentTimeMillis(),
				MyApplicationL.getInstance(c).getUserInfoCache().userid, c) {

			@Override
			public Void onExecuting(Object[] param) {
				int ip = -1;
				Context c = (Context) param[++ip];
				ChatMsgEntity cme = (ChatMsgEntity) param[++ip];
				// Only consult_id and serialNumber matter for the delete, because delete looks up
				// with a fixed content type.
				onSendRespodSuccess(c, cme.consult_id, cme.contentType, cme.serialNumber);
				return null;
			}
			@Override
			public void onEnd(Void r, boolean isCancel) {
				super.onEnd(r, isCancel);
				if (onSuccessEnd != null) {
					onSuccessEnd.run();
				}
			}
		}.execTask(new Object[]{c,cme});
	}

	public static synchronized boolean onSendRespodSuccess(Context c,
			long consultID, int contentType, long serialNumber) {
		// 删除。
		return delete(c, consultID, contentType, serialNumber);
	}

	/**
	 * Deletes every row of this consult whose msg column equals the given text, so duplicate texts
	 * are all removed.
	 */
	public static synchronized boolean onSendFileSuccess(Context c,
			long consultID, String msg) {
		try {
			UserDB.getBDfoUser(c).delete(
					ChatMsgEntity.class,
					WhereBuilder.b("cons_id", "=", consultID).and("msg", "=",
							msg));
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 标记为失败
	 */
	public static synchronized boolean onSendFail(Context c, long consultID,
			int contentType, long serialNumber) {
		try {
			ChatMsgEntity cme = get(c, consultID, contentType, serialNumber);
			cme.setState(2);
			UserDB.getBDfoUser(c).saveOrUpdate(cme);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static synchronized boolean deleteAll(Context c, long consultID) {
		try {
			UserDB.getBDfoUser(c).delete(
					ChatMsgEntity.class,
					WhereBuilder.b("cons_id", "=", consultID));
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	// ========================private api==============================================
	private static synchronized boolean delete(Context c, long consultID,
			int contentType, long serialNumber) {
		try {
			// The lookup uses content type 0, so only a row stored with contentType 0 matches;
			// when none does, cme is null and the failure is caught, returning false.
			ChatMsgEntity cme = get(c, consultID, 0, serialNumber);
			UserDB.getBDfoUser(c).delete(ChatMsgEntity.class,
					WhereBuilder.b("_id", "=", cme.id));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the first row matching all three columns, or null when none matches or the query
	 * throws.
	 */
	private static synchronized ChatMsgEntity get(Context c, long consultID,
			int contentType, long serialNumber) {
		ChatMsgEntity entity = null;
		try {
			entity = UserDB
					.getBDfoUser(c)
					.findFirst(
							Selector.from(ChatMsgEntity.class)
									.where("cons_id", "=", consultID)
									.and("contentType", "=", contentType)
									.and("serialNumber", "=", serialNumber)
									.orderBy("_id", false));

		} catch (DbException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
