package com.talvatia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.content.FileProvider;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.activity.MainActivity;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.standin.device.DeviceStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for runs and tests: gives the app its external media folder, grants the
 * permissions it asks for as a user would, and follows each activity that an activity starts.
 */
public final class AppHost {
	public static final String PHONE = "w360dp-h640dp-port-xhdpi";
	public static final String TABLET = "w1280dp-h800dp-land-mdpi";

	private static ShadowActivity.PermissionsRequest answered;
	private static String sWifi;

	private AppHost() {
	}

	/** Mounts external storage, so that Define.ROOT_DIR() has its media folder. */
	public static void prepare() {
		File ext = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "external");
		ext.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir(ext.getAbsolutePath());
	}

	/** Starts MainActivity with the intent and follows the activities it starts; returns the last. */
	public static Activity start(Intent intent) {
		prepare();
		intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		return follow(launch(intent));
	}

	/**
	 * Starts the app as the launcher does against the started device stand-in (startDevice()),
	 * answers the registration dialog with OK and returns the home screen for the registered device,
	 * as DeviceConnectTest walks it. It starts as a new process would: from forget(), with
	 * FileProvider's roots unread.
	 */
	public static Activity registeredHome() {
		forget();
		clearFileProviderCache();
		Activity home = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(await(() -> LitePreference.getCurrentDevice(home) != null, 10000));
		assertTrue(await(() -> shownDialog() != null, 5000));
		pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		return follow(home);
	}

	/** As registeredHome(), then taps the suite's icon on the home screen (home_hair2_icon, home_hair3_icon; 0 for none). */
	public static Activity registeredHome(int suiteIcon) {
		Activity home = registeredHome();
		if (suiteIcon != 0) {
			home.findViewById(suiteIcon).performClick();
			idle();
		}
		return home;
	}

	/**
	 * Empties FileProvider's static cache of roots: it keeps the roots it read first for the rest of
	 * the JVM; a device's never move, the host's are new in each test.
	 */
	public static void clearFileProviderCache() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	/** Answers the activity's permission request and follows each activity it starts. */
	public static Activity follow(Activity activity) {
		while (true) {
			idle();
			grantRequested(activity);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				return activity;
			}
			activity = launch(next);
		}
	}

	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			setWifi(activity, sWifi);
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Grants what the activity asked for and hands it the answer, as the system's dialog does. */
	public static void grantRequested(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null || request == answered) {
			return;
		}
		answered = request;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		idle();
	}

	/**
	 * Starts the device stand-in on this machine, trusts its certificate and puts the phone on the
	 * device's WiFi (an SSID with the prefix the app looks for), as a user joining it would.
	 */
	public static DeviceStandIn startDevice() throws Exception {
		DeviceStandIn device = new DeviceStandIn("1.0.3");
		DeviceStandIn.trustCertificate();
		device.start();
		sWifi = "\"ASL_STANDIN\"";
		return device;
	}

	/** A press of a device key: down, then up, as the device reports it. */
	public static void press(DeviceStandIn device, DeviceStandIn.Key key) throws Exception {
		device.pressKey(key, true);
		device.pressKey(key, false);
	}

	/** The phone's current WiFi network (none for null), as each context of the app sees it. */
	public static void setWifi(Context context, String ssid) {
		sWifi = ssid;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
		shadowOf(info).setLinkSpeed(ssid == null ? -1 : 72);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/**
	 * Clears what the app keeps for its process (the screens' key and camera listeners, the flags
	 * that hold the keys back, the Fitzpatrick flag, the thickness calibration): screens of an earlier
	 * test are never paused in the host, so their listeners would still take the device's keys, and
	 * a test that stopped midway leaves its flags. A fresh process has none of these; registeredHome() starts
	 * from here, and each test ends here.
	 */
	public static void forget() {
		CameraData data = CameraData.getInstance();
		data.getKeyListeners().clear();
		data.setCameraListener(null);
		data.setPreviewVisible(false);
		data.setHydrationDiagnosising(false);
		data.setResultView(false);
		data.setConnectScenario(false);
		data.setIsDialog(false);
		data.setHistoryMode(false);
		data.setUseFitzpatrick(false);
		data.setHair202ThicknessRatio(0);
		data.setHair203ThicknessRatio(0);
	}

	/** Ends the app's device connection and the stand-in, so that the next test starts clean. */
	public static void stopDevice(DeviceStandIn device) {
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if (camera != null) {
			// off the device's WiFi first, so that the connection's last check can't reconnect
			setWifi(ReflectionHelpers.<Context>callInstanceMethod(camera, "getContext"), null);
			camera.clear();
			CameraData.getInstance().setCameraInstance(null);
		}
		if (device != null) {
			device.stop();
		}
		sWifi = null;
		forget();
	}

	/** Runs the main looper until the condition holds; false after the timeout. */
	public static boolean await(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		idle();
		return condition.getAsBoolean();
	}

	/** As await, with the main looper's clock kept up with the time waited, so that delayed posts run. */
	public static boolean awaitRunning(BooleanSupplier condition, long timeoutMs) {
		return await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		}, timeoutMs);
	}

	/**
	 * As awaitRunning, and plays the display's part too: the activity's window is drawn each frame,
	 * so that animations, scrolls (a pager's page move) and drawn-on-demand views go on as on a device.
	 */
	public static boolean settle(Activity activity, BooleanSupplier condition, long timeoutMs) {
		View root = activity.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		return awaitRunning(() -> {
			root.draw(frame);
			return condition.getAsBoolean();
		}, timeoutMs);
	}

	/** The dialog shown last, if it is still showing. */
	public static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the shown alert dialog, as a user would. */
	public static void pressDialogButton(int which) {
		Dialog dialog = shownDialog();
		if (dialog instanceof androidx.appcompat.app.AlertDialog) {
			((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
		} else {
			((android.app.AlertDialog) dialog).getButton(which).performClick();
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible TextViews (buttons included) of the activity's window. */
	public static List<String> texts(Activity activity) {
		View root = activity.getWindow().getDecorView();
		return root.isShown() ? texts(root) : new ArrayList<String>();
	}

	/** The texts of the visible TextViews (buttons included) under the view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG file (needs GraphicsMode NATIVE). */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A press of the view's middle: a finger down and, after ms, up. */
	private static void touch(Activity activity, View view, long ms) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A finger down and up at the middle of the view. */
	public static void tap(Activity activity, View view) {
		touch(activity, view, 50);
	}

	/** A finger held on the middle of the view until the long press, then lifted. */
	public static void longPress(Activity activity, View view) {
		touch(activity, view, ViewConfiguration.getLongPressTimeout() + 100);
	}

	/** Taps the main menu's item (inline on tablet, in the sliding menu on phone) and follows; the screen in front then. */
	public static Activity menu(Activity activity, int id) {
		((ConnectActivity) activity).getMainMenuView().findViewById(id).performClick();
		return follow(activity);
	}

	/** Main menu → customers → the customer's row (by position); returns the list with the row's panel open. */
	public static CustomerListActivity customerPanel(Activity home, int position) {
		CustomerListActivity list = (CustomerListActivity) menu(home, R.id.main_menu_crm);
		row((ListView) list.findViewById(R.id.customer_list), position).performClick();
		idle();
		assertTrue(list.getCustomerLayout().isShown());
		return list;
	}

	/** The row view the list's adapter makes for the position, as the list shows it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the option button; the entry of the popup menu it opens whose title is the text, or null. */
	public static MenuItem popupEntry(View option, CharSequence title) {
		option.performClick();
		idle();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			MenuItem item = popup.getMenu().getItem(i);
			if (item.getTitle().toString().equals(title.toString())) {
				return item;
			}
		}
		return null;
	}

	/** Taps the item at position which of the list the shown alert dialog offers. */
	public static void pickDialogItem(int which) {
		shadowOf((AlertDialog) shownDialog()).clickOnItem(which);
		idle();
	}

	/** The message of the alert dialog shown last, if it is still showing; else null. */
	public static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	/** A 640x480 skin-coloured picture; blemished adds brown spots, dark lines, red spots and shiny flakes. */
	public static Bitmap skin(boolean blemished) {
		int w = 640, h = 480;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.rgb(222, 178, 156));
		if (blemished) {
			Random r = new Random(1);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.rgb(120, 80, 60));
			for (int i = 0; i < 20; i++) c.drawCircle(30 + r.nextInt(w - 60), 30 + r.nextInt(h - 60), 6 + r.nextInt(6), p);
			p.setColor(Color.rgb(110, 75, 60));
			p.setStrokeWidth(6);
			for (int x = 60; x < w; x += 140) c.drawLine(x, 30, x + 20, h - 30, p);
			p.setColor(Color.rgb(200, 60, 60));
			for (int i = 0; i < 20; i++) c.drawCircle(30 + r.nextInt(w - 60), 30 + r.nextInt(h - 60), 8 + r.nextInt(6), p);
			p.setColor(Color.rgb(245, 245, 240));
			for (int i = 0; i < 20; i++) c.drawCircle(30 + r.nextInt(w - 60), 30 + r.nextInt(h - 60), 8 + r.nextInt(8), p);
		}
		return bmp;
	}

	/** The bitmap as a JPEG, as a camera, a device or a gallery gives one. */
	public static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** A JPEG of one colour. */
	public static byte[] jpeg(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return jpeg(bitmap);
	}

	/** The host shows the surface: it creates it and reports its size to each of its callbacks. */
	public static void showSurface(SurfaceView surface) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
		}
	}

	/** True if the two colours differ by no more than tolerance in each of red, green and blue. */
	public static boolean near(int color, int expected, int tolerance) {
		return Math.abs(((color >> 16) & 0xff) - ((expected >> 16) & 0xff)) <= tolerance
				&& Math.abs(((color >> 8) & 0xff) - ((expected >> 8) & 0xff)) <= tolerance
				&& Math.abs((color & 0xff) - (expected & 0xff)) <= tolerance;
	}

	/** True if the file's first PNG end chunk closes the file, so that nothing is written after the picture. */
	public static boolean endsAsPng(String file) throws IOException {
		byte[] bytes = Files.readAllBytes(new File(file).toPath());
		return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("IEND") == bytes.length - 8;
	}

	/** A 640x480 picture of one colour with a dark square in the middle, as a camera or an analysis gives one. */
	public static Bitmap picture(int color) {
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		Paint p = new Paint();
		p.setColor(0xff202020);
		new Canvas(bmp).drawRect(200, 140, 440, 340, p);
		return bmp;
	}

	/** Writes picture(color) to the file, as PNG or JPEG by its name. */
	public static File writePicture(File file, int color) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture(color).compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Adds a customer as the new-customer screen stores one (gender 1 female, 0 male; group 0 for none); its id. */
	public static int addCustomer(String first, String last, int age, int gender, String email, int groupId, int skinType) {
		return (int) DBHelper.addUser(RuntimeEnvironment.getApplication(), "", first, last, first + " " + last, age, gender, email, "",
				groupId, "", skinType, "2026-01-05 09:00:00");
	}

	/** An item of a saved session: {Name, DisplayName, the bundle's file name or null, Result, Index or null[, ExValue]}. */
	public static Object[] item(Object... values) {
		return values;
	}

	/** A picture of the customer's session saved in the folder. */
	public static File savedPicture(int userId, String folder, String name) {
		return new File(Define.USER_IMAGE_DIR() + userId + "/" + folder, name);
	}

	/**
	 * Saves a session as DiagnosisActivity.addDiagnosisJson does: each item (see item()) as
	 * {DisplayName, Name, Result, ExValue?, Index?, Result_Ext, ImagePath} (hair loss also
	 * Result_Ext2, ImagePath2) with its pictures, of the colour given, in Customer/<user>/<folder>/;
	 * the row by DBHelper; type 0 skin, 1 hair 202, 2 hair 203.
	 */
	public static void saveSession(int userId, int type, String folder, int color, Object[]... items) throws Exception {
		prepare();
		JSONArray data = new JSONArray();
		for (Object[] item : items) {
			JSONObject obj = new JSONObject().put("DisplayName", item[1]).put("Name", item[0]).put("Result", item[3]);
			if (item.length > 5) {
				obj.put("ExValue", item[5]);
			}
			if (item[4] != null) {
				obj.put("Index", item[4]);
			}
			String[] files = "HairLoss".equals(item[0]) ? new String[] {"HairLoss_front", "HairLoss_temporal"}
					: item[2] == null ? new String[0] : new String[] {(String) item[2]};
			for (int i = 0; i < files.length; i++) {
				String suffix = i == 0 ? "" : "2";
				obj.put("Result_Ext" + suffix, folder + "/" + writePicture(savedPicture(userId, folder, files[i] + "_diag.jpg"), color).getName());
				obj.put("ImagePath" + suffix, folder + "/" + writePicture(savedPicture(userId, folder, files[i] + ".png"), color).getName());
			}
			data.put(obj);
		}
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(type == 1 ? DBHelper.addHair2Diagnosis(context, userId, data)
				: type == 2 ? DBHelper.addHair3Diagnosis(context, userId, data) : DBHelper.addSkinDiagnosis(context, userId, data));
	}

	/** Installs the phone's media store (authority "media"), empty; see MediaStoreHost. */
	public static MediaStoreHost mediaStore() {
		return Robolectric.setupContentProvider(MediaStoreHost.class, android.provider.MediaStore.AUTHORITY);
	}

	/**
	 * The system's media store as far as the app uses it: files of the phone that the gallery and the
	 * pickers hand out (add), and the files the app publishes (its pictures, its exports to
	 * Downloads), each kept at its RELATIVE_PATH in the phone's shared storage (a folder of the host's).
	 */
	public static class MediaStoreHost extends ContentProvider {
		private final List<File> mFiles = new ArrayList<File>();
		private final File mShared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared");

		/** Adds a file (an image the gallery shows, or a file in Downloads); its content URI. */
		public Uri add(File file) {
			mFiles.add(file);
			boolean image = file.getName().endsWith(".png") || file.getName().endsWith(".jpg");
			return ContentUris.withAppendedId(image ? android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					: android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, mFiles.size());
		}

		/** The bytes the app published to the RELATIVE_PATH under a DISPLAY_NAME that starts as given, or null. */
		public byte[] find(String relativePath, String namePrefix) throws IOException {
			for (File file : mFiles) {
				if (file.getParentFile().equals(new File(mShared, relativePath)) && file.getName().startsWith(namePrefix)) {
					return Files.readAllBytes(file.toPath());
				}
			}
			return null;
		}

		/** The file the app published to Downloads under the name, or null. */
		public File download(String name) {
			File file = new File(mShared, "Download/" + name);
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
			String[] columns = projection != null ? projection : new String[] { android.provider.MediaStore.MediaColumns._ID,
					android.provider.MediaStore.MediaColumns.DISPLAY_NAME, android.provider.MediaStore.MediaColumns.DATA };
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
					row[c] = android.provider.MediaStore.MediaColumns._ID.equals(columns[c]) ? (Object) (long) (i + 1)
							: android.provider.MediaStore.MediaColumns.DISPLAY_NAME.equals(columns[c]) ? file.getName() : file.getAbsolutePath();
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String relativePath = values.getAsString(android.provider.MediaStore.MediaColumns.RELATIVE_PATH);
			if (uri.equals(android.provider.MediaStore.Files.getContentUri("external"))) {
				// the app's exports go to Downloads
				assertEquals("Download", relativePath);
			}
			File file = new File(new File(mShared, relativePath), values.getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME));
			file.getParentFile().mkdirs();
			mFiles.add(file);
			return ContentUris.withAppendedId(uri, mFiles.size());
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

	/** The phone's own back camera: sizes up to 1280x720, and its shot is the JPEG the test gives it (install). */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		private static byte[] sPicture;

		@RealObject
		private Camera mReal;

		public static void install(byte[] picture) {
			sPicture = picture;
			Camera.CameraInfo back = new Camera.CameraInfo();
			back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			ShadowCamera.clearCameraInfo();
			ShadowCamera.addCameraInfo(0, back);
		}

		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			if (parameters.get("picture-size-values").indexOf("1280x720") < 0) {
				parameters.set("picture-size-values", "640x480,1280x720");
				parameters.set("preview-size-values", "640x480,1280x720");
			}
			return parameters;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				jpeg.onPictureTaken(sPicture, mReal);
			}
		}
	}

	/** A test that may start the device stand-in (into mDevice): it is stopped after each test, as it must be. */
	public abstract static class WithDevice {
		protected DeviceStandIn mDevice;

		@After
		public void stopTheDevice() {
			stopDevice(mDevice);
		}
	}

	/**
	 * A job run on the tablet and on the phone (ParameterizedRobolectricTestRunner; the subclass's
	 * constructor takes the name and the qualifiers): the screen set before each test, and the device
	 * stand-in started then if the job asks for it; the device stand-in stopped after each test.
	 */
	public abstract static class OnTabletAndPhone extends WithDevice {
		private final String mQualifiers;
		private final boolean mDeviceOn;

		@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
		public static Collection<Object[]> screens() {
			return Arrays.asList(new Object[][] {{"tablet", TABLET}, {"phone", PHONE}});
		}

		/** Each test starts the device stand-in itself, if it needs it. */
		protected OnTabletAndPhone(String qualifiers) {
			this(qualifiers, false);
		}

		/** deviceOn: the device stand-in is started before each test. */
		protected OnTabletAndPhone(String qualifiers, boolean deviceOn) {
			mQualifiers = qualifiers;
			mDeviceOn = deviceOn;
		}

		@Before
		public void setTheScreen() throws Exception {
			RuntimeEnvironment.setQualifiers(mQualifiers);
			if (mDeviceOn) {
				mDevice = startDevice();
			}
		}
	}
}
