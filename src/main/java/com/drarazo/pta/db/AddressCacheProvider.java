/*
 * Exposes the address cache table through AuthorityProvider with a new DB_AddressCache helper.
 * Unlike the account and cache providers, its item id is i_id rather than _id, and CONTENT_URI's
 * authority ends with getProvider's name.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AddressCacheProvider extends AuthorityProvider implements AddressCacheHolder.Table {

	public static final Uri CONTENT_URI = Uri.parse("content://" + Authority.AUTHORITY + ".addressCacheProvider/" + TABLE_NAME);

	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return new DB_AddressCache(getContext());
	}

	@Override
	protected String getProvider() {
		return "addressCacheProvider";
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getNullColumnHack() {
		return ID;
	}

	@Override
	protected String getItemId() {
		return ID;
	}

}
