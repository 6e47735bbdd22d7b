/*
 * Keeps a per-user list of contacts in SQLite, reading and writing only through the content
 * provider at ContactInfoProvider.CONTENT_URI. creater builds the table from a helper's onCreate.
 * queryAll reads one user's rows and turns each into a ContactInfo via cursorContactInfo.
 * saveOrUpdate tries an update and inserts only when nothing matched, and delete removes one
 * contact. Rows are identified by the pair of contact ID and user CUID, and the read and write
 * methods need PtaApplication initialised because they take its content resolver.
 */
package com.drarazo.pta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.mode.ContactInfo;

import java.util.ArrayList;

public class ContactInfoHolder implements InfoHolderMaster {
	
	/**
	 * IF NOT EXISTS makes this a no-op on a database that already has the table, so helpers can
	 * call it unconditionally. The contact ID and CUID carry no uniqueness constraint; keeping one
	 * row per pair relies on saveOrUpdate.
	 */
	public static void creater(SQLiteDatabase db){
		
		StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" ("+Table._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append(Table.ID + " varchar(50) , ");
		createSQL.append(Table.NAME + " varchar(50) , ");
		createSQL.append(Table.IMAGE + " varchar(50)," );
		createSQL.append(Table.TYPE + " varchar(25)," );
		createSQL.append(Table.CREATOR + " varchar(25)," );
		createSQL.append(Table.DESC + "  BODY," );
		createSQL.append(Table.CUID + " varchar(30)" );
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}
	
	 public static interface Table extends DBTableMaster {		 
		String TABLE_NAME = "contact_info_tab";
		String NAME = "name";
		String IMAGE = "icon";
		String TYPE = "contact_type";
		String DESC = "contact_desc";
		String CREATOR = "i_creator";
		
		String[] COLUMNS = { Table.ID, Table.NAME, Table.IMAGE,
				Table.TYPE, Table.DESC, Table.CREATOR, Table.CUID};
	}
		
	
	 public static ArrayList<ContactInfo> queryAll(String cuid) {
	   	 
	    	ContentResolver contentResolver = PtaApplication.getApplication()
					.getContentResolver();
	    	 
	    	ArrayList<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
	    	
	    	// Binds cuid as a selection argument and sorts by TYPE ascending, so contacts of one
	    	// type come back together; with no match the returned list is empty.
	    	Cursor cursor = contentResolver.query(ContactInfoProvider.CONTENT_URI,
	    			Table.COLUMNS ,
	    			Table.CUID + "=? ",new String[]{cuid},
	    			Table.TYPE + " ASC ");
		
			if (cursor !=null && cursor.moveToFirst()) {
				
				do{
					contactInfos.add(cursorContactInfo(cursor));
				}while(cursor.moveToNext());
				
			}
			
			if(cursor != null){
				cursor.close();
			}
	    	
			return contactInfos;
			
	}
	
	
	/**
	 * Looks columns up by name, so it works with any projection that includes the six columns of
	 * Table.COLUMNS; it neither moves nor closes the cursor.
	 */
	private static ContactInfo cursorContactInfo(Cursor cursor){
		
		
		String creator = cursor.getString(cursor.getColumnIndex(Table.CREATOR));
		ContactInfo contactInfo = new ContactInfo(creator);
			contactInfo.setCid(cursor.getString(cursor.getColumnIndex(Table.ID)));
			contactInfo.setCuid(cursor.getString(cursor.getColumnIndex(Table.CUID)));
			contactInfo.setDesc(cursor.getString(cursor.getColumnIndex(Table.DESC)));
			contactInfo.setImage(cursor.getString(cursor.getColumnIndex(Table.IMAGE)));
			contactInfo.setName(cursor.getString(cursor.getColumnIndex(Table.NAME)));
		
		 return contactInfo;
	}

	 /**
	  * A null argument is ignored. The update matches both cid and cuid, and when it touches no
	  * row the same values are inserted. Example: the first save of cid "7" for cuid "u1" updates
	  * 0 rows and inserts; a later save updates that row.
	  */
	 public static void saveOrUpdate(ContactInfo contactInfo) {
		 
		 if(contactInfo != null){
			 
			    ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
				ContentValues contentValues = new ContentValues();
				 
				contentValues.put(Table.ID, contactInfo.getCid());
				contentValues.put(Table.CREATOR, contactInfo.getCreator());
				contentValues.put(Table.NAME, contactInfo.getName());
				contentValues.put(Table.IMAGE, contactInfo.getImage());
				contentValues.put(Table.DESC, contactInfo.getDesc());
				contentValues.put(Table.CUID,  contactInfo.getCuid());
				
				 
				 int count = contentResolver.update(ContactInfoProvider.CONTENT_URI,
						 contentValues,
							Table.ID + "=?  and " + Table.CUID + "=? "
									, new String[] { 
									 contactInfo.getCid(), contactInfo.getCuid()
									   });
				 if(count < 1){
					 contentResolver.insert(ContactInfoProvider.CONTENT_URI,
								contentValues); 
				 }
			 
		 }
		 
	 }
	 
	 
	 public static void delete(String cid,String cuid){
		  
		  ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		  contentResolver.delete(ContactInfoProvider.CONTENT_URI,Table.ID + "=?  and " + Table.CUID + "=? "
						, new String[] {cid, cuid });
		  
	  }
	 
}
