/*
 * Tests the update check that runs at launch, against a local store server. A newer listed version
 * shows the ProgressUpdate prompt, whose positive button opens the app's market page; the same
 * version, or no answer, shows none. isNeededUpdate compares versions part by part as numbers and
 * returns null when the store lists no version. setUp makes the store and trusts its certificate,
 * each test sets versions and starts it, and tearDown stops the store and then the device
 * connection, because this class does not extend AppHost.WithDevice.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.standin.store.StoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class SettingUpdateCheckTest {
	/**
	 * The package is both the store's key and the id in the expected market URL.
	 */
	private static final String PACKAGE = "com.talvatia.lite.solutionist";
	private StoreStandIn mStore;

	@Before
	public void setUp() throws Exception {
		mStore = new StoreStandIn();
		// Trusting the certificate lets the app's TLS connection to the store succeed.
		StoreStandIn.trustCertificate();
	}

	@After
	public void tearDown() {
		mStore.stop();
		// ends the app's device connection (it looks for a device from the start) for the next test
		AppHost.stopDevice(null);
	}

	private static Activity launch() {
		// Launches the way the launcher does, which starts the update check.
		return AppHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	private static boolean prompted(Activity home) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// True only when the latest dialog is showing with the ProgressUpdate message; any other
		// dialog does not count.
		return dialog != null && dialog.isShowing() && home.getString(R.string.ProgressUpdate).equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	@Test
	public void aNewerVersionInTheStoreGivesThePromptAtStartWhichOpensTheStore() throws Exception {
		// The version is set before start, so the first answer already lists 1.0.1.
		mStore.setVersion(PACKAGE, "1.0.1");
		mStore.start();
		Activity home = launch();
		assertTrue(AppHost.await(() -> prompted(home), 10000));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + PACKAGE, store.getDataString());
	}

	@Test
	public void theSameVersionOrNoAnswerFromTheStoreGivesNoPrompt() throws Exception {
		mStore.setVersion(PACKAGE, "1.0.0");
		mStore.start();
		Activity home = launch();
		// Waits for the check task; the store is asked exactly once and no prompt appears.
		SettingHost.awaitAsyncTasks();
		assertEquals(1, mStore.requests().size());
		assertFalse(prompted(home));

		// With the store stopped the check gets no answer, and still no prompt appears.
		mStore.stop();
		Activity again = launch();
		SettingHost.awaitAsyncTasks();
		assertFalse(prompted(again));
	}

	@Test
	public void theListedVersionIsNewerOnlyWhenItsNumbersAreHigherPartByPart() throws Exception {
		mStore.start();
		ConnectActivity home = (ConnectActivity) launch();
		// Waits for the launch check first, so that it cannot overlap the calls below.
		SettingHost.awaitAsyncTasks();
		// the app is 1.0.0; each part compares as a number, not as text
		String[] newer = { "1.0.1", "1.0.10", "1.1.0", "10.0.0" };
		String[] notNewer = { "1.0.0", "0.9.9", "0.10.0", "0.0.99" };
		for (String version : newer) {
			mStore.setVersion(PACKAGE, version);
			// Each call asks the store again, so a change of version takes effect at once. For
			// example, 1.0.10 against 1.0.0 compares 10 with 0 and is newer, while 0.10.0 loses on
			// its first part, 0 against 1.
			assertEquals(version, Boolean.TRUE, home.isNeededUpdate());
		}
		for (String version : notNewer) {
			mStore.setVersion(PACKAGE, version);
			assertEquals(version, Boolean.FALSE, home.isNeededUpdate());
		}
		// a store without the app's page gives no answer
		mStore.setVersion(PACKAGE, null);
		// With no version listed, the result is null rather than false.
		assertNull(home.isNeededUpdate());
	}
}
