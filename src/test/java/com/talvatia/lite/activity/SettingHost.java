package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.standin.device.DeviceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Host help for the settings tests: the start for a registered device (as DeviceConnectTest), the
 * settings screen from the main menu, and the phone's media store, which the gallery and file
 * pickers answer with and where the app publishes its downloads.
 */
final class SettingHost {
	private SettingHost() {
	}

	/** Starts the app from the launcher with the device on WiFi, OKs its registration; the home screen. */
	static Activity registeredHome(DeviceStandIn device) {
		Activity home = AppHost.start(new Intent(Intent.ACTION_MAIN));
		assertTrue(AppHost.await(() -> LitePreference.getCurrentDevice(home) != null, 10000));
		assertTrue(AppHost.await(() -> AppHost.shownDialog() != null, 5000));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		return AppHost.follow(home);
	}

	/** The main menu's settings item of the screen, as a user taps it; the settings screen. */
	static SettingActivity settings(Activity screen) {
		screen.findViewById(R.id.main_menu_settings).performClick();
		return (SettingActivity) AppHost.follow(screen);
	}

	/** As AppHost.await, with the main looper's clock kept up with the time waited, so that delayed posts run. */
	static boolean await(BooleanSupplier condition, long timeoutMs) {
		return AppHost.await(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		}, timeoutMs);
	}

	/**
	 * Waits until every AsyncTask started so far has finished and its result was handed to the main
	 * thread: AsyncTask.execute runs them one after another, so a task queued now ends last.
	 */
	static void awaitAsyncTasks() {
		boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		assertTrue(AppHost.await(() -> done[0], 60000));
	}

	/** Taps the view, then answers the picker the app started for a result with the item picked; the picker's intent. */
	static Intent pick(Activity activity, int viewId, Uri picked) {
		activity.findViewById(viewId).performClick();
		AppHost.idle();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no picker started", request);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		AppHost.idle();
		return request.intent;
	}

	/** A PNG of one colour, as a camera or another app left it on the phone. */
	static File png(File dir, String name, int color, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Installs the phone's media store (authority "media") that keeps downloads in the folder. */
	static MediaStoreHost mediaStore(File downloads) {
		MediaStoreHost host = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		host.mDownloads = downloads;
		return host;
	}

	/**
	 * The system's media store as far as the app uses it: images the gallery hands out (with their
	 * file in _data), and files published to Downloads (insert, look-up by name, write).
	 */
	public static class MediaStoreHost extends ContentProvider {
		private final List<File> mFiles = new ArrayList<File>();
		private File mDownloads;

		/** Adds a file (an image the gallery shows, or a file in Downloads); its content URI. */
		Uri add(File file) {
			mFiles.add(file);
			boolean image = file.getName().endsWith(".png") || file.getName().endsWith(".jpg");
			return ContentUris.withAppendedId(image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Downloads.EXTERNAL_CONTENT_URI, mFiles.size());
		}

		/** The file published to Downloads under the name, or null. */
		File download(String name) {
			File file = new File(mDownloads, name);
			return mFiles.contains(file) ? file : null;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		private File file(Uri uri) throws FileNotFoundException {
			int id = (int) ContentUris.parseId(uri);
			if (id < 1 || id > mFiles.size()) {
				throw new FileNotFoundException(uri.toString());
			}
			return mFiles.get(id - 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			String[] columns = projection != null ? projection : new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA };
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = 0; i < mFiles.size(); i++) {
				File file = mFiles.get(i);
				boolean match = uri.getLastPathSegment().matches("\\d+") ? Integer.parseInt(uri.getLastPathSegment()) == i + 1
						: selectionArgs == null || selectionArgs[0].equalsIgnoreCase(file.getName());
				if (!match) {
					continue;
				}
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					row[c] = MediaStore.MediaColumns._ID.equals(columns[c]) ? (Object) (long) (i + 1)
							: MediaStore.MediaColumns.DISPLAY_NAME.equals(columns[c]) ? file.getName() : file.getAbsolutePath();
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			assertEquals("Download", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
			mDownloads.mkdirs();
			mFiles.add(new File(mDownloads, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
			return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mFiles.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
