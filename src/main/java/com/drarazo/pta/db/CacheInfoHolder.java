/*
 * Keeps cached text and bins per id, cuid and cache type in one table reached through
 * CacheInfoProvider. A row is identified by the triple i_id, i_cuid and the type's ordinal stored
 * as text. saveOrUpdate and existInDatabase match on all three, while delete and query match only
 * id and cuid, so they act across every type. cuserCache turns the cursor's current row back into
 * a CacheInfo and is shared by both readers.
 */
package com.drarazo.pta.db;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.mode.CacheInfo;
import com.drarazo.pta.mode.CacheType;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class CacheInfoHolder {

	/**
	 * COLUMNS names _id, i_id and i_cuid by their literal strings; cuserCache reads every column
	 * except _id.
	 */
	public interface Table extends InfoHolderMaster.DBTableMaster {
		String TABLE_NAME = "pta_cache_tb";
		String TYPE = "i_type";
		String TEXT = "i_text";
		String BINS = "i_bins";
		String[] COLUMNS = { "_id", "i_id", TEXT, "i_cuid", TYPE, BINS };
	}

	/**
	 * The type column holds the enum ordinal as text, so reordering CacheType constants changes
	 * what the stored rows mean.
	 */
	public static void creater(SQLiteDatabase db) {
		StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append("i_id varchar(50) , ");
		createSQL.append("i_cuid varchar(20), ");
		createSQL.append(Table.TYPE + " varchar(2), ");
		createSQL.append(Table.BINS + " text ,");
		createSQL.append(Table.TEXT + " text ");
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}

	/**
	 * Starts as true and becomes false for a null cursor or an empty result. The type is passed as
	 * its ordinal string, e.g. ordinal 3 is matched as "3".
	 */
	public static boolean existInDatabase(String key, CacheType cacheType, String cuid) {
		boolean existed = true;
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = resolver.query(CacheInfoProvider.CONTENT_URI, new String[] { "i_id" },
				"i_id =? and i_cuid=? and " + Table.TYPE + " =? ", new String[] { key, cuid, cacheType.ordinal() + "" }, null);
		if (cursor == null || cursor.getCount() <= 0) {
			existed = false;
		}
		if (cursor != null) {
			cursor.close();
		}
		return existed;
	}

	public static void saveOrUpdate(CacheInfo cacheInfo) {

		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();

		ContentValues values = new ContentValues();
		values.put("i_id", cacheInfo.getId());
		values.put(Table.TEXT, cacheInfo.getText());
		values.put(Table.TYPE, cacheInfo.getCacheType().ordinal() + "");
		values.put("i_cuid", cacheInfo.getCuid());
		values.put(Table.BINS, cacheInfo.getBins());

		// Updates rows matching the same id, cuid and type as the values. When none changed a new
		// row is inserted, so a later save with the same triple replaces it rather than adding a
		// duplicate.
		int updated = resolver.update(CacheInfoProvider.CONTENT_URI, values,
				"i_id =? and i_cuid=? and " + Table.TYPE + " =? ", new String[] { cacheInfo.getId() + "", cacheInfo.getCuid(),cacheInfo.getCacheType().ordinal() + "" });
		if (updated <= 0) {
			resolver.insert(CacheInfoProvider.CONTENT_URI, values);
		}
	}

	/**
	 * Reads the current row. The stored type text goes through cursor.getInt before
	 * CacheType.valueBy, so "3" becomes 3.
	 */
	public static CacheInfo cuserCache(Cursor cursor) {
		CacheInfo userInfo = new CacheInfo();
		userInfo.setId(cursor.getString(cursor.getColumnIndex("i_id")));
		userInfo.setText(cursor.getString(cursor.getColumnIndex(Table.TEXT)));
		userInfo.setCuid(cursor.getString(cursor.getColumnIndex("i_cuid")));
		userInfo.setCacheType(CacheType.valueBy(cursor.getInt(cursor.getColumnIndex(Table.TYPE))));
		userInfo.setBins(cursor.getString(cursor.getColumnIndex(Table.BINS)));
		return userInfo;
	}

	/**
	 * Deletes the rows for id and cuid across every cache type and returns the count the provider
	 * reports.
	 */
	public static int delete(String id, String cuid) {
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		String selection = "i_id =? and i_cuid=?  ";
		int result = resolver.delete(CacheInfoProvider.CONTENT_URI, selection, new String[] { id, cuid });
		return result;
	}

	public static List<CacheInfo> queryAll(CacheType cacheType, String cuid) {
		List<CacheInfo> results = new ArrayList<CacheInfo>();
		Cursor cursor = null;
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		// A null cuid skips the query, so an empty list is returned rather than null.
		if (cuid != null) {
			cursor = resolver.query(CacheInfoProvider.CONTENT_URI, Table.COLUMNS, "i_cuid =?  and " + Table.TYPE + " =? ",
					new String[] { cuid, cacheType.ordinal() + "" }, "i_id asc ");
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				// The do/while after moveToFirst reads each row once in i_id order, the first row
				// included.
				do {
					results.add(cuserCache(cursor));
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return results;
	}

	/**
	 * Ignores the cache type, so when one id and cuid has several types the first row in i_id
	 * order is returned; null when there is none.
	 */
	public static CacheInfo query(String id, String cuid) {
		CacheInfo userInfo = null;
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = resolver.query(CacheInfoProvider.CONTENT_URI, Table.COLUMNS, "i_cuid =?  and i_id =? ",
				new String[] { cuid, id }, "i_id asc ");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				userInfo = cuserCache(cursor);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return userInfo;
	}

}
