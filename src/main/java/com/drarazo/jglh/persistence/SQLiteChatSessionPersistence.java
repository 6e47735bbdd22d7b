/*
 * Stores chat session list entries in one SQLite table in their own database. Each entry's message
 * and guest sub-objects are flattened into a 29-column row on save and rebuilt on read. saveNewses
 * upserts whole entries keyed by the id column, which holds the entry's chatGuestId. getNewses
 * reads rows back newest first by t. The other methods clear the unread count, overwrite the
 * last-message fields, delete one row or empty the table. Every public method is synchronized on
 * the helper and closes the database before returning, so each call reopens it.
 */
package com.drarazo.jglh.persistence;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.chat.ChatSessionListBean;

import java.util.LinkedList;
import java.util.List;

/**
 * （以维护时间降序排列）
 */
public class SQLiteChatSessionPersistence extends SQLiteOpenHelper implements IChatSessionPersistence {
	protected static final String DB_NAME = "radio_Session_v2.db";
	protected static final int DB_VERSION = 1;
	protected static final String SESSION_TABLE = "Session";
	/**
	 * This order must match the 29 placeholders and the value array in saveNewses. getNewses reads
	 * by position and relies on SELECT * returning the CREATE TABLE order, which is this same
	 * order.
	 */
	protected static final String SESSION_COLUMNS = "id, room, senderId, receiverId, sender,mto,receiver,type,content,t,status,programId,speech,chatRoomId,chatMasteId,chatGuestId,chatMsgCount,chatReadCount,chatUnreadCount,uid,portrait,name,label,level,gender,utype,url,intro,phone";
	
	private Gson gson = new Gson();
	
