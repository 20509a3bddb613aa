package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.db.DBHelper;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Brings the app to the customer screens from a registered device and acts on them as a user does. */
final class CustomerHost {
	private static final Map<Activity, Intent> sRequests = new HashMap<Activity, Intent>();

	private CustomerHost() {
	}

	/** Taps a view of the activity that starts an activity for a result; returns the started activity. */
	static Activity open(Activity activity, int id) {
		return open(activity, activity.findViewById(id));
	}

	static Activity open(Activity activity, View view) {
		view.performClick();
		AppHost.idle();
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		sRequests.put(activity, intent);
		return AppHost.follow(activity);
	}

	/** Hands the finished child's result to the activity that opened it with open(), as the system does. */
	static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(sRequests.remove(parent), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.idle();
	}

	/** The value of the key in each row the list shows (footers left out). */
	static List<String> column(ListView list, String key) throws Exception {
		ListAdapter adapter = list.getAdapter();
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			JSONObject item = (JSONObject) adapter.getItem(i);
			values.add(item.has(key) ? item.getString(key) : null);
		}
		return values;
	}

	/** Lets the system's camera and gallery answer the intents the new-customer screen sends. */
	static void installPhotoApps() throws Exception {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.camera";
		info.activityInfo.name = "com.android.camera.Camera";
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), info);
	}

	/** The intent the activity sent last, which must have the action. */
	static Intent sent(Activity activity, String action) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** The camera app: writes its shot to the file the intent names and returns OK. */
	static void answerCamera(Activity activity, byte[] shot) throws Exception {
		Intent intent = sent(activity, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			out.write(shot);
		}
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		AppHost.idle();
	}

	/** The gallery app: returns a picture it holds as a content Uri. */
	static void answerGallery(Activity activity, byte[] picture) throws Exception {
		Intent intent = sent(activity, Intent.ACTION_PICK);
		File file = new File(activity.getExternalMediaDirs()[0], "Pictures/picked.jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture);
		}
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
		AppHost.idle();
	}

	/** The crop app: reads the picture it was given and returns the cropped bitmap as asked ("return-data"); returns the given picture. */
	static Bitmap answerCrop(Activity activity, int color) throws Exception {
		Intent intent = sent(activity, "com.android.camera.action.CROP");
		Bitmap given;
		try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
			given = BitmapFactory.decodeStream(in);
		}
		Bitmap cropped = Bitmap.createBitmap(intent.getIntExtra("outputX", 0), intent.getIntExtra("outputY", 0), Bitmap.Config.ARGB_8888);
		cropped.eraseColor(color);
		assertTrue(intent.getBooleanExtra("return-data", false));
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AppHost.idle();
		return given;
	}

	/** A skin diagnosis saved as the diagnosis screen saves one: hydration, sebum and pore with their images. */
	static void addSkinDiagnosis(int userId, int hydration) throws Exception {
		String folder = "20260105_090000/";
		JSONArray data = new JSONArray()
				.put(new JSONObject().put("DisplayName", "Hydration").put("Name", "Hydration").put("Result", hydration))
				.put(new JSONObject().put("DisplayName", "Sebum").put("Name", "Sebum_U").put("Result", 20)
						.put("Result_Ext", folder + "Sebum_U_diag.jpg").put("ImagePath", folder + "Sebum_U.png"))
				.put(new JSONObject().put("DisplayName", "Sebum").put("Name", "Sebum_T").put("Result", 30)
						.put("Result_Ext", folder + "Sebum_T_diag.jpg").put("ImagePath", folder + "Sebum_T.png"))
				.put(new JSONObject().put("DisplayName", "Pore").put("Name", "Pore").put("Result", 40).put("Index", "1,2")
						.put("Result_Ext", folder + "Pore_diag.jpg").put("ImagePath", folder + "Pore.png"));
		assertTrue(DBHelper.addSkinDiagnosis(RuntimeEnvironment.getApplication(), userId, data));
	}

	static int addGroup(String name) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DBHelper.addGroup(context, name);
		JSONArray groups = DBHelper.getGroupList(context);
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getString("group_name").equals(name)) {
				return groups.getJSONObject(i).getInt("group_id");
			}
		}
		throw new AssertionError(name);
	}
}
