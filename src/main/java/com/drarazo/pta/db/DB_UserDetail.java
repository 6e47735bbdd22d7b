/*
 * Opens the user-info database and builds both a contact table and the user table in it. That
 * contact table is a separate copy from the one in the contact database that ContactInfoProvider
 * opens. When the version is raised, both tables are dropped and rebuilt empty.
 */
package com.drarazo.pta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_UserDetail extends SQLiteOpenHelper {

	interface DB {
		public static final String NAME = "pta_user_info.db";

		public static final int VERSION = 1;

	}

	public DB_UserDetail(Context context) {

		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ContactInfoHolder.creater(db);
		UserDetailHolder.creater(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + ContactInfoHolder.Table.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS user_info_tab");
		onCreate(db);
	}

}
