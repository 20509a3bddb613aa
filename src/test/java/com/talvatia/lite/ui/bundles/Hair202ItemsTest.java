/*
 * Drives the tablet hair diagnosis with the 202 lens items from the home's hair2 icon: setUp
 * starts the device, gives it a scalp preview and installs a one-colour head photo for the phone
 * camera. Each test then opens DiagnosisActivity with a skin type and works items by index (0 hair
 * loss, 1 scalp status, 2 density, 3 keratin, 4 exposure, 5 thickness, 6 pore) through
 * HairDiagnosisHost. The private helpers that fix the hair loss, scalp and density results are
 * reused by the summary and saving tests, so the numbers they assert (2043, 67, 15 hairs per cm²)
 * stay the same across tests.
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.activity.DiagnosisHighVersionActivity;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.HairCustomerLayout;
import com.talvatia.lite.ui.bundles.lens202.DensityBundle;
import com.talvatia.lite.ui.bundles.lens202.ExposureOfScalpsVesselBundle;
import com.talvatia.lite.ui.bundles.lens202.HairPore202Bundle;
import com.talvatia.lite.ui.bundles.lens202.KeratinOfScalpBundle;
import com.talvatia.lite.ui.bundles.lens202.ScalpStatusBundle;
import com.talvatia.lite.ui.bundles.lens202.Thickness202Bundle;
import com.talvatia.lite.utils.HairResult2View;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.ResultLayout;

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

/** The hair 202 items on the tablet, from the start against the device stand-in, and their result and saving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.TABLET, shadows = AppHost.PhoneCamera.class)
public class Hair202ItemsTest extends AppHost.WithDevice {
	/**
	 * The head photo is passed this colour for both of headJpeg's colours, so the centre pixel of
	 * the saved photo must come out near it.
	 */
	private static final int PHOTO = Color.rgb(150, 110, 90);

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh device. Tests that need another preview or a device variable set
		// it after this and before opening the diagnosis.
		mDevice = AppHost.startDevice();
		mDevice.setPreview(HairDiagnosisHost.scalpJpeg());
		AppHost.PhoneCamera.install(HairDiagnosisHost.headJpeg(640, 480, PHOTO, PHOTO));
	}

	private Activity diagnosis(int skinType) {
		// The first test that passes skin type 2 is the exposure test for black skin; the others
		// pass 0. The class check fails early if the hair2 icon leads to another diagnosis screen.
		Activity diagnosis = HairDiagnosisHost.openDiagnosis(AppHost.registeredHome(R.id.home_hair2_icon), skinType);
		assertEquals(DiagnosisHighVersionActivity.class, diagnosis.getClass());
		return diagnosis;
	}

	/** Shoots both hair loss photos and classes the man's loss by hand: O type, class III. */
	private static HairLossBundle manWithClass3(Activity d) throws Exception {
		HairDiagnosisHost.gender(d, false);
		HairLossBundle loss = (HairLossBundle) HairDiagnosisHost.show(d, 0);
		HairDiagnosisHost.shootHairLoss(loss);
		Dialog dialog = HairDiagnosisHost.analyse(d, loss);
		// After the move right and the class III icon, the dialog's selected type must read O
		// type. It is checked before OK, so a wrong choice fails here rather than in the result
		// text.
		dialog.findViewById(R.id.to_right).performClick();
		dialog.findViewById(R.id.loss_tw_3_icon).performClick();
		assertEquals(d.getString(R.string.HairTypeO), ((TextView) dialog.findViewById(R.id.selected_type)).getText().toString());
		HairDiagnosisHost.pressOk(dialog);
		return loss;
	}

	private DiagnosisBundle scalpSensitiveSample4(Activity d) throws Exception {
		// Scalp status is item 1, shot on device frame 10; choosing sample (2, 3) gives result 67
		// and the saved Index "2,3".
		return HairDiagnosisHost.sampled(d, 1, mDevice, 10, 2, 3);
	}

	private DiagnosisBundle densityOfThreeHairs(Activity d) throws Exception {
		DiagnosisBundle density = HairDiagnosisHost.show(d, 2);
		HairDiagnosisHost.capture(d, density, mDevice, 10);
		Dialog dialog = HairDiagnosisHost.analyse(d, density);
		View picture = dialog.findViewById(R.id.img_picture);
		// Equal down and up points make a tap without a drag, placing one dot at (60, 60);
		// density_dialog_2 then switches the kind of dot before the second tap.
		HairDiagnosisHost.touch(picture, 60, 60, 60, 60);
		dialog.findViewById(R.id.density_dialog_2).performClick();
		HairDiagnosisHost.touch(picture, 160, 90, 160, 90);
		HairDiagnosisHost.pressOk(dialog);
		return density;
	}

	@Test
	public void hairLossIsClassedByHandFromThePhonesOwnCamera() throws Exception {
		Activity d = diagnosis(0);
		HairLossBundle loss = manWithClass3(d);

		// Hair loss level 3 goes with class III; 2043 is also the Result saved for this item.
		assertEquals(2000 + 43, loss.getResultValue());
		assertEquals(3, loss.getCurrentModeLevel());
		assertEquals("O type | Class III (" + d.getString(R.string.Class3Desc) + ")", text(loss, R.id.diagnosis_result_sub_result));
		assertEquals(d.getString(R.string.HairLossLevel3), text(loss, R.id.diagnosis_result_text));
		Bitmap front = BitmapFactory.decodeFile(loss.getLeftOrgFile());
		// The saved front photo keeps the 640x480 size of the installed phone photo.
		assertEquals(640, front.getWidth());
		assertEquals(480, front.getHeight());
		assertTrue(AppHost.near(front.getPixel(320, 240), PHOTO, 6));
		// the chosen type's reference pictures become the diagnosis pictures
		Bitmap sample = BitmapFactory.decodeResource(d.getResources(), R.drawable.loss_to_3_temporal);
		// The right diagnosis picture has the width of the loss_to_3_temporal reference drawable,
		// the picture of the class chosen by hand.
		assertEquals(sample.getWidth(), BitmapFactory.decodeFile(loss.getRightDiagFile()).getWidth());
		assertTrue(new File(loss.getLeftDiagFile()).exists());
	}

	@Test
	public void scalpStatusTakesTheChosenSample() throws Exception {
		Activity d = diagnosis(0);
		DiagnosisBundle scalp = scalpSensitiveSample4(d);

		assertTrue(scalp instanceof ScalpStatusBundle);
		assertEquals(67, scalp.getResultValue());
		// The chosen model and sample come back as the selected index [2, 3].
		assertEquals(Arrays.toString(new int[] { 2, 3 }), Arrays.toString(scalp.getSelectedIndex()));
		assertEquals(d.getString(R.string.ScalpStatusSensitivity4), text(scalp, R.id.diagnosis_result_text));
		assertTrue(scalp.isDiagnosised());
	}

	@Test
	public void densityCountsTheHairsTapped() throws Exception {
		Activity d = diagnosis(0);
		DiagnosisBundle density = densityOfThreeHairs(d);

		assertTrue(density instanceof DensityBundle);
		// a dot of 1 and one of 2 hairs: 3 hairs, 15 per cm², scored 88
		assertEquals(15.0, density.getExternResultValue(), 0);
		assertEquals(88, density.getResultValue());
		assertEquals("15 " + d.getString(R.string.DensityUnit), text(density, R.id.diagnosis_result_sub_result));
		assertTrue(density.isDiagnosised());
	}

	@Test
	public void keratinOfScalpIsAnalysedWhenTheAlgorithmIsOn() throws Exception {
		// The preference is set before the diagnosis opens, and the flakes preview replaces the
		// scalp one from setUp.
		LitePreference.setBoolean(RuntimeEnvironment.getApplication(), "USE_ALGORITHM", true);
		mDevice.setPreview(HairDiagnosisHost.flakesJpeg());
		Activity d = diagnosis(0);
		DiagnosisBundle keratin = HairDiagnosisHost.show(d, 3);
		assertTrue(keratin instanceof KeratinOfScalpBundle);
		HairDiagnosisHost.capture(d, keratin, mDevice, 11);
		// The diagnosis button starts the analysis; settle then waits up to 20000 ms for a
		// positive result with no dialog still shown.
		keratin.getView().findViewById(R.id.diagnosis_btn).performClick();

		assertTrue(AppHost.settle(d, () -> keratin.getResultValue() > 0 && AppHost.shownDialog() == null, 20000));
		// much white dead skin: intensive care
		assertTrue(String.valueOf(keratin.getResultValue()), keratin.getResultValue() > 80);
		assertEquals(d.getString(R.string.KeratinOfScalpIntensiveCare), text(keratin, R.id.diagnosis_result_text));
		assertTrue(keratin.isDiagnosised());
	}

	@Test
	public void exposureOfScalpTakesTheSampleForBlackSkinEvenWithTheAlgorithm() throws Exception {
		LitePreference.setBoolean(RuntimeEnvironment.getApplication(), "USE_ALGORITHM", true);
		Activity d = diagnosis(2);
		// Even with USE_ALGORITHM on, skin type 2 makes exposure take the chosen sample (0, 4),
		// whose fixed result is 92.
		DiagnosisBundle vessel = HairDiagnosisHost.sampled(d, 4, mDevice, 12, 0, 4);
		assertTrue(vessel instanceof ExposureOfScalpsVesselBundle);

		assertEquals(92, vessel.getResultValue());
		assertEquals(d.getString(R.string.ExposureOfScalpIntensiveCare), text(vessel, R.id.diagnosis_result_text));
		assertTrue(vessel.isDiagnosised());
	}

	@Test
	public void exposureOfScalpIsAnalysedOnADimRedScalpWhenTheAlgorithmIsOn() throws Exception {
		LitePreference.setBoolean(RuntimeEnvironment.getApplication(), "USE_ALGORITHM", true);
		// red scalp under a dim light, without hair: lightness below 70, grey above 70
		mDevice.setPreview(HairDiagnosisHost.headJpeg(640, 480, Color.rgb(150, 60, 60), Color.rgb(150, 60, 60)));
		Activity d = diagnosis(0);
		DiagnosisBundle vessel = HairDiagnosisHost.show(d, 4);
		HairDiagnosisHost.capture(d, vessel, mDevice, 12);
		vessel.getView().findViewById(R.id.diagnosis_btn).performClick();

		// Only a range is asserted here, since the value is computed from the red preview; the
		// message shows the actual value when it fails.
		assertTrue(AppHost.settle(d, () -> vessel.getResultValue() > 0 && AppHost.shownDialog() == null, 20000));
		// the whole scalp is red: intensive care
		assertTrue(String.valueOf(vessel.getResultValue()), vessel.getResultValue() > 80);
		assertEquals(d.getString(R.string.ExposureOfScalpIntensiveCare), text(vessel, R.id.diagnosis_result_text));
	}

	@Test
	public void thicknessIsMeasuredWithTheDevicesCalibration() throws Exception {
		// The calibration variable is set on the device before the diagnosis opens.
		// measuredThickness is given the same name, and the measurement is checked against the
		// same 0.0021.
		mDevice.setVar("HAIR202_MAGCAL", "0.0021");
		mDevice.setPreview(HairDiagnosisHost.hairJpeg());
		Activity d = diagnosis(0);
		DiagnosisBundle thickness = HairDiagnosisHost.measuredThickness(d, 5, mDevice, 14, "HAIR202_MAGCAL");
		assertTrue(thickness instanceof Thickness202Bundle);

		HairDiagnosisHost.assertMeasuredAcrossTheHair(thickness, 0.0021);
		// thicker than 75 um scores the table's last entry, raised to 1
		assertEquals(1, thickness.getResultValue());
		assertEquals(d.getString(R.string.HairThicknessGood), text(thickness, R.id.diagnosis_result_text));
	}

	@Test
	public void hairPoreTakesTheChosenSample() throws Exception {
		Activity d = diagnosis(0);
		// Pore is item 6, shot on frame 13; sample (7, 1) gives result 45 and the HairLoss2 pore
		// text.
		DiagnosisBundle pore = HairDiagnosisHost.sampled(d, 6, mDevice, 13, 7, 1);
		assertTrue(pore instanceof HairPore202Bundle);

		assertEquals(45, pore.getResultValue());
		assertEquals(d.getString(R.string.HairPoreStatusHairLoss2), text(pore, R.id.diagnosis_result_text));
		assertTrue(pore.isDiagnosised());
	}

	@Test
	public void resultSummaryShowsHairLossDensityAndTheGraph() throws Exception {
		Activity d = diagnosis(0);
		manWithClass3(d);
		densityOfThreeHairs(d);
		scalpSensitiveSample4(d);

		ViewGroup summary = HairDiagnosisHost.showResults(d);
		List<String> texts = AppHost.texts(d);
		// On the summary the loss text carries a " : " prefix.
		assertTrue(texts.toString(), texts.contains(" : O type | Class III (" + d.getString(R.string.Class3Desc) + ")"));
		assertTrue(texts.contains(d.getString(R.string.HairLossLevel3)));
		// Density is shown as the count 15 with a line break, alongside the intensive-care text.
		assertEquals("15\n", ((TextView) summary.findViewById(R.id.result_progress_hair_density)).getText().toString());
		assertEquals(d.getString(R.string.HairDensityIntensiveCare), ((TextView) summary.findViewById(R.id.result_hair_density)).getText().toString());
		HairResult2View graph = (HairResult2View) ((ResultLayout) summary).getResultView();
		// Only scalp status (67) appears in the graph; hair loss and density show up only as the
		// texts checked above. The graph's first level is 2.
		assertEquals(Arrays.toString(new int[] { 67, 0, 0, 0, 0 }), Arrays.toString(graph.getScores()));
		assertEquals(2, graph.getLevels()[0]);
	}

	@Test
	public void savedToTheCustomerAndListedInTheHairHistory() throws Exception {
		// The returned id selects both the customer's hair2 rows and the folder that holds their
		// images.
		int userId = AppHost.addCustomer("Kim", "Lee", 30, 0, "", 0, 0);
		Activity d = diagnosis(0);
		HairDiagnosisHost.age(d, 2);
		manWithClass3(d);
		scalpSensitiveSample4(d);

		// leaving for the customer list asks where to save: register to a customer, and choose it
		Activity list = HairDiagnosisHost.saveToTheOnlyCustomer(d);

		JSONArray rows = DBHelper.getHair2DiagList(RuntimeEnvironment.getApplication(), userId);
		assertEquals(1, rows.length());
		// diagnosis_data is a JSON array stored as a string, with hair loss at position 0 and
		// scalp status at 1.
		JSONArray items = new JSONArray(rows.getJSONObject(0).getString("diagnosis_data"));
		JSONObject loss = items.getJSONObject(0);
		JSONObject scalp = items.getJSONObject(1);
		assertEquals(2043, loss.getInt("Result"));
		assertEquals(67, scalp.getInt("Result"));
		assertEquals("2,3", scalp.getString("Index"));
		// All four hair loss image names saved in the row must exist as files in the customer's
		// folder.
		for (String key : new String[] { "ImagePath", "Result_Ext", "ImagePath2", "Result_Ext2" }) {
			assertTrue(key, new File(Define.USER_IMAGE_DIR() + userId, loss.getString(key)).exists());
		}

		// the customer's panel lists the hair diagnosis
		View row = HairDiagnosisHost.onlyHistoryRow(list);
		assertTrue(((CustomerListActivity) list).getCustomerLayout() instanceof HairCustomerLayout);
		assertEquals("O type", ((TextView) row.findViewById(R.id.hair_loss_type)).getText().toString());
		assertEquals(d.getString(R.string.Class) + "\nIII", ((TextView) row.findViewById(R.id.hair_loss_class)).getText().toString());
		// The scalp status row shows its bullet, since that item was diagnosed.
		assertEquals(View.VISIBLE, row.findViewById(R.id.scalpstatus).findViewById(R.id.bullet).getVisibility());
	}

	@Test
	public void savedAsGuestIntoItsOwnFolder() throws Exception {
		Activity d = diagnosis(0);
		densityOfThreeHairs(d);

		// Going home with an unsaved result opens the save dialog; idle runs the queued saving
		// work before the folder is read.
		AppHost.menu(d, R.id.main_menu_home);
		AppHost.shownDialog().findViewById(R.id.save_as_guest).performClick();
		AppHost.idle();

		// Exactly one Guest_ folder must exist, holding only the density picture and its diagnosis
		// picture.
		File[] folders = new File(Define.USER_IMAGE_DIR()).listFiles((dir, name) -> name.startsWith("Guest_"));
		assertEquals(1, folders.length);
		assertEquals(Arrays.asList("density.png", "density_diag.png"), sorted(folders[0].list()));
	}

	/**
	 * File.list gives names in no set order, so they are sorted in place before being compared.
	 */
	private static List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
