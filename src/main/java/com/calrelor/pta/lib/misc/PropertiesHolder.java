/*
 * Loads one Properties from the asset file on the first lookup and answers every later key from
 * that shared copy. load is synchronized, so two threads that both make a first call still read
 * the file only once.
 */
package com.calrelor.pta.lib.misc;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of both programs (server hosts, limits, sharing keys), read once from the asset
 * settings.properties. The readers have no Context at hand (static initialisers, the
 * application's onCreate), so the file is opened through the process's application.
 */
public final class PropertiesHolder {

	static final String FILE = "settings.properties";

	private static Properties properties;

	private PropertiesHolder() {
	}

	/**
	 * The value of key, or null when the file has none.
	 */
	public static String getValue(String key) {
		return load().getProperty(key);
	}

	public static int getIntValue(String key) {
		// The key must exist and hold a number: a missing key throws NullPointerException, and
		// text such as "abc" throws NumberFormatException. Blanks around a value such as "30 " are
		// trimmed first.
		return Integer.parseInt(getValue(key).trim());
	}

	public static long getLongValue(String key) {
		return Long.parseLong(getValue(key).trim());
	}

	private static synchronized Properties load() {
		if (properties == null) {
			Properties p = new Properties();
			try {
				InputStream in = currentApplication().getAssets().open(FILE);
				try {
					p.load(in);
				} finally {
					// The close is in finally so the asset stream is released even when parsing
					// fails.
					in.close();
				}
			} catch (IOException e) {
				// A missing or unreadable file is fatal. Nothing is cached in that case, so a
				// later call tries the file again.
				throw new IllegalStateException("cannot read assets/" + FILE, e);
			}
			properties = p;
		}
		return properties;
	}

	/**
	 * ActivityThread.currentApplication(): the application of this process, set before its
	 * onCreate runs.
	 */
	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
