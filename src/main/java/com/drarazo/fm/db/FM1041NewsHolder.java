/*
 * Caches news items in one SQLite table and converts rows to and from FM1041News objects. saveAll
 * opens the database helper directly and replaces the whole table in one transaction. saveOrUpdate
 * and every read go through the ContentResolver at FM1041NewsProvider.CONTENT_URI, whose provider
 * builds the same FM1041NewsDB helper. Every full-row read goes through cuserFM1041News, so those
 * queries must project each column it looks up. Reads sort on i_time descending, so the first row
 * is the newest item.
 */
package com.drarazo.fm.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.drarazo.fm1041.protocol.news.FM1041News;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.InfoHolderMaster;

import java.util.ArrayList;
import java.util.List;

public class FM1041NewsHolder {

	/**
	 * Column names for the news table. COLUMNS is the projection for full-row reads and must
	 * contain each column cuserFM1041News looks up, because it reads by column name.
	 */
	public interface Table extends InfoHolderMaster.DBTableMaster {
		final String TABLE_NAME = "fm_1041_news_tb";
		final String TITLE = "i_title";
		final String IMAGE = "i_image";
		final String SOURCE = "i_resouces";
		final String BRIEF = "i_brief";
		final String NEWS_URL = "i_news_url";
		final String TIME = "i_time";
		final String COMMENT_COUNT = "i_comment_count";
		final String[] COLUMNS = new String[]{BaseColumns._ID,"i_id",TITLE,IMAGE,SOURCE,BRIEF,NEWS_URL,TIME,COMMENT_COUNT};
	}
	
