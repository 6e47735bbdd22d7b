/*
 * SQLiteOpenHelper for the prize-record database file at version 1, which leaves the schema to
 * FM1041PrizeRecordHolder.creater.
 */
package com.drarazo.fm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FM1041PrizeRecordDB extends SQLiteOpenHelper {

	interface DB {
		static final String NAME = "fm_1041_prize_record.db";
		static final int VERSION = 1;
	}

	public FM1041PrizeRecordDB(Context context) {
		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {

		FM1041PrizeRecordHolder.creater(db);

	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

		// Any version change drops the table and recreates it, so every stored prize record is
		// lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + FM1041PrizeRecordHolder.Table.TABLE_NAME);
		onCreate(db);
	}

}
