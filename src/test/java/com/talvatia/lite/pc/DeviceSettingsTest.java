package com.talvatia.lite.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.standin.device.DeviceStandIn.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4: the device's sleep timer, thickness calibration and Fitzpatrick flag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class DeviceSettingsTest extends AppHost.WithDevice {
	@Test
	public void sleepTimerReadAndSetAndTheFitzpatrickFlag() throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.setVar("poweroff_timer", "20");
		mDevice.setVar("fitz", "y");
		Activity home = AppHost.registeredHome();
		assertTrue(CameraData.getInstance().isUseFitzpatrick());

		home.findViewById(R.id.main_menu_settings).performClick();
		Activity settings = AppHost.follow(home);
		settings.findViewById(R.id.setting_general).performClick();
		TextView timer = (TextView) settings.findViewById(R.id.setting_device_sleep_timer);
		// The timer view is awaited until it is enabled, which happens once the device's value has
		// been read.
		assertTrue(RegisteredDevice.await(settings, timer::isEnabled, RegisteredDevice.WAIT));
		assertEquals("20 " + settings.getString(R.string.Minutes), timer.getText().toString());

		timer.performClick();
		// The item at index 2 is expected to mean 120 minutes, which the app shows as "2 Hours"
		// and sends as SET_VAR 120.
		AppHost.pickDialogItem(2);
		assertTrue(RegisteredDevice.await(settings, () -> timer.getText().toString().equals("2 " + settings.getString(R.string.Hours)), RegisteredDevice.WAIT));
		assertTrue(mDevice.commands().contains("SET_VAR:poweroff_timer,120"));
		assertEquals("120", mDevice.getVar("poweroff_timer"));

		// the device said fitz y: the analysis settings offer the Fitzpatrick skin types
		settings.findViewById(R.id.setting_analysis).performClick();
		// Lets the main looper run, so the click on analysis settings takes effect before the
		// visibility check.
		AppHost.idle();
		assertTrue(settings.findViewById(R.id.skin_type_fitzpatrick).isShown());
	}

	/** From home: the hair mode's icon, the diagnosis, its thickness page, the camera key; returns the diagnosis. */
	private Activity thicknessPageCamera(Activity home, int modeIcon, Key move, int presses) throws Exception {
		home.findViewById(modeIcon).performClick();
		home.findViewById(R.id.main_menu_diagnosis).performClick();
		Activity diagnosis = RegisteredDevice.diagnosis(home);
		ViewPager pager = (ViewPager) diagnosis.findViewById(R.id.diagnosis_pager);
		assertTrue(RegisteredDevice.atRest(pager, 0));
		int page = 0;
		for (int i = 0; i < presses; i++) {
			AppHost.press(mDevice, move);
			// Adding the count before the modulo keeps UP from going negative; with seven pages,
			// two UP presses from 0 give (0-1+7)%7 = 6, then 5.
			page = (page + (move == Key.DOWN ? 1 : -1) + pager.getAdapter().getCount()) % pager.getAdapter().getCount();
			final int index = page;
			assertTrue(RegisteredDevice.await(diagnosis, () -> RegisteredDevice.atRest(pager, index), RegisteredDevice.WAIT));
		}
		AppHost.press(mDevice, Key.CAMERA);
		return diagnosis;
	}

	@Test
	public void thicknessCalibrationIsReadForEachHairLens() throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.setVar("HAIR202_MAGCAL", "0.0021");
		mDevice.setVar("HAIR203_MAGCAL", "0.0019");
		Activity home = AppHost.registeredHome();

		// hair 202: thickness is the sixth of seven items, two UP presses from the first
		Activity diagnosis = thicknessPageCamera(home, R.id.home_hair2_icon, Key.UP, 2);
		// Exact double equality holds because the value parsed from "0.0021" is the same double as
		// the literal.
		assertTrue(RegisteredDevice.await(diagnosis, () -> CameraData.getInstance().getHair202ThicknessRatio() == 0.0021, RegisteredDevice.WAIT));
		assertTrue(mDevice.commands().contains("GET_VAR:HAIR202_MAGCAL"));
		// The running type comes from the mode icon clicked in thicknessPageCamera.
		assertEquals(ConnectActivity.RUNNING_TYPE_HAIR2, ConnectActivity.getRunningType(diagnosis));

		// hair 203: thickness is the third of four items
		diagnosis.findViewById(R.id.main_menu_home).performClick();
		// AppHost.follow gives the home screen opened by the home entry; with four pages, two DOWN
		// presses go 0, 1, 2.
		diagnosis = thicknessPageCamera(AppHost.follow(diagnosis), R.id.home_hair3_icon, Key.DOWN, 2);
		assertTrue(RegisteredDevice.await(diagnosis, () -> CameraData.getInstance().getHair203ThicknessRatio() == 0.0019, RegisteredDevice.WAIT));
		assertTrue(mDevice.commands().contains("GET_VAR:HAIR203_MAGCAL"));
		assertEquals(ConnectActivity.RUNNING_TYPE_HAIR3, ConnectActivity.getRunningType(diagnosis));
	}
}
