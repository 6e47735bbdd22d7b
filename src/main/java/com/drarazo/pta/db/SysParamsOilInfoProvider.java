/*
 * Publishes the fuel table under CONTENT_URI for SysParamsOilInfoHolder. It gives
 * AuthorityProvider the table name, _id as the row key and i_id as the null column hack.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SysParamsOilInfoProvider extends AuthorityProvider implements SysParamsOilInfoHolder.Table {

	public static final Uri CONTENT_URI = //
	Uri.parse("content://com.drarazo.pta.providers.sysParamsOilInfoProvider" + "/" + SysParamsOilInfoHolder.Table.TABLE_NAME);

	@Override
	protected String getProvider() {
		return "sysParamsOilInfoProvider";
	}

	@Override
	protected String getTableName() {
		return SysParamsOilInfoHolder.Table.TABLE_NAME;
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
		// Opens the same DB_SystemParam helper class as the car provider, so both tables sit
		// behind one helper type.
		return new DB_SystemParam(getContext());
	}

}
