/*
 * Drives the phone hair diagnosis with the 203 lens items from the home's hair3 icon, always
 * opened with skin type 1. Items are worked by index (0 hair loss, 1 pore, 2 thickness, 3 cuticle)
 * through HairDiagnosisHost. setUp installs a landscape phone photo whose middle is head and whose
 * sides are room. The hair loss test checks that only the head part is kept. The woman's class IV
 * helper and the cuticle sample helper feed the summary and saving tests.
 */
package com.talvatia.lite.ui.bundles;

import static com.talvatia.lite.ui.bundles.HairDiagnosisHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.phone.PhoneDiagnosisActivity;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.bundles.lens203.Cuticle203Bundle;
import com.talvatia.lite.ui.bundles.lens203.HairPore203Bundle;
import com.talvatia.lite.ui.bundles.lens203.Thickness203Bundle;
import com.talvatia.lite.utils.ResultLayout;
import com.talvatia.lite.utils.ResultView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The hair 203 items on the phone, from the start against the device stand-in, and their result and saving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.PHONE, shadows = AppHost.PhoneCamera.class)
public class Hair203ItemsTest extends AppHost.WithDevice {
	private static final int HEAD = Color.rgb(150, 110, 90);
	/**
	 * ROOM is set far from HEAD, so any room pixel left in the cropped photo makes AppHost.near
	 * fail.
	 */
	private static final int ROOM = Color.rgb(40, 60, 200);

	@Before
	public void setUp() throws Exception {
		// Each test starts a fresh device. Thickness sets its calibration and preview after this
		// and before opening the diagnosis.
		mDevice = AppHost.startDevice();
		mDevice.setPreview(HairDiagnosisHost.scalpJpeg());
		// the phone's camera shoots 1280x720; the head fills the upright 480x640 middle
		AppHost.PhoneCamera.install(HairDiagnosisHost.headJpeg(1280, 720, ROOM, HEAD));
	}

	private Activity diagnosis() {
		Activity diagnosis = HairDiagnosisHost.openDiagnosis(AppHost.registeredHome(R.id.home_hair3_icon), 1);
		// The hair3 icon on the phone must lead to PhoneDiagnosisActivity.
		assertEquals(PhoneDiagnosisActivity.class, diagnosis.getClass());
		return diagnosis;
	}

	/** Shoots both hair loss photos and classes the woman's loss by hand: class IV. */
	private static HairLossBundle womanWithClass4(Activity d) throws Exception {
		// true selects a woman; unlike the man's dialog in the 202 test, the class IV icon is
		// picked without moving the dialog first.
		HairDiagnosisHost.gender(d, true);
		HairLossBundle loss = (HairLossBundle) HairDiagnosisHost.show(d, 0);
		HairDiagnosisHost.shootHairLoss(loss);
		Dialog dialog = HairDiagnosisHost.analyse(d, loss);
		dialog.findViewById(R.id.loss_tw_4_icon).performClick();
		HairDiagnosisHost.pressOk(dialog);
		return loss;
	}

	private DiagnosisBundle cuticleSample(Activity d, int model, int sample) throws Exception {
		// Cuticle is item 3, always shot on device frame 17; model and sample choose the fixed
		// result.
		return HairDiagnosisHost.sampled(d, 3, mDevice, 17, model, sample);
	}

	@Test
	public void hairLossOfAWomanIsClassedByHandFromThePhonesOwnCamera() throws Exception {
		Activity d = diagnosis();
		HairLossBundle loss = womanWithClass4(d);

		// 5057 is also the Result saved for this item.
		assertEquals(5000 + 57, loss.getResultValue());
		assertEquals(d.getString(R.string.HairTypeWoman) + " | Class IV (" + d.getString(R.string.Class4Desc) + ")", text(loss, R.id.diagnosis_result_sub_result));
		assertEquals(d.getString(R.string.HairLossLevel3), text(loss, R.id.diagnosis_result_text));
		// the upright middle of the phone's photo, turned to 640x480
		Bitmap temporal = BitmapFactory.decodeFile(loss.getRightOrgFile());
		assertEquals(640, temporal.getWidth());
		assertEquals(480, temporal.getHeight());
		// Two opposite corners and the centre must all be head colour, so the photo was cropped to
		// the head part and turned from upright to 640x480.
		for (int[] p : new int[][] { { 5, 5 }, { 634, 474 }, { 320, 240 } }) {
			assertTrue(AppHost.near(temporal.getPixel(p[0], p[1]), HEAD, 6));
		}
		assertTrue(new File(loss.getLeftDiagFile()).exists());
	}

