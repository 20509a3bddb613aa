/*
 * Tests the device activation panel in settings, run against a local serial server (mServer) and a
 * connected device. They cover a refused activation, an activated device whose product download
 * finds nothing and loses its activation, and the deletion of an earlier device together with its
 * product folder. setUp starts the server before the device and tearDown stops the server.
 * activation opens the panel from the main menu, and row and text read the panel's device list,
 * where row 0 is the connected device.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.standin.device.DeviceStandIn;
import com.talvatia.standin.serial.SerialServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class SettingDeviceActivationTest extends AppHost.WithDevice {
	// the stand-in's serial, of a known full-suite model
	private static final String SERIAL = DeviceStandIn.SERIAL;
	/**
	 * Records the paths it was asked for; the tests expect exactly one request to /api/serial/
	 * followed by the serial.
	 */
	private SerialServerStandIn mServer;

	@Before
	public void setUp() throws Exception {
		// The server is running before the device starts, so any request the app makes finds it.
		mServer = new SerialServerStandIn();
		mServer.start();
		mDevice = AppHost.startDevice();
	}

	@After
	public void tearDown() {
		// Stopped after every test, even one that failed.
		mServer.stop();
	}

	/**
	 * Only taps the panel's item and lets the main thread run; callers make their own assertions.
	 */
	private static SettingActivity activation(Activity home) {
		SettingActivity settings = SettingHost.settings(home);
		settings.findViewById(R.id.setting_device_activation).performClick();
		AppHost.idle();
		return settings;
	}

	private static View row(Activity settings, int index) {
		return ((ViewGroup) settings.findViewById(R.id.layout_device_list)).getChildAt(index);
	}

	/**
	 * Reads a TextView inside a row; btn_action is read this way as well, so it must be a
	 * TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The panel shows the connected device not activated, offers its activation, and no products. */
	private static void assertNotActivated(SettingActivity settings) {
		assertEquals("Not activated / Connected now", text(row(settings, 0), R.id.txt_description));
		assertEquals(settings.getString(R.string.GetAuth), text(row(settings, 0), R.id.btn_action));
		assertFalse(settings.findViewById(R.id.setting_product).isEnabled());
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void theSerialServerRefusesActivationAndTheDeviceStaysNotActivated() throws Exception {
		SettingActivity settings = activation(AppHost.registeredHome());
		// Only the connected device is listed, and its title ends with its serial in brackets.
		assertEquals(1, ((ViewGroup) settings.findViewById(R.id.layout_device_list)).getChildCount());
		assertTrue(text(row(settings, 0), R.id.txt_title).endsWith("(" + SERIAL + ")"));
		assertEquals("Not activated / Connected now", text(row(settings, 0), R.id.txt_description));
		assertEquals(settings.getString(R.string.GetAuth), text(row(settings, 0), R.id.btn_action));

		// Tapping GetAuth sends the serial to the server, which refuses it, and the app shows
		// AuthUndone within 10 seconds.
		row(settings, 0).findViewById(R.id.btn_action).performClick();
		String refused = settings.getString(R.string.AuthUndone);
		assertTrue(AppHost.await(() -> refused.equals(AppHost.shownMessage()), 10000));
		assertEquals(Collections.singletonList("/api/serial/" + SERIAL), mServer.requests());
		// The refusal is stored in preferences as CertificationFailed for the current device.
		assertEquals(DeviceInfo.CertificationState.CertificationFailed, LitePreference.getCurrentDevice(settings).getCertificationState());
		assertNotActivated(settings);
	}

	@Test
	public void anActivatedDevicesProductDownloadIsRefusedAndTheActivationWithdrawn() throws Exception {
		Activity home = AppHost.registeredHome();
		// the device was activated on an earlier day, when the server still knew its serial
		ArrayList<DeviceInfo> devices = LitePreference.getDeviceInfoList(home);
		devices.get(0).setCertificationState(DeviceInfo.CertificationState.CertificationComplete);
		LitePreference.setDeviceInfoList(home, devices);
		LitePreference.setCurrentDevice(home, devices.get(0));

		SettingActivity settings = activation(home);
		// Products are enabled only while the device is activated, as assertNotActivated shows for
		// the other case.
		assertTrue(settings.findViewById(R.id.setting_product).isEnabled());
		assertEquals("Activated / Connected now", text(row(settings, 0), R.id.txt_description));
		assertEquals(settings.getString(R.string.RecommendProductDownload), text(row(settings, 0), R.id.btn_action));
		row(settings, 0).findViewById(R.id.btn_action).performClick();
		AppHost.idle();
		// Confirms the download dialog; the server then has no products for the serial and
		// NotExistRecommendProduct is shown.
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		String none = settings.getString(R.string.NotExistRecommendProduct);
		assertTrue(AppHost.await(() -> none.equals(AppHost.shownMessage()), 10000));
		assertEquals(Collections.singletonList("/api/serial/" + SERIAL), mServer.requests());
		// No product.zip is saved under the recommended product path.
		assertFalse(new File(ConnectActivity.SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH(), "product.zip").exists());
		// The failed download also withdraws the activation, stored as CertificationFailed.
		assertEquals(DeviceInfo.CertificationState.CertificationFailed, LitePreference.getCurrentDevice(settings).getCertificationState());

		// opened again, the panel shows the withdrawn activation
		settings.findViewById(R.id.setting_device_activation).performClick();
		AppHost.idle();
		assertNotActivated(settings);
	}

	@Test
	public void anEarlierDeviceIsDeletedWithItsProductsAndTheConnectedOneCannotBe() throws Exception {
		Activity home = AppHost.registeredHome();
		// A second serial, stored in preferences only and not connected.
		String earlier = "E1AKAEFBC00003P";
		LitePreference.addDeviceInfo(home, new DeviceInfo(earlier));
		// The earlier device's products sit in a folder named after its serial, under ROOT_DIR and
		// PRODUCT_ROOT_FOLDER.
		File products = new File(Define.ROOT_DIR() + ConnectActivity.PRODUCT_ROOT_FOLDER, earlier);
		products.mkdirs();
		assertTrue(new File(products, "product_sebum_0.png").createNewFile());

		SettingActivity settings = activation(home);
		// The connected device is row 0 and the earlier one row 1; the connected row's checkbox is
		// disabled, so it cannot be selected for deletion.
		assertEquals(2, ((ViewGroup) settings.findViewById(R.id.layout_device_list)).getChildCount());
		assertFalse(row(settings, 0).findViewById(R.id.check).isEnabled());
		View delete = settings.findViewById(R.id.setting_delete);
		assertFalse(delete.isEnabled());
		((CheckBox) row(settings, 1).findViewById(R.id.check)).performClick();
		// Delete is enabled only while a row is checked.
		assertTrue(delete.isEnabled());
		delete.performClick();
		AppHost.idle();
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

		assertEquals(1, ((ViewGroup) settings.findViewById(R.id.layout_device_list)).getChildCount());
		assertTrue(text(row(settings, 0), R.id.txt_title).endsWith("(" + SERIAL + ")"));
		ArrayList<String> left = new ArrayList<String>();
		for (DeviceInfo info : LitePreference.getDeviceInfoList(settings)) {
			left.add(info.getOrgSerialNumber());
		}
		// Preferences keep only the connected serial, the product folder is gone, and with nothing
		// checked Delete is disabled again.
		assertEquals(Arrays.asList(SERIAL), left);
		assertFalse(products.exists());
		assertFalse(delete.isEnabled());
	}
}
