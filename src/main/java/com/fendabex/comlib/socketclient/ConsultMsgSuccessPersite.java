/*
 * Stores consultation messages in a local SQLite table keyed by cons_id, and tracks in a
 * SharedPreferences file whether each consult's stored copy matches a global data version.
 * updateAll replaces a consult's rows and stamps the consult with the current global version.
 * UpWebSocketDataVersion bumps the global version and wipes every stamp, so getAll reports each
 * consult as old until its rows are replaced again. All public entry points are static and
 * synchronized on the class, so database and preference updates from different threads run one at
 * a time.
 */
package com.fendabex.comlib.socketclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LongSparseArray;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.dao.UserDB;
import com.fendabex.comlib.im.CousultMsgTo;
import com.fendabex.comlib.task.UserTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The index on cons_id backs the per-consult filters used by getAll, getLastOne and updateAll.
 */
@Table(name = "ConsultMsgAllPo", execAfterTableCreated = "CREATE  INDEX index_ConsultMsgAllPo_cons_id ON ConsultMsgAllPo(cons_id)")
public class ConsultMsgSuccessPersite extends ConsultMsgSendPo {


    /**
     * Every query, save, delete and drop names this class as the entity type, so they all address
     * the ConsultMsgAllPo table declared above even when they are given plain ConsultMsgSendPo
     * objects.
     */
    static Class<?> entityType = ConsultMsgSuccessPersite.class;
    private static final String WebSocketDataVersionKey = "WebSocketDataVersionKey";

