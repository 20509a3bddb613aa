/*
 * Saves two sessions for one customer, starts the device and opens the customer's panel from the
 * registered home. It then checks the first two history rows, starts the compare screen and walks
 * every item label, checking the page each one opens. Each page holds two halves, newer session
 * left and older right, told apart by result texts and by the colour each session's pictures were
 * saved with. The class runs once per configuration given by OnTabletAndPhone, and show handles
 * the phone, where labels sit behind a menu toggle.
 */
package com.talvatia.lite.activity;

import static com.talvatia.lite.AppHost.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.ui.bundles.CompareBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Two saved sessions of a customer compared item by item, from the customer's panel, on tablet and phone. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompareDiagnosesTest extends AppHost.OnTabletAndPhone {
	/**
	 * These are the picture colours for the older and newer session; pictureColor reads them back
	 * to tell which session a half shows.
	 */
	private static final int OLD = Color.rgb(200, 60, 60);
	private static final int NEW = Color.rgb(60, 60, 200);

	public CompareDiagnosesTest(String name, String qualifiers) {
		super(qualifiers);
	}

	/** Checks the panel's first two history rows and starts the compare; returns the compare screen, its items shown. */
	private static Activity compareFirstTwo(CustomerListActivity list) {
		CustomerLayout panel = list.getCustomerLayout();
		CustomerPanelHost.historyRow(panel, 0).findViewById(R.id.diagnosis_check).performClick();
		CustomerPanelHost.historyRow(panel, 1).findViewById(R.id.diagnosis_check).performClick();
		// The compare action must be available once the two rows are checked, and only then is it
		// taken.
		assertTrue(CustomerPanelHost.canTake(list, R.id.btn_customer_compare_diagnosis));
		CustomerPanelHost.action(list, R.id.btn_customer_compare_diagnosis);
		// The started intent must target the class that getMyClass resolves for the name, before
		// follow moves on to that screen.
		Intent started = shadowOf(list).peekNextStartedActivity();
		assertEquals(WakeLockActivity.getMyClass(list, "CompareActivity").getName(), started.getComponent().getClassName());
		Activity compare = AppHost.follow(list);
		ViewGroup labels = compare.findViewById(R.id.diagnosis_item_list);
		// Waits, with 5000 as the await timeout, until the labels are filled and no dialog is
		// shown, so callers find every item label in place.
		assertTrue(AppHost.await(() -> labels.getChildCount() > 0 && AppHost.shownDialog() == null, 5000));
		return compare;
	}

	/** Opens the item's page by its label (from the item menu on the phone); returns its bundle once its page is the pager's. */
	private static CompareBundle show(Activity compare, int index) {
		View label = ((ViewGroup) compare.findViewById(R.id.diagnosis_item_list)).getChildAt(index);
		// A label that is not on screen, as on the phone, is first revealed with the item menu
		// toggle.
		if (!label.isShown()) {
			compare.findViewById(R.id.ic_action_diagnosis_menu_toggle).performClick();
			AppHost.idle();
		}
		label.performClick();
		AppHost.idle();
		ViewPager pager = compare.findViewById(R.id.diagnosis_pager);
		// Label order must match page order: the clicked label's index has to be the pager's
		// current item.
		assertEquals(index, pager.getCurrentItem());
		CompareBundle bundle = (CompareBundle) label.getTag();
		// Waits until the bundle's view exists and is a direct child of the pager, so halves never
		// reads a page that is not attached.
		assertTrue(AppHost.await(() -> bundle.getView() != null && bundle.getView().getParent() == pager, 3000));
		return bundle;
	}

	/** The page's two halves, left then right. */
	private static View[] halves(CompareBundle bundle) {
		ViewGroup container = bundle.getView().findViewById(R.id.layout_container);
		assertEquals(2, container.getChildCount());
		return new View[] {container.getChildAt(0), container.getChildAt(1)};
	}

	/** The colour of the middle of the top-left quarter of the half's (first) picture. */
	private static int pictureColor(View half) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) half.findViewById(R.id.captured_image)).getDrawable()).getBitmap();
		// The sample point is one eighth of the width and height, for example (100, 75) on an 800
		// by 600 bitmap.
		return shown.getPixel(shown.getWidth() / 8, shown.getHeight() / 8);
	}

	/**
	 * Builds the eight skin rows in a fixed order, and the tests read element 3 of each row as the
	 * result expected on screen. Hydration is row 0, Sebum_U row 1, Sebum_T row 2 and Pore row 3.
	 */
	private static Object[][] skin(int hydration, int sebumU, int sebumT, int pore, int melanin, int acne, int wrinkle, int sensitivity) {
		return new Object[][] {item("Hydration", "Hydration", null, hydration, null),
				item("Sebum_U", "Sebum", "Sebum_U", sebumU, null), item("Sebum_T", "Sebum", "Sebum_T", sebumT, null),
				item("Pore", "Pore", "Pore", pore, "-1,-1"), item("Melanin", "Melanin", "Melanin", melanin, "-1,-1"),
				item("Acne", "Acne", "Acne", acne, "-1,-1"), item("Wrinkle", "Wrinkle", "Wrinkle", wrinkle, "-1,-1"),
				item("Sensitivity", "Sensitivity", "Sensitivity", sensitivity, "-1,-1")};
	}

	@Test
	public void skinSessionsCompareItemByItem() throws Exception {
		int kim = AppHost.addCustomer("Kim", "Ara", 30, 1, "", 0, 0);
		Object[][] older = skin(41, 22, 33, 47, 44, 36, 52, 27);
		Object[][] newer = skin(63, 24, 38, 31, 48, 29, 57, 34);
		// The older session is saved first, and the test expects it listed second and shown on the
		// right half.
		CustomerPanelHost.session(kim, 0, OLD, older);
		CustomerPanelHost.session(kim, 0, NEW, newer);
		mDevice = AppHost.startDevice();
		CustomerListActivity list = AppHost.customerPanel(AppHost.registeredHome(), 0);
		Activity compare = compareFirstTwo(list);

		// one page per item, the two sebum zones on one; each half with its session's results and
		// pictures, the newer (listed first) on the left
		Object[][][] sessions = {newer, older};
		String[] modes = {"Moisture", "Sebum", "Pore", "Melanin", "Acne", "Wrinkle", "Sensitivity"};
		assertEquals(modes.length, ((ViewGroup) compare.findViewById(R.id.diagnosis_item_list)).getChildCount());
		for (int i = 0; i < modes.length; i++) {
			CompareBundle bundle = show(compare, i);
			assertEquals(modes[i], bundle.getModeName());
			View[] halves = halves(bundle);
			for (int side = 0; side < 2; side++) {
				List<String> texts = AppHost.texts(halves[side]);
				// Maps a page to its first row. The Sebum page holds rows 1 and 2, so each later
				// page skips one: page 2 (Pore) reads row 3 and page 6 (Sensitivity) reads row 7.
				int first = i < 2 ? i : i + 1;
				assertTrue(modes[i] + " " + texts, texts.contains(String.valueOf(sessions[side][first][3])));
				// Only the Sebum page must also show its second zone, Sebum_T, from row 2.
				if (i == 1) {
					assertTrue(texts.toString(), texts.contains(String.valueOf(sessions[side][2][3])));
				}
				// Pictures are checked from page 1 on. A half's sampled colour must lie within 23
				// of its session's colour, NEW on the left and OLD on the right.
				if (i > 0) {
					assertTrue(modes[i], AppHost.near(pictureColor(halves[side]), side == 0 ? NEW : OLD, 23));
				}
			}
		}
	}

	@Test
	public void hairSessionsCompareItemByItem() throws Exception {
		int kim = AppHost.addCustomer("Kim", "Ara", 30, 1, "", 0, 0);
		// Some hair rows carry a sixth value, and unlike the skin rows each row maps to exactly
		// one page.
		Object[][] older = {item("HairLoss", "HairLoss", null, 1043, null), item("ScalpStatus", "ScalpStatus", "ScalpStatus", 60, "2,1"),
				item("HairDensity", "HairDensity", "Density", 50, "-1,-1", 80.0), item("KeratinOfScalp", "KeratinOfScalp", "KeratinOfScalp", 50, "8,2"),
				item("ExposureOfScalp", "ExposureOfScalp", "ExposureOfScalp", 50, "8,1"),
				item("HairThickness", "HairThickness", "Thickness", 50, "-1,-1", 0.07), item("HairPoreStatus", "HairPoreStatus", "HairPore", 70, "1,0")};
		Object[][] newer = {item("HairLoss", "HairLoss", null, 1043, null), item("ScalpStatus", "ScalpStatus", "ScalpStatus", 90, "0,3"),
				item("HairDensity", "HairDensity", "Density", 70, "-1,-1", 120.0), item("KeratinOfScalp", "KeratinOfScalp", "KeratinOfScalp", 80, "8,0"),
				item("ExposureOfScalp", "ExposureOfScalp", "ExposureOfScalp", 80, "8,0"),
				item("HairThickness", "HairThickness", "Thickness", 70, "-1,-1", 0.085), item("HairPoreStatus", "HairPoreStatus", "HairPore", 90, "0,2")};
		CustomerPanelHost.session(kim, 1, OLD, older);
		CustomerPanelHost.session(kim, 1, NEW, newer);
		mDevice = AppHost.startDevice();
		CustomerListActivity list = AppHost.customerPanel(AppHost.registeredHome(R.id.home_hair2_icon), 0);
		Activity compare = compareFirstTwo(list);

		String[] modes = {"HairLoss", "ScalpStatus", "Density", "KeratinOfScalp", "ExposureOfScalp", "Thickness", "HairPore"};
		assertEquals(modes.length, ((ViewGroup) compare.findViewById(R.id.diagnosis_item_list)).getChildCount());
		for (int i = 0; i < modes.length; i++) {
			CompareBundle bundle = show(compare, i);
			assertEquals(modes[i], bundle.getModeName());
			View[] halves = halves(bundle);
			if (i == 0) { // the same class on both days: the halves show each day's pictures
				assertTrue(AppHost.near(pictureColor(halves[0]), NEW, 23));
				assertTrue(AppHost.near(pictureColor(halves[1]), OLD, 23));
			} else {
				// Page i reads row i directly; for example, ScalpStatus must show 90 on the left
				// and 60 on the right.
				assertTrue(modes[i], AppHost.texts(halves[0]).contains(String.valueOf(newer[i][3])));
				assertTrue(modes[i], AppHost.texts(halves[1]).contains(String.valueOf(older[i][3])));
			}
		}
	}
}
