/*
 * Opens the system parameter database at schema version 1 and creates three tables in order: car
 * info, oil info and POI kind. When the version is raised, onUpgrade drops car_info_tab,
 * oil_info_tab and poi_kind_tab, then rebuilds all three empty through onCreate.
 */
package com.drarazo.pta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_SystemParam extends SQLiteOpenHelper {

	interface DB {
		public static final String NAME = "pta_system.db";
		public static final int VERSION = 1;
	}

	public DB_SystemParam(Context context) {

		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		SysParamsCarInfoHolder.creater(db);
		SysParamsOilInfoHolder.creater(db);
		SysParamsPOIKindHolder.creater(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS car_info_tab");
		db.execSQL("DROP TABLE IF EXISTS oil_info_tab");
		db.execSQL("DROP TABLE IF EXISTS poi_kind_tab");
		
		onCreate(db);
	}

}
