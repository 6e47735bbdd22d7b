/*
 * Caches the daily program schedule in one SQLite table. Each program's DJ list is stored as JSON
 * array text, and its description goes in the append column. getInstance supplies one shared
 * instance whose synchronized read methods hold a read lock, while resetPograms holds the write
 * lock. Readers rebuild Program objects by column position, parse the DJ JSON into UserBrief
 * objects, and release the cursor, the handle and the lock on each path. resetPograms replaces the
 * whole schedule in one transaction.
 */
package com.drarazo.jglh.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarazo.fm.protocol.program.Program;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.protocol.user.UserBrief;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目单的sqlite缓存类
 */
public class SQLiteProgramPersistence extends SQLiteOpenHelper implements IProgramPersistence {
	public static final String SQLDB_NAME = "radio_program.db";
	public static final int DB_VERSION = 3;
	protected static final String PROGRAM_TABLE = "fm_program";
	/**
	 * getInstance creates it on first call, using the application object as context.
	 */
	protected static SQLiteProgramPersistence instance = null;

	/**
	 * This is a fair read/write lock. getProgram, getCurrentProgram, getPrograms and resetPograms
	 * are also synchronized on the instance, so none of these methods overlap with each other.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock(true);
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();

	protected SQLiteProgramPersistence(Context context) {
		super(context, SQLDB_NAME, null, DB_VERSION);
	}

	public static SQLiteProgramPersistence getInstance() {
		if (instance == null)
			instance = new SQLiteProgramPersistence(
					RadioApplication.getApplication());
		return instance;
	}

	@Override
	public synchronized Program getProgram(String programId) {
		Program program = null;

		// The lock is taken before the database is opened and released in both branches below, so
		// each return path unlocks exactly once.
		readLock.lock();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + PROGRAM_TABLE
				+ " WHERE id=?", new String[] { programId });
		if (cursor.moveToNext()) {
			try {
				program = new Program();
				program.setId(cursor.getString(0));
				program.setName(cursor.getString(1));
				program.setImage(cursor.getString(2));
				program.setBegin(cursor.getInt(3));
				program.setInterval(cursor.getInt(4));

				List<UserBrief> users = new LinkedList<UserBrief>();
				try {
					// Column 5 holds the DJ list as JSON array text. A malformed value only leaves
					// the DJ list unset, while any other exception resets program to null.
					JSONArray jsonDjs = new JSONArray(cursor.getString(5));
					int count = jsonDjs.length();
					for (int i = 0; i < count; ++i) {
						JSONObject jsonDj = jsonDjs.getJSONObject(i);
						UserBrief user = new UserBrief(jsonDj);
						users.add(user);
					}
					// DJs are ordered with UserBrief.UserComparator before they are attached.
					Collections.sort(users, new UserBrief.UserComparator());
					program.setDjs(users);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Column 6 is the append column, which is used as the description.
				program.setDesc(cursor.getString(6));
			} catch (Exception e) {
				program = null;
			} finally {
				cursor.close();
				db.close();
				readLock.unlock();
			}
		} else {
			cursor.close();
			db.close();
			readLock.unlock();
		}

		return program;
	}

	@Override
	public synchronized Program getCurrentProgram() {
		Program program = null;
		readLock.lock();
		// Only clock fields are read from this calendar. The locale does not set the time zone, so
		// the device default zone applies.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// minutes since midnight
		int cur = calendar.get(Calendar.HOUR_OF_DAY) * 60
				+ calendar.get(Calendar.MINUTE);

		// At 14:30, cur is 14*60+30 = 870. A row matches when begin_time <= 870 and its interval
		// column is greater than 870, and only the first matching row is read.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + PROGRAM_TABLE
				+ " WHERE begin_time <= ? AND interval > ?", new String[] {
				String.format(Locale.US, "%d", cur), String.format(Locale.US, "%d", cur) });
		if (cursor.moveToNext()) {
			try {
				program = new Program();
				program.setId(cursor.getString(0));
				program.setName(cursor.getString(1));
				program.setImage(cursor.getString(2));
				program.setBegin(cursor.getInt(3));
				program.setInterval(cursor.getInt(4));

				List<UserBrief> users = new LinkedList<UserBrief>();
				try {
					JSONArray jsonDjs = new JSONArray(cursor.getString(5));
					int count = jsonDjs.length();
					for (int i = 0; i < count; ++i) {
						JSONObject jsonDj = jsonDjs.getJSONObject(i);
						UserBrief user = new UserBrief(jsonDj);
						users.add(user);
					}

					// Unlike getProgram and getPrograms, this method does not sort the DJ list.
					program.setDjs(users);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				program.setDesc(cursor.getString(6));
			} catch (Exception e) {
				program = null;
			} finally {
				cursor.close();
				db.close();
				readLock.unlock();
			}
		} else {
			cursor.close();
			db.close();
			readLock.unlock();
		}

		return program;
	}

	@Override
	public synchronized List<Program> getPrograms() {
		List<Program> programs = new LinkedList<Program>();

		readLock.lock();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + PROGRAM_TABLE
				+ " ORDER BY begin_time ASC", null);
		try {
			while (cursor.moveToNext()) {
				Program program = new Program();
				program.setId(cursor.getString(0));
				program.setName(cursor.getString(1));
				program.setImage(cursor.getString(2));
				program.setBegin(cursor.getInt(3));
				program.setInterval(cursor.getInt(4));

				List<UserBrief> users = new LinkedList<UserBrief>();
				try {
					JSONArray jsonDjs = new JSONArray(cursor.getString(5));
					int count = jsonDjs.length();
					for (int i = 0; i < count; ++i) {
						JSONObject jsonDj = jsonDjs.getJSONObject(i);
						UserBrief user = new UserBrief(jsonDj);
						users.add(user);
					}
					Collections.sort(users, new UserBrief.UserComparator());
					program.setDjs(users);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				program.setDesc(cursor.getString(6));

				programs.add(program);
			}
		} catch (Exception e) {
			// Any exception other than JSON parsing discards the whole list, so callers can
			// receive null as well as an empty list.
			programs = null;
		} finally {
			cursor.close();
			db.close();
			readLock.unlock();
		}

		return programs;
	}

	@Override
	public synchronized void resetPograms(List<Program> programs) {
		// The order must match the seven placeholders and the args array below. The readers use
		// the same positions: 0 id through 6 append.
		String columns = "id, name, image, begin_time, interval, djs, append";

		writeLock.lock();
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();
		try {
			// The old rows are deleted inside the same transaction. If an insert throws,
			// setTransactionSuccessful is skipped and the delete is rolled back too, so the
			// previous schedule stays in place.
			db.execSQL("DELETE  FROM " + PROGRAM_TABLE);
			for (Program program : programs) {
				String[] args = { program.getId(), program.getName(),
						program.getImage(),
						String.format(Locale.US, "%d", program.getBegin()),
						String.format(Locale.US, "%d", program.getInterval()),
						program.DJsToJson(), program.getDesc() };

				String cmd = String.format(
						"INSERT INTO %s (%s) VALUES(?, ?, ?, ?, ?, ?, ?)",
						PROGRAM_TABLE, columns);
				db.execSQL(cmd, args);
			}

			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
			db.close();
			writeLock.unlock();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// begin_time and interval hold integers, which getCurrentProgram compares against minutes
		// since midnight.
		String cmd = String.format("CREATE TABLE IF NOT EXISTS %s (id varchar(32) PRIMARY KEY, "
				  +"name TEXT, image TEXT, begin_time INTEGER, interval INTEGER, djs TEXT, "
				  +"append TEXT)", PROGRAM_TABLE);
		db.execSQL(cmd);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the schedule table and rebuilds it empty, so the cached
		// schedule is lost.
		db.execSQL("DROP TABLE IF EXISTS " + PROGRAM_TABLE);
		onCreate(db);
	}
}
