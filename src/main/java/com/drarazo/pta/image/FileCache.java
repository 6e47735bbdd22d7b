/*
 * Adapts the parent FileCache's folders to this program. Each CacheDir constant maps by name onto
 * the parent's constant, and the lookups pass the application as the Context, so callers need
 * none.
 */
package com.drarazo.pta.image;

import com.drarazo.pta.boot.PtaApplication;

import java.io.File;

/**
 * The radio program's file cache (com.drarazo.jglh.misc.FileCache): the same folders, named by this
 * program's CacheDir, whose files it finds with no Context.
 */
public class FileCache extends com.drarazo.jglh.misc.FileCache {

	/**
	 * The folders of the cache; each is the radio program's folder of the same name.
	 */
	public enum CacheDir {
		DIR_PIC, DIR_PTT;

		com.drarazo.jglh.misc.FileCache.CacheDir radio() {
			// The lookup uses valueOf by name, so every constant here needs a parent constant of
			// the same name; otherwise it throws IllegalArgumentException.
			return com.drarazo.jglh.misc.FileCache.CacheDir.valueOf(name());
		}

		/**
		 * The path of fileName in cacheDir.
		 */
		public static String getFilePath(CacheDir cacheDir, String fileName) {
			return com.drarazo.jglh.misc.FileCache.CacheDir.getFilePath(PtaApplication.getApplication(), cacheDir.radio(), fileName);
		}
	}

	/**
	 * Where fileName is kept in cacheDir (the file need not exist).
	 */
	public File getFile(String fileName, CacheDir cacheDir) {
		// Delegates to the parent's getFile, with the application as Context and the mapped
		// folder.
		return getFile(PtaApplication.getApplication(), fileName, cacheDir.radio());
	}
}
