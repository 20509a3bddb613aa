/*
 * Exercises the analysis page of the settings screen against a started device. Items switched off
 * are left out of a new diagnosis, and a mode must keep at least one item on. On a phone, the skin
 * type, analysis mode and automatic analysis choices are stored. A device that reports the
 * Fitzpatrick option gets six skin groups. Each test starts its device, opens settings from the
 * registered home screen and clicks into the analysis page, then reads the stored values back
 * through LitePreference.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.ui.bundles.lens100.MelaninBundle;
import com.talvatia.lite.ui.bundles.lens100.MoistureBundle;
import com.talvatia.lite.ui.bundles.lens100.SebumBundle;
import com.talvatia.lite.ui.bundles.lens100.SensitivityBundle;
import com.talvatia.lite.ui.bundles.lens100.WrinkleBundle;
import com.talvatia.lite.utils.LitePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class SettingAnalysisTest extends AppHost.WithDevice {
	/**
	 * Opens settings from home and switches to the analysis page; callers start the device before
	 * calling it.
	 */
	private SettingActivity analysis() {
		SettingActivity settings = SettingHost.settings(AppHost.registeredHome());
		settings.findViewById(R.id.setting_analysis).performClick();
		AppHost.idle();
		return settings;
	}

	@Test
	public void itemsSwitchedOffAreLeftOutOfTheDiagnosis() throws Exception {
		mDevice = AppHost.startDevice();
		SettingActivity settings = analysis();
		settings.findViewById(R.id.check_pore).performClick();
		settings.findViewById(R.id.check_acne).performClick();
		// Clicking pore and acne turns off the mode 0 settings at indexes 2 and 4.
		assertFalse(LitePreference.getUseAnalysis(settings, 0, 2));
		assertFalse(LitePreference.getUseAnalysis(settings, 0, 4));

		settings.findViewById(R.id.main_menu_diagnosis).performClick();
		AppHost.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		DiagnosisActivity diagnosis = (DiagnosisActivity) AppHost.follow(settings);
		// The diagnosis is opened from item 0 of the mode dialog, and its items are awaited
		// because they are filled in after it starts. The remaining five bundles appear in this
		// order, without pore and acne.
		assertTrue(AppHost.await(() -> diagnosis.mItems != null, 5000));
		List<Class<?>> items = new ArrayList<Class<?>>();
		for (DiagnosisBundle item : diagnosis.mItems) {
			items.add(item.getClass());
		}
		assertEquals(Arrays.asList(MoistureBundle.class, SebumBundle.class, MelaninBundle.class, WrinkleBundle.class, SensitivityBundle.class), items);
	}

	@Test
	public void theLastItemOnOfAModeCannotBeSwitchedOff() throws Exception {
		mDevice = AppHost.startDevice();
		SettingActivity settings = analysis();
		int[] hair3 = { R.id.check_hair_loss_status_203, R.id.check_hair_pore_status_203, R.id.check_hair_thickness_203, R.id.check_cuticle_status_203 };
		for (int i = 0; i < 3; i++) {
			settings.findViewById(hair3[i]).performClick();
			// Each of the first three mode 2 items is stored as off as soon as it is clicked.
			assertFalse(LitePreference.getUseAnalysis(settings, 2, i));
		}
		CheckBox last = (CheckBox) settings.findViewById(hair3[3]);
		last.performClick();
		// Clicking the fourth, and last, item is refused: the box stays checked, the setting stays
		// on, and the SelectMenuWarning toast is shown.
		assertTrue(last.isChecked());
		assertTrue(LitePreference.getUseAnalysis(settings, 2, 3));
		assertEquals(settings.getString(R.string.SelectMenuWarning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void skinTypeAnalysisModeAndAutomaticAnalysisAreStored() throws Exception {
		mDevice = AppHost.startDevice();
		SettingActivity settings = analysis();
		// This test overrides the class's tablet configuration with the phone one.
		assertTrue(settings.findViewById(R.id.toggle_skin_type).isShown());
		RadioButton european = (RadioButton) settings.findViewById(R.id.setting_skin_type_european);
		european.performClick();
		assertTrue(european.isChecked());
		RadioButton asian = (RadioButton) settings.findViewById(R.id.setting_skin_type_asian);
		assertFalse(asian.isChecked());
		// the white label of a segment not chosen stands on an opaque fill
		assertEquals(0xFF, Color.alpha(((GradientDrawable) asian.getBackground().getCurrent()).getColor().getDefaultColor()));
		// European is stored as skin type 1, and the default of -1 shows that a value was written.
		assertEquals(1, LitePreference.getInt(settings, "SKIN_TYPE", -1));

		// Compare is chosen by default; choosing the algorithm stores USE_ALGORITHM as true.
		assertTrue(((RadioButton) settings.findViewById(R.id.radio_compare)).isChecked());
		settings.findViewById(R.id.radio_algorithm).performClick();
		assertTrue(LitePreference.getBoolean(settings, "USE_ALGORITHM", false));

		TextView on = (TextView) settings.findViewById(R.id.setting_auto_on);
		// The on label is grey while automatic analysis is off and turns white once it is chosen.
		assertEquals(Color.rgb(0xcc, 0xcc, 0xcc), on.getCurrentTextColor());
		on.performClick();
		assertTrue(LitePreference.getBoolean(settings, "USE_AUTO_ANALYSIS", false));
		assertEquals(Color.WHITE, on.getCurrentTextColor());
		settings.findViewById(R.id.setting_auto_off).performClick();
		// The read uses a default of true, so a false result shows that choosing off wrote false.
		assertFalse(LitePreference.getBoolean(settings, "USE_AUTO_ANALYSIS", true));
	}

	@Test
	public void aFitzpatrickDeviceOffersTheSixGroupsStoredAsTypes10To15() throws Exception {
		mDevice = AppHost.startDevice();
		// With this device variable set, CameraData reports Fitzpatrick use. That is awaited
		// before settings opens, because the page then shows the Fitzpatrick groups instead of the
		// older type.
		mDevice.setVar("fitz", "y");
		Activity home = AppHost.registeredHome();
		assertTrue(AppHost.await(() -> CameraData.getInstance().isUseFitzpatrick(), 5000));
		SettingActivity settings = SettingHost.settings(home);
		settings.findViewById(R.id.setting_analysis).performClick();
		AppHost.idle();
		assertTrue(settings.findViewById(R.id.skin_type_fitzpatrick).isShown());
		assertFalse(settings.findViewById(R.id.skin_type_old_type).isShown());
		int[] groups = { R.id.skin_type_fitzpatrick_1, R.id.skin_type_fitzpatrick_2, R.id.skin_type_fitzpatrick_3,
				R.id.skin_type_fitzpatrick_4, R.id.skin_type_fitzpatrick_5, R.id.skin_type_fitzpatrick_6 };
		for (int i = 0; i < groups.length; i++) {
			settings.findViewById(groups[i]).performClick();
			// Group i is stored as 10 + i, so the first group is stored as 10 and the sixth as 15.
			assertEquals(10 + i, LitePreference.getInt(settings, "SKIN_TYPE", -1));
		}
	}
}
