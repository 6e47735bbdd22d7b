/*
 * Opens the contact database that ContactInfoProvider reads and writes, at schema version 1, with
 * ContactInfoHolder.creater building the table. When the version is raised, the table named by
 * ContactInfoHolder.Table.TABLE_NAME is dropped and recreated, losing stored contacts.
 */
package com.drarazo.pta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_ContactInfo extends SQLiteOpenHelper {

	interface DB {
		public static final String NAME = "pta_contact.db";

		public static final int VERSION = 1;

	}

	public DB_ContactInfo(Context context) {

		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ContactInfoHolder.creater(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS "
				+ ContactInfoHolder.Table.TABLE_NAME);
		onCreate(db);
	}

}
