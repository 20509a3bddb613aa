package com.talvatia.lite.utils;

import java.io.File;

/**
 * File helpers used around database import and export. Failures are logged, never thrown.
 */
public class FileManager {
	private static final String TAG = "FileManager";

	/**
	 * Deletes the files directly in dir whose name contains nameContains (e.g. "journal").
	 */
	public static void deleteFiles(File dir, String nameContains) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().contains(nameContains)) {
				if (!file.delete()) {
					Log.e(TAG, "deleteFiles, cannot delete " + file);
				}
			}
		}
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Moves from to to. When a plain rename fails (e.g. across file systems), the file is copied
	 * and the source deleted.
	 */
	public static boolean fileRename(String from, String to) {
		File src = new File(from);
		File dst = new File(to);
		if (src.renameTo(dst)) {
			return true;
		}
		Utils.fileCopy(from, to);
		if (dst.exists() && dst.length() == src.length()) {
			src.delete();
			return true;
		}
		Log.e(TAG, "fileRename failed, from : " + from + ", to : " + to);
		return false;
	}
}
