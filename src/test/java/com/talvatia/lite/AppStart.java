package com.talvatia.lite;

import android.app.Activity;
import android.content.Intent;

import com.talvatia.standin.device.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host as a launcher does (README): prints the screen it ends on and writes
 * its screenshot to target/. Tablet by default; -Dphone=true for a phone; -Ddevice=true starts the
 * device stand-in too, and the run ends on the home screen of the registered device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		boolean phone = Boolean.getBoolean("phone");
		RuntimeEnvironment.setQualifiers(phone ? AppHost.PHONE : AppHost.TABLET);
		DeviceStandIn device = Boolean.getBoolean("device") ? AppHost.startDevice() : null;
		Activity screen = device != null ? AppHost.registeredHome() : AppHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		File shot = new File("target/start-" + (phone ? "phone" : "tablet") + ".png");
		AppHost.screenshot(screen, shot);
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + AppHost.texts(screen));
		System.out.println("Screenshot: " + shot.getAbsolutePath());
		AppHost.stopDevice(device);
	}
}
