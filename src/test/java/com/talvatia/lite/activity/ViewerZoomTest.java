/*
 * Checks the long-press menu on a shot pane in the two-pane tablet viewer. Both panes first take
 * shots of one preview colour, one each for pore and melanin. The device then switches colour and
 * entry 0 retakes pane 1, which must end up with a shot of the new colour while pane 2 keeps its
 * file. Entry 1 on pane 2 then opens ZoomImageActivity with that file, drawn centred with black at
 * the side.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerZoomTest extends AppHost.WithDevice {
	/**
	 * Two preview colours tell a shot taken before the retake from one taken after it.
	 */
	private static final int FIRST = Color.rgb(0, 160, 80);
	private static final int RETAKEN = Color.rgb(220, 60, 160);

	private static String shot(View pane) {
		return (String) pane.findViewById(R.id.shot_image).getTag();
	}

	/**
	 * The centre pixel of a 640 by 480 shot.
	 */
	private static int color(String file) {
		return BitmapFactory.decodeFile(file).getPixel(320, 240);
	}

	@Test
	public void longPressRetakesThatPaneOrZoomsItsShot() throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.setPreview(AppHost.jpeg(FIRST, 640, 480));
		ViewActivity viewer = ViewerHost.openViewer(false);
		AppHost.tap(viewer, viewer.findViewById(R.id.btn_viewer_2));
		View[] panes = { viewer.findViewById(R.id.view_2_1), viewer.findViewById(R.id.view_2_2) };
		int[] items = { R.string.Pore, R.string.Melanin };
		for (int i = 0; i < 2; i++) {
			ViewerHost.chooseItem(viewer, viewer.getString(items[i]));
			ViewerHost.shoot(viewer, panes[i]);
		}
		// Kept so the retake can be shown to leave the other pane's file alone.
		String second = shot(panes[1]);

		// Retake (entry 0) streams in the pressed pane again and its new shot takes that pane's place
		mDevice.setPreview(AppHost.jpeg(RETAKEN, 640, 480));
		AppHost.longPress(viewer, panes[0]);
		AppHost.pickDialogItem(0);
		View camera = panes[0].findViewById(R.id.camera_image);
		assertTrue(AppHost.await(camera::isShown, 5000));
		// as a user does, it shoots once the pane streams the device's new picture
		assertTrue(AppHost.await(() -> AppHost.near(ViewerHost.pixel(camera, camera.getWidth() / 2, camera.getHeight() / 2), RETAKEN, 12), 10000));
		AppHost.tap(viewer, panes[0]);
		// Polled until pane 1's tag names a file in the new colour.
		assertTrue(AppHost.await(() -> AppHost.near(color(shot(panes[0])), RETAKEN, 12), 10000));
		assertEquals(second, shot(panes[1]));
		// The untouched shot still shows the first colour.
		assertTrue(AppHost.near(color(second), FIRST, 12));

		// Zoom (entry 1) shows the pressed pane's shot, fitted to the screen
		AppHost.longPress(viewer, panes[1]);
		AppHost.pickDialogItem(1);
		// The activity the viewer started; the zoom must receive the exact path in FILE_NAME.
		Activity zoom = AppHost.follow(viewer);
		assertEquals(ZoomImageActivity.class, zoom.getClass());
		assertEquals(second, zoom.getIntent().getStringExtra("FILE_NAME"));
		View image = zoom.getWindow().getDecorView();
		assertTrue(AppHost.near(ViewerHost.pixel(image, image.getWidth() / 2, image.getHeight() / 2), FIRST, 12));
		// Five pixels from the left edge on the middle row lies outside the fitted image and reads
		// black.
		assertEquals(Color.BLACK, ViewerHost.pixel(image, 5, image.getHeight() / 2));
	}
}
