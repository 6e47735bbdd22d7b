/*
 * Keeps Action records in one SQLite table through SQLiteOpenHelper, which creates the table on
 * first use and rebuilds it empty on a version change. Reads hold the shared read lock, and saves
 * and clears hold the exclusive write lock, so a write never overlaps a read. Rows map to Action
 * by column position, so the column order in onCreate, the REPLACE statement and both mapping
 * blocks must stay aligned.
 */
package com.drarazo.jglh.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarazo.fm.protocol.action.Action;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Action store in its own SQLite file; every method opens the database, does its work, then closes
 * it (reads close it once no other read still uses it).
 */
public class SQLiteActionPersistenceV2 extends SQLiteOpenHelper implements
        IActionPersistence {

    protected final static String DB_NAME = "radio_actionv2.db";
    /**
     * Raising this runs onUpgrade, which discards all stored actions.
     */
    protected final static int DB_VERSION = 1;

    public final static String ACTION_TABLE = "action";

    /**
     * Fair mode grants the lock roughly in arrival order, so a stream of readers cannot starve a
     * waiting save or clear.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock(true);
    private Lock readLock = lock.readLock();
    private Lock writeLock = lock.writeLock();
    /**
     * Reads currently using the shared database, guarded by this object's monitor because many
     * threads hold the read lock at once.
     */
    private int openReaders;

    public SQLiteActionPersistenceV2(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private synchronized SQLiteDatabase openReadable() {
        SQLiteDatabase db = getReadableDatabase();
        openReaders++;
        return db;
    }

    /**
     * Two overlapping reads raise the count to 2; the first to finish drops it to 1 and leaves the
     * connection open for the other's cursor, and the second drops it to 0 and closes it.
     */
    private synchronized void closeReadable(SQLiteDatabase db) {
        if (--openReaders == 0) {
            db.close();
        }
    }

    /**
     * Maps each row by position (0 id through 10 info), so the query must return the action
     * columns in table order, as SELECT * does. A row that fails to map is skipped, and a failure
     * while stepping the cursor ends the loop and returns what was collected.
     */
    @Override
    public List<Action> getActionsBySql(String sql, String[] params) {
        List<Action> actions = new LinkedList<Action>();
        this.readLock.lock();
        SQLiteDatabase db = null;
        Cursor cursor;
        // Open and query have their own try because the finally below covers only the cursor loop;
        // on failure the count and lock are released here and the exception is rethrown. db stays
        // null if opening failed, so no uncounted reader is closed.
        try {
            db = openReadable();
            cursor = db.rawQuery(sql, params);
        } catch (RuntimeException ex) {
            if (db != null) {
                closeReadable(db);
            }
            this.readLock.unlock();
            throw ex;
        }
        try {
            while (cursor.moveToNext()) {
                try {
                    Action action = new Action();
                    action.setId(cursor.getInt(0));
                    action.setIntro(cursor.getString(1));
                    action.setSort(cursor.getDouble(2));
                    action.setT(cursor.getLong(3));
                    action.setThumb(cursor.getString(4));
                    action.setTitle(cursor.getString(5));
                    action.setUrl(cursor.getString(6));
                    action.setTime(cursor.getString(7));
                    action.setAddress(cursor.getString(8));
                    
                    action.setStatus(cursor.getInt(9));
                    action.setInfo(cursor.getInt(10));
                    actions.add(action);
                } catch (final Exception ex) {
                }
            }
        } catch (final Exception ex) {
        } finally {
            cursor.close();
            closeReadable(db);
            this.readLock.unlock();
        }
        return actions;
    }

    @Override
    public List<Action> getActions() {
        return getActionsBySql("SELECT * FROM " + ACTION_TABLE
                + " ORDER BY sort DESC", new String[0]);
    }

    /**
     * Returns null when no row has that id; both branches close the cursor, drop the reader count
     * and release the read lock.
     */
    @Override
    public Action getAction(String actionId) {
        Action action = null;
        this.readLock.lock();
        SQLiteDatabase db = openReadable();
        Cursor cursor = db.rawQuery("SELECT * FROM " + ACTION_TABLE
                + " WHERE id=?", new String[] { actionId });
        if (cursor.moveToNext()) {
            action = new Action();
            action.setId(cursor.getInt(0));
            action.setIntro(cursor.getString(1));
            action.setSort(cursor.getDouble(2));
            action.setT(cursor.getLong(3));
            action.setThumb(cursor.getString(4));
            action.setTitle(cursor.getString(5));
            action.setUrl(cursor.getString(6));
            action.setTime(cursor.getString(7));
            action.setAddress(cursor.getString(8));
            
            action.setStatus(cursor.getInt(9));
            action.setInfo(cursor.getInt(10));
            cursor.close();
            closeReadable(db);
            this.readLock.unlock();
        } else {
            cursor.close();
            closeReadable(db);
            this.readLock.unlock();
        }
        return action;
    }

    /**
     * REPLACE overwrites a row with the same id instead of adding a second one. An action that
     * fails to format or insert is skipped, and the rest are still committed.
     */
    @Override
    public void saveActions(List<Action> actions) {
        writeLock.lock();
        SQLiteDatabase db = getWritableDatabase();
        String columns = "id, intro, sort, t, thumb, title, url, time, address, status, info";
        db.beginTransaction();
        try {
            for (Action a : actions) {
                try {
                    // Locale.US keeps a dot as the decimal separator; a sort of 2.5 is written as
                    // "2.500000".
                    Object[] args = {
                            String.format(Locale.US, "%d", a.getId()),
                            a.getIntro(),
                            String.format(Locale.US, "%.6f", a.getSort()),
                            String.format(Locale.US, "%d", a.getT()), 
                            a.getThumb(), 
                            a.getTitle(),
                            a.getUrl(),
                            a.getTime(),
                            a.getAddress(),
                            String.format(Locale.US, "%d",a.getStatus()),
                            String.format(Locale.US, "%d",a.getInfo())
                            };
                    String cmd = String.format(
                            "REPLACE INTO " + ACTION_TABLE
                                    + " (%s) VALUES(?, ?, ?, ?, ?"
                                    + ", ?, ?, ?, ?, ?, ?)", columns);
                    db.execSQL(cmd, args);
                } catch (Exception ex) {

                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Closing directly works because the write lock excludes every read, so no cursor
            // still needs the connection.
            db.close();
            writeLock.unlock();
        }
    }

    /**
     * If the delete throws, the transaction is rolled back and the exception is not passed on.
     */
    @Override
    public void clearAction() {
        writeLock.lock();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(String.format("DELETE  FROM " + ACTION_TABLE));
            db.setTransactionSuccessful();
        } catch (final Exception ex) {
        } finally {
            db.endTransaction();
            db.close();
            writeLock.unlock();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String cmd = String
                .format("CREATE TABLE IF NOT EXISTS %s "
                        + "(id LONG PRIMARY KEY, "
                        + "intro TEXT, sort DOUBLE, t LONG, thumb TEXT, title TEXT, url TEXT, time TEXT, address TEXT, status LONG, info LONG)",
                        ACTION_TABLE);
        db.execSQL(cmd);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + ACTION_TABLE);
        onCreate(db);
    }
}
