/*
 * Exposes the account table through the shared AuthorityProvider base, supplying its table name,
 * provider name, key columns and a new DB_AccoutInfo helper on each call. CONTENT_URI's authority
 * ends with the same name getProvider returns.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AccoutInfoProvider extends AuthorityProvider implements AccoutInfoHolder.Table {

	public static final Uri CONTENT_URI = Uri.parse("content://" + Authority.AUTHORITY + ".accoutInfoProvider/" + TABLE_NAME);

	@Override
	protected String getProvider() {
		return "accoutInfoProvider";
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
		return new DB_AccoutInfo(getContext());
	}

}
