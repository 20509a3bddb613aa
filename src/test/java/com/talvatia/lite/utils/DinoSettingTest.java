/*
 * Checks that a caller's setting action makes MainActivity open the tablet settings, marked as
 * started for the caller and with the main menus hidden. It also checks that back closes the
 * settings and, once their result is handed back, MainActivity too.
 */
package com.talvatia.lite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.MainActivity;
import com.talvatia.lite.activity.tablet.TabletSettingActivity;
import com.talvatia.lite.solutionist.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class DinoSettingTest {

	/**
	 * Runs after each test, even a failing one, so a connected device never carries over.
	 */
	@After
	public void tearDown() {
		// MainActivity connected the camera for the settings; the next test starts clean
		AppHost.stopDevice(null);
	}

	@Test
	public void settingActionOpensTheSettingsWithoutMainMenuAndBackReturnsToTheCaller() {
		// the other app's intent: an action starting with com.talvatia.activity.setting
		AppHost.prepare();
		Intent call = new Intent("com.talvatia.activity.setting.open")
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		Activity main = AppHost.launch(call);
		Activity setting = AppHost.follow(main);
		assertEquals(TabletSettingActivity.class, setting.getClass());
		assertTrue(setting.getIntent().getBooleanExtra("FROM_DINO", false));
		assertEquals(View.GONE, setting.findViewById(R.id.main_menus).getVisibility());

		setting.onBackPressed();
		AppHost.idle();
		assertTrue(setting.isFinishing());
		// Back finishes only the settings screen; MainActivity stays until it receives the result
		// below, which Robolectric does not deliver on its own.
		assertFalse(main.isFinishing());
		shadowOf(main).receiveResult(new Intent(main, TabletSettingActivity.class), shadowOf(setting).getResultCode(), null);
		assertTrue(main.isFinishing());
	}
}
