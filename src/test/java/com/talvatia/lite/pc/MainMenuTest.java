/*
 * After registration, opens the five main menu entries one after another, each from the screen the
 * previous entry opened. The tablet form and the phone form each give their own list of expected
 * activity classes, in the same order as the entries. open clicks an entry; on the phone it first
 * slides the menu in. After each entry the test checks the class of the new screen and that the
 * screen it left is finishing.
 */
package com.talvatia.lite.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.activity.DiagnosisHighVersionActivity;
import com.talvatia.lite.activity.ViewActivity;
import com.talvatia.lite.activity.phone.PhoneCustomerListActivity;
import com.talvatia.lite.activity.phone.PhoneDiagnosisActivity;
import com.talvatia.lite.activity.phone.PhoneHomeActivity;
import com.talvatia.lite.activity.phone.PhoneSettingActivity;
import com.talvatia.lite.activity.phone.PhoneViewActivity;
import com.talvatia.lite.activity.tablet.TabletHomeActivity;
import com.talvatia.lite.activity.tablet.TabletSettingActivity;
import com.talvatia.lite.solutionist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 6: after registration each main menu entry opens its screen for the device's form. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppHost.WithDevice {
	/** Opens the entry from the screen's main menu (the phone's slides in first); returns the screen it opens. */
	private static Activity open(Activity from, int entry) {
		if (((ConnectActivity) from).isPhone()) {
			// On the phone the entries sit in a SlidingMenu opened by the action icon, so the test
			// waits for it to show before clicking.
			from.findViewById(R.id.ic_action_menu).performClick();
			assertTrue(RegisteredDevice.await(from, () -> ((SlidingMenu) ((ConnectActivity) from).getMainMenuView()).isMenuShowing(), RegisteredDevice.WAIT));
		}
		assertTrue(from.findViewById(entry).isEnabled());
		from.findViewById(entry).performClick();
		// The diagnosis screen is taken through RegisteredDevice.diagnosis; every other entry is
		// awaited until its screen finishes, and AppHost.follow then gives the started activity.
		if (entry == R.id.main_menu_diagnosis) {
			return RegisteredDevice.diagnosis(from);
		}
		assertTrue(RegisteredDevice.await(from, from::isFinishing, RegisteredDevice.WAIT));
		return AppHost.follow(from);
	}

	private void eachEntryOpens(Class<?>... screens) throws Exception {
		mDevice = AppHost.startDevice();
		Activity screen = AppHost.registeredHome();
		// The order matters: each entry is clicked on the previous entry's screen, and home comes
		// last, so the walk ends back on a home activity.
		int[] entries = { R.id.main_menu_crm, R.id.main_menu_diagnosis, R.id.main_menu_view, R.id.main_menu_settings, R.id.main_menu_home };
		for (int i = 0; i < entries.length; i++) {
			Activity from = screen;
			screen = open(from, entries[i]);
			assertEquals(screens[i], screen.getClass());
			// Each entry replaces its screen, so the screen left behind must be finishing,
			// including for diagnosis.
			assertTrue(from.isFinishing());
		}
	}

	@Test
	@Config(qualifiers = AppHost.TABLET)
	public void tabletMenuOpensEachScreen() throws Exception {
		eachEntryOpens(CustomerListActivity.class, DiagnosisHighVersionActivity.class, ViewActivity.class, TabletSettingActivity.class,
				TabletHomeActivity.class);
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void phoneMenuOpensEachScreen() throws Exception {
		eachEntryOpens(PhoneCustomerListActivity.class, PhoneDiagnosisActivity.class, PhoneViewActivity.class, PhoneSettingActivity.class,
				PhoneHomeActivity.class);
	}
}
