/*
 * Caches user profiles in user_info_tab, keyed by the uid kept in the i_id column. creater defines
 * the table on a given database, and saveOrupdate writes a UserDetail through
 * UserDetailProvider.CONTENT_URI. query reads a profile back via cursorUserDetail. updateValue and
 * changePhoneNumber patch single columns of an existing row. After creation, all access goes
 * through the application's ContentResolver.
 */
package com.drarazo.pta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.Protocol.User.UserDetail;
import com.drarazo.pta.boot.PtaApplication;

public class UserDetailHolder  implements InfoHolderMaster {
	
	/**
	 * i_id is a plain varchar with no unique constraint, so saveOrupdate's update-then-insert is
	 * what keeps one row per uid. Numeric fields such as level, score and gender are declared
	 * varchar and are read back with getInt.
	 */
	public static void creater(SQLiteDatabase db){
		StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" (");
		createSQL.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append("i_id varchar(50),");
		createSQL.append(Table.PHONE + " varchar(20) , ");
		createSQL.append(Table.EMAIL + " varchar(30),");
		createSQL.append(Table.HEAD_IMAGE + " varchar(50),"); 
		createSQL.append(Table.NIKE_NAME + " varchar(3),");  
		createSQL.append(Table.GENDER + " varchar(50),"); 
		createSQL.append(Table.LEVEL + " varchar(20),"); 
		createSQL.append(Table.SCORE + " varchar(20),"); 
		createSQL.append(Table.DISTANCE + " varchar(20), "); 
		createSQL.append(Table.CAR_ID + " varchar(30),"); 
		createSQL.append(Table.LABEL + "  BODY,"); 
		createSQL.append(Table.STATUS + " varchar(20) ");   
		createSQL.append(" )");
	    db.execSQL(createSQL.toString());
	}
	
	/**
	 * Tries an update on rows whose i_id equals the uid and inserts only when no row changed, so
	 * an existing profile is overwritten in place. A null userInfo is ignored.
	 */
	public static void saveOrupdate(UserDetail userInfo){
		if(userInfo!=null){
			ContentValues values = new ContentValues( );
			values.put("i_id",userInfo.getUid() ); 
			values.put(Table.PHONE,userInfo.getPhone()); 
			values.put(Table.EMAIL,userInfo.getEmail());
			values.put(Table.HEAD_IMAGE,userInfo.getImage());
			values.put(Table.NIKE_NAME,userInfo.getName());  
			values.put(Table.GENDER,userInfo.getGender()); 
			values.put(Table.LEVEL,userInfo.getLevel());
			values.put(Table.SCORE,userInfo.getScore()); 
			values.put(Table.DISTANCE,userInfo.getDistance()); 
			values.put(Table.CAR_ID,userInfo.getCarId()); 
			values.put(Table.LABEL,userInfo.getLabel()); 
			values.put(Table.STATUS,userInfo.getStatus());  
			ContentResolver resolver= PtaApplication.getApplication().getContentResolver();
			int rows = resolver.update(UserDetailProvider.CONTENT_URI,values,"i_id =? ", new String[]{userInfo.getUid()});
			if(rows<=0){
				resolver.insert(UserDetailProvider.CONTENT_URI, values);
			}
		}
	}
	
	/**
	 * Package-private mapper. Distance, gender, level, score and status are read with getInt from
	 * varchar columns, relying on SQLite converting the text to integers. The cursor must project
	 * every column in Table.COLUMNS.
	 */
	static UserDetail cursorUserDetail(Cursor cursor) {
		UserDetail info = new UserDetail();
		info.setCarId(cursor.getString(cursor.getColumnIndex(Table.CAR_ID)));
		info.setDistance(cursor.getInt(cursor.getColumnIndex(Table.DISTANCE)));
		info.setEmail(cursor.getString(cursor.getColumnIndex(Table.EMAIL)));
		info.setGender(cursor.getInt(cursor.getColumnIndex(Table.GENDER)));
		info.setImage(cursor.getString(cursor.getColumnIndex(Table.HEAD_IMAGE)));
		info.setLabel(cursor.getString(cursor.getColumnIndex(Table.LABEL)));
		info.setLevel(cursor.getInt(cursor.getColumnIndex(Table.LEVEL)));
		info.setName(cursor.getString(cursor.getColumnIndex(Table.NIKE_NAME)));
		info.setPhone(cursor.getString(cursor.getColumnIndex(Table.PHONE)));
		info.setScore(cursor.getInt(cursor.getColumnIndex(Table.SCORE)));
		info.setStatus(cursor.getInt(cursor.getColumnIndex(Table.STATUS)));
		info.setUid(cursor.getString(cursor.getColumnIndex("i_id")));  
		return info;
	}
	
	/**
	 * Never returns null: with no matching row the result is a blank UserDetail. The uid is always
	 * set from the argument, even when a row was found.
	 */
	public static UserDetail query(String uid){
		UserDetail info =new  UserDetail();
		Cursor cursor = PtaApplication.getApplication().getContentResolver().query(UserDetailProvider.CONTENT_URI, Table.COLUMNS, "i_id =? ",  new String[]{uid} , null);
		if(cursor!=null && cursor.moveToFirst()){
			info = cursorUserDetail(cursor);
		}  
		if(cursor!=null){
			cursor.close();
		}
		info.setUid(uid);
		return info;
	}  
	
	/**
	 * The column name comes from the caller and is used as-is as a ContentValues key. Nothing is
	 * inserted when the uid has no row. cuid+"" turns a null uid into the string "null".
	 */
	public static void updateValue(String cuid,String cloum,String value){
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(cloum, value);  
		resolver.update(UserDetailProvider.CONTENT_URI, values, "i_id=? ", new String[]{cuid+""});
	}
	
	/**
	 * The same single-column update as updateValue, fixed to the phone column; it changes nothing
	 * when the uid has no row.
	 */
	public static void changePhoneNumber(String cuid,String phoneNumber){
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Table.PHONE, phoneNumber);  
		resolver.update(UserDetailProvider.CONTENT_URI, values, "i_id=? ", new String[]{cuid+""});
	}
	
	/**
	 * Column names. i_id is written as a literal throughout rather than a constant, and COLUMNS
	 * lists it first and omits _id.
	 */
	public interface Table extends InfoHolderMaster.DBTableMaster{
		String TABLE_NAME = "user_info_tab";
		String PHONE          = "info_phone";
		String EMAIL          = "i_email";
		String HEAD_IMAGE     = "i_head_icon";
		String NIKE_NAME      = "i_nickName"; 
		String GENDER         = "info_gender";
		String LEVEL          = "info_level";
		String SCORE          = "info_score";
		String DISTANCE       = "info_distance"; 
		String CAR_ID         = "info_carId";
		String LABEL          = "info_label";
		String STATUS         = "info_status"; 
		String[] COLUMNS = {"i_id",PHONE,EMAIL,HEAD_IMAGE,NIKE_NAME,GENDER,LEVEL,SCORE,DISTANCE,CAR_ID,LABEL,STATUS};
	}
	
}
