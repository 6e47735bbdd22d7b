/*
 * Stores chat messages in the chatmsg SQLite table, flattening each message with its sender and
 * receiver into one 23-column row. The methods that open the database are synchronized and open
 * and close it within the call, and the convenience queries reenter getChatMessagesBySQL or
 * getChatMessageCountBySql on the same monitor. Writes and rec2Msg both work by column position,
 * so COLUMNS, the onCreate schema, the save arguments and rec2Msg must keep one column order.
 */
package com.drarazo.jglh.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.user.UserBrief;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SQLiteChatMessagePersistence extends SQLiteOpenHelper implements
        IChatMessagePersistence {

    protected final static String DB_NAME = "radio_chatmsgv3.db";
    /**
     * Raising this runs onUpgrade, which drops all stored messages.
     */
    protected final static int DB_VERSION = 2;

    public final static String TABLE_NAME = "chatmsg";
    /**
     * Unsuffixed user columns hold the sender, the 2-suffixed ones the receiver.
     */
    public final static String COLUMNS = "id, cont, room, t, toman, type, "
            + "gender, label, level, name, portrait,utype,uid,url,"
            + "gender2, label2, level2, name2, portrait2,utype2,uid2,url2,"
            + "speech";

    public SQLiteChatMessagePersistence(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public synchronized int getChatMessageCountByTo(String uid) {
        return getChatMessageCountBySql("SELECT count(*) FROM " + TABLE_NAME
                + " WHERE toman=?" + " ORDER BY t DESC", new String[] { uid });
    }

    /**
     * Returns the first column of the first row as an int, or 0 when no row comes back.
     */
    @Override
    public synchronized int getChatMessageCountBySql(String sql,
            String[] params) {
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, params);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return count;

    }

    /**
     * Reads with a running index: 0 to 5 message fields, 6 to 13 sender, 14 to 21 receiver, 22
     * speech, so any query fed to it must return all 23 columns in table order, as SELECT * does.
     */
    private ChatMessage rec2Msg(Cursor cursor) {
        int fi = 0;
        final ChatMessage cmsg = new ChatMessage();
        cmsg.setId(cursor.getString(fi++));
        cmsg.setContent(cursor.getString(fi++));
        cmsg.setRoom(cursor.getString(fi++));
        cmsg.setT(cursor.getLong(fi++));
        cmsg.setTo(cursor.getString(fi++));
        cmsg.setType(cursor.getInt(fi++));

        UserBrief ub = new UserBrief();
        ub.setGender(cursor.getInt(fi++));
        ub.setLabel(cursor.getString(fi++));
        ub.setLevel(cursor.getInt(fi++));
        ub.setName(cursor.getString(fi++));
        ub.setPortrait(cursor.getString(fi++));
        ub.setType(cursor.getInt(fi++));
        ub.setUid(cursor.getString(fi++));
        ub.setUrl(cursor.getString(fi++));

        cmsg.setSender(ub);

        UserBrief ub2 = new UserBrief();
        ub2.setGender(cursor.getInt(fi++));
        ub2.setLabel(cursor.getString(fi++));
        ub2.setLevel(cursor.getInt(fi++));
        ub2.setName(cursor.getString(fi++));
        ub2.setPortrait(cursor.getString(fi++));
        ub2.setType(cursor.getInt(fi++));
        ub2.setUid(cursor.getString(fi++));
        ub2.setUrl(cursor.getString(fi++));
        cmsg.setReceiver(ub2);
        cmsg.setSpeech(cursor.getString(fi++));
        return cmsg;
    }

    /**
     * An empty result gives an empty list rather than null.
     */
    @Override
    public synchronized List<ChatMessage> getChatMessagesBySQL(String sql,
            String[] params) {
        final List<ChatMessage> cmsgs = new LinkedList<ChatMessage>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            cmsgs.add(rec2Msg(cursor));
        }
        cursor.close();
        db.close();
        return cmsgs;

    }

    @Override
    public synchronized List<ChatMessage> getChatMessages() {
        return getChatMessagesBySQL("SELECT * FROM " + TABLE_NAME
                + " ORDER BY t DESC", new String[0]);
    }

    /**
     * id is the primary key, so at most one row matches; null when none does.
     */
    @Override
    public synchronized ChatMessage getChatMessage(String cmsgId) {
        List<ChatMessage> chatList = getChatMessagesBySQL(
                "SELECT * FROM " + TABLE_NAME + " WHERE id=? ",
                new String[] { cmsgId });
        return chatList.size() > 0 ? chatList.get(0) : null;
    }

    /**
     * INSERT OR IGNORE leaves an existing row with the same id untouched, so re-saving a message
     * never updates it. If any insert throws, the whole batch rolls back and the exception reaches
     * the caller.
     */
    @Override
    public synchronized void saveChatMessages(List<ChatMessage> actions) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ChatMessage cmsg : actions) {
                UserBrief ub = cmsg.getSender();
                // A missing sender becomes an empty brief so the sender columns still get values.
                if (ub == null) {
                    ub = UserBrief.getEmptyUserBrief();
                }
                UserBrief ub2 = cmsg.getReceiver();
                // A missing receiver becomes an empty brief carrying the message's to uid, so uid2
                // matches toman.
                if (ub2 == null) {
                    ub2 = UserBrief.getEmptyUserBrief();
                    ub2.setUid(cmsg.getTo());
                }
                // Numbers are passed as strings through String.valueOf; the order must follow
                // COLUMNS.
                String[] args = { cmsg.getId(), cmsg.getContent(),
                        cmsg.getRoom(), String.valueOf(cmsg.getT()), cmsg.getTo(),
                        String.valueOf(cmsg.getType()),

                        String.valueOf(ub.getGender()), ub.getLabel(),
                        String.valueOf(ub.getLevel()), ub.getName(),
                        ub.getPortrait(), String.valueOf(ub.getType()),
                        ub.getUid(), ub.getUrl(),

                        String.valueOf(ub2.getGender()), ub2.getLabel(),
                        String.valueOf(ub2.getLevel()), ub2.getName(),
                        ub2.getPortrait(), String.valueOf(ub2.getType()),
                        ub2.getUid(), ub2.getUrl(),

                        cmsg.getSpeech() };

                String cmd = String.format("INSERT OR IGNORE INTO "
                        + TABLE_NAME
                        + " (%s) VALUES"
                        + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
                        + ", ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?)", COLUMNS);
                db.execSQL(cmd, args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * With 150 rows, OFFSET 100 picks the 101st newest row; its t is the cutoff, and that row and
     * the 49 older ones are deleted, along with any newer-ranked rows sharing that t. With 100
     * rows or fewer nothing is found and nothing is deleted. The reader is closed before the
     * writer opens, and a failed delete rolls back without being rethrown.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public synchronized void clearChatMessage() {
        SQLiteDatabase reader = getReadableDatabase();
        // keep only the latest 100 messages
        String cmd = String.format(Locale.US, "SELECT *" + " FROM %s"
                + " ORDER BY t DESC LIMIT 1 OFFSET %d", TABLE_NAME,
                100);
        Cursor cursor = reader.rawQuery(cmd, new String[0]);
        if (cursor.moveToNext()) {
            long t = cursor.getLong(cursor.getColumnIndex("t"));
            cursor.close();
            reader.close();
            SQLiteDatabase writer = getWritableDatabase();
            cmd = String.format(Locale.US, "DELETE FROM %s WHERE t <= %d", TABLE_NAME, t);
            writer.beginTransaction();
            try {
                writer.execSQL(cmd);
                writer.setTransactionSuccessful();
            } catch (SQLException ex) {
            } finally {
                writer.endTransaction();
                writer.close();
            }
        } else {
            cursor.close();
            reader.close();
        }
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        String cmd = String.format("CREATE TABLE IF NOT EXISTS %s "
                + "(id varchar(32) PRIMARY KEY, "
                + "cont TEXT, room TEXT, t LONG, toman TEXT, type LONG, "
                + "gender INT, label TEXT, level INT, name TEXT, portrait TEXT, utype INT, uid TEXT, url TEXT, "
                + "gender2 INT, label2 TEXT, level2 INT, name2 TEXT, portrait2 TEXT, utype2 INT, uid2 TEXT, url2 TEXT, "
                + "speech TEXT" + ")", TABLE_NAME);
        db.execSQL(cmd);

    }

    /**
     * Any version change discards stored messages and recreates the empty table.
     */
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public synchronized List<ChatMessage> getChatMessagesByTo(String uid) {
        return getChatMessagesBySQL("SELECT * FROM " + TABLE_NAME
                + " WHERE toman=?" + " ORDER BY t DESC", new String[] { uid });
    }

    /**
     * Reuses the batch insert with a one-element list, so the same ignore-on-duplicate rule
     * applies.
     */
    @Override
    public void saveChatMessage(ChatMessage msg) {
        saveChatMessages(Arrays.asList(msg));
    }

    /**
     * Matches on the sender uid column and returns that message's sender, or null; with no ORDER
     * BY, which match is returned when several exist is not fixed.
     */
    @Override
    public UserBrief uid2brief(String uid) {
        List<ChatMessage> chatList = getChatMessagesBySQL(
                "select * from chatmsg where uid=? limit 0,1",
                new String[] { uid });
        return chatList.size() > 0 ? chatList.get(0).getSender() : null;
    }

}
