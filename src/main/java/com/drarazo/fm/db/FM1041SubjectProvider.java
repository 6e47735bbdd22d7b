/*
 * Publishes the program cache table through a content provider at CONTENT_URI, whose path ends in
 * TABLE_NAME. Each getSQLiteOpenHelper call creates a new FM1041SubjectDB, and the other overrides
 * give AuthorityProvider the provider name, the table, "i_id" as null-column hack and "_id" as
 * item id.
 */
package com.drarazo.fm.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.drarazo.pta.db.AuthorityProvider;

public class FM1041SubjectProvider extends AuthorityProvider implements FM1041SubjectHolder.Table{

	 public static final Uri CONTENT_URI = Uri.parse("content://com.drarazo.pta.providers.fm1041SubjectProvider/" + TABLE_NAME);
	    
	    @Override  
	    public SQLiteOpenHelper getSQLiteOpenHelper() {  
	        return new FM1041SubjectDB(getContext());  
	    }  

	    @Override  
	    protected String getProvider() {  
	        return "fm1041SubjectProvider";  
	    }  

	    @Override  
	    protected String getTableName() {  
	        return TABLE_NAME ;  
	    }

		@Override
		protected String getNullColumnHack() {
			return "i_id" ;
		}  
	    
		@Override
		protected String getItemId() {
			return "_id";
		}
}
