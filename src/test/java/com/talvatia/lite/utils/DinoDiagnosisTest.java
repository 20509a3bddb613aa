/*
 * Drives a diagnosis that another app starts. MainActivity is launched with the caller's diagnosis
 * action and user extras and forwards to the diagnosis screen. A moisture measurement is then
 * taken against the simulated device, and leaving the screen answers the caller's declared service
 * with a status and, when the user saves, the results. The helpers run in a fixed order (call,
 * measureMoisture, leave, end) and share mMain, which end needs in order to hand the diagnosis
 * screen's result back.
 */
package com.talvatia.lite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.DiagnosisHighVersionActivity;
import com.talvatia.lite.activity.MainActivity;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.bundles.lens100.MoistureBundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class DinoDiagnosisTest extends AppHost.WithDevice {
	/**
	 * The component the caller's package declares; leave checks the service the app starts against
	 * this package name.
	 */
	private static final ComponentName CALLER_SERVICE = new ComponentName("com.dinnoplus", "com.dinnoplus.DiagnosisService");

	private final Application mApp = RuntimeEnvironment.getApplication();
	private Activity mMain;

	@Before
	public void setUp() throws Exception {
		// the caller's service, as its app declares it
		IntentFilter filter = new IntentFilter("com.dinnoplus.service.diagnosis");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		// The service and its filter are both registered in the shadow package manager, so a
		// lookup by the diagnosis action, default category and text/plain type can resolve to the
		// caller's component.
		shadowOf(mApp.getPackageManager()).addServiceIfNotPresent(CALLER_SERVICE);
		shadowOf(mApp.getPackageManager()).addIntentFilterForService(CALLER_SERVICE, filter);

		// the app was set up before: its device registered
		mDevice = AppHost.startDevice();
		AppHost.registeredHome();
	}

	/** The other app's call; returns the diagnosis screen MainActivity opens for it. */
	private Activity call() {
		Intent call = new Intent("com.talvatia.activity.diagnosis").setClass(mApp, MainActivity.class)
				.putExtra("female", "femail").putExtra("ageGroup", "30").putExtra("firstName", "Mina")
				.putExtra("lastName", "Kim").putExtra("profileImagePath", "").putExtra("email", "mina@example.org")
				.putExtra("skinType", "0");
		mMain = AppHost.launch(call);
		Activity diagnosis = AppHost.follow(mMain);
		// call fails here unless MainActivity forwards to the high-version screen, marked as
		// started for the caller and with its main menus hidden.
		assertEquals(DiagnosisHighVersionActivity.class, diagnosis.getClass());
		assertTrue(diagnosis.getIntent().getBooleanExtra("FROM_DINO", false));
		assertEquals(View.GONE, diagnosis.findViewById(R.id.main_menus).getVisibility());
		return diagnosis;
	}

	/** Measures moisture, the first item, against the device as a user does; returns its result. */
	private int measureMoisture(Activity diagnosis) throws Exception {
		ViewGroup list = diagnosis.findViewById(R.id.diagnosis_item_list);
		// Items are added after the screen starts, so the list is polled for up to five seconds
		// before its first child is read.
		assertTrue(AppHost.awaitRunning(() -> list.getChildCount() > 0, 5000));
		MoistureBundle moisture = (MoistureBundle) list.getChildAt(0).getTag();
		assertTrue(AppHost.awaitRunning(() -> moisture.isResumed() && moisture.getView() != null, 5000));
		mDevice.setIdle(100000);
		// The device is set idle before start is pressed and touched only afterwards, the order a
		// user follows; the result is then awaited for up to ten seconds and must be positive.
		moisture.getView().findViewById(R.id.moisture_diagnosis_start).performClick();
		mDevice.touchSkin(90000);
		assertTrue(AppHost.awaitRunning(() -> moisture.getResultValue() > 0, 10000));
		return moisture.getResultValue();
	}

	/** Leaves the diagnosis with back and answers the save question. */
	private Intent leave(Activity diagnosis, int answer) {
		diagnosis.onBackPressed();
		AppHost.idle();
		// idle lets the save question appear before its button is pressed; the answer decides what
		// the started service carries.
		AppHost.pressDialogButton(answer);
		Intent service = shadowOf(mApp).getNextStartedService();
		assertEquals(CALLER_SERVICE.getPackageName(), service.getPackage());
		assertEquals("com.dinnoplus.service.diagnosis", service.getAction());
		assertEquals("Mina", service.getStringExtra("firstName"));
		// The app's own markers stay out of the intent sent back, while caller fields such as
		// firstName are echoed.
		assertFalse(service.hasExtra("FROM_DINO"));
		assertFalse(service.hasExtra("USER_INFO"));
		return service;
	}

	/** The caller ends the call: the screen finishes, and MainActivity with it. */
	private void end(Activity diagnosis) {
		assertFalse(diagnosis.isFinishing());
		mApp.sendBroadcast(new Intent("com.talvatia.activity.diagnosis.end"));
		AppHost.idle();
		assertTrue(diagnosis.isFinishing());
		// Robolectric delivers no activity result by itself, so the diagnosis screen's result code
		// is handed to MainActivity by hand, and MainActivity must then finish too.
		shadowOf(mMain).receiveResult(new Intent(mMain, DiagnosisHighVersionActivity.class), shadowOf(diagnosis).getResultCode(), null);
		assertTrue(mMain.isFinishing());
	}

	@Test
	public void diagnosisForACallerSendsItsResultsToTheCallersService() throws Exception {
		Activity diagnosis = call();
		int moisture = measureMoisture(diagnosis);

		Intent service = leave(diagnosis, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", service.getStringExtra("status"));
		assertEquals(moisture, service.getIntExtra("moisture", -1));
		end(diagnosis);
	}

	@Test
	public void notSavingSendsStatusTwoWithoutResults() throws Exception {
		Activity diagnosis = call();
		measureMoisture(diagnosis);

		Intent service = leave(diagnosis, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("2", service.getStringExtra("status"));
		assertFalse(service.hasExtra("moisture"));
		// Declining also leaves nothing in the database, so the last diagnosis read back is null.
		assertNull(DBHelper.getLastDiagnosis(mApp));
		end(diagnosis);
	}
}
