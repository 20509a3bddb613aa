package com.talvatia.lite.ui.bundles;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.standin.device.DeviceStandIn;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The skin diagnosis tests' part of the host: stand-in skin pictures for the device and the steps
 * a user takes from the registered device's home screen to a diagnosis.
 */
final class SkinDiagnosisHost {
	private SkinDiagnosisHost() {
	}

	/** A 640x480 skin-coloured JPEG (AppHost.skin). */
	static byte[] skinJpeg(boolean blemished) {
		return AppHost.jpeg(AppHost.skin(blemished));
	}

	/** A 640x480 JPEG of a white target as the device's lens sees it: even, or lighter in the middle than at the rim. */
	static byte[] calibrationJpeg(boolean vignetted) {
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(235, 235, 235));
		if (vignetted) {
			Paint p = new Paint();
			p.setShader(new RadialGradient(320, 240, 400, Color.rgb(245, 245, 245), Color.rgb(150, 150, 150), Shader.TileMode.CLAMP));
			new Canvas(bmp).drawPaint(p);
		}
		return AppHost.jpeg(bmp);
	}

	/**
	 * Clears the session's skin type from the process-wide SharedData (AppHost.stopDevice clears
	 * CameraData's flags), so that the next test starts as a new process would.
	 */
	static void endSession() {
		SharedData.getInstance().setSkinTypeValue(-1);
	}

	/** Taps the main menu's diagnosis item, picks the skin type (0 Asian, 1 European, 2 Black); returns the diagnosis screen. */
	static Activity openDiagnosis(Activity from, int skinType) {
		from.findViewById(R.id.main_menu_diagnosis).performClick();
		AppHost.idle();
		shadowOf((AlertDialog) AppHost.shownDialog()).clickOnItem(skinType);
		Activity diagnosis = AppHost.follow(from);
		assertTrue(AppHost.await(() -> itemCount(diagnosis) > 0, 5000));
		return diagnosis;
	}

	static int itemCount(Activity diagnosis) {
		ViewGroup list = diagnosis.findViewById(R.id.diagnosis_item_list);
		return list == null ? 0 : list.getChildCount();
	}

	/** Opens the item at index from the diagnosis menu, as a user taps its label; returns its bundle once its page is at rest. */
	static DiagnosisBundle select(Activity diagnosis, int index) throws Exception {
		View toggle = diagnosis.findViewById(R.id.ic_action_diagnosis_menu_toggle);
		if (toggle != null) {
			// the phone keeps the item list in a drop-down menu
			toggle.performClick();
			AppHost.idle();
		}
		View label = ((ViewGroup) diagnosis.findViewById(R.id.diagnosis_item_list)).getChildAt(index);
		DiagnosisBundle bundle = (DiagnosisBundle) label.getTag();
		label.performClick();
		ViewPager pager = diagnosis.findViewById(R.id.diagnosis_pager);
		Field state = ViewPager.class.getDeclaredField("mScrollState");
		state.setAccessible(true);
		assertTrue(AppHost.settle(diagnosis, () -> {
			try {
				return bundle.isResumed() && state.getInt(pager) == ViewPager.SCROLL_STATE_IDLE;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}, 5000));
		return bundle;
	}

	/** True once the live preview view has drawn a frame of the device's stream. */
	static boolean showsFrame(View cameraImage) {
		if (!cameraImage.isShown() || cameraImage.getWidth() == 0) {
			return false;
		}
		Bitmap bmp = Bitmap.createBitmap(cameraImage.getWidth(), cameraImage.getHeight(), Bitmap.Config.ARGB_8888);
		cameraImage.draw(new Canvas(bmp));
		return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2) != 0;
	}

	/**
	 * Taps the capture area (the device turns its LED on and streams), waits for the first frame and
	 * presses the device's camera key; returns once the shot is saved at file.
	 */
	static void shoot(DeviceStandIn device, Activity diagnosis, View captureArea, String file) throws Exception {
		shoot(device, diagnosis, captureArea, file, true);
	}

	/** As shoot, the shot taken by the camera key or by a tap on the preview. */
	static void shoot(DeviceStandIn device, Activity diagnosis, View captureArea, String file, boolean byKey) throws Exception {
		device.clearCommands();
		captureArea.performClick();
		View cameraImage = captureArea.findViewById(R.id.camera_image);
		assertTrue(AppHost.settle(diagnosis, () -> showsFrame(cameraImage), 10000));
		if (byKey) {
			AppHost.press(device, DeviceStandIn.Key.CAMERA);
		} else {
			Rect on = new Rect();
			cameraImage.getGlobalVisibleRect(on);
			long now = SystemClock.uptimeMillis();
			diagnosis.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, on.centerX(), on.centerY(), 0));
			diagnosis.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, on.centerX(), on.centerY(), 0));
		}
		assertTrue(AppHost.settle(diagnosis, () -> new File(file).exists() && !cameraImage.isShown(), 10000));
	}

	/** Shoots the U zone, then the T zone by the camera key alone, as the sebum item leads the user. */
	static void shootSebum(DeviceStandIn device, Activity diagnosis, DiagnosisBundle sebum) throws Exception {
		View u = sebum.getView().findViewById(R.id.uzone_diagnosis_start);
		View t = sebum.getView().findViewById(R.id.tzone_diagnosis_start);
		shoot(device, diagnosis, u, Define.getOrgFile("Sebum_U"));
		AppHost.press(device, DeviceStandIn.Key.CAMERA);
		assertTrue(AppHost.settle(diagnosis, () -> showsFrame(t.findViewById(R.id.camera_image)), 10000));
		AppHost.press(device, DeviceStandIn.Key.CAMERA);
		assertTrue(AppHost.settle(diagnosis, () -> new File(Define.getOrgFile("Sebum_T")).exists(), 10000));
	}

	/** Taps the item's analysis button and waits for its result. */
	static void analyse(Activity diagnosis, DiagnosisBundle bundle) {
		View button = bundle.getView().findViewById(R.id.diagnosis_btn);
		assertTrue(button.isEnabled());
		button.performClick();
		assertTrue(AppHost.settle(diagnosis, () -> bundle.getResultValue() > 0 && AppHost.shownDialog() == null, 30000));
	}

	/** Starts a moisture reading; the device reports its idle value, then skin (null: the skin is never touched). */
	static void measureMoisture(DeviceStandIn device, Activity diagnosis, DiagnosisBundle moisture, Integer skin) throws Exception {
		device.clearCommands();
		moisture.getView().findViewById(R.id.moisture_diagnosis_start).performClick();
		assertNotNull(device.awaitCommand("MD:00,PV:0,RS:0,MS:1", 10000));
		if (skin != null) {
			device.touchSkin(skin);
			assertTrue(AppHost.settle(diagnosis, () -> moisture.getResultValue() > 0 && AppHost.shownDialog() == null, 10000));
		}
	}

	/**
	 * Answers the customer list the diagnosis screen opened to choose a customer: taps the row of
	 * the customer named and hands the list's answer back, as the system does; returns the screen
	 * that follows.
	 */
	static Activity chooseCustomer(Activity diagnosis, String name) {
		Intent request = shadowOf(diagnosis).getNextStartedActivity();
		Activity list = AppHost.launch(request);
		ListView rows = list.findViewById(R.id.customer_list);
		assertTrue(AppHost.settle(list, () -> rows.getChildCount() > 0, 5000));
		View row = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView rowName = rows.getChildAt(i).findViewById(R.id.customer_name);
			if (name.equals(rowName.getText().toString())) {
				row = rows.getChildAt(i);
			}
		}
		row.performClick();
		AppHost.idle();
		ShadowActivity answer = shadowOf(list);
		assertTrue(list.isFinishing());
		shadowOf(diagnosis).receiveResult(request, answer.getResultCode(), answer.getResultIntent());
		return AppHost.follow(diagnosis);
	}
}
