/*
 * Plays the other app asking for the device state: a status request broadcast must be answered by
 * exactly one status broadcast. The request is sent once with no device and again after a device
 * with a set serial has connected to the home screen. askStatus keeps its receiver feeding
 * mAnswers across calls, so the receiver is registered once per test.
 */
package com.talvatia.lite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talvatia.lite.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class DinoStatusTest extends AppHost.WithDevice {
	/**
	 * Answers collected by the receiver; the list being empty on the first askStatus is what
	 * triggers registration.
	 */
	private final List<Intent> mAnswers = new ArrayList<Intent>();

	/** Plays the other app: listens for the answer as it does and sends the status request. */
	private Intent askStatus() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// After the first call one answer stays in the list, so later calls skip registering a
		// second receiver that would add each answer twice.
		if (mAnswers.isEmpty()) {
			IntentFilter filter = new IntentFilter("com.dinnoplus.service.res.status");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("text/plain");
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					mAnswers.add(intent);
				}
			}, filter, Context.RECEIVER_EXPORTED);
		}
		mAnswers.clear();
		app.sendBroadcast(new Intent("com.talvatia.service.req.status"));
		AppHost.idle();
		// Exactly one answer per request, received while the looper is idled.
		assertEquals(1, mAnswers.size());
		return mAnswers.get(0);
	}

	@Test
	public void statusRequestIsAnsweredWithTheDeviceState() throws Exception {
		Intent idle = askStatus();
		assertEquals("0", idle.getStringExtra("deviceConn"));
		assertEquals("0", idle.getStringExtra("mode"));
		assertFalse(idle.hasExtra("deviceId"));

		// serial number 42 in characters 9-13 of the device's serial
		mDevice = AppHost.startDevice();
		// The characters at index 9 to 13 of this serial are 00042, which gives the deviceId 42
		// checked below.
		mDevice.setVar("SERIAL", "000000000000420");
		Activity home = AppHost.start(new Intent(Intent.ACTION_MAIN));
		assertTrue(AppHost.await(() -> LitePreference.getCurrentDevice(home) != null, 10000));

		Intent connected = askStatus();
		assertEquals("1", connected.getStringExtra("deviceConn"));
		assertEquals("1", connected.getStringExtra("mode"));
		assertEquals(42, connected.getIntExtra("deviceId", -1));
	}
}
