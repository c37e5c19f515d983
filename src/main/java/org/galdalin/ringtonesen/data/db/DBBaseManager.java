/*
 * Base for the database managers: initDB builds an xUtils configuration with a fixed database name
 * and version and creates the database through DbUtils, discarding the returned handle.
 */
package org.galdalin.ringtonesen.data.db;

import com.lidroid.xutils.DbUtils;

import org.galdalin.ringtonesen.RingtonesBoxApplication;

public abstract  class DBBaseManager {
    protected void initDB(){
        // 自动生成数据库
        String dbName = "ringtonesbox-db";
        int dbVersion = 1;
        DbUtils.DaoConfig daoconfig = new DbUtils.DaoConfig(RingtonesBoxApplication.getInstance());
        daoconfig.setDbName(dbName);
        daoconfig.setDbVersion(dbVersion);
        DbUtils.create(daoconfig);
    }
}
