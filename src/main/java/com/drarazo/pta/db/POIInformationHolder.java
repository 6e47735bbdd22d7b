/*
 * Stores points of interest in a SQLite table reached through POIInformationProvider.CONTENT_URI,
 * with every field kept as text. saveOrUpdate writes a POIInformation under a POI_DataFilter code
 * and stamps it with the current time. queryAll, getRoutePoiInfos and query read rows back newest
 * first, turning each row into a POIInformation through cuserPOIInformation. delete either removes
 * rows outright or only moves them to the DELETE code, so a favourite can be hidden while its data
 * stays in the table. creater holds the create statement for the table.
 */
package com.drarazo.pta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.Protocol.POI.POIInformation;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.mode.RoutePoiInfo;

import java.util.ArrayList;
import java.util.List;

public class POIInformationHolder {

	/**
	 * Codes stored in the DATA_TYPE column that sort saved POIs into favourites and deleted ones;
	 * delete treats ALL's -1 as removing the rows whatever their code.
	 */
	public static enum POI_DataFilter {
		ALL(-1), FAVORITIES(1), DELETE(2);

		public int index;

		POI_DataFilter(int index) {
			this.index = index;
		}

		/**
		 * Maps a stored code back to its constant, and any unknown code falls back to FAVORITIES:
		 * for example, valueBy(7) returns FAVORITIES while valueBy(2) returns DELETE.
		 */
		public static POI_DataFilter valueBy(int index) {
			POI_DataFilter dataType = POI_DataFilter.FAVORITIES;
			if (index == ALL.index) {
				dataType = POI_DataFilter.ALL;
			} else if (index == FAVORITIES.index) {
				dataType = POI_DataFilter.FAVORITIES;
			} else if (index == DELETE.index) {
				dataType = POI_DataFilter.DELETE;
			}
			return dataType;
		}
	}

	/**
	 * Column names shared by the create statement, the queries and POIInformationProvider; i_id
	 * holds the POI id and i_cuid the id passed in as cuid.
	 */
	public static interface Table extends InfoHolderMaster.DBTableMaster {
		String TABLE_NAME = "pta_" + "poi_infomation_tb";
		String KIND = "i_type";// 表对行的影射

		String NAME = "i_name";// 表对行的影射

		String IMAGE = "i_image";// 表对行的影射

		String WWW = "i_www";

		String POPU = "i_popu";

		String APPEND = "i_append";

		String ADDRESSS = "i_address";

		String LAT = "i_lat";

		String LNG = "i_lng";

		String TIME = "i_time";

		String DATA_TYPE = "i_poi_data_type";

		/**
		 * Projection used by all three queries here, and cuserPOIInformation looks each column up
		 * in it by name rather than by position.
		 */
		String COLUMNS[] = { "_id", "i_id", "i_cuid", KIND, NAME, IMAGE, WWW, POPU, APPEND, ADDRESSS, LAT, LNG, TIME, DATA_TYPE };

	}

	/**
	 * Every column is declared varchar, so latitude, longitude, time and data type are all stored
	 * as text; the autoincrement _id is the only integer key.
	 */
	public static void creater(SQLiteDatabase db) {
		StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append("i_id" + " varchar(50) , ");
		createSQL.append("i_cuid" + " varchar(20), ");
		createSQL.append(Table.KIND + " varchar(2), ");
		createSQL.append(Table.NAME + " varchar(50), ");
		createSQL.append(Table.IMAGE + " varchar(200) ,");
		createSQL.append(Table.WWW + " varchar(50) ,");
		createSQL.append(Table.POPU + " varchar(200), ");
		createSQL.append(Table.APPEND + " varchar(200),");
		createSQL.append(Table.ADDRESSS + " varchar(200),");
		createSQL.append(Table.LAT + " varchar(50),");
		createSQL.append(Table.LNG + " varchar(50),");
		createSQL.append(Table.TIME + " varchar(50),");
		createSQL.append(Table.DATA_TYPE + " varchar(50)");
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}

	public static void saveOrUpdate(POIInformation info, POI_DataFilter dataFilter, String cuid) {
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();

		ContentValues values = new ContentValues();// 键值对，无所谓顺
		// Overwrites the caller's uid with cuid before building the row, so the object passed in
		// also ends up carrying cuid.
		info.setUid(cuid);
		// Concatenating with an empty string turns each value into text, so a null field is stored
		// as the text "null".
		values.put("i_id", info.getPid() + "");
		values.put("i_cuid", info.getUid() + "");
		values.put(Table.KIND, info.getkind() + "");
		values.put(Table.NAME, info.getName() + "");
		values.put(Table.IMAGE, info.getImage() + "");
		values.put(Table.WWW, info.getWww() + "");
		values.put(Table.POPU, info.getPopu() + "");
		values.put(Table.APPEND, info.getAppend() + "");
		values.put(Table.ADDRESSS, info.getAddress() + "");
		// Latitude comes from the point's y and longitude from its x, and cuserPOIInformation
		// reads them back the same way round.
		values.put(Table.LAT, info.getLoc().y + "");
		values.put(Table.LNG, info.getLoc().x + "");
		// Save time in milliseconds; every read orders by this column descending, so the most
		// recently saved row comes first.
		values.put(Table.TIME, System.currentTimeMillis() + "");
		values.put(Table.DATA_TYPE, dataFilter.index);

		// The update matches on i_id alone, so a row with this pid is rewritten whatever its cuid
		// or data type, which includes moving it to the new filter code. A new row is inserted
		// only when no row matched.
		int rows = contentResolver.update(//
				POIInformationProvider.CONTENT_URI, //
				values, //
				"i_id" + " =? ", //
				new String[] { info.getPid() });

		if (rows <= 0) {
			contentResolver.insert(POIInformationProvider.CONTENT_URI, values);
		}
	}

