/*
 * Checks where the viewer's shots end up on a phone, with the phone camera shadowed to return a
 * 1280 by 720 JPEG in its own colour. The viewer opens in the hair 202 suite and switches to two
 * panes. Pane 1 shoots through the phone camera after its surface is shown, and pane 2 streams and
 * shoots from the device after a scalp status choice. Both files must lie in the HAIR II/Images
 * folder under VIEW_TAKEN_FOLDER as 640 by 480 PNGs with the expected name prefix and colour. The
 * media store must hold the same bytes under Pictures/Images.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.PHONE, shadows = AppHost.PhoneCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerShotTest extends AppHost.WithDevice {
	private static final int PREVIEW = Color.rgb(0, 160, 80);
	/**
	 * A second distinct colour tells which camera took each shot.
	 */
	private static final int PHONE_CAMERA = Color.rgb(200, 120, 40);

	/**
	 * Null until the pane holds a shot, so it can be polled.
	 */
	private static File shot(View pane) {
		String tag = (String) pane.findViewById(R.id.shot_image).getTag();
		return tag == null ? null : new File(tag);
	}

	/** Hair loss in pane 1 with the phone's camera, scalp status in pane 2 with the device; both kept and copied to Pictures. */
	@Test
	public void shotsGoToTheirPanesTheViewFolderAndPictures() throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.setPreview(AppHost.jpeg(PREVIEW, 640, 480));
		AppHost.PhoneCamera.install(AppHost.jpeg(PHONE_CAMERA, 1280, 720));
		ViewActivity viewer = ViewerHost.openViewer(true);
		// This suite on a phone offers no four-pane button.
		assertNull(viewer.findViewById(R.id.btn_viewer_4));
		AppHost.tap(viewer, viewer.findViewById(R.id.btn_viewer_2));

		View pane1 = viewer.findViewById(R.id.view_2_1);
		// The first tap opens the phone camera in the pane, showSurface makes its surface report a
		// size, and the second tap shoots; the shot is checked without waiting.
		AppHost.tap(viewer, pane1);
		ViewerHost.showSurface(pane1);
		AppHost.tap(viewer, pane1);
		assertNotNull(shot(pane1));

		View pane2 = viewer.findViewById(R.id.view_2_2);
		ViewerHost.chooseItem(viewer, viewer.getString(R.string.ScalpStatus));
		AppHost.tap(viewer, pane2);
		// Scalp status maps to MD:10 when the pane starts the device preview.
		assertNotNull(mDevice.awaitCommand("MD:10,PV:1", 5000));
		assertTrue(AppHost.await(() -> pane2.findViewById(R.id.camera_image).isShown(), 5000));
		AppHost.tap(viewer, pane2);
		assertTrue(AppHost.await(() -> shot(pane2) != null, 10000));

		File folder = new File(Define.VIEW_TAKEN_FOLDER(), "HAIR II/Images");
		File[] files = { shot(pane1), shot(pane2) };
		String[] names = { "HAIRVIEW_II_HairLoss_VGA_", "HAIRVIEW_II_ScalpStatus_VGA_" };
		int[] colors = { PHONE_CAMERA, PREVIEW };
		for (int i = 0; i < 2; i++) {
			assertEquals(folder, files[i].getParentFile());
			assertTrue(files[i].getName().startsWith(names[i]));
			Bitmap image = BitmapFactory.decodeFile(files[i].getPath());
			// The phone camera's 1280 by 720 frame is stored at 640 by 480 as well.
			assertEquals(640, image.getWidth());
			assertEquals(480, image.getHeight());
			assertTrue(AppHost.near(image.getPixel(320, 240), colors[i], 12));
			assertTrue(AppHost.endsAsPng(files[i].getPath()));
			// The media store copy is looked up by folder and name prefix and must match the file
			// byte for byte.
			assertArrayEquals(Files.readAllBytes(files[i].toPath()), ViewerHost.sMediaStore.find("Pictures/Images", names[i]));
		}
	}
}
