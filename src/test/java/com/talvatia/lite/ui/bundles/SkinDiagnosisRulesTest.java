/*
 * Checks the rules the skin results rest on, under Robolectric with native graphics: the level
 * tables of SkinDefineData per mode and skin type, and that each analysis task hands back the same
 * display value as calling its SkinAnalysis method directly with the AlgoUtil parameters. Each
 * task check writes a JPEG from SkinDiagnosisHost to the bundle's original-file path, waits up to
 * 30 seconds for the listener to receive results, and then recomputes the expected value
 * in-process from the same bytes. setUp resets the shared singletons to a non-Fitzpatrick device
 * and skin type 0 before every test.
 */
package com.talvatia.lite.ui.bundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lib.image.Image;
import com.lib.image.SkinAnalysis;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.SebumDiagnosisAsync;
import com.talvatia.lite.AppHost;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.lens100.AcneBundle;
import com.talvatia.lite.ui.bundles.lens100.MelaninBundle;
import com.talvatia.lite.ui.bundles.lens100.PoreBundle;
import com.talvatia.lite.ui.bundles.lens100.SensitivityBundle;
import com.talvatia.lite.ui.bundles.lens100.WrinkleBundle;
import com.talvatia.lite.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The rules the skin results rest on: the levels of SkinDefineData and the values the analysis tasks hand on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.TABLET)
public class SkinDiagnosisRulesTest {
	/**
	 * Plain Activity built before each test; the bundles and the sebum task take it as their first
	 * constructor argument.
	 */
	private Activity mHost;

	@Before
	public void setUp() {
		AppHost.prepare();
		// Creates the temporary directory before any picture is written; mkdirs does nothing
		// harmful when it already exists.
		new File(Define.TEMP_DIR()).mkdirs();
		// setup() drives the activity through create, start and resume, so it is live when a
		// bundle is built on it.
		mHost = Robolectric.buildActivity(Activity.class).setup().get();
		// a device without Fitzpatrick types, an Asian skin
		CameraData.getInstance().setUseFitzpatrick(false);
		SharedData.getInstance().setSkinTypeValue(0);
	}

	/**
	 * Overwrites the file at path with data; try-with-resources closes the stream even when the
	 * write throws, and the exception reaches the test.
	 */
	private static void write(byte[] data, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
	}

	/**
	 * Listener that only stores the completion results in result and ignores onPrepare; callers
	 * poll result for non-null, so a task that never completes makes their wait time out.
	 */
	private static OnDiagnosisListener into(AtomicReference<Object[]> result) {
		return new OnDiagnosisListener() {
			@Override
			public void onPrepare() {
			}

			@Override
			public void onCompleteDiagnosis(Object... results) {
				result.set(results);
			}
		};
	}

	/** Runs the bundle's own task on the picture, started as the bundle starts it; returns the value it hands back. */
	private static int runTask(DiagnosisBundle bundle, byte[] picture) throws Exception {
		// The picture goes to the bundle's original-file name before the task starts.
		write(picture, bundle.getOrgFileName());
		// Deleting any old diagnosis file means the existence check below proves this run wrote
		// one.
		new File(bundle.getDiagFileName()).delete();
		AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		// executeDiagnosisTask must report that the task started; otherwise the wait below could
		// only time out.
		assertTrue(bundle.executeDiagnosisTask(bundle.getDiagnosisTask(into(result))));
		assertTrue(AppHost.await(() -> result.get() != null, 30000));
		assertTrue(new File(bundle.getDiagFileName()).exists());
		// The first result is the display value and must be an Integer, or the cast throws
		// ClassCastException.
		return (Integer) result.get()[0];
	}

	/** The display value the analysis gives for the picture, called directly with AlgoUtil's parameters. */
	private static int analyse(byte[] picture, Consumer<Object[]> analysis) {
		// Decodes the same JPEG bytes the task received into ARGB pixels in an Image of the
		// bitmap's own size.
		Bitmap bmp = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		Image src = new Image(bmp.getWidth(), bmp.getHeight(), false);
		bmp.getPixels(src.mpRGB, 0, src.mWidth, 0, 0, src.mWidth, src.mHeight);
		SkinAnalysis sa = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
		// call holds the analyser, the source, a copy made with new Image(src) and an empty slot;
		// each analysis lambda runs its method on slots 0 to 2 and stores a raw level field into
		// slot 3, which getDisplayValue turns into the value compared with the task's.
		Object[] call = { sa, src, new Image(src), null };
		analysis.accept(call);
		return Utils.getDisplayValue(call[3]);
	}

	private static int a(String key) {
		// Reads one named analysis parameter from AlgoUtil.
		return AlgoUtil.getAlgo(key);
	}

