/*
 * Converts an exported SQLite database file to a newer layout, working on the single handle that
 * open() stores. runExport drives every step in a fixed order: it adds image storage, keeps only
 * the chosen users, rebuilds userInfo and diagnosisData so their dates are epoch milliseconds,
 * then copies profile, diagnosis and image-management picture files from disk into BLOB columns.
 * Last it shifts every diagnosis type up by one and rewrites the JSON results of each diagnosis
 * kind. Progress goes to the caller through Handler empty messages 1 to 4 and through
 * task.onProgressUpdate with a {total, done} pair, and the task's cancel flag is checked before
 * each copied item.
 */
package com.talvatia.lite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the export file through SQLiteOpenHelper and rewrites it in place; none of its private
 * methods can run before open() has stored mDataBase.
 */
public class ExportDBHelper extends SQLiteOpenHelper {

    /**
     * Passed to the parent helper and kept here; no method in this class reads it.
     */
    private final Context mContext;    
    /**
     * The one writable handle shared by every query, update and compiled statement in this class;
     * it stays null until open() succeeds.
     */
    private SQLiteDatabase mDataBase;
    
    /**
     * Adds the column that insertProfileImageBlob fills; it throws if userInfo already has
     * profile_image_data, so runExport expects the older layout.
     */
    private final static String SQL_ADD_PROFILE_IMAGE_COLUMN = "ALTER TABLE userInfo ADD profile_image_data BLOB;";    
    
    /**
     * One row per diagnosis: diag_id plus one BLOB column for each image slot that
     * getExportDiagImageInfoList names and insertDiagImageBlob binds, in the same order as that
     * INSERT.
     */
    private final static String SQL_CREATE_DIAG_IMAGE_TABLE = "CREATE TABLE diagImage (diag_id INTEGER NOT NULL, sebum_u BLOB, sebum_t BLOB, "
    		+ "sebum_u_diag BLOB, sebum_t_diag BLOB, pore BLOB, pore_diag BLOB, melanin BLOB, melanin_diag BLOB, [acne] BLOB, acne_diag BLOB, "
    		+ "wrinkle BLOB, wrinkle_diag BLOB, hemoglobin BLOB, hemoglobin_diag BLOB, hair_loss_front BLOB, hair_loss_temporal BLOB, "
    		+ "hair_scalp_status BLOB, hair_density BLOB, hair_density_diag BLOB, hair_keratin_of_scalp BLOB, hair_keratin_of_scalp_diag BLOB, "
    		+ "hair_exposure_of_scalp BLOB, hair_exposure_of_scalp_diag BLOB, hair_thickness BLOB, hair_thickness_diag BLOB, hair_pore_status BLOB, "
    		+ "hair_cuticle_status BLOB);";
    
    /**
     * The new imageManagement layout keeps the picture as a BLOB and the date as an integer, in
     * place of the older table's image_path and text date columns.
     */
    private final static String SQL_IMAGE_MANAGEMENT_CREATE = "CREATE TABLE imageManagement (\n"
            + "  user_id INTEGER NOT NULL, \n"
            + "  date INT64, \n"
            + "  mode_name TEXT, \n"
            + "  image BLOB, \n"
            + "  diagnosis_type INTEGER);\n";    
    
    /**
     * The first of the four steps in recreateUserInfoTable; the old rows stay in userInfo_1 until
     * the copy has run.
     */
    private static final String SQL_RENAME_USER_INFO_TABLE = "ALTER TABLE userInfo rename to userInfo_1;";
    
    /**
     * The target userInfo layout, with integer dates and the profile_image_data BLOB column, since
     * the ALTER in runExport is lost when the table is rebuilt.
     */
    private final static String SQL_CREATE_USERINFO_TABLE = "CREATE TABLE userInfo (\n"
            + "  user_id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
            + "  profile_image_path TEXT, \n"
            + "  name TEXT NOT NULL, \n"
            + "  first_name TEXT, \n"
            + "  last_name TEXT, \n"
            + "  age INTEGER, \n"
            + "  gender INTEGER, \n"
            + "  email TEXT, \n"
            + "  registered_date INT64, \n"
            + "  memo TEXT, \n"
            + "  last_diagnosis_date INT64, \n"
            + "  group_id INTEGER NOT NULL, \n"
            + "  customer_dir_path TEXT NOT NULL, \n"
            + "  skin_type INTEGER, \n"
            + "  last_hair3_diagnosis_date INT64, \n"
            + "  last_hair_diagnosis_date INT64, \n"
            + "  profile_image_data BLOB);\n";    
    
    /**
     * Copies every column except registered_date, last_hair3_diagnosis_date and
     * last_hair_diagnosis_date, which start as NULL and are filled in afterwards from the parsed
     * date map.
     */
    private final static String SQL_COPY_USERINFO_DATA = "INSERT INTO userInfo("
            + "user_id, "
            + "profile_image_path, "
            + "name, "
            + "first_name, "
            + "last_name, "
            + "age, "
            + "gender, "
            + "email, "
            + "memo, "
            + "last_diagnosis_date, "
            + "group_id, "
            + "customer_dir_path, "
            + "skin_type) "
            + "select "
            + "user_id, "
            + "profile_image_path, "
            + "name, "
            + "first_name, "
            + "last_name, "
            + "age, "
            + "gender, "
            + "email, "
            + "memo, "
            + "last_diagnosis_date, "
            + "group_id, "
            + "customer_dir_path, "
            + "skin_type "
            + "from userInfo_1;";
    
    /**
     * Dropped only after the copy, so the old rows are gone once the rebuild finishes.
     */
    private static final String SQL_DROP_USERINFO1_TABLE = "DROP TABLE userInfo_1;";    
    
    private static final String SQL_RENAME_DIAGNOSIS_DATA_TABLE = "ALTER TABLE diagnosisData rename to diagnosisData_1;";
    
