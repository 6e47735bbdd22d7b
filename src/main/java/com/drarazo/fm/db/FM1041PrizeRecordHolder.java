/*
 * Caches prize records per user in one SQLite table. Each record's nested prize (id, name, thumb)
 * and user uid are flattened into columns and rebuilt on read. saveAll opens the helper directly
 * and replaces the whole table, for every user, in one transaction. saveOrUpdate and the reads go
 * through the ContentResolver at FM1041PrizeRecordProvider.CONTENT_URI. Reads by user filter on
 * i_cuid, the owner's uid, and sort on i_time descending so the newest record comes first; query
 * matches on the record id alone.
 */
package com.drarazo.fm.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.drarazo.fm1041.protocol.Gift.FM1041Prize;
import com.drarazo.fm1041.protocol.Gift.FM1041PrizeRecord;
import com.drarazo.pta.Protocol.User.UserBrief;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.InfoHolderMaster;

import java.util.ArrayList;
import java.util.List;

public class FM1041PrizeRecordHolder {

	/**
	 * Column names for the prize-record table. COLUMNS is the full-row projection and lists the
	 * columns in a different order from the insert, which does not matter because rows are read
	 * back by name.
	 */
	public interface Table extends InfoHolderMaster.DBTableMaster {
		final String TABLE_NAME = "fm_1041_prize_record_tb";
		final String P_ID = "i_p_id";
		final String P_NAME = "i_name";
		final String P_THUMB = "i_image";
		final String DESC = "i_brief";
		final String SOURCE = "i_resouces";
		final String CODE = "i_code_";
		final String TIME = "i_time";
		final String[] COLUMNS = new String[] { BaseColumns._ID, "i_cuid", "i_id",
				P_ID, P_NAME, P_THUMB, SOURCE, TIME, CODE,DESC };
	}

	/**
	 * _id is the autoincrement key, i_id holds the record id and i_cuid the owner's uid. i_time is
	 * declared varchar, so times are stored as text.
	 */
	public static void creater(SQLiteDatabase db) {
		final StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME).append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append("i_id varchar(30) , ");
		createSQL.append(Table.P_ID + " varchar(30) , ");
		createSQL.append(Table.P_NAME + " varchar(50) , ");

		createSQL.append(Table.P_THUMB + " varchar(50), ");
		createSQL.append("i_cuid varchar(50), ");
		createSQL.append(Table.SOURCE + " varchar(50), ");
		createSQL.append(Table.DESC + " TEXT ,");
		createSQL.append(Table.CODE + "  varchar(20), ");

