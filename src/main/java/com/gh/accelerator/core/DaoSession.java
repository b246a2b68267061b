package com.gh.accelerator.core;

import com.aliyun.sls.android.sdk.LogEntityDao;

import java.util.Map;

public class DaoSession extends BaseDaoSession {
    public final DaoConfiguration daoSession;

    public final LogEntityDao logEntityDao;

    public DaoSession(DaoDatabase db, SessionMode type, Map<Class<? extends BaseDao<?, ?>>, DaoConfiguration> daoConfigMap) {
        super(db);

        // The map must hold an entry for LogEntityDao.class, or newSession() is called on null.
        daoSession = daoConfigMap.get(LogEntityDao.class).newSession();
        daoSession.setSessionMode(type);
        logEntityDao = new LogEntityDao(daoSession, this);

        entityToDao.put(DownloadTask.class, logEntityDao);
    }

}
