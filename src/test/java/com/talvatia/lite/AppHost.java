package com.talvatia.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talvatia.lite.activity.MainActivity;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.standin.device.DeviceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
	 * a test that stopped midway leaves its flags. A fresh process has none of these; RegisteredDevice.home() starts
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
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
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
}