		createSQL.append(Table.TIME + " varchar(50) ");

		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}

	/**
	 * A null or empty list returns early through break, without opening the database, and leaves
	 * the stored rows as they are. Any other list first has the rows of all users deleted, not
	 * only those of the users in the list.
	 */
	public static void saveAll(final List<FM1041PrizeRecord> fm1041PrizeRecords) {
		do {
			if (fm1041PrizeRecords == null || fm1041PrizeRecords.isEmpty()
					|| fm1041PrizeRecords.size() == 0)
				break;
			final FM1041PrizeRecordDB dbHolder = new FM1041PrizeRecordDB(
					PtaApplication.getApplication());
			final SQLiteDatabase db = dbHolder.getWritableDatabase();
			// Nine columns in this order. insertBindArgs must follow the same order, with the user
			// uid fifth.
			final StringBuilder cloumns = new StringBuilder();
			cloumns.append("i_id,");
			cloumns.append(Table.P_ID + ",");
			cloumns.append(Table.P_NAME + ",");

			cloumns.append(Table.P_THUMB + ",");
			cloumns.append("i_cuid,");
			cloumns.append(Table.SOURCE + ",");
			cloumns.append(Table.DESC + ",");
			cloumns.append(Table.CODE + ",");

			cloumns.append(Table.TIME);
			db.beginTransaction();
			// The delete runs inside the transaction, so a failed insert rolls the delete back too
			// and the previous rows survive.
			db.execSQL("delete  from " + Table.TABLE_NAME);
			try {
				for (FM1041PrizeRecord info : fm1041PrizeRecords) {
					// Each record needs a non-null prize and user, because getPrize() and
					// getUser() are dereferenced before the row is written. The time becomes text
					// through +"".
					String[] insertBindArgs = new String[] { info.getId(),
							info.getPrize().getId(), info.getPrize().getName(),
							info.getPrize().getThumb(),
							info.getUser().getUid(), info.getSource(),
							info.getDesc(),info.getCode(),

							info.getT() + "" };

					db.execSQL("insert  into  " + Table.TABLE_NAME + " ("
							+ cloumns + ")  values(?,?,?,?,?,?,?,?,?)",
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
	 * Upserts one record keyed on the pair (i_id, i_cuid), so the same record id under another
	 * user is a separate row. When the update changes no row, a new row is inserted.
	 */
	public static void saveOrUpdate(final FM1041PrizeRecord info) {
		ContentResolver contentResolver = PtaApplication.getApplication()
				.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("i_id", info.getId());
		values.put(Table.P_ID, info.getPrize().getId());
		values.put(Table.P_NAME, info.getPrize().getName());
		values.put(Table.P_THUMB, info.getPrize().getThumb());
		values.put("i_cuid", info.getUser().getUid());

		values.put(Table.SOURCE, info.getSource());
		values.put(Table.DESC, info.getDesc());
		values.put(Table.CODE, info.getCode());

		values.put(Table.TIME, info.getT());

		// For example, record "r1" already stored for uid "u1" updates that row. Saving "r1" for
		// uid "u2" makes update return 0, so a second row is inserted.
		int rows = contentResolver.update(FM1041PrizeRecordProvider.CONTENT_URI,
				values, "i_id =? and i_cuid=? ", new String[] { info.getId(),
						info.getUser().getUid() });

		if (rows <= 0) {
			contentResolver.insert(FM1041PrizeRecordProvider.CONTENT_URI, values);
		}
	}

	/**
	 * Rebuilds a record from the current row by column name. The new FM1041Prize gets only its id,
	 * name and thumb set, and the new UserBrief only its uid.
	 */
	public static FM1041PrizeRecord cuserFM1041PrizeRecord(
			final Cursor cursor) {
		final FM1041PrizeRecord fm1041News = new FM1041PrizeRecord();
		fm1041News.setId(cursor.getString(cursor
				.getColumnIndex("i_id")));
		FM1041Prize prize = new FM1041Prize();
		prize.setId(cursor.getString(cursor
				.getColumnIndex(Table.P_ID)));
		prize.setName(cursor.getString(cursor
				.getColumnIndex(Table.P_NAME)));
		prize.setThumb(cursor.getString(cursor
				.getColumnIndex(Table.P_THUMB)));

		fm1041News.setPrize(prize);

		UserBrief brief = new UserBrief();
		brief.setUid(cursor.getString(cursor
				.getColumnIndex("i_cuid")));
		fm1041News.setUser(brief);
		fm1041News.setSource(cursor.getString(cursor
				.getColumnIndex(Table.SOURCE)));
		fm1041News.setCode(cursor.getString(cursor
				.getColumnIndex(Table.CODE)));

		fm1041News
				.setT(cursor.getLong(cursor.getColumnIndex(Table.TIME)));
		fm1041News.setDesc(cursor.getString(cursor
				.getColumnIndex(Table.DESC)));
		return fm1041News;
	}

	/**
	 * Returns all records of one user, newest first. The list is empty, not null, when the user
	 * has none or the cursor is null.
	 */
	public static List<FM1041PrizeRecord> queryAll(final String cuid) {

		final List<FM1041PrizeRecord> skinInfos = new ArrayList<FM1041PrizeRecord>();
		final ContentResolver contentResolver = PtaApplication
				.getApplication().getContentResolver();
		final Cursor cursor = contentResolver.query(
				FM1041PrizeRecordProvider.CONTENT_URI, Table.COLUMNS,
				"i_cuid=? ",  new String[] { cuid },
				String.format("%s desc ", Table.TIME));
		if (cursor != null && cursor.moveToFirst()) {
			do {
				skinInfos.add(cuserFM1041PrizeRecord(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return skinInfos;
	}
	
	@Deprecated
	static FM1041PrizeRecord test(final String cuid) {
		final FM1041PrizeRecord fm1041News = new FM1041PrizeRecord();
		fm1041News.setId("iddd");
		FM1041Prize prize = new FM1041Prize();
		prize.setId("sads");
		prize.setName("200元加油卡");
		prize.setThumb("");

		fm1041News.setPrize(prize);

		UserBrief brief = new UserBrief();
		brief.setUid(cuid);
		fm1041News.setUser(brief);
		fm1041News.setSource("一路音乐听");
		fm1041News.setCode("21031");

		fm1041News
				.setT(System.currentTimeMillis());
		fm1041News.setDesc("爱心车从6000辆增加到30000辆,直接受益考生从3万人次扩大到12万人次,6年来,每到高考的关键时刻,“爱心送考”活动都会给河南带来感动,今年依旧在延续。\n5月30日上午,2013年河南交通广播第七届“爱心送考”城市文明公益活动在郑州举行了车贴发放仪式。\n今年“爱心送考”范围覆盖全省25市县,有近4万车辆参与。活动现场,200多辆出租车和私家车系上了绿丝带,贴上了“爱心送考”车贴。");
		return fm1041News;
	}

	/**
	 * Returns the newest record of one user, or null when there is none. LIMIT 1 is carried in the
	 * sort-order argument.
	 */
	public static FM1041PrizeRecord getLaster(final String cuid) {
		FM1041PrizeRecord news = null;
		final ContentResolver contentResolver = PtaApplication
				.getApplication().getContentResolver();
		final Cursor cursor = contentResolver.query(
				FM1041PrizeRecordProvider.CONTENT_URI, Table.COLUMNS,
				"i_cuid=? ", new String[] { cuid },
				String.format("%s desc limit 1 offset 0", Table.TIME));
		if (cursor != null && cursor.moveToFirst()) {
			news = cuserFM1041PrizeRecord(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return news;
	}

	/**
	 * Matches on i_id without filtering on the user, and returns the first row in i_id order or
	 * null.
	 */
	public static FM1041PrizeRecord query(final String newId) {
		FM1041PrizeRecord skinInfo = null;
		final ContentResolver contentResolver = PtaApplication
				.getApplication().getContentResolver();
		final Cursor cursor = contentResolver
				.query(FM1041PrizeRecordProvider.CONTENT_URI, Table.COLUMNS,
						"i_id =? ", new String[] { newId },
						"i_id asc ");
		if (cursor != null && cursor.moveToFirst()) {
			skinInfo = cuserFM1041PrizeRecord(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return skinInfo;
	}

	/**
	 * Reads only i_time for one user and returns the newest value, or 0 when that user has no
	 * rows.
	 */
	public static long getLasteTime(final String cuid) {
		long time = 0;
		final ContentResolver contentResolver = PtaApplication
				.getApplication().getContentResolver();
		final Cursor cursor = contentResolver.query(
				FM1041PrizeRecordProvider.CONTENT_URI, new String[] { Table.TIME },
				"i_cuid=? ", new String[] { cuid },
				String.format("%s desc ", Table.TIME));
		if (cursor != null && cursor.moveToFirst()) {
			time = cursor.getLong(cursor.getColumnIndex(Table.TIME));
		}
		if (cursor != null) {
			cursor.close();
		}
		return time;
	}
}
