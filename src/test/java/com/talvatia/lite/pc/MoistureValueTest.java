package com.talvatia.lite.pc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The moisture formula on the device's two frequencies: round(3.7 v^0.55 + 3.2 v^0.77), at most 100,
 * with v = (idle/1000 - skin/1000) * 1.6875 in whole thousands; 0 is kept as 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class MoistureValueTest extends AppHost.WithDevice {
	@Test
	public void hydrationFromTheIdleAndSkinFrequencies() throws Exception {
		mDevice = AppHost.startDevice();
		Activity home = AppHost.registeredHome();
		home.findViewById(R.id.main_menu_diagnosis).performClick();
		Activity diagnosis = RegisteredDevice.diagnosis(home);

		int[][] cases = {
				{ 150000, 145000, 28 }, // v = 5 * 1.6875
				{ 150000, 50000, 100 }, // 228 before the cap
				{ 150999, 150001, 1 }, // same thousands: v = 0
		};
		for (int[] c : cases) {
			mDevice.setIdle(c[0]);
			mDevice.touchSkin(c[1]);
			diagnosis.findViewById(R.id.moisture_diagnosis_start).performClick();
			assertTrue(RegisteredDevice.await(diagnosis, () -> !CameraData.getInstance().isHydrationDiagnosising()
					&& SharedData.getInstance().getHydrationResultValue() == c[2], RegisteredDevice.WAIT));
		}
	}
}
