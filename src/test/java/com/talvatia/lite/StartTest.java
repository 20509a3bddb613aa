/*
 * Launches the app with a launcher intent on a tablet and on a phone configuration, then checks
 * which home activity comes up and how its main menu behaves. Both tests use launch, and
 * assertInactiveHome checks the state a fresh start with no device leaves behind. In that state
 * the running type is inactive and, of the four menu entries checked, only settings is enabled.
 * The algorithm file and the temp directory must also exist on disk. On the phone the menu is a
 * sliding menu that opens from the action icon and closes on back.
 */
package com.talvatia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.phone.PhoneHomeActivity;
import com.talvatia.lite.activity.tablet.TabletHomeActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		AppHost.stopDevice(null);
	}

	private static Activity launch() {
		return AppHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/**
	 * If any of the four menu entries is missing from the home's layout, findViewById returns null
	 * and the check throws.
	 */
	private static void assertInactiveHome(Activity home) {
		assertEquals(ConnectActivity.RUNNING_TYPE_INACTIVE, ConnectActivity.getRunningType(home));
		assertFalse(home.findViewById(R.id.main_menu_crm).isEnabled());
		assertFalse(home.findViewById(R.id.main_menu_diagnosis).isEnabled());
		assertFalse(home.findViewById(R.id.main_menu_view).isEnabled());
		assertTrue(home.findViewById(R.id.main_menu_settings).isEnabled());
		assertTrue(new File(Define.ALGO_DIR() + Define.ALGO_FILE_NAME).exists());
		assertTrue(new File(Define.TEMP_DIR()).isDirectory());
	}

	@Test
	@Config(qualifiers = AppHost.TABLET)
	public void tabletStartsOnTheTabletHomeWithTheMenuInline() {
		Activity home = launch();
		assertEquals(TabletHomeActivity.class, home.getClass());
		assertInactiveHome(home);
		assertTrue(((ConnectActivity) home).getMainMenuView().isShown());
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void phoneStartsOnThePhoneHomeWithASlidingMenu() {
		Activity home = launch();
		assertEquals(PhoneHomeActivity.class, home.getClass());
		SlidingMenu menu = (SlidingMenu) ((ConnectActivity) home).getMainMenuView();
		assertFalse(menu.isMenuShowing());

		home.findViewById(R.id.ic_action_menu).performClick();
		AppHost.idle();
		assertTrue(menu.isMenuShowing());
		assertInactiveHome(home);

		// Back while the menu is open must close the menu, and the home must stay rather than
		// finish.
		home.onBackPressed();
		AppHost.idle();
		assertFalse(menu.isMenuShowing());
		assertFalse(home.isFinishing());
	}
}
