/*
 * Defines the SQLite schema for customers, groups, diagnosis records and image records, and keeps
 * it current across versions through the SQLiteOpenHelper callbacks. onCreate builds the tables
 * and the triggers. The triggers cascade a customer's deletion to that customer's diagnosis and
 * image rows, and they recompute the customer's three last-diagnosis dates whenever a diagnosis
 * row is added or removed. On upgrade to version 6, onUpgrade runs the structural steps. It then
 * reads the hair diagnoses of types 1 and 2 through getOldHairCompareAnalysisList, filters their
 * JSON entries, and passes the result to updateAnalysisJsonData. That method either rewrites each
 * row or deletes it in one batch.
 */
package com.talvatia.lite.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talvatia.lite.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DataBaseHelper";
	public static String DB_NAME = "ARSkin_S.db";	
	/**
	 * Passed to the superclass, which calls onUpgrade with this value as newVersion when an
	 * installed database has a lower version.
	 */
	public static final int DATABASE_VERSION = 6;
	private final Context mContext;
	/**
	 * Set only by open() and released in close().
	 */
	private SQLiteDatabase mDataBase;

	/**
	 * registered_date defaults to the local time of the insert.
	 */
	private static final String SQL_CUSTOMER_CREATE =
			"CREATE TABLE userInfo (\n" +
					"  user_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
					"  profile_image_path TEXT, \n" +
					"  name TEXT NOT NULL, \n" +
					"  first_name TEXT, \n" +
					"  last_name TEXT, \n" +
					"  age INTEGER, \n" +
					"  gender INTEGER, \n" +
					"  email TEXT, \n" +
					"  registered_date DATE NOT NULL DEFAULT (DATETIME('now','localtime')), \n" +
					"  memo TEXT, \n" +
					"  last_diagnosis_date DATE, \n" +
					"  group_id INTEGER NOT NULL, \n" +
					"  customer_dir_path TEXT NOT NULL, \n" +
					"  skin_type INTEGER, \n" +
					"  last_hair3_diagnosis_date DATE, \n" +
					"  last_hair_diagnosis_date DATE);\n";

	private static final String diagnosis_delete_trigger =
			"CREATE TRIGGER diagnosis_delete_trigger\n" +
					"BEFORE DELETE\n" +
					"ON userInfo\n" +
					"FOR EACH ROW\n" +
					"BEGIN\n" +
					"     delete from diagnosisData where user_id = OLD.user_id;\n" +
					"END;";

	private static final String SQL_GROUP_CREATE =
			"CREATE TABLE 'groupInfo' (\n" +
					"  group_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
					"  group_name TEXT);\n";

	private static final String SQL_DIAGNOSIS_CREATE =
			"CREATE TABLE diagnosisData (\n" +
					"  diagnosis_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
					"  diagnosis_date DATE DEFAULT (DATETIME('now','localtime')), \n" +
					"  user_id INTEGER NOT NULL, \n" +
					"  diagnosis_type INTEGER, \n" +
					"  diagnosis_data TEXT);\n";

	private static final String SQL_IMAGE_MANAGEMENT_CREATE =
			"CREATE TABLE imageManagement (\n" +
					"  imagemanagement_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
					"  user_id INTEGER NOT NULL, \n" +
					"  date DATE, \n" +
					"  mode_name TEXT, \n" +
					"  image_path TEXT, \n" +
					"  diagnosis_type INTEGER);\n";

	private static final String imagemanagement_delete_trigger =
			"CREATE TRIGGER imagemanagement_delete_trigger\n" +
					"BEFORE DELETE\n" +
					"ON [userInfo]\n" +
					"FOR EACH ROW\n" +
					"BEGIN\n" +
					"     delete from imageManagement where user_id = OLD.user_id;\n" +
					"END;";
	
	/**
	 * Each type is reselected separately, so that inserting a type 1 row also refreshes the type 0
	 * and type 2 dates; a type with no rows left gets NULL from the subquery.
	 */
	private static final String last_diag_time_update_on_added = 
			"CREATE TRIGGER last_diag_time_update_on_added\n" +
					"AFTER INSERT\n" +
					"ON diagnosisData\n" +
					"FOR EACH ROW\n" +
					"BEGIN\n" +
					"     update userInfo set last_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=0 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;     \n" +
					"     update userInfo set last_hair_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=1 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;\n" +
					"     update userInfo set last_hair3_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = NEW.user_id and diagnosis_type=2 order by diagnosis_date desc limit 1) where userInfo.user_id=NEW.user_id;\n" +
					"END;\n";
	
	/**
	 * Mirrors the insert trigger using OLD, so removing a customer's latest skin (type 0)
	 * diagnosis falls back to the next most recent date, or to NULL if none remain.
	 */
	private static final String last_diag_time_update_on_delete = 
			"CREATE TRIGGER last_diag_time_update_on_delete\n" +
					"AFTER DELETE\n" +
					"ON diagnosisData\n" +
					"FOR EACH ROW\n" +
					"BEGIN\n" +
					"     update userInfo set last_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=0 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;     \n" +
					"     update userInfo set last_hair_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=1 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;\n" +
					"     update userInfo set last_hair3_diagnosis_date=(select diagnosis_date from diagnosisData where user_id = OLD.user_id and diagnosis_type=2 order by diagnosis_date desc limit 1) where userInfo.user_id=OLD.user_id;\n" +
					"END;\n";

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("DB", "oncraete");
		db.execSQL(SQL_CUSTOMER_CREATE);
		db.execSQL(diagnosis_delete_trigger);
		db.execSQL(SQL_GROUP_CREATE);
		db.execSQL(SQL_DIAGNOSIS_CREATE);
		db.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
		db.execSQL(imagemanagement_delete_trigger);
		db.execSQL(last_diag_time_update_on_added);
		db.execSQL(last_diag_time_update_on_delete);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v("DB", "onupgrade, oldVersion : "+oldVersion+", newVersion : "+newVersion);
		// Only case 6 returns on its own; cases 5 and 4 break and continue with the steps after
		// the switch, and any other target version makes no change.
		switch (newVersion) {
		case 6:
			// Both triggers are dropped and recreated with the current bodies so that they also
			// maintain last_hair3_diagnosis_date, the column added on the next line.
			if(oldVersion <= 3){
				db.execSQL("DROP TRIGGER last_diag_time_update_on_added");
				db.execSQL("DROP TRIGGER last_diag_time_update_on_delete");
				db.execSQL(last_diag_time_update_on_added);
				db.execSQL(last_diag_time_update_on_delete);
				db.execSQL("ALTER TABLE userInfo ADD COLUMN last_hair3_diagnosis_date DATE");
			}
			// imageManagement and its cascade trigger are created only for databases older than
			// version 5.
			if(oldVersion <= 4){
			    db.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
				db.execSQL(imagemanagement_delete_trigger);
			}
            // Types 1 and 2 are processed separately; each map is keyed by diagnosis_id and holds
            // the filtered JSON array text.
            HashMap<Integer, String> diagResultHairCompared = getOldHairCompareAnalysisList (db, 1);
            updateAnalysisJsonData (db, diagResultHairCompared);

            HashMap<Integer, String> diagResultHairCompared_3ROOT = getOldHairCompareAnalysisList (db, 2);
            updateAnalysisJsonData (db, diagResultHairCompared_3ROOT);
			return;
		case 5:
			break;
		case 4:
			if(oldVersion == 3){
				db.execSQL("DROP TRIGGER last_diag_time_update_on_added");
				db.execSQL("DROP TRIGGER last_diag_time_update_on_delete");
				db.execSQL(last_diag_time_update_on_added);
				db.execSQL(last_diag_time_update_on_delete);
				db.execSQL("ALTER TABLE userInfo ADD COLUMN last_hair3_diagnosis_date DATE");
			}
			break;
		default:
			return;
		}
		if(oldVersion <= 3){	
			db.execSQL("DROP TRIGGER last_diag_time_update_on_added");
			db.execSQL("DROP TRIGGER last_diag_time_update_on_delete");
			db.execSQL(last_diag_time_update_on_added);
			db.execSQL(last_diag_time_update_on_delete);
			db.execSQL("ALTER TABLE userInfo ADD COLUMN last_hair3_diagnosis_date DATE");
		}
	    db.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
		db.execSQL(imagemanagement_delete_trigger);
	}
	
	// Rows whose filtered result is empty are deleted, the others are rewritten.
	public void updateAnalysisJsonData (SQLiteDatabase db, HashMap<Integer, String> analysisJsonData) {
		// The ids of empty results are collected while iterating and deleted once after the loop,
		// in a single statement.
		Iterator<Integer> iterator = analysisJsonData.keySet().iterator();
		ArrayList<Integer> emptyDiagIdArray = new ArrayList<Integer>();
        while (iterator.hasNext()) {
        	int diag_id = iterator.next();
        	String expectedJson = analysisJsonData.get(diag_id);
        	try {
            	JSONArray jArray = new JSONArray(expectedJson);
            	if(jArray.length() == 0) {
            		emptyDiagIdArray.add(diag_id);
            	}
            	else {
            		updateAnalysisJsonDataDB (db, diag_id, expectedJson);
            	}
            } catch (JSONException e) {
				e.printStackTrace();
			}
        }
        if(emptyDiagIdArray.size() > 0)
        	deleteDiagnosis(db, emptyDiagIdArray);
	}
	
	/**
	 * Returns false if SQLite rejects the statement; the ids are numbers, so they are placed
	 * straight into the SQL text.
	 */
	public boolean deleteDiagnosis(SQLiteDatabase db, List<Integer> diag_id_array){
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < diag_id_array.size(); i++) {
			list.add(String.valueOf(diag_id_array.get(i)));
		}
		try	{
			// For ids [3, 7] this builds "DELETE from diagnosisData where diagnosis_id IN (3,
			// 7);"; an empty list would yield "IN ()", which is why the caller checks the size
			// first.
			String sql = String.format("DELETE from %s where %s IN (%s);",
					"diagnosisData",
					"diagnosis_id",
					TextUtils.join(", ", list));
			db.execSQL(sql);

			Log.e(TAG,"sql:"+sql);
			return true;
		}
		catch(SQLException e) {
			System.out.println("query message:" + e.getMessage());
			return false;
		}
	}
	
	public boolean updateAnalysisJsonDataDB (SQLiteDatabase db, int diag_id, String json_expected){
		try	{
			// The numeric id is formatted into the statement, while the JSON text is bound as the
			// single ? argument, so quotes inside it need no escaping; for id 12 the SQL reads
			// "... where diagnosis_id = 12;".
			String sql = String.format("UPDATE %s set %s=? where diagnosis_id = %d;", "diagnosisData", "diagnosis_data", diag_id);
			Log.e(TAG,"update sql:"+sql);
			db.execSQL(sql, new Object[] { json_expected });
		    return true;
		}
		catch(SQLException e) {
			System.out.println("updateAnalysisJsonDataDB query message:" + e.getMessage());
			return false;
		}
	}

	// Drops KeratinOfScalp / ExposureOfScalp entries whose first index value is not "8".
	public HashMap<Integer, String> getOldHairCompareAnalysisList (SQLiteDatabase db, int diagnosisType) {
		HashMap<Integer, String> analysisJsonData = new HashMap<Integer, String>();

		Cursor c = null;
		try {
			String tableName = "diagnosisData";
			String selection = "diagnosis_type=" + diagnosisType;

			// Every column of every row of the given diagnosis type is read, with no ordering.
			c = db.query(tableName, null, selection, null, null, null, null);
			
			if(c != null && c.moveToFirst())
			do {
				ArrayList<JSONObject> json_object_list = new ArrayList<JSONObject>();
				int diagnosis_id = c.getInt(c.getColumnIndex("diagnosis_id"));
                String diagnosis_old_data = c.getString(c.getColumnIndex("diagnosis_data"));
                
                // If parsing fails partway, the entries read before the failure stay in the list;
                // if nothing parses, the row yields "[]", which updateAnalysisJsonData then
                // deletes.
                try {
                    JSONArray jArray = new JSONArray(diagnosis_old_data);
                    for(int i=0;i<jArray.length();i++){ 
                        JSONObject json_details = jArray.getJSONObject(i);
                        json_object_list.add(json_details);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                int diagnosis_size = json_object_list.size();
                ArrayList<JSONObject> remove_list = new ArrayList<JSONObject>();
                for(int i = 0; i < diagnosis_size; i++) {
                	JSONObject json_object = json_object_list.get(i);
                    // An absent "Name" (or "Index" below) reads as an empty string, so that entry
                    // is kept and the scan goes on to the remaining rows.
                    String json_obj_name = json_object.optString("Name");
                    if(json_obj_name.equalsIgnoreCase("KeratinOfScalp")) {
                    	String json_obj_Index = json_object.optString("Index");
                    	if(!TextUtils.isEmpty(json_obj_Index)) {
                    		// Only the first comma-separated value decides: "8,2,1" keeps the
                    		// entry, "3,8" removes it, and an Index of "8" alone is kept.
                    		String[] arr_index = json_obj_Index.split(",");
                    		if(!arr_index[0].equals("8"))
                    			remove_list.add(json_object);
                    	}
                    }
                    else if(json_obj_name.equalsIgnoreCase("ExposureOfScalp")) {
                    	String json_obj_Index = json_object.optString("Index");
                    	if(!TextUtils.isEmpty(json_obj_Index)) {
                    		String[] arr_index = json_obj_Index.split(",");
                    		if(!arr_index[0].equals("8"))
                    			remove_list.add(json_object);
                    	}
                    }
                }
                
                // removeAll drops the very objects collected above; entries with other names pass
                // through unchanged and in their original order.
                json_object_list.removeAll(remove_list);
                JSONArray json_array = new JSONArray();
                for(int i = 0; i < json_object_list.size(); i++) {
                	json_array.put(json_object_list.get(i));
                }
                // Every row read is put into the map, including rows whose filtered array is
                // empty.
                analysisJsonData.put(diagnosis_id, json_array.toString());
			} while(c.moveToNext());
		}
		catch(Exception e) {
			Log.e("CURSOR", e.toString(),e);
		}finally{
			try{
				if(c!=null)
					c.close();
			}catch(Exception e){
				Log.e("CURSOR", e.toString(),e);
			}
		}
		
		return analysisJsonData;
	}

	/**
	 * getWritableDatabase may itself run onCreate or onUpgrade the first time it is called; the
	 * handle is kept so that close() can release it.
	 */
	public boolean open() throws SQLException {
		mDataBase = this.getWritableDatabase();
		return (mDataBase != null);
	}

	@Override
	public synchronized void close() {
		// The handle from open() is closed first, then the superclass closes its own.
		if(mDataBase != null)
			mDataBase.close();
		super.close();
	}

}
