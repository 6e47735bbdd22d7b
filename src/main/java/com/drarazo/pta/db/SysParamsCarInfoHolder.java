/*
 * Keeps a table of cars, each with an id, brand, sn, oil and image, reached through
 * SysParamsCarInfoProvider.CONTENT_URI. saveOrUpdate writes one CarInformation keyed by i_id.
 * count, queryAll, query and getSns read rows back, mostly through cursorInfo. getBrands collapses
 * the brand column into a sorted list of distinct names.
 */
package com.drarazo.pta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarazo.pta.Protocol.Platform.CarInformation;
import com.drarazo.pta.boot.PtaApplication;
import com.calrelor.pta.lib.misc.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SysParamsCarInfoHolder implements InfoHolderMaster{

	public static interface Table extends DBTableMaster {
		String TABLE_NAME = "car_info_tab";

		String BRAND = "brand";
		String SN = "sn";
		String OIL = "oil";
		String IMAGE = "image";

		/**
		 * The projection leaves out _id, so rows come back without their table key; reads find
		 * columns by name, not by position.
		 */
		String COLUMNS[] = { "i_id", BRAND ,SN, OIL,IMAGE };

	}

	public static void creater(SQLiteDatabase db) {
		StringBuffer createSQL = new StringBuffer(" CREATE TABLE IF NOT EXISTS ");
		createSQL.append(Table.TABLE_NAME);
		createSQL.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createSQL.append("i_id"+" varchar(50),");
		createSQL.append(Table.BRAND+" varchar(50),");
		createSQL.append(Table.SN+" varchar(20),");
		createSQL.append(Table.OIL+" varchar(20),");
		createSQL.append(Table.IMAGE+" varchar(50)");
		createSQL.append(" )");
		db.execSQL(createSQL.toString());
	}

	
	/**
	 * Counts every row by fetching the full projection; a null cursor gives 0.
	 */
	public static int count() {
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(SysParamsCarInfoProvider.CONTENT_URI//
				, Table.COLUMNS//
				, null//
				, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public static List<CarInformation> queryAll() {

		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(SysParamsCarInfoProvider.CONTENT_URI//
				, Table.COLUMNS//
				, null//
				, null, null);

		List<CarInformation> carInformations = new ArrayList<CarInformation>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				carInformations.add(cursorInfo(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return carInformations;
	}

	/**
	 * Copies the five mapped columns of the current row into a new CarInformation, so the cursor
	 * must already sit on a row.
	 */
	private static CarInformation	cursorInfo(Cursor cursor) {
		CarInformation carInfo = new CarInformation();
		carInfo.setBrand(cursor.getString(cursor.getColumnIndex(Table.BRAND)));
		carInfo.setId(cursor.getString(cursor.getColumnIndex("i_id")));
		carInfo.setImage(cursor.getString(cursor.getColumnIndex(Table.IMAGE)));
		carInfo.setOil(cursor.getString(cursor.getColumnIndex(Table.OIL)));
		carInfo.setSn(cursor.getString(cursor.getColumnIndex(Table.SN)));
		return carInfo;
	}
	
	/**
	 * 获得品牌列表
	 * */
	public static List<String>	getBrands(){
		// Reads only the brand column. The i_id order is lost once names go into the HashSet,
		// which also drops exact duplicates.
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(SysParamsCarInfoProvider.CONTENT_URI//
				, new String[]{Table.BRAND}//
				, null//
				,null//
				, "i_id"+" ASC ");
		
		Set<String> brands = new HashSet<String>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				brands.add(cursor.getString(cursor.getColumnIndex(Table.BRAND)));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		// Re-sorted case-insensitively by BrandComparator, so {"bmw", "Audi"} becomes [Audi, bmw].
		// "BMW" and "bmw" stay as two entries because the set compares them case-sensitively.
		List<String> rst = new ArrayList<String>(brands);
		Collections.sort(rst, new BrandComparator());
		return rst;
	}
	
	/**
	 * Returns the first row with this i_id, or an empty CarInformation rather than null when
	 * nothing matches, so a miss cannot be detected by a null check.
	 */
	public static CarInformation query(String id){
		ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
		Cursor cursor = contentResolver.query(SysParamsCarInfoProvider.CONTENT_URI//
				, Table.COLUMNS//
				, "i_id"+" =? "//
				,	new String[] { id+"" }//
				,	"i_id" + " ASC ");
		CarInformation carInformation = new CarInformation() ;
		if(cursor!=null&&cursor.moveToFirst()){
			carInformation = cursorInfo( cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return carInformation;
	}
	
	/**
	 * 根据车辆品牌获得车辆型号
	 * */
	public static List<CarInformation> getSns(String brand){
		// When a brand is given, returns the rows of that exact brand in i_id order, mapped the
		// same way as cursorInfo. When StringUtils.isEmpety accepts the brand, it returns every
		// car through queryAll, which sets no order.
		List<CarInformation> carInformations ;
		if(StringUtils.isEmpety(brand)){
			carInformations = queryAll();
		}else{
			ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
			Cursor cursor = contentResolver.query(SysParamsCarInfoProvider.CONTENT_URI//
					, Table.COLUMNS//
					, Table.BRAND+" =? "//
					,	new String[] { brand+"" }//
					, "i_id"+" ASC ");
			carInformations = new ArrayList<CarInformation>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CarInformation carInfo = new CarInformation();
					carInfo.setBrand(cursor.getString(cursor.getColumnIndex(Table.BRAND)));
					carInfo.setId(cursor.getString(cursor.getColumnIndex("i_id")));
					carInfo.setImage(cursor.getString(cursor.getColumnIndex(Table.IMAGE)));
					carInfo.setOil(cursor.getString(cursor.getColumnIndex(Table.OIL)));
					carInfo.setSn(cursor.getString(cursor.getColumnIndex(Table.SN)));
					carInformations.add(carInfo);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return carInformations ;
	}
	
	/**
	 * A null carInfo is ignored. The update matches on i_id, and the values are inserted as a new
	 * row only when the update changed no row, so repeated saves of one id do not add rows.
	 */
	public static void saveOrUpdate(CarInformation carInfo) {
		if(carInfo!=null){
			ContentResolver contentResolver = PtaApplication.getApplication().getContentResolver();
			ContentValues values = new ContentValues();
			values.put("i_id", carInfo.getId());
			values.put(Table.BRAND, carInfo.getBrand());
			values.put(Table.SN, carInfo.getSn());
			values.put(Table.OIL,carInfo.getOil());
			values.put(Table.IMAGE, carInfo.getImage());
			
			int row = contentResolver.update(SysParamsCarInfoProvider.CONTENT_URI, 
					values, 
					"i_id"+"=? ", 
					new String[]{carInfo.getId()+""});
			if(row<1){
				contentResolver.insert(SysParamsCarInfoProvider.CONTENT_URI, values);
			}
		}
	}
	
	/**
	 * Orders brands by their lower-cased forms, so "audi" sorts before "BMW" even though plain
	 * compareTo puts "B" before "a"; names that differ only in case compare equal.
	 */
	public static class BrandComparator implements Comparator<String>{
		@Override
		public int compare(String element1, String element2) {
			String  lower1 =  element1.toLowerCase();
			String  lower2 =  element2.toLowerCase();
			return lower1.compareTo(lower2);
		}
		
	}

}
