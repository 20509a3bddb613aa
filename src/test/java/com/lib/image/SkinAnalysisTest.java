package com.lib.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.talvatia.lite.AppHost;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the analyses the diagnosis tasks call, as they call them (APM_ARAM, a 640x480 picture,
 * AlgoUtil's default parameters), on smooth skin and on the same skin with blemishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class SkinAnalysisTest {
	private static final int W = 640, H = 480;

	interface Analysis {
		/** Analyses src into out and returns the level it stored. */
		double run(SkinAnalysis sa, Image src, Image out);
	}

	/** The host's skin picture (AppHost.skin) with a little noise. */
	private static Image skin(boolean blemished) {
		Bitmap bmp = AppHost.skin(blemished);
		Image img = new Image(W, H, false);
		bmp.getPixels(img.mpRGB, 0, W, 0, 0, W, H);
		Random noise = new Random(2);
		for (int i = 0; i < img.mArea; i++) {
			int d = noise.nextInt(7) - 3, v = img.mpRGB[i];
			img.mpRGB[i] = Color.rgb(clamp(Color.red(v) + d), clamp(Color.green(v) + d), clamp(Color.blue(v) + d));
		}
		return img;
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}

	private static boolean same(Image a, Image b) {
		return a.mWidth == b.mWidth && a.mHeight == b.mHeight && Arrays.equals(a.mpRGB, b.mpRGB);
	}

	private static int count(Image img, int color) {
		int n = 0;
		for (int v : img.mpRGB) if (v == color) n++;
		return n;
	}

	@Test
	public void analysesReportBlemishesOnlyWhereThereAreSome() {
		Image white = new Image(W, H, false);
		Arrays.fill(white.mpRGB, Color.rgb(235, 235, 235));
		String[] names = { "sebum U", "sebum T", "pore", "wrinkle", "melanin", "hemoglobin", "acne", "scalp redness", "scalp keratin" };
		Analysis[] analyses = {
			(sa, src, out) -> { sa.doSkinSebum2(src, out, true, 105); return sa.m_SLevelSebum.GetCurrentValue(); },
			(sa, src, out) -> { sa.doSkinSebum2(src, out, false, 105); return sa.m_SLevelSebumT.GetCurrentValue(); },
			(sa, src, out) -> { sa.doSkinPore4(src, out, true, 91, 85, 3, 9); return sa.m_SLevelPore.GetCurrentValue(); },
			(sa, src, out) -> { sa.doSkinWrinkle5(src, out, true, 1, 1, 5, 20, 20, 20, 13, 90, 20, 90, 30, 300); return sa.m_SLevelWrinkle.GetCurrentValue(); },
			(sa, src, out) -> { sa.doSkinMelanin7(src, white, out, 82, 150, 19, 78, 1, 7, 3); return sa.m_SLevelMelanin.GetCurrentValue(); },
			(sa, src, out) -> { sa.doSkinHemoglobin4(src, out, 70, 14, 25, 15); return sa.m_SLevelHemoglobin.GetCurrentValue(); },
			(sa, src, out) -> { sa.doSkinAcne_T(src, out, 100, 180, 30); return sa.m_SLevelAcne.GetCurrentValue(); },
			(sa, src, out) -> { sa.doScalpRedness3(src, out, 70, 10, 25, 18, 60, 70); return sa.m_SLevelScalpRedness.GetCurrentValue(); },
			(sa, src, out) -> { sa.doScalpKeratin4(src, out, 0, 20, 0, 200, 20, 60, 70); return sa.m_SLevelScalpKeratin.GetCurrentValue(); },
		};
		for (int i = 0; i < analyses.length; i++) {
			String name = names[i];
			Image smooth = skin(false), smoothOut = new Image(smooth);
			Image marked = skin(true), markedOut = new Image(marked);
			double smoothLevel = analyses[i].run(new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM), smooth, smoothOut);
			double markedLevel = analyses[i].run(new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM), marked, markedOut);

			// Pore stores NaN (0 pores / 0 area) when it finds nothing, so "not above 0" is asked.
			assertFalse(name + " on smooth skin: " + smoothLevel, smoothLevel > 0);
			assertTrue(name + " on blemished skin: " + markedLevel, markedLevel > 0);
			assertFalse(name + " wrote no result image", same(skin(true), markedOut));
			if (i >= 5 && i <= 7) {
				// Hemoglobin, acne and scalp redness draw their findings over a copy of the picture, so smooth skin comes back as it was.
				assertTrue(name + " marked smooth skin", same(skin(false), smoothOut));
			}
			if (i < 2) {
				// Sebum paints each oily pixel pure red and reports their share of the picture in percent.
				assertEquals(name, 0, count(smoothOut, Color.RED));
				assertEquals(name, 100.0 * count(markedOut, Color.RED) / (W * H), markedLevel, 1e-9);
			}
		}
	}
}
