/*
 * Exposes the prize-record table through a ContentProvider, with the AuthorityProvider base taking
 * its open helper, authority name, table, null-column hack column and _id key column from these
 * overrides. CONTENT_URI combines this authority with the table name and is what
 * FM1041PrizeRecordHolder uses for upserts and reads.
 */
package com.drarazo.fm.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.drarazo.pta.db.AuthorityProvider;

public class FM1041PrizeRecordProvider extends AuthorityProvider implements FM1041PrizeRecordHolder.Table {
	public static final Uri CONTENT_URI = Uri.parse("content://com.drarazo.pta.providers.fm1041PrizeRecordProvider/fm_1041_prize_record_tb");	
 
	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return new FM1041PrizeRecordDB(getContext());
	}
	
	@Override
	protected String getProvider()
	{
		return "fm1041PrizeRecordProvider";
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
