/*
 * Publishes the POI table under CONTENT_URI, whose path is the table name. It hands
 * AuthorityProvider the table name, _id as the row key and i_id as the null column hack.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class POIInformationProvider extends AuthorityProvider implements POIInformationHolder.Table {
	public static final Uri CONTENT_URI = //
	Uri.parse("content://com.drarazo.pta.providers.poiInformationProvider" + "/" + POIInformationHolder.Table.TABLE_NAME);

	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		// Builds a new DB_POIInformation helper on each call, bound to the provider's context.
		return new DB_POIInformation(getContext());
	}

	@Override
	protected String getProvider() {
		return "poiInformationProvider";
	}

	@Override
	protected String getTableName() {
		return POIInformationHolder.Table.TABLE_NAME;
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
