package com.talvatia.lite.ui.bundles;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.android.internal.view.menu.MenuItemImpl;
import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.standin.device.DeviceStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The hair diagnosis tests' part of the host: stand-in scalp and hair pictures, the phone's own
 * camera, and the way from the start to the hair diagnosis screen of a registered device and
 * through its items, as a user goes it.
 */
final class HairDiagnosisHost {
	static final int PALE = Color.rgb(230, 196, 180);
	static final int DARK = Color.rgb(40, 30, 25);

	private HairDiagnosisHost() {
	}

	/** A 640x480 scalp: pale skin with a few dark hairs and their pores. */
	static byte[] scalpJpeg() {
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(PALE);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStrokeWidth(14);
		Random r = new Random(2);
		for (int i = 0; i < 12; i++) {
			int x = 20 + r.nextInt(600), y = 20 + r.nextInt(440);
			p.setColor(Color.rgb(90, 60, 50));
			c.drawCircle(x, y, 7, p);
			p.setColor(DARK);
			c.drawLine(x, y, x + 200 - r.nextInt(400), y + 200 - r.nextInt(400), p);
		}
		return jpeg(bmp);
	}

	/** A 640x480 scalp covered with white flakes of dead skin. */
	static byte[] flakesJpeg() {
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.rgb(200, 160, 140));
		Paint p = new Paint();
		p.setColor(Color.rgb(250, 250, 245));
		Random r = new Random(3);
		for (int i = 0; i < 60; i++) {
			c.drawCircle(r.nextInt(640), r.nextInt(480), 6 + r.nextInt(14), p);
		}
		return jpeg(bmp);
	}

	/** A 640x480 picture of one dark hair, 40 px wide, standing upright across pale scalp. */
	static byte[] hairJpeg() {
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(PALE);
		Paint p = new Paint();
		p.setColor(DARK);
		c.drawRect(300, 0, 340, 480, p);
		return jpeg(bmp);
	}

	/** A width x height photo file of a head, its centre 480x640 in inner, the rest in outer. */
	static File headPhoto(File dir, int width, int height, int outer, int inner) throws IOException {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(outer);
		Paint p = new Paint();
		p.setColor(inner);
		new Canvas(bmp).drawRect((width - 480) / 2, (height - 640) / 2, (width + 480) / 2, (height + 640) / 2, p);
		File file = new File(dir, "head.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(bmp));
		}
		return file;
	}

	static byte[] jpeg(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** A fresh app process: no thickness calibration received from a device yet. */
	static void freshProcess() {
		CameraData.getInstance().setHair202ThicknessRatio(0);
		CameraData.getInstance().setHair203ThicknessRatio(0);
	}

	/** Like AppHost.await, with the main looper's clock running on and the window drawn each step. */
	static boolean settle(Activity activity, BooleanSupplier condition, long timeoutMs) {
		View root = activity.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		return AppHost.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(frame);
			return condition.getAsBoolean();
		}, timeoutMs);
	}

	/** Starts the app with the device on, OKs the registration and taps the home icon of the hair suite (home_hair2_icon / home_hair3_icon). */
	static Activity hairHome(int icon) {
		Activity home = AppHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(AppHost.await(() -> LitePreference.getCurrentDevice(home) != null, 10000));
		assertTrue(AppHost.await(() -> AppHost.shownDialog() != null, 5000));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		Activity active = AppHost.follow(home);
		active.findViewById(icon).performClick();
		AppHost.idle();
		return active;
	}

	/** Taps an item of the main menu (inline on tablet, in the sliding menu on phone). */
	static void menu(Activity activity, int id) {
		((ConnectActivity) activity).getMainMenuView().findViewById(id).performClick();
		AppHost.idle();
	}

	/** Taps the main menu's diagnosis item, picks the skin type (0 Asian, 1 European, 2 Black) and returns the diagnosis screen. */
	static Activity openDiagnosis(Activity home, int skinType) {
		menu(home, R.id.main_menu_diagnosis);
		shadowOf((AlertDialog) AppHost.shownDialog()).clickOnItem(skinType);
		Activity diagnosis = AppHost.follow(home);
		assertTrue(AppHost.await(() -> ((ViewGroup) diagnosis.findViewById(R.id.diagnosis_item_list)).getChildCount() > 0, 5000));
		return diagnosis;
	}

	/** Sets the screen's gender toggle to the one wanted. */
	static void gender(Activity diagnosis, boolean female) {
		if ("gender_female".equals(SharedData.getInstance().getUserGender()) != female) {
			diagnosis.findViewById(R.id.select_gender).performClick();
			AppHost.idle();
		}
	}

	/** Picks the age band (0 for 10s, 2 for 30s, ...) from the screen's age list. */
	static void age(Activity diagnosis, int which) {
		diagnosis.findViewById(R.id.select_age).performClick();
		AppHost.idle();
		shadowOf((AlertDialog) AppHost.shownDialog()).clickOnItem(which);
		AppHost.idle();
	}

	/** Opens the item's page by its label (from the item menu on the phone); waits until the pager rests on its resumed bundle. */
	static DiagnosisBundle show(Activity diagnosis, int index) throws Exception {
		View label = ((ViewGroup) diagnosis.findViewById(R.id.diagnosis_item_list)).getChildAt(index);
		if (!label.isShown()) {
			diagnosis.findViewById(R.id.ic_action_diagnosis_menu_toggle).performClick();
			AppHost.idle();
		}
		assertTrue(label.isShown());
		DiagnosisBundle bundle = (DiagnosisBundle) label.getTag();
		ViewPager pager = diagnosis.findViewById(R.id.diagnosis_pager);
		Field state = ViewPager.class.getDeclaredField("mScrollState");
		state.setAccessible(true);
		label.performClick();
		assertTrue(settle(diagnosis, () -> {
			try {
				return bundle.isResumed() && pager.getCurrentItem() == index && state.getInt(pager) == ViewPager.SCROLL_STATE_IDLE;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}, 5000));
		return bundle;
	}

	/** Taps the item's picture: the device's preview starts with the item's LED; a second tap takes the shot. */
	static void capture(Activity diagnosis, DiagnosisBundle bundle, DeviceStandIn device, int led) throws Exception {
		device.clearCommands();
		View start = bundle.getView().findViewById(R.id.diagnosis_start);
		start.performClick();
		assertNotNull(device.awaitCommand(String.format("MD:%02d,PV:1", led), 5000));
		// the device's CAM_READY shows the preview with its cancel button
		assertTrue(settle(diagnosis, () -> bundle.getView().findViewById(R.id.preview_cancel_button).isShown(), 5000));
		start.performClick();
		assertTrue(settle(diagnosis, () -> new File(bundle.getOrgFileName()).exists() && !CameraData.getInstance().isPreviewVisible(), 10000));
	}

	/** Takes the front and the temporal photo with the phone's own camera: tap the area, the preview shows, tap the preview. */
	static void shootHairLoss(HairLossBundle loss) {
		for (int area : new int[] { R.id.uzone_diagnosis_start, R.id.tzone_diagnosis_start }) {
			View zone = loss.getView().findViewById(area);
			zone.performClick();
			ViewGroup frame = zone.findViewById(R.id.camera_image);
			showSurface(frame);
			frame.performClick();
			AppHost.idle();
		}
		assertTrue(new File(loss.getLeftOrgFile()).exists());
		assertTrue(new File(loss.getRightOrgFile()).exists());
	}

	/** The host shows the preview surface the bundle put into the frame: it creates it and reports its size. */
	private static void showSurface(ViewGroup frame) {
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof SurfaceView) {
				SurfaceView surface = (SurfaceView) frame.getChildAt(i);
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
					callback.surfaceCreated(holder);
					callback.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
				}
			}
		}
	}

	/** Taps the item's Analysis button; returns the dialog it opens. */
	static Dialog analyse(Activity diagnosis, DiagnosisBundle bundle) {
		bundle.getView().findViewById(R.id.diagnosis_btn).performClick();
		assertTrue(settle(diagnosis, () -> AppHost.shownDialog() != null, 5000));
		return AppHost.shownDialog();
	}

	/** In the shown sample dialog: steps right to the model, taps the sample, and presses OK. */
	static void chooseSample(int model, int sample) {
		Dialog dialog = AppHost.shownDialog();
		for (int i = 0; i < model; i++) {
			dialog.findViewById(R.id.to_right).performClick();
		}
		((ViewGroup) dialog.findViewById(R.id.samples_layout)).getChildAt(sample).performClick();
		AppHost.idle();
		pressOk(dialog);
	}

	/** Presses the dialog's OK: its own btn_ok on the phone's full-screen dialog, else the alert's button. */
	static void pressOk(Dialog dialog) {
		View ok = dialog.findViewById(R.id.btn_ok);
		if (ok != null) {
			ok.performClick();
			AppHost.idle();
		} else {
			AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		}
	}

	/** A finger's tap (same points) or drag from (x1, y1) to (x2, y2) on the view. */
	static void touch(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		AppHost.idle();
	}

	/** Opens the result summary: the Results button on tablet, the Results entry of the action menu on phone. */
	static ViewGroup showResults(Activity diagnosis) {
		if (ConnectActivity.isPhone(diagnosis)) {
			diagnosis.findViewById(R.id.ic_action_results_option).performClick();
			AppHost.idle();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			for (int i = 0; i < popup.getMenu().size(); i++) {
				MenuItem item = popup.getMenu().getItem(i);
				if (item.getTitle().toString().equals(diagnosis.getString(R.string.Results))) {
					assertTrue(item.isEnabled());
					((MenuItemImpl) item).invoke();
				}
			}
		} else {
			assertTrue(diagnosis.findViewById(R.id.btn_show_result).isEnabled());
			diagnosis.findViewById(R.id.btn_show_result).performClick();
		}
		ViewGroup layout = diagnosis.findViewById(R.id.result_layout);
		assertTrue(settle(diagnosis, () -> layout.isShown() && layout.getChildCount() > 0, 5000));
		return (ViewGroup) layout.getChildAt(0);
	}

	/** The phone's own camera: back facing, sizes up to 1280x720; a shot gives the bytes of the photo file the test made. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		private static File sPhoto;

		@RealObject
		private Camera mReal;

		static void install(File photo) {
			sPhoto = photo;
			Camera.CameraInfo back = new Camera.CameraInfo();
			back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			ShadowCamera.clearCameraInfo();
			ShadowCamera.addCameraInfo(0, back);
		}

		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			if (parameters.get("picture-size-values").indexOf("1280x720") < 0) {
				parameters.set("picture-size-values", "640x480,1280x720");
				parameters.set("preview-size-values", "640x480,1280x720");
			}
			return parameters;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (shutter != null) {
				shutter.onShutter();
			}
			try {
				jpeg.onPictureTaken(Files.readAllBytes(sPhoto.toPath()), mReal);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
