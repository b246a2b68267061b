package com.gh.accelerator.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class LogDatabaseHelper extends SQLiteOpenHelper {

	public LogDatabaseHelper(Context context, String name, int version) {
		// A null cursor factory selects the default cursor.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This schema is repeated in onUpgrade, and the two copies must stay identical.
		db.execSQL("CREATE TABLE \"LOG_ENTITY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"END_POINT\" TEXT,\"PROJECT\" TEXT,\"STORE\" TEXT,\"JSON_STRING\" TEXT,\"TIMESTAMP\" INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Any version change drops the table, losing every stored log row.
		db.execSQL("DROP TABLE IF EXISTS \"LOG_ENTITY\"");
		db.execSQL("CREATE TABLE \"LOG_ENTITY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"END_POINT\" TEXT,\"PROJECT\" TEXT,\"STORE\" TEXT,\"JSON_STRING\" TEXT,\"TIMESTAMP\" INTEGER);");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	}
}
