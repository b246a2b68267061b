/*
 * Stand-in for the log service's client SDK, which no package registry serves: a small working
 * replacement holding only the members the plug-in calls.
 */
package com.aliyun.sls.android.sdk;

import android.content.Context;

import com.gh.accelerator.core.DaoSession;
import com.gh.accelerator.core.DownloadTask;
import com.gh.accelerator.core.LogDatabaseHelper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The SQLite cache of failed uploads, through DaoSession.
 */
public class LogManager {
    public static final LogManager INSTANCE = new LogManager();

    public DaoSession daoSession;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        Database db = new StandardDatabase(new LogDatabaseHelper(context, "sls_logs.db", 1) {
        }.getWritableDatabase());
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs = new HashMap<>();
        configs.put(LogEntityDao.class, new DaoConfig(db, LogEntityDao.class));
        daoSession = new DaoSession(db, IdentityScopeType.None, configs);
    }

    public void record(DownloadTask task) {
        daoSession.logEntityDao.insert(task);
    }
}
