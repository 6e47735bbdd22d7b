/*
 * Caches address text per id in one table reached through AddressCacheProvider. saveOrUpdate
 * updates the row with that id, or inserts one when none changed. query reads the first match
 * through cuserCache.
 */
package com.drarazo.pta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.mode.AddressCache;

public class AddressCacheHolder {

	public interface Table {
		String TABLE_NAME = "pta_address_cache_tb";
		String ID = "i_id";
		String TEXT = "i_text";
		String[] COLUMNS = { "_id", ID, TEXT };
	}

	public static void creater(SQLiteDatabase db) {
		StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append(Table.ID + " varchar(50) , ");
		createSQL.append(Table.TEXT + " text ");
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}
	
	/**
	 * Updates every row whose i_id equals id and inserts only when the update touched none, so
	 * repeated saves of one id keep a single row. The update and the insert are separate calls.
	 */
	public static void saveOrUpdate(String id,String address) {
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put(Table.ID, id);
		values.put(Table.TEXT, address);
		int updated = resolver.update(AddressCacheProvider.CONTENT_URI, values, Table.ID + " =? ", new String[]{id});
		if(updated <= 0){
			resolver.insert(AddressCacheProvider.CONTENT_URI, values);
		}
	}
	
	/**
	 * Reads the row the cursor is on, so the caller must have moved it onto a row and included
	 * i_id and i_text in the projection.
	 */
	public static AddressCache cuserCache(Cursor cursor) {
		AddressCache userInfo = new AddressCache();
		userInfo.setId(cursor.getString(cursor.getColumnIndex(Table.ID)));
		userInfo.setAddress(cursor.getString(cursor.getColumnIndex(Table.TEXT)));
		return userInfo;
	}
	
	/**
	 * Never returns null: with no match, or a null cursor, an empty AddressCache is returned, so
	 * callers must test its fields instead.
	 */
	public static AddressCache query(String key) {
		AddressCache userInfo = new AddressCache();
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = resolver.query(AddressCacheProvider.CONTENT_URI,
				Table.COLUMNS, Table.ID+" =? ", new String[] { key }, Table.ID + " asc ");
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
