/*
 * Maps rounded coordinates to address text in a concurrent map, so lookups and stores from
 * different threads need no locking.
 */
package com.drarazo.pta.gis;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The addresses of places looked up so far, by their lon/lat to five decimals (about a metre).
 */
public class BuAddressMemoryCache {

	private final Map<String, String> addresses = new ConcurrentHashMap<String, String>();

	static String key(double x, double y) {
		// Locale.US keeps the decimal point a dot; (116.123456, 39.9) gives "116.12346_39.90000".
		return String.format(Locale.US, "%.5f_%.5f", x, y);
	}

	String get(double x, double y) {
		return addresses.get(key(x, y));
	}

	void put(double x, double y, String address) {
		addresses.put(key(x, y), address);
	}
}
