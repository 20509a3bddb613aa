/*
 * Tests the settings screen where the device's WiFi access point is set up. searchedList opens
 * settings, general and search, then waits until the row of the device's current AP shows its
 * connected mark. row finds a row by the ApInfo kept in its tag. confirm checks the confirmation
 * message, presses OK, and returns the SET_APINFO command the device received. The first test
 * covers the rules of the add dialog and the choose dialog, and the commands they send. The second
 * covers which scanned APs are listed and how encryption, lock, connected mark and signal bars are
 * shown.
 */
package com.talvatia.lite.pc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.ApInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: the device's WiFi AP set up in settings (search, choose, add), and the AP list rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class DeviceWifiApTest extends AppHost.WithDevice {
	/** From home: settings, general, search; returns the list once the device's current AP is marked. */
	private ViewGroup searchedList(Activity home, String current) {
		home.findViewById(R.id.main_menu_settings).performClick();
		Activity settings = AppHost.follow(home);
		settings.findViewById(R.id.setting_general).performClick();
		settings.findViewById(R.id.setting_search_wifi).performClick();
		ViewGroup list = (ViewGroup) settings.findViewById(R.id.setting_wifi_searched_list);
		// row is called a second time only after the first call returned non-null, so findViewById
		// is never called on null.
		assertTrue(RegisteredDevice.await(settings, () -> row(list, current) != null
				&& row(list, current).findViewById(R.id.ap_list_item_wifi_connected).getVisibility() == View.VISIBLE, RegisteredDevice.WAIT));
		return list;
	}

	private static View row(ViewGroup list, String ssid) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every child of the list must carry an ApInfo tag for this lookup.
			if (((ApInfo) list.getChildAt(i).getTag()).getSsid().equals(ssid)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) AppHost.shownDialog();
	}

	private static boolean okEnabled() {
		// Reads whichever dialog is shown at the moment of the call, so the same helper serves the
		// add dialog and the choose dialog.
		return dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
	}

	/** Answers the confirmation and waits for what the app sends the device. */
	private String confirm(Activity screen) throws Exception {
		assertEquals(screen.getString(R.string.ConfirmWifiCombo), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		return mDevice.awaitCommand("SET_APINFO:", RegisteredDevice.WAIT);
	}

	@Test
	public void searchChooseAndAddAnAccessPoint() throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.addAp("Office", "00:11:22:33:44:01", "WPA2 PSK", 60);
		mDevice.addAp("Lab", "00:11:22:33:44:02", "WPA PSK", 30);
		mDevice.setApInfo("Lab", "psk", "labsecret");
		Activity home = AppHost.registeredHome();
		ViewGroup list = searchedList(home, "Lab");
		Activity settings = (Activity) list.getContext();
		assertEquals(2, list.getChildCount());
		assertEquals(View.GONE, row(list, "Office").findViewById(R.id.ap_list_item_wifi_connected).getVisibility());
		// A search sends the device both a scan request and a request for its current AP.
		assertTrue(mDevice.commands().containsAll(java.util.Arrays.asList("APSCAN_REQ", "APINFO_REQ")));

		// add by hand: OK only with an SSID, and with a password unless the AP is open
		settings.findViewById(R.id.setting_add_wifi).performClick();
		AlertDialog add = dialog();
		// The OK button starts disabled, stays disabled with an SSID alone, and is enabled only
		// once a password is also entered.
		assertFalse(okEnabled());
		((EditText) add.findViewById(R.id.setting_wifi_add_ssid)).setText("Home");
		assertFalse(okEnabled());
		((EditText) add.findViewById(R.id.setting_wifi_add_password)).setText("pw");
		assertTrue(okEnabled());
		((EditText) add.findViewById(R.id.setting_wifi_add_ssid)).setText("");
		assertFalse(okEnabled());
		((EditText) add.findViewById(R.id.setting_wifi_add_ssid)).setText("Home");
		// Choosing no security clears the password and enables OK with the SSID alone.
		add.findViewById(R.id.setting_wifi_add_security_none).performClick();
		assertEquals("", ((EditText) add.findViewById(R.id.setting_wifi_add_password)).getText().toString());
		assertTrue(okEnabled());
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("SET_APINFO:Home,none,1", confirm(settings));
		assertArrayEquals(new String[] { "Home", "none", "1" }, mDevice.getApInfo());

		// choose a scanned AP: its password needs eight characters
		mDevice.clearCommands();
		row(list, "Office").performClick();
		EditText password = (EditText) dialog().findViewById(R.id.setting_wifi_password);
		assertNotNull(password);
		assertFalse(okEnabled());
		password.setText("short");
		// "short" has five characters and keeps OK disabled; "officepass" has ten and enables it.
		assertFalse(okEnabled());
		password.setText("officepass");
		assertTrue(okEnabled());
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The scanned security "WPA2 PSK" is sent as psk2; the second test shows "WPA PSK" as psk,
		// "WEP" as wep and "none" as none.
		assertEquals("SET_APINFO:Office,psk2,officepass", confirm(settings));
		assertArrayEquals(new String[] { "Office", "psk2", "officepass" }, mDevice.getApInfo());

		// two seconds on the app drops the connection and connects anew
		assertTrue(RegisteredDevice.await(settings, () -> mDevice.commands().contains("VERSION_REQ"), RegisteredDevice.WAIT));
	}

	@Test
	public void apListRulesForSecurityNamesAndSignal() throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.addAp("Office", "00:11:22:33:44:01", "WPA2 PSK", 60);
		mDevice.addAp("Lab", "00:11:22:33:44:02", "WPA PSK", 30);
		mDevice.addAp("Old", "00:11:22:33:44:03", "WEP", 40);
		mDevice.addAp("Cafe Free", "00:11:22:33:44:04", "none", 10);
		mDevice.addAp("unknown", "00:11:22:33:44:05", "WPA2 PSK", 50);
		mDevice.addAp("Caf\u00e9", "00:11:22:33:44:06", "WPA2 PSK", 50);
		mDevice.setApInfo("Old", "wep", "oldsecret");
		ViewGroup list = searchedList(AppHost.registeredHome(), "Old");

		// "unknown" and names outside the allowed characters are left out; spaces stay
		assertEquals(4, list.getChildCount());
		// The rows are expected in the order the APs were added, with the two filtered names
		// removed.
		String[][] expected = { { "Office", "psk2", "60" }, { "Lab", "psk", "30" }, { "Old", "wep", "40" }, { "Cafe Free", "none", "10" } };
		// Signal 60 is expected to show four bars, 40 three, 30 two and 10 one.
		int[] bars = { R.drawable.setting_wifi_four, R.drawable.setting_wifi_two, R.drawable.setting_wifi_three, R.drawable.setting_wifi_one };
		for (int i = 0; i < expected.length; i++) {
			View item = list.getChildAt(i);
			ApInfo info = (ApInfo) item.getTag();
			assertArrayEquals(expected[i], new String[] { info.getSsid(), info.getEncryption(), info.getSignalQuality() });
			assertEquals(expected[i][0], ((TextView) item.findViewById(R.id.ap_list_item_wifi_name)).getText().toString());
			// Only the open AP at index 3 hides its lock.
			assertEquals(i == 3 ? View.GONE : View.VISIBLE, item.findViewById(R.id.ap_list_item_wifi_lock).getVisibility());
			// Only "Old", the AP given to setApInfo, shows the connected mark.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, item.findViewById(R.id.ap_list_item_wifi_connected).getVisibility());
			assertEquals(bars[i], shadowOf(((ImageView) item.findViewById(R.id.ap_list_item_wifi_power)).getDrawable()).getCreatedFromResId());
		}
	}
}
