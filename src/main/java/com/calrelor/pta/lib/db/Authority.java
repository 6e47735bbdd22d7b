/*
 * Constants for a content provider: MIME prefixes for list and item results, match codes, and the
 * authority.
 */
package com.calrelor.pta.lib.db;

public interface Authority {
	
	String DIR ="vnd.android.cursor.dir/";
	
	String ITEM ="vnd.android.cursor.item/";
	
	int ALL=1;
	
	int SINGLE =2;
	
	String AUTHORITY  = "com.calrelor.pta.providers";

}
