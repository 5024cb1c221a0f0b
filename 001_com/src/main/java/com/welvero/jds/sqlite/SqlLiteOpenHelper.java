/*
 * Creates the app's local SQLite database at version 1 with three tables: devices, shared-device
 * settings and custom presets, the last two each carrying an integer deviceid beside their own
 * _id.
 */
package com.welvero.jds.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * The framework calls onCreate only when no database file exists yet, and onUpgrade when this
	 * number is higher than the version stored in the file.
	 */
	public static final int version = 1;
	public static final String name = "hisensesql.db";

	public SqlLiteOpenHelper(Context context) {

		super(context, name, null, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table device (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name text,"
				+ "gvc text,rename text);";
		// All three tables are created in the one onCreate call.
		db.execSQL(sql);
		String sharesql = "create table deviceshare (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "deviceid INTEGER,name text,time text,power text,model text,temp text,spleed text,shardpower INTEGER,createtime text);";
		db.execSQL(sharesql);
		String customsql = "create table devicecustom (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "deviceid INTEGER,name text,model text,temp text,spleed text,windleftright text,windupdown text,mute text);";
		db.execSQL(customsql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
