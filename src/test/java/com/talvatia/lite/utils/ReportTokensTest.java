/*
 * Writes each report template directly through CoverPageFactory.exportHtmlFile and checks the
 * written file. Each suite is written first for a guest with no results, then for a customer with
 * every skin and hair item measured. Each written file must be complete and hold no <$…$> token,
 * and each customer report must number its body pages consistently. Results go into the SharedData
 * singleton before each export and are reset at the start of each round.
 */
package com.talvatia.lite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every <$…$> token of the report templates is filled, for each suite, with every item measured and with none. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class ReportTokensTest {
	/**
	 * Matches <$, then any run of characters without a dollar sign, then $>.
	 */
	private static final Pattern TOKEN = Pattern.compile("<\\$[^$]*\\$>");

	/** Writes the report of the suite (0 skin, 1 hair 202, 2 hair 203) as the send_email task does; returns its text. */
	private static String export(int suite, JSONObject customer) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String path = Define.EMAIL_FOLDER() + "report_" + suite + ".html";
		// The folder is created first so the export can write its file, which is then read back
		// whole as UTF-8.
		new File(Define.EMAIL_FOLDER()).mkdirs();
		CoverPageFactory.exportHtmlFile(context, path, customer, "2026_01_05", suite);
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private static void assertFilled(String html, String what) {
		assertTrue(what, html.endsWith("</body></html>"));
		Matcher left = TOKEN.matcher(html);
		// The first matcher only finds a leftover token to name in the message; the second one
		// decides the assertion.
		assertFalse(what + ": " + (left.find() ? left.group() : ""), TOKEN.matcher(html).find());
	}

	/** The body pages are numbered 2, 3, … and each names as total the number of pages made. */
	private static void assertPagesCounted(String html, String what) {
		Matcher number = Pattern.compile("<span class=\"page-number\">(\\d+) / (\\d+)</span>").matcher(html);
		// Counting starts at 1 for the unnumbered cover, so body pages must read 2, 3 and so on;
		// with three body pages the totals must be 4 4 4, each followed by a space.
		int pages = 1;
		StringBuilder totals = new StringBuilder();
		while (number.find()) {
			assertEquals(what, ++pages, Integer.parseInt(number.group(1)));
			totals.append(number.group(2)).append(' ');
		}
		// With no numbered page the expected totals are empty, which matches an empty builder.
		assertEquals(what, (pages + " ").repeat(pages - 1), totals.toString());
	}

	private static void measureAll() {
		SharedData data = SharedData.getInstance();
		data.setHydrationResultValue(63);
		data.setSebumUResultValue(24);
		data.setSebumTResultValue(38);
		data.setPoreResultValue(31);
		data.setMelaninResultValue(48);
		data.setAcneResultValue(29);
		data.setWrinkleResultValue(57);
		data.setSensitivityResultValue(34);
		data.setResultValue("MODE_HAIR_LOSS", 1043);
		String[][] hair = {{"MODE_HAIR_SCALP_STATUS", "60", "2,1"}, {"MODE_HAIR_DENSITY", "50", "-1,-1"}, {"MODE_HAIR_KERATIN_OF_SCALP", "50", "8,2"},
				{"MODE_HAIR_EXPOSURE_OF_SCALP", "50", "8,1"}, {"MODE_HAIR_THICKNESS", "50", "-1,-1"}, {"MODE_HAIR_PORE_STATUS", "70", "1,0"},
				{"MODE_HAIR_CUTICLE", "70", "1,2"}};
		for (String[] item : hair) {
			data.setResultValue(item[0], Integer.parseInt(item[1]));
			// Each hair mode gets a score and a selection pair, as the saved sessions in
			// ReportEmailTest do.
			data.setSelectedIndex(item[0], item[2]);
		}
		// Density and thickness also carry measured amounts besides their scores.
		data.setExternResultValue("MODE_HAIR_DENSITY", 80.0);
		data.setExternResultValue("MODE_HAIR_THICKNESS", 0.07);
	}

	@Test
	public void everyTokenIsFilledWithAndWithoutResults() throws Exception {
		AppHost.prepare();
		JSONObject customer = new JSONObject().put("user_id", 1).put("name", "Ara Kim").put("age", 30).put("gender", "1")
				.put("skin_type", 0).put("email", "ara.kim@example.com").put("profile_image_path", "");
		for (int suite = 0; suite < 3; suite++) {
			SharedData.getInstance().resetAllResult();
			// A null customer stands for a guest; only token filling is checked for it, not page
			// numbering.
			assertFilled(export(suite, null), "suite " + suite + ", guest, nothing measured");
			measureAll();
			// Gender is set on SharedData separately from the customer JSON before the full
			// export.
			SharedData.getInstance().setUserGender("gender_male");
			String html = export(suite, customer);
			assertFilled(html, "suite " + suite + ", every item measured");
			assertPagesCounted(html, "suite " + suite + ", every item measured");
		}
		// sebum with the T zone unmeasured makes no page and counts none
		SharedData.getInstance().setSebumTResultValue(0);
		assertPagesCounted(export(0, customer), "skin, sebum T zone unmeasured");
	}
}
