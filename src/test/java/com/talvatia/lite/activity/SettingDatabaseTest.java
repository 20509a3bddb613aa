/*
 * Robolectric tests of the settings screen's database export and import. Each test builds
 * customers through DBHelper together with their image files, exports them from the general panel
 * into the downloads that mMedia keeps, and in two tests wipes the app's data and imports the file
 * into a freshly started app. The customers helper turns every customer into one string of names,
 * results and hashes of image contents, so a list taken before export can be compared with equals
 * to one taken after import. The steps must run in a fixed order: add customers, open the panel,
 * export, wipe, start the app and wait for its thumbnail folder, then import.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.db.DataBaseHelper;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
public class SettingDatabaseTest extends AppHost.WithDevice {
	/**
	 * The folder name for result images: the subfolder under a customer's image directory, and the
	 * prefix of each item's ImagePath and Result_Ext.
	 */
	private static final String DATE = "20260103_101500";
	/**
	 * Files the phone holds outside the app; JUnit makes a new folder for each test and deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder mPhone = new TemporaryFolder();
	/**
	 * Downloads and picked files go through this; the export lands here and mMedia.add turns a
	 * file into the Uri that the picker returns.
	 */
	private AppHost.MediaStoreHost mMedia;

	@Before
	public void setUp() throws Exception {
		// The media store is made before the device starts, and both are made again for each test;
		// mDevice is the field inherited from AppHost.WithDevice.
		mMedia = AppHost.mediaStore();
		mDevice = AppHost.startDevice();
	}

	/**
	 * Opens settings from the screen's main menu and then the general panel; the assertion makes
	 * sure the export item is visible before any helper taps it.
	 */
	private static SettingActivity general(Activity screen) {
		SettingActivity settings = SettingHost.settings(screen);
		settings.findViewById(R.id.setting_general).performClick();
		AppHost.idle();
		assertTrue(settings.findViewById(R.id.setting_export_db).isShown());
		return settings;
	}

	/**
	 * Runs a whole export: tap, type the file name into the dialog, confirm, wait for the
	 * background task and check the completion message. A name typed as "Backup" is found as
	 * Backup.db, and "Backup.db" is not given a second extension.
	 */
	private static void export(SettingActivity settings, String name) {
		settings.findViewById(R.id.setting_export_db).performClick();
		AppHost.idle();
		((EditText) AppHost.shownDialog().findViewById(R.id.export_filename)).setText(name);
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		SettingHost.awaitAsyncTasks();
		assertEquals(settings.getString(R.string.ExportCompleteMessage), AppHost.shownMessage());
	}

	/** Imports the file through the settings' picker; the message the import ended with. */
	private static String importFile(SettingActivity settings, Uri file) {
		// The import must ask for any content type through ACTION_GET_CONTENT; pick answers that
		// request with the given file.
		Intent picker = SettingHost.pick(settings, R.id.setting_import_db, file);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("*/*", picker.getType());
		// The import runs as an AsyncTask, so the message is read only after every queued task has
		// finished.
		SettingHost.awaitAsyncTasks();
		return AppHost.shownMessage();
	}

	/**
	 * Every test image is a 16 by 12 PNG of one colour.
	 */
	private static File image(File dir, String name, int colour) throws Exception {
		return SettingHost.png(dir, name, colour, 16, 12);
	}

	/** A customer with a profile photo, a skin result with the images of its items and a saved image, as the screens store them. */
	private static void addCustomer(Context context, String first, String last, int colour) throws Exception {
		// The profile photo is named after the first name, for example Min_1.png, inside the
		// thumbnail folder.
		File photo = image(new File(Define.USER_THUMBNAIL_DIR()), first + "_1.png", colour);
		// The returned row id is also the name of the customer's folder under USER_IMAGE_DIR.
		int id = (int) DBHelper.addUser(context, photo.getPath(), first, last, first + " " + last, 34, 1, first + "@example.com", "", 0, "", 0, "2026-01-02 10:00:00");
		File dir = new File(Define.USER_IMAGE_DIR() + id);
		// Hydration has no ImagePath, so customers lists only its result; the three items added
		// below carry images.
		JSONArray results = new JSONArray().put(new JSONObject().put("DisplayName", "Hydration").put("Name", "Hydration").put("Result", 55));
		String[] names = { "Sebum_U", "Sebum_T", "Pore" };
		// With base colour c, Sebum_U gets c+1 and c+2, Sebum_T c+3 and c+4, Pore c+5 and c+6, and
		// the saved image c+7, so every file has different bytes.
		for (int i = 0; i < names.length; i++) {
			image(new File(dir, DATE), names[i] + ".png", colour + 2 * i + 1);
			image(new File(dir, DATE), names[i] + "_diag.png", colour + 2 * i + 2);
			results.put(new JSONObject().put("DisplayName", names[i]).put("Name", names[i]).put("Result", 40 + i).put("Index", "1,2")
					.put("Result_Ext", DATE + "/" + names[i] + "_diag.png").put("ImagePath", DATE + "/" + names[i] + ".png"));
		}
		assertTrue(DBHelper.addSkinDiagnosis(context, id, results));
		// The saved image's path, like the result paths, is stored relative to the customer's
		// folder.
		image(new File(dir, "ImageManagement"), "view_1.png", colour + 7);
		assertTrue(DBHelper.addImageManagement(context, id, "2026-01-03 10:20:00", "Sebum", "ImageManagement/view_1.png", 0));
	}

	/** Each customer with the bytes of the photo, result images and saved image the app finds for them. */
	private static List<String> customers(Context context) throws Exception {
		List<String> found = new ArrayList<String>();
		JSONArray users = DBHelper.getUserList(context);
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			int id = user.getInt("user_id");
			StringBuilder line = new StringBuilder(user.getString("name")).append(" photo:").append(bytes(user.getString("profile_image_path")));
			JSONArray diagnoses = DBHelper.getSkinDiagList(context, id);
			for (int d = 0; d < diagnoses.length(); d++) {
				// diagnosis_data is stored as JSON text holding the array of items.
				JSONArray items = new JSONArray(diagnoses.getJSONObject(d).getString("diagnosis_data"));
				String dir = Define.USER_IMAGE_DIR() + id + "/";
				for (int k = 0; k < items.length(); k++) {
					JSONObject item = items.getJSONObject(k);
					line.append(" ").append(item.getString("Name")).append("=").append(item.getInt("Result"));
					// Only items with an image add their bytes; both the raw and the analysed file
					// are read, so a missing one shows up as a missing(...) marker.
					if (item.has("ImagePath")) {
						line.append(" image:").append(bytes(dir + item.getString("ImagePath"))).append(" analysed:").append(bytes(dir + item.getString("Result_Ext")));
					}
				}
			}
			for (JSONObject saved : DBHelper.getImageList(context, id, null)) {
				// Entries flagged IsDiagImage are skipped, so only saved images go onto the line.
				if (!saved.getBoolean("IsDiagImage")) {
					line.append(" saved:").append(saved.getString("Name")).append(":").append(bytes(Define.USER_IMAGE_DIR() + id + "/" + saved.getString("ImagePath")));
				}
			}
			found.add(line.toString());
		}
		return found;
	}

	/**
	 * Returns the hex form of Arrays.hashCode over the file's contents, or missing(path) when
	 * there is no such file; equal strings therefore mean equal bytes, as far as the hash can
	 * tell.
	 */
	private static String bytes(String path) throws Exception {
		File file = new File(path);
		return file.isFile() ? Integer.toHexString(Arrays.hashCode(Files.readAllBytes(file.toPath()))) : "missing(" + path + ")";
	}

	// what a reinstall leaves of the app's data: no database and no media folder
	private static void wipe(Context context) {
		// Removes the database and everything under ROOT_DIR, so the next start has to recreate
		// its folders.
		context.deleteDatabase(DataBaseHelper.DB_NAME);
		deleteTree(new File(Define.ROOT_DIR()));
	}

	/**
	 * Works depth first: a directory is emptied before it is deleted, because delete fails on a
	 * non-empty directory. For a plain file or a missing path, listFiles returns null and only the
	 * path itself is deleted.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	@Test
	@Config(qualifiers = AppHost.PHONE)
	public void anExportImportedIntoAFreshAppGivesTheSameCustomersResultsAndImages() throws Exception {
		Activity home = AppHost.registeredHome();
		addCustomer(home, "Min", "Kim", Color.RED);
		addCustomer(home, "Ana", "Lee", Color.BLUE);
		List<String> before = customers(home);
		assertEquals(2, before.size());
		// Each customer must have all of its files before export; otherwise the final comparison
		// could pass with missing files on both sides.
		for (String customer : before) {
			assertFalse(customer, customer.contains("missing"));
		}

		// a download whose name differs only in case is another file
		mMedia.add(mPhone.newFile("backup.db"));
		SettingActivity settings = general(home);
		export(settings, "Backup");
		// The name typed as "Backup" comes back as Backup.db.
		File exported = mMedia.download("Backup.db");
		assertNotNull(exported);
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(exported.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			// The exported file carries SQLite user_version 6.
			assertEquals(6, db.getVersion());
		}

		wipe(settings);
		assertEquals(0, DBHelper.getUserList(settings).length());
		// This start stands for a reinstalled app; waiting up to 5000 ms for the thumbnail folder
		// lets startup finish before the import.
		Activity fresh = AppHost.start(new Intent(Intent.ACTION_MAIN));
		assertTrue(AppHost.await(() -> new File(Define.USER_THUMBNAIL_DIR()).isDirectory(), 5000));
		SettingActivity freshSettings = general(fresh);
		assertEquals(freshSettings.getString(R.string.ImportCompleteMessage), importFile(freshSettings, mMedia.add(exported)));
		// The comparison covers names, result values and the hashes of the photo, result images
		// and saved image, so the images must be restored byte for byte.
		assertEquals(before, customers(freshSettings));
	}

	@Test
	public void aHairLossResultWithoutItsIndexIsImportedAsItsValue() throws Exception {
		Activity home = AppHost.registeredHome();
		addCustomer(home, "Min", "Kim", Color.RED);
		// Customer 1 is the one addCustomer just made, so its image folder gets the two hair loss
		// images.
		File dir = new File(Define.USER_IMAGE_DIR() + 1, DATE);
		image(dir, "HairLossFront.png", Color.GREEN);
		image(dir, "HairLossTemporal.png", Color.CYAN);
		assertTrue(DBHelper.addHair2Diagnosis(home, 1, new JSONArray().put(new JSONObject().put("DisplayName", "HairLoss").put("Name", "HairLoss")
				.put("Result", 2043).put("ImagePath", DATE + "/HairLossFront.png").put("ImagePath2", DATE + "/HairLossTemporal.png"))));
		SettingActivity settings = general(home);
		export(settings, "Backup");
		File exported = mMedia.download("Backup.db");
		// a file whose hair loss result carries no index, which the import takes as optional
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(exported.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
			// The hair loss row is the one with diagnosis_type 2. The exported item carries Index
			// "1,2" although the item given to addHair2Diagnosis had none, and the assertion
			// checks this before removing it.
			JSONArray items = new JSONArray(db.compileStatement("select diagnosis_data from diagnosisData where diagnosis_type = 2").simpleQueryForString());
			assertEquals("1,2", items.getJSONObject(0).remove("Index"));
			// The edited item list is written back into the exported file before the wipe.
			db.execSQL("update diagnosisData set diagnosis_data = ? where diagnosis_type = 2", new Object[] { items.toString() });
		}

		wipe(settings);
		Activity fresh = AppHost.start(new Intent(Intent.ACTION_MAIN));
		assertTrue(AppHost.await(() -> new File(Define.USER_THUMBNAIL_DIR()).isDirectory(), 5000));
		SettingActivity freshSettings = general(fresh);
		assertEquals(freshSettings.getString(R.string.ImportCompleteMessage), importFile(freshSettings, mMedia.add(exported)));
		// After import, the stored value 2043 comes back as Result 43 in the single hair loss
		// record.
		JSONArray hair = DBHelper.getHair2DiagList(freshSettings, 1);
		assertEquals(1, hair.length());
		JSONObject loss = new JSONArray(hair.getJSONObject(0).getString("diagnosis_data")).getJSONObject(0);
		assertEquals("HairLoss", loss.getString("Name"));
		assertEquals(43, loss.getInt("Result"));
	}

	@Test
	public void severalUserListsAreExportedAsNumberedFiles() throws Exception {
		Activity home = AppHost.registeredHome();
		addCustomer(home, "Min", "Kim", Color.RED);
		addCustomer(home, "Ana", "Lee", Color.BLUE);
		// 999 more results for the first customer close its list at 1000
		SQLiteDatabase db = new DataBaseHelper(home).getWritableDatabase();
		// Copies the first stored result's JSON so that each added row holds a well-formed item
		// list.
		String data = db.compileStatement("select diagnosis_data from diagnosisData limit 1").simpleQueryForString();
		// One transaction around the 999 inserts; each row belongs to user 1 with diagnosis_type
		// 0.
		db.beginTransaction();
		for (int i = 0; i < 999; i++) {
			db.execSQL("insert into diagnosisData (user_id, diagnosis_type, diagnosis_date, diagnosis_data) values (1, 0, ?, ?)", new Object[] { "2026-01-04 10:00:00", data });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		export(general(home), "Backup.db");
		// No single Backup.db is written once the export is split.
		assertNull(mMedia.download("Backup.db"));
		String[] names = { "Min Kim", "Ana Lee" };
		for (int i = 0; i < 2; i++) {
			// The parts are numbered from 1 in customer order: Backup_1.db holds Min Kim and
			// Backup_2.db holds Ana Lee. group_concat equal to one name means each part holds
			// exactly that one customer.
			File part = mMedia.download("Backup_" + (i + 1) + ".db");
			assertNotNull(part);
			try (SQLiteDatabase exported = SQLiteDatabase.openDatabase(part.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
				assertEquals(names[i], exported.compileStatement("select group_concat(name) from userInfo").simpleQueryForString());
			}
		}
	}

	@Test
	public void aFileOfAnotherMajorVersionOrNoDatabaseIsRefused() throws Exception {
		// Opens the general panel of a registered app that holds no customers, so the user count
		// below starts at 0.
		SettingActivity settings = general(AppHost.registeredHome());
		File newer = new File(mPhone.newFolder("Documents"), "newer.db");
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(newer, null)) {
			db.execSQL("create table userInfo (user_id integer primary key, name text)");
			db.execSQL("insert into userInfo (name) values ('Min Kim')");
			// The version is set to 100, far from the exported version 6.
			db.setVersion(100);
		}
		// A plain text file with a .db name, which SQLite cannot open as a database.
		File text = new File(newer.getParentFile(), "notes.db");
		Files.write(text.toPath(), "not a database".getBytes("UTF-8"));

		for (File file : new File[] { newer, text }) {
			// Both files get the DoesntMatchDB message (the file name labels a failed assertion),
			// and no customer is added from either.
			assertEquals(file.getName(), settings.getString(R.string.DoesntMatchDB), importFile(settings, mMedia.add(file)));
			assertEquals(0, DBHelper.getUserList(settings).length());
		}
	}
}
