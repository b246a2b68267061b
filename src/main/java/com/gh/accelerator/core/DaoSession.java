package com.gh.accelerator.core;

import com.aliyun.sls.android.sdk.LogEntityDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    public final DaoConfig daoSession;

    public final LogEntityDao logEntityDao;

    public DaoSession(Database db, SessionMode type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for LogEntityDao.class, or clone() is called on null.
        daoSession = daoConfigMap.get(LogEntityDao.class).clone();
        daoSession.initIdentityScope(IdentityScopeType.valueOf(type.name()));
        logEntityDao = new LogEntityDao(daoSession, this);

        registerDao(DownloadTask.class, logEntityDao);
    }

}
