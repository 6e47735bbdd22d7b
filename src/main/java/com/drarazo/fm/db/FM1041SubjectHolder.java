/*
 * Caches a list of radio programs in the fm_1041_latest_subjects_tb SQLite table and rebuilds
 * program objects from it. Scalar fields get their own columns, while the active subject and the
 * disc-jockey list are flattened to JSON text by getLatestSubject and getDjs. cuserFm1041Subject
 * and cuserFM1041DiscJockeys parse that text back when cuserFM1041Program maps a cursor row.
 * saveAll replaces the whole table directly through FM1041SubjectDB and records each program's
 * list position in p_sort. saveOrUpdate and the query methods go through
 * FM1041SubjectProvider.CONTENT_URI, and the readers order rows by p_sort.
 */
package com.drarazo.fm.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.fm1041.protocol.Program.FM1041DiscJockey;
import com.drarazo.fm1041.protocol.Program.FM1041Program;
import com.drarazo.fm1041.protocol.Program.FM1041ProgramSort;
import com.drarazo.fm1041.protocol.Program.FM1041Subject;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.InfoHolderMaster;
import com.calrelor.pta.lib.misc.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FM1041SubjectHolder {

	/**
	 * Column names shared with FM1041SubjectProvider, which implements this interface to reach
	 * TABLE_NAME. COLUMNS is the projection every query here uses, so cuserFM1041Program can find
	 * each column it reads by name.
	 */
	public interface Table extends InfoHolderMaster.DBTableMaster {
		String TABLE_NAME = "fm_1041_latest_subjects_tb";
		public static final String LATEST_SUBJECT = "i_latest_subject";
		public static final String DJS = "i_djs";
		public static final String P_NAME = "p_name";
		public static final String P_DES = "p_des";
		public static final String P_BEGIN = "p_time";
		public static final String P_IMAGE = "p_images";
		public static final String P_INTERVAL = "p_interval";
		public static final String P_SORT = "p_sort";
		// columns
		String[] COLUMNS = { "_id", "i_id", LATEST_SUBJECT, DJS, P_INTERVAL, P_NAME, P_IMAGE, P_BEGIN, 
				P_DES,  P_SORT };
	}

	/**
	 * Creates the table only if absent, so repeated calls keep existing rows. p_time, p_interval
	 * and p_sort are INTEGER columns, which makes the minute comparisons and the p_sort ordering
	 * numeric.
	 */
	public static void creater(SQLiteDatabase db) {
		StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append("i_id" + " varchar(50) , ");
		createSQL.append(Table.LATEST_SUBJECT + " text , ");
		createSQL.append(Table.DJS + " text , ");
		createSQL.append(Table.P_NAME + " varchar(50) , ");
		createSQL.append(Table.P_BEGIN + " INTEGER , ");
		createSQL.append(Table.P_INTERVAL + " INTEGER , ");
		createSQL.append(Table.P_IMAGE + " varchar(50) , ");
		createSQL.append(Table.P_SORT + " INTEGER , ");
		createSQL.append(Table.P_DES + " text  ");
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}

	/**
	 * Updates the rows whose i_id matches the program id and inserts a new row only when the
	 * update touched none. p_sort is not among the values, so an update keeps the row's old
	 * position and an insert leaves it null, which SQLite sorts ahead of numbers in ascending
	 * order.
	 */
	public static void saveOrUpdate(FM1041Program info) {
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();

		ContentValues value = new ContentValues();
		value.put("i_id", info.getProgramId());
		value.put(Table.LATEST_SUBJECT, getLatestSubject(info.getActiveSubject()));
		value.put(Table.DJS, getDjs(info.getDJs()));
		value.put(Table.P_NAME, info.getName());
		value.put(Table.P_INTERVAL, info.getInterval());
		value.put(Table.P_IMAGE, info.getImage());
		value.put(Table.P_BEGIN, info.getBegin());
		value.put(Table.P_DES, info.getDesc());
		int _count = contentResolver.update(FM1041SubjectProvider.CONTENT_URI, value, "i_id" + " =?  ",
				new String[] { info.getProgramId() });

		if (_count <= 0) {
			contentResolver.insert(FM1041SubjectProvider.CONTENT_URI, value);
		}
	}

	/**
	 * Serialises the DJs as a JSON array of objects, and a null list gives an empty array. Text
	 * fields pass through getString, so values reported empty are written as empty strings.
	 */
	private static String getDjs(List<FM1041DiscJockey> djs) {
		JSONStringer jsonStringer = new JSONStringer();
		try {
			jsonStringer.array();
			if (djs != null) {
				for (FM1041DiscJockey dj : djs) {
					jsonStringer.object();
					jsonStringer.key("id").value(getString(dj.getId()));
					jsonStringer.key("name").value(getString(dj.getName()));
					jsonStringer.key("gender").value(dj.getGender());
					jsonStringer.key("portrait").value(dj.getPortrait());
					jsonStringer.key("url").value(getString(dj.getUrl()));
					jsonStringer.key("uid").value(getString(dj.getUid()));
					jsonStringer.key("type").value(dj.getType());
					jsonStringer.endObject();
				}
			}
			jsonStringer.endArray();
		} catch (JSONException e1) {
		}
		return jsonStringer.toString();
	}

	/**
	 * Writes one JSON object with the keys subjectId, name, desc and status, the same keys
	 * cuserFm1041Subject reads back.
	 */
	private static String getLatestSubject(FM1041Subject fm1041Subject) {
		JSONStringer jsonStringer = new JSONStringer();
		try {
			jsonStringer.object();
			jsonStringer.key("subjectId").value(getString(fm1041Subject.getSubjectId()));
			jsonStringer.key("name").value(getString(fm1041Subject.getName()));
			jsonStringer.key("desc").value(getString(fm1041Subject.getDesc()));
			jsonStringer.key("status").value(fm1041Subject.getStatus());
			jsonStringer.endObject();
		} catch (JSONException e) {
		}
		return jsonStringer.toString();
	}

	private static String getString(String string) {
		return StringUtils.isEmpety(string) ? "" : string;
	}

	/**
	 * Replaces the table's contents with the given programs. A null or empty list returns early
	 * and leaves the stored rows untouched.
	 */
	public static void saveAll(List<FM1041Program> subjects) {
		if (subjects == null || subjects.isEmpty() || subjects.size() == 0) {
			return;
		}

		FM1041SubjectDB dbHolder = new FM1041SubjectDB(PtaApplication.getApplication());
		SQLiteDatabase db = dbHolder.getWritableDatabase();
		StringBuilder _cloumns = new StringBuilder();
		_cloumns.append("i_id" +",");
		_cloumns.append(Table.LATEST_SUBJECT +",");
		_cloumns.append(Table.DJS + " , ");
		_cloumns.append(Table.P_NAME + " , ");
		_cloumns.append(Table.P_INTERVAL + ", ");
		_cloumns.append(Table.P_IMAGE + " , ");
		_cloumns.append(Table.P_BEGIN + ", ");
		_cloumns.append(Table.P_SORT + ", ");
		_cloumns.append(Table.P_DES);
		// The delete runs inside the transaction, so if an insert throws before
		// setTransactionSuccessful, endTransaction also rolls back the delete and the old rows
		// survive.
		db.beginTransaction();
		db.execSQL("delete  from " + Table.TABLE_NAME);
		try {
			// sort is each program's index in the list. For example, three programs are stored
			// with p_sort 0, 1 and 2, and the p_sort ordering in the queries restores that order.
			int sort = 0;
			for (FM1041Program info : subjects) {
				// bindArgs must follow the column order built in _cloumns. Numbers are bound as
				// text, and SQLite's INTEGER affinity stores numeric text as integers.
				String[] bindArgs = new String[] { info.getProgramId() ,getLatestSubject(info.getActiveSubject()) , getDjs(info.getDJs()), info.getName(),
						info.getInterval()+"", info.getImage(),info.getBegin()+"", sort+"", info.getDesc()};
				
				db.execSQL("insert  into  " + Table.TABLE_NAME + " (" + _cloumns + ")  values(?,?,?,?,?,?,?,?,?)", bindArgs);
				sort++;
			}
		
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * Reads columns by name, so the cursor must contain each column used here, as Table.COLUMNS
	 * does. p_sort and _id are not copied onto the program.
	 */
	public static FM1041Program cuserFM1041Program(Cursor cursor) {
		FM1041Program fm1041News = new FM1041Program();
		fm1041News.setActiveSubject(cuserFm1041Subject(cursor.getString(cursor.getColumnIndex(Table.LATEST_SUBJECT))));
		fm1041News.setDJs(cuserFM1041DiscJockeys(cursor.getString(cursor.getColumnIndex(Table.DJS))));
		fm1041News.setDesc(cursor.getString(cursor.getColumnIndex(Table.P_DES)));
		fm1041News.setImage(cursor.getString(cursor.getColumnIndex(Table.P_IMAGE)));
		fm1041News.setBegin(cursor.getLong(cursor.getColumnIndex(Table.P_BEGIN)));
		fm1041News.setInterval(cursor.getInt(cursor.getColumnIndex(Table.P_INTERVAL)));
		fm1041News.setName(cursor.getString(cursor.getColumnIndex(Table.P_NAME)));
		fm1041News.setProgramId(cursor.getString(cursor.getColumnIndex("i_id")));
		return fm1041News;
	}

	/**
	 * Elements that are not objects are skipped. A missing or mistyped key throws JSONException,
	 * which ends the loop. The DJ being built is dropped, and the DJs parsed before it are
	 * returned.
	 */
	private static List<FM1041DiscJockey> cuserFM1041DiscJockeys(String json) {
		List<FM1041DiscJockey> djs = new ArrayList<FM1041DiscJockey>();
		try {
			JSONArray array = new JSONArray(json);
			if (array != null) {
				JSONObject jsonObject = null;
				for (int index = 0; index < array.length(); index++) {
					jsonObject = array.optJSONObject(index);
					if (jsonObject != null) {
						FM1041DiscJockey dj = new FM1041DiscJockey();
						dj.setGender(jsonObject.getInt("gender"));
						dj.setId(jsonObject.getString("id"));
						dj.setName(jsonObject.getString("name"));
						dj.setPortrait(jsonObject.getString("portrait"));
						dj.setUrl(jsonObject.getString("url"));
						dj.setUid(jsonObject.getString("uid"));
						dj.setType(jsonObject.getInt("type"));
						djs.add(dj);
					}
				}
			}
		} catch (JSONException e) {
		}

		return djs;
	}

	/**
	 * If a key is missing, the exception is swallowed and the subject keeps only the fields set
	 * before it, in the order desc, name, status, subjectId.
	 */
	private static FM1041Subject cuserFm1041Subject(String json) {
		FM1041Subject fm1041Subject = new FM1041Subject();
		try {
			JSONObject jsonObject = new JSONObject(json);
			fm1041Subject.setDesc(jsonObject.getString("desc"));
			fm1041Subject.setName(jsonObject.getString("name"));
			fm1041Subject.setStatus(jsonObject.getInt("status"));
			fm1041Subject.setSubjectId(jsonObject.getString("subjectId"));
		} catch (JSONException e) {
		}

		return fm1041Subject;
	}

	/**
	 * Loads every stored program in p_sort order. Each program gets its row position as its sort
	 * key, or -100 when its p_time to p_interval window contains FM1041ProgramSort.getSortKey().
	 * For example, with a key of 600, a row with p_time 540 and p_interval 660 gets -100. An empty
	 * table or a null cursor gives an empty list.
	 */
	public static  List<FM1041Program> queryAll() {
		List<FM1041Program> skinInfos = new ArrayList<FM1041Program>();

		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();

		Cursor cursor = contentResolver.query(FM1041SubjectProvider.CONTENT_URI, Table.COLUMNS, null, null,
				Table.P_SORT + " asc ");

		if (cursor != null && cursor.moveToFirst()) {
			FM1041Program proInfo ;
			
			int i=0 ;
			int current = FM1041ProgramSort.getSortKey();
			do {
				proInfo =  cuserFM1041Program(cursor);
				// the program on air right now is sorted to the front
				if(proInfo.getBegin()<=current && proInfo.getInterval()>=current){
					proInfo.setSortKey(-100);
				}else{
					proInfo.setSortKey(i);
				}
				
				// i also advances for rows given -100, so later rows keep their true positions.
				i++;
				skinInfos.add(proInfo);
				
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return skinInfos;
	}
	
	/**
	 * Turns the current time into minutes since midnight. For example, 14:30 gives 14*60+30 = 870,
	 * and the query matches rows with p_time <= 870 and p_interval >= 870. The text argument is
	 * compared numerically against the INTEGER columns. The limit in the sort clause keeps only
	 * the lowest p_sort match, and no match returns null.
	 */
	public static FM1041Program getCurrentProgram(){
		Calendar calendar  = Calendar.getInstance() ;
		int value = calendar.get(Calendar.HOUR_OF_DAY)*60;
		int minius = calendar.get(Calendar.MINUTE);
		String current = (value+minius)+"" ;
		FM1041Program proInfo =  null ;
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(FM1041SubjectProvider.CONTENT_URI, Table.COLUMNS, Table.P_BEGIN+"<=? and " +Table.P_INTERVAL +">=? ", new String[]{current ,current}, Table.P_SORT + " asc limit 1 offset 0 ");

		if (cursor != null && cursor.moveToFirst()) {
					proInfo =  cuserFM1041Program(cursor);
		}

		if (cursor != null) {
			cursor.close();
		}
		return proInfo;
				
	}
	
	/**
	 * Returns the first row for programId in p_sort order, or null when none matches. programId+""
	 * turns a null id into the argument "null".
	 */
	public static FM1041Program  query(String programId) {
		FM1041Program fm1041Programe = null ;

		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();

		Cursor cursor = contentResolver.query(FM1041SubjectProvider.CONTENT_URI, Table.COLUMNS, "i_id" +" =? ", new String[]{programId+""},
				Table.P_SORT + " asc ");

		if (cursor != null && cursor.moveToFirst()) {

			fm1041Programe = cuserFM1041Program(cursor);
		}

		if (cursor != null) {
			cursor.close();
		}

		return fm1041Programe ;
	}


}
