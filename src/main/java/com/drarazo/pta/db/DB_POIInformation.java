/*
 * Opens the POI database at schema version 1 and creates two tables in it: the POI table and the
 * route table that MyRouteInfoProvider serves. When the version is raised, both tables are dropped
 * before onCreate rebuilds them, so saved POIs and routes are lost together.
 */
package com.drarazo.pta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_POIInformation extends SQLiteOpenHelper {

	interface DB {
		public static final String NAME = "pta_poi.db";

		public static final int VERSION = 1;

	}

	public DB_POIInformation(Context context) {

		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		POIInformationHolder.creater(db);
		MyRouteInfoHolder.creater(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS pta_poi_infomation_tb");
		db.execSQL("DROP TABLE IF EXISTS "
				+ MyRouteInfoHolder.Table.TABLE_NAME);
		onCreate(db);
	}

}
