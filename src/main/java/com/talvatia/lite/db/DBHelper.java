/*
 * Static entry points for the app's customer database: each public method opens a fresh
 * DatabaseAdapter, makes one call on it, closes it and returns the result, so no connection is
 * held between calls. A few methods add work around that call: name fields are URL-encoded before
 * user inserts and updates, group lists are sorted by name, a missing group name falls back to a
 * localized label, and the image list takes its mode from a stored preference. Before an import,
 * the file's SQLite user version is read on its own connection to decide whether the file is
 * accepted at all.
 */
package com.talvatia.lite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.LitePreference;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper {
	private static final String TAG = "DBHelper";

	private DBHelper() {
	}

	/**
	 * Opens the adapter before handing it out; the caller closes it once its single call returns.
	 */
	private static DatabaseAdapter getAdapter(Context context) {
		DatabaseAdapter adapter = new DatabaseAdapter(context);
		adapter.open();
		return adapter;
	}

	/**
	 * Same as above but passes a schema version to the adapter; importDatabase uses it with the
	 * incoming file's version.
	 */
	private static DatabaseAdapter getAdapter(Context context, int version) {
		DatabaseAdapter adapter = new DatabaseAdapter(context, version);
		adapter.open();
		return adapter;
	}

	/**
	 * The version check runs first, so a rejected file sends an empty message with what 7 to the
	 * handler and returns without opening the app database; otherwise the adapter is built with
	 * remoteVersion and performs the import itself, reporting through task and handler.
	 */
	public static void importDatabase(Context context, String path, ImportTask task, Handler handler, int remoteVersion) {
		if (!isSolutionistDB(path)) {
			handler.sendEmptyMessage(7);
			return;
		}

		DatabaseAdapter adapter = getAdapter(context, remoteVersion);
		adapter.importDatabase(context, path, task, handler);
		adapter.close();
	}

	public static JSONArray getUserList(Context context) {
		DatabaseAdapter adapter = getAdapter(context);
		JSONArray jsonArray = adapter.getUserList();
		adapter.close();
		return jsonArray;
	}

	/**
	 * The adapter takes type before order, so the arguments are passed in a different order from
	 * this method's parameters.
	 */
	public static JSONArray getUserList(Context context, int order, int type, int gorupId) {
		DatabaseAdapter adapter = getAdapter(context);
		JSONArray jsonArray = adapter.getUserList(type, order, gorupId);
		adapter.close();
		return jsonArray;
	}

	public static JSONObject getUser(Context context, int id) {
		DatabaseAdapter adapter = getAdapter(context);
		JSONObject obj = adapter.getUser(id);
		adapter.close();
		return obj;
	}

	public static ArrayList<JSONObject> getImageList(Context context, int userId, String date) {
		DatabaseAdapter adapter = getAdapter(context);
		// The running mode comes from the RUNNING_MODE preference, defaulting to 0 when it was
		// never stored.
		ArrayList<JSONObject> array = adapter.getImageList(userId, LitePreference.getInt(context, "RUNNING_MODE", 0), date);
		adapter.close();
		return array;
	}

	public static JSONArray getGroupList(Context context) {
		DatabaseAdapter adapter = getAdapter(context);
		JSONArray jsonArray = adapter.getGroupList();
		adapter.close();

		HashMap<String, JSONObject> sortMap = new HashMap<String, JSONObject>();
		// Sorts by group name with String.compareTo, which is case-sensitive: "Zeta" sorts before
		// "alpha". A row whose name can't be read compares equal to anything.
		return sortJSONArray(jsonArray, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				try {
					return lhs.getString(DBNamespace.Group.COLUMN_NAME_GROUP_NAME).compareTo(rhs.getString(DBNamespace.Group.COLUMN_NAME_GROUP_NAME));
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}
		});
	}

	/**
	 * Copies the elements into an array, sorts it and builds a new JSONArray, leaving the input
	 * unchanged. Arrays.sort on objects is stable, so elements that compare equal keep their input
	 * order. Any failure, such as an element that isn't a JSON object, yields null rather than a
	 * partial result.
	 */
	private static JSONArray sortJSONArray(JSONArray jsonArray, Comparator<JSONObject> comparator) {

		JSONArray jsonArr;
		JSONObject[] jsonValues = null;
		try {
			int len = jsonArray.length();
			jsonValues = new JSONObject[len];
			for (int j = 0; j < jsonArray.length(); j++) {
				jsonValues[j] = jsonArray.getJSONObject(j);
			}
			Arrays.sort(jsonValues, comparator);
			jsonArr = new JSONArray();
			for (int k = 0; k < len; k++) {
				jsonArr.put(jsonValues[k]);
			}
			return jsonArr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getGroupName(Context context, int id) {
		DatabaseAdapter adapter = getAdapter(context);
		String name = adapter.getGroupName(id);
		adapter.close();
		// Null and empty names both fall back to the localized unassigned-group label.
		if (TextUtils.isEmpty(name)) {
			name = context.getString(R.string.UnassignedGroup);
		}
		return name;
	}

	public static ArrayList<ArrayList> getUserIds(Context context) {
		DatabaseAdapter adapter = getAdapter(context);
		ArrayList<ArrayList> array = adapter.getUserIds();
		adapter.close();
		return array;
	}

	public static JSONArray getSkinDiagList(Context context, int userId) {
		DatabaseAdapter adapter = getAdapter(context);
		// List lookups pass type code 0 here, 1 for Hair2 and 2 for Hair3.
		JSONArray jsonArray = adapter.getDiagnosisList(0, userId);
		adapter.close();
		return jsonArray;
	}

	public static JSONArray getHair2DiagList(Context context, int userId) {
		DatabaseAdapter adapter = getAdapter(context);
		JSONArray jsonArray = adapter.getDiagnosisList(1, userId);
		adapter.close();
		return jsonArray;
	}

	/**
	 * Single-diagnosis lookups go through getDiag with codes 1, 2 and 3 for skin, Hair2 and Hair3.
	 */
	public static JSONObject getSkinDiag(Context context, int userId, int diagId) {
		return getDiag(context, 1, userId, diagId);
	}

	public static JSONObject getHair2Diag(Context context, int userId, int diagId) {
		return getDiag(context, 2, userId, diagId);
	}

	public static JSONObject getHair3Diag(Context context, int userId, int diagId) {
		return getDiag(context, 3, userId, diagId);
	}

	public static JSONObject getDiag(Context context, int type, int userId, int diagId) {
		DatabaseAdapter adapter = getAdapter(context);
		JSONObject obj = adapter.getDiagnosis(type, userId, diagId);
		adapter.close();
		return obj;
	}

	public static JSONArray getHair3DiagList(Context context, int userId) {
		DatabaseAdapter adapter = getAdapter(context);
		JSONArray jsonArray = adapter.getDiagnosisList(2, userId);
		adapter.close();
		return jsonArray;
	}

	public static long addUser(Context context, String imagePath, String firstName, String lastName, String name, int age, int gender, String email,
			String memo, int groupId, String dirPath, int skinType, String regDate) {
		DatabaseAdapter adapter = getAdapter(context);
		// First, last and full names are stored URL-encoded, so a space becomes "+" and non-ASCII
		// letters become percent escapes; email, memo and the other strings go in as given. The
		// returned id comes straight from the adapter.
		long id = adapter.addUserInfo(imagePath, URLEncoder.encode(firstName), URLEncoder.encode(lastName), URLEncoder.encode(name), age, gender,
				email, memo, groupId, dirPath, skinType, regDate);
		adapter.close();
		return id;
	}

	public static void addGroup(Context context, String name) {
		DatabaseAdapter adapter = getAdapter(context);
		adapter.addGroup(name);
		adapter.close();
	}

	public static boolean addSkinDiagnosis(Context context, int userId, JSONArray jsonArray) {
		DatabaseAdapter adapter = getAdapter(context);
		boolean ret = adapter.addSkinDiagnosis(userId, jsonArray);
		adapter.close();
		return ret;
	}

	public static boolean addHair2Diagnosis(Context context, int userId, JSONArray jsonArray) {
		DatabaseAdapter adapter = getAdapter(context);
		boolean ret = adapter.addHair2Diagnosis(userId, jsonArray);
		adapter.close();
		return ret;
	}

	public static boolean addHair3Diagnosis(Context context, int userId, JSONArray jsonArray) {
		DatabaseAdapter adapter = getAdapter(context);
		boolean ret = adapter.addHair3Diagnosis(userId, jsonArray);
		adapter.close();
		return ret;
	}

	public static boolean addImageManagement(Context context, int userId, String imageName, String date, String imagePath, int diagnosisType) {
		DatabaseAdapter adapter = getAdapter(context);
		boolean ret = adapter.addImageManagement(userId, imageName, date, imagePath, diagnosisType);
		adapter.close();
		return ret;
	}

	public static boolean deleteUser(Context context, int id) {
		DatabaseAdapter adapter = getAdapter(context);
		boolean ret = adapter.deleteUserInfo(id);
		adapter.close();
		return ret;
	}

	public static boolean deleteImageManagement(Context context, int id) {
		DatabaseAdapter adapter = getAdapter(context);
		boolean ret = adapter.deleteImagemanagement(id);
		adapter.close();
		return ret;
	}

	public static boolean deleteGroup(Context context, int id) {
		DatabaseAdapter adapter = getAdapter(context);
		boolean ret = adapter.deleteGroup(id);
		adapter.close();
		return ret;
	}

	public static boolean deleteSkinDiagnosis(Context context, int diagId) {
		DatabaseAdapter adapter = getAdapter(context);
		boolean ret = adapter.deleteDiagnosis(diagId);
		adapter.close();
		return ret;
	}

	public static long updateUserInfo(Context context, int userId, String imagePath, String firstName, String lastName, String name, int age,
			int gender, String email, String memo, int groupId, String dirPath, int skinType) {
		DatabaseAdapter adapter = getAdapter(context);
		// Encodes the three name fields the same way as addUser, so updated rows match inserted
		// ones.
		long ret = adapter.updateUserInfo(userId, imagePath, URLEncoder.encode(firstName), URLEncoder.encode(lastName), URLEncoder.encode(name), age,
				gender, email, memo, groupId, dirPath, skinType);
		adapter.close();
		return ret;
	}

	public static boolean updateGroupInfo(Context context, int id, String name) {
		DatabaseAdapter adapter = getAdapter(context);
		boolean ret = adapter.updateGroupInfo(id, name);
		adapter.close();
		return ret;
	}

	public static JSONObject getLastDiagnosis(Context context) {
		DatabaseAdapter adapter = getAdapter(context);
		JSONObject obj = adapter.getLastDiagnosis();
		adapter.close();
		return obj;
	}

	/**
	 * Returns -1 when the file can't be opened as SQLite; otherwise returns the stored user
	 * version, closing the read-only connection in the finally block even if reading fails.
	 */
	public static int getDBVersion(String dbPath) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (db == null) {
			return -1;
		}

		try {
			return db.getVersion();
		} finally {
			db.close();
		}
	}

	public static boolean isSolutionistDB(String dbPath) {
		boolean ret = false;

		int version = getDBVersion(dbPath);

		// A file that can't be opened is rejected outright.
		if (version == -1) {
			return ret;
		}

		// accepted only when the major version (hundreds part) is 0
		if (version / 100 == 0) {
			// For example version 5 gives 5 / 100 = 0 and is accepted, while 150 gives 1 and is
			// rejected.
			ret = true;
		}

		return ret;
	}

}
