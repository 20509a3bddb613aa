/*
 * Wraps the app's SQLite database of customers (userInfo), groups (groupInfo), diagnosis results
 * (diagnosisData) and extra images (imageManagement). Reads come back as JSONObject or JSONArray
 * values, and writes go through ContentValues. open() must run before any query or write, since
 * every method uses the mDb handle it sets, and close() releases it. Diagnosis rows keep their
 * results as a JSON array string, which getImageList unpacks and merges with imageManagement rows
 * into one list sorted by date. importDatabase copies a legacy database file in stages (groups,
 * users, diagnoses, diagnosis images, managed images), passing old-to-new id maps between stages
 * through an ImportDBShareData instance and reporting each stage to a Handler.
 */
package com.talvatia.lite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 유저의 정보와 검사정보를 가지고 있는 database를 추상화
 */
public class DatabaseAdapter {
    
    private static final String TAG = "DatabaseAdapter";
 
    /**
     * Only read by the constructors, which hand it to the DataBaseHelper.
     */
    private final Context mContext;
    private DataBaseHelper mDbHelper;
    /**
     * Set by open() and null before that, so every query, insert, update and delete in this class
     * needs open() to have run first.
     */
    private SQLiteDatabase mDb;
    /**
     * Handed unchanged to every ImportDBHelper built during an import; the one-argument
     * constructor sets it to 6, and the other takes it from the caller.
     */
    private int mVersion;
    /**
     * Shared by the getImageList comparator, so DateTime values must follow this exact pattern to
     * sort by time; a value that fails to parse makes that comparison return 0.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created fresh by each importDatabase call and used to hand the id and directory maps from
     * one import stage to the next, so the stages must run in the order importDatabase calls them.
     */
    ImportDBShareData importShareData;
    public DatabaseAdapter (Context context) {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
        mVersion=6;
    }
    public DatabaseAdapter (Context context, int version) {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
        mVersion=version;
    }
    /**
     * Does no work and returns this adapter, so it can be chained before open().
     */
    public DatabaseAdapter createDatabase() throws SQLException {
        return this;
    }
    /**
     * Opens the helper, then stores a writable handle in mDb; on SQLException the error is logged
     * and rethrown.
     */
    public DatabaseAdapter open() throws SQLException {
        try {
            mDbHelper.open();
            mDb = mDbHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            Log.e(TAG, "open >>"+ mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }
 
    /**
     * Closes the handle and then the helper; mDb must already be set by open(), or this call
     * throws NullPointerException.
     */
    public void close() {
        mDb.close();
        mDbHelper.close();
    }
    
    /**
     * 유저 정보를 가져옴 
     * @param userId 유저 id
     * @return 정보가 담겨있는 JSONObject
     */
    public JSONObject getUser(int userId){
        // Reads one userInfo row and copies each listed column into a JSONObject as a string; the
        // three name fields are URL-decoded on the way out.
        Cursor c=null;
        try {
            // The id is written straight into the WHERE text; as an int it can only produce a
            // number here.
            String whereClause = "user_id = " + userId;
            c = mDb.query("userInfo", null, whereClause,
                    null, null, null, null);
            
            // Only the first matching row is used; with no match the method falls through to the
            // empty object at the end.
            if (c != null && c.moveToFirst()) {
                JSONObject obj = new JSONObject();
                
                String[] strs=new String[]{ "user_id", "profile_image_path",
                        "age", "gender", "email", 
                        "registered_date", "memo",
                        "last_diagnosis_date", "last_hair_diagnosis_date", "last_hair3_diagnosis_date",
                        "customer_dir_path", "group_id"};
                for(String str:strs){
                    obj.put(str, c.getString(c.getColumnIndex(str)));
                }
                
                // These three columns are decoded with URLDecoder using the platform default
                // charset; a null value makes decode throw, which is caught below and turns the
                // whole result into an empty object.
                strs=new String[]{"name", "first_name", "last_name"};
                for(String str:strs){
                    obj.put(str, URLDecoder.decode(c.getString(c.getColumnIndex(str))));
                }
                c.close();
                return obj;
            }
              
        }catch (Exception e) {
            Log.e(TAG, "getUserList >>" + e.toString());
        }finally{
            if(c != null)
                c.close();
        }
        // Returned both for a missing user and for any caught exception, so the result alone does
        // not tell the two apart.
        return new JSONObject();
    }
    
    /**
     * Splits all user ids, in query order, into batches; a batch closes once the diagnosis counts
     * of its users add up to 1000 or more, and the next user starts a new one. Empty when userInfo
     * has no rows.
     */
    public ArrayList<ArrayList> getUserIds(){
    	ArrayList<ArrayList> biggerList = new ArrayList<ArrayList>();
    	// The batch being filled; it is added to biggerList only when the next row arrives, so a
    	// fresh list made after the last row never appears in the result.
    	ArrayList<Integer> lowerList = new ArrayList<Integer>();
    	try {
			String sqlStr;
			String[] strs = new String[] {
					"user_id",
					"diagnosisData",
					"diagnosisData",
					"user_id",
					"userInfo",
					"user_id",
					"userInfo"};
				// Builds SELECT user_id, (SELECT count(*) FROM diagnosisData where
				// diagnosisData.[user_id]=userInfo.[user_id]) as diag_count FROM userInfo; giving
				// one row per user, with a count of 0 for users without diagnoses.
				sqlStr = String
						.format("SELECT %s, (SELECT count(*) FROM %s where %s.[%s]=%s.[%s]) as diag_count FROM %s;",
								(Object[]) strs);
			
			Cursor c = mDb.rawQuery(sqlStr, null);		
			if(c != null){
				if(c.moveToFirst()){
					int count = 0;
					boolean isNew = true;
					do{
						// Example with counts 600, 500, 300: the first user opens batch A (total
						// 600), the second joins A and lifts it to 1100, which closes A, and the
						// third opens batch B. Result: [[u1, u2], [u3]].
						if(isNew == true){
							biggerList.add(lowerList);
						}
						int id = c.getInt(c.getColumnIndex("user_id"));
						
						int diagCount = c.getInt(c.getColumnIndex("diag_count"));
						Log.e(TAG, "diagCount:"+diagCount);
						lowerList.add(id);
						count += diagCount;
						// 검사 수가 1000개 이상 쌓이면 새 묶음을 시작한다
						if(count >= 1000){
							// The user that pushes the total to 1000 stays in the closed batch;
							// only the following user starts the new one.
							lowerList = new ArrayList<Integer>();
							count = 0;
							isNew = true;
						}
						else{
							isNew = false;
						}
					}while(c.moveToNext());
				}
				c.close();
			}
    	}catch(Exception e){
    		Log.e(TAG, "getDiagCountByUser >>" + e.toString());
    	}
    	// Empty when userInfo has no rows or the query fails.
    	return biggerList;
    }
    
    /**
     * 검사결과에 들어가있는 이미지를 변환하는 함수
     * 
     * @param userId  유저 id
     * @param diagnosisType 검사종류
     * @param mode ScalpStatus, HairLossFront, HairLossTemporal, HairDensity, KeratinOfScalp, ExposureOfScalp, Cuticle, HairPoreStatus, HairThickness, Sebum_U, Sebum_T, Pore, Melanin, Acne, Wrinkle, Sensitivity
     * 
     * @return JSONArray안의 JSONobject는 "DateTime", "Name", "ImagePath", "IsDiagImage"로 구성됨
     */
    private JSONArray getImageListFromDiagData(int userId, int diagnosisType, String mode) {
        // Builds image entries from the JSON stored in this user's diagnosisData rows of one type.
        // Each row's diagnosis_data is parsed as an array of objects with Name, ImagePath and
        // optionally ImagePath2. Every emitted item carries that row's diagnosis_date as DateTime
        // and IsDiagImage true.
        Cursor c = null;
        try {
            String sqlStr = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d","diagnosisData", "user_id", userId, "diagnosis_type", diagnosisType );
            Log.v("USER", "sql : " + sqlStr);
            c = mDb.rawQuery(sqlStr, null);
            
            
            JSONArray ary = new JSONArray();
            String str;
            String str2;
            if(c != null){
                if(c.moveToFirst()){
                    do{
                        
                        int len;
                        str = c.getString(c.getColumnIndex("diagnosis_date"));
                        
                        str2 = c.getString(c.getColumnIndex("diagnosis_data"));
                        String name;
                        // Stored results keep the front and temporal hair-loss images in one entry
                        // named HairLoss, so both hair-loss modes search for that name; any other
                        // mode must equal an entry Name, ignoring case.
                        if(mode != null){
                            if(mode.equalsIgnoreCase("HairLossFront") || mode.equalsIgnoreCase("HairLossTemporal"))
                                name = "HairLoss";
                            else
                                name = mode;
                        }
                        else{
                            name = null;
                        }
                        // A malformed diagnosis_data string, or an entry without Name, throws out
                        // of the loop to the outer catch, which discards every item gathered so
                        // far and returns an empty array.
                        JSONArray ary2 = new JSONArray(str2);
                        len = ary2.length();
                        for (int i=0;i<len;i++) {
                            JSONObject info = ary2.getJSONObject(i);
                            JSONObject item = new JSONObject();
                            String strName = info.getString("Name");
                            String sebumImage = null;
                            String sebumImage2 = null;
                            // With no mode every entry is taken; a missing ImagePath or ImagePath2
                            // is only logged and leaves that value null.
                            if (name == null){
                                try{
                                    sebumImage = info.getString("ImagePath");
                                }catch(Exception e){
                                    Log.e(TAG,"getImageListFromDiagData >>" + e.toString());
                                }
                                try{
                                    sebumImage2 = info.getString("ImagePath2");
                                }catch(Exception e){
                                    Log.e(TAG,"getImageListFromDiagData >>" + e.toString());
                                }
                            } else { 
                                if (strName.equalsIgnoreCase(name)) {
                                    try{
                                        sebumImage = info.getString("ImagePath");
                                    }catch(Exception e){
                                        Log.e(TAG,"getImageListFromDiagData >>" + e.toString());
                                    }
                                    try{
                                        sebumImage2 = info.getString("ImagePath2");
                                    }catch(Exception e){
                                        Log.e(TAG,"getImageListFromDiagData >>" + e.toString());
                                    }
                                    // After a match the entry is relabelled with the requested
                                    // mode, so HairLossFront or HairLossTemporal selects one side
                                    // in the branches below. Example: mode HairLossTemporal
                                    // matches entry HairLoss and emits only its ImagePath2, named
                                    // HairLossTemporal.
                                    strName = mode;
                                }else{
                                    continue;
                                }
                            }
                            
                            item.put("DateTime", str);
                            item.put("IsDiagImage", true);
                            // An entry with neither image adds nothing.
                            if(sebumImage == null && sebumImage2 == null){
                                
                            }
                            else if(strName.equalsIgnoreCase("HairLoss") || strName.equalsIgnoreCase("HairLossFront") || strName.equalsIgnoreCase("HairLossTemporal")){
                                
                                // HairLoss 결과는 앞머리(ImagePath)와 옆머리(ImagePath2) 이미지로 나뉜다
                                if(strName.equalsIgnoreCase("HairLoss")){
                                    // Reached when no mode was given and the entry is the combined
                                    // HairLoss one: it becomes up to two items, HairLossFront from
                                    // ImagePath and HairLossTemporal from ImagePath2.
                                    if(sebumImage != null){
                                        
                                        JSONObject item2 = new JSONObject();
                                        item2.put("DateTime", str);
                                        item2.put("IsDiagImage", true);
                                        item2.put("Name", "HairLossFront");
                                        item2.put("ImagePath", sebumImage);
                                        
                                        ary.put(item2);
                                    }
                                    if(sebumImage2 != null){
                                        
                                        JSONObject item2 = new JSONObject();
                                        item2.put("DateTime", str);
                                        item2.put("IsDiagImage", true);
                                        item2.put("Name", "HairLossTemporal");
                                        item2.put("ImagePath", sebumImage2);
                                        
                                        ary.put(item2);
                                    }
                                }
                                else if(strName.equalsIgnoreCase("HairLossFront")){
                                    if(sebumImage != null){
                                        
                                        item.put("Name", "HairLossFront");
                                        item.put("ImagePath", sebumImage);
                                        
                                        ary.put(item);
                                    }
                                }
                                else if(strName.equalsIgnoreCase("HairLossTemporal")){
                                    if(sebumImage2 != null){
                                        
                                        item.put("Name", "HairLossTemporal");
                                        item.put("ImagePath", sebumImage2);

                                        ary.put(item);
                                    }
                                }
                            }
                            else if (sebumImage != null && !strName.equalsIgnoreCase("Sebum_U") && !strName.equalsIgnoreCase("Sebum_T")){
                                // Every other entry yields one item from ImagePath only; entries
                                // named Sebum_U or Sebum_T are left out, and ImagePath2 is not
                                // used here.
                                item.put("Name", strName);
                                item.put("ImagePath", sebumImage);

                                ary.put(item);
                            }
                        }
                    }while(c.moveToNext());
                }
                c.close();
            }
            // Holds items from all matching rows in cursor order; getImageList sorts them
            // afterwards.
            return ary;
              
        }
        catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
        }finally{
            if(c != null)
                c.close();
        }
        return new JSONArray();
    }
    /**
     * Reads the extra images stored in imageManagement for one user and type; a null mode returns
     * every mode, and otherwise mode_name must equal mode.
     */
    private JSONArray getImageListFromImageManagement(int userId, int diagnosisType, String mode) {
        try {
            String sqlStr;
            String[] args = null;
            if(mode == null){
                sqlStr = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d",
                        "imageManagement", "user_id", userId, "diagnosis_type", diagnosisType );
            }else{
                // The mode text is bound through the ? placeholder, while the two ints are
                // formatted into the SQL.
                sqlStr = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d and %s=?",
                        "imageManagement", "user_id", userId, "diagnosis_type", diagnosisType, "mode_name");
                args = new String[]{mode};
            }
            Log.v("USER", "sql : " + sqlStr);
            Cursor c = mDb.rawQuery(sqlStr, args);      
            
            JSONArray ary = new JSONArray();
            String str, str2;
            if(c != null){
                if(c.moveToFirst()){
                    do{
                        JSONObject item = new JSONObject();
                        // Id holds imagemanagement_id, the key deleteImagemanagement expects;
                        // IsDiagImage false below marks these as managed images rather than ones
                        // parsed from diagnosis data.
                        item.put("Id", c.getInt(c.getColumnIndex("imagemanagement_id")));
                        
                        str = c.getString(c.getColumnIndex("date"));
                        item.put("DateTime", str);
                        
                        str2 = c.getString(c.getColumnIndex("image_path"));
                        item.put("ImagePath", str2);
                        
                        str2 = c.getString(c.getColumnIndex("mode_name"));
                        item.put("Name", str2);
                        
                        item.put("IsDiagImage", false);
                        ary.put(item);
                    }while(c.moveToNext());
                }
                c.close();
            }
            return ary;
              
        }
        catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
        }
        return new JSONArray();
    }
    
    /**
     * Counts every imageManagement row, for all users, by stepping through a SELECT * cursor;
     * returns 0 when the table is empty or the query fails.
     */
    private int getImageManagementCount() {
        try {
            String sqlStr;
            sqlStr = String.format("SELECT * FROM %s", "imageManagement");
            Log.v("USER", "sql : " + sqlStr);
            Cursor c = mDb.rawQuery(sqlStr, null);      
            
            int count = 0;
            if(c != null){
                if(c.moveToFirst()){
                    do{
                        count ++;
                    }while(c.moveToNext());
                }
                c.close();
            }
            return count;
              
        }
        catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
        }
        return 0;
    }
    /**
     * Merges diagnosis images and managed images for one user and type into a single list and
     * sorts it, newest DateTime first.
     */
    public ArrayList<JSONObject> getImageList(int userId, int diagnosisType, String mode){
        JSONArray ary;
        ArrayList<JSONObject> imageList;
        ary = getImageListFromDiagData(userId, diagnosisType, mode);
        JSONArray ary2;
        ary2 = getImageListFromImageManagement(userId, diagnosisType, mode);
        imageList = new ArrayList<JSONObject>(); 
        try{
            // If a get or cast fails, the items added before it are still sorted and returned.
            for (int i=0; i< ary.length(); i++) {
                imageList.add((JSONObject)ary.get(i));
            }
            for (int i=0; i< ary2.length(); i++) {
                imageList.add((JSONObject)ary2.get(i));
            }
        }
        catch (Exception e) {
            Log.e(TAG, "getImageList >>" + e.toString());
        }
        // 최신 날짜순, 같은 날짜는 모드 순서대로 정렬
        Collections.sort(imageList, new Comparator<JSONObject>(){
            // A later time comes first; equal times are ordered by ascending
            // Utils.getModeNameIndex of Name; a missing key or an unparsable time makes the pair
            // count as equal.
            public int compare(JSONObject a, JSONObject b){
                String aStrTime;
                String bStrTime;
                try
                {
                    aStrTime = a.getString("DateTime");
                    bStrTime = b.getString("DateTime");
                    Date aDate = dateFormat.parse(aStrTime);
                    Date bDate = dateFormat.parse(bStrTime);
                    
                    // Example: items at 10:05 and 10:00 on the same day sort as 10:05, then 10:00;
                    // two items both at 10:05 fall back to their mode index.
                    if(aDate.getTime() > bDate.getTime())
                    {
                        return -1;
                    }else if(aDate.getTime() == bDate.getTime()){
                        String namea = a.getString("Name");
                        String nameb = b.getString("Name");
                        
                        int aIndex=Utils.getModeNameIndex(namea);
                        int bIndex=Utils.getModeNameIndex(nameb);
                        if(aIndex > bIndex)
                            return 1;
                        else if(aIndex == bIndex)
                            return 0;
                        else
                            return -1;
                        
                    }else{
                        return 1;
                    }
                }catch(Exception e){
                    Log.e(TAG, "getImageList sort>>" + e.toString());
                }
            return 0;
            }
        });
        return imageList;
    }
    
    /**
     * @return JSONArray안에 객체들이 있고 객체안에 user_id, name, first_name.... 같은 키값과 
     *  그에 해당하는 값들이 들어있다
     */
    public JSONArray getUserList(){
        // Returns every userInfo row as a JSONObject of strings, with the three name columns
        // URL-decoded, in the order the query gives, as no ordering is requested.
        Cursor c=null;
        try {
            String sqlStr = String.format("SELECT * FROM %s", "userInfo");
            
            c = mDb.query("userInfo", null, null,
                    null, null, null, null);
            
            JSONArray ary = new JSONArray();
            if(c != null){
                if(c.moveToFirst()){
                    do{
                        String str;
                        JSONObject obj = new JSONObject();
                        
                        String[] strs=new String[]{ "user_id", "profile_image_path",
                                "age", "gender", "email",
                                "registered_date", "memo",
                                "last_diagnosis_date", "last_hair_diagnosis_date", "last_hair3_diagnosis_date",
                                "customer_dir_path", "group_id",
                                "skin_type"};
                        // Unlike getUser, this list also includes skin_type; each value is logged
                        // before being stored.
                        for(String str2:strs){
                            str = c.getString(c.getColumnIndex(str2));
                            Log.v("LI", "str : " + str2+", value : " + str);
                            obj.put(str2, str);
                        }

                        strs=new String[]{"name", "first_name", "last_name"};
                        for(String str2:strs){
                            // A null name column throws inside decode; the catch below then
                            // discards the whole list and returns an empty array.
                            obj.put(str2, URLDecoder.decode(c.getString(c.getColumnIndex(str2))));
                        }
                        
                        ary.put(obj);
                    }while(c.moveToNext());
                }
                c.close();
            }
            return ary;
              
        }
        catch (Exception e) {
            Log.e(TAG, "getUserList >>" + e.toString());
        }finally{
            if(c != null)
                c.close();
        }
        return new JSONArray();
    }
    
    /**
     * 
     * @param sex
     * @param age
     * @param skinType
     * @return JSONArray안에 객체들이 있고 객체안에 user_id, name, first_name.... 같은 키값과 
     *  그에 해당하는 값들이 들어있다
     */
    public JSONArray getUserList(int sex, int age, int skinType){
        // Filters users on all three values at once, each bound as a string parameter; sex is
        // compared with the gender column.
        Cursor c=null;
        try {
            String sqlStr = String.format("SELECT * FROM %s WHERE %s=%d", "userInfo", "skin_type", skinType);
            
            c = mDb.query("userInfo", null, 
                    "skin_type = ? AND age = ? AND gender = ? ", 
                    new String[]{String.valueOf(skinType), String.valueOf(age), String.valueOf(sex)},
                    null, null, null);
            
            JSONArray ary = new JSONArray();
            if(c != null){
                if(c.moveToFirst()){
                    do{
                        String str;
                        JSONObject obj = new JSONObject();
                        
                        String[] strs=new String[]{ "user_id", "profile_image_path",
                                "age", "gender", "email",
                                "registered_date", "memo",
                                "last_diagnosis_date", "last_hair_diagnosis_date", "last_hair3_diagnosis_date",
                                "customer_dir_path", "group_id",
                                "skin_type"};
                        for(String str2:strs){
                            str = c.getString(c.getColumnIndex(str2));
                            Log.v("LI", "str : " + str2+", value : " + str);
                            obj.put(str2, str);
                        }

                        strs=new String[]{"name", "first_name", "last_name"};
                        for(String str2:strs){
                            obj.put(str2, URLDecoder.decode(c.getString(c.getColumnIndex(str2))));
                        }
                        ary.put(obj);
                    }while(c.moveToNext());
                }
                c.close();
            }
            return ary;
              
        }
        catch (Exception e) {
            Log.e(TAG, "getUserList >>" + e.toString());
        }finally{
            if(c != null)
                c.close();
        }
        return new JSONArray();
    }
    
    /**
     * GROUP의 상세정보를 리턴한다.
     * 
     * @return JSONArray안에 객체들이 있고 객체안에 group_id,customer_count, group_name 같은 키값과 
     *  그에 해당하는 값들이 들어있다
     */
    public JSONArray getGroupList() {
        try {
            Cursor ret = null;
            
            // Builds SELECT groupInfo.*, (SELECT COUNT(*) from userInfo where
            // userInfo.[group_id]=groupInfo.[group_id]) as customer_count FROM groupInfo ORDER BY
            // group_name ASC; so each group carries its member count and the list comes sorted by
            // name.
            String sqlGetCustomerCount = String.format("SELECT %s.*, (SELECT COUNT(*) from %s where %s.[%s]=%s.[%s]) as %s FROM %s ORDER BY %s ASC;", 
                       "groupInfo",
                       "userInfo", 
                       "userInfo", 
                       "group_id", 
                       "groupInfo", 
                       "group_id", 
                       "customer_count",
                       "groupInfo",  
                       "group_name");
            ret = mDb.rawQuery(sqlGetCustomerCount, null);
            
            JSONArray ary = new JSONArray();
            if(ret != null)
            {
                if(ret.moveToFirst())
                {
                    do
                    {
                        JSONObject obj = new JSONObject();
                        obj.put("group_id", ret.getString(ret.getColumnIndex("group_id")));
                        obj.put("group_name", ret.getString(ret.getColumnIndex("group_name")));
                        int grpCt = ret.getInt(ret.getColumnIndex("customer_count"));
                        // A negative count would be stored as 0; group_id and group_name are
                        // stored as strings and the count as an int.
                        if(grpCt>=0){
                            obj.put("customer_count", grpCt);
                        }else{
                            obj.put("customer_count", 0);
                        }
                        ary.put(obj);
                    } while (ret.moveToNext());
                }
                ret.close();
            }
            return ary;
        }  catch (Exception e)
        {
            // Any failure prints the stack trace and yields an empty array.
            e.printStackTrace();
            return new JSONArray();
        }
    }
    
    /**
     * GROUP의 GROUP_NAME만 리턴한다.
     * 
     * @return 그룹네임들의 ArrayList
     */
    public ArrayList<String> getGroupNameList() {
        // Collects group_name from every groupInfo row in query order; insertGroupInfoTable uses
        // this list to spot name clashes during import.
        ArrayList<String> retStrs = new ArrayList<String>();
        try {
            Cursor ret = null;
            ret = mDb.query("groupInfo", 
                    null, null,
                    null, null, null, null);
            JSONArray ary = new JSONArray();
            if(ret != null)
            {
                if(ret.moveToFirst())
                {
                    do
                    {
                        retStrs.add(ret.getString(ret.getColumnIndex("group_name")));
                    } while (ret.moveToNext());
                }
                ret.close();
            }
        }  catch (Exception e)
        {
            e.printStackTrace();
        }
        return retStrs;
    }
    
    /**
     * 
     * 그룹아이디를 이용해 db에서 그룹명을 가져온다
     * 
     * @param groupId 그룹 아이디
     * @return 그룹명 string
     */
    public String getGroupName(int groupId){
        // Looks up one group_name by id; null when no row matches or the query fails.
        try {
            Cursor c=null;
            c = mDb.query("groupInfo", new String[]{"group_name"}, 
                    "group_id = "+groupId,
                    null, null, null, null);
            
            String groupName = null;
            if(c != null){
                if(c.moveToFirst()){
                    // Column 0 is group_name, the only column requested.
                    groupName = c.getString(0);
                }
                c.close();
            }else{
                return groupName;
            }
            
            return groupName;        
        }catch(Exception e){
            Log.e(TAG, "getGroupList >>" + e.toString());
        }
        return null;
        
    }
     
    /**
     * 최근에 했던 검사이력 하나를 가져온다.
     * 
     * @return 속성으로 diagnosis_type, diagnosis_date, diagnosis_data, diagnosis_id, user_id이 있는 JSONObject
     */
    public JSONObject getLastDiagnosis(){
        // Returns the newest diagnosisData row of any user and type, or null when the table is
        // empty or an error is caught.
        Cursor c = null;
        try {
            // Ordering is on the diagnosis_date text; dates written in this class's yyyy-MM-dd
            // HH:mm:ss form sort the same as text and as time.
            String sqlStr = String.format("SELECT * FROM %s order by %s DESC LIMIT 1;", 
                    "diagnosisData", "diagnosis_date");
            Log.v("FKFK", "sql : " + sqlStr);
            c = mDb.rawQuery(sqlStr, null);     
            Log.v("FKFK", "len : " + c.getCount());
            if(c != null && c.moveToFirst()){
                do{
                    JSONObject item = new JSONObject();
                    Log.v("KFKF", "obj : " + item);
                    String str;
                    str = c.getString(c.getColumnIndex("diagnosis_type"));
                    item.put("diagnosis_type", str);
                    
                    str = c.getString(c.getColumnIndex("diagnosis_date"));
                    item.put("diagnosis_date", str);
                    
                    str = c.getString(c.getColumnIndex("diagnosis_data"));
                    item.put("diagnosis_data", str);
                    
                    str = c.getString(c.getColumnIndex("diagnosis_id"));
                    item.put("diagnosis_id", str);
                    
                    str = c.getString(c.getColumnIndex("user_id"));
                    item.put("user_id", str);
                    
                    // Returns from the first row, so the loop never advances; the finally block
                    // closes the cursor on this path too.
                    return item;
                }while(c.moveToNext());
            }
            return null;
              
        }
        catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
        }finally{
            if(c != null)
                c.close();
        }
        return null;
        
    }
    
    /**
     * 검사결과를 가져온다.
     * 
     * @param userId 유저아이디
     * @param diagnosisType 디바이스타입
     * @return JSONArray 안에 JSONObject로 구성되고 , JSONObject안에는   diagnosis_type, diagnosis_date, diagnosis_data, diagnosis_id, user_id로 구성된다
     */
    public JSONArray getDiagnosisList(int diagnosisType, int userId){
        // Note the argument order, type first and user second. Returns every matching row as an
        // object of string values in query order; empty when none match or on error.
        try {
            String sqlStr = String.format("SELECT * FROM %s where diagnosis_type = %d and user_id = %d;", 
                    "diagnosisData", diagnosisType, userId);
            Log.v("USER", "sql : " + sqlStr);
            Cursor c = mDb.rawQuery(sqlStr, null);      
            
            JSONArray ary = new JSONArray();
            if(c != null){
                if(c.moveToFirst()){
                    do{
                        JSONObject item = new JSONObject();
                        String str;
                        str = c.getString(c.getColumnIndex("diagnosis_type"));
                        item.put("diagnosis_type", str);
                        
                        str = c.getString(c.getColumnIndex("diagnosis_date"));
                        item.put("diagnosis_date", str);
                        
                        str = c.getString(c.getColumnIndex("diagnosis_data"));
                        item.put("diagnosis_data", str);
                        
                        str = c.getString(c.getColumnIndex("diagnosis_id"));
                        item.put("diagnosis_id", str);
                        
                        str = c.getString(c.getColumnIndex("user_id"));
                        item.put("user_id", str);
                        
                        ary.put(item);
                    }while(c.moveToNext());
                }
                c.close();
            }
            return ary;
              
        }
        catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
        }
        return new JSONArray();
    }
    
    /**
     * 검사결과를 가져온다.
     * 
     * @param userId 유저아이디
     * @param diagnosisType 디바이스타입
     * @param diagId 검사아이디
     * @return JSONObject안에는 diagnosis_type, diagnosis_date, diagnosis_data, diagnosis_id, user_id 가 있다
     */
    public JSONObject getDiagnosis(int diagnosisType, int userId, int diagId){
        // Returns the one row matching type, user and diagnosis id, with all values as strings, or
        // an empty object when none matches or an error is caught.
        Cursor c = null;
        try {
            String sqlStr = String.format("SELECT * FROM %s where diagnosis_type = %d and user_id = %d  and diagnosis_id = %d;", 
                    "diagnosisData", diagnosisType, userId, diagId);
            Log.v("USER", "sql : " + sqlStr);
            c = mDb.rawQuery(sqlStr, null); 
            
            JSONArray ary = new JSONArray();
            if(c != null){
                if(c.moveToFirst()){
                    JSONObject item = new JSONObject();
                    String str;
                    str = c.getString(c.getColumnIndex("diagnosis_type"));
                    item.put("diagnosis_type", str);
                    
                    str = c.getString(c.getColumnIndex("diagnosis_date"));
                    item.put("diagnosis_date", str);
                    
                    str = c.getString(c.getColumnIndex("diagnosis_data"));
                    item.put("diagnosis_data", str);
                    
                    str = c.getString(c.getColumnIndex("diagnosis_id"));
                    item.put("diagnosis_id", str);
                    
                    str = c.getString(c.getColumnIndex("user_id"));
                    item.put("user_id", str);
                    
                    // The finally block closes the cursor after this early return.
                    return item;
                }
                c.close();
            }
            return new JSONObject();
              
        }
        catch (Exception e) {
            Log.e(TAG, "getDiagnosisList >>" + e.toString());
        }finally{
            if(c != null)
                c.close();
        }
        return new JSONObject();
    }
    
    /**
     * Inserts one userInfo row and returns its new row id, or -1 when insert reports failure; the
     * last-diagnosis date columns are not set here.
     */
    public long addUserInfo(String profPath, String fn, String ln, String name, int age, int gender, 
            String email, String memo, int groupId, String dir_path, int skinType, String registDate) {
        
        try {
            ContentValues vals = new ContentValues();
            vals.put("profile_image_path", profPath);
            vals.put("first_name", fn);
            vals.put("last_name", ln);
            vals.put("name", name);
            vals.put("age", age);
            vals.put("gender", gender);
            vals.put("email", email);
            vals.put("memo", memo);
            vals.put("group_id", groupId);
            vals.put("customer_dir_path", "");
            vals.put("skin_type", skinType);
            vals.put("registered_date", registDate);
            
            // insert returns -1 on failure, which becomes this method's -1 result.
            long id = mDb.insert("userInfo", null, vals);
            if(id != -1L){
                return id;
            }
        }
        catch (SQLException e) {
            Log.e(TAG, "addUser >>" + e.toString());
            throw e;
		}
		return -1;
	}

	/**
	 * Same insert as the overload above, plus the three last-diagnosis date columns; during import
	 * each of these may be null.
	 */
	public long addUserInfo(String profPath, String fn, String ln,
			String name, int age, int gender, String email, String memo,
			int groupId, String dir_path, int skinType, String registDate, String skinDiagTime, String hairDiagTime, String hair3DiagTime) {

        try {
            ContentValues vals = new ContentValues();
            vals.put("profile_image_path", profPath);
            vals.put("first_name", fn);
            vals.put("last_name", ln);
            vals.put("name", name);
            vals.put("age", age);
            vals.put("gender", gender);
            vals.put("email", email);
            vals.put("memo", memo);
            vals.put("group_id", groupId);
            vals.put("customer_dir_path", "");
            vals.put("skin_type", skinType);
            vals.put("registered_date", registDate);
            Log.e("TAG", "regDate:"+registDate);
            Log.e("TAG", "addUserInfo:"+skinDiagTime);
            vals.put("last_diagnosis_date", skinDiagTime);
            vals.put("last_hair_diagnosis_date", hairDiagTime);
            vals.put("last_hair3_diagnosis_date", hair3DiagTime);
            long id = mDb.insert("userInfo", null, vals);
            if(id != -1L){
                return id;
            }
        }
        catch (SQLException e) {
            Log.e(TAG, "addUser >>" + e.toString());
            throw e;
		}
		return -1;
	}


    /**
     * Adds one imageManagement row; true when insert returns a row id, false when it returns -1.
     */
    public boolean addImageManagement(int userId, String date, String mode, String filePath, int diagnosisType) {
        long id;
        try {
            ContentValues vals = new ContentValues();
            vals.put("user_id", userId);
            vals.put("date", date);
            vals.put("mode_name", mode);
            vals.put("image_path", filePath);
            vals.put("diagnosis_type", diagnosisType);
            
            id = mDb.insert("imageManagement", null, vals);

        }
        catch (SQLException e) {
            Log.e(TAG, "addImagemanagement >>" + e.toString());
            throw e;
        }
        return id != -1L;
    }

    
    /**
     * 그룹을 추가한다.
     * 
     * @param groupName 그룹명
     * @return groupId
     */
    public long addGroup(String groupName) {
        // Returns the new group's row id, or -1 when insert fails; insertGroupInfoTable keeps this
        // value as the new id for an imported group.
        try {
            ContentValues vals = new ContentValues();
            vals.put("group_name", groupName);
            return mDb.insert("groupInfo", null, vals);
        }
        catch (SQLException e) {
            Log.e(TAG, "addUser >>" + e.toString());
            throw e;
        }
    }
    
    /**
     * Stores a skin result as diagnosis_type 0, with the JSON array saved as text; diagnosis_date
     * is not set, so the column takes the table's default.
     */
    public boolean addSkinDiagnosis(int user_id, JSONArray diagData){
        long id;
        try {
            ContentValues vals = new ContentValues();
            vals.put("user_id", user_id);
            vals.put("diagnosis_type", 0);
            vals.put("diagnosis_data", diagData.toString());
            
            id = mDb.insert("diagnosisData", null, vals);
            
        }
        catch (SQLException e) {
            Log.e(TAG, "addSkinDiagnosis >>" + e.toString());
            throw e;
        }
        return id != -1L;
    }
    
    /**
     * Same as above but with an explicit diagnosis_date; the import writes it in yyyy-MM-dd
     * HH:mm:ss form so getLastDiagnosis and getImageList can order it.
     */
    public boolean addSkinDiagnosis(int user_id, JSONArray diagData, String regDate){
        long id;
        try {
            ContentValues vals = new ContentValues();
            vals.put("user_id", user_id);
            vals.put("diagnosis_type", 0);
            vals.put("diagnosis_data", diagData.toString());
            vals.put("diagnosis_date", regDate);
            
            id = mDb.insert("diagnosisData", null, vals);
            
        }
        catch (SQLException e) {
            Log.e(TAG, "addSkinDiagnosis >>" + e.toString());
            throw e;
        }
        return id != -1L;
    }
    
    /**
     * Stores a hair result as diagnosis_type 1; diagnosis_date is left to the table default.
     */
    public boolean addHair2Diagnosis(int user_id, JSONArray diagData){
        long id;
        try {
            ContentValues vals = new ContentValues();
            vals.put("user_id", user_id);
            vals.put("diagnosis_type", 1);
            vals.put("diagnosis_data", diagData.toString());
            
            id = mDb.insert("diagnosisData", null, vals);
            Log.v("USER", "add hair2.. id : " + id);
        }
        catch (SQLException e) {
            Log.e(TAG, "addHairDiagnosis >>" + e.toString());
            throw e;
        }
        return id != -1L;
    }
    
    /**
     * Type 1 with an explicit diagnosis_date; the new row id is logged.
     */
    public boolean addHair2Diagnosis(int user_id, JSONArray diagData,String regDate){
        long id;
        try {
            ContentValues vals = new ContentValues();
            vals.put("user_id", user_id);
            vals.put("diagnosis_type", 1);
            vals.put("diagnosis_data", diagData.toString());
            vals.put("diagnosis_date", regDate);
            
            id = mDb.insert("diagnosisData", null, vals);
            Log.v("USER", "add hair2.. id : " + id);
        }
        catch (SQLException e) {
            Log.e(TAG, "addHairDiagnosis >>" + e.toString());
            throw e;
        }
        return id != -1L;
    }
    
    /**
     * Stores a hair result as diagnosis_type 2, leaving diagnosis_date to the table default.
     */
    public boolean addHair3Diagnosis(int user_id, JSONArray diagData){
        long id;
        try {
            ContentValues vals = new ContentValues();
            vals.put("user_id", user_id);
            vals.put("diagnosis_type", 2);
            vals.put("diagnosis_data", diagData.toString());
            
            id = mDb.insert("diagnosisData", null, vals);
            
        }
        catch (SQLException e) {
            Log.e(TAG, "addHairDiagnosis >>" + e.toString());
            throw e;
        }
        return id != -1L;
    }
    
    /**
     * Type 2 with an explicit diagnosis_date.
     */
    public boolean addHair3Diagnosis(int user_id, JSONArray diagData,String regDate){
        long id;
        try {
            ContentValues vals = new ContentValues();
            vals.put("user_id", user_id);
            vals.put("diagnosis_type", 2);
            vals.put("diagnosis_data", diagData.toString());
            vals.put("diagnosis_date", regDate);
            
            id = mDb.insert("diagnosisData", null, vals);
            
        }
        catch (SQLException e) {
            Log.e(TAG, "addHairDiagnosis >>" + e.toString());
            throw e;
        }
        return id != -1L;
    }

    /**
     * Removes only the userInfo row; this method leaves that user's diagnosisData and
     * imageManagement rows in place.
     */
    public boolean deleteUserInfo(int userId) {
        int result = -1;
        try {
            result = mDb.delete("userInfo",
                    "user_id = " + userId, null);
        } catch ( SQLException mSQLException )
        {
            Log.e(TAG, "deleteUser >>" + mSQLException.toString());
            throw mSQLException;
        }
        // delete returns how many rows it removed, so a call that matches no row still yields
        // true; only an SQLException, which is rethrown, ends it otherwise.
        return result != -1L;
    }
    /**
     * Removes the groupInfo row only; userInfo rows keep their group_id.
     */
    public boolean deleteGroup(int groupId) {

        int result = -1;


        try {

            result= mDb.delete("groupInfo",
                   "group_id = " + groupId, null);


        } catch ( SQLException mSQLException ) {

            Log.e(TAG, "deleteGroups >>" + mSQLException.toString());

            throw mSQLException;
        }

        return result != -1L;

    }
 
    /**
     * Deletes by diagnosis_id alone, whatever user or type the row belongs to.
     */
    public boolean deleteDiagnosis(int diagId) {
        int result = -1;
        try {
            result = mDb.delete("diagnosisData",
                    "diagnosis_id = " + diagId, null);
        } catch (SQLException e) {
            Log.e(TAG, "deleteDiagnosis >>" + e.toString());
            throw e;
        }
        return result != -1L;
    }
    
    /**
     * Takes the Id value that getImageListFromImageManagement puts on each item.
     */
    public boolean deleteImagemanagement(int id) {
        int result = -1;
        try {
            result = mDb.delete("imageManagement",
                    "imagemanagement_id = " + id, null);
        } catch (SQLException e) {
            Log.e(TAG, "deleteImagemanagement >>" + e.toString());
            throw e;
        }
        return result != -1L;
    }

    /**
     * Overwrites the editable userInfo columns for one user and returns the number of rows
     * updated, 0 when the id does not exist; registered_date and the last-diagnosis dates keep
     * their stored values.
     */
    public long updateUserInfo(int userId, String profPath, String fn,
            String ln, String name, int age, int gender, String email,
            String memo, int groupId, String dir_path, int skinType) {
        try {
            ContentValues vals = new ContentValues();
            vals.put("profile_image_path", profPath);
            vals.put("first_name", fn);
            vals.put("last_name", ln);
            vals.put("name", name);
            vals.put("age", age);
            vals.put("gender", gender);
            vals.put("email", email);
            vals.put("memo", memo);
            vals.put("group_id", groupId);
            vals.put("customer_dir_path", "");
            vals.put("skin_type", skinType);
            
            int ret = mDb.update("userInfo", vals,
                    "user_id = " + userId, null);
            if(ret != -1)
                return ret;
        } catch (SQLException e) {
            Log.e(TAG, "updateUserInfo >>" + e.toString());
            throw e;
        }
        return -1;
    }
    /**
     * db의 group 이름을 수정한다.
     * 
     * @param groupId 그룹아이디
     * @param groupName 그룹이름
     * @return 성공시 true
     */
    public boolean updateGroupInfo(int groupId, String groupName) {
        // update returns the number of changed rows, so the result is true even when no group has
        // this id.
        try {
            ContentValues vals = new ContentValues();
            vals.put("group_name", groupName);
            int ret = mDb.update("groupInfo", vals,
                    "group_id = " + groupId, null);
            return ret != -1L;
        } catch (SQLException e) {
            Log.e(TAG, "updateUserInfo >>" + e.toString());
            throw e;
        }
    }
    
    /**
     * legacy db에서 user_info, group_info, diagnosis_data, image_blob의 정보를 mdb에 전송하기위해 각각의 정보들을 뽑아서 db에 바인드해주는 함수
     * 
     * @param context context
     * @param filename 디비의 경로
     * @param importTask importTask
     * @param h handler
     */
    public void importDatabase(Context context, String filename, ImportTask importTask, Handler h) {
    	// Order matters. Groups go first so users can be moved to the new group ids. Users come
    	// next and fill the id and directory maps. Diagnoses then record diagnosis-to-user
    	// entries. Diagnosis images use all of these maps. Managed image rows and their blobs come
    	// last.
    	try{
    		importShareData = new ImportDBShareData();
            // Maps each legacy group id to the row id its copy received here.
            HashMap<Integer, Integer> groupIdMap = insertGroupInfoTable(context, filename, importTask, h);
            insertUserInfoTable(context, filename, groupIdMap,importTask, h);
            
            // Read from the legacy file before any diagnosis is inserted, and passed to every
            // diagnosis image pass.
            int skinDiagCount = getImportDiagCount(context, filename);
            
            insertDiagInfoTable(context, filename, importTask, h);
            importDiagImageBlob(context, filename, importTask, h, skinDiagCount);
            

            insertImageManagementTable(context, filename, importTask, h);
            // The count covers the whole imageManagement table after insertion, including rows
            // that existed before this import.
            importImageManagementBlob(context, filename, importTask, h, getImageManagementCount());
            
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	// Sent on every path: after completion, after an exception that skipped later stages, or
    	// after cancellation.
    	h.sendEmptyMessage(6);
    	
    }

    /**
     * Opens its own helper on the legacy file, hands it the four maps built by earlier stages, and
     * passes it h, the image count and importTask for the managed image blobs.
     */
    private void importImageManagementBlob(Context context, String filename, ImportTask importTask, Handler h, int imageCount) {
        ImportDBHelper helper = new ImportDBHelper(context, filename, mVersion);
        helper.open();
        helper.setDiagIdMap(importShareData.getDiagIdMap());
        helper.setDiagDirMap(importShareData.getDiagDirMap());
        helper.setDirMap(importShareData.getDirMap());
        helper.setIdMap(importShareData.getIdMap());
        helper.importImageManagementBlob(h, imageCount, importTask);

        helper.close();
        
    }

    /**
     * Runs one importDiagImageBlob pass per diagnosis mode on a single helper that holds the
     * diagnosis, diagnosis directory and user directory maps.
     */
    private void importDiagImageBlob(Context context, String filename, ImportTask importTask, Handler h, int skinDiagCount) {
        ImportDBHelper helper = new ImportDBHelper(context, filename, mVersion);
        helper.open();
        helper.setDiagIdMap(importShareData.getDiagIdMap());
        helper.setDiagDirMap(importShareData.getDiagDirMap());
        helper.setDirMap(importShareData.getDirMap());

        // Each call passes two source names, the second null for some modes, and the mode name
        // used by this class's image lists, such as Sebum_U or HairLossFront.
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "sebum_u", "sebum_u_diag", "Sebum_U");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "sebum_t", "sebum_t_diag", "Sebum_T");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "pore", "pore_diag", "Pore");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "melanin", "melanin_diag", "Melanin");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "acne", "acne_diag", "Acne");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "wrinkle", "wrinkle_diag", "Wrinkle");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "hemoglobin", "hemoglobin_diag", "Sensitivity");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "hair_loss_front", null, "HairLossFront");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "hair_loss_temporal", null, "HairLossTemporal");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "hair_scalp_status", null, "ScalpStatus");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "hair_density", "hair_density_diag", "HairDensity");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "hair_keratin_of_scalp", "hair_keratin_of_scalp_diag", "KeratinOfScalp");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "hair_exposure_of_scalp", "hair_exposure_of_scalp_diag", "ExposureOfScalp");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "hair_thickness", "hair_thickness_diag", "HairThickness");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "hair_pore_status", null, "HairPoreStatus");
        helper.importDiagImageBlob(h, skinDiagCount, importTask, "hair_cuticle_status", null, "Cuticle");
        //TODO hair 진단 추가되면 여기도 추가

        helper.close();
        
    }

    /**
     * Copies legacy imageManagement rows, converting each time value to yyyy-MM-dd HH:mm:ss text
     * and each legacy user id to the new one.
     */
    private void insertImageManagementTable(Context context, String filename, ImportTask importTask, Handler h) {
        ImportDBHelper helper = new ImportDBHelper(context, filename, mVersion);
        helper.open();
        ArrayList<ImageManagementItemInfo> imgManageList = helper.getImportImageManagementList();
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        // Stops early when importTask is cancelled.
        for(int i =0; i<imgManageList.size() && !importTask.isCancelled(); i++){
            ImageManagementItemInfo temp = imgManageList.get(i);
            // Rows whose legacy user has no idMap entry are skipped.
            if(importShareData.getIdMap().get(temp.getUserId()) != null)
            	addImageManagement(importShareData.getIdMap().get(temp.getUserId()), fm.format(new Date(temp.getTime())), temp.getModeName(), temp.getFilePath(), temp.getDiagType());
        }
        helper.close();
    }

    /**
     * Inserts the legacy skin, hair2 and hair3 diagnoses as types 0, 1 and 2, sending messages 2,
     * 3 and 4 before each list and a progress update per item.
     */
    private void insertDiagInfoTable(Context context, String filename,
			ImportTask importTask, Handler h) {

    	HashMap<Integer, Integer> diagIdMap = new HashMap<Integer, Integer>();
        ImportDBHelper helper = new ImportDBHelper(context, filename, mVersion);
        helper.open();
        // The helper receives the legacy-to-new user id map before the lists are read.
        helper.setIdMap(importShareData.getIdMap());
        

        ArrayList<SkinDiagnosisInfo> skinDiaginfoList = helper.getImportSkinDiagnosisList();
        ArrayList<HairDiagnosisInfo> hair2DiaginfoList = helper.getImportHairDiagnosisList(2);
        ArrayList<HairDiagnosisInfo> hair3DiaginfoList = helper.getImportHairDiagnosisList(3);
        
        // Taken from the helper after the three lists are read, for later use by
        // importDiagImageBlob.
        importShareData.setDiagDirMap(helper.getDiagDirMap());

        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        h.sendEmptyMessage(2);
        for(int i =0; i<skinDiaginfoList.size() && !importTask.isCancelled(); i++){
        	importTask.onProgressUpdate(skinDiaginfoList.size(), i+1);
            SkinDiagnosisInfo temp = skinDiaginfoList.get(i);
            Log.e("TAG", "skin diag date:"+temp.getDiagDate());
            try {
				// A JSONException from the item's JSON text only skips that insert; its id is
				// still recorded in diagIdMap below.
				addSkinDiagnosis(temp.getUserId(), new JSONArray(temp.toJSonString()), fm.format(new Date(temp.getDiagDate())));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            // Maps each legacy diagnosis id to the user id from the item; all three lists share
            // this map, so an id repeated across lists keeps the last user.
            diagIdMap.put(temp.getDiagId(), temp.getUserId());
        }
        h.sendEmptyMessage(3);
        for(int i =0; i<hair2DiaginfoList.size() && !importTask.isCancelled(); i++){
        	importTask.onProgressUpdate(hair2DiaginfoList.size(), i+1);
            HairDiagnosisInfo temp = hair2DiaginfoList.get(i);
            try {
				addHair2Diagnosis(temp.getUserId(), new JSONArray(temp.toJSonString()), fm.format(new Date(temp.getDiagDate())));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            diagIdMap.put(temp.getDiagId(), temp.getUserId());
        }
        h.sendEmptyMessage(4);
        for(int i =0; i<hair3DiaginfoList.size() && !importTask.isCancelled(); i++){
        	importTask.onProgressUpdate(hair3DiaginfoList.size(), i+1);
            HairDiagnosisInfo temp = hair3DiaginfoList.get(i);
            try {
				addHair3Diagnosis(temp.getUserId(), new JSONArray(temp.toJSonString()), fm.format(new Date(temp.getDiagDate())));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            diagIdMap.put(temp.getDiagId(), temp.getUserId());
        }
        // Stored even after cancellation, holding only the entries reached.
        importShareData.setDiagIdMap(diagIdMap);
        
        helper.close();
	}

	/**
	 * Opens a short-lived helper just to read its diagnosis count.
	 */
	private int getImportDiagCount(Context context, String filename) {
        ImportDBHelper helper = new ImportDBHelper(context, filename, mVersion);
        helper.open();
        int result = helper.getDiagCount();
        helper.close();
		return result;
	}

	/**
	 * Copies each legacy customer. Any profile image blob is written to a new PNG file, the group
	 * id is moved through groupIdMap, and the user is inserted. Legacy-to-new ids go into idMap
	 * and the new id's directory into dirMap, then the user's image directory is created.
	 */
	private void insertUserInfoTable(Context context, String filename,
			HashMap<Integer, Integer> groupIdMap, ImportTask importTask,
			Handler h) {
        ImportDBHelper helper = new ImportDBHelper(context, filename, mVersion);
        helper.open();
        try {
        ArrayList<CustomerInfo> customerList = helper.getImportDBCustomerList();
        
        h.sendEmptyMessage(1);
        HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
        HashMap<Integer, String> dirMap = new HashMap<Integer, String>();
        for(int i =0; i<customerList.size() && !importTask.isCancelled(); i++){
        	importTask.onProgressUpdate(customerList.size(), i+1);
            CustomerInfo temp = customerList.get(i);
            // A null blob means no profile file is written, and the image path stays as read from
            // the legacy row.
            byte[] blob = helper.getProfileImageBlob(temp.getId());
            if(blob != null){
                // The file name is the URL-encoded customer name, an underscore and the current
                // time to the second, placed in the thumbnail directory, e.g.
                // abc_<yyyyMMdd_HHmmss>.png.
                String str = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
                String fileName = Define.USER_THUMBNAIL_DIR()+URLEncoder.encode(temp.getName()+"_"+str)+".png";
                int count = 0;
                // 같은 이름의 파일이 있으면 "(n)"을 붙여 빈 파일명을 찾는다
                do{
                    File file;
                    // The first try uses the plain name; later tries strip .png and append (1),
                    // (2) and so on, so if abc_stamp.png is taken the next try is
                    // abc_stamp(1).png.
                    if(count == 0){
                        file = new File(fileName);
                    }
                    else{
                        fileName = fileName.replaceAll(".png", "");
                        file = new File(fileName+"("+count+").png");
                    }
                    count++;
                    // The first name not on disk wins; even if writing the blob fails, that path
                    // is stored and the loop ends.
                    if(!file.exists()){
                        try {
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                fos.write(blob);
                            } finally {
                                fos.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        temp.setImagePath(file.getAbsolutePath());
                        break;
                    }
                }while(true);
            }
            
            // Groups missing from groupIdMap keep their legacy id.
            if(groupIdMap.get(temp.getGroupId()) != null)   
                temp.setGroupId(groupIdMap.get(temp.getGroupId()));
            
            // The returned row id is narrowed to int; a failed insert gives -1, which is still
            // recorded in the maps. The customer's one hair date goes to the hair column when
            // getSkinType() is 1, to the hair3 column when it is 2, and is null otherwise.
            int temp2 = (int) addUserInfo(
                    TextUtils.isEmpty(temp.getImagePath())?"":temp.getImagePath(),
                    temp.getFirstName(), 
                    temp.getLastName(), 
                    temp.getName(), 
                    temp.getAge(), 
                    temp.getGender(), 
                    TextUtils.isEmpty(temp.getEmail())?"":temp.getEmail(), 
                    TextUtils.isEmpty(temp.getMemo())?"":temp.getMemo(), 
                    temp.getGroupId(), 
                    null, 
                    temp.getSkinType(),
                    temp.getRegTime(),
                    temp.getSkinDiagTime(),
                    (temp.getSkinType()==1)?temp.getHairDiagTime():null,
                    (temp.getSkinType()==2)?temp.getHairDiagTime():null);
            //TODO hair 진단 추가되면 여기도 추가
            idMap.put(temp.getId(), temp2);
            
            // dirMap is keyed by the new user id, unlike idMap, which is keyed by the legacy id.
            dirMap.put(temp2, temp.getDirPath(temp2));
            // Creates USER_IMAGE_DIR() followed by the new id if it does not exist yet.
            File userDir = new File(Define.USER_IMAGE_DIR()+temp2);
            Log.e(TAG, "userDir:"+userDir);
            if(!userDir.exists()){
            	userDir.mkdirs();
            }
            Log.e("TAG", "info.getDirPath():"+temp.getDirPath(temp2));
        }
        // Published after the loop, including when it stopped on cancellation; an exception inside
        // the loop skips this and the finally block just closes the helper before the exception
        // reaches importDatabase.
        importShareData.setIdMap(idMap);
        importShareData.setDirMap(dirMap);
        } finally {
            helper.close();
        }
		
	}

	/**
	 * Copies legacy groups under unique names and returns legacy-to-new group ids; this loop does
	 * not check importTask for cancellation.
	 */
	private HashMap<Integer, Integer> insertGroupInfoTable(Context context, String filename,
			ImportTask importTask, Handler h)
			throws SQLException, IOException {
		ImportDBHelper helper = new ImportDBHelper(context, filename, mVersion);
        helper.open();
        ArrayList<GroupInfo> groupList = helper.getImportDBGroupInfoList();
        // The helper is closed as soon as the list is read; the inserts below use only this
        // adapter's database.
        helper.close();

        HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
        
        // Existing names are read once, before the loop, so names added in this loop are not in
        // the list.
        ArrayList<String> sgGroupNames = getGroupNameList();
        
        h.sendEmptyMessage(0);
        
        for(int i=0;i<groupList.size();i++){
        	GroupInfo info = groupList.get(i);
        	
        	// 이미 있는 그룹명이면 "(n)"을 붙인다
        	String str = info.getGroupName();
        	// Renaming starts at (2): if abc exists it becomes abc(2), and if abc(2) also exists,
        	// abc(3).
        	int count = 2;
        	while(sgGroupNames.contains(str)){
    			str = info.getGroupName()+"("+count+")";
    			count ++;
         	}
        	info.setGroupName(str);
        	// A failed insert gives -1, which is then mapped for that legacy id.
        	int temp = (int) addGroup(str);
            idMap.put(info.getGroupId(), temp);
            
            importTask.onProgressUpdate(groupList.size(), i+1);
        }
       
		return idMap;
		
	}
    
    
 
}
