package com.gh.accelerator.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the saved records behind ItemDataSet: one table whose columns are RecordInfo's
 * fields. The name is unique, so a clash throws SQLiteConstraintException from insertRecord and
 * updateRecord; createdTime identifies a record.
 */
public class MotionRecordDao {
    public static final String TABLE = "MOTION_RECORD";

    public SQLiteOpenHelper helper;

    public MotionRecordDao() {
        this(Utils.getApp());
    }

    public MotionRecordDao(Context context) {
        helper = new SQLiteOpenHelper(context, "motion_record.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "\"CREATED_TIME\" INTEGER,\"NAME\" TEXT NOT NULL UNIQUE,\"ACC_RATE\" INTEGER,\"LOOP_COUNT\" INTEGER,"
                    + "\"LOOP_INTERVAL\" INTEGER,\"LUA_FILE_PATH\" TEXT,\"LUA_FILE_SIZE\" INTEGER,"
                    + "\"CAST_TIME\" INTEGER,\"TOTAL_CAST_TIME\" INTEGER,\"MOTION_COUNT\" INTEGER,"
                    + "\"MODIFICATION_TIME\" INTEGER,\"MODIFICATION_COUNT\" INTEGER,"
                    + "\"SCREEN_ORIENTATION\" INTEGER);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 全部记录，最近修改、最新创建的在前
     */
    public List<RecordInfo> queryAllRecords() {
        List<RecordInfo> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null,
            "MODIFICATION_TIME DESC, CREATED_TIME DESC");
        try {
            while (cursor.moveToNext()) {
                RecordInfo info = new RecordInfo();
                info.createdTime = cursor.getLong(cursor.getColumnIndexOrThrow("CREATED_TIME"));
                info.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                info.accRate = cursor.getInt(cursor.getColumnIndexOrThrow("ACC_RATE"));
                info.loopCount = cursor.getInt(cursor.getColumnIndexOrThrow("LOOP_COUNT"));
                info.loopInterval = cursor.getInt(cursor.getColumnIndexOrThrow("LOOP_INTERVAL"));
                info.luaFilePath = cursor.getString(cursor.getColumnIndexOrThrow("LUA_FILE_PATH"));
                info.luaFileSize = cursor.getLong(cursor.getColumnIndexOrThrow("LUA_FILE_SIZE"));
                info.castTime = cursor.getLong(cursor.getColumnIndexOrThrow("CAST_TIME"));
                info.totalCastTime = cursor.getLong(cursor.getColumnIndexOrThrow("TOTAL_CAST_TIME"));
                info.motionCount = cursor.getInt(cursor.getColumnIndexOrThrow("MOTION_COUNT"));
                info.modificationTime = cursor.getLong(cursor.getColumnIndexOrThrow("MODIFICATION_TIME"));
                info.modificationCount = cursor.getInt(cursor.getColumnIndexOrThrow("MODIFICATION_COUNT"));
                info.screenOrientation = cursor.getInt(cursor.getColumnIndexOrThrow("SCREEN_ORIENTATION"));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The new row's id, or -1.
     */
    public long insertRecord(RecordInfo info) {
        return helper.getWritableDatabase().insertOrThrow(TABLE, null, toValues(info));
    }

    public boolean deleteRecord(long createdTime) {
        return helper.getWritableDatabase().delete(TABLE, "CREATED_TIME = ?",
            new String[]{String.valueOf(createdTime)}) > 0;
    }

    public boolean updateRecord(RecordInfo info) {
        return helper.getWritableDatabase().update(TABLE, toValues(info), "CREATED_TIME = ?",
            new String[]{String.valueOf(info.createdTime)}) > 0;
    }

    public static ContentValues toValues(RecordInfo info) {
        ContentValues values = new ContentValues();
        values.put("CREATED_TIME", info.createdTime);
        values.put("NAME", info.name);
        values.put("ACC_RATE", info.accRate);
        values.put("LOOP_COUNT", info.loopCount);
        values.put("LOOP_INTERVAL", info.loopInterval);
        values.put("LUA_FILE_PATH", info.luaFilePath);
        values.put("LUA_FILE_SIZE", info.luaFileSize);
        values.put("CAST_TIME", info.castTime);
        values.put("TOTAL_CAST_TIME", info.totalCastTime);
        values.put("MOTION_COUNT", info.motionCount);
        values.put("MODIFICATION_TIME", info.modificationTime);
        values.put("MODIFICATION_COUNT", info.modificationCount);
        values.put("SCREEN_ORIENTATION", info.screenOrientation);
        return values;
    }
}
