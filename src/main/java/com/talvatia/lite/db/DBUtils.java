/*
 * Copies the app's database file byte for byte to a destination path, removing any file already
 * there first.
 */
package com.talvatia.lite.db;

import android.content.Context;

import com.talvatia.lite.utils.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBUtils {

	public static void copyDB(Context context, String dst) {
		FileManager.deleteFile(dst);

		// The app's own databases/<DB_NAME>, wherever the system keeps the app's data.
		File currentDB = context.getDatabasePath(DataBaseHelper.DB_NAME);
		File backupDB = new File(dst);
		try (FileChannel src = new FileInputStream(currentDB).getChannel();
			 FileChannel dest = new FileOutputStream(backupDB).getChannel()) {
			// A copy error is only printed, so the destination may be left missing or partly
			// written.
			dest.transferFrom(src, 0, src.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
