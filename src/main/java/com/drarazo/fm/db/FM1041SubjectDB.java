/*
 * SQLiteOpenHelper for the subject database file at version 1, whose schema comes from
 * FM1041SubjectHolder.creater.
 */
package com.drarazo.fm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FM1041SubjectDB extends SQLiteOpenHelper {

	interface DB {
		static final String NAME = "fm_1041_subject.db";
		static final int VERSION = 1;
	}

	public FM1041SubjectDB(Context context) {
		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {

		FM1041SubjectHolder.creater(db);

	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

		// An upgrade drops the table named here as a literal and then calls onCreate again, so
		// stored subjects are discarded.
		db.execSQL("DROP TABLE IF EXISTS fm_1041_latest_subjects_tb");
		onCreate(db);
	}

}
