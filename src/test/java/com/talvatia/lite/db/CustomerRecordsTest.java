/*
 * Runs DBHelper's customer queries and delete cascade against the application's database. add
 * inserts a customer whose full name is the first name plus a fixed last name and returns the new
 * id. names pulls the "name" field of each listed customer in order, so the list order is checked
 * too. One test filters the chooser list by age, gender and skin type; the other deletes one of
 * two customers who have identical diagnoses and images and checks that only that customer's rows
 * go.
 */
package com.talvatia.lite.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The customer queries and the delete cascade as DBHelper runs them on a fresh database. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRecordsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Only age, gender and skin type vary; the other fields are empty strings or zero, and the row
	 * id is narrowed to int.
	 */
	private int add(String first, int age, int gender, int skinType) {
		return (int) DBHelper.addUser(mContext, "", first, "Ara", first + " Ara", age, gender, "", "", 0, "", skinType, "2026-01-05 09:00:00");
	}

	private static List<String> names(JSONArray users) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < users.length(); i++) {
			names.add(users.getJSONObject(i).getString("name"));
		}
		return names;
	}

	@Test
	public void theChooserListsOnlyCustomersOfTheSameAgeGenderAndSkinType() throws Exception {
		add("Kim", 30, 1, 0);
		add("Lee", 30, 0, 0);
		add("Park", 40, 1, 0);
		add("Han", 30, 1, 1);
		add("Choi", 30, 1, 0);
		// Of the five customers only the first and the fifth match on all three fields, and they
		// come back in insertion order.
		assertEquals(java.util.Arrays.asList("Kim Ara", "Choi Ara"), names(DBHelper.getUserList(mContext, 30, 1, 0)));
		assertEquals(java.util.Arrays.asList("Lee Ara"), names(DBHelper.getUserList(mContext, 30, 0, 0)));
		// No customer has skin type 2, so the array is empty rather than null.
		assertEquals(0, DBHelper.getUserList(mContext, 30, 0, 2).length());
	}

	@Test
	public void deletingACustomerRemovesTheirDiagnosesAndImagesOnly() throws Exception {
		int kim = add("Kim", 30, 1, 0);
		int lee = add("Lee", 40, 0, 0);
		// One entry with an image path, used for all three diagnosis kinds; each customer also
		// gets two managed images, one of type 0 and one of type 1.
		JSONArray data = new JSONArray().put(new JSONObject().put("Name", "Pore").put("Result", 40).put("ImagePath", "20260105_090000/Pore.png"));
		for (int id : new int[] {kim, lee}) {
			DBHelper.addSkinDiagnosis(mContext, id, data);
			DBHelper.addHair2Diagnosis(mContext, id, data);
			DBHelper.addHair3Diagnosis(mContext, id, data);
			DBHelper.addImageManagement(mContext, id, "2026-01-06 10:00:00", "Pore", "ImageManagement/Pore_1.png", 0);
			DBHelper.addImageManagement(mContext, id, "2026-01-06 10:00:00", "HairDensity", "ImageManagement/HairDensity_1.png", 1);
		}

		DBHelper.deleteUser(mContext, kim);

		assertEquals(0, DBHelper.getSkinDiagList(mContext, kim).length() + DBHelper.getHair2DiagList(mContext, kim).length()
				+ DBHelper.getHair3DiagList(mContext, kim).length());
		DatabaseAdapter db = new DatabaseAdapter(mContext).open();
		// Image lists are read per type, so both type 0 and type 1 are summed.
		assertEquals(0, db.getImageList(kim, 0, null).size() + db.getImageList(kim, 1, null).size());
		assertEquals(1, DBHelper.getSkinDiagList(mContext, lee).length());
		assertEquals(2, db.getImageList(lee, 0, null).size()); // the diagnosis's pore image and the managed one
		// The second customer's type 1 images survive too.
		assertEquals(2, db.getImageList(lee, 1, null).size());
		db.close();
		// The unfiltered list now holds the second customer only.
		assertEquals(names(DBHelper.getUserList(mContext)), java.util.Arrays.asList("Lee Ara"));
	}
}
