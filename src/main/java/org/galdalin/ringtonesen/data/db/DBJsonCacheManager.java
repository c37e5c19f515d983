/*
 * Caches JSON strings in the app database, keyed by a name, through a lazily created singleton
 * whose first creation runs initDB. cacheJson can delete the first row with the same name before
 * it inserts a new row. getJsonFromCache returns the JSON of the first row for a name, or null.
 * Each method gets its own DbUtils handle from the application instance, so no database object is
 * kept between calls.
 */
package org.galdalin.ringtonesen.data.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.data.entity.JsonCacheItem;

public class DBJsonCacheManager extends DBBaseManager {

    private static volatile DBJsonCacheManager dbJsonCacheManager = null;

    private DBJsonCacheManager() {
        super();
    }

    public static DBJsonCacheManager getDBJsonCacheManager() {
        if (dbJsonCacheManager == null) {
            synchronized (DBJsonCacheManager.class) {
                if (dbJsonCacheManager == null) {
                    dbJsonCacheManager = new DBJsonCacheManager();
                    // initDB runs once, inside the lock and right after construction, so the first
                    // caller receives a manager whose database setup has already run.
                    dbJsonCacheManager.initDB();
                }
            }
        }
        return dbJsonCacheManager;
    }

    /***
     * 缓存json 到数据库
     * @param name
     * @param json
     * @param replace
     */
    public void cacheJson(String name, String json, boolean replace) {
        JsonCacheItem cacheItem = new JsonCacheItem();
        cacheItem.setName(name);
        cacheItem.setJson(json);

        DbUtils db = DbUtils.create(RingtonesBoxApplication.getInstance());
        // With replace false, a row that already has this name stays and a second row is added, so
        // a later getJsonFromCache may return either one. With replace true, only the first match
        // is deleted.
        if (replace) {
            try {
                JsonCacheItem resultItem = (JsonCacheItem) db.findFirst(Selector.from(JsonCacheItem.class).where("name", "=", name));
                if (resultItem != null) {
                    db.delete(resultItem);
                }
            } catch (DbException exp) {
                exp.printStackTrace();
                // A failed lookup or delete returns before saving, so the old entry stays
                // unchanged.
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
     * 从数据库中，查询缓存json
     * @param name
     * @return
     */
    public String getJsonFromCache(String name) {
        JsonCacheItem item = null;
        try {
            DbUtils db = DbUtils.create(RingtonesBoxApplication.getInstance());
            item = (JsonCacheItem) db.findFirst(
                    Selector.from(JsonCacheItem.class)
                            .where("name", "=", name));

        } catch (DbException exp) {
            exp.printStackTrace();
        }
        // Null means either that no row has this name or that the query failed.
        if (item != null) {
            return item.getJson();
        }
        return null;
    }
}
