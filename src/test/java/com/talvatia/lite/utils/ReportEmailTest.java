/*
 * Saves sessions straight into the app, opens them through the customer panel as a user would,
 * sends the e-mail report and inspects the HTML the mail app would read. The private helpers cut
 * the report into its cover and item pages. They compare levels, bar widths and embedded pictures
 * against the saved files and the app's own level rules, so expected labels follow SkinDefineData
 * and HairConverter rather than fixed strings. Each test adds a customer, saves one or two
 * sessions, starts the device, navigates and then checks. Native graphics mode lets the screens
 * draw real bitmaps.
 */
package com.talvatia.lite.utils;

import static com.talvatia.lite.AppHost.item;
import static com.talvatia.lite.AppHost.savedPicture;
import static com.talvatia.lite.utils.ReportHost.base64;
import static com.talvatia.lite.utils.ReportHost.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The e-mail report of a saved skin, hair 202 and hair 203 session and of a comparison, as the mail app receives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportEmailTest extends AppHost.WithDevice {
	private static final int RED = Color.rgb(200, 60, 60);
	private static final int GREEN = Color.rgb(60, 160, 60);

	/**
	 * Resolves a string resource in the test application, so expectations hold in whatever
	 * language the resources give.
	 */
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The level label the report gives a level of 1 to 5. */
	private static String level(int level) {
		// Levels 1 and 2 (and anything lower) give intensive care, 3 gives care needed, and 4, 5
		// or anything higher give good; a level of 4, for example, expects the LevelGood label.
		return text(level <= 2 ? R.string.LevelIntensiveCare : level == 3 ? R.string.LevelCareNeeded : R.string.LevelGood);
	}

	/** The report's cover: everything before its first item page. */
	private static String cover(String html) {
		int first = html.indexOf("<div class=\"page\">");
		// Without any item page the whole HTML counts as the cover, so cover checks still run on a
		// one-page report.
		return first < 0 ? html : html.substring(0, first);
	}

	/**
	 * Checks the item page: its level, its value (the customer's bar) and its two pictures, the taken
	 * one and the analysed one (null for an item whose analysed picture is the sample chosen).
	 */
	private static void assertItem(String html, int title, String mode, int value, int level, File taken, File analysed) throws Exception {
		String page = page(html, text(title));
		// The level label is looked for only inside the item's page, so another page's label
		// cannot satisfy it.
		assertTrue(mode + " level", page.contains("class=\"level\">" + level(level) + "</span>"));
		// The bar width is searched in the whole HTML rather than the page, since it appears as a
		// CSS rule for the mode's id; a value of 31 expects width:31%.
		assertTrue(mode + " value", html.contains("#" + mode + " .bar-graph2-bottom {width:" + value + "%;}"));
		// Splitting on the start of each embedded jpg source gives one more part than there are
		// pictures, so exactly two must be on the page; the pattern needs one base64 character, so
		// an empty source does not count.
		assertEquals(mode + " pictures", 2, page.split("src=\"data:image/jpg;base64,[A-Za-z0-9+/]").length - 1);
		assertTrue(mode + " taken", page.contains(base64(taken)));
		// A null analysed file skips this check, leaving only the count above for the sample
		// picture.
		assertTrue(mode + " analysed", analysed == null || page.contains(base64(analysed)));
	}

	/** Sebum U and T on the cover, and the sebum page with the session's four pictures. */
	private static void assertSebum(String html, int userId, String s, int u, int t) throws Exception {
		String cover = cover(html);
		// Both zone values must appear in bold on the cover next to their labels.
		assertTrue(cover.contains(text(R.string.UZone) + " : <b>" + u + "</b>") && cover.contains(text(R.string.TZone) + " : <b>" + t + "</b>"));
		String sebum = page(html, text(R.string.Sebum));
		// The raw pictures are png and the analysed ones jpg, each compared byte for byte through
		// its base64 text.
		for (String name : new String[] {"Sebum_U.png", "Sebum_T.png", "Sebum_U_diag.jpg", "Sebum_T_diag.jpg"}) {
			assertTrue(name, sebum.contains(base64(savedPicture(userId, s, name))));
		}
	}

	/** The session's analysed hair picture the report shows: density's and thickness's; the other items show the sample chosen. */
	private static File analysed(int userId, String s, String name) {
		// Only density and thickness keep a session picture as their analysed image; any other
		// name yields null, which assertItem treats as nothing to check.
		return "Density".equals(name) || "Thickness".equals(name) ? savedPicture(userId, s, name + "_diag.jpg") : null;
	}

	@Test
	public void skinSessionReportFromItsDiagnosisScreen() throws Exception {
		// addCustomer returns the new customer's id, which savedPicture later uses to find the
		// session's files.
		int kim = AppHost.addCustomer("Ara", "Kim", 30, 1, "ara.kim@example.com", 0, 0);
		String s = "20260105_090000";
		AppHost.saveSession(kim, 0, s, RED, item("Hydration", "Hydration", null, 63, null),
				item("Sebum_U", "Sebum", "Sebum_U", 24, null), item("Sebum_T", "Sebum", "Sebum_T", 38, null),
				item("Pore", "Pore", "Pore", 31, "-1,-1"), item("Melanin", "Melanin", "Melanin", 48, "-1,-1"),
				item("Acne", "Acne", "Acne", 29, "-1,-1"), item("Wrinkle", "Wrinkle", "Wrinkle", 57, "-1,-1"),
				item("Sensitivity", "Sensitivity", "Sensitivity", 34, "-1,-1"));
		mDevice = AppHost.startDevice();
		CustomerListActivity list = AppHost.customerPanel(AppHost.registeredHome(), 0);
		// The first history row's date, cut to its first ten characters, is what the cover must
		// show.
		String date = ((JSONObject) ReportHost.history(list).getAdapter().getItem(0)).getString("diagnosis_date").substring(0, 10);
		// sent before the result panel was ever opened
		String html = ReportHost.sendEmail(ReportHost.openSession(list), "ara.kim@example.com");

		String cover = cover(html);
		assertTrue(cover.contains("<td>Ara Kim</td>") && cover.contains("<td>30</td>") && cover.contains("<td>" + text(R.string.GenderFemale) + "</td>"));
		assertTrue(cover.contains("<td>" + date + "</td>"));
		// A female customer's cover embeds the female profile drawable, encoded the way ReportHost
		// reads drawables.
		assertTrue(cover.contains(base64(R.drawable.user_info_female)));
		// The result graph capture file must exist and be embedded whole in the cover.
		assertTrue(cover.contains(base64(new File(Define.RESULT_GRAPH_CAPTURE_FILE()))));
		// hydration 63: 63 % of the circle (226 degrees) and its level, with the hydration graph
		assertTrue(html.contains("calc((180 + 46) * 1deg)"));
		assertTrue(cover.contains("<b>" + text(R.string.HydrationMoist) + "</b>"));
		assertTrue(page(html, text(R.string.MoistureElasticity)).contains(base64(new File(Define.HYDRATION_GRAPH_CAPTURE_FILE()))));
		// sebum U 24 and T 38, their skin type and the four pictures
		assertSebum(html, kim, s, 24, 38);
		// 24 and 38 appear again as the U and T bar widths, each in its own CSS rule.
		assertTrue(html.contains("#usebum .bar-graph3-bottom { width: 24%; }") && html.contains("#tsebum .bar-graph3-bottom { width: 38%; }"));
		assertTrue(page(html, text(R.string.Sebum)).contains(text(R.string.SkinType) + " : " + text(R.string.Combination)));
		// Each row holds the title, the report id, the level mode for SkinDefineData, the value
		// and the picture base name; the level is computed with the app's rule rather than written
		// out.
		Object[][] items = {{R.string.Pore, "MODE_SKIN_PORE", "MODE_PORE", 31, "Pore"}, {R.string.Melanin, "MODE_SKIN_MELANIN", "MODE_MELANIN", 48, "Melanin"},
				{R.string.Acne, "MODE_SKIN_ACNE", "MODE_ACNE", 29, "Acne"}, {R.string.Wrinkle, "MODE_SKIN_WRINKLE", "MODE_WRINKLE", 57, "Wrinkle"},
				{R.string.Sensitivity, "MODE_SKIN_HEMOGLOBIN", "MODE_SENSITIVITY", 34, "Sensitivity"}};
		for (Object[] it : items) {
			int value = (Integer) it[3];
			// Every skin item here has both pictures saved, so both are compared.
			assertItem(html, (Integer) it[0], (String) it[1], value, SkinDefineData.getSkinLevel((String) it[2], value, 0),
					savedPicture(kim, s, it[4] + ".png"), savedPicture(kim, s, it[4] + "_diag.jpg"));
		}
	}

	@Test
	public void hair202SessionReportAfterItsResultPanel() throws Exception {
		int lee = AppHost.addCustomer("Jun", "Lee", 40, 0, "jun.lee@example.com", 0, 0);
		String s = "20260105_090000";
		AppHost.saveSession(lee, 1, s, GREEN, item("HairLoss", "HairLoss", null, 1043, null),
				item("ScalpStatus", "ScalpStatus", "ScalpStatus", 60, "2,1"),
				item("HairDensity", "HairDensity", "Density", 50, "-1,-1", 80.0), item("KeratinOfScalp", "KeratinOfScalp", "KeratinOfScalp", 50, "8,2"),
				item("ExposureOfScalp", "ExposureOfScalp", "ExposureOfScalp", 50, "8,1"),
				item("HairThickness", "HairThickness", "Thickness", 50, "-1,-1", 0.07), item("HairPoreStatus", "HairPoreStatus", "HairPore", 70, "1,0"));
		mDevice = AppHost.startDevice();
		// The hair 202 home icon leads to that suite's customer panel, and its first saved session
		// is opened.
		Activity diagnosis = ReportHost.openSession(AppHost.customerPanel(AppHost.registeredHome(R.id.home_hair2_icon), 0));
		// the result panel is opened and shown first; its graph is the report's
		diagnosis.findViewById(R.id.btn_show_result).performClick();
		AppHost.idle();
		View root = diagnosis.getWindow().getDecorView();
		// Draws the whole window once into an off-screen bitmap, so the shown panel goes through a
		// real draw pass before the report is sent.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		String html = ReportHost.sendEmail(diagnosis, "jun.lee@example.com");

		String cover = cover(html);
		assertTrue(cover.contains("<td>Jun Lee</td>") && cover.contains("<td>40</td>") && cover.contains("<td>" + text(R.string.GenderMale) + "</td>"));
		assertTrue(cover.contains(base64(R.drawable.user_info_male)));
		assertTrue(cover.contains(base64(new File(Define.RESULT_GRAPH_CAPTURE_FILE()))));
		assertHairLoss(html, lee, s);
		// density 80 hairs/cm² on the cover and its page
		assertTrue(cover.contains("<span class=\"center-text\">80</span><br/>" + text(R.string.DensityUnit)));
		// The density page writes the same 80 with its unit between tags.
		assertTrue(page(html, text(R.string.HairDensity)).contains(">80 " + text(R.string.DensityUnit) + "<"));
		// Thickness 0.07 is written with three decimals, 0.070, followed by the unit sign.
		assertTrue(page(html, text(R.string.HairThickness)).contains(">0.070 \u339c<"));
		// These rows carry no skin level mode; levels come from HairConverter.getLevelFromScore on
		// the same value, for example 60 for scalp status.
		Object[][] items = {{R.string.ScalpStatus, "MODE_HAIR_SCALP_STATUS", 60, "ScalpStatus"}, {R.string.HairDensity, "MODE_HAIR_DENSITY", 50, "Density"},
				{R.string.KeratinOfScalp, "MODE_HAIR_KERATIN_OF_SCALP", 50, "KeratinOfScalp"}, {R.string.ExposureOfScalp, "MODE_HAIR_EXPOSURE_OF_SCALP", 50, "ExposureOfScalp"},
				{R.string.HairThickness, "MODE_HAIR_THICKNESS", 50, "Thickness"}, {R.string.HairPoreStatus, "MODE_HAIR_PORE_STATUS", 70, "HairPore"}};
		for (Object[] it : items) {
			int value = (Integer) it[2];
			assertItem(html, (Integer) it[0], (String) it[1], value, HairConverter.getLevelFromScore(value), savedPicture(lee, s, it[3] + ".png"), analysed(lee, s, (String) it[3]));
		}
	}

	/** Hair loss 1043 (M type, class III): its class and type on the cover with the M type picture, its page with the four pictures. */
	private static void assertHairLoss(String html, int userId, String s) throws Exception {
		// The hair loss class shows as III in the cover's centre text, and the type picture is
		// embedded as a CSS background url.
		assertTrue(cover(html).contains("<span class=\"center-text\">III</span>"));
		assertTrue(html.contains("url(data:image/jpg;base64," + base64(R.drawable.hair_loss_tm) + ")"));
		String page = page(html, text(R.string.HairLossStatus));
		// The expected level passes 43 through the app's converters: its revert score minus one,
		// then the hair loss level, then the label rule of level().
		assertTrue(page.contains("class=\"level\">" + level(HairConverter.getLevelHairLoss(HairConverter.getHairLossClassRevertScore(43) - 1)) + "</span>"));
		for (String name : new String[] {"HairLoss_front.png", "HairLoss_temporal.png", "HairLoss_front_diag.jpg", "HairLoss_temporal_diag.jpg"}) {
			assertTrue(name, page.contains(base64(savedPicture(userId, s, name))));
		}
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void hair203SessionReportOnThePhone() throws Exception {
		int lee = AppHost.addCustomer("Jun", "Lee", 40, 0, "jun.lee@example.com", 0, 0);
		String s = "20260105_090000";
		AppHost.saveSession(lee, 2, s, GREEN, item("HairLoss", "HairLoss", null, 1043, null),
				item("HairPoreStatus", "HairPoreStatus", "HairPore", 70, "1,0"),
				item("HairThickness", "HairThickness", "Thickness", 50, "-1,-1", 0.07), item("Cuticle", "Cuticle", "Cuticle", 70, "1,2"));
		mDevice = AppHost.startDevice();
		// On the phone send_email is hidden, so sendEmail reaches it through the results-option
		// menu.
		String html = ReportHost.sendEmail(ReportHost.openSession(AppHost.customerPanel(AppHost.registeredHome(R.id.home_hair3_icon), 0)), "jun.lee@example.com");

		String cover = cover(html);
		assertTrue(cover.contains("<td>Jun Lee</td>") && cover.contains("<td>" + text(R.string.GenderMale) + "</td>"));
		assertTrue(cover.contains(base64(new File(Define.RESULT_GRAPH_CAPTURE_FILE()))));
		assertHairLoss(html, lee, s);
		assertTrue(page(html, text(R.string.HairThickness)).contains(">0.070 \u339c<"));
		Object[][] items = {{R.string.HairPoreStatus, "MODE_HAIR_PORE_STATUS", 70, "HairPore"}, {R.string.HairThickness, "MODE_HAIR_THICKNESS", 50, "Thickness"},
				{R.string.CuticleStatus, "MODE_HAIR_CUTICLE_STATUS", 70, "Cuticle"}};
		for (Object[] it : items) {
			int value = (Integer) it[2];
			assertItem(html, (Integer) it[0], (String) it[1], value, HairConverter.getLevelFromScore(value), savedPicture(lee, s, it[3] + ".png"), analysed(lee, s, (String) it[3]));
		}
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void comparisonReportFromTheCompareScreen() throws Exception {
		int kim = AppHost.addCustomer("Ara", "Kim", 30, 1, "ara.kim@example.com", 0, 0);
		AppHost.saveSession(kim, 0, "20260105_090000", RED, item("Hydration", "Hydration", null, 30, null),
				item("Sebum_U", "Sebum", "Sebum_U", 24, null), item("Sebum_T", "Sebum", "Sebum_T", 38, null),
				item("Pore", "Pore", "Pore", 31, "-1,-1"), item("Melanin", "Melanin", "Melanin", 48, "-1,-1"));
		Thread.sleep(1100); // the database dates a session to the second
		String s = "20260106_090000";
		AppHost.saveSession(kim, 0, s, GREEN, item("Hydration", "Hydration", null, 63, null),
				item("Sebum_U", "Sebum", "Sebum_U", 34, null), item("Sebum_T", "Sebum", "Sebum_T", 48, null),
				item("Pore", "Pore", "Pore", 41, "-1,-1"), item("Melanin", "Melanin", "Melanin", 58, "-1,-1"));
		mDevice = AppHost.startDevice();
		CustomerListActivity list = AppHost.customerPanel(AppHost.registeredHome(), 0);
		String date = ((JSONObject) ReportHost.history(list).getAdapter().getItem(0)).getString("diagnosis_date").substring(0, 10);
		// Both history rows are checked and compared, and the report is sent from the compare
		// screen.
		String html = ReportHost.sendEmail(ReportHost.compareBoth(list), "ara.kim@example.com");

		// the report is the newer session's
		String cover = cover(html);
		assertTrue(cover.contains("<td>Ara Kim</td>") && cover.contains("<td>30</td>") && cover.contains("<td>" + text(R.string.GenderFemale) + "</td>"));
		assertTrue(cover.contains("<td>" + date + "</td>"));
		assertTrue(cover.contains(base64(new File(Define.RESULT_GRAPH_CAPTURE_FILE()))));
		// the newer hydration, 63: its share of the circle and its level
		assertTrue(html.contains("calc((180 + 46) * 1deg)") && cover.contains("<b>" + text(R.string.HydrationMoist) + "</b>"));
		// No template token starting with <$ may remain after filling.
		assertFalse(html.contains("<$"));
		// Sebum, pore and melanin expect the newer session's values and pictures, not the older 24
		// and 38, 31 and 48.
		assertSebum(html, kim, s, 34, 48);
		assertItem(html, R.string.Pore, "MODE_SKIN_PORE", 41, SkinDefineData.getSkinLevel("MODE_PORE", 41, 0), savedPicture(kim, s, "Pore.png"), savedPicture(kim, s, "Pore_diag.jpg"));
		assertItem(html, R.string.Melanin, "MODE_SKIN_MELANIN", 58, SkinDefineData.getSkinLevel("MODE_MELANIN", 58, 0), savedPicture(kim, s, "Melanin.png"), savedPicture(kim, s, "Melanin_diag.jpg"));
	}

	@Test
	public void hairComparisonReport() throws Exception {
		int lee = AppHost.addCustomer("Jun", "Lee", 40, 0, "jun.lee@example.com", 0, 0);
		AppHost.saveSession(lee, 1, "20260105_090000", RED, item("HairLoss", "HairLoss", null, 1043, null), item("HairDensity", "HairDensity", "Density", 40, "-1,-1", 60.0));
		// Keeps the two sessions a second apart, as in the skin comparison, so they get distinct
		// dates.
		Thread.sleep(1100);
		String s = "20260106_090000";
		AppHost.saveSession(lee, 1, s, GREEN, item("HairLoss", "HairLoss", null, 1043, null), item("HairDensity", "HairDensity", "Density", 50, "-1,-1", 80.0));
		mDevice = AppHost.startDevice();
		String html = ReportHost.sendEmail(ReportHost.compareBoth(AppHost.customerPanel(AppHost.registeredHome(R.id.home_hair2_icon), 0)), "jun.lee@example.com");

		// Both sessions hold the same hair loss value, so this checks the newer session's
		// pictures, those saved under s.
		assertHairLoss(html, lee, s);
		// The cover shows the newer density, 80, not the older 60.
		assertTrue(cover(html).contains("<span class=\"center-text\">80</span><br/>" + text(R.string.DensityUnit)));
		assertItem(html, R.string.HairDensity, "MODE_HAIR_DENSITY", 50, HairConverter.getLevelFromScore(50), savedPicture(lee, s, "Density.png"), savedPicture(lee, s, "Density_diag.jpg"));
	}
}