	private static Image image(String path) {
		// Decodes the picture at path and scales it, unfiltered, to a fixed 640 by 480; an
		// unreadable file gives a null bitmap and createScaledBitmap then fails.
		Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), 640, 480, false);
		Image img = new Image(640, 480, false);
		bmp.getPixels(img.mpRGB, 0, 640, 0, 0, 640, 480);
		return img;
	}

	@Test
	public void levelsFollowTheBoundsOfEachModeAndSkinType() {
		// plain skin types (0 Asian, 2 Black) take the last row; Fitzpatrick I to III (10-12) and 1 share the first
		int[][] bounds = { { 20, 40, 60, 80, 100 }, { 40, 60, 80, 95, 100 } };
		for (String mode : new String[] { "MODE_PORE", "MODE_MELANIN" }) {
			for (int[] row : new int[][] { { 0, 0 }, { 2, 0 }, { 1, 1 }, { 10, 1 }, { 12, 1 } }) {
				// row[0] is the skin type value and row[1] the bounds row it must use; b[0] and
				// b[3] are the upper limits of levels 5 and 2, so for type 0 the values 20, 21,
				// 80, 81 must give 5, 4, 2, 1, and for type 10 the values 40, 41, 95, 96.
				int[] b = bounds[row[1]];
				assertEquals(5, SkinDefineData.getSkinLevel(mode, b[0], row[0]));
				assertEquals(4, SkinDefineData.getSkinLevel(mode, b[0] + 1, row[0]));
				assertEquals(2, SkinDefineData.getSkinLevel(mode, b[3], row[0]));
				assertEquals(1, SkinDefineData.getSkinLevel(mode, b[3] + 1, row[0]));
			}
		}
		// Acne at 50 depends on skin type: level 3 for type 0 but 4 for type 1.
		assertEquals(3, SkinDefineData.getSkinLevel("MODE_ACNE", 50, 0));
		assertEquals(4, SkinDefineData.getSkinLevel("MODE_ACNE", 50, 1));
		assertEquals(3, SkinDefineData.getSkinLevel("MODE_WRINKLE", 38, 0));
		assertEquals(2, SkinDefineData.getSkinLevel("MODE_SENSITIVITY", 60, 0));
		// hydration counts upward: more moisture is a higher level
		assertEquals(1, SkinDefineData.getSkinLevel("MODE_HYDRATION", 19, 0));
		assertEquals(5, SkinDefineData.getSkinLevel("MODE_HYDRATION", 80, 0));
		assertEquals(5, SkinDefineData.getSkinLevel("MODE_HYDRATION", 60, 1));
		// above 100 counts as 100; nothing measured has no level
		assertEquals(1, SkinDefineData.getSkinLevel("MODE_PORE", 150, 0));
		assertEquals(-1, SkinDefineData.getSkinLevel("MODE_PORE", 0, 0));
	}

	@Test
	public void eachPhotoTaskHandsItsBundleTheDisplayValueOfItsAnalysis() throws Exception {
		// bundles and analyses are paired by index: each bundle's task result must equal the
		// display value of the SkinAnalysis method and level field at the same position.
		DiagnosisBundle[] bundles = { new PoreBundle(mHost, null), new AcneBundle(mHost, null), new WrinkleBundle(mHost, null),
				new SensitivityBundle(mHost, null) };
		@SuppressWarnings("unchecked")
		Consumer<Object[]>[] analyses = new Consumer[] {
			(Consumer<Object[]>) c -> { SkinAnalysis sa = (SkinAnalysis) c[0];
				sa.doSkinPore4((Image) c[1], (Image) c[2], true, a(AlgoUtil.PORE_H), a(AlgoUtil.PORE_L), a(AlgoUtil.PORE_S), a(AlgoUtil.PORE_W));
				c[3] = sa.m_SLevelPore; },
			(Consumer<Object[]>) c -> { SkinAnalysis sa = (SkinAnalysis) c[0];
				sa.doSkinAcne_T((Image) c[1], (Image) c[2], a(AlgoUtil.ACNE_W), a(AlgoUtil.ACNE_R), a(AlgoUtil.ACNE_S));
				c[3] = sa.m_SLevelAcne; },
			(Consumer<Object[]>) c -> { SkinAnalysis sa = (SkinAnalysis) c[0];
				sa.doSkinWrinkle5((Image) c[1], (Image) c[2], true, a(AlgoUtil.WRINKLE_H), a(AlgoUtil.WRINKLE_L), a(AlgoUtil.WRINKLE_T0),
						a(AlgoUtil.WRINKLE_T1), a(AlgoUtil.WRINKLE_T2), a(AlgoUtil.WRINKLE_T3), a(AlgoUtil.WRINKLE_W1), a(AlgoUtil.WRINKLE_W2),
						a(AlgoUtil.WRINKLE_W3), a(AlgoUtil.WRINKLE_C0), a(AlgoUtil.WRINKLE_C1), a(AlgoUtil.WRINKLE_C2));
				c[3] = sa.m_SLevelWrinkle; },
			(Consumer<Object[]>) c -> { SkinAnalysis sa = (SkinAnalysis) c[0];
				// Sensitivity is measured through doSkinHemoglobin4 and its hemoglobin level
				// field.
				sa.doSkinHemoglobin4((Image) c[1], (Image) c[2], a(AlgoUtil.HEMO_L0), a(AlgoUtil.HEMO_A0), a(AlgoUtil.HEMO_A20), a(AlgoUtil.HEMO_W0));
				c[3] = sa.m_SLevelHemoglobin; },
		};
		byte[] smooth = SkinDiagnosisHost.skinJpeg(false), marked = SkinDiagnosisHost.skinJpeg(true);
		for (int i = 0; i < bundles.length; i++) {
			String mode = bundles[i].getMode();
			// Both pictures run through the task before the expectations are computed; each run
			// overwrites the bundle's original file.
			int onSmooth = runTask(bundles[i], smooth), onMarked = runTask(bundles[i], marked);
			assertEquals(mode, analyse(smooth, analyses[i]), onSmooth);
			assertEquals(mode, analyse(marked, analyses[i]), onMarked);
			// The two pictures must give different values, so a task that ignored its input fails
			// here.
			assertNotEquals(mode, onSmooth, onMarked);
			// Index 0 is the pore bundle, whose direction between the pictures is not checked.
			if (i > 0) {
				// spots, lines and redness raise acne, wrinkles and sensitivity
				assertTrue(mode + " " + onSmooth + " / " + onMarked, onMarked > onSmooth);
			}
		}
	}

	@Test
	public void sebumTaskHandsOnTheUZoneThenTheTZone() throws Exception {
		byte[] smooth = SkinDiagnosisHost.skinJpeg(false), marked = SkinDiagnosisHost.skinJpeg(true);
		// The U zone gets the smooth picture and the T zone the marked one, so u < t below also
		// shows the two zones are not swapped.
		write(smooth, Define.getOrgFile("Sebum_U"));
		write(marked, Define.getOrgFile("Sebum_T"));
		AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		// The task takes the U path, the T path and the sebum parameter in that order and must
		// hand back U first, then T.
		new SebumDiagnosisAsync(mHost, into(result)).execute(Define.getOrgFile("Sebum_U"), Define.getOrgFile("Sebum_T"), a(AlgoUtil.SEBUM_R));
		assertTrue(AppHost.await(() -> result.get() != null, 30000));

		// Both expectations use doSkinSebum2: true with m_SLevelSebum for the U zone, false with
		// m_SLevelSebumT for the T zone.
		int u = analyse(smooth, c -> { SkinAnalysis sa = (SkinAnalysis) c[0];
			sa.doSkinSebum2((Image) c[1], (Image) c[2], true, a(AlgoUtil.SEBUM_R)); c[3] = sa.m_SLevelSebum; });
		int t = analyse(marked, c -> { SkinAnalysis sa = (SkinAnalysis) c[0];
			sa.doSkinSebum2((Image) c[1], (Image) c[2], false, a(AlgoUtil.SEBUM_R)); c[3] = sa.m_SLevelSebumT; });
		assertTrue(u < t);
		// The results are compared as boxed objects, so they must be Integers equal to u and t.
		assertEquals(u, result.get()[0]);
		assertEquals(t, result.get()[1]);
		assertTrue(new File(Define.getDiagFile("Sebum_U")).exists() && new File(Define.getDiagFile("Sebum_T")).exists());
	}

	@Test
	public void melaninIsMeasuredAgainstTheDevicesWhiteCalibration() throws Exception {
		MelaninBundle melanin = new MelaninBundle(mHost, null);
		byte[] marked = SkinDiagnosisHost.skinJpeg(true);
		// Fixed path under the root directory for the white calibration picture; each pass writes
		// a different calibration there before running the task.
		String cal = Define.ROOT_DIR() + "whitecal.jpg";
		int[] values = new int[2];
		for (int i = 0; i < values.length; i++) {
			// i == 1 selects the second calibration picture; the skin picture stays the same in
			// both passes, so any change in value comes from the calibration.
			write(SkinDiagnosisHost.calibrationJpeg(i == 1), cal);
			values[i] = runTask(melanin, marked);
			// The expected value uses the same calibration file, scaled by image to 640 by 480.
			Image white = image(cal);
			assertEquals("calibration " + i, analyse(marked, c -> { SkinAnalysis sa = (SkinAnalysis) c[0];
				sa.doSkinMelanin7((Image) c[1], white, (Image) c[2], a(AlgoUtil.MELA_L), a(AlgoUtil.MELA_B1), a(AlgoUtil.MELA_A1),
						a(AlgoUtil.MELA_B2), a(AlgoUtil.MELA_R1), a(AlgoUtil.MELA_R2), a(AlgoUtil.MELA_W));
				c[3] = sa.m_SLevelMelanin; }), values[i]);
		}
		// the lens's uneven light, as the calibration shows it, is taken out of the skin picture
		assertNotEquals(values[0], values[1]);
	}
}
