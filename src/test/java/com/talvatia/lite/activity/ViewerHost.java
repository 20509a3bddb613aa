package com.talvatia.lite.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part for the viewer tests: the way to the viewer from the start with a registered
 * device, the window focus, the panes' shots and strokes, the shared storage and the media store.
 */
final class ViewerHost {
	/** The phone's media store that openViewer installed. */
	static AppHost.MediaStoreHost sMediaStore;

	private ViewerHost() {
	}

	/**
	 * From the start to the viewer: registers the device as DeviceConnectTest does, picks the hair
	 * 202 suite on the home screen if asked, opens the main menu's viewer item and gives its window
	 * the focus, as the window manager does once it shows.
	 */
	static ViewActivity openViewer(boolean hair2) {
		// On a device the public folders (DCIM) lie in the shared storage that FileProvider's external-path names
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		sMediaStore = AppHost.mediaStore();
		Activity active = AppHost.registeredHome(hair2 ? R.id.home_hair2_icon : 0);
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

	/** Opens the item list of btn_viewer_led and picks the item shown as text. */
	static void chooseItem(Activity viewer, String text) {
		AppHost.tap(viewer, viewer.findViewById(R.id.btn_viewer_led));
		ListView list = ((AlertDialog) AppHost.shownDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				AppHost.pickDialogItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** A tap on the pane streams the device's preview in it; a second tap takes the shot that then fills it. */
	static void shoot(Activity viewer, View pane) {
		AppHost.tap(viewer, pane);
		assertTrue(AppHost.await(() -> pane.findViewById(R.id.camera_image).isShown(), 5000));
		AppHost.tap(viewer, pane);
		assertTrue(AppHost.await(() -> pane.findViewById(R.id.shot_image).getTag() != null, 10000));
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

	/** The pane's preview surface shows: the host creates the surface and reports its size. */
	static void showSurface(View pane) {
		ViewGroup nativeImage = pane.findViewById(R.id.camera_image_native);
		AppHost.showSurface((SurfaceView) nativeImage.getChildAt(0));
	}
}
