/*
 * Exposes third_account_info_tab through AuthorityProvider, reusing Table.TABLE_NAME for both
 * getTableName and CONTENT_URI. It supplies THIRD_UID as the null-column hack and a
 * DB_ThirdAccoutInfo helper. The authority in CONTENT_URI ends in the name getProvider returns.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ThirdAccoutInfoProvider extends AuthorityProvider implements ThirdAccoutInfoHolder.Table{
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.drarazo.pta.providers.thirdAccoutInfoProvider/" + TABLE_NAME);
	
	@Override
	protected String getProvider() {
		return "thirdAccoutInfoProvider";
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getNullColumnHack() {
		return THIRD_UID;
	}

	@Override
	protected String getItemId() {
		return "_id";
	}

	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return new DB_ThirdAccoutInfo(getContext());
	}

}