	@Test
	public void hairPoreTakesTheChosenSample() throws Exception {
		Activity d = diagnosis();
		// Pore is item 1, shot on frame 15; sample (4, 0) gives 43 and the Dandruff1 text.
		DiagnosisBundle pore = HairDiagnosisHost.sampled(d, 1, mDevice, 15, 4, 0);
		assertTrue(pore instanceof HairPore203Bundle);

		assertEquals(43, pore.getResultValue());
		assertEquals(d.getString(R.string.HairPoreStatusDandruff1), text(pore, R.id.diagnosis_result_text));
		assertTrue(pore.isDiagnosised());
	}

	@Test
	public void thicknessIsMeasuredWithTheDevicesCalibration() throws Exception {
		// The same calibration is passed by name to measuredThickness and by value to the check.
		mDevice.setVar("HAIR203_MAGCAL", "0.0018");
		mDevice.setPreview(HairDiagnosisHost.hairJpeg());
		Activity d = diagnosis();
		DiagnosisBundle thickness = HairDiagnosisHost.measuredThickness(d, 2, mDevice, 16, "HAIR203_MAGCAL");
		assertTrue(thickness instanceof Thickness203Bundle);

		HairDiagnosisHost.assertMeasuredAcrossTheHair(thickness, 0.0018);
		assertEquals(1, thickness.getResultValue());
	}

	@Test
	public void cuticleTakesTheChosenSample() throws Exception {
		Activity d = diagnosis();
		DiagnosisBundle cuticle = cuticleSample(d, 3, 2);

		assertTrue(cuticle instanceof Cuticle203Bundle);
		// Sample (3, 2) gives 85; the saving test picks (0, 1) and gets 7 instead.
		assertEquals(85, cuticle.getResultValue());
		assertEquals(d.getString(R.string.CuticleStatusResult4_3), text(cuticle, R.id.diagnosis_result_text));
		assertTrue(cuticle.isDiagnosised());
	}

	@Test
	public void resultSummaryShowsHairLossAndTheGraph() throws Exception {
		Activity d = diagnosis();
		womanWithClass4(d);
		cuticleSample(d, 3, 2);

		ResultLayout summary = (ResultLayout) HairDiagnosisHost.showResults(d);
		List<String> texts = AppHost.texts(d);
		assertTrue(texts.toString(), texts.contains(d.getString(R.string.HairTypeWoman) + " | Class IV (" + d.getString(R.string.Class4Desc) + ")"));
		assertTrue(texts.contains(d.getString(R.string.HairLossLevel3)));
		// The class appears on its own as "IV" with a line break.
		assertTrue(texts.contains("IV\n"));
		ResultView graph = summary.getResultView();
		// The graph has four slots: hair loss 57 with level 3, cuticle 85 with level 1, and zeros
		// for the two items not diagnosed.
		assertEquals(Arrays.toString(new int[] { 57, 0, 0, 85 }), Arrays.toString(graph.getScores()));
		assertEquals(Arrays.toString(new int[] { 3, 0, 0, 1 }), Arrays.toString(graph.getLevels()));
	}

	@Test
	public void savedToTheCustomerAndListedInTheHairHistory() throws Exception {
		int userId = AppHost.addCustomer("Ara", "Kim", 40, 1, "", 0, 1);
		Activity d = diagnosis();
		HairDiagnosisHost.age(d, 3);
		womanWithClass4(d);
		cuticleSample(d, 0, 1);

		Activity list = HairDiagnosisHost.saveToTheOnlyCustomer(d);

		JSONArray rows = DBHelper.getHair3DiagList(RuntimeEnvironment.getApplication(), userId);
		assertEquals(1, rows.length());
		JSONArray items = new JSONArray(rows.getJSONObject(0).getString("diagnosis_data"));
		// Hair loss is saved at position 0 and cuticle at 1, with the chosen model and sample
		// saved as Index "0,1".
		assertEquals(5057, items.getJSONObject(0).getInt("Result"));
		JSONObject cuticle = items.getJSONObject(1);
		assertEquals("Cuticle", cuticle.getString("Name"));
		assertEquals(7, cuticle.getInt("Result"));
		assertEquals("0,1", cuticle.getString("Index"));
		// The cuticle picture named in the row must exist in the customer's folder.
		assertTrue(new File(Define.USER_IMAGE_DIR() + userId, cuticle.getString("ImagePath")).exists());

		View row = HairDiagnosisHost.onlyHistoryRow(list);
		assertEquals(d.getString(R.string.HairTypeWoman), ((TextView) row.findViewById(R.id.hair_loss_type)).getText().toString());
		assertEquals(d.getString(R.string.Class) + "\nIV", ((TextView) row.findViewById(R.id.hair_loss_class)).getText().toString());
		// The cuticle row shows its bullet, since that item was diagnosed.
		assertEquals(View.VISIBLE, row.findViewById(R.id.cuticle).findViewById(R.id.bullet).getVisibility());
	}
}
