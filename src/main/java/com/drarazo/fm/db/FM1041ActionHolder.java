/*
 * Stores activity records in a table reached through FM1041ActionProvider's content URI, mapping
 * each FM1041Action field to one column. Single records go through the provider as an
 * update-then-insert keyed on the action id. saveAll rewrites the table directly on the database
 * for lists longer than two. Reads go through the provider, turn each row back into an object with
 * cuserFM1041Action, and order by the sort column, highest first.
 */
package com.drarazo.fm.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.fm1041.protocol.Action.FM1041Action;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.InfoHolderMaster;

import java.util.ArrayList;
import java.util.List;

public class FM1041ActionHolder {

	public static void creater(SQLiteDatabase db) {

		StringBuffer buffer = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		buffer.append(Table.TABLE_NAME).append(" ( ");
		buffer.append(Table._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

		buffer.append(Table.ACTION_ID).append(" varchar(50), 	");
		buffer.append(Table.TITLE).append(" varchar(50), 	");
		buffer.append(Table.THUMB).append(" varchar(50), 			");
		buffer.append(Table.INTRO).append(" BODY, 			");
		buffer.append(Table.ACTION_URL).append(" varchar(150), 			");
		buffer.append(Table.APPLY_URL).append(" varchar(150), 			");
		buffer.append(Table.ADDRESS).append(" varchar(100), 			");
		// STATUS and the four time columns are declared as character types, so they have TEXT
		// affinity; cuserFM1041Action reads them back with getInt and getLong, which convert the
		// text.
		buffer.append(Table.STATUS).append(" varchar(2), 		");
		buffer.append(Table.BEGIN).append(" varchar(30), 				");
		buffer.append(Table.END).append(" varchar(30), 				");
		buffer.append(Table.APPLY_BEGIN).append(" varchar(30), 			");
		buffer.append(Table.APPLY_END).append(" varchar(30),		");
		// REAL affinity turns the string form written by saveAll, for example "3.0", back into the
		// number 3.0, so the sort-descending reads compare numerically.
		buffer.append(Table.SORT).append(" REAL  ");

		buffer.append(" )");

		db.execSQL(buffer.toString());
	}

	/**
	 * Writes one action through the provider: it first updates every row whose action id matches,
	 * and inserts only when no row changed, so repeated calls with the same id keep a single row.
	 */
	public static void saveOrUpdate(final FM1041Action info) {
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Table.ACTION_ID, info.getActionId());
		values.put(Table.TITLE, info.getTitle());
		values.put(Table.THUMB, info.getThumb());
		values.put(Table.INTRO, info.getIntro());
		values.put(Table.ACTION_URL, info.getActionUrl());
		values.put(Table.APPLY_URL, info.getApplyUrl());
		values.put(Table.ADDRESS, info.getAddress());
		values.put(Table.STATUS, info.getStatus());
		values.put(Table.BEGIN, info.getBegin());
		values.put(Table.END, info.getEnd());
		values.put(Table.APPLY_BEGIN, info.getApplyBegin());
		values.put(Table.APPLY_END, info.getApplyEnd());
		values.put(Table.SORT, info.getSort());
		int updateResult = resolver.update(FM1041ActionProvider.CONTENT_URI, values, Table.ACTION_ID + " =?  ", new String[] { info.getActionId() });
		if (updateResult <= 0) {
			resolver.insert(FM1041ActionProvider.CONTENT_URI, values);
		}
	}

	/**
	 * One or two items go through saveOrUpdate and leave other rows alone, while three or more
	 * replace the table's whole content with just the list; a null or empty list never clears
	 * anything.
	 */
	public static void saveAll(List<FM1041Action> lst) {
		if (lst == null || lst.isEmpty() || lst.size() == 0)
			return;
		if (lst.size() <= 2) {
			for (FM1041Action info : lst)
				saveOrUpdate(info);
			return;
		}
		// larger lists replace the whole table in a single transaction
		FM1041ActionDB db = new FM1041ActionDB(PtaApplication.getApplication());
		// Writes straight to the database through a fresh helper rather than through the provider
		// that saveOrUpdate and the queries use.
		SQLiteDatabase dB = db.getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append(Table.ACTION_ID + ",");
		sb.append(Table.TITLE + ",");
		sb.append(Table.THUMB + ",");
		sb.append(Table.INTRO + ",");
		sb.append(Table.ACTION_URL + ",");
		sb.append(Table.APPLY_URL + ",");
		sb.append(Table.ADDRESS + ",");
		sb.append(Table.STATUS + ",");
		sb.append(Table.BEGIN + ",");
		sb.append(Table.END + ",");
		sb.append(Table.APPLY_BEGIN + ",");
		sb.append(Table.APPLY_END + ",");
		sb.append(Table.SORT);

		dB.beginTransaction();
		// The delete runs inside the transaction, so if any insert throws, endTransaction without
		// setTransactionSuccessful rolls back and the old rows return.
		dB.execSQL("delete  from " + Table.TABLE_NAME);
		try {
			for (FM1041Action info : lst) {
				// Every value is bound as a string, numeric fields via + ""; the order must match
				// the column list in sb.
				Object[] bindValues = new String[] { info.getActionId(), info.getTitle(), info.getThumb(), info.getIntro(), info.getActionUrl(), info.getApplyUrl(),
						info.getAddress(), info.getStatus() + "", info.getBegin() + "", info.getEnd() + "", info.getApplyBegin() + "", info.getApplyEnd() + "",
						info.getSort() + "" };
				dB.execSQL("insert  into  " + Table.TABLE_NAME + " (" + sb + ")  values(?,?,?,?,?,?,?,?,?,?,?,?,?)", bindValues);
			}
			dB.setTransactionSuccessful();
		} finally {
			dB.endTransaction();
		}
		dB.close();
	}