    /**
     * Reads the global version with a default of 0, so the first bump stores 1. clear() then drops
     * every per-consult stamp along with the old value. Example: global 3 with stamp "5"=3 becomes
     * global 4 with no stamp for 5, so consult 5 reads as old.
     */
    public static void UpWebSocketDataVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(WebSocketDataVersionKey, Context.MODE_PRIVATE);
        long v = sp.getLong(WebSocketDataVersionKey, 0);
        v++;
        sp.edit().clear().putLong(WebSocketDataVersionKey, v).commit();

    }

    /**
     * True only when the consult's stamp equals the global version. On empty preferences the
     * global reads 1 and the stamp reads 0, so a consult that was never synced is never new.
     */
    public static boolean isWebSocketDataVersionNew(Context context, String consult_id) {
        long sv = getWebSocketDataVersion(context);
        long v = getWebSocketDataVersion(context, consult_id);
        return sv == v;
    }

    /**
     * Defaults to 1, unlike the 0 used for stamps, so an unset global and an unset stamp never
     * match.
     */
    private static long getWebSocketDataVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(WebSocketDataVersionKey, Context.MODE_PRIVATE);
        long v = sp.getLong(WebSocketDataVersionKey, 1);
        return v;
    }

    private static long getWebSocketDataVersion(Context context, String consult_id) {
        SharedPreferences sp = context.getSharedPreferences(WebSocketDataVersionKey, Context.MODE_PRIVATE);
        long v = sp.getLong(consult_id, 0);
        return v;
    }

    /**
     * Copies the global version (default 1) into the consult's stamp and returns it. After this,
     * isWebSocketDataVersionNew is true for that consult until the next bump or invalidation.
     */
    private static long syncWebSocketDataVersion(Context context, String consult_id) {
        SharedPreferences sp = context.getSharedPreferences(WebSocketDataVersionKey, Context.MODE_PRIVATE);
        long v = sp.getLong(WebSocketDataVersionKey, 1);
        sp.edit().putLong(consult_id + "", v).commit();
        return v;
    }

    /**
     * Removing the stamp makes this consult read as old on the next getAll; the CousultMsgTo cache
     * call is keyed by the same consult id.
     */
    public static synchronized void invalidateWebSocketDataVersion(Context context, String consult_id) {
        SharedPreferences sp = context.getSharedPreferences(WebSocketDataVersionKey, Context.MODE_PRIVATE);
        sp.edit().remove(consult_id + "").commit();
        CousultMsgTo.removeCache(context, consult_id);
    }


    /**
     * Clears the global version as well, so it falls back to its default of 1 while no stamp
     * exists.
     */
    public static synchronized void invalidateWebSocketDataVersionAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(WebSocketDataVersionKey, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        CousultMsgTo.removeCache(context);
    }

    /**
     * Returns false instead of throwing when the database rejects the row; the exception is only
     * printed.
     */
    public static synchronized boolean save(Context context, ConsultMsgSendPo smsp) {
        try {
            UserDB.getBDfoUser(context).save(smsp, entityType);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static synchronized boolean saveAll(Context context, List<ConsultMsgSendPo> smsp) {
        try {
            UserDB.getBDfoUser(context).saveAll(smsp, entityType);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Runs save on a UserTask named by the current time and the cached user id. The parameter
     * array must hold the context first and the message second, the order in which onExecuting
     * reads them.
     */
    private static synchronized int SaveAsyn(Context context, final ConsultMsgSendPo cm) {
        return new UserTask<Object[], Void, Void>(
                System.currentTimeMillis() + "",
                MyApplicationL.getInstance(context).getUserInfoCache()
                        .userid, context) {
            @Override
            public Void onExecuting(Object[] param) {
                int index = 0;
                Context c = (Context) param[index++];
                ConsultMsgSendPo cm = (ConsultMsgSendPo) param[index++];
                save(c, cm);
                return null;
            }
        }.execTask(new Object[]{context, cm});
    }

    /**
     * When outIsOld is non-null and non-empty, its first slot receives whether the consult's stamp
     * lags the global version. That flag is set before the query, so it is filled even when the
     * query fails and null is returned.
     */
    public static synchronized List<ConsultMsgSendPo> getAll(Context context, long cons_id, boolean[] outIsOld) {

        DbUtils DbHistory = UserDB.getBDfoUser(context);
        List<ConsultMsgSendPo> smp;
        try {
            if (outIsOld != null && outIsOld.length > 0) {
                outIsOld[0] = !isWebSocketDataVersionNew(context, "" + cons_id);
            }
            smp = DbHistory.findAll(Selector.from(entityType).where("cons_id", "=", cons_id));
            return smp;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns one message per requested consult: the one with the highest _id, which is the row
     * inserted last. Returns null on a database error.
     */
    public static synchronized List<ConsultMsgSendPo> getLastOne(Context context, long[] cons_id) {
        DbUtils DbHistory = UserDB.getBDfoUser(context);
        try {
            // The boolean passed to orderBy is the descending switch, so false gives ascending _id
            // order.
            List<ConsultMsgSendPo> all = DbHistory.findAll(Selector
                    .from(entityType).where("cons_id", "in", cons_id)
                    .orderBy("_id", false));
            LongSparseArray<ConsultMsgSendPo> allm = new LongSparseArray<ConsultMsgSendPo>();
            if (all != null) {
                for (ConsultMsgSendPo item : all) {
                    // Later rows overwrite earlier ones for the same consult, so rows with _id 3
                    // and _id 9 for consult 7 leave only the _id 9 row.
                    allm.put(item.cons_id, item);
                }
            }
            all = new ArrayList<ConsultMsgSendPo>();
            for (int i = 0, s = allm.size(); i < s; i++) {
                all.add(allm.get(allm.keyAt(i)));
            }
            // Sorting by ConsultMsgSendPo's natural order and then reversing puts the greatest
            // message first.
            Collections.sort(all);
            Collections.reverse(all);

            return all;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * cs must be non-null and is sorted in place, so the caller's list is reordered. Inserting in
     * sorted order makes the last-inserted row, which getLastOne picks, the greatest one. The
     * delete and the save are separate calls: if saveAll throws, the consult's old rows are
     * already gone, the stamp is not updated and false is returned.
     */
    public static synchronized boolean updateAll(Context context, long cons_id, List<ConsultMsgSendPo> cs) {
        Collections.sort(cs);
        try {
            DbUtils DbHistory = UserDB.getBDfoUser(context);
            DbHistory.delete(entityType, WhereBuilder.b("cons_id", "=", cons_id));
            DbHistory.saveAll(cs, entityType);
            syncWebSocketDataVersion(context, cons_id + "");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Drops the whole table and clears all version data, so every consult reads as old afterwards.
     */
    public static synchronized boolean deleteAll(Context context) {
        try {
            DbUtils userDB = UserDB.getBDfoUser(context);
            userDB.dropTable(entityType);
            invalidateWebSocketDataVersionAll(context);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

}
