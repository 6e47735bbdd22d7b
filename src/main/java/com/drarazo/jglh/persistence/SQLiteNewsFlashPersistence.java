/*
 * Stores news flash items (id, content, timestamp, type) in their own SQLite table and maps rows
 * back to NewsFlash objects by column position. Saves insert only ids not yet present. Reads
 * return rows newest first by t, either all of them, filtered by type, or from caller-supplied
 * SQL. clearNewsFlash trims the table to its newest entries. All methods are synchronized on the
 * helper.
 */
package com.drarazo.jglh.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarazo.fm.protocol.news.NewsFlash;

import java.util.LinkedList;
import java.util.List;

public class SQLiteNewsFlashPersistence extends SQLiteOpenHelper implements INewsFlashPersistence {
	protected static final String DB_NAME = "radio_newsflash.db";
	protected static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "newsflash";
	
	public SQLiteNewsFlashPersistence(final Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Returns the integer in the first column of the first row, or 0 when the query yields no row.
	 */
	protected synchronized int getNewsFlashCountBySql(String sql) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] {});
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Reads columns 0 to 3 as id, content, t and type, which relies on the query returning the
	 * table columns in CREATE TABLE order, as SELECT * does. An empty result gives an empty list.
	 */
	protected synchronized List<NewsFlash> getNewsFlashsBySql(String sql) {
		final List<NewsFlash> newses = new LinkedList<NewsFlash>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			int fi = 0;
			NewsFlash nflash = new NewsFlash();
			nflash.setId(cursor.getString(fi++));
			nflash.setContent(cursor.getString(fi++));
			nflash.setT(cursor.getLong(fi++));
			nflash.setType(cursor.getInt(fi++));
			newses.add(nflash);
		}
		cursor.close();
		db.close();
		return newses;
	}
	
	@Override
	public synchronized List<NewsFlash> getNewsFlashs() {
		return getNewsFlashsBySql("SELECT * FROM " + TABLE_NAME + " ORDER BY t DESC");
	}
	
	@Override
	public synchronized List<NewsFlash> getNewsFlashBySqlString(String sql) {
		return getNewsFlashsBySql(sql);
	}
	
	@Override
	public synchronized List<NewsFlash> getNewsFlashsByType(int type) {
		return getNewsFlashsBySql("SELECT * FROM " + TABLE_NAME + " WHERE type=" + type + " ORDER BY t DESC");
	}
	
	@Override
	public synchronized int getNewsFlashCountByType(int type) {
		return getNewsFlashCountBySql("SELECT count(*) FROM " + TABLE_NAME + " WHERE type=" + type + " ORDER BY t DESC");
	}
	
	@Override
	public synchronized NewsFlash getNewsFlash(String cmsgId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id=?", new String[] {cmsgId});
		NewsFlash flash = null;
		if (cursor.moveToNext()) {
			int fi = 0;
			flash = new NewsFlash();
			flash.setId(cursor.getString(fi++));
			flash.setContent(cursor.getString(fi++));
			flash.setT(cursor.getLong(fi++));
			flash.setType(cursor.getInt(fi++));
			cursor.close();
		} else {
			cursor.close();
		}
		return flash;
	}
	
	@Override
	public synchronized void saveNewsFlashs(final List<NewsFlash> actions) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		String cloumns = "id, cont, t, type";
		try {
			for (NewsFlash nflash : actions) {
				String[] values = new String[] {
						nflash.getId(),
						nflash.getContent(),
						String.valueOf(nflash.getT()),
						String.valueOf(nflash.getType())
				};
				String sql = String
						.format("INSERT OR IGNORE INTO "
								+ TABLE_NAME + " (%s) VALUES(?, ?, ?, ?)",
								cloumns);
				db.execSQL(sql, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Keeps only the newest 100 entries by deleting everything at or below the 101st newest timestamp.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public synchronized void clearNewsFlash() {
		SQLiteDatabase reader = this.getReadableDatabase();
		// Example: with 150 rows, OFFSET 100 selects the 101st newest row. If its t is 5000, every
		// row with t <= 5000 is removed, leaving 100 rows, or fewer when several rows share that
		// t. With 100 rows or fewer the cursor is empty and nothing is deleted.
		String sql = String.format("SELECT * FROM %s ORDER BY t DESC LIMIT 1 OFFSET %d", TABLE_NAME, 100);
		Cursor cursor = reader.rawQuery(sql, new String[] {});
		long t = 0;
		// The body runs at most once: it closes the reader before opening the writer and returns
		// after the delete.
		while (cursor.moveToNext()) {
			t = cursor.getLong(cursor.getColumnIndex("t"));
			cursor.close();
			reader.close();
			SQLiteDatabase writer = this.getWritableDatabase();
			sql = String.format("DELETE FROM %s WHERE t <= %d", TABLE_NAME, t);
			writer.beginTransaction();
			try {
				writer.execSQL(sql);
				writer.setTransactionSuccessful();
			} catch (SQLException e) {
			} finally {
				writer.endTransaction();
				writer.close();
			}
			return;
		}
		cursor.close();
		reader.close();
	}
	
	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		String sql = String
				.format("CREATE TABLE IF NOT EXISTS %s (id varchar(32) PRIMARY KEY, cont TEXT,  t LONG,  type LONG)", TABLE_NAME);
		db.execSQL(sql);
	}
	
	@Override
	public synchronized void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
