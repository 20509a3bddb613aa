/*
 * Runs the customer jobs reached from the main menu's customers item, once per device
 * configuration, driving the screens as a user would. Each test writes groups, customers,
 * diagnoses and images straight to the database, then opens the customer list and taps through it.
 * Screens started for a result are opened with CustomerHost.open and answered with
 * CustomerHost.returnTo, and CustomerHost also plays the camera, gallery and crop apps. The checks
 * read both what the screens show and what DBHelper returns afterwards.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.db.DatabaseAdapter;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The customer jobs from the main menu's customers item, each on tablet and phone. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CustomerJobsTest extends AppHost.OnTabletAndPhone {
	/**
	 * The qualifiers pick tablet or phone for this run and are passed to the base class.
	 */
	public CustomerJobsTest(String name, String qualifiers) {
		super(qualifiers, true);
	}

	/**
	 * A diagnosis with a single Hydration item at the given value, enough to give a customer a
	 * dated diagnosis.
	 */
	private static JSONArray hydration(int value) throws Exception {
		return new JSONArray().put(new JSONObject().put("DisplayName", "Hydration").put("Name", "Hydration").put("Result", value));
	}

	@Test
	public void listSearchFilterAndSortCustomers() throws Exception {
		// Kim is VIP, Lee is Staff and Park has no group; gender 1 is the one the female filter
		// keeps later.
		int vip = CustomerHost.addGroup("VIP");
		int staff = CustomerHost.addGroup("Staff");
		int kim = AppHost.addCustomer("Kim", "Ara", 30, 1, "", vip, 0);
		AppHost.addCustomer("Lee", "Bo", 40, 0, "", staff, 0);
		int park = AppHost.addCustomer("Park", "Cy", 20, 1, "", 0, 0);
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
		// Only Kim and Park get a diagnosis, Park's the earlier of the two; Lee has none, and the
		// date sort puts Lee last both ways.
		db.addSkinDiagnosis(kim, hydration(40), "2026-03-01 10:00:00");
		db.addSkinDiagnosis(park, hydration(50), "2026-02-01 10:00:00");
		db.close();

		Activity list = AppHost.menu(AppHost.registeredHome(), R.id.main_menu_crm);
		ListView rows = list.findViewById(R.id.customer_list);
		// The list opens in ascending name order.
		assertEquals(Arrays.asList("Kim Ara", "Lee Bo", "Park Cy"), CustomerHost.column(rows, "name"));

		list.findViewById(R.id.sortname).performClick();
		// The first tap on the name sort reverses that order.
		assertEquals(Arrays.asList("Park Cy", "Lee Bo", "Kim Ara"), CustomerHost.column(rows, "name"));
		list.findViewById(R.id.sortdate).performClick();
		// The first date tap puts Park's earlier diagnosis before Kim's, with Lee last.
		assertEquals(Arrays.asList("Park Cy", "Kim Ara", "Lee Bo"), CustomerHost.column(rows, "name"));
		list.findViewById(R.id.sortdate).performClick();
		// A second tap flips the dated rows to Kim before Park, and Lee stays last.
		assertEquals(Arrays.asList("Kim Ara", "Park Cy", "Lee Bo"), CustomerHost.column(rows, "name"));

		list.findViewById(R.id.btn_crm_search).requestFocus();
		((EditText) list.findViewById(R.id.btn_crm_search)).setText("Le");
		assertEquals(Arrays.asList("Lee Bo"), CustomerHost.column(rows, "name"));
		list.findViewById(R.id.btn_cancel_search).performClick();
		// Cancelling the search brings back all three rows.
		assertEquals(3, rows.getAdapter().getCount());

		list.findViewById(R.id.btn_all_gender).performClick();
		AppHost.pickDialogItem(2); // female
		// Female keeps Kim and Park, the gender 1 customers.
		assertEquals(Arrays.asList("Kim Ara", "Park Cy"), CustomerHost.column(rows, "name"));
		list.findViewById(R.id.btn_all_group).performClick();
		AppHost.pickDialogItem(2); // All Groups, Staff, VIP
		// Item 2 is VIP; with the female filter still set only Kim remains, and VIP is then shown
		// on the screen.
		assertEquals(Arrays.asList("Kim Ara"), CustomerHost.column(rows, "name"));
		assertTrue(AppHost.texts(list).contains("VIP"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newCustomerWithCheckedNameAndCroppedPhoto() throws Exception {
		AppHost.addCustomer("Kim", "Ara", 30, 1, "", 0, 0);
		// The camera and gallery are registered before the form opens, so the intents it sends
		// resolve.
		CustomerHost.installPhotoApps();
		Activity list = AppHost.menu(AppHost.registeredHome(), R.id.main_menu_crm);
		// open() records the start intent so that returnTo can later hand the form's result back
		// to the list.
		Activity form = CustomerHost.open(list, R.id.btn_crm_new_customer);
		assertEquals(WakeLockActivity.getMyClass(list, "NewCustomerActivity"), form.getClass());
		// the untouched form shows the gender it saves
		assertEquals(R.drawable.user_info_female, shadowOf(((ImageView) form.findViewById(R.id.user_info_picture)).getDrawable()).getCreatedFromResId());

		// an empty name is refused
		((EditText) form.findViewById(R.id.first_name_view)).setText("Choi");
		// Only the first name is filled, so OK shows PleaseInputInfo; the neutral button dismisses
		// it and the form stays open.
		form.findViewById(R.id.btn_ok).performClick();
		AppHost.idle();
		assertEquals(form.getString(R.string.PleaseInputInfo), AppHost.shownMessage());
		AppHost.pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.last_name_view)).setText("Dan");

		// a landscape shot from the camera goes to the crop app upright
		form.findViewById(R.id.user_info_picture).performClick();
		// With no photo yet the dialog has three items, and 0 is Take.
		AppHost.pickDialogItem(0); // Take, Choose, Cancel
		CustomerHost.answerCamera(form, AppHost.jpeg(Color.RED, 640, 480));
		Bitmap given = CustomerHost.answerCrop(form, Color.RED);
		// The 640 by 480 shot reaches the crop app 480 wide and 640 high.
		assertEquals(480, given.getWidth());
		assertEquals(640, given.getHeight());

		// then a picture from the gallery, cropped, replaces it
		form.findViewById(R.id.user_info_picture).performClick();
		// Once a photo is set the dialog gains Remove at the top, so Choose moves to item 2.
		AppHost.pickDialogItem(2); // Remove, Take, Choose, Cancel
		CustomerHost.answerGallery(form, AppHost.jpeg(Color.BLUE, 300, 200));
		CustomerHost.answerCrop(form, Color.BLUE);

		form.findViewById(R.id.btn_ok).performClick();
		AppHost.idle();
		// OK finishes the form; returnTo checks it is finishing and delivers its result to the
		// list, which then shows Choi Dan sorted before Kim Ara.
		CustomerHost.returnTo(list, form);
		ListView rows = list.findViewById(R.id.customer_list);
		assertEquals(Arrays.asList("Choi Dan", "Kim Ara"), CustomerHost.column(rows, "name"));
		// Gender was never changed, so the saved "1" matches the female picture the fresh form
		// showed.
		assertEquals("1", ((JSONObject) rows.getAdapter().getItem(0)).getString("gender"));
		String photo = ((JSONObject) rows.getAdapter().getItem(0)).getString("profile_image_path");
		assertTrue(photo, photo.startsWith(Define.USER_THUMBNAIL_DIR()));
		// The stored thumbnail is 100 pixels wide and blue in the middle, so the gallery crop
		// replaced the red camera one.
		Bitmap saved = BitmapFactory.decodeFile(photo);
		assertEquals(100, saved.getWidth());
		assertTrue(Color.blue(saved.getPixel(50, 50)) > 200 && Color.red(saved.getPixel(50, 50)) < 50);
	}

	@Test
	public void editAndDeleteCustomersWithTheirRecords() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Every customer gets a skin diagnosis and an image-management record, so the deletes can
		// be checked to remove both.
		int[] ids = {AppHost.addCustomer("Kim", "Ara", 30, 1, "", 0, 0), AppHost.addCustomer("Lee", "Bo", 40, 0, "", 0, 0),
				AppHost.addCustomer("Park", "Cy", 20, 1, "", 0, 0), AppHost.addCustomer("Choi", "Dan", 50, 0, "", 0, 0)};
		for (int id : ids) {
			CustomerHost.addSkinDiagnosis(id, 40);
			DBHelper.addImageManagement(context, id, "2026-01-06 10:00:00", "Pore", "ImageManagement/Pore_1.png", 0);
		}
		CustomerListActivity list = (CustomerListActivity) AppHost.menu(AppHost.registeredHome(), R.id.main_menu_crm);
		// Rows are in name order, Choi, Kim, Lee, Park, so the row 1 clicked next is Kim (ids[0]).
		ListView rows = (ListView) list.findViewById(R.id.customer_list);

		// edit Kim from the panel
		AppHost.row(rows, 1).performClick();
		CustomerLayout panel = list.getCustomerLayout();
		assertTrue(panel.isShown());
		// On a phone the user info must be opened before the panel's edit button can be tapped.
		if (list.isPhone()) {
			panel.findViewById(R.id.btn_user_info).performClick();
		}
		Activity form = CustomerHost.open(list, panel.findViewById(R.id.ic_action_customer_edit));
		assertEquals("Kim", ((EditText) form.findViewById(R.id.first_name_view)).getText().toString());
		((EditText) form.findViewById(R.id.last_name_view)).setText("Arin");
		((EditText) form.findViewById(R.id.email)).setText("kim@example.com");
		form.findViewById(R.id.btn_ok).performClick();
		CustomerHost.returnTo(list, form);
		// Saving keeps the panel open with the new last name; the email is checked in the
		// database, not on screen.
		assertTrue(panel.isShown());
		assertEquals("Kim Arin", ((TextView) panel.findViewById(R.id.user_info_name)).getText().toString());
		assertEquals("kim@example.com", DBHelper.getUser(context, ids[0]).getString("email"));

		// delete Kim from the edit screen
		form = CustomerHost.open(list, panel.findViewById(R.id.ic_action_customer_edit));
		// Deleting from the form asks for confirmation; afterwards the panel hides and Kim is gone
		// from the list.
		form.findViewById(R.id.btn_delete_user).performClick();
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		CustomerHost.returnTo(list, form);
		assertFalse(panel.isShown());
		assertEquals(Arrays.asList("Choi Dan", "Lee Bo", "Park Cy"), CustomerHost.column(rows, "name"));

		// delete the checked Lee and Park from the list
		AppHost.row(rows, 1).findViewById(R.id.btn_checkbox).performClick();
		// With Kim gone, rows 1 and 2 are Lee and Park.
		AppHost.row(rows, 2).findViewById(R.id.btn_checkbox).performClick();
		assertTrue(list.findViewById(R.id.btn_crm_delete).isEnabled());
		list.findViewById(R.id.btn_crm_delete).performClick();
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Choi Dan"), CustomerHost.column(rows, "name"));

		// the deleted customers' diagnoses and images went with them
		for (int i = 0; i < 3; i++) {
			assertEquals(0, DBHelper.getSkinDiagList(context, ids[i]).length());
			assertEquals(0, DBHelper.getImageList(context, ids[i], null).size());
		}
		assertEquals(1, DBHelper.getSkinDiagList(context, ids[3]).length());
		assertEquals(2, DBHelper.getImageList(context, ids[3], null).size()); // the pore image and the managed one
	}

	@Test
	public void diagnosisHistoryOpensAndCheckedDiagnosesAreDeleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int kim = AppHost.addCustomer("Kim", "Ara", 30, 1, "", 0, 0);
		int lee = AppHost.addCustomer("Lee", "Bo", 40, 0, "", 0, 0);
		// Kim gets two diagnoses, hydration 40 and 60, and Lee gets one with 50.
		CustomerHost.addSkinDiagnosis(kim, 40);
		CustomerHost.addSkinDiagnosis(kim, 60);
		CustomerHost.addSkinDiagnosis(lee, 50);
		CustomerListActivity list = (CustomerListActivity) AppHost.menu(AppHost.registeredHome(), R.id.main_menu_crm);
		// Row 0 is Kim, who sorts before Lee; her history lists both, with the 40 diagnosis in row
		// 0.
		AppHost.row((ListView) list.findViewById(R.id.customer_list), 0).performClick();
		CustomerLayout panel = list.getCustomerLayout();
		ListView history = panel.findViewById(R.id.diagnosis_list);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("40", ((TextView) AppHost.row(history, 0).findViewById(R.id.hydration)).getText().toString());

		// delete the checked first diagnosis
		AppHost.row(history, 0).findViewById(R.id.diagnosis_check).performClick();
		// Checking that row enables delete, and the confirmed delete removes the 40 diagnosis,
		// leaving the 60 one and Lee's untouched.
		assertTrue(panel.findViewById(R.id.btn_customer_delete_diagnosis).isEnabled());
		panel.findViewById(R.id.btn_customer_delete_diagnosis).performClick();
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		history = panel.findViewById(R.id.diagnosis_list);
		assertEquals(1, history.getAdapter().getCount());
		JSONArray left = DBHelper.getSkinDiagList(context, kim);
		assertEquals(1, left.length());
		assertTrue(left.getJSONObject(0).getString("diagnosis_data").contains("\"Result\":60"));
		assertEquals(1, DBHelper.getSkinDiagList(context, lee).length());

		// select-all deletes all of Lee's diagnoses, and stays offered after the reload
		ListView customers = (ListView) list.findViewById(R.id.customer_list);
		// Row 1 is Lee; select-all checks Lee's one diagnosis for the delete.
		AppHost.row(customers, 1).performClick();
		panel.findViewById(R.id.diagnosis_all_check).performClick();
		panel.findViewById(R.id.btn_customer_delete_diagnosis).performClick();
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DBHelper.getSkinDiagList(context, lee).length());
		// After Lee's history empties and reloads, select-all stays enabled.
		assertTrue(panel.findViewById(R.id.diagnosis_all_check).isEnabled());
		// Back to Kim, whose history now holds only the 60 diagnosis.
		AppHost.row(customers, 0).performClick();
		history = panel.findViewById(R.id.diagnosis_list);

		// the remaining one reopens the diagnosis screen in history mode
		AppHost.row(history, 0).performClick();
		// Tapping the history row starts DiagnosisActivity; its DIAGNOSIS extra must carry the
		// diagnosis_id of the entry left in Kim's list.
		Activity diagnosis = AppHost.follow(list);
		assertEquals(WakeLockActivity.getMyClass(list, "DiagnosisActivity"), diagnosis.getClass());
		assertEquals(left.getJSONObject(0).getString("diagnosis_id"),
				new JSONObject(diagnosis.getIntent().getStringExtra("DIAGNOSIS")).getString("diagnosis_id"));
		// The screen sets itself up on its own, so the test polls up to 5000 ms for the
		// back-to-list button before checking history mode.
		assertTrue(AppHost.await(() -> diagnosis.findViewById(R.id.btn_back_to_diagnosis_list).getVisibility() == View.VISIBLE, 5000));
		assertTrue(CameraData.getInstance().isHistoryMode());
	}

	@Test
	public void diagnosisChoosesItsCustomerFromTheList() throws Exception {
		// Lee (age 40, gender 0, skin type 2) exists before the diagnosis screen opens and must be
		// left out of the chooser's list.
		AppHost.addCustomer("Lee", "Bo", 40, 0, "", 0, 2);
		Activity home = AppHost.registeredHome();
		AppHost.menu(home, R.id.main_menu_diagnosis);
		AppHost.pickDialogItem(0); // Asian, European, Black
		// Picking a dialog item starts DiagnosisActivity from home.
		Activity diagnosis = AppHost.follow(home);
		assertEquals(WakeLockActivity.getMyClass(home, "DiagnosisActivity"), diagnosis.getClass());
		// the screen sets itself up on a thread; without a customer its picture then opens the list
		assertTrue(AppHost.await(() -> diagnosis.findViewById(R.id.user_info_picture).hasOnClickListeners(), 10000));

		// the list offers the customers of the diagnosis's age, gender and skin type
		SharedData shared = SharedData.getInstance();
		// The diagnosis's gender string maps to 1 for female and 0 otherwise; age and skin type
		// are read as they are.
		int gender = "gender_female".equals(shared.getUserGender()) ? 1 : 0;
		// Kim and Han are added only now, with the values the screen settled on, so the chooser
		// opened next matches them.
		AppHost.addCustomer("Kim", "Ara", shared.getAgeValue(), gender, "", 0, shared.getSkinTypeValue(diagnosis));
		int han = AppHost.addCustomer("Han", "Bi", shared.getAgeValue(), gender, "", 0, shared.getSkinTypeValue(diagnosis));
		Activity chooser = CustomerHost.open(diagnosis, R.id.user_info_picture);
		// The chooser is the customer list started with CHOOSE_CUSTOMER set; it shows Han and Kim
		// in name order.
		assertTrue(chooser.getIntent().getBooleanExtra("CHOOSE_CUSTOMER", false));
		ListView rows = (ListView) chooser.findViewById(R.id.customer_list);
		assertEquals(Arrays.asList("Han Bi", "Kim Ara"), CustomerHost.column(rows, "name"));

		// Tapping Han finishes the chooser with RESULT_OK, Han's user_id and a USER_INFO JSON.
		AppHost.row(rows, 0).performClick();
		AppHost.idle();
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(han, result.getIntExtra("user_id", -1));
		assertEquals("Han Bi", new JSONObject(result.getStringExtra("USER_INFO")).getString("name"));
		// returnTo delivers that result, and the diagnosis screen then shows Han's name.
		CustomerHost.returnTo(diagnosis, chooser);
		assertEquals("Han Bi", ((TextView) diagnosis.findViewById(R.id.user_info_name)).getText().toString());
	}
}
