/*
 * Exposes the poi_kind_tab table through AuthorityProvider by returning its provider name, table
 * name, null-column hack, id column and a DB_SystemParam helper. CONTENT_URI spells out the same
 * provider name and table name, so all three must change together.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SysParamsPOIKindProvider extends AuthorityProvider implements SysParamsPOIKindHolder.Table{
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.drarazo.pta.providers.sysParamsPOIKindProvider/poi_kind_tab");
	
	@Override
	protected String getProvider() {
		return "sysParamsPOIKindProvider";
	}

	@Override
	protected String getTableName() {
		return "poi_kind_tab";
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
		return new DB_SystemParam(getContext());
	}

}
