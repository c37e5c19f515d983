/*
 * Keeps ringtone histories as rows in the app database. Each row holds a history type string such
 * as ListenHistory or SetCallHistory, the ringtone's fullname, and the ringtone serialized to JSON
 * with Gson. addHistory deletes any row with the same type and fullname before it saves a fresh
 * one. queryHistories pages the rows of a type by id in descending order and parses them back into
 * Ringtone objects. When SetAllSetHistory is passed, the count, query, existence and removal
 * methods expand it to the call, notification and alarm types together. The manager is a lazily
 * created singleton whose creation runs initDB, and each method opens its own DbUtils handle.
 */
package org.galdalin.ringtonesen.data.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.Ringtone;
import org.galdalin.ringtonesen.data.entity.RingtoneHistoryCacheItem;

/**
 * 铃声相关数据库操作管理类
 */
public class DBRingtonesManager extends DBBaseManager {

    /**
     * These values are written into the historytype column and matched exactly, so changing one
     * leaves rows already stored under the old value unreachable.
     */
    public static String ListenHistory = "_local_listen_";
    public static String DownloadHistory = "_local_downlaod_";
    public static String ShareHistory = "_local_share_";
    public static String LikeHistory = "_local_like_";

    public static String SetNotificationHistory = "_local_set_notification_";
    public static String SetCallHistory = "_local_set_ringtone_";
    public static String SetAlarmHistory = "_local_set_alarm_";

    public static String SetCrbtHistory = "_local_set_crbt_";
    public static String SetContactHistory = "_local_set_contact_";
    /**
     * Only this value triggers the grouped queries; SetCrbtHistory and SetContactHistory are not
     * part of the group.
     */
    public static String SetAllSetHistory = "_local_set_all_";


    private static volatile DBRingtonesManager dbRingtonesManager = null;

    private DBRingtonesManager() {
        super();
    }

    public static DBRingtonesManager getDBRingtonesManager() {
        if (dbRingtonesManager == null) {
            // Locks on DBJsonCacheManager.class, so creating either manager singleton synchronizes
            // on the same monitor.
            synchronized (DBJsonCacheManager.class) {
                if (dbRingtonesManager == null) {
                    dbRingtonesManager = new DBRingtonesManager();
                    // initDB runs once, inside the lock, before the instance is returned to any
                    // caller.
                    dbRingtonesManager.initDB();
                }
            }
        }
        return dbRingtonesManager;
    }

    /**
     * A null ringtone is ignored. Otherwise saveHistoryByString is called with recreate set to
     * true, so an earlier row with the same type and fullname is deleted before the new row is
     * saved.
     */
    public void addHistory(String type, Ringtone ringtone) {
        if (ringtone != null) {
            Gson gson = new Gson();
            saveHistoryByString(type, String.valueOf(ringtone.getFullname()), gson.toJson(ringtone), true);
        }
    }

    /**
     * page is zero-based: page 2 with a pagesize of 20 skips 40 rows and returns up to 20 rows. A
     * failed query gives an empty list, not null.
     */
    public ArrayList<Ringtone> queryHistories(String type, int page, int pagesize) {
        ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();

        List<RingtoneHistoryCacheItem> listCacheItem = queryHistoiesForCacheItem(type, page, pagesize);
        if (listCacheItem != null) {
            Gson gson = new Gson();
            Type ringtoneType = new TypeToken<Ringtone>() {
            }.getType();
            for (RingtoneHistoryCacheItem item : listCacheItem) {
                // Gson parses each row's JSON back into a Ringtone; malformed JSON in a row makes
                // fromJson throw, and that exception leaves this method.
                Ringtone ringtone = gson.fromJson(item.getJson(), ringtoneType);
                ringtones.add(ringtone);
            }
        }
        return ringtones;
    }


