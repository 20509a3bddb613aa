/*
 * Drives one customer's diagnosis history on the tablet panel: four sessions are saved for her,
 * history rows are checked and unchecked through their check boxes, and the compare button is
 * tapped. The intent the compare tap starts carries a DIAGNOSIS JSON. Its diagnosis_data pair and
 * diagnosis_date show which items were matched and which row went to which side. Each step builds
 * on the checks the step before left behind, so the order of the taps matters.
 */
package com.talvatia.lite.activity;

import static com.talvatia.lite.AppHost.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CustomerLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Which two sessions can be compared, and how their items are paired. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class CompareRulesTest extends AppHost.WithDevice {
	/**
	 * Clicks the check box of a history row; clicking the same row again unchecks it, which the
	 * later steps rely on to go from three checks back to two.
	 */
	private static void check(CustomerLayout panel, int row) {
		CustomerPanelHost.historyRow(panel, row).findViewById(R.id.diagnosis_check).performClick();
	}

	/** Taps compare; returns the DIAGNOSIS the compare screen is started with, or null when nothing starts. */
	private static JSONObject compare(CustomerListActivity list) throws Exception {
		list.getCustomerLayout().findViewById(R.id.btn_customer_compare_diagnosis).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so a later call does
		// not see an earlier start again; null means this tap started nothing.
		Intent started = shadowOf(list).getNextStartedActivity();
		return started == null ? null : new JSONObject(started.getStringExtra("DIAGNOSIS"));
	}

	/**
	 * Joins each item's Name with commas in array order, so Pore, Sebum, Hydration becomes
	 * "Pore,Sebum,Hydration"; an empty array gives "".
	 */
	private static String names(JSONArray items) throws Exception {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < items.length(); i++) {
			names.append(i == 0 ? "" : ",").append(items.getJSONObject(i).getString("Name"));
		}
		return names.toString();
	}

	@Test
	public void twoSessionsArePairedByItemNameWithTheSebumZonesJoined() throws Exception {
		int kim = AppHost.addCustomer("Kim", "Ara", 30, 1, "", 0, 0);
		// saved in this order, listed newest first: rows 3, 2, 1, 0
		CustomerPanelHost.session(kim, 0, Color.GRAY, item("Hydration", "Hydration", null, 41, null), item("Sebum_U", "Sebum", "Sebum_U", 22, null),
				item("Sebum_T", "Sebum", "Sebum_T", 33, null), item("Pore", "Pore", "Pore", 47, "-1,-1"), item("Acne", "Acne", "Acne", 36, "-1,-1"));
		CustomerPanelHost.session(kim, 0, Color.GRAY, item("Pore", "Pore", "Pore", 31, "-1,-1"), item("Sebum_T", "Sebum", "Sebum_T", 38, null),
				item("Sebum_U", "Sebum", "Sebum_U", 24, null), item("Hydration", "Hydration", null, 63, null), item("Wrinkle", "Wrinkle", "Wrinkle", 57, "-1,-1"));
		CustomerPanelHost.session(kim, 0, Color.GRAY, item("Melanin", "Melanin", "Melanin", 44, "-1,-1"));
		CustomerPanelHost.session(kim, 0, Color.GRAY, item("Sebum_U", "Sebum", "Sebum_U", 26, null), item("Hydration", "Hydration", null, 70, null));
		mDevice = AppHost.startDevice();
		// Kim is the only customer added, so the panel opened holds her four sessions as rows 0 to
		// 3.
		CustomerListActivity list = AppHost.customerPanel(AppHost.registeredHome(), 0);
		CustomerLayout panel = list.getCustomerLayout();
		View button = panel.findViewById(R.id.btn_customer_compare_diagnosis);

		// one checked: nothing to compare
		check(panel, 2);
		// Row 2 is the second session saved (Pore, Sebum_T, Sebum_U, Hydration, Wrinkle); on its
		// own it leaves the button disabled.
		assertFalse(button.isEnabled());
		assertNull(compare(list));

		// two: the items both have, in the upper row's order, the upper row on the left
		check(panel, 3);
		// Row 3, the first session saved, is checked too; the two share Pore, Sebum and Hydration,
		// while Acne and Wrinkle each belong to one row and drop out.
		assertTrue(button.isEnabled());
		JSONObject diagnosis = compare(list);
		JSONObject pair = diagnosis.getJSONArray("diagnosis_data").getJSONObject(0);
		JSONArray left = pair.getJSONArray("LEFT");
		JSONArray right = pair.getJSONArray("RIGHT");
		assertEquals("Pore,Sebum,Hydration", names(left));
		// Row 3 saved Hydration first, yet the right side also follows row 2's order, so both
		// sides line up item by item.
		assertEquals("Pore,Sebum,Hydration", names(right));
		// Left is row 2, whose Pore scored 31; row 3's scored 47.
		assertEquals(31, left.getJSONObject(0).getInt("Result"));
		assertEquals(47, right.getJSONObject(0).getInt("Result"));
		// The two sebum zones form one Sebum item holding a Sebum_U and a Sebum_T object, each
		// with its own Result.
		JSONObject sebum = left.getJSONObject(1);
		assertEquals(24, sebum.getJSONObject("Sebum_U").getInt("Result"));
		assertEquals(38, sebum.getJSONObject("Sebum_T").getInt("Result"));
		sebum = right.getJSONObject(1);
		assertEquals(22, sebum.getJSONObject("Sebum_U").getInt("Result"));
		assertEquals(33, sebum.getJSONObject("Sebum_T").getInt("Result"));
		assertEquals(CustomerPanelHost.historyItem(panel, 2).getString("diagnosis_date"), diagnosis.getJSONObject("diagnosis_date").getString("LEFT"));
		assertEquals(CustomerPanelHost.historyItem(panel, 3).getString("diagnosis_date"), diagnosis.getJSONObject("diagnosis_date").getString("RIGHT"));

		// three checked: none
		check(panel, 1);
		// Row 1, the Melanin-only session, makes three checks.
		assertFalse(button.isEnabled());
		assertNull(compare(list));

		// two without an item in common: none
		check(panel, 2);
		// Clicking row 2 again unchecks it, leaving rows 1 and 3: Melanin against five other
		// items, none in common.
		assertFalse(button.isEnabled());
		assertNull(compare(list));

		// a sebum zone the other has alone is left out
		check(panel, 1);
		// Row 1 is unchecked and row 0 checked, which pairs the last session saved (Sebum_U,
		// Hydration) with the first.
		check(panel, 0);
		diagnosis = compare(list);
		pair = diagnosis.getJSONArray("diagnosis_data").getJSONObject(0);
		// Row 0 is the upper row, so its Hydration 70 sits left against 41; row 0 has no Sebum_T,
		// and no Sebum item is paired.
		assertEquals("Hydration", names(pair.getJSONArray("LEFT")));
		assertEquals(70, pair.getJSONArray("LEFT").getJSONObject(0).getInt("Result"));
		assertEquals(41, pair.getJSONArray("RIGHT").getJSONObject(0).getInt("Result"));
	}
}
