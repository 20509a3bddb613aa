/*
 * Sets up one session picture and four Acne pictures written straight to disk and to the database.
 * It then checks which actions the image management tab allows, on tablet and phone. Nothing can
 * be taken or imported while all items are shown. Compare is enabled only for an allowed number of
 * checked pictures. A picture taken by a diagnosis cannot be deleted. Counts are read from both
 * the adapter and DBHelper.
 */
package com.talvatia.lite.activity;

import static com.talvatia.lite.AppHost.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.widget.HListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.io.File;

/** What the image management tab lets a user do with how many pictures, on tablet and phone. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ImageManagementRulesTest extends AppHost.OnTabletAndPhone {
	public ImageManagementRulesTest(String name, String qualifiers) {
		super(qualifiers);
	}

	@Test
	public void compareTakesTwoToFourOnATabletTwoOnAPhoneAndDiagnosisPicturesStay() throws Exception {
		int kim = AppHost.addCustomer("Kim", "Ara", 30, 1, "", 0, 0);
		CustomerPanelHost.session(kim, 0, Color.LTGRAY, item("Pore", "Pore", "Pore", 47, "-1,-1"));
		for (int i = 1; i <= 4; i++) {
			// Each Acne row gets its own day in its date string, so the four have distinct times.
			AppHost.writePicture(new File(Define.USER_IMAGE_DIR() + kim, "ImageManagement/Acne_" + i + ".png"), Color.YELLOW);
			DBHelper.addImageManagement(CustomerPanelHost.context(), kim, "2026-01-0" + i + " 10:00:00", "Acne", "ImageManagement/Acne_" + i + ".png", 0);
		}
		mDevice = AppHost.startDevice();
		CustomerListActivity list = AppHost.customerPanel(AppHost.registeredHome(), 0);
		boolean phone = list.isPhone();
		CustomerLayout panel = list.getCustomerLayout();
		HListView images = CustomerPanelHost.imageTab(panel);
		assertEquals(5, images.getAdapter().getCount());
		// the phone shows three of them, the tablet all
		boolean[] comparable = phone ? new boolean[] {false, true, false} : new boolean[] {false, true, true, true, false};
		assertTrue(AppHost.await(() -> images.getChildCount() == comparable.length, 2000));

		// with all items shown no picture can be added: it would have no item
		assertFalse(panel.findViewById(R.id.btn_take_picture).isEnabled());
		assertFalse(panel.findViewById(R.id.btn_import).isEnabled());

		for (int i = 0; i < comparable.length; i++) {
			images.getChildAt(i).findViewById(R.id.check).performClick();
			// canTake reads whether the compare button is enabled, on the phone as well as the
			// tablet.
			assertEquals("checked " + (i + 1), comparable[i], CustomerPanelHost.canTake(list, R.id.btn_compare));
		}

		// a picture a diagnosis took (the newest) cannot be deleted here
		assertTrue(((JSONObject) images.getAdapter().getItem(0)).getBoolean("IsDiagImage"));
		AppHost.longPress(list, images.getChildAt(0).findViewById(R.id.img));
		AlertDialog dialog = (AlertDialog) AppHost.shownDialog();
		// The delete dialog still opens, but its positive button is disabled; cancelling leaves
		// all five rows in the database.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		AppHost.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5, DBHelper.getImageList(list, kim, null).size());
	}
}