    /**
     * Same columns as before, now with diagnosis_date declared INT64 so the parsed millisecond
     * values can be written back.
     */
    private final static String SQL_CREATE_DIAGNOSIS_DATA_TABLE = "CREATE TABLE diagnosisData (\n"
            + "  diagnosis_id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
            + "  diagnosis_date INT64, \n"
            + "  user_id INTEGER, \n"
            + "  diagnosis_type INTEGER, \n"
            + "  diagnosis_data TEXT);\n";    
    
    /**
     * Copies every column, including the old text diagnosis_date;
     * convertDateColumnToIntColumnDiagInfoTable then overwrites it for rows that parsed.
     */
    private final static String SQL_COPY_DIAGNOSIS_DATA = "INSERT INTO diagnosisData("
            + "diagnosis_id, "
            + "diagnosis_date, "
            + "user_id, "
            + "diagnosis_type, "
            + "diagnosis_data) "
            + "select "
            + "diagnosis_id, "
            + "diagnosis_date, "
            + "user_id, "
            + "diagnosis_type, "
            + "diagnosis_data "
            + "from diagnosisData_1;";    
    
    private static final String SQL_DROP_DIAGNOSIS1_TABLE = "DROP TABLE diagnosisData_1;";    

    /**
     * Run only after the old imageManagement rows have been read into memory, because they are the
     * source of the rebuilt table.
     */
    private static final String SQL_DELETE_IMAGEMANAGEMENT = "DROP TABLE imageManagement;";

    /**
     * The export path is used as the database name, so it opens that file; schema version 6 is
     * stamped on it.
     */
    public ExportDBHelper(Context context, String exportDBPath) {
        super(context, exportDBPath, null, 6);
        mContext = context;
    }

    /**
     * Left empty: the file is expected to hold the older tables already, and runExport does the
     * conversion.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Stores the writable handle for every later step; returns false only if getWritableDatabase
     * hands back null.
     */
    public boolean open() throws SQLException {
        mDataBase = getWritableDatabase();
        if (mDataBase == null) {
            return false;
        }
        return true;
    }
    
    /**
     * Left empty, so opening a file with a lower stored version only stamps version 6 and makes no
     * schema change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
        super.close();
    }

    /**
     * Runs the whole conversion on the handle from open(); h receives 1 after the schema steps, 2
     * before the diagnosis-image and the image-management phases, 3 on success, and 4 when
     * cancelled during the image-management phase.
     */
    public void runExport(String exportDBPath, ArrayList<Integer> userIdList, Handler h, ExportTask task) {
        
        // Both statements throw if they have already been applied, so a second run on the same
        // file fails at this point.
        mDataBase.execSQL(SQL_CREATE_DIAG_IMAGE_TABLE);
        mDataBase.execSQL(SQL_ADD_PROFILE_IMAGE_COLUMN);
        
        // A null list keeps and exports every user; a list such as [3, 7] first deletes all other
        // userInfo rows.
        if (userIdList != null) {
            deleteNotInUserInfo(userIdList);
        }
        
        // Both rebuilds must come before the blob phases, since they drop and recreate the tables
        // the later statements write into.
        convertDateColumnToIntColumnUserInfoTable();
        convertDateColumnToIntColumnDiagInfoTable();
        
        // A single Message is reused for every progress step; its obj holds {total, done}, for
        // example {10, 3} after the third of ten profiles.
        h.sendEmptyMessage(1);
        
        ArrayList<ExportProfileImageInfo> profileList = getExportProfileImageInfoList(userIdList);
        Message msg = new Message();
        
        for (int i = 0; i < profileList.size(); i++) {
            // Cancelling here only skips the rest of the profiles; the run goes on with the next
            // phase.
            if (task.isCancelled()) {
                break;
            }
            ExportProfileImageInfo info = profileList.get(i);
            insertProfileImageBlob(info);

            msg.obj = new Integer[]{profileList.size(), (i + 1)};
            task.onProgressUpdate((Integer[])msg.obj);
        }

        // Diagnosis rows are selected by the same user list, so one diagImage row is added for
        // each diagnosis whose JSON parsed.
        h.sendEmptyMessage(2);
        ArrayList<ExportDiagImageInfo> diagList = getExportDiagImageInfoList(userIdList);
        for (int i = 0; i < diagList.size(); i++) {
            if (task.isCancelled()) {
                break;
            }
            ExportDiagImageInfo info = diagList.get(i);
            insertDiagImageBlob(info);

            msg.obj = new Integer[]{diagList.size(), (i + 1)};
            task.onProgressUpdate((Integer[]) msg.obj);
        }
        
        h.sendEmptyMessage(2);
        // The old rows must be read before the drop below, because the rebuilt table starts empty
        // and is filled only from this list.
        ArrayList<ImageManagementItemInfo> imageManagementInfoList = getExportImageManagementInfoList(userIdList);
        
        mDataBase.execSQL(SQL_DELETE_IMAGEMANAGEMENT);
        mDataBase.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
        
        for (int i = 0; i < imageManagementInfoList.size(); i++) {
            // A cancel at this point leaves the rebuilt imageManagement table holding only the
            // rows inserted so far and skips the diagnosis type and JSON rewrite.
            if (task.isCancelled()) {
                h.sendEmptyMessage(4);
                return;
            }
            ImageManagementItemInfo info = imageManagementInfoList.get(i);
            insertImageManagementBlob(info);

            msg.obj = new Integer[]{imageManagementInfoList.size(), (i + 1)};
            task.onProgressUpdate((Integer[]) msg.obj);
        }
        
        // Each map is read right before its update, so the JSON queries see the already shifted diagnosis types
        HashMap<Integer, Integer> diagTypeMap = getDiagTypeFromDiagDataTable();
        updateDiagTypeToDiagData(diagTypeMap);
        HashMap<Integer, String> skinJsonMap = getSkinJsonDiagDataMap();
        updateJsonDiagData(skinJsonMap);
        HashMap<Integer, String> hair2JsonMap = getHair2JsonDiagDataMap();
        updateJsonDiagData(hair2JsonMap);
        HashMap<Integer, String> hair3JsonMap = getHair3JsonDiagDataMap();
        updateJsonDiagData(hair3JsonMap);
        h.sendEmptyMessage(3);
    }
    
