/*
 * Exposes the cache table through AuthorityProvider with a new DB_CacheInfo helper. The
 * null-column name is i_id, rows are addressed by _id, and CONTENT_URI's authority ends with
 * getProvider's name.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CacheInfoProvider extends AuthorityProvider implements CacheInfoHolder.Table {

	public static final Uri CONTENT_URI = Uri.parse("content://" + Authority.AUTHORITY + ".cacheInfoProvider/" + TABLE_NAME);

	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return new DB_CacheInfo(getContext());
	}

	@Override
	protected String getProvider() {
		return "cacheInfoProvider";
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

}
