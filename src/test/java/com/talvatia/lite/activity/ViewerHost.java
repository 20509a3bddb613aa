package com.talvatia.lite.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.LitePreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the viewer tests: the way to the viewer from the start with a registered
 * device, the window focus, touches, the shared storage, the media store and the phone's camera.
 */
final class ViewerHost {
	private ViewerHost() {
	}

	/** A JPEG of one colour, as the device or the phone's camera gives it. */
	static byte[] jpeg(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/**
	 * From the start to the viewer: registers the device as DeviceConnectTest does, picks the hair
	 * 202 suite on the home screen if asked, opens the main menu's viewer item and gives its window
	 * the focus, as the window manager does once it shows.
	 */
	static ViewActivity openViewer(boolean hair2) {
		// On a device the public folders (DCIM) lie in the shared storage that FileProvider's external-path names
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// FileProvider keeps the roots it read first for the rest of the JVM; a device's never move, the host's are new in each test
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		MediaStoreHost.sRows.clear();
		Activity home = AppHost.start(new Intent(Intent.ACTION_MAIN));
		assertTrue(AppHost.await(() -> LitePreference.getCurrentDevice(home) != null, 10000));
		assertTrue(AppHost.await(() -> AppHost.shownDialog() != null, 5000));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		Activity active = AppHost.follow(home);
		if (hair2) {
			active.findViewById(R.id.home_hair2_icon).performClick();
			AppHost.idle();
		}
		View menu = active.findViewById(R.id.ic_action_menu);
		if (menu != null && menu.isShown()) {
			menu.performClick();
			AppHost.idle();
		}
		active.findViewById(R.id.main_menu_view).performClick();
		ViewActivity viewer = (ViewActivity) AppHost.follow(active);
		viewer.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		AppHost.idle();
		return viewer;
	}

	/** A finger down and up at the middle of the view. */
	static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}

	/** A finger held on the middle of the view until the long press, then lifted. */
	static void longPress(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}

	/** Picks the entry at position which of the list the shown dialog offers. */
	static void pickDialogItem(int which) {
		ListView list = ((AlertDialog) AppHost.shownDialog()).getListView();
		list.performItemClick(null, which, list.getAdapter().getItemId(which));
		AppHost.idle();
	}

	/** Opens the item list of btn_viewer_led and picks the item shown as text. */
	static void chooseItem(Activity viewer, String text) {
		ViewerHost.tap(viewer, viewer.findViewById(R.id.btn_viewer_led));
		ListView list = ((AlertDialog) AppHost.shownDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				pickDialogItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** A finger drawn in a straight line over the view, from (x1,y1) to (x2,y2) in its own pixels. */
	static void stroke(Activity activity, View view, float x1, float y1, float x2, float y2) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1, 0));
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					at[0] + x1 + (x2 - x1) * i / 10, at[1] + y1 + (y2 - y1) * i / 10, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
		AppHost.idle();
	}

	/** The colour of one pixel of a view as it is drawn. */
	static int pixel(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** True if the two colours differ by no more than tolerance in each of red, green and blue. */
	static boolean near(int color, int expected, int tolerance) {
		return Math.abs(((color >> 16) & 0xff) - ((expected >> 16) & 0xff)) <= tolerance
				&& Math.abs(((color >> 8) & 0xff) - ((expected >> 8) & 0xff)) <= tolerance
				&& Math.abs((color & 0xff) - (expected & 0xff)) <= tolerance;
	}

	/** The pane's preview surface shows: the host creates the surface and reports its size. */
	static void showSurface(View pane) {
		ViewGroup nativeImage = pane.findViewById(R.id.camera_image_native);
		SurfaceView surface = (SurfaceView) nativeImage.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
		}
	}

	/** The phone's back camera: sizes up to 1280x720, and its shot is the picture the test gives it. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		static byte[] sPicture;

		@RealObject
		private Camera mReal;

		static void install(byte[] picture) {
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

	/** The system's media store, as far as the app uses it: rows inserted and the bytes written to each. */
	public static class MediaStoreHost extends ContentProvider {
		static final List<ContentValues> sRows = new ArrayList<ContentValues>();

		static File file(long id) {
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + id);
		}

		/** The bytes written to the row whose RELATIVE_PATH and DISPLAY_NAME start as given, or null. */
		static byte[] find(String relativePath, String namePrefix) throws IOException {
			for (int i = 0; i < sRows.size(); i++) {
				ContentValues row = sRows.get(i);
				if (relativePath.equals(row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
						&& row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith(namePrefix)) {
					return Files.readAllBytes(file(i + 1).toPath());
				}
			}
			return null;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			sRows.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, sRows.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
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
