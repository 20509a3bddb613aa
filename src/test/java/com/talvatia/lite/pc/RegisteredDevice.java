package com.talvatia.lite.pc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.DiagnosisActivity;
import com.talvatia.lite.ui.CameraData;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * What the device jobs share after their start (AppHost.registeredHome()): waits with the display's
 * scrolls, the phone's WiFi, the diagnosis's skin-type question, and the pager at rest.
 */
final class RegisteredDevice {
	/** How long a test waits for the app or the device (ms); a pass takes far less. */
	static final long WAIT = 15000;

	private RegisteredDevice() {
	}

	// What each frame's draw does for scrolling: scrollers and pagers move on, and end their scroll.
	private static void computeScroll(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				computeScroll(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Runs the main looper, its clock going along with the real one (so postDelayed work comes due),
	 * and moves the scrolls of the screen in front on each step as the display's frames do, until
	 * the condition holds; false after the timeout.
	 */
	static boolean await(Activity front, BooleanSupplier condition, long timeoutMs) {
		return AppHost.awaitRunning(() -> {
			if (front != null) {
				computeScroll(front.getWindow().getDecorView());
			}
			return condition.getAsBoolean();
		}, timeoutMs);
	}

	/**
	 * The phone leaves the device's WiFi (null) or joins one, for the screen in front and for the
	 * context the app's device connection watches.
	 */
	static void setWifi(Activity front, String ssid) {
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if (camera != null) {
			AppHost.setWifi(camera.getContext(), ssid);
		}
		AppHost.setWifi(front, ssid);
	}

	/**
	 * Answers the diagnosis's skin-type question (Asian) and follows to the diagnosis screen; returns
	 * it once it takes keys (its key listener is registered after its start-up work).
	 */
	static DiagnosisActivity diagnosis(Activity from) {
		assertTrue(await(from, () -> AppHost.shownDialog() instanceof AlertDialog, WAIT));
		AppHost.pickDialogItem(0);
		DiagnosisActivity diagnosis = (DiagnosisActivity) AppHost.follow(from);
		assertTrue(await(diagnosis, () -> CameraData.getInstance().getKeyListeners().contains(diagnosis.getKeyListener()), WAIT));
		return diagnosis;
	}

	private static final Map<ViewPager, Integer> sPagerStates = new WeakHashMap<ViewPager, Integer>();

	/**
	 * Whether the pager shows page index with its scroll ended (the app takes the camera key again
	 * only then). The first call starts following the pager's scroll state.
	 */
	static boolean atRest(ViewPager pager, int index) {
		if (!sPagerStates.containsKey(pager)) {
			sPagerStates.put(pager, ViewPager.SCROLL_STATE_IDLE);
			pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
					sPagerStates.put(pager, state);
				}
			});
		}
		return pager.getCurrentItem() == index && sPagerStates.get(pager) == ViewPager.SCROLL_STATE_IDLE;
	}
}
