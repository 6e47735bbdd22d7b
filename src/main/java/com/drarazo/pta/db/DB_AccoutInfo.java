/*
 * Opens the account database file at schema version 1 and has AccoutInfoHolder.creater build its
 * table on first creation. When the version is raised, onUpgrade drops account_info_tab and
 * rebuilds it, so stored account rows are lost.
 */
package com.drarazo.pta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_AccoutInfo extends SQLiteOpenHelper {

	interface DB {
		public static final String NAME = "pta_accout.db";

		public static final int VERSION = 1;

	}

	public DB_AccoutInfo(Context context) {

		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		AccoutInfoHolder.creater(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS account_info_tab");
		onCreate(db);
	}

}
