/*
 * Tests how the home screen follows the device connection: the WiFi icon, the battery icon, what
 * happens when the WiFi is lost, and the dialogs raised by lines the device sends. The shared
 * helper runs once under the tablet qualifiers and once under the phone qualifiers. shownRes
 * identifies an icon by the resource id that Robolectric's drawable shadow records, so each
 * assertion compares resource ids.
 */
package com.talvatia.lite.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.solutionist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1, connect extras: WiFi icon, battery level, losing the device, another device's request. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest extends AppHost.WithDevice {
	private static int shownRes(Activity screen, int id) {
		// The icon is looked up through getMainMenuView, which on the phone form is a SlidingMenu,
		// so the same lookup serves both forms.
		ImageView view = (ImageView) ((ConnectActivity) screen).getMainMenuView().findViewById(id);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String dialogMessage() {
		Dialog dialog = AppHost.shownDialog();
		// Returns null while no dialog is shown, so await conditions can call equals on it before
		// the dialog appears.
		return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private void showsWifiBatteryAndTheLoss() throws Exception {
		mDevice = AppHost.startDevice();
		Activity home = AppHost.registeredHome();
		assertEquals(R.drawable.ic_wifi_on_skin, shownRes(home, R.id.main_menu_wifi));

		mDevice.sendBattery(4, 0);
		assertTrue(RegisteredDevice.await(home, () -> shownRes(home, R.id.menu_battery) == R.drawable.ic_battery_3_skin, RegisteredDevice.WAIT));
		mDevice.sendBattery(1, 4);
		assertTrue(RegisteredDevice.await(home, () -> shownRes(home, R.id.menu_battery) == R.drawable.ic_battery_empty_red, RegisteredDevice.WAIT));

		// the device goes off: the phone is no longer on its WiFi
		RegisteredDevice.setWifi(home, null);
		assertTrue(RegisteredDevice.await(home, () -> shownRes(home, R.id.main_menu_wifi) == R.drawable.ic_wifi_off, RegisteredDevice.WAIT));
		assertEquals(home.getString(R.string.ConnectionFail), dialogMessage());
		// Once the device is lost, the battery icon changes to ic_battery_four, which is neither
		// of the connected icons.
		assertEquals(R.drawable.ic_battery_four, shownRes(home, R.id.menu_battery));
	}

	@Test
	@Config(qualifiers = AppHost.TABLET)
	public void tabletShowsWifiBatteryAndTheLoss() throws Exception {
		showsWifiBatteryAndTheLoss();
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void phoneShowsWifiBatteryAndTheLossInItsMenu() throws Exception {
		showsWifiBatteryAndTheLoss();
	}

	@Test
	@Config(qualifiers = AppHost.TABLET)
	public void anotherDevicesRequestsShowTheirDialogs() throws Exception {
		mDevice = AppHost.startDevice();
		Activity home = AppHost.registeredHome();

		// already connected elsewhere: OK asks the device to take this phone
		mDevice.sendLine("AAAAAA");
		// The line "AAAAAA" raises the reconnect dialog; its OK sends CONNECT_REQ, and "FFFFFF"
		// then turns the WiFi icon back on.
		assertTrue(RegisteredDevice.await(home, () -> home.getString(R.string.ReconnectMessage).equals(dialogMessage()), RegisteredDevice.WAIT));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(mDevice.awaitCommand("CONNECT_REQ", RegisteredDevice.WAIT) != null);
		mDevice.sendLine("FFFFFF");
		assertTrue(RegisteredDevice.await(home, () -> shownRes(home, R.id.main_menu_wifi) == R.drawable.ic_wifi_on_skin, RegisteredDevice.WAIT));

		// another device asks for the camera: Allow lets this phone go
		mDevice.sendLine("BBBBBB");
		assertTrue(RegisteredDevice.await(home, () -> home.getString(R.string.OtherDeviceConnectTryMessage).equals(dialogMessage()), RegisteredDevice.WAIT));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED, ACamera.getConnectionState());
		assertTrue(RegisteredDevice.await(home, () -> !mDevice.isConnected(), RegisteredDevice.WAIT));
		assertEquals(R.drawable.ic_wifi_off, shownRes(home, R.id.main_menu_wifi));
	}
}
