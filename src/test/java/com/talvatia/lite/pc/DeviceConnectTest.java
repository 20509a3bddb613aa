/*
 * Starts the launcher activity while the device is running and waits until the app has stored it
 * as the current device. By then the app must have sent VERSION_REQ and GET_VAR:SERIAL. The app
 * shows a dialog about the device's suites; OK on it leads to a home screen running the skin type
 * with the CRM and diagnosis menus enabled. tearDown stops the device after the test.
 */
package com.talvatia.lite.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.standin.device.DeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class DeviceConnectTest {
	private DeviceStandIn mDevice;

	/**
	 * Runs even when the test fails, so the device never outlives its test.
	 */
	@After
	public void tearDown() {
		AppHost.stopDevice(mDevice);
	}

	@Test
	public void connectRegistersTheDeviceAndEnablesTheMenus() throws Exception {
		mDevice = AppHost.startDevice();
		Activity home = AppHost.start(new Intent(Intent.ACTION_MAIN));
		// Polled for up to 10 seconds, since registration happens asynchronously.
		assertTrue(AppHost.await(() -> LitePreference.getCurrentDevice(home) != null, 10000));
		assertTrue(mDevice.commands().contains("VERSION_REQ"));
		assertTrue(mDevice.commands().contains("GET_VAR:SERIAL"));
		// the app tells which suites the device has; OK reopens the home screen for it
		assertTrue(AppHost.await(() -> AppHost.shownDialog() != null, 5000));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// follow returns the activity that home started once OK was pressed.
		Activity active = AppHost.follow(home);
		assertEquals(ConnectActivity.RUNNING_TYPE_SKIN, ConnectActivity.getRunningType(active));
		assertTrue(active.findViewById(R.id.main_menu_crm).isEnabled());
		assertTrue(active.findViewById(R.id.main_menu_diagnosis).isEnabled());
		System.out.println("ACTIVE " + active.getClass());
	}
}
