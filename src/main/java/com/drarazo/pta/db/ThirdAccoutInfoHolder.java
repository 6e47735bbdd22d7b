/*
 * Stores linked third-party account records in third_account_info_tab, kept to one row per user id
 * and account type by saveOrUpdate. creater builds the table on a given SQLiteDatabase. Every read
 * and write goes through ThirdAccoutInfoProvider.CONTENT_URI via the application's
 * ContentResolver. Account types are stored as their integer index and mapped back by
 * AccoutType.valueBy. cursorThirdAccoutInfo is the single mapping from a cursor row to
 * ThirdAccoutInfo, and saveOrUpdate deletes before inserting to keep the one-row rule.
 */
package com.drarazo.pta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.mode.ThirdAccoutInfo;
import com.drarazo.pta.mode.ThirdAccoutInfo.AccoutType;

import java.util.ArrayList;
import java.util.List;

public class ThirdAccoutInfoHolder implements InfoHolderMaster{
	
	/**
	 * Builds the CREATE TABLE statement from the Table constants with an autoincrement _id, and IF
	 * NOT EXISTS makes a repeat call a no-op. No unique constraint covers uid and type, so
	 * uniqueness depends on saveOrUpdate.
	 */
	public static void creater(SQLiteDatabase db){
		StringBuffer createSQL = new StringBuffer( " CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" (");
		createSQL.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		
		createSQL.append(Table.UID + " varchar(50),");
		createSQL.append(Table.THIRD_ACCOUT_TYPE + " varchar(6),");
		createSQL.append(Table.THIRD_EXPIRES_IN + " varchar(50),");
		createSQL.append(Table.THIRD_EXTENDS + " varchar(50),");
		createSQL.append(Table.THIRD_UID + " varchar(50),");
		createSQL.append(Table.THIRD_TOKEN + " varchar(50),");
		createSQL.append(Table.THRID_JSON + " BODY ");
		createSQL.append(" )");
	    db.execSQL(createSQL.toString());
	}
	
	/**
	 * Filters on the type's index as text and on the uid. If several rows match, only the first
	 * cursor row is mapped. Returns null when nothing matches or the query returns no cursor.
	 */
	public static ThirdAccoutInfo getThirdAccoutInfo(String uid,AccoutType accoutType){
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(ThirdAccoutInfoProvider.CONTENT_URI, Table.COLUMNS, Table.THIRD_ACCOUT_TYPE + "=? and " + Table.UID+"=? ", 
				new String[]{accoutType.index+"",uid}, null);
		ThirdAccoutInfo accountInfo = null;
		if(cursor!=null && cursor.moveToFirst()){
			accountInfo  = cursorThirdAccoutInfo(cursor);
		}
		if(cursor!=null){
			cursor.close(); 
		}
		return accountInfo;
	}
	
	/**
	 * True when the uid has at least one row of any account type. Only THIRD_UID is projected
	 * because just the row count matters.
	 */
	public static boolean hasBindAccount(String uid){
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(ThirdAccoutInfoProvider.CONTENT_URI, new String[]{ Table.THIRD_UID }, Table.UID + "=? ", 
				new String[]{uid}, null);
		boolean rst = false;
		if(cursor!=null && cursor.getCount()>0){
			rst  = true;
		}
		if(cursor!=null){
			cursor.close(); 
		}
		return rst;
	}
	
	/**
	 * Returns every row for the uid in cursor order, or an empty list, never null, when there are
	 * none.
	 */
	public static List<ThirdAccoutInfo> getThirdAccoutInfos(String uid){
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(ThirdAccoutInfoProvider.CONTENT_URI, Table.COLUMNS, Table.UID + "=? ", 
				new String[]{uid}, null);
		List<ThirdAccoutInfo> accountInfos = new ArrayList<ThirdAccoutInfo>();
		if(cursor!=null && cursor.moveToFirst()){
			do {
				accountInfos.add(cursorThirdAccoutInfo(cursor));
			} while (cursor.moveToNext());
		}
		if(cursor!=null){
			cursor.close(); 
		}
		return accountInfos;
	}

	/**
	 * Looks columns up by name, so the cursor must project every column in Table.COLUMNS; the
	 * integer type column is turned back into an AccoutType.
	 */
	private static ThirdAccoutInfo cursorThirdAccoutInfo(Cursor cursor) {
		ThirdAccoutInfo accountInfo;
		accountInfo=new ThirdAccoutInfo(); 
		accountInfo.setThrid_expires_in(cursor.getString(cursor.getColumnIndex(Table.THIRD_EXPIRES_IN)));
		accountInfo.setThrid_extends(cursor.getString(cursor.getColumnIndex(Table.THIRD_EXTENDS)));
		accountInfo.setThrid_token(cursor.getString(cursor.getColumnIndex(Table.THIRD_TOKEN)));
		accountInfo.setThrid_uid(cursor.getString(cursor.getColumnIndex(Table.THIRD_UID))); 
		accountInfo.setUid(cursor.getString(cursor.getColumnIndex(Table.UID)));
		accountInfo.setJson(cursor.getString(cursor.getColumnIndex(Table.THRID_JSON)));
		accountInfo.setAccoutType(AccoutType.valueBy(cursor.getInt(cursor.getColumnIndex(Table.THIRD_ACCOUT_TYPE))));
		return accountInfo;
	}
	
	/**
	 * Deletes any row with the same uid and type before inserting, so repeated saves replace
	 * rather than duplicate. A null argument does nothing. getAccoutType() must be non-null, since
	 * its index is read for both the values and the delete filter.
	 */
	public static void saveOrUpdate(ThirdAccoutInfo accountInfo){
		if(accountInfo!=null){
			ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
			ContentValues values = new ContentValues();
			values.put(Table.UID,accountInfo.getUid());
			values.put(Table.THIRD_ACCOUT_TYPE,accountInfo.getAccoutType().index);
			values.put(Table.THIRD_EXPIRES_IN,accountInfo.getThrid_expires_in());
			values.put(Table.THIRD_EXTENDS,accountInfo.getThrid_extends());
			values.put(Table.THIRD_UID,accountInfo.getThrid_uid());
			values.put(Table.THIRD_TOKEN,accountInfo.getThrid_token());
			values.put(Table.THRID_JSON,accountInfo.getJson());  
			contentResolver.delete(ThirdAccoutInfoProvider.CONTENT_URI, Table.UID +" =? and "+Table.THIRD_ACCOUT_TYPE +" =? ", new String[]{accountInfo.getUid(),accountInfo.getAccoutType().index+""});
			contentResolver.insert(ThirdAccoutInfoProvider.CONTENT_URI, values);
		}
	}
	
	/**
	 * Removes every row for that uid and type; other account types for the same uid are left in
	 * place.
	 */
	public static void unBind(String cuid,AccoutType accoutType){
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		contentResolver.delete(ThirdAccoutInfoProvider.CONTENT_URI, Table.UID +" =? and "+Table.THIRD_ACCOUT_TYPE +" =? ", new String[]{cuid,accoutType.index+""});
	}

	/**
	 * Column names for the table. COLUMNS omits _id and is the projection cursorThirdAccoutInfo
	 * relies on. THIRD_EXTENDS maps to the thrid_remind_in column.
	 */
	public interface Table extends InfoHolderMaster.DBTableMaster{
		String TABLE_NAME = "third_account_info_tab";
		String UID            = "uid"; 
		String THIRD_ACCOUT_TYPE = "third_accout_type";
		String THIRD_EXPIRES_IN            = "thrid_expires_in";
		String THIRD_EXTENDS     = "thrid_remind_in";
		String THIRD_UID     = "thrid_uid";
		String THIRD_TOKEN     = "thrid_token";
		String THRID_JSON = "json_obj";
		String[] COLUMNS = {UID,THIRD_ACCOUT_TYPE,THIRD_EXPIRES_IN,THIRD_EXTENDS,THIRD_UID,THIRD_TOKEN,THRID_JSON};
	} 
	
}