    /**
     * Counts by loading every matching row and taking the list size. The cost grows with the
     * history length, and a database error or a null result gives 0.
     */
    public int getHistoryCount(String type) {
        DbUtils db = DbUtils.create(RingtonesBoxApplication.getInstance());
        List<RingtoneHistoryCacheItem> allitems = new ArrayList<>();
        try {
            // type must be non-null here and in the other public methods, because equalsIgnoreCase
            // is called on it.
            if (type.equalsIgnoreCase(SetAllSetHistory)) {
                allitems = (List<RingtoneHistoryCacheItem>) db.findAll(
                        Selector.from(RingtoneHistoryCacheItem.class)
                                .where("historytype", "=", SetCallHistory)
                                .or("historytype", "=", SetNotificationHistory)
                                .or("historytype", "=", SetAlarmHistory));

            } else {
                allitems = (List<RingtoneHistoryCacheItem>) db.findAll(
                        Selector.from(RingtoneHistoryCacheItem.class)
                                .where("historytype", "=", type));
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        if (allitems == null) {
            return 0;
        }
        return allitems.size();
    }

    /**
     * ringtone must be non-null because its fullname is read. Returns true when at least one row
     * matches; a query error also returns false, the same as no match.
     */
    public boolean isExist(String type, Ringtone ringtone) {
        RingtoneHistoryCacheItem item = null;
        try {
            DbUtils db = DbUtils.create(RingtonesBoxApplication.getInstance());
            if (type.equalsIgnoreCase(SetAllSetHistory)) {
                // the history types are grouped so the fullname condition applies to all of them
                item = (RingtoneHistoryCacheItem) db.findFirst(
                        Selector.from(RingtoneHistoryCacheItem.class)
                                .where("fullname", "=", String.valueOf(ringtone.getFullname()))
                                .and(WhereBuilder.b("historytype", "=", SetCallHistory)
                                        .or("historytype", "=", SetNotificationHistory)
                                        .or("historytype", "=", SetAlarmHistory)));
            } else {
                item = (RingtoneHistoryCacheItem) db.findFirst(
                        Selector.from(RingtoneHistoryCacheItem.class)
                                .where("historytype", "=", type)
                                .and("fullname", "=", String.valueOf(ringtone.getFullname())));
            }

        } catch (DbException exp) {
            exp.printStackTrace();
            return false;
        }
        if (item != null) {
            return true;
        }
        return false;
    }

    /**
     * Deletes only the first matching row. For example, with SetAllSetHistory, a ringtone stored
     * under both the call and alarm types keeps one of those rows after a single call.
     */
    public void remove(String type, Ringtone ringtone) {
        try {
            RingtoneHistoryCacheItem item = null;
            DbUtils db = DbUtils.create(RingtonesBoxApplication.getInstance());
            if (type.equalsIgnoreCase(SetAllSetHistory)) {
                // the history types are grouped so the fullname condition applies to all of them
                item = (RingtoneHistoryCacheItem) db.findFirst(
                        Selector.from(RingtoneHistoryCacheItem.class)
                                .where("fullname", "=", String.valueOf(ringtone.getFullname()))
                                .and(WhereBuilder.b("historytype", "=", SetCallHistory)
                                        .or("historytype", "=", SetNotificationHistory)
                                        .or("historytype", "=", SetAlarmHistory)));
            } else {
                item = (RingtoneHistoryCacheItem) db.findFirst(
                        Selector.from(RingtoneHistoryCacheItem.class)
                                .where("historytype", "=", type)
                                .and("fullname", "=", String.valueOf(ringtone.getFullname())));
            }

            if (item != null) {
                db.delete(item);
            }

        } catch (DbException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Deletes every row of the type in one statement; with SetAllSetHistory, all call,
     * notification and alarm rows go and rows of other types stay.
     */
    public void removeAll(String type) {
        try {
            DbUtils db = DbUtils.create(RingtonesBoxApplication.getInstance());
            if (type.equalsIgnoreCase(SetAllSetHistory)) {
                db.delete(RingtoneHistoryCacheItem.class,
                        WhereBuilder.b("historytype", "=", SetCallHistory)
                                .or("historytype", "=", SetNotificationHistory)
                                .or("historytype", "=", SetAlarmHistory));
            } else {
                db.delete(RingtoneHistoryCacheItem.class,
                        WhereBuilder.b("historytype", "=", type));
            }
        } catch (DbException exp) {
            exp.printStackTrace();
        }
    }

    /***
     * 保存到串到数据库
     * @param type 操作类型
     * @param fullname
     * @param json
     * @param recreate
     */
    private void saveHistoryByString(String type, String fullname, String json, boolean recreate) {
        RingtoneHistoryCacheItem cacheItem = new RingtoneHistoryCacheItem();
        cacheItem.setFullname(fullname);
        cacheItem.setJson(json);
        cacheItem.setHistoryType(type);

        DbUtils db = DbUtils.create(RingtonesBoxApplication.getInstance());
        // This lookup matches type and fullname exactly, with no SetAllSetHistory expansion, so
        // that value is treated here as an ordinary type.
        if (recreate) {
            try {
                RingtoneHistoryCacheItem resultItem = (RingtoneHistoryCacheItem) db.findFirst(
                        Selector.from(RingtoneHistoryCacheItem.class)
                                .where("historytype", "=", type)
                                .and("fullname", "=", String.valueOf(fullname)));

                if (resultItem != null) {
                    db.delete(resultItem);
                }
            } catch (DbException exp) {
                exp.printStackTrace();
                // A failed lookup or delete returns before saving, so no second row is added for
                // the same type and fullname.
                return;
            }
        }
        try {
            db.save(cacheItem);
        } catch (DbException exp) {
            exp.printStackTrace();
        }
    }

    /***
     * 查询
     * @param type 操作类型
     * @param page
     * @param pagesize
     */
    private List<RingtoneHistoryCacheItem> queryHistoiesForCacheItem(String type, int page, int pagesize) {
        DbUtils db = null;
        List<RingtoneHistoryCacheItem> listhistory = null;
        try {
            db = DbUtils.create(RingtonesBoxApplication.getInstance());
            if (type.equalsIgnoreCase(SetAllSetHistory)) {
                listhistory = (List<RingtoneHistoryCacheItem>) db.findAll(
                        Selector.from(RingtoneHistoryCacheItem.class)
                                .where("historytype", "=", SetCallHistory)
                                .or("historytype", "=", SetNotificationHistory)
                                .or("historytype", "=", SetAlarmHistory)
                                .orderBy("id", true)
                                .limit(pagesize)
                                .offset(page * pagesize));
            } else {
                listhistory = (List<RingtoneHistoryCacheItem>) db.findAll(
                        Selector.from(RingtoneHistoryCacheItem.class)
                                .where("historytype", "=", type)
                                .orderBy("id", true)
                                .limit(pagesize)
                                .offset(page * pagesize));
            }
        } catch (DbException exp) {
            exp.printStackTrace();
            // Null on failure; queryHistories turns this into an empty list.
            return null;
        }
        return listhistory;
    }
}
