/*
 * Reads an SQLite database file given by path, turning groupInfo, userInfo, diagnosisData and
 * imageManagement rows into info objects and writing the image blobs of diagImage and
 * imageManagement to files. open() must run first: it sets the database handle and a fresh
 * ImportDBShareData whose four maps tie the steps together. The id and directory maps come in
 * through the setters, the diagnosis list readers add each diagnosis's date-time folder name, and
 * the blob writers read these maps to pick rows and target folders. Most failures are caught and
 * printed, so callers get empty lists, zero or null instead of exceptions.
 */
package com.talvatia.lite.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.lite.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance wraps one database file. close() releases it, and the maps in importShareData live
 * until the next open() or until a setter replaces them.
 */
public class ImportDBHelper extends SQLiteOpenHelper {

    /**
     * Needed by the SkinDiagnosisInfo and HairDiagnosisInfo constructors, and to look up fallback
     * drawables by name in importDiagImageBlob.
     */
    private final Context mContext;
    /**
     * Null until open(). Queries made before that throw NullPointerException, which most readers
     * catch, so they return their empty default.
     */
    private SQLiteDatabase mDataBase;

    /**
     * Rows counted for progress across calls. Only importDiagImageBlobPart9 increments it, once
     * per row including rows it skips, while importDiagImageBlob and importDiagImageBlobPart1
     * report its current value. The value is kept for the life of the helper, so later passes
     * start from the earlier total.
     */
    private int importDiagImageCount = 0;

    /**
     * Created by open(). It holds idMap (source user_id to the id used as a dirMap key), dirMap
     * (that id to a directory path), diagIdMap (diagnosis id to a dirMap key) and diagDirMap
     * (diagnosis id to a yyyyMMdd_HHmmss folder name).
     */
    private ImportDBShareData importShareData;

	/**
	 * The file path is passed as the helper's database name, so the helper opens that file.
	 * apkVersionCode is the version checked against the file's stored version.
	 */
	public ImportDBHelper(Context context, String filePath, int apkVersionCode) {
		super(context,filePath,null,apkVersionCode);
		mContext = context;
	}

	/**
	 * Creates no tables, because the helper only reads a schema already in the file. When the file
	 * lacks the expected tables, the readers end in their catch blocks and return empty defaults.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//nothing
	}

	/**
	 * No migration: a version mismatch leaves the schema as it is, and the readers look up columns
	 * by name in whatever the file holds.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//nothing
	}

	/**
	 * Must come before every other call, including the set*Map methods, which dereference
	 * importShareData. getReadableDatabase can throw an SQLException when the file cannot be
	 * opened, and that is not caught here.
	 */
	public boolean open() throws SQLException {
        this.mDataBase = getReadableDatabase();

        // Each call replaces the share data with empty maps, so maps handed over before a second
        // open() are dropped and must be set again.
        importShareData = new ImportDBShareData();
        importShareData.setDiagDirMap(new HashMap<Integer, String>());
        importShareData.setDiagIdMap(new HashMap<Integer, Integer>());
        importShareData.setDirMap(new HashMap<Integer, String>());
        importShareData.setIdMap(new HashMap<Integer, Integer>());

		return this.mDataBase != null;
	}

