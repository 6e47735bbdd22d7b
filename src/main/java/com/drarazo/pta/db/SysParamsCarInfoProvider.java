/*
 * Publishes the car table under CONTENT_URI for SysParamsCarInfoHolder. It gives AuthorityProvider
 * the table name, _id as the row key and i_id as the null column hack.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SysParamsCarInfoProvider extends AuthorityProvider implements SysParamsCarInfoHolder.Table {

	public static final Uri CONTENT_URI = //
	Uri.parse("content://com.drarazo.pta.providers.sysParamsCarInfoProvider" + "/" + SysParamsCarInfoHolder.Table.TABLE_NAME);

	@Override
	protected String getProvider() {
		return "sysParamsCarInfoProvider";
	}

	@Override
	protected String getTableName() {
		return SysParamsCarInfoHolder.Table.TABLE_NAME;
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
		// Uses the same DB_SystemParam helper class as the oil provider, building a new one on
		// each call.
		return new DB_SystemParam(getContext());
	}

}