	public SQLiteChatSessionPersistence(final Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public synchronized List<ChatSessionListBean.RstEntity> getNewses() {
		final List<ChatSessionListBean.RstEntity> newses = new LinkedList<ChatSessionListBean.RstEntity>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + SESSION_TABLE + " ORDER BY t DESC", new String[] {});
		try {
			while (cursor.moveToNext()) {
				ChatSessionListBean.RstEntity mRstEntity = new ChatSessionListBean.RstEntity();
				mRstEntity.setMessage(new ChatSessionListBean.RstEntity.MessageEntity());
				mRstEntity.setChatGuest(new ChatSessionListBean.RstEntity.ChatGuestEntity());
				// Column 0 is the primary key id, which saveNewses fills with chatGuestId. The
				// chatGuestId column (index 15) carries the message id, so the round trip puts
				// both values back in the fields they came from.
				mRstEntity.setChatGuestId(cursor.getString(0));
				mRstEntity.getMessage().setRoom(cursor.getString(1));
				mRstEntity.getMessage().setSenderId(cursor.getString(2));
				mRstEntity.getMessage().setReceiverId(cursor.getString(3));
				mRstEntity.getMessage().setSender(cursor.getString(4));
				mRstEntity.getMessage().setTo(cursor.getString(5));
				mRstEntity.getMessage().setReceiver(cursor.getString(6));
				mRstEntity.getMessage().setType(cursor.getInt(7));
				mRstEntity.getMessage().setContent(cursor.getString(8));
				mRstEntity.getMessage().setT(cursor.getLong(9));
				mRstEntity.getMessage().setStatus(cursor.getInt(10));
				mRstEntity.getMessage().setProgramId(cursor.getString(11));
				mRstEntity.getMessage().setSpeech(cursor.getString(12));
				mRstEntity.setChatRoomId(cursor.getString(13));
				mRstEntity.setChatMasteId(cursor.getString(14));
				mRstEntity.getMessage().setId(cursor.getString(15));
				mRstEntity.setChatMsgCount(cursor.getInt(16));
				mRstEntity.setChatReadCount(cursor.getInt(17));
				mRstEntity.setChatUnreadCount(cursor.getInt(18));
				
				mRstEntity.getChatGuest().setUid(cursor.getString(19));
				mRstEntity.getChatGuest().setPortrait(cursor.getString(20));
				mRstEntity.getChatGuest().setName(cursor.getString(21));
				mRstEntity.getChatGuest().setLabel(cursor.getString(22));
				mRstEntity.getChatGuest().setLevel(cursor.getString(23));
				mRstEntity.getChatGuest().setGender(cursor.getInt(24));
				mRstEntity.getChatGuest().setType(cursor.getInt(25));
				mRstEntity.getChatGuest().setUrl(cursor.getString(26));
				mRstEntity.getChatGuest().setIntro(cursor.getString(27));
				mRstEntity.getChatGuest().setPhone(cursor.getString(28));
				newses.add(mRstEntity);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			db.close();
		}
		return newses;
	}
	
	@Override
	public synchronized void saveNewses(final List<ChatSessionListBean.RstEntity> mRstEntityList) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		String sqlSessionTableColumns = SESSION_COLUMNS;
		try {
			for (ChatSessionListBean.RstEntity mRstEntity : mRstEntityList) {
				try {
					String sql = String
							.format("INSERT OR REPLACE INTO "
									+ SESSION_TABLE + " (%s) VALUES(?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?)",
									sqlSessionTableColumns);
					// Numbers are bound as strings. The integer and INT8 columns have integer
					// affinity, so SQLite stores them as integers and getInt/getLong read them
					// back.
					db.execSQL(
							sql,
							new String[] {
									mRstEntity.getChatGuestId(),
									mRstEntity.getMessage().getRoom(),
									mRstEntity.getMessage().getSenderId(),
									mRstEntity.getMessage().getReceiverId(),
									mRstEntity.getMessage().getSender(),
									mRstEntity.getMessage().getTo(),
									mRstEntity.getMessage().getReceiver(),
									String.valueOf(mRstEntity.getMessage().getType()),
									mRstEntity.getMessage().getContent(),
									String.valueOf(mRstEntity.getMessage().getT()),
									String.valueOf(mRstEntity.getMessage().getStatus()),
									mRstEntity.getMessage().getProgramId(),
									mRstEntity.getMessage().getSpeech(),
									mRstEntity.getChatRoomId(),
									mRstEntity.getChatMasteId(),
									mRstEntity.getMessage().getId(),
									String.valueOf(mRstEntity.getChatMsgCount()),
									String.valueOf(mRstEntity.getChatReadCount()),
									String.valueOf(mRstEntity.getChatUnreadCount()),
									mRstEntity.getChatGuest().getUid(),
									mRstEntity.getChatGuest().getPortrait(),
									mRstEntity.getChatGuest().getName(),
									mRstEntity.getChatGuest().getLabel(),
									mRstEntity.getChatGuest().getLevel(),
									String.valueOf(mRstEntity.getChatGuest().getGender()),
									String.valueOf(mRstEntity.getChatGuest().getType()),
									mRstEntity.getChatGuest().getUrl(),
									mRstEntity.getChatGuest().getIntro(),
									mRstEntity.getChatGuest().getPhone() });
				} catch (SQLException e) {
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public synchronized void deleteSeieeionItem(final String delID) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			try {
				db.delete(SESSION_TABLE, "id = ?", new String[] {delID});
			} catch (SQLException e) {
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	@Override
	public synchronized void alReadSeieeionItem(final String delID) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			try {
				ContentValues cv = new ContentValues();
				cv.put("chatUnreadCount", 0);
				db.update(SESSION_TABLE, cv,  "id = ?", new String[] {delID});
			} catch (SQLException e) {
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	@Override
	public synchronized void upSeieeionItem(String privateID, String lastChat) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ChatMessage lastChatMessage = gson.fromJson(lastChat, ChatMessage.class);
			try {
				ContentValues cv = new ContentValues();
				cv.put("type", lastChatMessage.getType());
				cv.put("content", lastChatMessage.getContent());
				cv.put("t", lastChatMessage.getT());
				db.update(SESSION_TABLE, cv,  "id = ?", new String[] {privateID});
			} catch (SQLException e) {
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		// The guest's type is stored as utype so it does not clash with the message's type column.
		String sql = String
				.format("CREATE TABLE IF NOT EXISTS %s (id varchar(32) PRIMARY KEY, room TEXT, senderId TEXT, receiverId TEXT, sender TEXT,mto TEXT,receiver TEXT,type integer,content TEXT,t INT8,status integer,programId TEXT,speech TEXT,chatRoomId TEXT,chatMasteId TEXT,chatGuestId TEXT,chatMsgCount integer,chatReadCount integer,chatUnreadCount integer,uid TEXT,portrait TEXT,name TEXT,label TEXT,level TEXT,gender integer,utype integer,url TEXT,intro TEXT,phone TEXT)", SESSION_TABLE);
		db.execSQL(sql);
	}
	
	@Override
	public synchronized void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Any version change drops all stored sessions and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + SESSION_TABLE);
		onCreate(db);
	}
	
	
	@Override
	public synchronized void clearSessionDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			try {
				String sql = String.format("DELETE FROM " + SESSION_TABLE);
				db.execSQL(sql);
			} catch (SQLException e) {
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
