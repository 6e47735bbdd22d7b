/*
 * Keeps POI kinds, each with an id, name and desc, in a table reached through
 * SysParamsPOIKindProvider.CONTENT_URI. saveOrUpdate writes one POIKind keyed by i_id, and count
 * and queryAll read the table back, with queryAll mapping rows through cursorInfo.
 */
package com.drarazo.pta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.Protocol.POI.POIKind;
import com.drarazo.pta.boot.PtaApplication;

import java.util.ArrayList;
import java.util.List;

public class SysParamsPOIKindHolder implements InfoHolderMaster {

	public static interface Table extends DBTableMaster {
		String TABLE_NAME = "poi_kind_tab";

		String NAME = "name";
		String DESC = "desc";

		String COLUMNS[] = { "i_id", NAME, DESC };

	}

	public static void creater(SQLiteDatabase db) {
		StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append("i_id" + " varchar(50),");
		createSQL.append(Table.NAME + " varchar(50),");
		createSQL.append(Table.DESC + " varchar(50)");
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}

	/**
	 * Counts all rows; a null cursor gives 0.
	 */
	public static int count() {
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(SysParamsPOIKindProvider.CONTENT_URI//
				, Table.COLUMNS//
				, null//
				, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public static List<POIKind> queryAll() {

		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(SysParamsPOIKindProvider.CONTENT_URI//
				, Table.COLUMNS//
				, null//
				, null, null);

		// Stays an empty list rather than null when the cursor is null or has no rows.
		List<POIKind> carInformations = new ArrayList<POIKind>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				carInformations.add(cursorInfo(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return carInformations;
	}

	/**
	 * Copies id, name and desc from the current row, so the cursor must already sit on a row.
	 */
	private static POIKind	cursorInfo(Cursor cursor) {
		POIKind carInfo = new POIKind();
		carInfo.setName(cursor.getString(cursor.getColumnIndex(Table.NAME)));
		carInfo.setId(cursor.getString(cursor.getColumnIndex("i_id")));
		carInfo.setDesc(cursor.getString(cursor.getColumnIndex(Table.DESC)));
		return carInfo;
	}

	public static void saveOrUpdate(POIKind carInfo) {
		if (carInfo != null) {
			ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
			ContentValues values = new ContentValues();
			values.put("i_id", carInfo.getId());
			values.put(Table.NAME, carInfo.getName());
			values.put(Table.DESC, carInfo.getDesc());

			// A null id is matched with IS NULL since an = test never matches NULL; otherwise the
			// id is bound as a parameter. An insert happens only when the update changed no row,
			// so saving the same id again rewrites its row instead of adding one.
			int row = carInfo.getId() == null
					? contentResolver.update(SysParamsPOIKindProvider.CONTENT_URI, values, "i_id" + " IS NULL ", null)
					: contentResolver.update(SysParamsPOIKindProvider.CONTENT_URI, values, "i_id" + "=? ", new String[] { carInfo.getId() });
			if (row < 1) {
				contentResolver.insert(SysParamsPOIKindProvider.CONTENT_URI, values);
			}
		}
	}

}