	/**
	 * _id is the autoincrement key. IF NOT EXISTS turns a repeated call into a no-op. i_time is
	 * declared varchar, so times are stored as text.
	 */
	public static void creater(SQLiteDatabase db) {
		final StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME).append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append("i_id varchar(50) , ");
		createSQL.append(Table.IMAGE+" varchar(50), ");
		createSQL.append(Table.SOURCE+" varchar(50), ");
		createSQL.append(Table.BRIEF+" TEXT ,");
		createSQL.append(Table.NEWS_URL+" varchar(200) ,");
		createSQL.append(Table.TITLE+" varchar(200), ");
		createSQL.append(Table.COMMENT_COUNT+" INTEGER, ");
		createSQL.append(Table.TIME+" varchar(50) ");
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}

	/**
	 * A null or empty list returns at once and leaves the stored rows untouched, because break
	 * leaves the do-while(false) before the database is opened.
	 */
	public static void saveAll(final List<FM1041News> fm1041News) {
		do {
			if (fm1041News == null || fm1041News.isEmpty()
					|| fm1041News.size() == 0)
				break;
			final FM1041NewsDB dbHolder = new FM1041NewsDB(
					PtaApplication.getApplication());
			final SQLiteDatabase db = dbHolder.getWritableDatabase();
			// The column order here must match the order of insertBindArgs below, with one ? for
			// each of the eight columns.
			final StringBuilder cloumns = new StringBuilder();
			cloumns.append("i_id,");
			cloumns.append(Table.IMAGE+",");
			cloumns.append(Table.SOURCE+",");
			cloumns.append(Table.BRIEF+",");
			cloumns.append(Table.NEWS_URL+",");
			cloumns.append(Table.TITLE+",");
			cloumns.append(Table.COMMENT_COUNT+",");
			cloumns.append(Table.TIME);
			// The delete runs inside the transaction. If any insert throws, endTransaction runs
			// without setTransactionSuccessful and rolls back the delete too, so the previous rows
			// remain.
			db.beginTransaction();
			db.execSQL("delete  from "+Table.TABLE_NAME);
			try {
				for (FM1041News info : fm1041News) {
					// Every value is bound as a string. The count and the time become text through
					// +"", so a comment count of 42 is stored as "42".
					String[] insertBindArgs =  new String[] {info.getNewsId(),info.getImage(),
							info.getSource(),info.getBrief(),info.getNewsUrl(),info.getTitle(),
							info.getCommentCount()+"",info.getT()+""
					};
					
					db.execSQL("insert  into  " + Table.TABLE_NAME +
							" ("+ cloumns +")  values(?,?,?,?,?,?,?,?)",
							insertBindArgs);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		} while (false);
	}
	
	/**
	 * Upserts one item by i_id. It updates first and inserts only when no row matched (rows is 0).
	 * For an id already stored, every row with that id gets the new values and nothing is
	 * inserted.
	 */
	public static void saveOrUpdate(final FM1041News info)
	{
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("i_id", info.getNewsId());
		values.put(Table.IMAGE, info.getImage());
		values.put(Table.SOURCE, info.getSource());
		values.put(Table.BRIEF, info.getBrief());
		values.put(Table.NEWS_URL, info.getNewsUrl());
		values.put(Table.TITLE, info.getTitle());
		values.put(Table.COMMENT_COUNT, info.getCommentCount());
		
		values.put(Table.TIME, info.getT());
		
		int rows = contentResolver.update(FM1041NewsProvider.CONTENT_URI, values, "i_id =?  ", new String[]{info.getNewsId()});
		                   
		if(rows <= 0)
		{
			contentResolver.insert(FM1041NewsProvider.CONTENT_URI, values);
		}
	} 
	
	/**
	 * Reads the row at the cursor's current position without moving the cursor. The cursor's
	 * projection must include all of these columns.
	 */
	public static FM1041News cuserFM1041News(final Cursor cursor) {
		final FM1041News fm1041News = new FM1041News();
		fm1041News.setBrief(cursor.getString(cursor.getColumnIndex(Table.BRIEF)));	
		fm1041News.setCommentCount(cursor.getInt(cursor.getColumnIndex(Table.COMMENT_COUNT)));
		fm1041News.setImage(cursor.getString(cursor.getColumnIndex(Table.IMAGE)));
		fm1041News.setSource(cursor.getString(cursor.getColumnIndex(Table.SOURCE)));
		fm1041News.setNewsId(cursor.getString(cursor.getColumnIndex("i_id")));
		fm1041News.setNewsUrl(cursor.getString(cursor.getColumnIndex(Table.NEWS_URL)));
		fm1041News.setT(cursor.getLong(cursor.getColumnIndex(Table.TIME)));
		fm1041News.setTitle(cursor.getString(cursor.getColumnIndex(Table.TITLE)));
		return fm1041News;
	}

	/**
	 * Returns every cached item, newest first. The list is empty, not null, when the cursor is
	 * null or has no rows, and the cursor is closed before returning.
	 */
	public static List<FM1041News> queryAll() {

		final List<FM1041News> skinInfos = new ArrayList<FM1041News>();
		final ContentResolver contentResolver = PtaApplication
				.getApplication().getContentResolver();
		final Cursor cursor = contentResolver
				.query(FM1041NewsProvider.CONTENT_URI, Table.COLUMNS, null,
						null, String.format("%s desc ", Table.TIME));
		if (cursor != null && cursor.moveToFirst()) {
			do {
				skinInfos.add(cuserFM1041News(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return skinInfos;

	}
	
	/**
	 * Returns only the newest item, or null when the table is empty. LIMIT 1 is carried in the
	 * sort-order argument after the ORDER BY column.
	 */
	public static FM1041News getLaster() {
		FM1041News news = null;
		final ContentResolver contentResolver = PtaApplication
				.getApplication().getContentResolver();
		final Cursor cursor = contentResolver
				.query(FM1041NewsProvider.CONTENT_URI, Table.COLUMNS, null,
						null, String.format("%s desc limit 1 offset 0", Table.TIME));
		if (cursor != null && cursor.moveToFirst()) 
		{
			news = cuserFM1041News(cursor);
			 
		}
		if (cursor != null) {
			cursor.close();
		}
		return news;
	}
	
	/**
	 * Returns the first row whose i_id equals newId, or null when none matches.
	 */
	public static FM1041News query(final String newId) {
		FM1041News skinInfo = null;
		final ContentResolver contentResolver = PtaApplication
				.getApplication().getContentResolver();
		final Cursor cursor = contentResolver
				.query(FM1041NewsProvider.CONTENT_URI, Table.COLUMNS,
						"i_id =? ", new String[] { newId },
						"i_id asc ");
		if (cursor != null && cursor.moveToFirst()) {
			skinInfo = cuserFM1041News(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return skinInfo;
	}

	/**
	 * Projects only i_time and takes the first value under the descending sort. It returns 0 when
	 * the table is empty or the cursor is null.
	 */
	public static long getLasteTime() {
		long time = 0;
		final ContentResolver contentResolver = PtaApplication
				.getApplication().getContentResolver();
		final Cursor cursor = contentResolver
				.query(FM1041NewsProvider.CONTENT_URI, new String[]{Table.TIME}, null,
						null, String.format("%s desc ", Table.TIME));
		if (cursor != null && cursor.moveToFirst()) 
		{
			time = cursor.getLong(cursor.getColumnIndex(Table.TIME));
		}
		if (cursor != null) {
			cursor.close();
		}
		return time;
	}
}
