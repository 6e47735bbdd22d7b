/*
 * Opens a separate news database whose table is created by FM1041NewsHolder.creater.
 */
package com.drarazo.fm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FM1041NewsDB extends SQLiteOpenHelper {

	public FM1041NewsDB(Context context) {
		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FM1041NewsHolder.creater(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table name is a literal here, so it must match the one onCreate creates.
		db.execSQL("DROP TABLE IF EXISTS fm_1041_news_tb");
		onCreate(db);
	}

	interface DB {
		String NAME = "fm_1041_news.db";
		int VERSION = 1;
	}

}
