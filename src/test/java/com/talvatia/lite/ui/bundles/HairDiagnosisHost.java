package com.talvatia.lite.ui.bundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.internal.view.menu.MenuItemImpl;
import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.standin.device.DeviceStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;

/**
 * The hair diagnosis tests' part of the host: stand-in scalp, hair and head pictures, and the way
 * from the home screen of a registered device to the hair diagnosis screen, through its items and
 * on to the customer it is saved to, as a user goes it.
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
		return AppHost.jpeg(bmp);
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
		return AppHost.jpeg(bmp);
	}

	/** A 640x480 picture of one dark hair, 40 px wide, standing upright across pale scalp. */
	static byte[] hairJpeg() {
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(PALE);
		Paint p = new Paint();
		p.setColor(DARK);
		c.drawRect(300, 0, 340, 480, p);
		return AppHost.jpeg(bmp);
	}

	/** A width x height photo of a head, its centre 480x640 in inner, the rest in outer. */
	static byte[] headJpeg(int width, int height, int outer, int inner) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(outer);
		Paint p = new Paint();
		p.setColor(inner);
		new Canvas(bmp).drawRect((width - 480) / 2, (height - 640) / 2, (width + 480) / 2, (height + 640) / 2, p);
		return AppHost.jpeg(bmp);
	}

	/** Taps the main menu's diagnosis item, picks the skin type (0 Asian, 1 European, 2 Black) and returns the diagnosis screen. */
	static Activity openDiagnosis(Activity home, int skinType) {
		AppHost.menu(home, R.id.main_menu_diagnosis);
		AppHost.pickDialogItem(skinType);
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
		AppHost.pickDialogItem(which);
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
		assertTrue(AppHost.settle(diagnosis, () -> {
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
		assertTrue(AppHost.settle(diagnosis, () -> bundle.getView().findViewById(R.id.preview_cancel_button).isShown(), 5000));
		start.performClick();
		assertTrue(AppHost.settle(diagnosis, () -> new File(bundle.getOrgFileName()).exists() && !CameraData.getInstance().isPreviewVisible(), 10000));
	}

	/** Takes the front and the temporal photo with the phone's own camera: tap the area, the preview shows, tap the preview. */
	static void shootHairLoss(HairLossBundle loss) {
		for (int area : new int[] { R.id.uzone_diagnosis_start, R.id.tzone_diagnosis_start }) {
			View zone = loss.getView().findViewById(area);
			zone.performClick();
			ViewGroup frame = zone.findViewById(R.id.camera_image);
			for (int i = 0; i < frame.getChildCount(); i++) {
				// the host shows the preview surface the bundle put into the frame
				if (frame.getChildAt(i) instanceof SurfaceView) {
					AppHost.showSurface((SurfaceView) frame.getChildAt(i));
				}
			}
			frame.performClick();
			AppHost.idle();
		}
		assertTrue(new File(loss.getLeftOrgFile()).exists());
		assertTrue(new File(loss.getRightOrgFile()).exists());
	}

	/** Taps the item's Analysis button; returns the dialog it opens. */
	static Dialog analyse(Activity diagnosis, DiagnosisBundle bundle) {
		bundle.getView().findViewById(R.id.diagnosis_btn).performClick();
		assertTrue(AppHost.settle(diagnosis, () -> AppHost.shownDialog() != null, 5000));
		return AppHost.shownDialog();
	}

	/** Shoots the item at index with the device's LED and takes the sample of the model its analysis offers; the item. */
	static DiagnosisBundle sampled(Activity diagnosis, int index, DeviceStandIn device, int led, int model, int sample) throws Exception {
		DiagnosisBundle bundle = show(diagnosis, index);
		capture(diagnosis, bundle, device, led);
		analyse(diagnosis, bundle);
		chooseSample(model, sample);
		return bundle;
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

	/**
	 * Shoots the thickness item at index with the device's LED, which reads the device's calibration
	 * (calibrationVar) for it, and measures across the hair in its analysis; the item.
	 */
	static DiagnosisBundle measuredThickness(Activity diagnosis, int index, DeviceStandIn device, int led, String calibrationVar) throws Exception {
		DiagnosisBundle thickness = show(diagnosis, index);
		capture(diagnosis, thickness, device, led);
		assertTrue(device.commands().contains("GET_VAR:" + calibrationVar));
		thickness.getView().findViewById(R.id.diagnosis_btn).performClick();
		// the photo is prepared for measuring while a progress dialog shows
		strokeAcrossTheHair(diagnosis);
		return thickness;
	}

	/** In the thickness dialog the analysis opens (once it shows): a stroke across the hair, from scalp to scalp, then OK. */
	static void strokeAcrossTheHair(Activity activity) {
		assertTrue(AppHost.settle(activity, () -> AppHost.shownDialog() != null && AppHost.shownDialog().findViewById(R.id.thickness_view) != null, 10000));
		Dialog dialog = AppHost.shownDialog();
		View view = dialog.findViewById(R.id.thickness_view);
		touch(view, view.getWidth() * 0.3f, view.getHeight() / 2f, view.getWidth() * 0.7f, view.getHeight() / 2f);
		pressOk(dialog);
	}

	/**
	 * Checks the thickness measured across hairJpeg()'s hair at the ratio (mm a pixel): whole pixels,
	 * 40 to 48 of them, and the result shown in mm.
	 */
	static void assertMeasuredAcrossTheHair(DiagnosisBundle thickness, double ratio) {
		double mm = thickness.getExternResultValue();
		double pixels = mm / ratio;
		assertEquals(Math.rint(pixels), pixels, 1e-6);
		assertTrue(String.valueOf(pixels), pixels >= 40 && pixels <= 48);
		assertEquals(String.format(Locale.ENGLISH, "%.3f mm", mm), text(thickness, R.id.diagnosis_result_sub_result));
	}

	/** The text of the item page's TextView. */
	static String text(DiagnosisBundle bundle, int id) {
		return ((TextView) bundle.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Leaves the diagnosis for the customer list, saving it to a registered customer: chooses the list's
	 * only customer; returns the customer list then shown.
	 */
	static Activity saveToTheOnlyCustomer(Activity diagnosis) {
		AppHost.menu(diagnosis, R.id.main_menu_crm);
		AppHost.shownDialog().findViewById(R.id.save_as_register).performClick();
		AppHost.idle();
		Intent choose = shadowOf(diagnosis).peekNextStartedActivity();
		Activity chooser = AppHost.follow(diagnosis);
		ListView customers = chooser.findViewById(R.id.customer_list);
		assertEquals(1, customers.getAdapter().getCount());
		AppHost.row(customers, 0).performClick();
		assertTrue(chooser.isFinishing());
		shadowOf(diagnosis).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return AppHost.follow(diagnosis);
	}

	/** Opens the list's first customer's panel; the row of its history, which holds one diagnosis. */
	static View onlyHistoryRow(Activity list) {
		AppHost.row((ListView) list.findViewById(R.id.customer_list), 0).performClick();
		CustomerLayout panel = ((CustomerListActivity) list).getCustomerLayout();
		assertTrue(AppHost.settle(list, panel::isShown, 5000));
		ListView history = panel.findViewById(R.id.diagnosis_list);
		assertEquals(1, history.getAdapter().getCount());
		return AppHost.row(history, 0);
	}

	/** Opens the result summary: the Results button on tablet, the Results entry of the action menu on phone. */
	static ViewGroup showResults(Activity diagnosis) {
		if (ConnectActivity.isPhone(diagnosis)) {
			MenuItem item = AppHost.popupEntry(diagnosis.findViewById(R.id.ic_action_results_option), diagnosis.getString(R.string.Results));
			assertTrue(item.isEnabled());
			((MenuItemImpl) item).invoke();
		} else {
			assertTrue(diagnosis.findViewById(R.id.btn_show_result).isEnabled());
			diagnosis.findViewById(R.id.btn_show_result).performClick();
		}
		ViewGroup layout = diagnosis.findViewById(R.id.result_layout);
		assertTrue(AppHost.settle(diagnosis, () -> layout.isShown() && layout.getChildCount() > 0, 5000));
		return (ViewGroup) layout.getChildAt(0);
	}
}