	/**
	 * Rebuilds an action from the cursor's current row, looking each column up by name, so the
	 * cursor must be on a row and include every column read here; _ID is not read.
	 */
	public static FM1041Action cuserFM1041Action(Cursor cursor) {
		FM1041Action fm1041Action = new FM1041Action();
		fm1041Action.setActionId(cursor.getString(cursor.getColumnIndex(Table.ACTION_ID)));
		fm1041Action.setTitle(cursor.getString(cursor.getColumnIndex(Table.TITLE)));
		fm1041Action.setThumb(cursor.getString(cursor.getColumnIndex(Table.THUMB)));
		fm1041Action.setIntro(cursor.getString(cursor.getColumnIndex(Table.INTRO)));
		fm1041Action.setActionUrl(cursor.getString(cursor.getColumnIndex(Table.ACTION_URL)));
		fm1041Action.setApplyUrl(cursor.getString(cursor.getColumnIndex(Table.APPLY_URL)));
		fm1041Action.setAddress(cursor.getString(cursor.getColumnIndex(Table.ADDRESS)));
		fm1041Action.setStatus(cursor.getInt(cursor.getColumnIndex(Table.STATUS)));
		fm1041Action.setBegin(cursor.getLong(cursor.getColumnIndex(Table.BEGIN)));
		fm1041Action.setEnd(cursor.getLong(cursor.getColumnIndex(Table.END))); 
		fm1041Action.setApplyBegin(cursor.getLong(cursor.getColumnIndex(Table.APPLY_BEGIN)));
		fm1041Action.setApplyEnd(cursor.getLong(cursor.getColumnIndex(Table.APPLY_END)));
		fm1041Action.setSort(cursor.getDouble(cursor.getColumnIndex(Table.SORT)));
		return fm1041Action;
	}

	/**
	 * Returns every stored action, highest sort value first; a null or empty cursor yields an
	 * empty list, never null.
	 */
	public static List<FM1041Action> queryAll() {
		List<FM1041Action> fmActions = new ArrayList<FM1041Action>();
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = resolver.query(FM1041ActionProvider.CONTENT_URI, Table.COLUMNS, null, null, Table.SORT + " desc ");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				fmActions.add(cuserFM1041Action(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return fmActions;
	}

	/**
	 * Returns the action with the highest sort value, or null when the table is empty.
	 */
	public static FM1041Action getLaster() {
		FM1041Action news = null;
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		// The limit is carried in the sort order string, so it takes effect only if the provider
		// places sortOrder at the end of the query it runs.
		final String lastedLimitSQL = " limit 1 offset 0";
		Cursor cursor = resolver.query(FM1041ActionProvider.CONTENT_URI, Table.COLUMNS, null, null, Table.SORT + " DESC " + lastedLimitSQL);
		if (cursor != null && cursor.moveToFirst()) {
			news = cuserFM1041Action(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return news;
	}

	/**
	 * Returns the first row whose action id matches, or null when none does.
	 */
	public static FM1041Action query(final String actionId) {
		FM1041Action skinInfo = null;
		final ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = resolver.query(FM1041ActionProvider.CONTENT_URI, Table.COLUMNS, Table.ACTION_ID + " =? ", new String[] { actionId }, Table.ACTION_ID + " asc ");
		if (cursor != null && cursor.moveToFirst()) {
			skinInfo = cuserFM1041Action(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return skinInfo;
	}

	/**
	 * Column names shared by creation, writes and reads; _ID comes from DBTableMaster and is the
	 * autoincrement key, while ACTION_ID is the key used for updates.
	 */
	public interface Table extends InfoHolderMaster.DBTableMaster {
		String TABLE_NAME = "fm_1041_action_tb";

		String ACTION_ID = "i_id";
		String TITLE = "i_title";
		String THUMB = "i_thumb";
		String INTRO = "i_intro";
		String ACTION_URL = "i_action_url";
		String APPLY_URL = "i_apply_url";
		String ADDRESS = "i_address";
		String STATUS = "i_status";

		String BEGIN = "i_action_begin";
		String END = "i_action_end";

		String APPLY_BEGIN = "i_apply_begin";
		String APPLY_END = "i_apply_end";

		String SORT = "i_time_";
		String[] COLUMNS = { _ID, ACTION_ID, TITLE, THUMB, INTRO, ACTION_URL, APPLY_URL, ADDRESS, STATUS, BEGIN, END, APPLY_BEGIN, APPLY_END, SORT };
	}
}
