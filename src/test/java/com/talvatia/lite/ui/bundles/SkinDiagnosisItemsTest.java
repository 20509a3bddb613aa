/*
 * Drives each skin item with Robolectric against a DeviceStandIn that streams a skin picture,
 * walking the diagnosis screen through SkinDiagnosisHost as a user would. Each item is checked for
 * the LED commands the device receives, the saved shot, and the result shown in its bar, stars and
 * images. The first test runs the five photo items and sebum on the tablet, and the second
 * measures moisture, once with a skin reading and once timing out without one. The third runs
 * every item on the phone with automatic analysis, then saves as a guest and checks the files
 * kept. mDevice comes from AppHost.WithDevice, and each test starts it in its own body.
 */
package com.talvatia.lite.ui.bundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.DiagnosisHighVersionActivity;
import com.talvatia.lite.activity.phone.PhoneDiagnosisActivity;
import com.talvatia.lite.activity.phone.PhoneHomeActivity;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Each skin item from the device's LED and stream to its result, on tablet and phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.TABLET)
public class SkinDiagnosisItemsTest extends AppHost.WithDevice {
	// pore, melanin, acne, wrinkle and sensitivity, in the order of the diagnosis menu (items 2 to 6)
	private static final String[] LEDS = { "MD:02", "MD:04", "MD:07", "MD:06", "MD:05" };

	/**
	 * JUnit runs this after every test, even a failed one, so a skin type chosen in one test never
	 * reaches the next.
	 */
	@After
	public void tearDown() {
		SkinDiagnosisHost.endSession();
	}

