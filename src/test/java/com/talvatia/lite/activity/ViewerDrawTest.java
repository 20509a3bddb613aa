/*
 * Drives the viewer from shots to a saved drawing. viewerWithShots starts the device previewing a
 * solid 640 by 480 JPEG, opens the viewer, takes a shot into each named pane and ends by tapping
 * pen mode. Strokes then go through ViewerHost.stroke onto the gestures_group view, and save taps
 * save and returns the one PNG found under DCIM/Camera. Each test decodes that file and maps view
 * coordinates onto it by the ratio of the saved size to the drawn size. Stroked points are then
 * checked against the pen colour and untouched points against the preview colour, within a
 * tolerance of 12.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerDrawTest extends AppHost.WithDevice {
	/**
	 * Solid preview colour; the saved images are compared to it with a tolerance because the
	 * device sends JPEG.
	 */
	private static final int PREVIEW = Color.rgb(0, 160, 80);

	/**
	 * With two pane ids the viewer first switches to two panes; with one it keeps the layout it
	 * opens with.
	 */
	private ViewActivity viewerWithShots(int... panes) throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.setPreview(AppHost.jpeg(PREVIEW, 640, 480));
		ViewActivity viewer = ViewerHost.openViewer(false);
		if (panes.length == 2) {
			AppHost.tap(viewer, viewer.findViewById(R.id.btn_viewer_2));
		}
		for (int id : panes) {
			ViewerHost.shoot(viewer, viewer.findViewById(id));
		}
		AppHost.tap(viewer, viewer.findViewById(R.id.btn_penmode));
		return viewer;
	}

	/** Saves the drawing over the shots; returns the file written to DCIM/Camera. */
	private static File save(ViewActivity viewer, String prefix) {
		AppHost.tap(viewer, viewer.findViewById(R.id.save));
		// Exactly one file is expected, so the folder must hold nothing else; the name is the
		// prefix, an 8-digit and a 6-digit group, then .png.
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches(prefix + "_\\d{8}_\\d{6}\\.png"));
		return saved[0];
	}

	@Test
	@Config(qualifiers = AppHost.TABLET)
	public void tabletPenStrokesAreSavedOverTheShotAndTheNotificationOpensTheFile() throws Exception {
		ViewActivity viewer = viewerWithShots(R.id.view_1);
		View drawing = viewer.findViewById(R.id.gestures_group);
		// The drawing is 4:3, like the 640 by 480 shot, so a single scale factor fits both axes.
		assertEquals(drawing.getWidth() * 3, drawing.getHeight() * 4);
		// remove wipes the drawing, and so does a change of the pane layout, on screen and in the file
		ViewerHost.stroke(viewer, drawing, 100, 600, 600, 650);
		AppHost.tap(viewer, viewer.findViewById(R.id.btn_remove));
		ViewerHost.stroke(viewer, drawing, 100, 650, 600, 700);
		AppHost.tap(viewer, viewer.findViewById(R.id.btn_penmode));
		AppHost.tap(viewer, viewer.findViewById(R.id.btn_viewer_2));
		AppHost.tap(viewer, viewer.findViewById(R.id.btn_viewer_1));
		AppHost.tap(viewer, viewer.findViewById(R.id.btn_penmode));
		AppHost.tap(viewer, viewer.findViewById(R.id.color_blue));
		ViewerHost.stroke(viewer, drawing, 100, 100, 600, 500);

		File file = save(viewer, "SKINVIEW_Split1");
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(640, saved.getWidth());
		assertEquals(480, saved.getHeight());
		// Drawing pixels to saved pixels; for a drawing 1280 wide this is 0.5.
		float scale = 640f / drawing.getWidth();
		// The blue stroke's midpoint: ((100 + 600) / 2, (100 + 500) / 2) = (350, 300).
		assertTrue(AppHost.near(saved.getPixel((int) (350 * scale), (int) (300 * scale)), Color.BLUE, 12));
		// These rows are the midpoints of the two wiped strokes, so they must show the preview
		// again.
		assertTrue(AppHost.near(saved.getPixel((int) (350 * scale), (int) (625 * scale)), PREVIEW, 12));
		assertTrue(AppHost.near(saved.getPixel((int) (350 * scale), (int) (675 * scale)), PREVIEW, 12));
		// Already in saved pixels: the top right, away from every stroke.
		assertTrue(AppHost.near(saved.getPixel(600, 40), PREVIEW, 12));

		NotificationManager notifications = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The file is served through the app's own provider authority with read permission
		// granted, and the stream yields the saved file's bytes.
		assertEquals("com.talvatia.lite.solutionist.provider", open.getData().getAuthority());
		assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = viewer.getContentResolver().openInputStream(open.getData())) {
			assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		}
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void phoneStrokeOnTheLowerPaneIsSavedInTheLowerShot() throws Exception {
		// On a phone the two shots stack, giving 640 by 960; on a tablet they sit side by side,
		// giving 1280 by 480.
		strokeOnTheSecondPaneIsSavedInTheSecondShot(640, 960);
	}

	@Test
	@Config(qualifiers = AppHost.TABLET)
	public void tabletStrokeOnTheRightPaneIsSavedInTheRightShot() throws Exception {
		strokeOnTheSecondPaneIsSavedInTheSecondShot(1280, 480);
	}

	/** The two panes fill the strip of the drawing that the saved two shots map to. */
	private void strokeOnTheSecondPaneIsSavedInTheSecondShot(int width, int height) throws Exception {
		ViewActivity viewer = viewerWithShots(R.id.view_2_1, R.id.view_2_2);
		View drawing = viewer.findViewById(R.id.gestures_group);
		View second = viewer.findViewById(R.id.view_2_2);
		View first = viewer.findViewById(R.id.view_2_1);
		View panes = (View) second.getParent();
		// The second pane's origin in drawing coordinates: its offset in the panes container plus
		// the container's offset.
		int left = second.getLeft() + panes.getLeft();
		int top = second.getTop() + panes.getTop();
		ViewerHost.stroke(viewer, drawing, left + 100, top + 50, left + 400, top + 210);

		Bitmap saved = BitmapFactory.decodeFile(save(viewer, "SKINVIEW_Split2").getPath());
		assertEquals(width, saved.getWidth());
		assertEquals(height, saved.getHeight());
		float sx = (float) width / drawing.getWidth();
		// The saved image covers only the panes container, so y is scaled by its height and
		// measured from its top.
		float sy = (float) height / panes.getHeight();
		// (left + 250, top + 130) is the stroke's midpoint, and it must come out in the default
		// pen colour, red.
		assertTrue(AppHost.near(saved.getPixel((int) ((left + 250) * sx), (int) ((top + 130 - panes.getTop()) * sy)), Color.RED, 12));
		// The first pane's centre; y omits panes.getTop because sy already measures from the
		// container's top.
		int firstX = first.getLeft() + panes.getLeft() + first.getWidth() / 2;
		int firstY = first.getTop() + first.getHeight() / 2;
		assertTrue(AppHost.near(saved.getPixel((int) (firstX * sx), (int) (firstY * sy)), PREVIEW, 12));
	}
}
