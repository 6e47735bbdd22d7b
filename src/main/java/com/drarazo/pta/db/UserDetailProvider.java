/*
 * Exposes user_info_tab through AuthorityProvider, with i_id as the null-column hack and a
 * DB_UserDetail helper. CONTENT_URI combines the userInfoProvider authority with Table.TABLE_NAME,
 * matching getProvider and getTableName.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class UserDetailProvider extends AuthorityProvider implements UserDetailHolder.Table{
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.drarazo.pta.providers.userInfoProvider/" + TABLE_NAME);
	
	@Override
	protected String getProvider() {
		return "userInfoProvider";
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
		return "_id";
	}

	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return new DB_UserDetail(getContext());
	}

}
