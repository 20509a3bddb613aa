package com.talvatia.lite.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Host help for the settings tests: the settings screen from the main menu, the app's background
 * tasks, the pickers' answers and the pictures a phone holds.
 */
final class SettingHost {
	private SettingHost() {
	}

	/** The main menu's settings item of the screen, as a user taps it; the settings screen. */
	static SettingActivity settings(Activity screen) {
		screen.findViewById(R.id.main_menu_settings).performClick();
		return (SettingActivity) AppHost.follow(screen);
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
}
