/*
 * Saves a user's routes through MyRouteInfoProvider. The start and end RoadInformation of each
 * route are stored as JSON text built by obj2Json and read back by json2Obj, while the route JSON
 * is stored as given. saveOrUpdate upserts by ID and stamps MODIFY_TIME. queryAll and
 * getRoutePoiInfos list a user's rows newest _ID first, and the latter also returns each modify
 * time as the search time. query fetches one route, and delete and deleteAll remove rows.
 */
package com.drarazo.pta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.Protocol.Navigation.RoadInformation;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.mode.MyRouteInfo;
import com.drarazo.pta.mode.RoutePoiInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MyRouteInfoHolder {

	/**
	 * LENGTH, TIME and MODIFY_TIME are declared varchar, which gives them TEXT affinity in SQLite;
	 * the readers recover numbers with getDouble and getLong, which convert the stored text.
	 */
	public static void creater(SQLiteDatabase db) {

		StringBuffer createSQL = new StringBuffer(
				" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" ( " + Table._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append(Table.ID + "  varchar(50) , ");
		createSQL.append(Table.CUID + "  varchar(20), ");
		createSQL.append(Table.BEGIN_JSON + "  TEXT,");
		createSQL.append(Table.END_JSON + "  TEXT,");
		createSQL.append(Table.ROUTE_JSON + "  TEXT ," );
		createSQL.append(Table.LENGTH + "  varchar(20), ");
		createSQL.append(Table.MODIFY_TIME + "  varchar(30), ");
		createSQL.append(Table.TIME + "  varchar(20) " );
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}

	 /**
	  * COLUMNS includes MODIFY_TIME so getRoutePoiInfos can read it from the same projection as
	  * queryAll.
	  */
	 public static interface Table extends InfoHolderMaster.DBTableMaster {
		 
		String TABLE_NAME = "pta_poi_myroute_tb";
		String BEGIN_JSON = "i_start_json";
		String END_JSON = "i_end_json";
		String ROUTE_JSON = "i_json";
		String LENGTH = "i_length";
		String TIME = "i_time";
		String MODIFY_TIME = "modify_time";
			
		String[] COLUMNS = { Table._ID, Table.ID, Table.CUID, Table.BEGIN_JSON,
				Table.END_JSON,Table.ROUTE_JSON,Table.LENGTH,Table.TIME, Table.MODIFY_TIME
			
				};
	}


	
	/**
	 * Produces an object with id, name, length, speed, direction and a points array. Example: a
	 * single point (1.5, 2.5) yields "points":[{"x":1.5,"y":2.5}]. road and its point list must be
	 * non-null. A JSONException, such as one from a NaN coordinate, is only printed, and the
	 * returned text may be incomplete.
	 */
	public static String obj2Json(RoadInformation road) {

		JSONStringer json = new JSONStringer();
		try {
			json.object();
			
			json.key("id").value(road.getId());
			json.key("name").value(road.getName());
			json.key("length").value(road.getLength());
			json.key("speed").value(road.getSpeed());
			json.key("direction").value(road.getDirection());

			// Points are written in list order, and json2Obj restores that same order.
			json.key("points").array();
			for (Point point : road.getPoints()) {
				json.object();
				json.key("x").value(point.getX());
				json.key("y").value(point.getY());
				json.endObject();

			}
			json.endArray();

			json.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();

	}

	/**
	 * Reads exactly the keys obj2Json writes. On malformed text or a missing key, the exception is
	 * only printed, and the road is returned with just the fields set before the failure.
	 */
	public static RoadInformation json2Obj(String json) {

		RoadInformation road = new RoadInformation();
		try {
			JSONObject jsonRoad = new JSONObject(json);
			road.setId(jsonRoad.getString("id"));
			road.setName(jsonRoad.getString("name"));
			// getInt accepts any JSON number and truncates a fractional one, so a length of 12.7
			// becomes 12.
			road.setLength(jsonRoad.getInt("length"));
			road.setSpeed(jsonRoad.getDouble("speed"));
			road.setDirection(jsonRoad.getInt("direction"));

			JSONArray jsonPoints = jsonRoad.getJSONArray("points");

			List<Point> points = new LinkedList<Point>();
			for (int j = 0; j < jsonPoints.length(); j++) {

				JSONObject jsonPoint = jsonPoints.getJSONObject(j);
				Point p = new Point();
				p.setX(jsonPoint.getDouble("x"));
				p.setY(jsonPoint.getDouble("y"));
				points.add(p);

			}

			road.setPoints(points);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return road;

	}


	/**
	 * The ID and CUID are stored through string concatenation, so a null becomes the text "null".
	 * The update matches on ID alone, unlike query and delete, which also match CUID. When no row
	 * is updated, the same values are inserted.
	 */
	public static void saveOrUpdate(MyRouteInfo info) {

		ContentResolver contentResolver = PtaApplication.getApplication()
				.getContentResolver();
		ContentValues contentValues = new ContentValues();

		contentValues.put(Table.ID, info.getId() + "");
		contentValues.put(Table.CUID, info.getCuid() + "");
		
		contentValues.put(Table.BEGIN_JSON, obj2Json(info.getStart()));
		contentValues.put(Table.END_JSON,  obj2Json(info.getEnd()));
		
		contentValues.put(Table.ROUTE_JSON,  info.getRouteJson());
		
		contentValues.put(Table.LENGTH,  info.getLength());
		contentValues.put(Table.TIME,  info.getTime());
		// Refreshed on every save, so an update also moves the search time that getRoutePoiInfos
		// reports.
		contentValues.put(Table.MODIFY_TIME,  System.currentTimeMillis());
		
		int count = contentResolver.update(MyRouteInfoProvider.CONTENT_URI,
				contentValues, Table.ID + " =? ",
				new String[] { info.getId() });

		if (count <= 0) {
			contentResolver.insert(MyRouteInfoProvider.CONTENT_URI,
					contentValues);
		}

	}
	
	/**
	 * Maps one row by column name and decodes start and end through json2Obj; it doesn't read _ID
	 * or MODIFY_TIME and leaves the cursor position unchanged.
	 */
	public static MyRouteInfo cuserMyRouteInfo(Cursor cursor){
		
		String id = cursor.getString(cursor.getColumnIndex(Table.ID));
		String cuid = cursor.getString(cursor.getColumnIndex(Table.CUID));
		
		String start = cursor.getString(cursor.getColumnIndex(Table.BEGIN_JSON));
		String end = cursor.getString(cursor.getColumnIndex(Table.END_JSON));
		
		String routeJson = cursor.getString(cursor.getColumnIndex(Table.ROUTE_JSON));
		double length = cursor.getDouble(cursor.getColumnIndex(Table.LENGTH));
		double time = cursor.getDouble(cursor.getColumnIndex(Table.TIME));
		
		return new MyRouteInfo(id, cuid, json2Obj(start), json2Obj(end), length, time, routeJson);
	}

	/**
	 * Orders by _ID descending, so the most recently inserted route comes first; an update keeps
	 * its row's _ID and therefore its place. No match gives an empty list.
	 */
	public static List<MyRouteInfo> queryAll(String cuid) {
		
		List<MyRouteInfo> poiInfos = new ArrayList<MyRouteInfo>();
		ContentResolver contentResolver = PtaApplication.getApplication()
				.getContentResolver();

		
		Cursor cursor = contentResolver.query(MyRouteInfoProvider.CONTENT_URI,
				Table.COLUMNS,
				Table.CUID + "=? ", new String[] {cuid},
				" " + Table._ID + "  DESC ");

		if (cursor !=null && cursor.moveToFirst()) {
			do {
				
                poiInfos.add(cuserMyRouteInfo(cursor));
				
				
			} while (cursor.moveToNext());
		}
        
		
        if(cursor != null){
        	cursor.close();
        }
		
		
		return poiInfos;
	}
	/**
	 * Runs the same query as queryAll but wraps each route in a RoutePoiInfo, and parses
	 * MODIFY_TIME with getLong to give its search time.
	 */
	public static List<RoutePoiInfo> getRoutePoiInfos(String cuid) {
		
		List<RoutePoiInfo> poiInfos = new ArrayList<RoutePoiInfo>();
		ContentResolver contentResolver = PtaApplication.getApplication()
				.getContentResolver();

		
		Cursor cursor = contentResolver.query(MyRouteInfoProvider.CONTENT_URI,
				Table.COLUMNS,
				Table.CUID + "=? ", new String[] {cuid},
				" " + Table._ID + "  DESC ");

		if (cursor !=null && cursor.moveToFirst()) {
			do {
				
                RoutePoiInfo info = new RoutePoiInfo(cuserMyRouteInfo(cursor));
                info.setSearchTime(cursor.getLong(cursor.getColumnIndex(Table.MODIFY_TIME)));
                poiInfos.add(info);
				
			} while (cursor.moveToNext());
		}
        
		
        if(cursor != null){
        	cursor.close();
        }
		
		
		return poiInfos;
	}

	/**
	 * Returns null when no row matches; if several share the id and cuid, the first one in TIME
	 * DESC order is returned.
	 */
	public static MyRouteInfo query(String id, String cuid) {

		MyRouteInfo skinInfo = null;

		ContentResolver contentResolver = PtaApplication.getApplication()
				.getContentResolver();

		Cursor cursor = contentResolver.query(MyRouteInfoProvider.CONTENT_URI,
				Table.COLUMNS, Table.ID + "=? and " + Table.CUID + "=? ",
				new String[] { id,cuid }, Table.TIME + " DESC ");

		if (cursor !=null && cursor.moveToFirst()) {
			skinInfo = cuserMyRouteInfo(cursor);
		}
		if(cursor != null){
			cursor.close();
		}

		return skinInfo;
	}
	
	/**
	 * Returns the number of rows removed for this user, 0 when there were none.
	 */
	public static int deleteAll(String cuid) {

		ContentResolver contentResolver = PtaApplication.getApplication()
				.getContentResolver();
		return contentResolver.delete(MyRouteInfoProvider.CONTENT_URI,
				 Table.CUID + "=? ", new String[] { cuid });
	}

	/**
	 * Removes only a row matching both id and cuid and returns the count deleted.
	 */
	public static int delete(String id, String cuid) {

		ContentResolver contentResolver = PtaApplication.getApplication()
				.getContentResolver();
		return contentResolver.delete(MyRouteInfoProvider.CONTENT_URI, Table.ID + "=? "
				+ " and " + Table.CUID + "=? ", new String[] { id, cuid });
	}

}
