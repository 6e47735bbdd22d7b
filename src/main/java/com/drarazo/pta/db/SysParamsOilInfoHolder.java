/*
 * Keeps fuel records, each with an id, name, sn and type, in a table reached through
 * SysParamsOilInfoProvider.CONTENT_URI. saveOrUpdate writes one OilInformation keyed by i_id.
 * count reports how many rows exist, and queryAll reads every row back into a list in no set
 * order.
 */
package com.drarazo.pta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.Protocol.Platform.OilInformation;
import com.drarazo.pta.boot.PtaApplication;

import java.util.ArrayList;
import java.util.List;

public class SysParamsOilInfoHolder implements InfoHolderMaster {

	public static interface Table extends DBTableMaster {
		String TABLE_NAME = "oil_info_tab";

		/**
		 * The name field is stored in a column called brand.
		 */
		String NAME = "brand";
		String SN = "sn";
		String TYPE = "type";

		String COLUMNS[] = { "i_id", NAME, SN, TYPE };

	}

	public static void creater(SQLiteDatabase db) {
		StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append("i_id" + " varchar(50),");
		createSQL.append(Table.NAME + " varchar(50),");
		createSQL.append(Table.SN + " varchar(20),");
		createSQL.append(Table.TYPE + " varchar(20)");
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}

	/**
	 * Counts all rows; a null cursor gives 0.
	 */
	public static int count() {
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(SysParamsOilInfoProvider.CONTENT_URI//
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

	/**
	 * Maps each row to an OilInformation; a null cursor or no rows gives an empty list.
	 */
	public static List<OilInformation> queryAll() {

		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(SysParamsOilInfoProvider.CONTENT_URI//
				, Table.COLUMNS//
				, null//
				, null, null);

		List<OilInformation> carInformations = new ArrayList<OilInformation>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				OilInformation carInfo = new OilInformation();
				carInfo.setName(cursor.getString(cursor.getColumnIndex(Table.NAME)));
				carInfo.setId(cursor.getString(cursor.getColumnIndex("i_id")));
				carInfo.setType(cursor.getString(cursor.getColumnIndex(Table.TYPE)));
				carInfo.setSn(cursor.getString(cursor.getColumnIndex(Table.SN)));
				carInformations.add(carInfo);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return carInformations;
	}

	public static void saveOrUpdate(OilInformation carInfo) {
		if (carInfo != null) {
			ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
			ContentValues values = new ContentValues();
			values.put("i_id", carInfo.getId());
			values.put(Table.NAME, carInfo.getName());
			values.put(Table.SN, carInfo.getSn());
			values.put(Table.TYPE, carInfo.getType());

			// A null id is matched with IS NULL because an = comparison never matches NULL in SQL;
			// a non-null id is bound as a parameter. The values are inserted only when the update
			// changed no row, so repeated saves of one id, a null id included, rewrite the same
			// rows.
			int row = carInfo.getId() == null ? contentResolver.update(SysParamsOilInfoProvider.CONTENT_URI, values, "i_id" + " IS NULL ", null)
					: contentResolver.update(SysParamsOilInfoProvider.CONTENT_URI, values, "i_id" + "=? ", new String[] { carInfo.getId() });
			if (row < 1) {
				contentResolver.insert(SysParamsOilInfoProvider.CONTENT_URI, values);
			}
		}
	}

}
