/*
 * Caches news items and short news flashes in a local SQLite database of two tables, which
 * onCreate creates and onUpgrade rebuilds. Each read or write method opens its own database handle
 * through the helper, runs one query or one transaction, and closes the handle before returning,
 * so no connection is held between calls. Reads map result columns by position, so the CREATE
 * TABLE column order, NEWS_COLUMNS and the setter sequences must stay in step. The two clear
 * methods trim each table by timestamp t, keeping at most the newest hundred rows.
 */
package com.drarazo.jglh.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarazo.fm.protocol.news.News;
import com.drarazo.fm.protocol.news.NewsFlash;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SQLiteNewsPersistence extends SQLiteOpenHelper implements
		INewsPersistence {
	protected static final String DB_NAME = "radio_news_v2.db";
	protected static final int DB_VERSION = 1;
	protected static final String NEWS_TABLE = "news";
	protected static final String FLASH_TABLE = "flashs";
	/**
	 * Shared by both news write paths. Its order must match the twelve placeholders and the args
	 * arrays in saveNews and saveNewses, and the positional indices read in getNews and getNewses.
	 */
	protected static final String NEWS_COLUMNS = "id, title, brief, image, audio, commentCount, url, t,readCount,praiseCount,sweatCount,angryCount";

	public SQLiteNewsPersistence(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public News getNews(String newsid) {
		// Stays null when no row has the given id. Because id is the primary key, the loop below
		// runs at most once.
		News news = null;

		SQLiteDatabase db = getReadableDatabase();
		// newsid is bound as a parameter, not concatenated into the SQL text.
		Cursor cursor = db.rawQuery("SELECT * FROM " + NEWS_TABLE
				+ " WHERE id=?", new String[] { newsid });
		// Any exception during mapping is swallowed, and the method returns whatever news holds at
		// that point. The finally block still closes the cursor and the handle.
		try {
			while (cursor.moveToNext()) {
				news = new News();
				// Indices 0 to 11 follow the column order of the news table in onCreate.
				// Reordering that schema would shift every field read here.
				news.setId(cursor.getString(0));
				news.setTitle(cursor.getString(1));
				news.setBrief(cursor.getString(2));
				news.setImage(cursor.getString(3));
				news.setAudio(cursor.getString(4));
				news.setCommentCount(cursor.getInt(5));
				news.setUrl(cursor.getString(6));
				news.setT(cursor.getLong(7));
				news.setReadCount(cursor.getInt(8));
				news.setPraiseCount(cursor.getInt(9));
				news.setSweatCount(cursor.getInt(10));
				news.setAngryCount(cursor.getInt(11));
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			db.close();
		}

		return news;
	}

	@Override
	public List<News> getNewses() {
		// This list is returned even when the table is empty or the read stops partway, so the
		// method does not return null.
		List<News> newses = new LinkedList<News>();

		SQLiteDatabase db = getReadableDatabase();
		// Newest first, because rows are sorted by t in descending order.
		Cursor cursor = db.rawQuery("SELECT * FROM " + NEWS_TABLE
				+ " ORDER BY t DESC", new String[] {});
		try {
			while (cursor.moveToNext()) {
				News news = new News();
				news.setId(cursor.getString(0));
				news.setTitle(cursor.getString(1));
				news.setBrief(cursor.getString(2));
				news.setImage(cursor.getString(3));
				news.setAudio(cursor.getString(4));
				news.setCommentCount(cursor.getInt(5));
				news.setUrl(cursor.getString(6));
				news.setT(cursor.getLong(7));
				news.setReadCount(cursor.getInt(8));
				news.setPraiseCount(cursor.getInt(9));
				news.setSweatCount(cursor.getInt(10));
				news.setAngryCount(cursor.getInt(11));
				newses.add(news);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			db.close();
		}

		return newses;
	}

	@Override
	public void saveNews(News news) {
		SQLiteDatabase db = getWritableDatabase();

		// The single row is written inside its own transaction on this handle.
		db.beginTransaction();
		try {
			// An SQLException from the statement is swallowed, so setTransactionSuccessful is
			// still reached and the call returns normally.
			try {
				// Numbers are formatted with Locale.US, so the bound strings hold plain ASCII
				// digits. The columns' integer or numeric affinity then stores them as numbers.
				String[] args = { news.getId(), news.getTitle(), news.getBrief(),
						news.getImage(), news.getAudio(),
						String.format(Locale.US, "%d", news.getCommentCount()),
						news.getUrl(),
						String.format(Locale.US, "%d", news.getT()),
						String.format(Locale.US, "%d", news.getReadCount()),
						String.format(Locale.US, "%d", news.getPraiseCount()),
						String.format(Locale.US, "%d", news.getSweatCount()),
						String.format(Locale.US, "%d", news.getAngryCount())};

				// REPLACE removes any existing row with the same primary key id before inserting.
				// Saving an item that is already cached therefore overwrites it instead of
				// failing.
				final String cmd = String.format(
						"REPLACE INTO %s (%s) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						NEWS_TABLE, NEWS_COLUMNS);
				db.execSQL(cmd, args);

			} catch (SQLException e) {
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	@Override
	public void saveNewses(List<News> newses) {
		SQLiteDatabase db = getWritableDatabase();

		String columns = NEWS_COLUMNS;

		// All rows share one transaction and are committed together at the end.
		db.beginTransaction();
		try {
			for (News news : newses) {
				// A plain INSERT throws SQLException on a duplicate id. The catch skips just that
				// row and the loop continues, so items already cached keep their stored values.
				try {
					String[] args = {
							news.getId(),
							news.getTitle(),
							news.getBrief(),
							news.getImage(),
							news.getAudio(),
							String.format(Locale.US, "%d",
									news.getCommentCount()), news.getUrl(),
							String.format(Locale.US, "%d", news.getT()),
							String.format(Locale.US, "%d",news.getReadCount()),
							String.format(Locale.US, "%d",news.getPraiseCount()),
							String.format(Locale.US, "%d",news.getSweatCount()),
							String.format(Locale.US, "%d",news.getAngryCount())							};

					final String cmd = String
							.format("INSERT INTO %s (%s) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
									NEWS_TABLE, columns);
					db.execSQL(cmd, args);
				} catch (SQLException e1) {
				}
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void clearNewses() {
		SQLiteDatabase db = getReadableDatabase();
		// keep the newest 100 rows, delete the rest
		String cmd = String.format(Locale.US, "SELECT * FROM %s ORDER BY t DESC LIMIT 1 OFFSET %d", NEWS_TABLE,100);

		// The query returns the row at offset 100 in newest-first order, which is the 101st newest
		// row. Its t becomes the cutoff, and every row with an equal or older t is deleted. For
		// example, with 150 rows, if the 101st newest has t = 5000, all rows with t <= 5000 go,
		// which is at least 50 rows.
		Cursor cursor = db.rawQuery(cmd, new String[] {});
		if (cursor.moveToNext()) {
			final int time_index = cursor.getColumnIndex("t");
			final long time = cursor.getLong(time_index);
			// The cursor and read handle are closed before a writable handle is opened for the
			// delete.
			cursor.close();cursor = null;
			db.close();db = null;
			
			db = getWritableDatabase();
			// time comes from the database as a long, so it is formatted into the SQL text rather
			// than bound.
			cmd = String.format(Locale.US, "DELETE FROM %s WHERE t <= %d", NEWS_TABLE,time);

			db.beginTransaction();
			try {
				db.execSQL(cmd);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
			} finally {
				db.endTransaction();
				db.close();
			}
		} else {
			// With 100 rows or fewer there is no row at offset 100, so nothing is deleted.
			cursor.close();
			db.close();
		}
	}

	@Override
	public List<NewsFlash> getNewsflash() {
		List<NewsFlash> flashs = new LinkedList<NewsFlash>();

		SQLiteDatabase db = getReadableDatabase();
		// Columns map by position to id, type, content and t, in the order created in onCreate.
		Cursor cursor = db.rawQuery("SELECT * FROM " + FLASH_TABLE
				+ " ORDER BY t DESC", new String[] {});
		try {
			while (cursor.moveToNext()) {
				NewsFlash flash = new NewsFlash();
				flash.setId(cursor.getString(0));
				flash.setType(cursor.getInt(1));
				flash.setContent(cursor.getString(2));
				flash.setT(cursor.getLong(3));
				flashs.add(flash);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			db.close();
		}

		return flashs;
	}

	@Override
	public void saveNewsFlash(List<NewsFlash> flashes) {
		SQLiteDatabase db = getWritableDatabase();

		String columns = "id, type, content, t";

		// Unlike saveNewses, the insert has no catch. A duplicate id throws,
		// setTransactionSuccessful is skipped, endTransaction rolls back every flash in this call,
		// and the exception propagates after the handle is closed.
		db.beginTransaction();
		try {
			for (NewsFlash flash : flashes) {
				String[] args = { flash.getId(),
						String.format(Locale.US, "%d", flash.getType()),
						flash.getContent(),
						String.format(Locale.US, "%d", flash.getT()) };

				final String cmd = String.format(
						"INSERT INTO %s (%s) VALUES(?, ?, ?, ?)",
						FLASH_TABLE, columns);
				db.execSQL(cmd, args);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void clearNewsFlash() {
		SQLiteDatabase db = getReadableDatabase();
		// keep the newest 100 rows, delete the rest
		String cmd = String.format(Locale.US, "SELECT * FROM %s ORDER BY t DESC LIMIT 1 OFFSET %d", FLASH_TABLE,100);
		Cursor cursor = db.rawQuery(cmd,
				new String[] {});

		// Uses the same cutoff logic as clearNewses, applied to the flash table.
		if (cursor.moveToNext()) {
			final int time_index = cursor.getColumnIndex("t");
			final long time = cursor.getLong(time_index);
			cursor.close();cursor = null;
			db.close();db = null;
			
			db = getWritableDatabase();
			cmd = String.format(Locale.US, "DELETE FROM %s WHERE t <= %d", FLASH_TABLE,time);
			
			db.beginTransaction();
			try {
				db.execSQL(cmd);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
			} finally {
				db.endTransaction();
				db.close();
			}
		} else {
			cursor.close();
			db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets the statement run when the table is already present. The column order
		// here defines the positional indices used by the read methods.
		String cmd = String.format(
				"CREATE TABLE IF NOT EXISTS %s (id varchar(32) PRIMARY KEY, "
						+ "title TEXT, brief TEXT, image TEXT, audio TEXT, commentCount integer, url TEXT, t long, "
						+" readCount integer, praiseCount integer, sweatCount integer, angryCount integer)",
				NEWS_TABLE);
		db.execSQL(cmd);
		cmd = String.format(
				"CREATE TABLE IF NOT EXISTS %s (id varchar(32) PRIMARY KEY, "
						+ "type integer, content TEXT, t long);", FLASH_TABLE);
		db.execSQL(cmd);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty, which discards all cached
		// news and flashes.
		db.execSQL("DROP TABLE IF EXISTS " + NEWS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + FLASH_TABLE);
		onCreate(db);
	}
}
