/*
 * Constants shared by the providers: the base authority each CONTENT_URI extends, two codes, and
 * cursor MIME prefixes.
 */
package com.drarazo.pta.db;

public interface Authority {

	public static final String AUTHORITY = "com.drarazo.pta.providers";

	public static final int ALL = 0x01;
	public static final int SINGLE = 0x02;

	public static final String DIR = "vnd.android.cursor.dir/";
	public static final String ITEM = "vnd.android.cursor.item/";

}
