/*
 * Exposes the news table through a ContentProvider, with the AuthorityProvider base taking its
 * open helper, authority name, table, null-column hack column and _id key column from these
 * overrides. CONTENT_URI combines this authority with the table name and is the URI
 * FM1041NewsHolder queries and writes through.
 */
package com.drarazo.fm.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.drarazo.pta.db.AuthorityProvider;

public class FM1041NewsProvider extends AuthorityProvider implements FM1041NewsHolder.Table {
	public static final Uri CONTENT_URI = Uri.parse("content://com.drarazo.pta.providers.fm1041NewsProvider/fm_1041_news_tb");	
 
	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return new FM1041NewsDB(getContext());
	}
	
	@Override
	protected String getProvider()
	{
		return "fm1041NewsProvider";
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getNullColumnHack() {
		return "i_id";
	}

	@Override
	protected String getItemId() {
		return BaseColumns._ID;
	}
	
}
