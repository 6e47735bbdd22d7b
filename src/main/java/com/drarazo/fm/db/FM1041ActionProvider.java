/*
 * Exposes the action table as a content provider, supplying the helper, table name, key column and
 * null-column hack to the AuthorityProvider base.
 */
package com.drarazo.fm.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.drarazo.pta.db.AuthorityProvider;

public class FM1041ActionProvider extends AuthorityProvider implements FM1041ActionHolder.Table {

	/**
	 * saveOrUpdate and every query in FM1041ActionHolder go through this URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.drarazo.pta.providers.fm1041ActionProvider/fm_1041_action_tb");

	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return new FM1041ActionDB(getContext());
	}

	@Override
	protected String getProvider() {
		return "fm1041ActionProvider";
	}

	@Override
	protected String getTableName() {
		return FM1041ActionHolder.Table.TABLE_NAME;
	}

	@Override
	protected String getNullColumnHack() {
		return FM1041ActionHolder.Table.ACTION_ID;
	}

	@Override
	protected String getItemId() {
		return _ID;
	}

}
