/*
 * Drives whole skin sessions through the tablet UI under Robolectric, with a device whose preview,
 * idle value, variables, keys and received commands the tests control. Each test reaches the
 * registered home screen, opens the diagnosis screen with a chosen skin type, then selects items
 * by index, shoots and analyses, and checks views, dialogs, LED commands sent to the device, the
 * database and saved files. tearDown calls SkinDiagnosisHost.endSession after every test, whatever
 * its outcome. Item indexes follow the order the European list shows: 0 Moisture, 1 Sebum, 2 Pore,
 * 3 Melanin, 4 Acne, 5 Wrinkle, 6 Sensitivity.
 */
package com.talvatia.lite.ui.bundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.CustomerListActivity;
import com.talvatia.lite.activity.DiagnosisActivity;
import com.talvatia.lite.activity.tablet.TabletHomeActivity;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.standin.device.DeviceStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A skin session around the items: the skin type, sample comparison, the result summary and saving on leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.TABLET)
public class SkinDiagnosisSessionTest extends AppHost.WithDevice {
	@After
	public void tearDown() {
		SkinDiagnosisHost.endSession();
	}

	/**
	 * Starts the device with the marked picture as preview and an idle value of 50000, then
	 * returns the home screen of a registered device; mDevice is set here for the helpers below.
	 */
	private Activity registeredHome() throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.setPreview(SkinDiagnosisHost.skinJpeg(true));
		mDevice.setIdle(50000);
		return AppHost.registeredHome();
	}

	/**
	 * Reads each item's mode name from the tag of the matching child of the item list, in list
	 * order; a child whose tag is not a DiagnosisBundle fails the cast.
	 */
	private static List<String> labels(Activity diagnosis) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < SkinDiagnosisHost.itemCount(diagnosis); i++) {
			names.add(((DiagnosisBundle) ((android.view.ViewGroup) diagnosis.findViewById(R.id.diagnosis_item_list)).getChildAt(i).getTag()).getModeName());
		}
		return names;
	}

	/**
	 * The skin type the screen shows, as the text of the select_skintype view.
	 */
	private static String skinTypeShown(Activity diagnosis) {
		return ((TextView) diagnosis.findViewById(R.id.select_skintype)).getText().toString();
	}

	/** Shoots the item at index and taps its analysis. */
	private DiagnosisBundle shootAndAnalyse(Activity diagnosis, int index) throws Exception {
		DiagnosisBundle item = SkinDiagnosisHost.select(diagnosis, index);
		// The shot comes from the item's preview layout and is stored at its original-file name.
		SkinDiagnosisHost.shoot(mDevice, diagnosis, item.getPreviewLayout(), item.getOrgFileName());
		SkinDiagnosisHost.analyse(diagnosis, item);
		return item;
	}

	@Test
	public void skinTypeIsChosenBeforeTheSessionAndBlackSkinKeepsMoistureAndSebum() throws Exception {
		Activity home = registeredHome();
		// Starting a diagnosis from home first asks for the skin type in a list dialog whose first
		// three entries are Asian, European and Black skin.
		home.findViewById(R.id.main_menu_diagnosis).performClick();
		AppHost.idle();
		ListAdapter types = ((AlertDialog) AppHost.shownDialog()).getListView().getAdapter();
		assertEquals(Arrays.asList(home.getString(R.string.Asian), home.getString(R.string.European), home.getString(R.string.BlackSkin)),
				Arrays.asList(types.getItem(0), types.getItem(1), types.getItem(2)));
		AppHost.shownDialog().dismiss();

		// openDiagnosis with 1 must lead to type value 1 and the European label.
		Activity european = SkinDiagnosisHost.openDiagnosis(home, 1);
		assertEquals(1, SharedData.getInstance().getSkinTypeValue(european));
		assertEquals(home.getString(R.string.European), skinTypeShown(european));
		// A European session lists all seven items, while Black skin (type 2) keeps only Moisture
		// and Sebum.
		assertEquals(Arrays.asList("Moisture", "Sebum", "Pore", "Melanin", "Acne", "Wrinkle", "Sensitivity"), labels(european));

		// nothing measured: the home item leaves at once
		european.findViewById(R.id.main_menu_home).performClick();
		Activity back = AppHost.follow(european);
		assertEquals(TabletHomeActivity.class, back.getClass());
		Activity black = SkinDiagnosisHost.openDiagnosis(back, 2);
		assertEquals(2, SharedData.getInstance().getSkinTypeValue(black));
		assertEquals(home.getString(R.string.BlackSkin), skinTypeShown(black));
		assertEquals(Arrays.asList("Moisture", "Sebum"), labels(black));
	}

	@Test
	public void fitzpatrickTypesFromTheDeviceLightTheFitzpatrickLeds() throws Exception {
		mDevice = AppHost.startDevice();
		mDevice.setPreview(SkinDiagnosisHost.skinJpeg(true));
		// Setting the device variable fitz to y must turn on Fitzpatrick use once the diagnosis
		// screen opens.
		mDevice.setVar("fitz", "y");
		Activity diagnosis = SkinDiagnosisHost.openDiagnosis(AppHost.registeredHome(), 0);
		assertTrue(CameraData.getInstance().isUseFitzpatrick());

		String[][] leds = { { "MD:02", "MD:04", "MD:07", "MD:06", "MD:05" }, { "MD:32", "MD:34", "MD:37", "MD:36", "MD:35" } };
		int[] types = { 0, 4 };
		for (int t = 0; t < types.length; t++) {
			diagnosis.findViewById(R.id.select_skintype).performClick();
			AppHost.idle();
			AlertDialog dialog = (AlertDialog) AppHost.shownDialog();
			assertEquals(6, dialog.getListView().getAdapter().getCount());
			shadowOf(dialog).clickOnItem(types[t]);
			AppHost.idle();
			assertEquals(10 + types[t], SharedData.getInstance().getSkinTypeValue(diagnosis));
			assertEquals(diagnosis.getString(t == 0 ? R.string.FITZPATRICK_1 : R.string.FITZPATRICK_5), skinTypeShown(diagnosis));
			for (int i = 0; i < leds[t].length; i++) {
				DiagnosisBundle item = SkinDiagnosisHost.select(diagnosis, i + 2);
				// Commands are cleared before each click so that awaitCommand only matches one
				// sent for this preview.
				mDevice.clearCommands();
				item.getPreviewLayout().performClick();
				// The LED command must arrive joined with PV:1 in one string within 5000 ms.
				assertNotNull(item.getMode(), mDevice.awaitCommand(leds[t][i] + ",PV:1", 5000));
				View cancel = item.getView().findViewById(R.id.preview_cancel_button);
				assertTrue(AppHost.settle(diagnosis, cancel::isShown, 5000));
				// Cancelling must close the preview before the next item is selected.
				cancel.performClick();
				assertFalse(CameraData.getInstance().isPreviewVisible());
			}
		}
	}

	@Test
	public void sampleComparisonShowsTheItemsSamplesBesideTheShot() throws Exception {
		Activity diagnosis = SkinDiagnosisHost.openDiagnosis(registeredHome(), 0);
		DiagnosisBundle wrinkle = SkinDiagnosisHost.select(diagnosis, 5);
		View compare = wrinkle.getView().findViewById(R.id.compare_btn);
		// Comparison stays disabled until the item has been shot and analysed.
		assertFalse(compare.isEnabled());
		shootAndAnalyse(diagnosis, 5);
		assertTrue(compare.isEnabled());

		compare.performClick();
		View panel = diagnosis.findViewById(R.id.compare_layout);
		assertTrue(AppHost.settle(diagnosis, panel::isShown, 3000));
		assertEquals("Wrinkles " + diagnosis.getString(R.string.SampleCompare), ((TextView) panel.findViewById(R.id.compare_mode_title)).getText().toString());
		assertNotNull(((ImageView) panel.findViewById(R.id.compare_image_customer)).getDrawable());
		ViewPager pager = panel.findViewById(R.id.compare_pager);
		// The wrinkle samples fill three pager pages; the first shows Good and Normal, the third
		// Bad, and the page indicators follow the current page.
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(AppHost.texts(diagnosis).containsAll(Arrays.asList("Good", "Normal")));
		assertTrue(panel.findViewById(R.id.first_page).isEnabled());
		pager.setCurrentItem(2);
		assertTrue(AppHost.settle(diagnosis, () -> panel.findViewById(R.id.third_page).isEnabled(), 3000));
		assertTrue(AppHost.texts(diagnosis).contains("Bad"));
		assertFalse(panel.findViewById(R.id.first_page).isEnabled());

		panel.findViewById(R.id.btn_close).performClick();
		assertFalse(panel.isShown());
		// Closing the panel also clears the result view state of CameraData.
		assertFalse(CameraData.getInstance().isResultView());
	}

	@Test
	public void resultSummaryOpensByButtonOrModeKeyAndShowsTheRecommendedProduct() throws Exception {
		Activity diagnosis = SkinDiagnosisHost.openDiagnosis(registeredHome(), 0);
		// Moisture is measured first, waiting up to 30000 ms, so the summary has hydration values.
		SkinDiagnosisHost.measureMoisture(mDevice, diagnosis, SkinDiagnosisHost.select(diagnosis, 0), 30000);
		DiagnosisBundle pore = shootAndAnalyse(diagnosis, 2);
		// The marked picture gives pore level 3, the level the product choice below depends on.
		assertEquals(3, pore.getCurrentModeLevel());

		View summary = diagnosis.findViewById(R.id.result_layout);
		// The device's MODE key must open the same summary as the show-result button below.
		AppHost.press(mDevice, DeviceStandIn.Key.MODE);
		assertTrue(AppHost.settle(diagnosis, summary::isShown, 3000));
		assertNotNull(summary.findViewById(R.id.result_view));
		List<String> texts = AppHost.texts(diagnosis);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Guest", "Hydration / Elasticity", "Hydration", "Elasticity", "Sebum")));
		summary.findViewById(R.id.btn_close).performClick();
		assertFalse(summary.isShown());

		diagnosis.findViewById(R.id.btn_show_result).performClick();
		// The second opening also waits for the pore row, which the product check clicks.
		assertTrue(AppHost.settle(diagnosis, () -> summary.isShown() && diagnosis.findViewById(R.id.result_pore) != null, 3000));

		// the products downloaded for the device: care needed (level 3) takes the middle one
		File product = new File(ConnectActivity.SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH() + "/" + ((ConnectActivity) diagnosis).getCurrentSerialNumber(), "product_pore_1.png");
		// The file gets the smooth skin picture as content only so that something exists at the
		// path the product entry looks up.
		product.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(product)) {
			out.write(SkinDiagnosisHost.skinJpeg(false));
		}
		diagnosis.findViewById(R.id.result_pore).performClick();
		AppHost.idle();
		AlertDialog choice = (AlertDialog) AppHost.shownDialog();
		assertEquals(diagnosis.getString(R.string.ShowRecommendProduct), choice.getListView().getAdapter().getItem(1));
		// Choosing entry 1 must start a view intent for an image through a content URI whose path
		// ends in Product, the serial folder and the file name.
		shadowOf(choice).clickOnItem(1);
		Intent view = shadowOf(diagnosis).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals("content", view.getData().getScheme());
		assertTrue(view.getData().toString(), view.getData().getPath().endsWith("/Product/" + product.getParentFile().getName() + "/product_pore_1.png"));
	}

	@Test
	public void leavingSavesTheSessionToTheChosenCustomerOrNotAtAll() throws Exception {
		Activity home = registeredHome();
		// a customer of the session's age, gender and skin type, so that the list offers her
		int userId = (int) DBHelper.addUser(home, "", "Ann", "Lee", "Ann Lee", 10, 1, "ann@example.com", "", -1, "", 0, "2024-01-02 10:00:00");

		Activity diagnosis = SkinDiagnosisHost.openDiagnosis(home, 0);
		shootAndAnalyse(diagnosis, 2);
		diagnosis.findViewById(R.id.main_menu_home).performClick();
		AppHost.idle();
		// do_not_save leaves for home and discards the session: no diagnosis data stays in
		// SharedData, no record is stored and no user images are written.
		AppHost.shownDialog().findViewById(R.id.do_not_save).performClick();
		home = AppHost.follow(diagnosis);
		assertEquals(TabletHomeActivity.class, home.getClass());
		assertFalse(SharedData.getInstance().hasDiagnosisData());
		assertNull(DBHelper.getLastDiagnosis(home));
		assertFalse(new File(Define.USER_IMAGE_DIR()).exists() && new File(Define.USER_IMAGE_DIR()).list().length > 0);

		diagnosis = SkinDiagnosisHost.openDiagnosis(home, 0);
		DiagnosisBundle moisture = SkinDiagnosisHost.select(diagnosis, 0);
		SkinDiagnosisHost.measureMoisture(mDevice, diagnosis, moisture, 30000);
		DiagnosisBundle sebum = SkinDiagnosisHost.select(diagnosis, 1);
		SkinDiagnosisHost.shootSebum(mDevice, diagnosis, sebum);
		SkinDiagnosisHost.analyse(diagnosis, sebum);
		DiagnosisBundle pore = shootAndAnalyse(diagnosis, 2);
		// Values are read before leaving, to compare with the saved record.
		int hydration = moisture.getResultValue(), u = SharedData.getInstance().getSebumUResultValue(),
				t = SharedData.getInstance().getSebumTResultValue(), pores = pore.getResultValue();

		diagnosis.findViewById(R.id.main_menu_home).performClick();
		AppHost.idle();
		// save_as_register leads to the customer list, where the customer added above is chosen by
		// the full name given to addUser.
		AppHost.shownDialog().findViewById(R.id.save_as_register).performClick();
		Activity front = SkinDiagnosisHost.chooseCustomer(diagnosis, "Ann Lee");
		assertEquals(TabletHomeActivity.class, front.getClass());

		JSONArray saved = DBHelper.getSkinDiagList(diagnosis, userId);
		// One saved session with four entries in the order measured: Hydration, Sebum_U, Sebum_T,
		// Pore.
		assertEquals(1, saved.length());
		JSONArray items = new JSONArray(saved.getJSONObject(0).getString("diagnosis_data"));
		assertEquals(4, items.length());
		// The session's image folder is the part of ImagePath before the slash, eight digits, an
		// underscore and six digits.
		String date = items.getJSONObject(1).getString("ImagePath").split("/")[0];
		assertTrue(date, date.matches("\\d{8}_\\d{6}"));
		// Hydration has no image, so its entry holds only the names and the result.
		assertEquals("{\"DisplayName\":\"Hydration\",\"Name\":\"Hydration\",\"Result\":" + hydration + "}", items.getJSONObject(0).toString());
		String[][] images = { { "Sebum_U", "Sebum", "" + u }, { "Sebum_T", "Sebum", "" + t } };
		for (int i = 0; i < images.length; i++) {
			JSONObject item = items.getJSONObject(1 + i);
			assertEquals(images[i][0], item.getString("Name"));
			assertEquals(images[i][1], item.getString("DisplayName"));
			assertEquals(images[i][2], item.getString("Result"));
			assertEquals(date + "/" + images[i][0] + "_diag.jpg", item.getString("Result_Ext"));
			assertEquals(date + "/" + images[i][0] + ".png", item.getString("ImagePath"));
		}
		// The Pore entry is compared as exact JSON text, key order included, with Index -1,-1 and
		// slashes written escaped as JSONObject.toString writes them.
		assertEquals("{\"DisplayName\":\"Pore\",\"Name\":\"Pore\",\"Result\":" + pores + ",\"Index\":\"-1,-1\",\"Result_Ext\":\""
				+ date + "\\/Pore_diag.jpg\",\"ImagePath\":\"" + date + "\\/Pore.png\"}", items.getJSONObject(3).toString());
		// Each image entry keeps its shot and diagnosis file in a folder under the user id and
		// session date, and the original Pore file no longer exists at its working path.
		File folder = new File(Define.USER_IMAGE_DIR() + userId, date);
		assertEquals(new java.util.TreeSet<String>(Arrays.asList("Pore.png", "Pore_diag.jpg", "Sebum_T.png", "Sebum_T_diag.jpg", "Sebum_U.png", "Sebum_U_diag.jpg")),
				new java.util.TreeSet<String>(Arrays.asList(folder.list())));
		assertFalse(new File(Define.getOrgFile("Pore")).exists());

		// the customer's history lists the session and opens it again
		front.findViewById(R.id.main_menu_crm).performClick();
		Activity customers = AppHost.follow(front);
		assertEquals(CustomerListActivity.class, customers.getClass());
		ListView rows = customers.findViewById(R.id.customer_list);
		// The customer list must show only the one customer added above.
		assertTrue(AppHost.settle(customers, () -> rows.getChildCount() == 1, 3000));
		rows.getChildAt(0).performClick();
		ListView history = customers.findViewById(R.id.diagnosis_list);
		assertTrue(AppHost.settle(customers, () -> history.isShown() && history.getChildCount() == 1, 3000));
		history.getChildAt(0).performClick();
		Activity review = AppHost.follow(customers);
		assertTrue(review instanceof DiagnosisActivity);
		// Reopening loads all seven items, and the pore item comes back analysed with its saved
		// value.
		assertTrue(AppHost.await(() -> SkinDiagnosisHost.itemCount(review) == 7, 5000));
		DiagnosisBundle again = SkinDiagnosisHost.select(review, 2);
		assertEquals(pores, again.getResultValue());
		assertTrue(again.isDiagnosised());
	}
}
