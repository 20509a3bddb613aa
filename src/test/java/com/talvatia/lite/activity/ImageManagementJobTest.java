/*
 * Walks one customer's pictures through the image management tab against a started device, on
 * tablet and phone. A picture is taken for the chosen item, using the camera key or the on-screen
 * button. Another is imported through an ACTION_PICK result from the media store. A description is
 * written into the imported file's EXIF, checked pictures are compared, and one is deleted by a
 * long press. The saved session adds a diagnosis picture, which managed() leaves out, so its
 * counts cover only the pictures the tab added. Checks look both at DBHelper's image rows and at
 * the files under the customer's directory.
 */
package com.talvatia.lite.activity;

import static com.talvatia.lite.AppHost.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.utils.JpegUtil;
import com.talvatia.lite.widget.HListView;
import com.talvatia.standin.device.DeviceStandIn;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.Sanselan;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A customer's pictures in the panel's image management tab, on tablet and phone. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagementJobTest extends AppHost.OnTabletAndPhone {
	/**
	 * Distinct fill colours let a decoded bitmap be traced back to either the camera preview or
	 * the gallery file.
	 */
	private static final int CAMERA = Color.rgb(40, 170, 90);
	private static final int GALLERY = Color.rgb(50, 90, 220);

	public ImageManagementJobTest(String name, String qualifiers) {
		super(qualifiers);
	}

	/**
	 * Returns the user's image rows that do not have IsDiagImage set. optBoolean gives false for a
	 * missing key, so a row without that key counts as managed.
	 */
	private static List<JSONObject> managed(int user) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : DBHelper.getImageList(CustomerPanelHost.context(), user, null)) {
			if (!row.optBoolean("IsDiagImage")) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Returns the adapter position of the row whose ImagePath equals the path; if no row matches,
	 * the test fails with the path as its message.
	 */
	private static int index(HListView images, String path) throws Exception {
		for (int i = 0; i < images.getAdapter().getCount(); i++) {
			if (path.equals(((JSONObject) images.getAdapter().getItem(i)).getString("ImagePath"))) {
				return i;
			}
		}
		throw new AssertionError(path);
	}

	@Test
	public void takeImportDescribeCompareAndDeletePictures() throws Exception {
		int kim = AppHost.addCustomer("Kim", "Ara", 30, 1, "", 0, 0);
		// A single session with one Pore item, in light grey, gives the one picture the tab shows
		// at first.
		CustomerPanelHost.session(kim, 0, Color.LTGRAY, item("Pore", "Pore", "Pore", 47, "-1,-1"));
		mDevice = AppHost.startDevice();
		// Preview frames come from a JPEG filled with the CAMERA colour, and the saved shot is
		// later checked against that colour.
		mDevice.setPreview(AppHost.jpeg(AppHost.picture(CAMERA)));
		CustomerListActivity list = AppHost.customerPanel(AppHost.registeredHome(), 0);
		boolean phone = list.isPhone();
		CustomerLayout panel = list.getCustomerLayout();
		HListView images = CustomerPanelHost.imageTab(panel);
		assertEquals(1, images.getAdapter().getCount()); // the session's pore picture

		// a picture is taken for a chosen item
		panel.findViewById(R.id.btn_viewer_led).performClick();
		AppHost.idle();
		// Item 1 of the filter dialog chooses Pore, and the chosen item is what a new picture is
		// named after.
		shadowOf((AlertDialog) AppHost.shownDialog()).clickOnItem(1); // All, Pores, ...
		assertEquals("Pore", panel.getFilterModeName());
		// The two layouts start the preview differently: the phone with the device's camera key,
		// the tablet with the on-screen button. For the shot itself the roles are swapped.
		if (phone) {
			AppHost.press(mDevice, DeviceStandIn.Key.CAMERA);
		} else {
			panel.findViewById(R.id.btn_take_picture).performClick();
		}
		assertTrue(AppHost.await(() -> mDevice.commands().stream().anyMatch(c -> c.startsWith("MD:02,PV:1")), 5000)); // pore's LED, preview on
		assertTrue(AppHost.await(() -> panel.findViewById(R.id.camera_image).isShown(), 5000));
		if (phone) {
			panel.findViewById(R.id.btn_take_picture).performClick();
		} else {
			AppHost.press(mDevice, DeviceStandIn.Key.CAMERA);
		}
		// A confirmation dialog follows the shot. On the phone the camera key confirms it and the
		// dialog must close; on the tablet the positive button confirms it.
		assertTrue(AppHost.await(() -> AppHost.shownDialog() != null, 10000));
		if (phone) {
			AppHost.press(mDevice, DeviceStandIn.Key.CAMERA); // the camera key answers OK
			assertTrue(AppHost.await(() -> AppHost.shownDialog() == null, 5000));
		} else {
			AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		}
		List<JSONObject> rows = managed(kim);
		assertEquals(1, rows.size());
		String taken = rows.get(0).getString("ImagePath");
		// The stored path is the item name plus a yyyyMMdd_HHmmss stamp under ImageManagement, and
		// a thumbnail with the same file name is kept under ImageManagementThumb.
		assertTrue(taken, taken.matches("ImageManagement/Pore_\\d{8}_\\d{6}\\.png"));
		assertEquals("Pore", rows.get(0).getString("Name"));
		File dir = new File(panel.getCustomerDirPath());
		Bitmap shot = BitmapFactory.decodeFile(new File(dir, taken).getPath());
		assertEquals(640, shot.getWidth());
		assertEquals(CAMERA, shot.getPixel(20, 20), 0x080808);
		assertTrue(new File(dir, "ImageManagementThumb/" + taken.substring("ImageManagement/".length())).isFile());

		// one is imported from the gallery
		File picked = AppHost.writePicture(new File(list.getCacheDir(), "beach.png"), GALLERY);
		// The file is registered with the media store so the Uri sent back with the pick result
		// can be resolved.
		Uri uri = AppHost.mediaStore().add(picked);
		CustomerPanelHost.action(list, R.id.btn_import);
		// The started pick request is answered with RESULT_OK and the Uri, as a user's choice
		// would be. The imported copy keeps its file name.
		Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		AppHost.idle();
		assertEquals(2, managed(kim).size());
		assertTrue(new File(dir, "ImageManagement/beach.png").isFile());

		// the list shows them with the session's picture, that last as the oldest
		assertEquals(3, images.getAdapter().getCount());
		// Waiting until there are three child views makes getChildAt valid for every row used
		// below.
		assertTrue(AppHost.await(() -> images.getChildCount() == 3, 2000));
		int beachAt = index(images, "ImageManagement/beach.png");
		int takenAt = index(images, taken);
		assertEquals(1, beachAt + takenAt); // the first two, the session's last
		for (int i = 0; i < 3; i++) {
			// Each row, the import included, shows the Pore name, so the imported picture also
			// took the chosen item.
			assertEquals(list.getString(R.string.Pore), ((TextView) images.getChildAt(i).findViewById(R.id.modeName)).getText().toString());
			assertNotNull(((ImageView) images.getChildAt(i).findViewById(R.id.img)).getDrawable());
		}

		// a description written for the imported picture is kept in its EXIF, read back when it is shown again
		AppHost.tap(list, images.getChildAt(beachAt).findViewById(R.id.img));
		TextView description = panel.findViewById(R.id.txt_description);
		assertTrue(description.isEnabled());
		assertEquals("", description.getText().toString());
		description.requestFocus();
		description.setText("left cheek, after the peel");
		// Tapping another picture stores the description being edited for the picture shown before
		// it. The .png file is rewritten as a JPEG, and the field is cleared for the newly shown
		// picture.
		AppHost.tap(list, images.getChildAt(takenAt).findViewById(R.id.img));
		File beach = new File(dir, "ImageManagement/beach.png");
		assertEquals(ImageFormat.IMAGE_FORMAT_JPEG, Sanselan.guessFormat(beach));
		assertEquals("left cheek, after the peel", new JpegUtil(beach).getDescription());
		assertEquals("", description.getText().toString());
		// Showing the imported picture again reads the description back from its EXIF.
		AppHost.tap(list, images.getChildAt(beachAt).findViewById(R.id.img));
		assertEquals("left cheek, after the peel", description.getText().toString());

		// checked pictures side by side: up to four on a tablet, two on a phone
		int count = phone ? 2 : 3;
		for (int i = 0; i < count; i++) {
			images.getChildAt(i).findViewById(R.id.check).performClick();
		}
		CustomerPanelHost.action(list, R.id.btn_compare);
		View compare = panel.findViewById(phone ? R.id.compare_layout : R.id.compare_layout4);
		assertTrue(compare.isShown());
		int[] slots = {R.id.compare_customer_first, R.id.compare_customer_second, R.id.compare_customer_third};
		int[] pictures = {R.id.compare_image_customer_first, R.id.compare_image_customer_second, R.id.compare_image_customer_third};
		// Expected colours follow the list order: the first two slots hold the two new pictures,
		// in whichever order they appeared, and the third holds the session's light grey picture.
		int[] colors = {beachAt == 0 ? GALLERY : CAMERA, beachAt == 0 ? CAMERA : GALLERY, Color.LTGRAY};
		for (int i = 0; i < count; i++) {
			assertTrue(compare.findViewById(slots[i]).isShown());
			ImageView picture = compare.findViewById(pictures[i]);
			Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
			assertEquals(colors[i], bitmap.getPixel(20, 20), 0x101010);
		}
		compare.findViewById(R.id.btn_close).performClick();
		AppHost.idle();
		assertFalse(compare.isShown());
		assertTrue(images.isShown());

		// a long press deletes the taken one
		AppHost.longPress(list, images.getChildAt(takenAt).findViewById(R.id.img));
		assertEquals(list.getString(R.string.DeleteProcess), shadowOf((AlertDialog) AppHost.shownDialog()).getMessage().toString());
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, managed(kim).size());
		assertEquals("ImageManagement/beach.png", managed(kim).get(0).getString("ImagePath"));
		assertEquals(2, images.getAdapter().getCount());
	}
}
