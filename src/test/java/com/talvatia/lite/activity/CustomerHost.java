package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.talvatia.lite.utils.LitePreference;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Brings the app to the customer screens from a registered device and acts on them as a user does. */
final class CustomerHost {
	private static final Map<Activity, Intent> sRequests = new HashMap<Activity, Intent>();

	private CustomerHost() {
	}

	/** Starts the app on the started device stand-in, answers the registration dialog with OK and returns the home screen. */
	static Activity registeredHome() {
		Activity home = AppHost.start(new Intent(Intent.ACTION_MAIN));
		assertTrue(AppHost.await(() -> LitePreference.getCurrentDevice(home) != null, 10000));
		assertTrue(AppHost.await(() -> AppHost.shownDialog() != null, 5000));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		return AppHost.follow(home);
	}

	/** Taps the main menu's item (inline on tablet, in the sliding menu on phone) and follows. */
	static Activity menu(Activity activity, int id) {
		((ConnectActivity) activity).getMainMenuView().findViewById(id).performClick();
		return AppHost.follow(activity);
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

	/** The message of the shown alert dialog. */
	static String message() {
		return shadowOf((android.app.AlertDialog) AppHost.shownDialog()).getMessage().toString();
	}

	/** Taps the item of the shown list dialog. */
	static void pickItem(int which) {
		shadowOf((android.app.AlertDialog) AppHost.shownDialog()).clickOnItem(which);
		AppHost.idle();
	}

	/** The row view the list's adapter makes for the position, as the list shows it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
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

	/**
	 * Lets the system's camera and gallery answer the intents the new-customer screen sends. FileProvider
	 * keeps its roots in a static cache that outlives a test, while each test has its own folders; a new
	 * process would start with it empty, so it is emptied here.
	 */
	static void installPhotoApps() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.camera";
		info.activityInfo.name = "com.android.camera.Camera";
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), info);
	}

	/** A JPEG of one colour, as a camera or gallery holds it. */
	static byte[] jpeg(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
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

	/** Adds a customer as the new-customer screen stores one (gender 1 female, 0 male). */
	static int addCustomer(String first, String last, int age, int gender, int groupId, int skinType) {
		return (int) DBHelper.addUser(RuntimeEnvironment.getApplication(), "", first, last, first + " " + last, age, gender, "", "",
				groupId, "", skinType, "2026-01-05 09:00:00");
	}
}