	/**
	 * Both white calibration pictures are the vignetted one. The idle value 50000, with a skin
	 * value of 30000, enters the moisture formula as 50 and 30.
	 */
	private void startDevice(boolean blemished) throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.setPreview(SkinDiagnosisHost.skinJpeg(blemished));
		mDevice.setWhiteCal(SkinDiagnosisHost.calibrationJpeg(true), SkinDiagnosisHost.calibrationJpeg(true));
		mDevice.setIdle(50000);
	}

	/** The number an item's bar shows. */
	private static String bar(DiagnosisBundle item, int id) {
		// Reads the percent_text inside the bar view with the given id.
		return ((TextView) item.getView().findViewById(id).findViewById(R.id.percent_text)).getText().toString();
	}

	/**
	 * Asserts that the captured image is visible and returns its bitmap. Its drawable is expected
	 * to be a BitmapDrawable.
	 */
	private static Bitmap shown(View captureArea) {
		ImageView captured = captureArea.findViewById(R.id.captured_image);
		assertTrue(captured.isShown());
		return ((BitmapDrawable) captured.getDrawable()).getBitmap();
	}

	@Test
	public void eachPhotoItemLightsItsLedAndGoesFromTheShotToItsResult() throws Exception {
		startDevice(true);
		Activity diagnosis = SkinDiagnosisHost.openDiagnosis(AppHost.registeredHome(), 0);
		// The tablet configuration opens DiagnosisHighVersionActivity.
		assertEquals(DiagnosisHighVersionActivity.class, diagnosis.getClass());
		// melanin's white calibration picture comes from the device
		assertTrue(new File(Define.ROOT_DIR() + "whitecal.jpg").exists());

		// Loop step i opens menu item i + 2 and expects LEDS[i] to be lit for it.
		for (int i = 0; i < LEDS.length; i++) {
			DiagnosisBundle item = SkinDiagnosisHost.select(diagnosis, i + 2);
			View captureArea = item.getPreviewLayout();
			// the last shot is taken by a tap on the preview, the others by the device's camera key
			SkinDiagnosisHost.shoot(mDevice, diagnosis, captureArea, Define.TEMP_DIR() + item.getModeName() + ".png", i < LEDS.length - 1);
			// Each shot turns the item's LED on with the preview and turns it off again with
			// MD:00.
			assertTrue(item.getMode(), mDevice.commands().contains(LEDS[i] + ",PV:1,RS:0,MS:0"));
			assertTrue(mDevice.commands().contains("MD:00,PV:0,RS:0,MS:0"));
			Bitmap shot = BitmapFactory.decodeFile(item.getOrgFileName());
			assertEquals(640, shot.getWidth());
			assertEquals(480, shot.getHeight());
			assertTrue(AppHost.endsAsPng(item.getOrgFileName()));

			SkinDiagnosisHost.analyse(diagnosis, item);
			// The bar shows the result value as plain digits.
			assertEquals(String.valueOf(item.getResultValue()), bar(item, R.id.progress_value));
			// The level comes from SkinDefineData with a third argument of 0, and must be 1 to 5
			// and match the star rating.
			int level = SkinDefineData.getSkinLevel(item.getMode(), item.getResultValue(), 0);
			assertTrue(item.getMode() + " level " + level, level >= 1 && level <= 5);
			assertEquals(level, (int) ((RatingBar) item.getView().findViewById(R.id.diagnosis_result_star)).getRating());
			assertFalse(((TextView) item.getView().findViewById(R.id.diagnosis_result_sub_title)).getText().toString().isEmpty());
			// the result image is shown in place of the shot
			assertTrue(new File(item.getDiagFileName()).exists());
			// After analysis the shown image is the result image, not the original shot.
			assertFalse(item.isOrgImageShow);
			assertTrue(shown(captureArea).getWidth() > 0);
			assertTrue(item.getDiagnosisLabel().findViewById(R.id.ic_complete).isShown());
		}

		// Sebum is item 1 and is shot last, U zone first and then T zone.
		DiagnosisBundle sebum = SkinDiagnosisHost.select(diagnosis, 1);
		SkinDiagnosisHost.shootSebum(mDevice, diagnosis, sebum);
		assertTrue(mDevice.commands().contains("MD:01,PV:1,RS:0,MS:0"));
		assertTrue(AppHost.endsAsPng(Define.getOrgFile("Sebum_U")) && AppHost.endsAsPng(Define.getOrgFile("Sebum_T")));
		SkinDiagnosisHost.analyse(diagnosis, sebum);
		int u = SharedData.getInstance().getSebumUResultValue(), t = SharedData.getInstance().getSebumTResultValue();
		assertTrue(u > 0 && t > 0);
		// The item's value is the integer mean of the two zones, so for example 41 and 50 give 45.
		assertEquals((u + t) / 2, sebum.getResultValue());
		assertEquals(String.valueOf(u), bar(sebum, R.id.uzone_value));
		assertEquals(String.valueOf(t), bar(sebum, R.id.tzone_value));
		assertTrue(new File(Define.getDiagFile("Sebum_U")).exists() && new File(Define.getDiagFile("Sebum_T")).exists());
		assertTrue(shown(sebum.getView().findViewById(R.id.uzone_diagnosis_start)).getWidth() > 0);
		assertTrue(shown(sebum.getView().findViewById(R.id.tzone_diagnosis_start)).getWidth() > 0);
		// Results open only once items are measured, so the button is enabled at this point.
		assertTrue(diagnosis.findViewById(R.id.btn_show_result).isEnabled());
	}

	@Test
	public void moistureReadsTheSensorIdleThenSkinAndTimesOutWhenTheSkinIsNotTouched() throws Exception {
		startDevice(true);
		Activity diagnosis = SkinDiagnosisHost.openDiagnosis(AppHost.registeredHome(), 0);
		DiagnosisBundle moisture = SkinDiagnosisHost.select(diagnosis, 0);

		SkinDiagnosisHost.measureMoisture(mDevice, diagnosis, moisture, 30000);
		List<String> sent = new ArrayList<String>(mDevice.commands());
		// Acknowledgements are dropped so that only the three mode commands, in their exact order,
		// are compared.
		sent.removeIf("ACK"::equals);
		assertEquals(Arrays.asList("MD:00,PV:0,RS:0,MS:0", "MD:00,PV:0,RS:0,MS:2", "MD:00,PV:0,RS:0,MS:1"), sent);
		// kHz of idle minus skin, times 1.6875, through the two power terms
		double v = (50 - 30) * 1.6875;
		// For this reading v = 20 × 1.6875 = 33.75. Then 3.7 × 33.75^0.55 ≈ 25.6 and 3.2 ×
		// 33.75^0.77 ≈ 48.1, which sum to about 73.7 and round to 74.
		int value = (int) Math.round(3.7 * Math.pow(v, 0.55) + 3.2 * Math.pow(v, 0.77));
		assertEquals(value, moisture.getResultValue());
		assertEquals(String.valueOf(value), bar(moisture, R.id.moisture_value));
		// hydration counts upward: 74 is in the fourth of the bounds 19, 39, 59, 79, 100
		assertEquals(4, moisture.getCurrentModeLevel());
		// A reading also saves the hydration graph as a picture.
		assertTrue(AppHost.settle(diagnosis, () -> new File(Define.HYDRATION_GRAPH_CAPTURE_FILE()).exists(), 5000));

		// the device reports its idle value, but no skin: after 15 s the item asks to retry
		SkinDiagnosisHost.measureMoisture(mDevice, diagnosis, moisture, null);
		// The second reading gets no skin value. Its state text must turn to Retry within 20 s.
		TextView state = moisture.getView().findViewById(R.id.diagnosis_state);
		assertTrue(AppHost.settle(diagnosis, () -> state.getText().toString().equals(diagnosis.getString(R.string.Retry)), 20000));
		assertNull(AppHost.shownDialog());
		assertFalse(CameraData.getInstance().isHydrationDiagnosising());
		// The failed reading leaves no dialog, clears the hydration flag and keeps the earlier 74.
		assertEquals(value, moisture.getResultValue());
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void onThePhoneAutomaticAnalysisFollowsEachShotAndAGuestKeepsTheFiles() throws Exception {
		startDevice(false);
		Activity home = AppHost.registeredHome();
		// Automatic analysis is switched on in settings before the diagnosis is opened from that
		// screen.
		home.findViewById(R.id.main_menu_settings).performClick();
		Activity settings = AppHost.follow(home);
		settings.findViewById(R.id.setting_auto_on).performClick();
		Activity diagnosis = SkinDiagnosisHost.openDiagnosis(settings, 0);
		// The phone configuration opens PhoneDiagnosisActivity instead of the tablet's activity.
		assertEquals(PhoneDiagnosisActivity.class, diagnosis.getClass());

		DiagnosisBundle moisture = SkinDiagnosisHost.select(diagnosis, 0);
		SkinDiagnosisHost.measureMoisture(mDevice, diagnosis, moisture, 30000);
		DiagnosisBundle sebum = SkinDiagnosisHost.select(diagnosis, 1);
		SkinDiagnosisHost.shootSebum(mDevice, diagnosis, sebum);
		// No analyse call is made here: with automatic analysis on, the result follows the shot by
		// itself.
		assertTrue(AppHost.settle(diagnosis, () -> sebum.getResultValue() > 0, 30000));
		for (int i = 2; i < 7; i++) {
			DiagnosisBundle item = SkinDiagnosisHost.select(diagnosis, i);
			// The shots are taken by the camera key and saved at each item's own original file
			// name.
			SkinDiagnosisHost.shoot(mDevice, diagnosis, item.getPreviewLayout(), item.getOrgFileName());
			assertTrue(mDevice.commands().contains(LEDS[i - 2] + ",PV:1,RS:0,MS:0"));
			assertTrue(AppHost.settle(diagnosis, () -> item.getResultValue() > 0 && AppHost.shownDialog() == null, 30000));
			assertTrue(new File(item.getDiagFileName()).exists());
			if (i >= 4) {
				// acne, wrinkles and redness find nothing on clear skin; the item still counts as measured
				assertEquals(item.getMode(), 1, item.getResultValue());
			}
		}

		// Leaving for home asks how to save the session. Saving as a guest returns to
		// PhoneHomeActivity.
		diagnosis.findViewById(R.id.main_menu_home).performClick();
		AppHost.idle();
		AppHost.shownDialog().findViewById(R.id.save_as_guest).performClick();
		assertEquals(PhoneHomeActivity.class, AppHost.follow(diagnosis).getClass());
		// Saving leaves exactly one session folder, named Guest_ followed by 8 digits, an
		// underscore and 6 digits.
		File[] sessions = new File(Define.USER_IMAGE_DIR()).listFiles();
		assertEquals(1, sessions.length);
		assertTrue(sessions[0].getName(), sessions[0].getName().matches("Guest_\\d{8}_\\d{6}"));
		// The folder holds the original and diagnosis pictures of the five photo items and both
		// sebum zones, plus the 3D pictures of pore and wrinkle, with no moisture picture.
		assertEquals(new TreeSet<String>(Arrays.asList("acne.png", "acne_diag.png", "melanin.png", "melanin_diag.png",
				"pore.png", "pore_diag.png", "pore_threed.png", "sebum_t.png", "sebum_t_diag.png", "sebum_u.png", "sebum_u_diag.png",
				"sensitivity.png", "sensitivity_diag.png", "wrinkle.png", "wrinkle_diag.png", "wrinkle_threed.png")),
				new TreeSet<String>(Arrays.asList(sessions[0].list())));
		// After the save, the pore original is no longer at its working path.
		assertFalse(new File(Define.getOrgFile("Pore")).exists());
		// A guest save stores no diagnosis record in the database.
		assertNull(DBHelper.getLastDiagnosis(diagnosis));
	}
}
