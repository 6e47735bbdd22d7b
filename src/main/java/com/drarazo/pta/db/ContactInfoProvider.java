/*
 * Binds AuthorityProvider to the contact table. It supplies the helper, which opens
 * DB_ContactInfo, plus the provider name, table name, null-column hack and row-id column, and it
 * publishes the URI that ContactInfoHolder uses.
 */
package com.drarazo.pta.db;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactInfoProvider extends AuthorityProvider implements
		ContactInfoHolder.Table {

	/**
	 * The path segment equals ContactInfoHolder's TABLE_NAME.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.drarazo.pta.providers.contactInfoProvider/contact_info_tab");
		
	@Override
	public SQLiteOpenHelper getSQLiteOpenHelper() {
		
		return new DB_ContactInfo(getContext());
	}

	@Override
	protected String getProvider() {
		
		return "contactInfoProvider";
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
