/*
 * Opens DataBaseHelper's writable database and checks that its four tables exist. It then inserts
 * rows directly with SQL to check the triggers: each diagnosis insert keeps the newest date of its
 * type on the customer row, deleting a type's last diagnosis clears that date, and deleting a
 * customer removes that customer's diagnoses. Three small helpers insert a customer, insert a
 * diagnosis, and read one value.
 */
package com.talvatia.lite.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	/**
	 * Sets only the name, the group and the folder path; insertOrThrow returns the new row id and
	 * throws instead of returning -1.
	 */
	private static long addUser(SQLiteDatabase db, String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("group_id", 0);
		v.put("customer_dir_path", "Customer/" + name);
		return db.insertOrThrow("userInfo", null, v);
	}

	private static void addDiagnosis(SQLiteDatabase db, long userId, int type, String date) {
		ContentValues v = new ContentValues();
		v.put("user_id", userId);
		v.put("diagnosis_type", type);
		v.put("diagnosis_date", date);
		// An empty JSON array; the triggers need only the type and the date.
		v.put("diagnosis_data", "[]");
		db.insertOrThrow("diagnosisData", null, v);
	}

	/**
	 * The first column of the first row as text, or null when there is no row; the cursor is
	 * closed either way.
	 */
	private static String one(SQLiteDatabase db, String sql, String... args) {
		try (Cursor c = db.rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void createsTablesAndTriggersThatKeepDatesAndCascadeDeletes() {
		SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (String t : new String[] {"userInfo", "groupInfo", "diagnosisData", "imageManagement"}) {
			assertNotNull(t, one(db, "select name from sqlite_master where type='table' and name=?", t));
		}
		long kim = addUser(db, "Kim");
		long lee = addUser(db, "Lee");
		// The first customer gets two type 0 diagnoses with the later date inserted second, and
		// one of type 1; the second customer gets one of type 2.
		addDiagnosis(db, kim, 0, "2026-01-02 10:00:00");
		addDiagnosis(db, kim, 0, "2026-03-04 10:00:00");
		addDiagnosis(db, kim, 1, "2026-02-03 10:00:00");
		addDiagnosis(db, lee, 2, "2026-05-06 10:00:00");

		// the insert trigger keeps each type's newest date on the customer
		assertEquals("2026-03-04 10:00:00", one(db, "select last_diagnosis_date from userInfo where user_id=?", "" + kim));
		assertEquals("2026-02-03 10:00:00", one(db, "select last_hair_diagnosis_date from userInfo where user_id=?", "" + kim));
		assertEquals("2026-05-06 10:00:00", one(db, "select last_hair3_diagnosis_date from userInfo where user_id=?", "" + lee));

		// deleting the last hair diagnosis clears that date
		db.delete("diagnosisData", "user_id=? and diagnosis_type=1", new String[] {"" + kim});
		assertNull(one(db, "select last_hair_diagnosis_date from userInfo where user_id=?", "" + kim));

		// deleting a customer removes that customer's diagnoses only
		db.delete("userInfo", "user_id=?", new String[] {"" + kim});
		// count(*) comes back as the text "0", as one returns strings.
		assertEquals("0", one(db, "select count(*) from diagnosisData where user_id=?", "" + kim));
		assertEquals("1", one(db, "select count(*) from diagnosisData where user_id=?", "" + lee));
	}
}
