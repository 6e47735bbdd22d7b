/*
 * Deletes folder trees depth first, so each folder is already empty when it is removed.
 */
package com.drarazo.pta.misc;

import java.io.File;

/**
 * Empties cache folders.
 */
public final class FileDeleteHolder {

	private FileDeleteHolder() {
	}

	/**
	 * Deletes everything under path; the folder itself too when deleteThisPath. A path that does
	 * not exist is left alone.
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null when the folder can't be read; its contents are then skipped.
			if (children != null) {
				for (File child : children) {
					// Children are always deleted themselves; only the top path follows
					// deleteThisPath, so a plain file passed with false stays.
					deleteFolderFile(child.getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath && file.exists()) {
			file.delete();
		}
	}
}
