/*
 * Stand-in for the log service's client SDK, which no package registry serves: a small working
 * replacement holding only the members the plug-in calls.
 */
package com.aliyun.sls.android.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.gh.accelerator.core.DaoSession;
import com.gh.accelerator.core.DownloadTask;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DownloadTask rows of the LOG_ENTITY table that LogDatabaseHelper creates: taskId is _id, title
 * END_POINT, url PROJECT, filePath STORE, md5 JSON_STRING and updateTime TIMESTAMP.
 */
public class LogEntityDao extends AbstractDao<DownloadTask, Long> {
    public static final String TABLENAME = "LOG_ENTITY";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "taskId", true, "_id");
        public static final Property EndPoint = new Property(1, String.class, "title", false, "END_POINT");
        public static final Property Project = new Property(2, String.class, "url", false, "PROJECT");
        public static final Property Store = new Property(3, String.class, "filePath", false, "STORE");
        public static final Property JsonString = new Property(4, String.class, "md5", false, "JSON_STRING");
        public static final Property Timestamp = new Property(5, Long.class, "updateTime", false, "TIMESTAMP");
    }

    public LogEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DownloadTask entity) {
        stmt.clearBindings();
        if (entity.taskId != null) stmt.bindLong(1, entity.taskId);
        if (entity.title != null) stmt.bindString(2, entity.title);
        if (entity.url != null) stmt.bindString(3, entity.url);
        if (entity.filePath != null) stmt.bindString(4, entity.filePath);
        if (entity.md5 != null) stmt.bindString(5, entity.md5);
        if (entity.updateTime != null) stmt.bindLong(6, entity.updateTime);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadTask entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected DownloadTask readEntity(Cursor cursor, int offset) {
        DownloadTask entity = new DownloadTask();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DownloadTask entity, int offset) {
        entity.taskId = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.title = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.url = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.filePath = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.md5 = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.updateTime = cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5);
    }

    @Override
    protected Long updateKeyAfterInsert(DownloadTask entity, long rowId) {
        entity.taskId = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(DownloadTask entity) {
        return entity != null ? entity.taskId : null;
    }

    @Override
    protected boolean hasKey(DownloadTask entity) {
        return entity.taskId != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
