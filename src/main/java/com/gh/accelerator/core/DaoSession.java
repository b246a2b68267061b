/*
 * Sets up a greenDAO session that holds one DAO for log entities. It clones the LogEntityDao
 * config from the given map, so the caller's entry is left untouched. It then gives the copy an
 * identity scope of the requested type, builds the DAO on it and registers the DAO with the
 * session.
 */
package com.gh.accelerator.core;

import com.aliyun.sls.android.sdk.LogEntityDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    public final DaoConfig logEntityDaoConfig;

    public final LogEntityDao logEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for LogEntityDao.class, or clone() is called on null.
        logEntityDaoConfig = daoConfigMap.get(LogEntityDao.class).clone();
        logEntityDaoConfig.initIdentityScope(type);
        logEntityDao = new LogEntityDao(logEntityDaoConfig, this);

        registerDao(DownloadTask.class, logEntityDao);
    }

}
