/*
 * Checks the rules hair results rest on, with Robolectric on a tablet configuration. It covers
 * HairConverter's score tables and its five levels, and how a hair-loss class packs into a stored
 * result and reads back through SharedData. It also covers which string resource a chosen sample
 * names, that each hair-loss guide picture name is a drawable, and which thickness ratio the lens
 * 202 and 203 bundles measure with. SharedData and CameraData are process-wide singletons, so the
 * tests that set values on them set those values back to 0 before they end. The thickness test
 * writes HairDiagnosisHost.hairJpeg into a bundle's photo and strokes across the hair with
 * HairDiagnosisHost.strokeAcrossTheHair.
 */
package com.talvatia.lite.ui.bundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.lens202.Thickness202Bundle;
import com.talvatia.lite.ui.bundles.lens203.Thickness203Bundle;
import com.talvatia.lite.utils.ResultUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/** The rules the hair results rest on: score tables, levels, sample choice to text, loss pictures, the thickness ratio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.TABLET)
public class HairResultRulesTest {

	/**
	 * Each call builds a new converter, so a mode set for one check never carries over into the
	 * next.
	 */
	private static HairConverter converter(String mode) {
		HairConverter converter = new HairConverter();
		converter.setMode(mode);
		return converter;
	}

	/**
	 * For both tables the score is 100 at 0 and 0 at the table's last entry, and it never rises in
	 * between. One past the end reads -1.
	 */
	@Test
	public void countedAndMeasuredScoresFallFrom100To0AndEndAtTheTable() {
		// density: hairs per cm² (5 a hair, up to 120); thickness: um (the bundle caps it at 75)
		for (Object[] table : new Object[][] { { "MODE_HAIR_DENSITY", 120 }, { "MODE_HAIR_THICKNESS", 75 } }) {
			// table[0] is the mode name and table[1] is the last entry that still has a score.
			HairConverter c = converter((String) table[0]);
			int last = (Integer) table[1];
			assertEquals(100, c.getScore(0));
			assertEquals(0, c.getScore(last));
			for (int i = 1; i <= last; i++) {
				// The message names the mode and the entry, so a failure points at the step where
				// the score rose.
				assertTrue(table[0] + " " + i, c.getScore(i) <= c.getScore(i - 1));
			}
			assertEquals(-1, c.getScore(last + 1));
		}
		// These fixed points pin the table's values and not only its shape: a density of 15 scores
		// 88, and a thickness of 73 scores 3.
		assertEquals(88, converter("MODE_HAIR_DENSITY").getScore(15));
		assertEquals(3, converter("MODE_HAIR_THICKNESS").getScore(73));
	}

	/**
	 * Sample tables are read by (type, sample), with samples 0 to 4. Within a type the score never
	 * falls as the sample index rises.
	 */
	@Test
	public void sampleScoresRiseWithTheSampleAndAboveTheGoodType() {
		Object[][] tables = { { "MODE_HAIR_SCALP_STATUS", 8 }, { "MODE_HAIR_PORE_STATUS", 8 }, { "MODE_HAIR_CUTICLE", 5 },
				{ "MODE_HAIR_KERATIN_OF_SCALP", 1 }, { "MODE_HAIR_EXPOSURE_OF_SCALP", 1 } };
		for (Object[] table : tables) {
			HairConverter c = converter((String) table[0]);
			// Keratin and exposure have a single type, so the check against type 0 below is
			// skipped for them.
			int types = (Integer) table[1];
			for (int type = 0; type < types; type++) {
				for (int sample = 1; sample < 5; sample++) {
					assertTrue(table[0] + " " + type + "," + sample, c.getScore(type, sample) >= c.getScore(type, sample - 1));
				}
				// every other type scores above the good type's worst sample
				if (types > 1 && type > 0) {
					// Each later type's first sample must score above type 0's last sample, index
					// 4.
					assertTrue(c.getScore(type, 0) > c.getScore(0, 4));
				}
			}
			// A type equal to the count of types, and a sample of 5, are both out of the table and
			// read -1.
			assertEquals(-1, c.getScore(types, 0));
			assertEquals(-1, c.getScore(0, 5));
		}
		assertEquals(67, converter("MODE_HAIR_SCALP_STATUS").getScore(2, 3));
		assertEquals(45, converter("MODE_HAIR_PORE_STATUS").getScore(7, 1));
		assertEquals(85, converter("MODE_HAIR_CUTICLE").getScore(3, 2));
		// With its single type, exposure's last sample gives 92.
		assertEquals(92, converter("MODE_HAIR_EXPOSURE_OF_SCALP").getScore(0, 4));
		// a mode without a table packs the choice
		assertEquals(23, converter("MODE_SKIN_PORE").getScore(2, 3));
	}

	/**
	 * Each class from 1 to 7 packs into a score from 1 to 999 and reverts to the same class.
	 */
	@Test
	public void hairLossClassesPackIntoTheResultAndBack() {
		int[] levels = { 5, 4, 3, 3, 2, 2, 1 };
		for (int hairClass = 1; hairClass <= 7; hairClass++) {
			// The score must stay below 1000, because the thousands carry the type when the result
			// is stored.
			int score = HairConverter.getHairLossClassScore(hairClass);
			assertTrue(score > 0 && score < 1000);
			assertEquals(hairClass, HairConverter.getHairLossClassRevertScore(score));
			// getLevelHairLoss takes the zero-based class. Class 1 is level 5, classes 3 and 4 are
			// level 3, classes 5 and 6 are level 2, and class 7 is level 1.
			assertEquals(levels[hairClass - 1], HairConverter.getLevelHairLoss(hairClass - 1));
			// the type rides in the thousands: O type, this class
			SharedData.getInstance().setResultValue("MODE_HAIR_LOSS", 2000 + score);
			// A stored 2000 gives a compare index whose first part is 1. Its second part is the
			// zero-based class, and the hair-loss result value drops the thousands again.
			assertEquals("1," + (hairClass - 1), SharedData.getInstance().getHairLossCompareIndex());
			assertEquals(score, SharedData.getInstance().getHairLossResultValue());
		}
		// results stored by the other platform's app read as the same classes
		assertEquals(2, HairConverter.getHairLossClassRevertScore(HairConverter.HAIR_LOSS_CLASS_2_VALUE_iOS));
		// The other platform's stored values for class 2 and class 6 revert to those classes,
		// while a value such as 42 that matches no class reverts to 0.
		assertEquals(6, HairConverter.getHairLossClassRevertScore(HairConverter.HAIR_LOSS_CLASS_6_VALUE_iOS));
		assertEquals(0, HairConverter.getHairLossClassRevertScore(42));
		// Resets the shared result, so later tests in the same process do not see a stored hair
		// loss.
		SharedData.getInstance().setResultValue("MODE_HAIR_LOSS", 0);
	}

	/**
	 * Scores from 1 to 20 give level 5, and each further band of 20 is one level lower, down to
	 * level 1 for 81 to 100. So 40 is level 4 and 41 is level 3. Scores of 0, above 100 or
	 * negative give level 0.
	 */
	@Test
	public void scoresFallIntoFiveLevelsOf20() {
		int[][] bands = { { 1, 5 }, { 20, 5 }, { 21, 4 }, { 40, 4 }, { 41, 3 }, { 60, 3 }, { 61, 2 }, { 80, 2 }, { 81, 1 }, { 100, 1 }, { 0, 0 }, { 101, 0 }, { -3, 0 } };
		for (int[] band : bands) {
			// The message is the score, so a failure names the band edge that broke.
			assertEquals(String.valueOf(band[0]), band[1], HairConverter.getLevelFromScore(band[0]));
		}
	}

	/**
	 * With a nonzero score, each of the 8 types and 5 samples names the resource prefix + type +
	 * (sample + 1). For example, pore status, type 3, sample 0 gives HairPoreStatusDry1.
	 */
	@Test
	public void theChosenSampleNamesItsOwnResultText() {
		Context context = RuntimeEnvironment.getApplication();
		ResultStringUtil util = new ResultStringUtil(context);
		String[] types = { "Good", "Oily", "Sensitivity", "Dry", "Dandruff", "Seborrhea", "Inflammation", "HairLoss" };
		for (String mode : new String[] { "MODE_HAIR_SCALP_STATUS", "MODE_HAIR_PORE_STATUS" }) {
			String prefix = mode.equals("MODE_HAIR_SCALP_STATUS") ? "ScalpStatus" : "HairPoreStatus";
			Set<String> texts = new HashSet<String>();
			for (int type = 0; type < 8; type++) {
				for (int sample = 0; sample < 5; sample++) {
					// A score of 50 is passed so that the text follows the choice. The check below
					// shows that a score of 0 does not.
					String text = util.getResultBodyByCompareIndex(mode, 50, type, sample);
					assertEquals(string(context, prefix + types[type] + (sample + 1)), text);
					texts.add(text);
				}
			}
			// 40 distinct texts mean that no two choices in a mode share a text.
			assertEquals(40, texts.size());
			// A score of 0 gives the mode's Default text whatever type and sample are chosen.
			assertEquals(string(context, prefix + "Default"), util.getResultBodyByCompareIndex(mode, 0, 2, 3));
		}
		// cuticle: the good type has one text, the damaged types one per sample
		assertEquals(context.getString(R.string.CuticleStatusResult1), util.getResultBodyByCompareIndex("MODE_HAIR_CUTICLE", 7, 0, 1));
		// Cuticle names ResultN_M from type + 1 and sample + 1, so type 3, sample 2 gives
		// Result4_3. Result5_5 is looked up by name, as the helper below does.
		assertEquals(context.getString(R.string.CuticleStatusResult4_3), util.getResultBodyByCompareIndex("MODE_HAIR_CUTICLE", 85, 3, 2));
		assertEquals(string(context, "CuticleStatusResult5_5"), util.getResultBodyByCompareIndex("MODE_HAIR_CUTICLE", 100, 4, 4));
		// As with scalp and pore, a score of 0 falls back to the cuticle default.
		assertEquals(context.getString(R.string.CuticleStatusDefault), util.getResultBodyByCompareIndex("MODE_HAIR_CUTICLE", 0, 3, 2));
	}

	/**
	 * Finds a string resource by its name at run time. An id of 0 means no such resource exists,
	 * and the assertion message is then the name.
	 */
	private static String string(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		assertNotEquals(name, 0, id);
		return context.getString(id);
	}

	/**
	 * Every hair-loss type, class 1 to 7, front and back, must give a name that resolves to a
	 * drawable.
	 */
	@Test
	public void hairLossGuidePicturesAreNamedAsTheDrawables() {
		Context context = RuntimeEnvironment.getApplication();
		ResultUtil util = new ResultUtil(context);
		for (ResultStringUtil.HairLossType type : ResultStringUtil.HairLossType.values()) {
			for (int hairClass = 1; hairClass <= 7; hairClass++) {
				for (boolean front : new boolean[] { true, false }) {
					String name = util.getHairLossGuideImageName(type, hairClass, front);
					// getIdentifier returns 0 when no drawable has that name.
					assertNotEquals(name, 0, context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
				}
			}
		}
		// For example, M_TYPE, class 3, front gives loss_tm_3_front.
		assertEquals("loss_tm_3_front", util.getHairLossGuideImageName(ResultStringUtil.HairLossType.M_TYPE, 3, true));
	}

	@Test
	public void thicknessUsesTheDevicesCalibrationElseTheLensDefault() throws Exception {
		// Prepares the host and creates the temp directory before any bundle is built or shot.
		AppHost.prepare();
		new File(Define.TEMP_DIR()).mkdirs();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Both device ratios start at 0, so the bundles begin without a device calibration.
		CameraData.getInstance().setHair202ThicknessRatio(0);
		CameraData.getInstance().setHair203ThicknessRatio(0);

		// 203 takes a stored calibration up to 2.5 um a pixel, else 1.875 um
		ThicknessBundle lens203 = new Thickness203Bundle(host, null);
		// Values are in mm a pixel. 0 and 0.0030 (above 0.0025) fall back to 0.001875, while
		// 0.0021 and 0.0025 are kept, so the upper bound is inclusive.
		for (double[] cal : new double[][] { { 0, 0.001875 }, { 0.0030, 0.001875 }, { 0.0021, 0.0021 }, { 0.0025, 0.0025 } }) {
			SharedData.getInstance().setThicknessCal(cal[0]);
			assertEquals(cal[1], lens203.getDefaultRatio(), 0);
		}
		// Clears the stored calibration, so lens 203 measures at its default further down.
		SharedData.getInstance().setThicknessCal(0);

		// without the device's ratio 202 measures at 2 um a pixel, with it at the device's
		ThicknessBundle lens202 = new Thickness202Bundle(host, null);
		// The pixel count comes out whole only if 0.002 is the ratio actually used.
		double pixels = measure(host, lens202) / 0.002;
		assertEquals(Math.rint(pixels), pixels, 1e-6);
		CameraData.getInstance().setHair202ThicknessRatio(0.0023);
		// The same picture and stroke give the same pixels, now times the device's ratio. For
		// example, 44 px gives 0.1012 mm.
		assertEquals(pixels * 0.0023, measure(host, lens202), 1e-9);
		CameraData.getInstance().setHair202ThicknessRatio(0);
		// With no device ratio and no stored calibration, lens 203 measures the same pixels at its
		// 0.001875 default.
		assertEquals(pixels * 0.001875, measure(host, lens203), 1e-9);
	}

	/** Shoots the hair picture into the bundle's photo, measures across the hair in its dialog; the result in mm. */
	private static double measure(Activity host, ThicknessBundle bundle) throws Exception {
		// The 40 px wide hair picture goes to the bundle's photo path before runDiagnosis, so each
		// measurement works on the same image.
		try (FileOutputStream out = new FileOutputStream(bundle.getOrgFileName())) {
			out.write(HairDiagnosisHost.hairJpeg());
		}
		bundle.runDiagnosis();
		// The stroke runs from 30% to 70% of the view's width at half its height, across the hair,
		// and then presses OK.
		HairDiagnosisHost.strokeAcrossTheHair(host);
		return bundle.getExternResultValue();
	}
}
