package com.talvatia.lite.pc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.MjpegView;
import com.talvatia.standin.device.DeviceStandIn.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 3: an LED mode on, the streamed frames in MjpegView, a shot saved, the white calibration fetched. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicePreviewTest extends AppHost.WithDevice {
	/**
	 * Preview frames are 320x240, so a 320x240 view samples its centre at (160, 120).
	 */
	private static byte[] jpeg(int color) {
		return AppHost.jpeg(color, 320, 240);
	}

	/** Near enough to the colour for a JPEG of it. */
	private static boolean looksLike(int pixel, int color) {
		// The 23 is the tolerance passed to AppHost.near; JPEG is lossy, so an exact colour match
		// would fail.
		return AppHost.near(pixel, color, 23);
	}

	/**
	 * Depth-first walk of the view tree; an MjpegView is collected but not searched further.
	 */
	private static void collect(View view, List<MjpegView> views) {
		if (view instanceof MjpegView) {
			views.add((MjpegView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	/** Whether one of the screen's MjpegViews shows the colour at its centre. */
	private static boolean previewShows(Activity screen, int color) {
		List<MjpegView> views = new ArrayList<MjpegView>();
		collect(screen.getWindow().getDecorView(), views);
		for (MjpegView view : views) {
			// Views not yet laid out are skipped, because Bitmap.createBitmap rejects a width or
			// height of zero.
			if (view.getWidth() > 0 && view.getHeight() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				// The class's NATIVE graphics mode is what makes draw put real pixels into the
				// bitmap under Robolectric.
				view.draw(new Canvas(bitmap));
				if (looksLike(bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2), color)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void ledPreviewShotAndWhiteCalibration() throws Exception {
		mDevice = AppHost.startDevice();
		byte[] white = jpeg(Color.WHITE);
		byte[] dark = jpeg(Color.DKGRAY);
		// Set before registeredHome, because the two asserts just after it read the stored
		// calibration files without waiting, so the app must fetch them during registration.
		mDevice.setWhiteCal(white, dark);
		mDevice.setPreview(jpeg(Color.RED));
		Activity home = AppHost.registeredHome();
		assertArrayEquals(white, Files.readAllBytes(new File(Define.ROOT_DIR(), "whitecal.jpg").toPath()));
		assertArrayEquals(dark, Files.readAllBytes(new File(Define.ROOT_DIR(), "whitecal_dark.jpg").toPath()));

		home.findViewById(R.id.main_menu_diagnosis).performClick();
		Activity diagnosis = RegisteredDevice.diagnosis(home);
		ViewPager pager = (ViewPager) diagnosis.findViewById(R.id.diagnosis_pager);
		assertTrue(RegisteredDevice.atRest(pager, 0));
		// Each DOWN press is awaited until the pager rests on the next index, so the loop ends on
		// index 2.
		for (int page = 1; page <= 2; page++) {
			final int index = page;
			AppHost.press(mDevice, Key.DOWN);
			assertTrue(RegisteredDevice.await(diagnosis, () -> RegisteredDevice.atRest(pager, index), RegisteredDevice.WAIT));
		}
		// Before the camera key no view may show red, so the later red check proves the key
		// started the stream.
		assertFalse(previewShows(diagnosis, Color.RED));

		// the camera key on the pore page: its LED on with the preview, then the stream shown
		AppHost.press(mDevice, Key.CAMERA);
		assertTrue(RegisteredDevice.await(diagnosis, () -> mDevice.commands().contains("MD:02,PV:1,RS:0,MS:0"), RegisteredDevice.WAIT));
		assertTrue(RegisteredDevice.await(diagnosis, () -> previewShows(diagnosis, Color.RED), RegisteredDevice.WAIT));
		assertTrue(CameraData.getInstance().isPreviewVisible());
		mDevice.setPreview(jpeg(Color.BLUE));
		assertTrue(RegisteredDevice.await(diagnosis, () -> previewShows(diagnosis, Color.BLUE), RegisteredDevice.WAIT));

		// the camera key again takes the shot: the snapshot saved, the LED off
		File shot = new File(Define.getOrgFile("Pore"));
		// The shot file must not exist beforehand, or the exists() wait below would pass at once.
		assertFalse(shot.exists());
		AppHost.press(mDevice, Key.CAMERA);
		assertTrue(RegisteredDevice.await(diagnosis, () -> shot.exists() && !CameraData.getInstance().isPreviewVisible(), RegisteredDevice.WAIT));
		assertTrue(RegisteredDevice.await(diagnosis, () -> mDevice.commands().contains("MD:00,PV:0,RS:0,MS:0"), RegisteredDevice.WAIT));
		Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
		assertNotNull(saved);
		// The saved shot is 640x480, unlike the 320x240 preview frames, so its size does not
		// follow the streamed frame.
		assertEquals(640, saved.getWidth());
		assertEquals(480, saved.getHeight());
		// (320, 240) is the centre of the 640x480 shot; blue is the last colour the preview
		// streamed.
		assertTrue(looksLike(saved.getPixel(320, 240), Color.BLUE));
	}
}
