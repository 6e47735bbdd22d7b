/*
 * Keeps shufty records, each tied to an action id and carrying a user summary, in a table served
 * by FM1041ActionShuftyProvider. saveOrUpdate flattens a record and its observer into one row
 * keyed on the shufty id, joining the image list into one column with split; cuserFM1041Action
 * reverses that mapping for queries. Readers page through rows newer than a given time, fetch one
 * by id, or ask for the newest stored time.
 */
package com.drarazo.fm.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.fm1041.protocol.Action.FM1041ActionShufty;
import com.drarazo.pta.Protocol.User.UserBrief;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.InfoHolderMaster;
import com.calrelor.pta.lib.misc.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FM1041ActionShuftyHolder {
	// separator used to store the image list in a single column
	final static String split = "®";

	/**
	 * The shufty id column is named by the literal i_id here and in every other method, not
	 * through Table.
	 */
	public static void creater(SQLiteDatabase db) {

		StringBuffer buffer = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		buffer.append(Table.TABLE_NAME).append(" ( ");
		buffer.append(Table._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

		buffer.append("i_id").append(" varchar(40), 	");
		buffer.append(Table.ACTION_ID).append(" varchar(40), ");
		buffer.append(Table.IMAGE_LIST).append(" TEXT, ");
		buffer.append(Table.CONTNET).append(" TEXT, ");
		buffer.append(Table.USER_UID).append(" varchar(40), ");
		buffer.append(Table.USER_PORTRAIT).append(" varchar(60), ");
		buffer.append(Table.USER_NAME).append(" varchar(30), 	");
		buffer.append(Table.USER_LEVEL).append(" INTEGER, ");
		buffer.append(Table.USER_GENDER).append(" INTEGER, 	");
		buffer.append(Table.PRAISE_COUNT).append(" INTEGER,		");
		// TIME is declared varchar, so it has TEXT affinity: times are stored, compared and sorted
		// as text, which matches numeric order only when the values have the same number of
		// digits.
		buffer.append(Table.TIME).append(" varchar(30)		");

		buffer.append(" )");

		db.execSQL(buffer.toString());
	}

	/**
	 * Update-then-insert keyed on the shufty id; getObserver() must not be null, since five of its
	 * fields are read.
	 */
	public static void saveOrUpdate(final FM1041ActionShufty info) {
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("i_id", info.getShuftyId());
		values.put(Table.ACTION_ID, info.getActionId());
		// Images are joined into one string with the split separator, and cuserFM1041Action splits
		// them back with the same separator.
		values.put(Table.IMAGE_LIST, StringUtils.list2String(info.getImages(), split));
		values.put(Table.CONTNET, info.getContent());
		values.put(Table.USER_UID, info.getObserver().getUid());
		values.put(Table.USER_PORTRAIT, info.getObserver().getPortrait());
		values.put(Table.USER_NAME, info.getObserver().getName());
		values.put(Table.USER_LEVEL, info.getObserver().getLevel());
		values.put(Table.USER_GENDER, info.getObserver().getGender());
		values.put(Table.PRAISE_COUNT, info.getPraiseCount());
		values.put(Table.TIME, info.getT());
		int updateResult = resolver.update(FM1041ActionShuftyProvider.CONTENT_URI, values, "i_id" + " =?  ", new String[] { info.getShuftyId() });
		if (updateResult <= 0) {
			resolver.insert(FM1041ActionShuftyProvider.CONTENT_URI, values);
		}
	}

	/**
	 * Builds a shufty and a fresh UserBrief observer from the current row; the cursor must include
	 * every column read here.
	 */
	public static FM1041ActionShufty cuserFM1041Action(Cursor cursor) {
		FM1041ActionShufty fm1041ActionShufty = new FM1041ActionShufty();
		fm1041ActionShufty.setShuftyId(cursor.getString(cursor.getColumnIndex("i_id")));
		fm1041ActionShufty.setActionId(cursor.getString(cursor.getColumnIndex(Table.ACTION_ID)));
		fm1041ActionShufty.setContent(cursor.getString(cursor.getColumnIndex(Table.CONTNET)));
		fm1041ActionShufty.setImages(StringUtils.string2List(cursor.getString(cursor.getColumnIndex(Table.IMAGE_LIST)), split));
		fm1041ActionShufty.setT(cursor.getLong(cursor.getColumnIndex(Table.TIME)));
		fm1041ActionShufty.setPraiseCount(cursor.getInt(cursor.getColumnIndex(Table.PRAISE_COUNT)));
		UserBrief observer = new UserBrief();
		observer.setUid(cursor.getString(cursor.getColumnIndex(Table.USER_UID)));
		observer.setName(cursor.getString(cursor.getColumnIndex(Table.USER_NAME)));
		observer.setPortrait(cursor.getString(cursor.getColumnIndex(Table.USER_PORTRAIT)));
		observer.setGender(cursor.getInt(cursor.getColumnIndex(Table.USER_GENDER)));
		observer.setLevel(cursor.getInt(cursor.getColumnIndex(Table.USER_LEVEL)));
		fm1041ActionShufty.setObserver(observer);
		return fm1041ActionShufty;
	}

	/**
	 * Returns up to limit shufties whose time is greater than t, newest first, after skipping
	 * offset rows; for example limit 20 with offset 40 gives the third page of twenty.
	 */
	public static List<FM1041ActionShufty> queryAll(final long t, final int limit, final int offset) {
		List<FM1041ActionShufty> skinInfos = new ArrayList<FM1041ActionShufty>();
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		String selection = Table.TIME + ">? ";
		// t is bound as text, matching TIME's text affinity.
		String[] selectionArgs = { t + "" };
		// LIMIT and OFFSET ride in the sort order string, so they depend on the provider placing
		// sortOrder last in its SQL; the numbers are concatenated, not bound.
		String sortOrder = Table.TIME + " desc limit " + limit + " offset " + offset;
		Cursor cursor = resolver.query(FM1041ActionShuftyProvider.CONTENT_URI, Table.COLUMNS, selection, selectionArgs, sortOrder);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				skinInfos.add(cuserFM1041Action(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return skinInfos;
	}
	
	/**
	 * Returns the first row whose shufty id matches, or null.
	 */
	public static FM1041ActionShufty query(final String shuftyId) {
		FM1041ActionShufty skinInfo = null;
		final ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = resolver.query(FM1041ActionShuftyProvider.CONTENT_URI, Table.COLUMNS, "i_id" + " =? ", new String[] { shuftyId }, "i_id" + " asc ");
		if (cursor != null && cursor.moveToFirst()) {
			skinInfo = cuserFM1041Action(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return skinInfo;
	}

	/**
	 * Returns the largest stored time in text order, or 0 when the table is empty; all rows are
	 * queried but only the first is read.
	 */
	public static long getLasteTime() {
		long time = 0;
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = resolver.query(FM1041ActionShuftyProvider.CONTENT_URI, new String[] { Table.TIME }, null, null, Table.TIME + " desc ");
		if (cursor != null && cursor.moveToFirst()) {
			time = cursor.getLong(cursor.getColumnIndex(Table.TIME));
		}
		if (cursor != null) {
			cursor.close();
		}
		return time;
	}

	/**
	 * Column names for the shufty table; i_id is not listed here and is written literally wherever
	 * it is used.
	 */
	public interface Table extends InfoHolderMaster.DBTableMaster {
		String TABLE_NAME = "fm_1041_action_shufty_tb";
		String ACTION_ID = "i_action_id";
		String IMAGE_LIST = "i_images";
		String CONTNET = "i_intro";

		String USER_UID = "i_user_id";
		String USER_PORTRAIT = "i_user_portrait";
		String USER_NAME = "i_user_name";
		String USER_LEVEL = "i_user_level";
		String USER_GENDER = "i_user_gender";

		String PRAISE_COUNT = "i_praise_count";

		String TIME = "i_time_";
		String[] COLUMNS = { _ID, "i_id", ACTION_ID, IMAGE_LIST, CONTNET, USER_UID, USER_PORTRAIT, USER_NAME, USER_LEVEL, USER_GENDER, PRAISE_COUNT, TIME };
	}
}
