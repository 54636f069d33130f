package com.obletec.dream.ble.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database: groups (group_s), their member lights (group_content_name) and the
 * names the user gave lights (ble_history). GroupDeviceDao reads and writes them.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ble_group.db";
	/**
	 * onCreate runs only for a new database, so a schema change needs a higher version and work in
	 * onUpgrade.
	 */
	private static final int DB_VERSION = 1;

	public SQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table has a key or unique constraint, so duplicate rows are not refused here.
		db.execSQL("create table group_s (group_name text, group_type text)");
		db.execSQL("create table group_content_name (deviceName text, address text, group_name text, group_type text)");
		db.execSQL("create table ble_history (devicename text, address text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only schema so far
	}
}