	/**
	 * Reads the row at the cursor's current position, so the caller must already have moved the
	 * cursor onto a row. Coordinates are read with getLong, and TIME and DATA_TYPE are not copied
	 * into the result.
	 */
	public static POIInformation cuserPOIInformation(Cursor cursor) {
		String uid = cursor.getString(cursor.getColumnIndex("i_cuid"));
		String pid = cursor.getString(cursor.getColumnIndex("i_id"));
		String name = cursor.getString(cursor.getColumnIndex(Table.NAME));
		String kind = cursor.getString(cursor.getColumnIndex(Table.KIND));
		String image = cursor.getString(cursor.getColumnIndex(Table.IMAGE));
		String www = cursor.getString(cursor.getColumnIndex(Table.WWW));
		String popu = cursor.getString(cursor.getColumnIndex(Table.POPU));
		final Point loc = new Point();
		loc.y = cursor.getLong(cursor.getColumnIndex(Table.LAT));
		loc.x = cursor.getLong(cursor.getColumnIndex(Table.LNG));
		String append = cursor.getString(cursor.getColumnIndex(Table.APPEND));
		String address = cursor.getString(cursor.getColumnIndex(Table.ADDRESSS));

		POIInformation info = new POIInformation(uid, pid, name, kind, image, www, popu, loc, append);
		info.setAddress(address);
		return info;
	}

	/**
	 * Returns all rows whose DATA_TYPE equals the filter code, newest first; a null cursor or no
	 * matches gives an empty list rather than null.
	 */
	public static List<POIInformation> queryAll(String cuid, POI_DataFilter dataFilter) {

		List<POIInformation> poiInfos = new ArrayList<POIInformation>();
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(POIInformationProvider.CONTENT_URI//
				, Table.COLUMNS//
				, Table.DATA_TYPE + "=? "//
				, new String[] { dataFilter.index + "" }//
				, Table.TIME + " DESC ");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				poiInfos.add(cuserPOIInformation(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return poiInfos;
	}

	/**
	 * Same newest-first read, limited to the FAVORITIES code, with each POIInformation wrapped in
	 * a RoutePoiInfo.
	 */
	public static List<RoutePoiInfo> getRoutePoiInfos(String cuid) {
		List<RoutePoiInfo> poiInfos = new ArrayList<RoutePoiInfo>();
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(POIInformationProvider.CONTENT_URI//
				, Table.COLUMNS//
				, Table.DATA_TYPE + "=? "//
				, new String[] { POI_DataFilter.FAVORITIES.index + "" }//
				, Table.TIME + " DESC ");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				poiInfos.add(new RoutePoiInfo(cuserPOIInformation(cursor)));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return poiInfos;
	}

	/**
	 * Filter code, pid and cuid must all match. Returns the newest such row, or null when there is
	 * none.
	 */
	public static POIInformation query(String pid, String cuid, POI_DataFilter dataFilter) {
		POIInformation skinInfo = null;
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(POIInformationProvider.CONTENT_URI//
				, Table.COLUMNS//
				, Table.DATA_TYPE + "=? and " + "i_id" + "=? and " + "i_cuid" + "=? "//
				, new String[] { dataFilter.index + "", pid, cuid }//
				, Table.TIME + " DESC ");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				skinInfo = cuserPOIInformation(cursor);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return skinInfo;
	}

	public static void delete(//
			String pid//
			, String cuid//
			, POI_DataFilter dataFilter) {
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		// ALL removes every row for this pid and cuid whatever its code. Any other filter is a
		// soft delete that rewrites rows with that code to DELETE: for example, delete(pid, cuid,
		// FAVORITIES) changes 1 to 2, so queryAll(FAVORITIES) stops returning the row and
		// queryAll(DELETE) starts to.
		if (dataFilter.index == POI_DataFilter.ALL.index) {
			contentResolver.delete(POIInformationProvider.CONTENT_URI//
					, "i_id" + "=? " + " and " + "i_cuid" + "=? "//
					, new String[] { pid, cuid });
		} else {
			ContentValues values = new ContentValues();
			values.put(Table.DATA_TYPE, POI_DataFilter.DELETE.index);
			contentResolver.update(POIInformationProvider.CONTENT_URI,//
					values,//
					"i_id" + "=?" + " and " + Table.DATA_TYPE + "=? " + " and " + "i_cuid" + "=? ",//
					new String[] { pid, dataFilter.index + "", cuid }//
			);
		}

	}

}
