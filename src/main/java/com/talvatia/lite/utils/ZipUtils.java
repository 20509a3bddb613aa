/*
 * Extracts a zip archive into a folder, making folders as the entries need them and refusing any
 * entry whose resolved path leaves that folder; also deletes a folder tree depth-first.
 */
package com.talvatia.lite.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/**
	 * Extracts zipFile into destDir, keeping the entry names. An entry whose path would end up
	 * outside destDir is refused with an IOException.
	 */
	public static void unzip(String zipFile, String destDir) throws IOException {
		File dest = new File(destDir);
		dest.mkdirs();
		String destRoot = dest.getCanonicalPath();
		// Checking against the root plus a separator keeps a sibling such as "out2" from passing
		// as inside "out".
		String destPath = destRoot + File.separator;

		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				// Canonical paths resolve ".." parts, so "../x" is caught here.
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(destRoot) && !filePath.startsWith(destPath)) {
					throw new IOException("Zip entry outside the target folder : " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parents are made for each file, since an archive may list a file before its
					// folder.
					File parent = file.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					OutputStream os = new FileOutputStream(file);
					try {
						int length;
						while ((length = zis.read(buffer)) > 0) {
							os.write(buffer, 0, length);
						}
					} finally {
						os.close();
					}
				}
				zis.closeEntry();
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * Deletes path and everything under it.
	 */
	public static void deleteFolder(String path) {
		deleteRecursive(new File(path));
	}

	private static void deleteRecursive(File file) {
		// listFiles gives null for a plain file, which ends the recursion; children go first
		// because a folder must be empty to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}
}