    /**
     * Adds one to every stored diagnosis type, e.g. type 0 becomes 1 and type 2 becomes 3; each
     * row is updated by itself, and a failure is logged without stopping the rest.
     */
    private void updateDiagTypeToDiagData(HashMap<Integer, Integer> map) {
        for (int diagId : map.keySet()) {
            int oldType = map.get(diagId).intValue();
            int newType = oldType + 1;
            try {
                ContentValues values = new ContentValues();
                values.put("diagnosis_type", newType);
                // The id is put straight into the WHERE clause; it comes from the diagnosis_id
                // column read earlier.
                mDataBase.update("diagnosisData", values, "diagnosis_id = " + diagId, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Writes each rewritten JSON string back to its diagnosis row; ids missing from the map keep
     * their current data.
     */
    private void updateJsonDiagData(HashMap<Integer, String> map) {
        for (int diagId : map.keySet()) {
            String dataJson = map.get(diagId);
            try {
                ContentValues values = new ContentValues();
                values.put("diagnosis_data", dataJson);
                mDataBase.update("diagnosisData", values, "diagnosis_id = " + diagId, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Rewrites the JSON of every type-1 diagnosis: Result_Ext moves to DiagImagePath and the item
     * name Sensitivity becomes Hemoglobin; the returned map runs from diagnosis_id to the new JSON
     * text.
     */
    private HashMap<Integer, String> getSkinJsonDiagDataMap() {
        HashMap<Integer, String> userDirectories = new HashMap<Integer, String>();
        Cursor cursor = null;
        try {
            String sqlStr = String.format("SELECT * FROM %s WHERE %s=%d;", "diagnosisData", "diagnosis_type", 1);
            cursor = mDataBase.rawQuery(sqlStr, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                    String diagJson = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                    
                    // diagnosis_data must be a JSON array of objects; a row that fails to parse
                    // jumps to the outer catch, which ends the scan, and the map keeps only the
                    // rows already converted.
                    JSONArray array = new JSONArray(diagJson);
                    JSONArray arrayConvert = new JSONArray();
                    
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Log.v("EXPORT", "obj : " + obj.toString(4));
                        String diagImagePath = null;
                        if (obj.has("Result_Ext")) {
                            diagImagePath = obj.getString("Result_Ext");
                            obj.remove("Result_Ext");
                        }
                        // When Result_Ext was absent the value is null, and JSONObject.put with
                        // null removes the key, so no DiagImagePath entry is added.
                        obj.put("DiagImagePath", diagImagePath);
                        // getString throws if an item has no Name, which also ends the scan
                        // through the outer catch.
                        String itemName = obj.getString("Name");
                        if (itemName.equalsIgnoreCase("Sensitivity")) {
                            obj.put("Name", "Hemoglobin");
                        }
                        arrayConvert.put(i, obj);
                        // Stored again after each item, so once the loop ends the entry holds the
                        // complete converted array.
                        userDirectories.put(diagId, arrayConvert.toString());
                    }                    
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userDirectories;
    }
    
    /**
     * Rewrites the JSON of every type-2 diagnosis: the HairLoss item gets its combined score
     * split, and every other item has Result_Ext moved to DiagImagePath.
     */
    private HashMap<Integer, String> getHair2JsonDiagDataMap() {
        HashMap<Integer, String> userDirectories = new HashMap<Integer, String>();
        Cursor cursor = null;
        
        try {
            String sqlStr = String.format("SELECT * FROM %s WHERE %s=%d;", "diagnosisData", "diagnosis_type", 2);
            
            cursor = mDataBase.rawQuery(sqlStr, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                    String diagJson = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                    
                    JSONArray array = new JSONArray(diagJson);
                    JSONArray arrayConvert = new JSONArray();
                    
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String itemName = obj.getString("Name");
                        if (itemName.equalsIgnoreCase("HairLoss")) {
                            obj.remove("Result_Ext");
                            obj.remove("Result_Ext2");
                            // The stored Result packs the stage in the thousands and the
                            // percentage below them; for 3045 the stage is 2 and the percentage
                            // 45.
                            int score = obj.getInt("Result");
                            int stage = (score / 1000) - 1;
                            int persentage = score % 1000;
                            // The percentage is turned into a class through HairConverter and made
                            // zero-based, so it can be written next to the stage in Index.
                            int maleScore = HairConverter.getHairLossClassRevertScore(persentage) - 1;
                            obj.put("Result", persentage);
                            // Index is written only when both parts are non-negative; a Result
                            // below 1000 gives stage -1 and leaves Index out, though Result is
                            // still set to the percentage.
                            if (stage >= 0 && maleScore >= 0) {
                                obj.put("Index", String.format("%d,%d", stage, maleScore));
                            }    
                        } else {
                            // optString with a null fallback gives null when Result_Ext is
                            // missing, and the put below then leaves DiagImagePath unset.
                            String diagImagePath = obj.optString("Result_Ext", null);
                            obj.remove("Result_Ext");
                            obj.put("DiagImagePath", diagImagePath);
                        }
                        arrayConvert.put(i, obj);
                        userDirectories.put(diagId, arrayConvert.toString());
                    }                    
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userDirectories;
    }
    
    /**
     * Same conversion as the type-2 map but for type-3 diagnoses, with one more case that renames
     * the Cuticle item to CuticleStatus after moving its image path.
     */
    private HashMap<Integer, String> getHair3JsonDiagDataMap() {
        HashMap<Integer, String> userDirectories = new HashMap<Integer, String>();
        Cursor cursor = null;
        
        try {
            String sqlStr = String.format("SELECT * FROM %s WHERE %s=%d;", "diagnosisData", "diagnosis_type", 3);
            
            cursor = mDataBase.rawQuery(sqlStr, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                    String diagJson = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                    
                    JSONArray array = new JSONArray(diagJson);
                    JSONArray arrayConvert = new JSONArray();
                    
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String itemName = obj.getString("Name");
                        if (itemName.equalsIgnoreCase("HairLoss")) {
                            obj.remove("Result_Ext");
                            obj.remove("Result_Ext2");
                            // Same split as for type 2: Result 2100 gives stage 1 and percentage
                            // 100.
                            int score = obj.getInt("Result");
                            int stage = (score / 1000) - 1;
                            int persentage = score % 1000;
                            int maleScore = HairConverter.getHairLossClassRevertScore(persentage) - 1;
                            obj.put("Result", persentage);
                            if (stage >= 0 && maleScore >= 0) {
                                obj.put("Index", String.format("%d,%d", stage, maleScore));
                            }    
                        } else if (itemName.equalsIgnoreCase("Cuticle")) {
                            String diagImagePath = obj.optString("Result_Ext", null);
                            obj.remove("Result_Ext");
                            obj.put("DiagImagePath", diagImagePath);
                            obj.put("Name", "CuticleStatus");
                        } else {
                            String diagImagePath = obj.optString("Result_Ext", null);
                            obj.remove("Result_Ext");
                            obj.put("DiagImagePath", diagImagePath);
                        }                        
                        arrayConvert.put(i, obj);
                        userDirectories.put(diagId, arrayConvert.toString());
                    }                    
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userDirectories;
    }    

    /**
     * Reads the type of every diagnosisData row, keyed by diagnosis_id, before any of them is
     * changed, so each row is shifted exactly once.
     */
    private HashMap<Integer, Integer> getDiagTypeFromDiagDataTable() {
        HashMap<Integer, Integer> userDirectories = new HashMap<Integer, Integer>();
        Cursor cursor = null;

        try {
            cursor = mDataBase.query("diagnosisData", null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                    int diagType = cursor.getInt(cursor.getColumnIndex("diagnosis_type"));                    
                    userDirectories.put(diagId, diagType);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userDirectories;
    }
    
    /**
     * Builds one entry per diagnosis, mapping diagImage column names to full image file paths
     * under the owner's image directory; the JSON items decide which columns are filled.
     */
    private ArrayList<ExportDiagImageInfo> getExportDiagImageInfoList(ArrayList<Integer> userIdList) {
        Log.e("TAG", "getExportDiagImageInfoList start");
        HashMap<Integer, String> userDirectories = getUserDirectories();
        Log.e("TAG", "getExportDiagImageInfoList start-1");
        ArrayList<ExportDiagImageInfo> list = new ArrayList<ExportDiagImageInfo>();
        Cursor cursor = null;
        try {
            if (userIdList != null) {
                List<String> userIdStrArr = new ArrayList<String>();
                for (int i = 0; i < userIdList.size(); i++) {
                    userIdStrArr.add(String.valueOf(userIdList.get(i)));
                }
                // Each id becomes its decimal text, so [3, 7] gives "IN (3, 7)"; with no list
                // every diagnosis row is read.
                String sqlStr = String.format(
                        "SELECT * FROM %s WHERE %s IN (%S);", "diagnosisData", "user_id", TextUtils.join(", ", userIdStrArr));
                cursor = mDataBase.rawQuery(sqlStr, null);
            } else {
                cursor = mDataBase.query("diagnosisData", null, null, null, null, null, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                    String jsonStr = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                    // Null when the diagnosis belongs to a user not in userInfo; the joined path
                    // then starts with "null" and makeBlobData finds no file there.
                    String userImageDir = userDirectories.get(userId);
                    try {
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        
                        int length = jsonArray.length();
                        HashMap<String, String> map = new HashMap<String, String>();
                        for (int j = 0; j < length; j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            // Item names are matched ignoring case, and an unmatched name adds
                            // nothing to the map.
                            String name = jsonObject.getString("Name");
                            
                            if ("Sebum_U".equalsIgnoreCase(name)) {
                                // getString throws when ImagePath or Result_Ext is missing, so the
                                // JSONException catch below skips the whole diagnosis and no
                                // diagImage row is added for it.
                                String srcPath = jsonObject.getString("ImagePath");
                                srcPath = userImageDir + File.separator + srcPath;
                                String farPath = jsonObject.getString("Result_Ext");
                                farPath = userImageDir + File.separator + farPath;
                                map.put("sebum_u", srcPath);
                                map.put("sebum_u_diag", farPath);
                            } else if ("Sebum_T".equalsIgnoreCase(name)) {
                                String srcPath = jsonObject.getString("ImagePath");
                                srcPath = userImageDir + File.separator + srcPath;
                                String farPath = jsonObject.getString("Result_Ext");
                                farPath = userImageDir + File.separator + farPath;
                                map.put("sebum_t", srcPath);
                                map.put("sebum_t_diag", farPath);
                            } else if ("Pore".equalsIgnoreCase(name)) {
                                String srcPath = jsonObject.getString("ImagePath");
                                srcPath = userImageDir + File.separator + srcPath;
                                String farPath = jsonObject.getString("Result_Ext");
                                farPath = userImageDir + File.separator + farPath;
                                map.put("pore", srcPath);
                                map.put("pore_diag", farPath);
                            } else if ("Melanin".equalsIgnoreCase(name)) {
                                String srcPath = jsonObject.getString("ImagePath");
                                srcPath = userImageDir + File.separator + srcPath;
                                String farPath = jsonObject.getString("Result_Ext");
                                farPath = userImageDir + File.separator + farPath;
                                map.put("melanin", srcPath);
                                map.put("melanin_diag", farPath);
                            } else if ("Acne".equalsIgnoreCase(name)) {
                                String srcPath = jsonObject.getString("ImagePath");
                                srcPath = userImageDir + File.separator + srcPath;
                                String farPath = jsonObject.getString("Result_Ext");
                                farPath = userImageDir + File.separator + farPath;
                                map.put("acne", srcPath);
                                map.put("acne_diag", farPath);
                            } else if ("Wrinkle".equalsIgnoreCase(name)) {
                                String srcPath = jsonObject.getString("ImagePath");
                                srcPath = userImageDir + File.separator + srcPath;
                                String farPath = jsonObject.getString("Result_Ext");
                                farPath = userImageDir + File.separator + farPath;
                                map.put("wrinkle", srcPath);
                                map.put("wrinkle_diag", farPath);
                            } else if ("Sensitivity".equalsIgnoreCase(name)) {
                                String srcPath = jsonObject.getString("ImagePath");
                                srcPath = userImageDir + File.separator + srcPath;
                                String farPath = jsonObject.getString("Result_Ext");
                                farPath = userImageDir + File.separator + farPath;
                                map.put("hemoglobin", srcPath);
                                map.put("hemoglobin_diag", farPath);
                            } else if ("HairLoss".equalsIgnoreCase(name)) {
                        		// ImagePath2 is read with getString as well, so a HairLoss item
                        		// without it skips the whole diagnosis; an empty string only
                        		// leaves that slot unfilled.
                        		String hairLossImagePath1 = jsonObject.getString("ImagePath");
                        		String hairLossImagePath2 = jsonObject.getString("ImagePath2");
                        		
                        		if (hairLossImagePath1 != null && !TextUtils.isEmpty(hairLossImagePath1)) {
                        			String srcPath = jsonObject.getString("ImagePath");
                        			srcPath = userImageDir + File.separator + srcPath;
	                        		map.put("hair_loss_front", srcPath);
                        		}	                        			                        		
                        		
                        		if (hairLossImagePath2 != null && !TextUtils.isEmpty(hairLossImagePath2)) {
									String srcPath2 = jsonObject.getString("ImagePath2");
									srcPath2 = userImageDir + File.separator + srcPath2;
									map.put("hair_loss_temporal", srcPath2);
                        		}
							} else if ("ScalpStatus".equalsIgnoreCase(name)) {
                        		String srcPath = jsonObject.getString("ImagePath");
                        		srcPath = userImageDir + File.separator + srcPath;
                        		map.put("hair_scalp_status", srcPath);
							} else if ("HairDensity".equalsIgnoreCase(name)) {
                        		String srcPath = jsonObject.getString("ImagePath");
                        		srcPath = userImageDir + File.separator + srcPath;
                        		map.put("hair_density", srcPath);
                        		
                        		String farPath = jsonObject.getString("Result_Ext");
                        		farPath = userImageDir + File.separator + farPath;
                        		map.put("hair_density_diag", farPath);
							} else if ("KeratinOfScalp".equalsIgnoreCase(name)) {
                        		String srcPath = jsonObject.getString("ImagePath");
                        		srcPath = userImageDir + File.separator + srcPath;
                        		map.put("hair_keratin_of_scalp", srcPath);
                        		
                        		String farPath = jsonObject.getString("Result_Ext");
                        		farPath = userImageDir + File.separator + farPath;
                        		map.put("hair_keratin_of_scalp_diag", farPath);
							} else if ("ExposureOfScalp".equalsIgnoreCase(name)) {
                        		String srcPath = jsonObject.getString("ImagePath");
                        		srcPath = userImageDir + File.separator + srcPath;
                        		map.put("hair_exposure_of_scalp", srcPath);
                        		
                        		String farPath = jsonObject.getString("Result_Ext");
                        		farPath = userImageDir + File.separator + farPath;
                        		map.put("hair_exposure_of_scalp_diag", farPath);
							} else if ("HairThickness".equalsIgnoreCase(name)) {
                        		String srcPath = jsonObject.getString("ImagePath");
                        		srcPath = userImageDir + File.separator + srcPath;
                        		map.put("hair_thickness", srcPath);
                        		
                        		String farPath = jsonObject.getString("Result_Ext");
                        		farPath = userImageDir + File.separator + farPath;
                        		map.put("hair_thickness_diag", farPath);
							} else if ("HairPoreStatus".equalsIgnoreCase(name)) {
                        		String srcPath = jsonObject.getString("ImagePath");
                        		srcPath = userImageDir + File.separator + srcPath;
                        		map.put("hair_pore_status", srcPath);
							} else if ("Cuticle".equalsIgnoreCase(name)) {
                        		String srcPath = jsonObject.getString("ImagePath");
                        		srcPath = userImageDir + File.separator + srcPath;
                        		map.put("hair_cuticle_status", srcPath);
							}
                        }
                        // Diagnoses with no matching items are still added, and they get a
                        // diagImage row with only diag_id set.
                        list.add(new ExportDiagImageInfo(diagId, map));
                    } catch (JSONException ex) {
                        Logger.getLogger(DBUtils.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        Log.e("TAG", "getExportDiagImageInfoList end");
        return list;
    }
    
    /**
     * Maps every user_id in userInfo to its image directory, built as the string from
     * Define.USER_IMAGE_DIR() followed directly by the id digits, with no separator added between
     * them.
     */
    private HashMap<Integer, String> getUserDirectories() {
        HashMap<Integer, String> userDirectories = new HashMap<Integer, String>();
        Cursor cursor = null;
        try {
            cursor = mDataBase.query("userInfo", null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String userImageDir = Define.USER_IMAGE_DIR() + cursor.getInt(cursor.getColumnIndex("user_id"));
                    userDirectories.put(userId, userImageDir);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userDirectories;
    }
    
    /**
     * Reads the text dates and names before the rebuild and writes them back after it, because the
     * rebuilt table gets no copy of three of the date columns.
     */
    private void convertDateColumnToIntColumnUserInfoTable() {
        HashMap<Integer, ArrayList> map = getReplaceDateInfoMapCustomerInfo();
        HashMap<Integer, String> userNameMap = getReplaceUserNameMap();
        // Must follow both reads, since the rebuild drops the old table they came from.
        recreateUserInfoTable();
        
        // Users whose dates failed to parse have no entry here, so their registered date and hair
        // dates stay NULL and last_diagnosis_date keeps the copied text.
        for (Integer key : map.keySet()) {
            Log.e("TAG", "key:" + key);
            ArrayList infoList = map.get(key);
            Log.e("TAG", "regDate:" + infoList.get(0));
            Log.e("TAG", "skin diag:" + infoList.get(1));
            Log.e("TAG", "hair2 diag:" + infoList.get(2));
            Log.e("TAG", "hair3 diag:" + infoList.get(3));
            
            try {
                ContentValues values = new ContentValues();
                // The list order is fixed by getReplaceDateInfoMapCustomerInfo: registered, skin,
                // hair2 and hair3 dates, each already a Long in milliseconds.
                values.put("registered_date", (Long) infoList.get(0));
                values.put("last_diagnosis_date", (Long) infoList.get(1));
                values.put("last_hair_diagnosis_date", (Long) infoList.get(2));
                values.put("last_hair3_diagnosis_date", (Long) infoList.get(3));
                mDataBase.update("userInfo", values, "user_id = " + key, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        
        for (Integer key : userNameMap.keySet()) {
            String userName = userNameMap.get(key);
            
            try {
                ContentValues values = new ContentValues();
                // Decodes URL encoding in the stored name, so "a+b%21" becomes "a b!"; a decode
                // failure throws an exception that this SQLException catch does not handle.
                values.put("name", URLDecoder.decode(userName));
                mDataBase.update("userInfo", values, "user_id = " + key, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Parses every diagnosis date first, then rebuilds the table and writes each parsed value back
     * by id.
     */
    private void convertDateColumnToIntColumnDiagInfoTable() {
        HashMap<Integer, Long> map = getReplaceDateInfoMapDiagInfo();
        recreateDiagInfoTable();
        
        for (Integer key : map.keySet()) {
            Log.e("TAG", "key:" + key);
            Long dataLong = map.get(key);
            
            try {
                ContentValues values = new ContentValues();
                values.put("diagnosis_date", dataLong);
                mDataBase.update("diagnosisData", values, "diagnosis_id = " + key, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Rename, create, copy, drop: the copy needs the renamed table and the new one at the same
     * time, and the drop must come last or the rows would be lost.
     */
    private void recreateUserInfoTable() {
        mDataBase.execSQL(SQL_RENAME_USER_INFO_TABLE);
        mDataBase.execSQL(SQL_CREATE_USERINFO_TABLE);
        mDataBase.execSQL(SQL_COPY_USERINFO_DATA); 
        mDataBase.execSQL(SQL_DROP_USERINFO1_TABLE);
    }
    
    /**
     * Same four steps as recreateUserInfoTable, applied to diagnosisData.
     */
    private void recreateDiagInfoTable() {
        mDataBase.execSQL(SQL_RENAME_DIAGNOSIS_DATA_TABLE);
        mDataBase.execSQL(SQL_CREATE_DIAGNOSIS_DATA_TABLE);
        mDataBase.execSQL(SQL_COPY_DIAGNOSIS_DATA);
        mDataBase.execSQL(SQL_DROP_DIAGNOSIS1_TABLE);
    }
    
    /**
     * Collects each user's stored name, keyed by user_id, so it can be decoded and written back
     * after the rebuild.
     */
    private HashMap<Integer, String> getReplaceUserNameMap() {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        Cursor cursor = null;
        try {
            cursor = mDataBase.query("userInfo", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    Log.e("TAG", "userName:" + name);
                    map.put(userId, name);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }
    
    /**
     * Parses the four text dates of each user with the pattern yyyy-MM-dd HH:mm:ss in the device's
     * default time zone, returning [registered, skin, hair2, hair3] as epoch milliseconds per
     * user_id.
     */
    private HashMap<Integer, ArrayList> getReplaceDateInfoMapCustomerInfo() {
        HashMap<Integer, ArrayList> map = new HashMap<Integer, ArrayList>();
        Cursor cursor = null;
        SimpleDateFormat sdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            cursor = mDataBase.query("userInfo", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String regDate = cursor.getString(cursor.getColumnIndex("registered_date"));
                    String skinDiagDate = cursor.getString(cursor.getColumnIndex("last_diagnosis_date"));
                    String hair2DiagDate = cursor.getString(cursor.getColumnIndex("last_hair_diagnosis_date"));
                    String hair3DiagDate = cursor.getString(cursor.getColumnIndex("last_hair3_diagnosis_date"));
                    try {
                    
                    Log.e("TAG", "regDate:" + regDate);
                    Log.e("TAG", "skinDiagDate:" + skinDiagDate);
                    Log.e("TAG", "hair2DiagDate:" + hair2DiagDate);
                    Log.e("TAG", "hair3DiagDate:" + hair3DiagDate);
                    
                    // A NULL column stays 0, so a user with no hair diagnosis gets 0 in that slot
                    // and not NULL.
                    long regDateLong = 0;
                    long skinDiagDateLong = 0;
                    long hair2DiagDateLong = 0;
                    long hair3DiagDateLong = 0;
                    
                    if (regDate != null) {
                        regDateLong = sdate.parse(regDate).getTime();
                    }
                    
                    if (skinDiagDate != null) {
                        skinDiagDateLong = sdate.parse(skinDiagDate).getTime();
                    }
                    
                    if (hair2DiagDate != null) {
                        hair2DiagDateLong = sdate.parse(hair2DiagDate).getTime();
                    }
                    
                    if (hair3DiagDate != null) {
                        hair3DiagDateLong = sdate.parse(hair3DiagDate).getTime();
                    }
                    
                    ArrayList list = new ArrayList();
                    list.add(regDateLong);
                    list.add(skinDiagDateLong);
                    list.add(hair2DiagDateLong);
                    list.add(hair3DiagDateLong);
                    
                    map.put(userId, list);
                    Log.e("TAG", "convert regDate:" + regDateLong);
                    Log.e("TAG", "convert skinDiagDateLong:" + skinDiagDateLong);
                    Log.e("TAG", "convert hair2DiagDateLong:" + hair2DiagDateLong);
                    Log.e("TAG", "convert hair3DiagDateLong:" + hair3DiagDateLong);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }
    
    /**
     * Parses each diagnosis_date with the same pattern, keyed by diagnosis_id; NULL gives 0, and a
     * row that fails to parse is left out.
     */
    private HashMap<Integer, Long> getReplaceDateInfoMapDiagInfo() {
        HashMap<Integer, Long> map = new HashMap<Integer, Long>();
        Cursor cursor = null;
        SimpleDateFormat sdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        try {
            cursor = mDataBase.query("diagnosisData", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                    String regDate = cursor.getString(cursor.getColumnIndex("diagnosis_date"));
                    try {
                    Log.e("TAG", "regDate:" + regDate);
                    long regDateLong = 0;
                    
                    if (regDate != null) {
                        regDateLong = sdate.parse(regDate).getTime();
                    }
                    
                    map.put(diagId, regDateLong);
                    Log.e("TAG", "convert regDate:" + regDateLong);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }
    
    /**
     * Builds "DELETE from userInfo where user_id NOT IN (3, 7);" for ids [3, 7]; only userInfo is
     * cut down here, and other tables are filtered by the same list when they are read.
     */
    private void deleteNotInUserInfo(ArrayList<Integer> userIdList) {
        List<String> userIdStrArr = new ArrayList<String>();
        for (int i = 0; i < userIdList.size(); i++) {
            userIdStrArr.add(String.valueOf(userIdList.get(i)));
        }
        String sqlStr = String.format(
                "DELETE from %s where %s NOT IN (%s);", "userInfo", "user_id", TextUtils.join(", ", userIdStrArr));
        mDataBase.execSQL(sqlStr);
    }
    
    /**
     * Puts the profile picture file into the user's profile_image_data column with a statement
     * compiled for that one user.
     */
    private void insertProfileImageBlob(ExportProfileImageInfo info) {
        Log.e("TAG", "insertProfileImageBlob start");
        String sqlStr = String.format(
                "UPDATE userInfo set profile_image_data = ? where user_id = %d;", info.getUserId());

        SQLiteStatement insertStmt;
        try {
            insertStmt = mDataBase.compileStatement(sqlStr);
            insertStmt.clearBindings();
            InputStream inputStream;
            String imagePath = info.getImagePath();
            // With no path or no file the parameter stays unbound after clearBindings, and the
            // update writes NULL.
            if (imagePath != null) {
                File file = new File(imagePath);
                if (file.exists()) {
                    inputStream = new FileInputStream(imagePath);
                    // The buffer is sized from file.length() and filled by one read call, which
                    // holds the whole file in memory.
                    byte[] array = new byte[(int) file.length()];
                    inputStream.read(array);
                    insertStmt.bindBlob(1, array);
                    inputStream.close();
                }
            }
            insertStmt.executeUpdateDelete();
            insertStmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Log.e("TAG", "insertProfileImageBlob end");
    }
    
    /**
     * Inserts one diagImage row; parameter 1 is the diagnosis id and 2 to 28 follow the column
     * list, each filled from the path stored under that column's name.
     */
    private void insertDiagImageBlob(ExportDiagImageInfo info) {
        String sqlStr = String.format("INSERT INTO diagImage (diag_id, sebum_u, sebum_t, sebum_u_diag, "
                + "sebum_t_diag, pore, pore_diag, melanin, melanin_diag, acne, acne_diag, wrinkle, wrinkle_diag, "
                + "hemoglobin, hemoglobin_diag, hair_loss_front, hair_loss_temporal, hair_scalp_status, "
                + "hair_density, hair_density_diag, hair_keratin_of_scalp, hair_keratin_of_scalp_diag, "
                + "hair_exposure_of_scalp, hair_exposure_of_scalp_diag, hair_thickness, "
                + "hair_thickness_diag, hair_pore_status, hair_cuticle_status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        
        SQLiteStatement insertStmt;
        try {
            insertStmt = mDataBase.compileStatement(sqlStr);
            insertStmt.clearBindings();
            insertStmt.bindLong(1, info.getDiagId());
            HashMap<String, String> map = info.getMap();
            // A missing map key passes null, and makeBlobData then leaves that slot unbound, so
            // the column is stored as NULL.
            makeBlobData(insertStmt, map.get("sebum_u"), 2);
            makeBlobData(insertStmt, map.get("sebum_t"), 3);
            makeBlobData(insertStmt, map.get("sebum_u_diag"), 4);
            makeBlobData(insertStmt, map.get("sebum_t_diag"), 5);
            makeBlobData(insertStmt, map.get("pore"), 6);
            makeBlobData(insertStmt, map.get("pore_diag"), 7);
            makeBlobData(insertStmt, map.get("melanin"), 8);
            makeBlobData(insertStmt, map.get("melanin_diag"), 9);
            makeBlobData(insertStmt, map.get("acne"), 10);
            makeBlobData(insertStmt, map.get("acne_diag"), 11);
            makeBlobData(insertStmt, map.get("wrinkle"), 12);
            makeBlobData(insertStmt, map.get("wrinkle_diag"), 13);
            makeBlobData(insertStmt, map.get("hemoglobin"), 14);
            makeBlobData(insertStmt, map.get("hemoglobin_diag"), 15);
            makeBlobData(insertStmt, map.get("hair_loss_front"), 16);
            makeBlobData(insertStmt, map.get("hair_loss_temporal"), 17);
            makeBlobData(insertStmt, map.get("hair_scalp_status"), 18);
            makeBlobData(insertStmt, map.get("hair_density"), 19);
            makeBlobData(insertStmt, map.get("hair_density_diag"), 20);
            makeBlobData(insertStmt, map.get("hair_keratin_of_scalp"), 21);
            makeBlobData(insertStmt, map.get("hair_keratin_of_scalp_diag"), 22);
            makeBlobData(insertStmt, map.get("hair_exposure_of_scalp"), 23);
            makeBlobData(insertStmt, map.get("hair_exposure_of_scalp_diag"), 24);
            makeBlobData(insertStmt, map.get("hair_thickness"), 25);
            makeBlobData(insertStmt, map.get("hair_thickness_diag"), 26);
            makeBlobData(insertStmt, map.get("hair_pore_status"), 27);
            makeBlobData(insertStmt, map.get("hair_cuticle_status"), 28);
            
            insertStmt.executeInsert();
            insertStmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes one image-management row in the new layout, with the date already in milliseconds.
     */
    private void insertImageManagementBlob(ImageManagementItemInfo info) {
        String sqlStr = String.format("INSERT INTO imageManagement (user_id, date, mode_name, image, diagnosis_type) VALUES (?,?,?,?,?)");
        
        SQLiteStatement insertStmt;
        try {
            insertStmt = mDataBase.compileStatement(sqlStr);
            insertStmt.clearBindings();
            insertStmt.bindLong(1, info.getUserId());
            insertStmt.bindLong(2, info.getTime());
            insertStmt.bindString(3, info.getModeName());
            // The type is raised by one so it matches the shift applied to diagnosisData; binding
            // order does not matter because every slot is set by index.
            insertStmt.bindLong(5, info.getDiagType() + 1);
            makeBlobData(insertStmt, info.getFilePath(), 4);
            
            insertStmt.executeInsert();
            insertStmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Binds the file at path as a BLOB at index; a null path, a missing file or a read error
     * leaves that parameter unbound, which stores NULL.
     */
    private void makeBlobData(SQLiteStatement insertStmt, String path, int index) {
        InputStream inputStream;
        if (path != null) {
            try {
                Log.e("TAG", "inset file:" + path);
                File file = new File(path);
                if (file.exists()) {
                    Log.e("TAG", "inset file exist");
                    inputStream = new FileInputStream(path);
                    byte[] array = new byte[(int) file.length()];
                    inputStream.read(array);
                    insertStmt.bindBlob(index, array);
                    inputStream.close();
                } else {
                    Log.e("TAG", "inset file not exist");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads the old imageManagement rows for the chosen users, turning each text date into
     * milliseconds and each image_path into a full path under the owner's directory.
     */
    private ArrayList<ImageManagementItemInfo> getExportImageManagementInfoList(ArrayList<Integer> userIdList) {
        HashMap<Integer, String> userDirectories = getUserDirectories();
        ArrayList<ImageManagementItemInfo> list = new ArrayList<ImageManagementItemInfo>();
        Cursor cursor = null;
        try {
            String sqlStr;
            if (userIdList == null) {
                sqlStr = String.format("SELECT * FROM %s;", "imageManagement");
            } else {
                List<String> userIdStrArr = new ArrayList<String>();
                for (int i = 0; i < userIdList.size(); i++) {
                    userIdStrArr.add(String.valueOf(userIdList.get(i)));
                }
                sqlStr = String.format("SELECT * FROM %s WHERE %s IN (%s);", "imageManagement",
                        "user_id", TextUtils.join(", ", userIdStrArr));
            }
            cursor = mDataBase.rawQuery(sqlStr, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                    // Reads columns of the older table layout; a row that fails, for example on a
                    // date that does not parse, is skipped by the inner catch while the others go
                    // on.
                    int imagemanagement_id = cursor.getInt(cursor.getColumnIndex("imagemanagement_id"));
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String dateStr = cursor.getString(cursor.getColumnIndex("date"));
                    long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr).getTime();
                    
                    String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
                    String modeName = cursor.getString(cursor.getColumnIndex("mode_name"));
                    int diagType = cursor.getInt(cursor.getColumnIndex("diagnosis_type"));
                    String userImageDir = userDirectories.get(userId);
                    
                    // As with diagnosis images, a user missing from userInfo yields a path
                    // starting with "null" that matches no file.
                    list.add(new ImageManagementItemInfo(imagemanagement_id, userId, userImageDir + File.separator + imagePath, time, modeName, diagType));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
    
    /**
     * Lists the user_id and stored profile_image_path of every chosen user; the path is used as it
     * is, with no user directory added in front.
     */
    private ArrayList<ExportProfileImageInfo> getExportProfileImageInfoList(ArrayList<Integer> userIdList) {
        Log.e("TAG", "getExportProfileImageInfoList start");
        ArrayList<ExportProfileImageInfo> list = new ArrayList<ExportProfileImageInfo>();
        Cursor cursor = null;
        try {
            String sqlStr;
            if (userIdList == null) {
                sqlStr = String.format("SELECT * FROM %s;", "userInfo");
            } else {
                List<String> userIdStrArr = new ArrayList<String>();
                for (int i = 0; i < userIdList.size(); i++) {
                    userIdStrArr.add(String.valueOf(userIdList.get(i)));
                }
                sqlStr = String.format("SELECT * FROM %s WHERE %s IN (%s);", "userInfo",
                        "user_id", TextUtils.join(", ", userIdStrArr));
            }
            Log.e("TAG", "getExportProfileImageInfoList sqlStr:" + sqlStr);
            
            cursor = mDataBase.rawQuery(sqlStr, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String imagePath = cursor.getString(cursor.getColumnIndex("profile_image_path"));
                    
                    list.add(new ExportProfileImageInfo(userId, imagePath));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        	Log.e("TAG", "getExportProfileImageInfoList Exception before");
            ex.printStackTrace();
            Log.e("TAG", "getExportProfileImageInfoList Exception after");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        Log.e("TAG", "getExportProfileImageInfoList end");
        return list;
    }
    
    /**
     * Holds one diagnosis id and the map from diagImage column names to full file paths, as built
     * by getExportDiagImageInfoList and read by insertDiagImageBlob.
     */
    private class ExportDiagImageInfo {
        int diagId;
        HashMap<String, String> map;

        public ExportDiagImageInfo(int id, HashMap<String, String> map) {
            diagId = id;
            this.map = map;
        }

        public int getDiagId() {
            return diagId;
        }

        public HashMap<String, String> getMap() {
            return map;
        }
    }
    
    /**
     * Pairs a user id with the profile image path read from userInfo; the path may be null, and
     * the column is then set to NULL.
     */
    private class ExportProfileImageInfo {
        int userId;
        String imagePath;

        public ExportProfileImageInfo(int id, String path) {
            userId = id;
            imagePath = path;
        }

        public int getUserId() {
            return userId;
        }

        public String getImagePath() {
            return imagePath;
        }
    }
}
