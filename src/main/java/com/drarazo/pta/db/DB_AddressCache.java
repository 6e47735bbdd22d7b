/*
 * Opens the address cache database at schema version 1 and lets AddressCacheHolder.creater build
 * its table on first creation. When the version is raised, pta_address_cache_tb is dropped and
 * rebuilt, discarding every cached row.
 */
package com.drarazo.pta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_AddressCache extends SQLiteOpenHelper {

	interface DB {
		public static final String NAME = "pta_address_cache.db";

		public static final int VERSION = 1;

	}

	public DB_AddressCache(Context context) {

		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		AddressCacheHolder.creater(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS pta_address_cache_tb");
		onCreate(db);
	}

}
