/*
 * Tests the general settings panel. Choosing a language stores its index and reopens settings in
 * that language, a picked gallery image becomes each mode's home background and shows on the home
 * screen, and the about panel shows the version and stores the auto update switch. Native graphics
 * mode gives bitmaps real pixels, so colours can be read back. Each test that opens the screen
 * starts the device itself.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.LitePreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingGeneralTest extends AppHost.WithDevice {
	/**
	 * Holds the pictures a phone's gallery would have; each mode gets its own folder.
	 */
	@Rule
	public TemporaryFolder mPhone = new TemporaryFolder();

	// The app stores the pick as JPEG, so a colour comes back near, not equal.
	private static void assertColour(int expected, Bitmap bitmap) {
		int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 8);
		}
	}

	private static Bitmap shown(Activity activity, int id) {
		// Assumes the view shows a BitmapDrawable; any other drawable makes the cast fail.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void choosingALanguageStoresItsIndexAndReopensTheGeneralSettingsInIt() throws Exception {
		mDevice = AppHost.startDevice();
		SettingActivity settings = SettingHost.settings(AppHost.registeredHome());
		settings.findViewById(R.id.setting_language).performClick();
		AppHost.idle();
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog lists one item per entry of mLanguageSets, with English first.
		assertEquals(WakeLockActivity.mLanguageSets.size(), list.getItems().length);
		assertEquals("English", list.getItems()[0].toString());
		list.clickOnItem(0);

		// Picking a language finishes settings and starts it again, with IS_RELOAD_FROM_LANGUAGE
		// set and the general panel already open.
		Activity reopened = AppHost.follow(settings);
		assertTrue(settings.isFinishing());
		assertEquals(settings.getClass(), reopened.getClass());
		assertTrue(reopened.getIntent().getBooleanExtra("IS_RELOAD_FROM_LANGUAGE", false));
		// LANGUAGE holds the chosen set's index; -1 as the default makes a missing value fail the
		// assertion.
		assertEquals(WakeLockActivity.mLanguageSets.get(0).getIndex(), LitePreference.getInt(reopened, LitePreference.PrefKey.LANGUAGE, -1));
		assertTrue(reopened.findViewById(R.id.setting_general_layout).isShown());
		assertEquals("English", ((TextView) reopened.findViewById(R.id.setting_language)).getText().toString());
	}

	@Test
	public void theLanguageStoredIsTheIndexOfItsPlaceInTheList() {
		// the list's position (the dialog's item) is what LANGUAGE stores and what the screens read back
		for (int i = 0; i < WakeLockActivity.mLanguageSets.size(); i++) {
			// Position i in the list must carry index i, so the dialog position and the stored
			// value agree.
			assertEquals(i, WakeLockActivity.mLanguageSets.get(i).getIndex());
		}
	}

	@Test
	public void eachModesHomeBackgroundComesFromTheGalleryAndShowsOnTheHomeScreen() throws Exception {
		AppHost.MediaStoreHost media = AppHost.mediaStore();
		mDevice = AppHost.startDevice();
		SettingActivity settings = SettingHost.settings(AppHost.registeredHome());
		// The entries line up by mode: 0 is skin, 1 is hair2, 2 is hair3, each with its own view,
		// colour and stored file name.
		int[] views = { R.id.img_background_skin, R.id.img_background_hair202, R.id.img_background_hair203 };
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		String[] files = { "photo_skin", "photo_hair2", "photo_hair3" };
		for (int mode = 0; mode < 3; mode++) {
			// A new folder per mode is needed, because TemporaryFolder.newFolder throws when the
			// folder already exists.
			Uri photo = media.add(SettingHost.png(mPhone.newFolder("DCIM" + mode), "bg.png", colours[mode], 64, 48));
			Intent picker = SettingHost.pick(settings, views[mode], photo);
			assertEquals(Intent.ACTION_PICK, picker.getAction());
			assertEquals("image/*", picker.getType());

			// The pick is copied under ROOT_DIR with the mode's file name, recorded in the
			// preferences and shown in the view.
			File stored = new File(Define.ROOT_DIR(), files[mode]);
			assertTrue(stored.exists());
			assertColour(colours[mode], BitmapFactory.decodeFile(stored.getPath()));
			assertNotNull(LitePreference.getBackground(settings, mode));
			assertColour(colours[mode], shown(settings, views[mode]));
		}

		// Home opens in the skin mode with the red image; the hair2 and hair3 icons switch it to
		// green and to blue.
		settings.findViewById(R.id.main_menu_home).performClick();
		Activity home = AppHost.follow(settings);
		assertColour(Color.RED, shown(home, R.id.home_bg_image));
		home.findViewById(R.id.home_hair2_icon).performClick();
		AppHost.idle();
		assertColour(Color.GREEN, shown(home, R.id.home_bg_image));
		home.findViewById(R.id.home_hair3_icon).performClick();
		AppHost.idle();
		assertColour(Color.BLUE, shown(home, R.id.home_bg_image));
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void theAboutPanelShowsTheVersionAndItsSwitchStoresAutoUpdate() throws Exception {
		mDevice = AppHost.startDevice();
		SettingActivity settings = SettingHost.settings(AppHost.registeredHome());
		settings.findViewById(R.id.setting_about).performClick();
		AppHost.idle();
		// The version text is "V" followed by the package's versionName.
		assertEquals("V" + settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName,
				((TextView) settings.findViewById(R.id.txt_version)).getText().toString());
		CheckBox autoUpdate = (CheckBox) settings.findViewById(R.id.check_automatic_update);
		// Auto update starts checked.
		assertTrue(autoUpdate.isChecked());
		autoUpdate.performClick();
		// Each read passes the opposite of the expected value as its default, so only a stored
		// value can pass.
		assertFalse(LitePreference.getBoolean(settings, LitePreference.PrefKey.AUTO_UPDATE, true));
		autoUpdate.performClick();
		assertTrue(LitePreference.getBoolean(settings, LitePreference.PrefKey.AUTO_UPDATE, false));
	}
}
