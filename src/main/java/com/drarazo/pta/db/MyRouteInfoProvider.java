/*
 * Plugs the route table into AuthorityProvider. It names the provider and table, and opens
 * DB_POIInformation so routes share the POI database file. It uses ID as the null-column hack and
 * _ID as the row-id column.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MyRouteInfoProvider extends AuthorityProvider implements
		MyRouteInfoHolder.Table {

	/**
	 * MyRouteInfoHolder addresses the route table through this URI, whose path segment equals
	 * TABLE_NAME.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.drarazo.pta.providers.myRouteInfoProvider/pta_poi_myroute_tb");
		
	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		
		return new DB_POIInformation(getContext());
	}

	@Override
	protected String getProvider() {
		
		return "myRouteInfoProvider";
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
		
		return _ID;
	}

}
