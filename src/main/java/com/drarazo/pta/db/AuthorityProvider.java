/*
 * Lets a subclass expose one SQLite table through Android's ContentResolver by naming the
 * provider, table, key column and open helper. onCreate must run first: it builds the URI matcher
 * and takes the helper that every other method uses. query, update and delete pass the URI through
 * where and args, which add the key condition for a single-row URI and reject unknown URIs; insert
 * accepts only the table URI. Each write notifies observers of the URI, and query registers its
 * cursor for those notices.
 */
package com.drarazo.pta.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A provider over one table of one database. The authority is Authority.AUTHORITY + "." +
 * getProvider(); content://authority/table is the whole table (Authority.ALL) and
 * content://authority/table/n the row whose getItemId() column is n (Authority.SINGLE).
 */
public abstract class AuthorityProvider extends ContentProvider {

	private UriMatcher uriMatcher;
	private SQLiteOpenHelper openHelper;

	protected abstract String getProvider();

	protected abstract String getTableName();

	protected abstract String getNullColumnHack();

	protected abstract String getItemId();

	public abstract SQLiteOpenHelper getSQLiteOpenHelper();

	@Override
	public boolean onCreate() {
		String authority = Authority.AUTHORITY + "." + getProvider();
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, getTableName(), Authority.ALL);
		uriMatcher.addURI(authority, getTableName() + "/#", Authority.SINGLE);
		openHelper = getSQLiteOpenHelper();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case Authority.ALL:
			return Authority.DIR + getTableName();
		case Authority.SINGLE:
			return Authority.ITEM + getTableName();
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Row or table is not checked here; where throws for an unknown URI before the query runs.
		Cursor cursor = openHelper.getReadableDatabase().query(getTableName(), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		// Lets the cursor hear later notifyChange calls on this URI, so its observers can reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != Authority.ALL) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = openHelper.getWritableDatabase().insert(getTableName(), getNullColumnHack(), values);
		// SQLite gives -1 when the insert fails, and that is reported as a null URI rather than as
		// an exception.
		if (rowId < 0) {
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = openHelper.getWritableDatabase().update(getTableName(), values, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = openHelper.getWritableDatabase().delete(getTableName(), where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The caller's selection, narrowed to the row when the uri names one.
	 */
	private String where(Uri uri, String selection) {
		switch (uriMatcher.match(uri)) {
		case Authority.ALL:
			return selection;
		case Authority.SINGLE:
			String row = getItemId() + "=?";
			return TextUtils.isEmpty(selection) ? row : row + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * The caller's arguments, with the row id in front when the uri names one (it fills the "?" that
	 * where puts first).
	 */
	private String[] args(Uri uri, String[] selectionArgs) {
		if (uriMatcher.match(uri) != Authority.SINGLE) {
			return selectionArgs;
		}
		String id = uri.getLastPathSegment();
		if (selectionArgs == null) {
			return new String[] { id };
		}
		// The id goes first because the key's ? comes first in where: args ["x"] for row 7 become
		// ["7", "x"].
		String[] all = new String[selectionArgs.length + 1];
		all[0] = id;
		System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
		return all;
	}
}