	/**
	 * Closes the handle opened by open() before the superclass closes its own reference. The maps
	 * are left untouched.
	 */
	@Override
	public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
		super.close();
	}

    /**
     * Reads every groupInfo row into a GroupInfo with 0 as its third argument. On an error partway
     * through, the rows read so far are still returned. An empty table or a failed query gives an
     * empty list.
     */
    public ArrayList<GroupInfo> getImportDBGroupInfoList() {
        ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String sQuery = String.format("SELECT * FROM %s;", "groupInfo");

            cursor = this.mDataBase.rawQuery(sQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // getColumnIndex returns -1 for a missing column, and reading index -1 throws,
                    // which the catch below turns into the partial result.
                    int nGroupId  = cursor.getInt(cursor.getColumnIndex("group_id"));
                    String sGroupName = cursor.getString(cursor.getColumnIndex("group_name"));

                    GroupInfo groupInfo = new GroupInfo(nGroupId, sGroupName, 0);
                    groupInfoList.add(groupInfo);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return groupInfoList;
    }

    /**
     * Counts diagImage rows. Any failure, including a null cursor reaching moveToFirst, ends in
     * the catch and returns 0.
     */
    public int getDiagCount() {
        Cursor cursor = null;

        try {
            String query = "SELECT COUNT(*) FROM diagImage;";

            cursor = this.mDataBase.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                // The return runs the finally block first, so the cursor is closed after the count
                // is read.
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return 0;
    }

    /**
     * Same pattern as getDiagCount, for imageManagement. A result of 0 means either an empty table
     * or a failed query.
     */
    public int getImageManagementCount() {
        Cursor cursor = null;

        try {
            String query = "SELECT COUNT(*) FROM imageManagement;";

            cursor = this.mDataBase.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return 0;
    }

    /**
     * Returns the profile_image_data blob of the first userInfo row with this user_id. It returns
     * null when no row matches, the column holds NULL, or the query fails. The id is formatted
     * with %d, so only an integer reaches the SQL text.
     */
    public byte[] getProfileImageBlob(int nUserid) {
        Cursor cursor = null;

        try {
            String sQuery = String.format("SELECT * FROM %s where user_id=%d;", "userInfo", nUserid);
            cursor = this.mDataBase.rawQuery(sQuery, null);

            if (cursor != null && cursor.moveToFirst()) {

                return cursor.getBlob(cursor.getColumnIndex("profile_image_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * image management table
     */
    public ArrayList<ImageManagementItemInfo> getImportImageManagementList() {
        // Builds one ImageManagementItemInfo per imageManagement row without reading the image
        // column. The relative path it stores, ImageManagement/<mode_name>_<date>.png, is the same
        // name importImageManagementBlob writes, so both must keep the same pattern and time zone.
        ArrayList<ImageManagementItemInfo> imageManagementItemList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String sQuery = String.format("SELECT * FROM %s;", "imageManagement");

            cursor = this.mDataBase.rawQuery(sQuery, null);
            // Formats in the device's default time zone, the same as the writer in
            // importImageManagementBlob, so the names produced here and there agree on one device.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int nUserid = cursor.getInt(cursor.getColumnIndex("user_id"));
                    long nImageDate = cursor.getLong(cursor.getColumnIndex("date"));
                    // Stored types are shifted down by one: a stored 1 becomes 0 in the item.
                    int nDiagType = cursor.getInt(cursor.getColumnIndex("diagnosis_type")) - 1;
                    String sModeName = cursor.getString(cursor.getColumnIndex("mode_name"));

                    // Example: mode_name "Pore" gives "ImageManagement", a separator, "Pore_", the
                    // date in yyyyMMdd_HHmmss form and ".png". The item gets id -1.
                    String filePath = String.format("%s%s%s_%s.png", "ImageManagement", File.separator, sModeName, dateFormat.format(new Date(nImageDate)));
                    ImageManagementItemInfo item = new ImageManagementItemInfo(-1, nUserid, filePath, nImageDate, sModeName, nDiagType);
                    imageManagementItemList.add(item);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return imageManagementItemList;
    }

    /**
     * Writes each imageManagement image blob to <user
     * directory>/ImageManagement/<mode_name>_<yyyyMMdd_HHmmss>.png, matching the paths
     * getImportImageManagementList builds. It skips rows whose user_id has no idMap entry, whose
     * mapped id has no dirMap entry, or whose name resolves outside the ImageManagement folder.
     * Progress starts at 0 and rises by one per row, skipped rows included.
     */
    public void importImageManagementBlob(Handler handler, int totalCount, ImportTask importTask) {
        // Message 5 is sent once here and once more when the table has at least one row.
        handler.sendEmptyMessage(5);
        importTask.onProgressUpdate(totalCount, 0);

        Cursor cursor = null;
        try {
            cursor = this.mDataBase.rawQuery("SELECT * FROM imageManagement;", null);
            if (cursor != null && cursor.moveToFirst()) {
                handler.sendEmptyMessage(5);

                int count = 0;
                do {
                    // The count rises before any skip check, so reported progress equals rows
                    // visited, not files written.
                    count++;
                    importTask.onProgressUpdate(totalCount, count);

                    int nUserid = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String sModeName = cursor.getString(cursor.getColumnIndex("mode_name"));
                    long nImageDate = cursor.getLong(cursor.getColumnIndex("date"));

                    if (importShareData.getIdMap().get(nUserid) == null) {
                        // In a do-while, continue jumps to the loop condition, so moveToNext and
                        // the interrupt check still run and the loop moves to the next row.
                        continue;
                    }
                    int userId = importShareData.getIdMap().get(nUserid);
                    if (importShareData.getDirMap().get(userId) == null) {
                        continue;
                    }

                    String path = importShareData.getDirMap().get(userId);
                    String active_path = path + File.separator + "ImageManagement";
                    File file = new File(active_path);
                    // Creates the ImageManagement folder for this user on every row. When the
                    // folder already exists, mkdirs just returns false.
                    file.mkdirs();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    // The file name pattern must stay equal to the one in
                    // getImportImageManagementList, including the date pattern on the line above.
                    String filePath = String.format("%s"+ File.separator+"%s_%s.png", "ImageManagement", sModeName, dateFormat.format(new Date(nImageDate)));

                    File targetFile = new File(path+File.separator+filePath);
                    // mode_name comes from the file, so a value such as "../x" would place the
                    // file outside ImageManagement. The canonical-path check skips such rows.
                    if (!isInsideDirectory(file, targetFile)) {
                        continue;
                    }

                    //save image file
                    byte[] imBlob = cursor.getBlob(cursor.getColumnIndex("image"));
                    // A NULL image column writes nothing. An IOException from the write reaches
                    // the outer catch and ends the loop, so later rows are not written.
                    bytesToFile(imBlob, path+File.separator+filePath);

                } while (cursor.moveToNext()
                    && !Thread.currentThread().isInterrupted()
                    );

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    }

	/**
	 * Reads diagnosisData rows with diagnosis_type 1 into SkinDiagnosisInfo objects. For each row
	 * it first records diagnosis_id against its yyyyMMdd_HHmmss folder name in diagDirMap, which
	 * the blob writers use later. It then parses diagnosis_data, a JSON array of objects with Name
	 * and Result, into scores and relative image paths. The user id passed on is the idMap value
	 * for the row's user_id, so setIdMap must come before this call.
	 */
	public ArrayList<SkinDiagnosisInfo> getImportSkinDiagnosisList() {
        ArrayList<SkinDiagnosisInfo> skinDiagData = new ArrayList<SkinDiagnosisInfo>();
        Cursor cursor = null;

        try {
            String sQuery = String.format("SELECT * FROM %s where %s=%d;", "diagnosisData"
                    , "diagnosis_type"
                    , 1);

            cursor = this.mDataBase.rawQuery(sQuery, null);

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int diag_id = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                    int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
                    long diagDate = cursor.getLong(cursor.getColumnIndex("diagnosis_date"));
                    Log.e("TAG", "getImportSkinDiagnosisList date:" + diagDate);

                    String data = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                    // Scores stay 0 and file paths stay null for any measurement that is missing
                    // from the JSON or lost to a parse error. Hydration never gets a file.
                    int Hydration = 0;
                    int Sebum_U = 0;
                    int Sebum_T = 0;
                    int Pore = 0;
                    int Melanin = 0;
                    int Acne = 0;
                    int Wrinkle = 0;
                    int Hemoglobin = 0;

					String fileSebum_U = null;
					String fileSebum_T = null;
					String filePore = null;
					String fileMelanin = null;
					String fileAcne = null;
					String fileWrinkle = null;
					String fileSensitivity = null;

					String fileDiagSebum_U = null;
					String fileDiagSebum_T = null;
					String fileDiagPore = null;
					String fileDiagMelanin = null;
					String fileDiagAcne = null;
					String fileDiagWrinkle = null;
					String fileDiagSensitivity = null;

					String stringDateTime = dateFormat.format(new Date(diagDate));
					// The folder name has only second precision, so two diagnoses taken in the
					// same second share a folder. The entry is written before parsing, so it
					// exists even when the JSON fails.
					importShareData.getDiagDirMap().put(diag_id, stringDateTime);

                    try {
						// Paths are relative to the user directory. For example, Pore gives
						// "<yyyyMMdd_HHmmss>/Pore.png" and "<yyyyMMdd_HHmmss>/Pore_diag.png", the
						// names importDiagImageBlobPart2 writes.
						String path = stringDateTime + File.separator;

						JSONArray ja = new JSONArray(data);
                        for(int i = 0; i< ja.length() ; i++){
                            JSONObject jo = ja.getJSONObject(i);
                            // getString and getInt throw JSONException when Name or Result is
                            // absent. That stops parsing for this row only and keeps the values
                            // set so far.
                            String name = jo.getString("Name");

                            // Names match without regard to case, and an unknown Name is ignored.
                            if(name.equalsIgnoreCase("Hydration")){
                                Hydration = jo.getInt("Result");
                            }
                            else if(name.equalsIgnoreCase("Sebum_U")){
                                Sebum_U = jo.getInt("Result");
								fileSebum_U = path + "Sebum_U.png";
								fileDiagSebum_U = path + "Sebum_U_diag.png";
                            }
                            else if(name.equalsIgnoreCase("Sebum_T")){
                                Sebum_T = jo.getInt("Result");
								fileSebum_T = path + "Sebum_T.png";
								fileDiagSebum_T = path + "Sebum_T_diag.png";
                            }
                            else if(name.equalsIgnoreCase("Pore")){
                                Pore = jo.getInt("Result");
								filePore = path + "Pore.png";
								fileDiagPore = path + "Pore_diag.png";
                            }
                            else if(name.equalsIgnoreCase("Melanin")){
                                Melanin = jo.getInt("Result");
								fileMelanin = path + "Melanin.png";
								fileDiagMelanin = path + "Melanin_diag.png";
                            }
                            else if(name.equalsIgnoreCase("Acne")){
                                Acne = jo.getInt("Result");
								fileAcne = path + "Acne.png";
								fileDiagAcne = path + "Acne_diag.png";
                            }
                            else if(name.equalsIgnoreCase("Wrinkle")){
                                Wrinkle = jo.getInt("Result");
								fileWrinkle = path + "Wrinkle.png";
								fileDiagWrinkle = path + "Wrinkle_diag.png";
                            }
                            else if(name.equalsIgnoreCase("Hemoglobin")){
                                // Hemoglobin is stored under the Sensitivity file names, matching
                                // what importDiagImageBlobPart5 writes from the hemoglobin
                                // columns.
                                Hemoglobin = jo.getInt("Result");
								fileSensitivity = path + "Sensitivity.png";
								fileDiagSensitivity = path + "Sensitivity_diag.png";
                            }
                        }

                    } catch(JSONException ex){
                        // The catch sits inside the row loop, so a bad JSON string still adds the
                        // row with whatever was parsed.
                        Logger.getLogger(DBUtils.class.getName()).log(Level.SEVERE, null, ex);
                    }

					// These checks only log; the constructor call below still reads
					// importShareData.getIdMap().
					if (importShareData != null) {
						if (importShareData.getIdMap() == null) {
							Log.e("TAG", "import share id map is null");
						}
					} else {
						Log.e("TAG", "import share data is null");
					}

					Log.e("TAG", "userID:" + user_id);

					SkinDiagnosisInfo diagnosisInfo = new SkinDiagnosisInfo(mContext, diag_id, importShareData.getIdMap().get(user_id), diagDate,
							Hydration,
							Sebum_U,
							Sebum_T,
							Pore,
							Melanin,
							Acne,
							Wrinkle,
							Hemoglobin,
							fileSebum_U,fileSebum_T,filePore,fileMelanin,fileAcne,fileWrinkle,fileSensitivity,
							fileDiagSebum_U,fileDiagSebum_T,fileDiagPore,fileDiagMelanin,fileDiagAcne,fileDiagWrinkle,fileDiagSensitivity);
					skinDiagData.add(diagnosisInfo);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

		return skinDiagData;
	}

	/**
	 * Replaces the user-id map, keyed by user_id values from this file. importShareData exists
	 * only after open(), so calling any setter first throws NullPointerException.
	 */
	public void setIdMap(HashMap<Integer, Integer> map) {
		importShareData.setIdMap(map);
	}

	/**
	 * Replaces the map from a mapped user id to the directory that the blob writers put files
	 * under.
	 */
	public void setDirMap(HashMap<Integer, String> map) {
		importShareData.setDirMap(map);
	}

	/**
	 * Replaces the diagnosis-id to user-id map. Every diagImage writer skips a diagnosis that is
	 * absent here.
	 */
	public void setDiagIdMap(HashMap<Integer, Integer> map) {
		importShareData.setDiagIdMap(map);
	}

	/**
	 * Replaces the folder-name map. The diagnosis list readers then add to whichever map is set.
	 */
	public void setDiagDirMap(HashMap<Integer, String> map) {
		importShareData.setDiagDirMap(map);
	}

	/**
	 * Exposes the live map, which the diagnosis list readers fill with folder names.
	 */
	public HashMap<Integer, String> getDiagDirMap() {
		return importShareData.getDiagDirMap();
	}

	/**
	 * diagImage table
	 */
	public void importDiagImageBlob(Handler handler, int totalCount, ImportTask importTask, String fieldName, String diagName, String suffix) {
        // Generic writer for one diagImage column and an optional paired diag column. fieldName
        // and diagName are joined into the SQL text, so they must be column names chosen by code.
        // For each row whose diag_id is in diagIdMap, it writes <user dir>/<folder>/<suffix>.png
        // and, when diagName is given, <suffix>_diag.png. A NULL diag blob for the keratin or
        // exposure scalp columns is replaced by a bundled drawable picked from the diagnosis JSON.
        Cursor cursor = null;
        try {
			// isEmpty treats null and "" alike; either one gives the two-column query.
			if (TextUtils.isEmpty(diagName)) {
				cursor = this.mDataBase.rawQuery("SELECT diag_id, " + fieldName + " FROM diagImage;", null);
			}
			else {
				cursor = this.mDataBase.rawQuery("SELECT diag_id, " + fieldName + ", " + diagName + " FROM diagImage;", null);
			}

			// Progress is reported once, with the shared counter. This method never changes the
			// counter.
			handler.sendEmptyMessage(5);
			importTask.onProgressUpdate(totalCount, importDiagImageCount);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int diag_id = cursor.getInt(cursor.getColumnIndex("diag_id"));

                    if (importShareData.getDiagIdMap().get(diag_id) != null) {
                        int userId = importShareData.getDiagIdMap().get(diag_id);
                        String path = importShareData.getDirMap().get(userId);

						// The folder name comes from diagDirMap, which getImportSkinDiagnosisList
						// or getImportHairDiagnosisList fills, so one of those must run before
						// this writer.
						String strDateTime = importShareData.getDiagDirMap().get(diag_id);
                        File file = new File(path+ File.separator + strDateTime);
						if (!file.exists())
							file.mkdirs();

						// blob save
						byte[] imBlob = cursor.getBlob(cursor.getColumnIndex(fieldName));
						// Concatenating the File gives its path string, so the target becomes
						// <dir>/<folder>/<suffix>.png.
						bytesToFile(imBlob, file + File.separator + suffix + ".png");

						if (!TextUtils.isEmpty(diagName)) {
							imBlob = cursor.getBlob(cursor.getColumnIndex(diagName));
							if (imBlob == null) {	// replace default image
								if (diagName.equals("hair_keratin_of_scalp_diag")) {
									// Looks up the Index pair recorded for this diagnosis under
									// the display name "Keratin Of Scalp".
									int[] index = getSelectedIndex(diag_id, "Keratin Of Scalp");

									if (index != null) {
										// Only a first value of 8 leads to a substitute;
										// otherwise, or when no pair is found, no _diag file is
										// written. The drawable number is the second value plus
										// one, so "8,2" picks
										// hair_sample_keratin_of_scalp_dandruff_3.
										if (index[0] == 8) {
											// dandruff image
											int resId = mContext.getResources().getIdentifier("hair_sample_keratin_of_scalp_dandruff_" + (index[1] + 1)
													, "drawable"
													, mContext.getPackageName());

											// save the image
											Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), resId);

											// The bitmap overload encodes the drawable as JPEG,
											// and a null bitmap writes nothing.
											bytesToFile(bm, file + File.separator + suffix + "_diag.png");
										}
									}
								}
								else if (diagName.equals("hair_exposure_of_scalp_diag")) {
									// Same lookup for "Exposure Of Scalp". The pair "8,0" would
									// pick hair_sample_exposure_of_scalps_vessel_sensitivity_1.
									int[] index = getSelectedIndex(diag_id, "Exposure Of Scalp");

									if (index != null) {
										if (index[0] == 8) {
											// vessel sensitivity image
											int resId = mContext.getResources().getIdentifier("hair_sample_exposure_of_scalps_vessel_sensitivity_" + (index[1] + 1)
													, "drawable"
													, mContext.getPackageName());

											// save the image
											Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), resId);

											bytesToFile(bm, file + File.separator + suffix + "_diag.png");
										}
									}
								}
							}
							else
								bytesToFile(imBlob, file + File.separator + suffix + "_diag.png");
						}
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure, including an IOException from a write, stops the remaining rows.
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
	}

	/**
	 * Finds the first object in this diagnosis's diagnosis_data JSON whose DisplayName equals name
	 * exactly, case included. It splits that object's Index string at commas into two ints, so
	 * "8,2" becomes {8, 2}. It returns null when there is no row, no match, or a parse error such
	 * as an Index without a comma. The query runs outside the try, so a query failure propagates
	 * to the caller.
	 */
	private int[] getSelectedIndex(int diag_id, String name) {
		String sQuery = String.format("SELECT %s FROM %s where %s=%d;", "diagnosis_data", "diagnosisData"
				, "diagnosis_id"
				, diag_id);

		Cursor cursor = this.mDataBase.rawQuery(sQuery, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String data = cursor.getString(0);

					JSONArray ja = new JSONArray(data);
					for(int i = 0; i< ja.length() ; i++) {
						JSONObject jo = ja.getJSONObject(i);
						String display = jo.getString("DisplayName");

						if (display.equals(name)) {
							String index = jo.getString("Index");
							String[] pos = index.split(",");

							int[] posIndex = new int[2];
							posIndex[0] = Integer.parseInt(pos[0]);
							posIndex[1] = Integer.parseInt(pos[1]);

							// Returning here still runs the finally block, which closes the
							// cursor.
							return posIndex;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return null;
	}

    /**
     * Writes the sebum_u, sebum_t and sebum_u_diag blobs of each mapped diagnosis into its folder
     * as Sebum_U.png, Sebum_T.png and Sebum_U_diag.png. Each PartN method reads diag_id and three
     * image columns in its own query and shares this skip-and-write pattern. Only Part1 sends
     * message 5 and reports progress at the start.
     */
    public void importDiagImageBlobPart1(Handler handler, int totalCount, ImportTask importTask) {
        Cursor cursor = null;
        try {
            cursor = this.mDataBase.rawQuery("SELECT diag_id, sebum_u, sebum_t, sebum_u_diag FROM diagImage;", null);

            // Progress reports the shared counter as it stands; only importDiagImageBlobPart9
            // advances it.
            handler.sendEmptyMessage(5);
            importTask.onProgressUpdate(totalCount, importDiagImageCount);

            // These calls run before the null check, so a null cursor throws here and ends in the
            // catch.
            Log.e("TAG","cursor column count :" + cursor.getColumnCount());
            Log.e("TAG","cursor count :" + cursor.getCount());

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int diag_id = cursor.getInt(cursor.getColumnIndex("diag_id"));

                    // Diagnoses with no diagIdMap entry are skipped. The continue still reaches
                    // moveToNext in the do-while condition.
                    if (importShareData.getDiagIdMap().get(diag_id) == null) {
                        continue;
                    }
                    int userId = importShareData.getDiagIdMap().get(diag_id);
                    // dirMap is keyed by the value diagIdMap gives, not by the file's user_id.
                    String path = importShareData.getDirMap().get(userId);

					String strDateTime = importShareData.getDiagDirMap().get(diag_id);

					File file = new File(path+ File.separator + strDateTime);
					if (!file.exists())
						file.mkdirs();

                    // Sebum-U blob save
                    byte[] imageBlob_SebumU = cursor.getBlob(cursor.getColumnIndex("sebum_u"));
                    // NULL columns write nothing, so files exist only for the images the source
                    // row holds.
                    bytesToFile(imageBlob_SebumU, file + File.separator + "Sebum_U.png");

                    // Sebum_T blob save
                    byte[] imageBlob_SebumT = cursor.getBlob(cursor.getColumnIndex("sebum_t"));
                    bytesToFile(imageBlob_SebumT, file + File.separator + "Sebum_T.png");

                    //Sebum_U_Diag blob save
                    byte[] imageBlob_SebumU_Diag = cursor.getBlob(cursor.getColumnIndex("sebum_u_diag"));
                    bytesToFile(imageBlob_SebumU_Diag, file + File.separator + "Sebum_U_diag.png");

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Writes sebum_t_diag, pore and pore_diag as Sebum_T_diag.png, Pore.png and Pore_diag.png.
     * Unlike Part1, it sends no message and reports no progress.
     */
    public void importDiagImageBlobPart2(Handler handler, int totalCount, ImportTask importTask) {
        Cursor cursor = null;
        try {
            cursor = this.mDataBase.rawQuery("SELECT diag_id, sebum_t_diag, pore, pore_diag FROM diagImage;", null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int diag_id = cursor.getInt(cursor.getColumnIndex("diag_id"));

                    if (importShareData.getDiagIdMap().get(diag_id) == null) {
                        continue;
                    }
                    int userId = importShareData.getDiagIdMap().get(diag_id);
                    String path = importShareData.getDirMap().get(userId);
					String strDateTime = importShareData.getDiagDirMap().get(diag_id);

					File file = new File(path+ File.separator + strDateTime);
					if (!file.exists())
						file.mkdirs();
                    //Sebum_T_Diag blob save
                    byte[] imageBlob_SebumT_Diag = cursor.getBlob(cursor.getColumnIndex("sebum_t_diag"));
                    bytesToFile(imageBlob_SebumT_Diag, file + File.separator + "Sebum_T_diag.png");

					// Pore blob save
					byte[] imageBlob_Pore = cursor.getBlob(cursor.getColumnIndex("pore"));
					bytesToFile(imageBlob_Pore, file + File.separator + "Pore.png");

					//Pore_Diag blob save
					byte[] imageBlob_PoreDiag = cursor.getBlob(cursor.getColumnIndex("pore_diag"));
					bytesToFile(imageBlob_PoreDiag, file + File.separator + "Pore_diag.png");

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    }

	/**
	 * Writes melanin, melanin_diag and acne as Melanin.png, Melanin_diag.png and Acne.png into
	 * each mapped diagnosis folder.
	 */
	public void importDiagImageBlobPart3(Handler handler, int totalCount, ImportTask importTask) {
		Cursor cursor = null;
		try {
			cursor = this.mDataBase.rawQuery("SELECT diag_id, melanin, melanin_diag, acne FROM diagImage;", null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int diag_id = cursor.getInt(cursor.getColumnIndex("diag_id"));

					if (importShareData.getDiagIdMap().get(diag_id) == null) {
						continue;
					}
					int userId = importShareData.getDiagIdMap().get(diag_id);
					String path = importShareData.getDirMap().get(userId);
					String strDateTime = importShareData.getDiagDirMap().get(diag_id);

					File file = new File(path+ File.separator + strDateTime);
					if (!file.exists())
						file.mkdirs();

					// Melanin blob save
					byte[] imageBlob_Melanin = cursor.getBlob(cursor.getColumnIndex("melanin"));
					bytesToFile(imageBlob_Melanin, file + File.separator + "Melanin.png");

					//Melanin_Diag blob save
					byte[] imageBlob_MelaninDiag = cursor.getBlob(cursor.getColumnIndex("melanin_diag"));
					bytesToFile(imageBlob_MelaninDiag, file + File.separator + "Melanin_diag.png");

					// Acne blob save
					byte[] imageBlob_Acne = cursor.getBlob(cursor.getColumnIndex("acne"));
					bytesToFile(imageBlob_Acne, file + File.separator + "Acne.png");

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Writes acne_diag, wrinkle and wrinkle_diag as Acne_diag.png, Wrinkle.png and
	 * Wrinkle_diag.png.
	 */
	public void importDiagImageBlobPart4(Handler handler, int totalCount, ImportTask importTask) {
		Cursor cursor = null;

		try {
			cursor = this.mDataBase.rawQuery("SELECT diag_id, acne_diag, wrinkle, wrinkle_diag FROM diagImage;", null);
			// Logged before the null check, as in Part1.
			Log.e("TAG","cursor column count :" + cursor.getColumnCount());
			Log.e("TAG","cursor count :" + cursor.getCount());

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int diag_id = cursor.getInt(cursor.getColumnIndex("diag_id"));

					if (importShareData.getDiagIdMap().get(diag_id) == null) {
						continue;
					}
					int userId = importShareData.getDiagIdMap().get(diag_id);
					String path = importShareData.getDirMap().get(userId);
					String strDateTime = importShareData.getDiagDirMap().get(diag_id);

					File file = new File(path+ File.separator + strDateTime);
					if (!file.exists())
						file.mkdirs();

					// Acne_diag blob save
					byte[] imageBlob_AcneDiag = cursor.getBlob(cursor.getColumnIndex("acne_diag"));
					bytesToFile(imageBlob_AcneDiag, file + File.separator + "Acne_diag.png");

					// Wrinkle blob save
					byte[] imageBlob_Wrinkle = cursor.getBlob(cursor.getColumnIndex("wrinkle"));
					bytesToFile(imageBlob_Wrinkle, file + File.separator + "Wrinkle.png");

					//Wrinkle_Diag blob save
					byte[] imageBlob_WrinkleDiag = cursor.getBlob(cursor.getColumnIndex("wrinkle_diag"));
					bytesToFile(imageBlob_WrinkleDiag, file + File.separator + "Wrinkle_diag.png");

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Writes hemoglobin and hemoglobin_diag under the Sensitivity names that
	 * getImportSkinDiagnosisList records, plus hair_loss_front as HairLossFront.png.
	 */
	public void importDiagImageBlobPart5(Handler handler, int totalCount, ImportTask importTask) {
		Cursor cursor = null;

		try {
			cursor = this.mDataBase.rawQuery("SELECT diag_id, hemoglobin, hemoglobin_diag, hair_loss_front FROM diagImage;", null);
			Log.e("TAG","cursor column count :" + cursor.getColumnCount());
			Log.e("TAG","cursor count :" + cursor.getCount());

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int diag_id = cursor.getInt(cursor.getColumnIndex("diag_id"));

					if (importShareData.getDiagIdMap().get(diag_id) == null) {
						continue;
					}
					int userId = importShareData.getDiagIdMap().get(diag_id);
					String path = importShareData.getDirMap().get(userId);
					String strDateTime = importShareData.getDiagDirMap().get(diag_id);

					File file = new File(path+ File.separator + strDateTime);
					if (!file.exists())
						file.mkdirs();

					// Hemoglobin blob save
					byte[] imageBlob_Hemoglobin = cursor.getBlob(cursor.getColumnIndex("hemoglobin"));
					bytesToFile(imageBlob_Hemoglobin, file + File.separator + "Sensitivity.png");

					//HemoglobinDiag blob save
					byte[] imageBlob_HemoglobinDiag = cursor.getBlob(cursor.getColumnIndex("hemoglobin_diag"));
					bytesToFile(imageBlob_HemoglobinDiag, file + File.separator + "Sensitivity_diag.png");

					//Hair_Loss_Front blob save
					byte[] imageBlob_HairLossFront = cursor.getBlob(cursor.getColumnIndex("hair_loss_front"));
					bytesToFile(imageBlob_HairLossFront, file + File.separator + "HairLossFront.png");

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Writes hair_loss_temporal, hair_scalp_status and hair_density as HairLossTemporal.png,
	 * ScalpStatus.png and HairDensity.png, the names getImportHairDiagnosisList records.
	 */
	public void importDiagImageBlobPart6(Handler handler, int totalCount, ImportTask importTask) {
		Cursor cursor = null;

		try {
			cursor = this.mDataBase.rawQuery("SELECT diag_id, hair_loss_temporal, hair_scalp_status, hair_density FROM diagImage;", null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int diag_id = cursor.getInt(cursor.getColumnIndex("diag_id"));

					if (importShareData.getDiagIdMap().get(diag_id) == null) {
						continue;
					}
					int userId = importShareData.getDiagIdMap().get(diag_id);
					String path = importShareData.getDirMap().get(userId);
					String strDateTime = importShareData.getDiagDirMap().get(diag_id);

					File file = new File(path+ File.separator + strDateTime);
					if (!file.exists())
						file.mkdirs();

					// Hair_Loss_Temporal blob save
					byte[] imageBlob_HairLossTemporal = cursor.getBlob(cursor.getColumnIndex("hair_loss_temporal"));
					bytesToFile(imageBlob_HairLossTemporal, file + File.separator + "HairLossTemporal.png");

					//Hair_Scalp_Status blob save
					byte[] imageBlob_HairScalpStatus = cursor.getBlob(cursor.getColumnIndex("hair_scalp_status"));
					bytesToFile(imageBlob_HairScalpStatus, file + File.separator + "ScalpStatus.png");

					//Hair_Density blob save
					byte[] imageBlob_HairDensity = cursor.getBlob(cursor.getColumnIndex("hair_density"));
					bytesToFile(imageBlob_HairDensity, file + File.separator + "HairDensity.png");

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}
	/**
	 * Writes hair_density_diag, hair_keratin_of_scalp and hair_keratin_of_scalp_diag. A NULL diag
	 * column writes nothing here; there is no drawable substitute as in importDiagImageBlob.
	 */
	public void importDiagImageBlobPart7(Handler handler, int totalCount, ImportTask importTask) {
		Cursor cursor = null;

		try {
			cursor = this.mDataBase.rawQuery("SELECT diag_id, hair_density_diag, hair_keratin_of_scalp, hair_keratin_of_scalp_diag FROM diagImage;", null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int diag_id = cursor.getInt(cursor.getColumnIndex("diag_id"));

					if (importShareData.getDiagIdMap().get(diag_id) == null) {
						continue;
					}
					int userId = importShareData.getDiagIdMap().get(diag_id);
					String path = importShareData.getDirMap().get(userId);
					String strDateTime = importShareData.getDiagDirMap().get(diag_id);

					File file = new File(path+ File.separator + strDateTime);
					if (!file.exists())
						file.mkdirs();

					// Hair_Density_diag blob save
					byte[] imageBlob_HairDensityDiag = cursor.getBlob(cursor.getColumnIndex("hair_density_diag"));
					bytesToFile(imageBlob_HairDensityDiag, file + File.separator + "HairDensity_diag.png");

					//Hair_Keratin_of_scalp blob save
					byte[] imageBlob_HairKeratinScalp = cursor.getBlob(cursor.getColumnIndex("hair_keratin_of_scalp"));
					bytesToFile(imageBlob_HairKeratinScalp, file + File.separator + "KeratinOfScalp.png");

					//Hair_Keratin_of_scalp_diag blob save
					byte[] imageBlob_HairKeratinScalpDiag = cursor.getBlob(cursor.getColumnIndex("hair_keratin_of_scalp_diag"));
					bytesToFile(imageBlob_HairKeratinScalpDiag, file + File.separator + "KeratinOfScalp_diag.png");

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Writes hair_exposure_of_scalp, its diag column and hair_thickness as ExposureOfScalp.png,
	 * ExposureOfScalp_diag.png and HairThickness.png.
	 */
	public void importDiagImageBlobPart8(Handler handler, int totalCount, ImportTask importTask) {
		Cursor cursor = null;

		try {
			cursor = this.mDataBase.rawQuery("SELECT diag_id, hair_exposure_of_scalp, hair_exposure_of_scalp_diag, hair_thickness FROM diagImage;", null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int diag_id = cursor.getInt(cursor.getColumnIndex("diag_id"));

					if (importShareData.getDiagIdMap().get(diag_id) == null) {
						continue;
					}
					int userId = importShareData.getDiagIdMap().get(diag_id);
					String path = importShareData.getDirMap().get(userId);
					String strDateTime = importShareData.getDiagDirMap().get(diag_id);

					File file = new File(path+ File.separator + strDateTime);
					if (!file.exists())
						file.mkdirs();

					// Hair_Exposure_of_Scalp blob save
					byte[] imageBlob_HairExposureScalp = cursor.getBlob(cursor.getColumnIndex("hair_exposure_of_scalp"));
					bytesToFile(imageBlob_HairExposureScalp, file + File.separator + "ExposureOfScalp.png");

					//Hair_Exposure_of_Scalp_diag blob save
					byte[] imageBlob_HairExposureScalpDiag = cursor.getBlob(cursor.getColumnIndex("hair_exposure_of_scalp_diag"));
					bytesToFile(imageBlob_HairExposureScalpDiag, file + File.separator + "ExposureOfScalp_diag.png");

					//Hair_Thickness blob save
					byte[] imageBlob_HairThickness = cursor.getBlob(cursor.getColumnIndex("hair_thickness"));
					bytesToFile(imageBlob_HairThickness, file + File.separator + "HairThickness.png");

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Writes hair_thickness_diag, hair_pore_status and hair_cuticle_status, the last as
	 * Cuticle.png. It is the only writer that advances importDiagImageCount.
	 */
	public void importDiagImageBlobPart9(Handler handler, int totalCount, ImportTask importTask) {
		Cursor cursor = null;

		try {
			cursor = this.mDataBase.rawQuery("SELECT diag_id, hair_thickness_diag, hair_pore_status, hair_cuticle_status FROM diagImage;", null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Incremented before the skip check, so unmapped rows count too, though
					// progress is reported only for mapped ones. With 3 rows where the second is
					// unmapped, the updates carry 1 and 3.
					importDiagImageCount++;

					int diag_id = cursor.getInt(cursor.getColumnIndex("diag_id"));

					if (importShareData.getDiagIdMap().get(diag_id) == null) {
						continue;
					}

					importTask.onProgressUpdate(totalCount, importDiagImageCount);

					int userId = importShareData.getDiagIdMap().get(diag_id);
					String path = importShareData.getDirMap().get(userId);
					String strDateTime = importShareData.getDiagDirMap().get(diag_id);

					File file = new File(path+ File.separator + strDateTime);
					if (!file.exists())
						file.mkdirs();

					// Hair_Thickness_diag blob save
					byte[] imageBlob_HairThicknessDiag = cursor.getBlob(cursor.getColumnIndex("hair_thickness_diag"));
					bytesToFile(imageBlob_HairThicknessDiag, file + File.separator + "HairThickness_diag.png");

					//Hair_Pore_Status blob save
					byte[] imageBlob_Hair_Pore_Status = cursor.getBlob(cursor.getColumnIndex("hair_pore_status"));
					bytesToFile(imageBlob_Hair_Pore_Status, file + File.separator + "HairPoreStatus.png");

					//Hair_Cuticle blob save
					byte[] imageBlob_Hair_Cuticle_Status = cursor.getBlob(cursor.getColumnIndex("hair_cuticle_status"));
					bytesToFile(imageBlob_Hair_Cuticle_Status, file + File.separator + "Cuticle.png");

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The separator appended to the base keeps a sibling such as ImageManagementX from matching
     * ImageManagement, and a target equal to dir itself does not pass. getCanonicalPath may throw
     * IOException, which the caller's catch handles.
     */
    private static boolean isInsideDirectory(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    // bytes array 를 file 로 저장하는 메쏘드
    private void bytesToFile(byte[] imageBlob, String targetPath) throws IOException{
        // create a new file
        if (imageBlob != null) {
            // create a file object for our image
            File screenshotFile = new File(targetPath);

            // createNewFile does nothing for an existing file, and the FileOutputStream below
            // truncates it, so a rerun overwrites earlier images. A missing parent folder makes
            // this throw IOException, which is why callers create folders first.
            screenshotFile.createNewFile();

            // write the image bytes
            FileOutputStream fos = new FileOutputStream(screenshotFile);
            try {
                fos.write(imageBlob);
            } finally {
                // Closing in finally releases the stream even when the write fails; the
                // IOException still reaches the caller.
                fos.close();
            }
        }
    }

	private void bytesToFile(Bitmap bm, String targetPath) throws IOException{
        // create a new file
        if (bm != null) {
            // create a file object for our image
            File screenshotFile = new File(targetPath);

            // Same create-then-truncate behaviour as the byte overload, so an existing file is
            // overwritten.
            screenshotFile.createNewFile();

            // write the bitmap as JPEG
            FileOutputStream out;
            out = new FileOutputStream(screenshotFile);
            try {
                // Encodes as JPEG at the highest quality setting, 100. flush pushes buffered bytes
                // out before the stream is closed.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        }
    }

    /**
     * Reads diagnosisData rows with diagnosis_type equal to nHairType into HairDiagnosisInfo
     * objects, recording each folder name in diagDirMap as the skin reader does. Unlike the skin
     * reader, a row whose user_id has no idMap entry makes the whole call return null rather than
     * a partial list.
     */
    public ArrayList<HairDiagnosisInfo> getImportHairDiagnosisList(int nHairType) {
        ArrayList<HairDiagnosisInfo> hairDiagDataList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String sQuery = String.format("SELECT * FROM %s where %s=%d;", "diagnosisData"
                ,"diagnosis_type"
                ,nHairType);

            cursor = this.mDataBase.rawQuery(sQuery, null);

			// Same pattern and time zone as the skin reader, so folder names agree with the paths
			// the blob writers use.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int diag_id = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                    int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
                    long diagDate = cursor.getLong(cursor.getColumnIndex("diagnosis_date"));
                    String data = cursor.getString(cursor.getColumnIndex("diagnosis_data"));

                    int hairLossFront = 0;
                    int scalpStatus = 0;
                    int hairDensity = 0;
					// Hair paths and Index strings default to "", not the null the skin reader
					// uses.
					String hairDensityDiag = "";
					int hairDensityExValue = 0;
                    int keratinOfScalp = 0;
					String keratinOfScalpDiag = "";
                    int exposureOfScalp = 0;
					String exposureOfScalpDiag = "";
					int hairThickness = 0;
					String hairThicknessDiag = "";

                    double hairThicknessExValue = 0;
                    int hairPoreStatus = 0;
                    int hairCuticleStatus = 0;
					String hairLossFrontFile = "";
					String hairLossTemporalFile = "";
					String scalpStatusFile = "";
					String hairDensityFile = "";
					String keratinOfScalpFile = "";
					String exposureOfScalpFile = "";
					String hairThicknessFile = "";
					String hairPoreStatusFile = "";
					String hairCuticleStatusFile = "";
					String hairLossFrontIndex = "";
					String scalpStatusIndex = "";
					String keratinOfScalpIndex = "";
					String exposureOfScalpIndex = "";
					String hairPoreStatusIndex = "";
					String hairCuticleStatusIndex = "";

					String stringDateTime = dateFormat.format(new Date(diagDate));
					// Recorded before parsing and before the user check, so a row that makes the
					// call return null still leaves its entry, and so do the rows before it.
					importShareData.getDiagDirMap().put(diag_id, stringDateTime);

					String path = stringDateTime + File.separator;
					try {
                        Log.e("ImportTask", "data:" + data);
						JSONArray ja = new JSONArray(data);
                        int length = ja.length();
                        for(int i = 0; i < length; i++){
                            JSONObject jo = null;
                            // A non-object array element is skipped instead of ending the parse.
                            try {
                                jo = ja.getJSONObject(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                                jo = null;
                            }

                            if(jo == null) continue;
                            String name = null;

                            // A missing Name throws to the catch below. That ends parsing for this
                            // row, but the row is still kept.
                            name = jo.getString("Name");
                            // One HairLoss entry sets both the front and the temporal image paths.
                            if (name.equalsIgnoreCase("HairLoss")) {
                                hairLossFront = jo.getInt("Result");

								hairLossFrontFile = path + "HairLossFront.png";
								hairLossTemporalFile = path + "HairLossTemporal.png";

								// Index is kept as its raw string, such as "8,2". getSelectedIndex
								// parses the same key, looked up by DisplayName.
								if (jo.has("Index")) {
									hairLossFrontIndex = jo.getString("Index");
								}
                            }
                            else if(name.equalsIgnoreCase("ScalpStatus")){
                                scalpStatus = jo.getInt("Result");
								scalpStatusFile = path + "ScalpStatus.png";

								if (jo.has("Index")) {
									scalpStatusIndex = jo.getString("Index");
								}
                            }
                            else if(name.equalsIgnoreCase("HairDensity")){
                                hairDensity = jo.getInt("Result");
								hairDensityFile = path + "HairDensity.png";
								hairDensityDiag = path + "HairDensity_diag.png";
                                // ExValue is optional. Density reads it as an int and thickness,
                                // below, as a double.
                                if (jo.has("ExValue")) {
									hairDensityExValue = jo.getInt("ExValue");
								}
                            }
                            else if(name.equalsIgnoreCase("KeratinOfScalp")){
                                keratinOfScalp = jo.getInt("Result");
								keratinOfScalpFile = path + "KeratinOfScalp.png";
								keratinOfScalpDiag = path + "KeratinOfScalp_diag.png";
								if (jo.has("Index")) {
									keratinOfScalpIndex = jo.getString("Index");
								}
                            }
                            else if(name.equalsIgnoreCase("ExposureOfScalp")){
                                exposureOfScalp = jo.getInt("Result");
								exposureOfScalpFile = path + "ExposureOfScalp.png";
								exposureOfScalpDiag = path + "ExposureOfScalp_diag.png";
                                if (jo.has("Index")) {
									exposureOfScalpIndex = jo.getString("Index");
								}
                            }
                            else if(name.equalsIgnoreCase("HairThickness")){
                                hairThickness = jo.getInt("Result");
								hairThicknessFile = path + "HairThickness.png";
								hairThicknessDiag = path + "HairThickness_diag.png";

                                if (jo.has("ExValue")) {
									hairThicknessExValue = jo.getDouble("ExValue");
								}
                            }
                            else if(name.equalsIgnoreCase("HairPoreStatus")){
                                hairPoreStatus = jo.getInt("Result");
								hairPoreStatusFile = path + "HairPoreStatus.png";

								if (jo.has("Index")) {
									hairPoreStatusIndex = jo.getString("Index");
								}
                            }
                            else if(name.equalsIgnoreCase("Cuticle")){
                                hairCuticleStatus = jo.getInt("Result");
								hairCuticleStatusFile = path + "Cuticle.png";

								if (jo.has("Index")) {
									hairCuticleStatusIndex = jo.getString("Index");
								}
                            }
                        }

                    } catch(Exception e){
                        e.printStackTrace();
                    }

					// A row is kept only when its user_id has a mapped id.
					if (importShareData.getIdMap().get(user_id) != null) {
						HairDiagnosisInfo hairDiagInfo = new HairDiagnosisInfo(mContext, diag_id, importShareData.getIdMap().get(user_id), diagDate,
								hairLossFront, scalpStatus, hairDensity,hairDensityExValue,
								keratinOfScalp, exposureOfScalp, hairThickness, hairThicknessExValue,
								hairPoreStatus, hairCuticleStatus, hairLossFrontFile, hairLossTemporalFile,
								scalpStatusFile, hairDensityFile, keratinOfScalpFile, exposureOfScalpFile, hairThicknessFile,
								hairPoreStatusFile, hairCuticleStatusFile, hairDensityDiag, keratinOfScalpDiag, exposureOfScalpDiag,
								hairThicknessDiag,
								hairLossFrontIndex, scalpStatusIndex, keratinOfScalpIndex, exposureOfScalpIndex,
								hairPoreStatusIndex, hairCuticleStatusIndex);

						hairDiagDataList.add(hairDiagInfo);
					}
					else {
						// The finally block still runs after this return.
						if (cursor != null)
							cursor.close();

						return null;
					}

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return hairDiagDataList;
    }
    /**
     * user info table
     */
	public ArrayList<CustomerInfo> getImportDBCustomerList() {
        // Reads every userInfo row into a CustomerInfo, turning empty strings into null.
        // Millisecond timestamps become "yyyy-MM-dd HH:mm:ss" text in the device time zone. An
        // error partway through returns the customers read so far.
        ArrayList<CustomerInfo> customerList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SimpleDateFormat registered_date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String sQuery = String.format("SELECT * FROM %s;", "userInfo");

            cursor = this.mDataBase.rawQuery(sQuery, null);
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    int nUserid = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (TextUtils.isEmpty(name))
                        name = null;
                    String sProfileImagePath = cursor.getString(cursor.getColumnIndex("profile_image_path"));
                    if (TextUtils.isEmpty(sProfileImagePath))
                        sProfileImagePath = null;

                    String first_name = cursor.getString(cursor.getColumnIndex("first_name"));
                    if (TextUtils.isEmpty(first_name))
                        first_name = null;

                    String last_name = cursor.getString(cursor.getColumnIndex("last_name"));
                    if (TextUtils.isEmpty(last_name))
                        last_name = null;

                    int age = cursor.getInt(cursor.getColumnIndex("age"));

                    int gender = cursor.getInt(cursor.getColumnIndex("gender"));

                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    if (TextUtils.isEmpty(email))
                        email = null;

                    // The registered date is always formatted, so a stored 0 becomes the formatted
                    // epoch instant, unlike the last-diagnosis dates below.
                    long nRegistered_date = cursor.getLong(cursor.getColumnIndex("registered_date"));

                    String sMemo = cursor.getString(cursor.getColumnIndex("memo"));
                    if (TextUtils.isEmpty(sMemo))
                        sMemo = null;

                    int nSkinType = 0;
                    // Only SQLException is caught here; other read failures reach the outer catch
                    // and end the list.
                    try {
                        nSkinType = cursor.getInt(cursor.getColumnIndex("skin_type"));
                    } catch (SQLException e) {
                        e.printStackTrace();
                        nSkinType = 0;
                    }

                    long nLastSkinDiagDate = cursor.getLong(cursor.getColumnIndex("last_diagnosis_date"));
                    long nLastHairDiagDate;
                    // A skin_type of 2 reads last_hair_diagnosis_date. Every other value,
                    // including the default 0, reads last_hair3_diagnosis_date.
                    if(nSkinType != 2)
                        nLastHairDiagDate = cursor.getLong(cursor.getColumnIndex("last_hair3_diagnosis_date"));
                    else
                        nLastHairDiagDate = cursor.getLong(cursor.getColumnIndex("last_hair_diagnosis_date"));

                    //치환
                    String sRegisteredDate = registered_date_format.format(new Date(nRegistered_date));

					String sLastSkinDiagDate = null;
					Log.e("TAG", "lastSkinDiagDate:" + nLastSkinDiagDate);
                    // A stored 0 leaves the text null instead of formatting the epoch.
                    if (nLastSkinDiagDate != 0)
                        sLastSkinDiagDate = registered_date_format.format(new Date(nLastSkinDiagDate));
					Log.e("TAG", "lastSkinDiagDateStr:" + sLastSkinDiagDate);

                    String sLastHairDiagDate = null;
                    if (nLastHairDiagDate != 0)
                        sLastHairDiagDate = registered_date_format.format(new Date(nLastHairDiagDate));

                    int nGroupId = cursor.getInt(cursor.getColumnIndex("group_id"));

                    // The 14th argument is always null. The profile image blob itself can be
                    // fetched separately through getProfileImageBlob.
                    CustomerInfo customer = new CustomerInfo(nUserid, sProfileImagePath, first_name, last_name, name, age, gender,  email, sRegisteredDate, sMemo, sLastSkinDiagDate, sLastHairDiagDate, nGroupId, null, nSkinType);
                    customerList.add(customer);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return customerList;
    }
}
