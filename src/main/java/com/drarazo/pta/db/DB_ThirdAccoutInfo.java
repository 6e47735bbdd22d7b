/*
 * Opens the third-party account database at schema version 1, with ThirdAccoutInfoHolder.creater
 * building its table. When the version is raised, third_account_info_tab is dropped and recreated,
 * so stored third-party account rows are discarded.
 */
package com.drarazo.pta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_ThirdAccoutInfo extends SQLiteOpenHelper {

	interface DB {
		public static final String NAME = "pta_t_accout.db";

		public static final int VERSION = 1;

	}

	public DB_ThirdAccoutInfo(Context context) {

		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ThirdAccoutInfoHolder.creater(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS third_account_info_tab");
		onCreate(db);
	}

}
