/*
 * Caches string key/value pairs in a two-column SQLite table behind an in-memory HashMap. setKV
 * writes to both the map and the table. getV answers from the map and, on a miss, reads the table
 * and fills the map with any non-null value found. Database work in both methods runs under the
 * fair write lock, while the map is guarded by synchronizing on itself.
 */
package com.drarazo.jglh.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SQLiteKVCachePersistence extends SQLiteOpenHelper implements IKVCachePersistence {
	protected static final String DB_NAME = "common.db";
	protected static final int DB_VERSION = 1;
	protected static final String TABLE_NAME = "common_cache";
	private ReadWriteLock lock = new ReentrantReadWriteLock(true);
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	
	/**
	 * Keys that are absent from the table are never put here, so repeated misses query the
	 * database every time.
	 */
	HashMap<String, String> readMemCache = new HashMap<String, String>();
	
	public SQLiteKVCachePersistence(final Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void setKV(String k, String v) {
		writeLock.lock();
		synchronized (readMemCache) {
			readMemCache.put(k, v);
		}
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		String cloumns = "ckey, cval";
		try {
				String sql = String
						.format("INSERT OR REPLACE INTO "
								+ TABLE_NAME + " (%s) VALUES(?, ?)",
								cloumns);
				// INSERT OR REPLACE on the ckey primary key makes a repeated key overwrite its
				// value.
				db.execSQL(sql, new String[] {k, v});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
			writeLock.unlock();
		}
	}
	
	@Override
	public String getV(String key) {
		String retVal = null;
		boolean cached;
		synchronized (readMemCache) {
			cached = readMemCache.containsKey(key);
			if (cached) {
				retVal = readMemCache.get(key);
			}
		}
		if (!cached) {
			writeLock.lock();
			try {
				SQLiteDatabase db = this.getReadableDatabase();
				Cursor cursor = db
						.rawQuery("SELECT * FROM " + TABLE_NAME + " where ckey = ?", new String[] {key});
				try {
					while (cursor.moveToNext()) {
						try {
							// Column 1 is cval. Since ckey is the primary key, the loop sees at
							// most one row.
							retVal = cursor.getString(1);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				} finally {
					cursor.close();
					db.close();
				}
				if (retVal != null) {
					synchronized (readMemCache) {
						readMemCache.put(key, retVal);
					}
				}
			} finally {
				// Released in finally, after the cursor and database are closed and the map has
				// been filled.
				writeLock.unlock();
			}
		}
		return retVal;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = String.format(
				"CREATE TABLE IF NOT EXISTS %s ( ckey TEXT PRIMARY KEY, cval TEXT)",
				TABLE_NAME);
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
