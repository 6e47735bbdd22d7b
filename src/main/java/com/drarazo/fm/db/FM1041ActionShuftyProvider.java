/*
 * Exposes the shufty table as a content provider; its helper is FM1041ActionDB, so it shares the
 * action database file rather than having its own.
 */
package com.drarazo.fm.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.drarazo.pta.db.AuthorityProvider;

public class FM1041ActionShuftyProvider extends AuthorityProvider implements FM1041ActionShuftyHolder.Table {

	public static final Uri CONTENT_URI = Uri.parse("content://com.drarazo.pta.providers.fm1041ActionShuftyProvider/fm_1041_action_shufty_tb");

	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return new FM1041ActionDB(getContext());
	}

	@Override
	protected String getProvider() {
		return "fm1041ActionShuftyProvider";
	}

	@Override
	protected String getTableName() {
		return FM1041ActionShuftyHolder.Table.TABLE_NAME;
	}

	@Override
	protected String getNullColumnHack() {
		// Uses the literal shufty id column, as FM1041ActionShuftyHolder does.
		return "i_id";
	}

	@Override
	protected String getItemId() {
		return _ID; 
	}

}
