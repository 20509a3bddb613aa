/*
 * Starts from a registered home screen and presses the device's MODE key to reach the diagnosis
 * activity. The device's DOWN and UP keys must then move the diagnosis pager between pages 0 and
 * 1. The page's toggle hides and shows the remote controller. The remote's buttons move the pager
 * and send the camera command, and the device's DOWN key then sends the preview-off command. Every
 * check polls through RegisteredDevice.await for up to WAIT, since keys and broadcasts arrive
 * asynchronously.
 */
package com.talvatia.lite.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.DiagnosisHighVersionActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.standin.device.DeviceStandIn.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 2: the device's keys and the on-screen remote controller reach the screen in front. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class DeviceKeysTest extends AppHost.WithDevice {
	@Test
	public void deviceKeysAndTheRemoteControllerDriveTheScreenInFront() throws Exception {
		mDevice = AppHost.startDevice();
		Activity home = AppHost.registeredHome();

		// MODE on home opens the diagnosis, after its skin-type question
		AppHost.press(mDevice, Key.MODE);
		// The diagnosis activity reached from home, here the high-version kind.
		Activity diagnosis = RegisteredDevice.diagnosis(home);
		assertEquals(DiagnosisHighVersionActivity.class, diagnosis.getClass());

		ViewPager pager = (ViewPager) diagnosis.findViewById(R.id.diagnosis_pager);
		assertTrue(RegisteredDevice.atRest(pager, 0));
		AppHost.press(mDevice, Key.DOWN);
		assertTrue(RegisteredDevice.await(diagnosis, () -> RegisteredDevice.atRest(pager, 1), RegisteredDevice.WAIT));
		AppHost.press(mDevice, Key.UP);
		assertTrue(RegisteredDevice.await(diagnosis, () -> RegisteredDevice.atRest(pager, 0), RegisteredDevice.WAIT));

		// the page's toggle broadcasts REMOTE_CONTROLLER_OFF, then _ON
		View remote = diagnosis.findViewById(R.id.remote_controller);
		assertTrue(remote.isShown());
		diagnosis.findViewById(R.id.toggle_remote_controller).performClick();
		assertTrue(RegisteredDevice.await(diagnosis, () -> remote.getVisibility() == View.GONE, RegisteredDevice.WAIT));
		diagnosis.findViewById(R.id.toggle_remote_controller).performClick();
		assertTrue(RegisteredDevice.await(diagnosis, () -> remote.isShown(), RegisteredDevice.WAIT));

		// its buttons send what the device's keys send
		diagnosis.findViewById(R.id.remote_btn_down).performClick();
		assertTrue(RegisteredDevice.await(diagnosis, () -> RegisteredDevice.atRest(pager, 1), RegisteredDevice.WAIT));
		mDevice.clearCommands();
		diagnosis.findViewById(R.id.remote_btn_camera).performClick();
		// Commands are cleared first, so the camera button must have sent exactly this start
		// string.
		assertTrue(RegisteredDevice.await(diagnosis, () -> mDevice.commands().contains("MD:01,PV:1,RS:0,MS:0"), RegisteredDevice.WAIT));
		AppHost.press(mDevice, Key.DOWN);
		// With the preview running, the device's DOWN sends the preview-off command. The pager is
		// still on page 1, since one UP brings it back to 0 below.
		assertTrue(RegisteredDevice.await(diagnosis, () -> mDevice.commands().contains("MD:00,PV:0,RS:0,MS:0"), RegisteredDevice.WAIT));
		diagnosis.findViewById(R.id.remote_btn_up).performClick();
		assertTrue(RegisteredDevice.await(diagnosis, () -> RegisteredDevice.atRest(pager, 0), RegisteredDevice.WAIT));
	}
}
