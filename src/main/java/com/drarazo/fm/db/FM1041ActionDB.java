/*
 * Opens the one SQLite file holding both the action and shufty tables; both providers in this
 * package build their helper from this class.
 */
package com.drarazo.fm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FM1041ActionDB extends SQLiteOpenHelper {


	public FM1041ActionDB(Context context) {
		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FM1041ActionHolder.creater(db);
		FM1041ActionShuftyHolder.creater(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the action table is dropped; the shufty table survives because its create statement
		// uses IF NOT EXISTS.
		db.execSQL("DROP TABLE IF EXISTS " + FM1041ActionHolder.Table.TABLE_NAME);
		onCreate(db);
	}

	interface DB {
		String NAME = "fm_1041_action.db";
		int VERSION = 2;
	}

}
