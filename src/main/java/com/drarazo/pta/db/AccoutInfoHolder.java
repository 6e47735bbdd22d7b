/*
 * Stores the signed-in account in a table reached only through AccoutInfoProvider's content URI.
 * saveOrUpdate clears the table and inserts one row built by initContentValues, with the password
 * replaced by its digest. The readers open a cursor, take only its first row and close it, so they
 * rely on saveOrUpdate having left a single row. getActivedAccount also loads the third-party
 * accounts stored under the same uid. logout deletes every row, so any read after it sees no
 * account until the next insert.
 */
package com.drarazo.pta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.mode.AccoutInfo;
import com.calrelor.pta.lib.misc.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AccoutInfoHolder implements InfoHolderMaster {

	/**
	 * Column names shared by this holder and AccoutInfoProvider, which implements this interface.
	 * COLUMNS is the projection getActivedAccount reads, naming i_id by its literal string.
	 */
	public interface Table extends DBTableMaster {
		String TABLE_NAME = "account_info_tab";
		String USER_NAME = "user";
		String PASSWORD = "password";
		String TOKEN = "token";
		String ACTIVED = "actived";
		String LASTED = "lasted";
		String EXPIRED = "expired";
		String[] COLUMNS = { "i_id", TOKEN, ACTIVED, LASTED, USER_NAME, PASSWORD, EXPIRED };
	}

	/**
	 * IF NOT EXISTS makes a repeat call harmless. Apart from the _id key every column is declared
	 * as text, so the active flag and the expiry time are kept through SQLite's type conversion.
	 */
	public static void creater(SQLiteDatabase db) {
		StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append("i_id varchar(50),");
		createSQL.append(Table.TOKEN + " varchar(50),");
		createSQL.append(Table.ACTIVED + " varchar(6),");
		createSQL.append(Table.LASTED + " varchar(6),");
		createSQL.append(Table.USER_NAME + " varchar(50),");
		createSQL.append(Table.EXPIRED + " varchar(50),");
		createSQL.append(Table.PASSWORD + " varchar(50)");
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}

	public static AccoutInfo getActivedAccount() {
		ContentResolver resover = PtaApplication.getApplication().getContentResolver();
		// Matches the string "1". initContentValues writes the active flag as a boolean, which
		// SQLite binds as 1 or 0, so a row saved with acitived false is not found here.
		Cursor cursor = resover.query(AccoutInfoProvider.CONTENT_URI, Table.COLUMNS, Table.ACTIVED + "=? ", new String[] { "1" }, null);

		AccoutInfo account = null;
		// Only the first matching row is read; null is returned when the cursor is null or has no
		// rows.
		if (cursor != null && cursor.moveToFirst()) {
			account = new AccoutInfo();
			account.setPassword(cursor.getString(cursor.getColumnIndex(Table.PASSWORD)));
			account.setToken(cursor.getString(cursor.getColumnIndex(Table.TOKEN)));
			account.setUid(cursor.getString(cursor.getColumnIndex("i_id")));
			account.setUserName(cursor.getString(cursor.getColumnIndex(Table.USER_NAME)));
			// EXPIRED is a text column, read back as a long through the cursor's conversion of the
			// stored digits.
			account.setExpired(cursor.getLong(cursor.getColumnIndex(Table.EXPIRED)));
			// Third-party accounts are looked up by the uid just read, so they must be stored
			// under the same i_id value.
			account.setThirdAccounts(ThirdAccoutInfoHolder.getThirdAccoutInfos(account.getUid()));
		}
		if (cursor != null) {
			cursor.close();
		}
		return account;
	}

	/**
	 * Reads the password of the first row, whatever its active flag; with no row it stays an empty
	 * string. A non-null value is trimmed before the StringUtils.isEmpety check, so a blank stored
	 * value is reduced to an empty string first.
	 */
	public static boolean isHasPassword() {
		ContentResolver resover = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = resover.query(AccoutInfoProvider.CONTENT_URI, new String[] { Table.PASSWORD }, null, null, null);
		String password = "";
		if (cursor != null && cursor.moveToFirst()) {
			password = cursor.getString(cursor.getColumnIndex(Table.PASSWORD));
			password = password != null ? password.trim() : password;
		}
		if (cursor != null) {
			cursor.close();
		}
		return !StringUtils.isEmpety(password);
	}

	/**
	 * Gives true both for a null cursor and for no rows, since result then keeps -1; any row,
	 * active or not, gives false.
	 */
	public static boolean isNotHasAccoutInfo() {
		ContentResolver resover = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = resover.query(AccoutInfoProvider.CONTENT_URI, new String[] { "i_id" }, null, null, null);
		int result = -1;
		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getCount();
		}
		if (cursor != null) {
			cursor.close();
		}
		return result <= 0;
	}

	/**
	 * Returns the user name of the first row regardless of its active flag, or null when there is
	 * no row. After changePhoneNumber this is the new number.
	 */
	public static String getLastUserName() {
		ContentResolver resover = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = resover.query(AccoutInfoProvider.CONTENT_URI, new String[] { Table.USER_NAME }, null, null, null);
		String userName = null;
		if (cursor != null && cursor.moveToFirst()) {
			userName = cursor.getString(cursor.getColumnIndex(Table.USER_NAME));
		}
		if (cursor != null) {
			cursor.close();
		}
		return userName;
	}

	/**
	 * Deletes every row; afterwards getActivedAccount returns null and isNotHasAccoutInfo returns
	 * true.
	 */
	public static void logout(String uid, String userName) {
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		resolver.delete(AccoutInfoProvider.CONTENT_URI, null, null);
	}

	public static void saveOrUpdate(AccoutInfo accountInfo) {
		saveOrUpdate(accountInfo, true);
	}

	/**
	 * Writes the phone number into the user name column of rows whose i_id equals cuid. cuid + ""
	 * turns a null cuid into the argument "null".
	 */
	public static void changePhoneNumber(String cuid, String phoneNumber) {
		ContentResolver resolver = PtaApplication.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Table.USER_NAME, phoneNumber);
		resolver.update(AccoutInfoProvider.CONTENT_URI, values, "i_id=? ", new String[] { cuid + "" });
	}

	/**
	 * A null account changes nothing. Otherwise the delete and the insert are two separate
	 * resolver calls, so a reader running between them sees an empty table.
	 */
	public static void saveOrUpdate(AccoutInfo accountInfo, boolean acitived) {

		if (accountInfo != null) {

			ContentResolver resolver = PtaApplication.getApplication().getContentResolver();

			// only one account is kept: clear the table before inserting
			resolver.delete(AccoutInfoProvider.CONTENT_URI, null, null);

			resolver.insert(AccoutInfoProvider.CONTENT_URI, initContentValues(accountInfo, acitived));
		}

	}

	/**
	 * Maps each model field to its column. The one-argument saveOrUpdate passes acitived true, so
	 * rows it writes are the ones getActivedAccount finds.
	 */
	private static ContentValues initContentValues(AccoutInfo accountInfo, boolean acitived) {
		ContentValues values = new ContentValues();
		values.put("i_id", accountInfo.getUid());
		values.put(Table.TOKEN, accountInfo.getToken());
		values.put(Table.ACTIVED, acitived);
		values.put(Table.USER_NAME, accountInfo.getUserName());
		values.put(Table.PASSWORD, digest(accountInfo.getPassword()));
		values.put(Table.EXPIRED, accountInfo.getExpired());
		return values;
	}

	/**
	 * The password is kept only as its SHA-256 in hex, which is enough for isHasPassword; a null
	 * or blank one is kept as it is, so it still counts as none.
	 */
	private static String digest(String password) {
		if (password == null || password.trim().length() == 0) {
			return password;
		}
		try {
			StringBuilder hex = new StringBuilder();
			// Each byte becomes two lowercase hex digits under Locale.US, so the 32-byte SHA-256
			// result gives a 64-character string that does not vary with the device locale.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format(Locale.US, "%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this is not expected to run; it is
			// rethrown unchecked so callers need no handling.
			throw new IllegalStateException(e);
		}
	}

}
