/*
 * Holds one hair diagnosis record: eight measurement scores, two extra numbers for density and
 * thickness, source and diagnosis image paths, and compare-index strings, all filled through the
 * constructor or the setters. toJSonString turns the record into a JSON array with one object per
 * nonzero score, in a fixed order, and reads each display name from the stored Context. Some
 * diagnosis image paths are stored as given, while others are derived inside toJSonString from the
 * source image paths. The checked flag travels with the record but never enters the JSON.
 */
package com.talvatia.lite.db;

import android.content.Context;
import android.text.TextUtils;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HairDiagnosisInfo {
    /**
     * Only toJSonString uses this, to look up the localized DisplayName strings, so a record built
     * with a null context fails there with a NullPointerException.
     */
    private Context mContext;
    /**
     * Selection state kept apart from the diagnosis data; it starts false and toJSonString ignores
     * it.
     */
    private boolean checked = false;
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    /**
     * Every argument is assigned by position. Many neighbouring arguments share a type (the int
     * scores, the String paths and indexes), so swapping two of them still compiles but silently
     * mixes up measurements. hairDensityVExtalue is stored into hairDensityExtValue.
     */
    public HairDiagnosisInfo(Context context, int diagId, int userId, long diagDate, int hairLossValue, int scalpStatusValue, int hairDensityValue, int hairDensityVExtalue, int keratinOfScalpValue, int exposureOfScalpValue, int hairThicknessValue, double hairThicknessExtValue, int hairPoreValue, int cuticleStatusValue, String hairLossFrontImagePath, String hairLossTemporalImagePath, String scalpStatusImagePath, String hairDensityImagePath, String keratinOfScalpImagePath, String exposureOfScalpImagePath, String hairThicknessImagePath, String hairPoreImagePath, String cuticleImagePath, String hairDensityDiagImagePath, String keratinOfScalpDiagImagePath, String exposureOfScalpDiagImagePath, String hairThicknessDiagImagePath, String hairLossCompareIndex, String scalpStatusCompareIndex, String keratinOfScalpCompareIndex, String exposureOfScalpCompareIndex, String hairPoreStatusCompareIndex, String cuticleStatusCompareIndex) {
        mContext = context;
        this.diagId = diagId;
        this.userId = userId;
        this.diagDate = diagDate;
        this.hairLossValue = hairLossValue;
        this.scalpStatusValue = scalpStatusValue;
        this.hairDensityValue = hairDensityValue;
        this.hairDensityExtValue = hairDensityVExtalue;
        this.keratinOfScalpValue = keratinOfScalpValue;
        this.exposureOfScalpValue = exposureOfScalpValue;
        this.hairThicknessValue = hairThicknessValue;
        this.hairThicknessExtValue = hairThicknessExtValue;
        this.hairPoreValue = hairPoreValue;
        this.cuticleStatusValue = cuticleStatusValue;
        this.hairLossFrontImagePath = hairLossFrontImagePath;
        this.hairLossTemporalImagePath = hairLossTemporalImagePath;
        this.scalpStatusImagePath = scalpStatusImagePath;
        this.hairDensityImagePath = hairDensityImagePath;
        this.keratinOfScalpImagePath = keratinOfScalpImagePath;
        this.exposureOfScalpImagePath = exposureOfScalpImagePath;
        this.hairThicknessImagePath = hairThicknessImagePath;
        this.hairPoreImagePath = hairPoreImagePath;
        this.cuticleImagePath = cuticleImagePath;

        this.hairDensityDiagImagePath = hairDensityDiagImagePath;
        this.keratinOfScalpDiagImagePath = keratinOfScalpDiagImagePath;
        this.exposureOfScalpDiagImagePath = exposureOfScalpDiagImagePath;
        this.hairThicknessDiagImagePath = hairThicknessDiagImagePath;

        this.hairLossCompareIndex = hairLossCompareIndex;
        this.scalpStatusCompareIndex = scalpStatusCompareIndex;
        this.keratinOfScalpCompareIndex = keratinOfScalpCompareIndex;
        this.exposureOfScalpCompareIndex = exposureOfScalpCompareIndex;
        this.hairPoreStatusCompareIndex = hairPoreStatusCompareIndex;
        this.cuticleStatusCompareIndex = cuticleStatusCompareIndex;
    }

    private int diagId;
    private int userId;
    private long diagDate;
    /**
     * Each score also acts as a presence flag: toJSonString emits an entry for a measurement only
     * when its score is nonzero.
     */
    private int hairLossValue;
    private int scalpStatusValue;
    private int hairDensityValue;
    /**
     * Extra numbers for density and thickness, written under the ExValue key beside Result; only
     * these two entries carry ExValue.
     */
    private int hairDensityExtValue;
    private int keratinOfScalpValue;
    private int exposureOfScalpValue;
    private int hairThicknessValue;
    private double hairThicknessExtValue;
    private int hairPoreValue;
    private int cuticleStatusValue;

    /**
     * For hair loss, scalp status, pore and cuticle, toJSonString derives the diagnosis image path
     * from these source paths, so those paths must be non-null whenever their score is nonzero.
     */
    private String hairLossFrontImagePath;
    private String hairLossTemporalImagePath;
    private String scalpStatusImagePath;
    private String hairDensityImagePath;
    private String keratinOfScalpImagePath;
    private String exposureOfScalpImagePath;
    private String hairThicknessImagePath;
    private String hairPoreImagePath;
    private String cuticleImagePath;

    /**
     * Diagnosis image paths sent exactly as stored for density, keratin, exposure and thickness;
     * none of them is derived.
     */
    private String hairDensityDiagImagePath;
    private String keratinOfScalpDiagImagePath;
    private String exposureOfScalpDiagImagePath;
    private String hairThicknessDiagImagePath;

    /**
     * For keratin and exposure, toJSonString reads the second comma-separated field of the index.
     * For hair loss it reads only the first character, as a digit.
     */
    private String hairLossCompareIndex;
    private String scalpStatusCompareIndex;
    private String keratinOfScalpCompareIndex;
    private String exposureOfScalpCompareIndex;
    private String hairPoreStatusCompareIndex;
    private String cuticleStatusCompareIndex;


    public int getDiagId() {
        return diagId;
    }

    public void setDiagId(int diagId) {
        this.diagId = diagId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getDiagDate() {
        return diagDate;
    }

    public void setDiagDate(long diagDate) {
        this.diagDate = diagDate;
    }

    public int getHairLossValue() {
        return hairLossValue;
    }

    public void setHairLossValue(int hairLossValue) {
        this.hairLossValue = hairLossValue;
    }

    public int getScalpStatusValue() {
        return scalpStatusValue;
    }

    public void setScalpStatusValue(int scalpStatusValue) {
        this.scalpStatusValue = scalpStatusValue;
    }

    public int getHairDensityValue() {
        return hairDensityValue;
    }

    public void setHairDensityValue(int hairDensityValue) {
        this.hairDensityValue = hairDensityValue;
    }

    public int getKeratinOfScalpValue() {
        return keratinOfScalpValue;
    }

    public void setKeratinOfScalpValue(int keratinOfScalpValue) {
        this.keratinOfScalpValue = keratinOfScalpValue;
    }

    public int getExposureOfScalpValue() {
        return exposureOfScalpValue;
    }

    public void setExposureOfScalpValue(int exposureOfScalpValue) {
        this.exposureOfScalpValue = exposureOfScalpValue;
    }

    public int getHairThicknessValue() {
        return hairThicknessValue;
    }

    public void setHairThicknessValue(int hairThicknessValue) {
        this.hairThicknessValue = hairThicknessValue;
    }

    public int getHairPoreValue() {
        return hairPoreValue;
    }

    public void setHairPoreValue(int hairPoreValue) {
        this.hairPoreValue = hairPoreValue;
    }

    public int getCuticleStatusValue() {
        return cuticleStatusValue;
    }

    public void setCuticleStatusValue(int cuticleStatusValue) {
        this.cuticleStatusValue = cuticleStatusValue;
    }

    public String getHairLossFrontImagePath() {
        return hairLossFrontImagePath;
    }

    public void setHairLossFrontImagePath(String hairLossFrontImagePath) {
        this.hairLossFrontImagePath = hairLossFrontImagePath;
    }

    public String getHairLossTemporalImagePath() {
        return hairLossTemporalImagePath;
    }

    public void setHairLossTemporalImagePath(String hairLossTemporalImagePath) {
        this.hairLossTemporalImagePath = hairLossTemporalImagePath;
    }

    public String getScalpStatusImagePath() {
        return scalpStatusImagePath;
    }

    public void setScalpStatusImagePath(String scalpStatusImagePath) {
        this.scalpStatusImagePath = scalpStatusImagePath;
    }

    public String getHairDensityImagePath() {
        return hairDensityImagePath;
    }

    public void setHairDensityImagePath(String hairDensityImagePath) {
        this.hairDensityImagePath = hairDensityImagePath;
    }

    public String getKeratinOfScalpImagePath() {
        return keratinOfScalpImagePath;
    }

    public void setKeratinOfScalpImagePath(String keratinOfScalpImagePath) {
        this.keratinOfScalpImagePath = keratinOfScalpImagePath;
    }

    public String getExposureOfScalpImagePath() {
        return exposureOfScalpImagePath;
    }

    public void setExposureOfScalpImagePath(String exposureOfScalpImagePath) {
        this.exposureOfScalpImagePath = exposureOfScalpImagePath;
    }

    public String getHairThicknessImagePath() {
        return hairThicknessImagePath;
    }

    public void setHairThicknessImagePath(String hairThicknessImagePath) {
        this.hairThicknessImagePath = hairThicknessImagePath;
    }

    public String getHairPoreImagePath() {
        return hairPoreImagePath;
    }

    public void setHairPoreImagePath(String hairPoreImagePath) {
        this.hairPoreImagePath = hairPoreImagePath;
    }

    public String getCuticleImagePath() {
        return cuticleImagePath;
    }

    public void setCuticleImagePath(String cuticleImagePath) {
        this.cuticleImagePath = cuticleImagePath;
    }

    public String getHairDensityDiagImagePath() { return hairDensityDiagImagePath; }

    public void setHairDensityDiagImagePath(String hairDensityDiagImagePath) { this.hairDensityDiagImagePath = hairDensityDiagImagePath; }

    public String getKeratinOfScalpDiagImagePath() { return keratinOfScalpDiagImagePath; }

    public void setKeratinOfScalpDiagImagePath(String keratinOfScalpDiagImagePath) { this.keratinOfScalpDiagImagePath = keratinOfScalpDiagImagePath; }

    public String getExposureOfScalpDiagImagePath() { return exposureOfScalpDiagImagePath; }

    public void setExposureOfScalpDiagImagePath(String exposureOfScalpDiagImagePath) { this.exposureOfScalpDiagImagePath = exposureOfScalpDiagImagePath; }

    public String getHairThicknessDiagImagePath() { return hairThicknessDiagImagePath; }

    public void setHairThicknessDiagImagePath(String hairThicknessDiagImagePath) { this.hairThicknessDiagImagePath = hairThicknessDiagImagePath; }


    public int getHairDensityExtValue() { return hairDensityExtValue; }

    public void setHairDensityExtValue(int hairDensityExtValue) { this.hairDensityExtValue = hairDensityExtValue; }

    public double getHairThicknessExtValue() { return hairThicknessExtValue; }

    /**
     * Accepts an int and widens it into the double field, so a fractional ext value can only be
     * passed through the constructor.
     */
    public void setHairThicknessExtValue(int hairThicknessExtValue) { this.hairThicknessExtValue = hairThicknessExtValue; }

    public String getHairLossCompareIndex() { return hairLossCompareIndex; }

    public void setHairLossCompareIndex(String hairLossCompareIndex) { this.hairLossCompareIndex = hairLossCompareIndex; }

    public String getScalpStatusCompareIndex() { return scalpStatusCompareIndex; }

    public void setScalpStatusCompareIndex(String scalpStatusCompareIndex) { this.scalpStatusCompareIndex = scalpStatusCompareIndex; }

    public String getKeratinOfScalpCompareIndex() { return keratinOfScalpCompareIndex; }

    public void setKeratinOfScalpCompareIndex(String keratinOfScalpCompareIndex) { this.keratinOfScalpCompareIndex = keratinOfScalpCompareIndex; }

    public String getExposureOfScalpCompareIndex() { return exposureOfScalpCompareIndex; }

    public void setExposureOfScalpCompareIndex(String exposureOfScalpCompareIndex) { this.exposureOfScalpCompareIndex = exposureOfScalpCompareIndex; }

    public String getHairPoreStatusCompareIndex() { return hairPoreStatusCompareIndex; }

    public void setHairPoreStatusCompareIndex(String hairPoreStatusCompareIndex) { this.hairPoreStatusCompareIndex = hairPoreStatusCompareIndex; }

    public String getCuticleStatusCompareIndex() { return cuticleStatusCompareIndex; }

    public void setCuticleStatusCompareIndex(String cuticleStatusCompareIndex) { this.cuticleStatusCompareIndex = cuticleStatusCompareIndex; }

    /**
     * Builds an array of up to eight objects, each with DisplayName, Name, Result, ImagePath and
     * Result_Ext plus optional keys, and returns its text; when every score is zero the result is
     * "[]". A JSONException inside one block is printed, and the partly filled object is still
     * appended, so later entries are unaffected. Other runtime exceptions are not caught and leave
     * the method.
     */
    public String toJSonString() {

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;

        if (hairLossValue != 0) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("DisplayName",mContext.getString(R.string.HairLossStatus));
                jsonObject.put("ImagePath", hairLossFrontImagePath);
                jsonObject.put("ImagePath2", hairLossTemporalImagePath);
                jsonObject.put("Name", "HairLoss");

                // Keeps the directory of the front image path and appends a fixed file name, e.g.
                // "/d/u1/front.png" becomes "/d/u1/HairLoss_front_diag.png". A path with no "/"
                // makes lastIndexOf return -1, and substring then throws
                // StringIndexOutOfBoundsException, which the JSONException handler does not catch.
                String diagHairLossFrontImagePath = hairLossFrontImagePath.substring(0, hairLossFrontImagePath.lastIndexOf("/")) + "/HairLoss_front_diag.png";
                // Same derivation for the temporal image, ending in HairLoss_temporal_diag.png.
                String diagHairLossTemporalImagePath = hairLossTemporalImagePath.substring(0, hairLossTemporalImagePath.lastIndexOf("/")) + "/HairLoss_temporal_diag.png";

                jsonObject.put("Result_Ext", diagHairLossFrontImagePath);
                jsonObject.put("Result_Ext2", diagHairLossTemporalImagePath);

                // Result = (first digit of compare index + 1) followed by the value padded to three digits;
                // without an index it is the value alone, a sub type of 0
                int hairLossResult = TextUtils.isEmpty(hairLossCompareIndex) ? getHairLossValue() : Integer.valueOf(String.format("%d%03d",(Integer.valueOf(getHairLossCompareIndex().substring(0, 1))+1),getHairLossValue())).intValue();
                // Worked case: with index "1,4" and score 5, the first character 1 becomes 2 and
                // the format gives "2" + "005" = "2005", so Result is 2005. With a null or empty
                // index, Result is just 5. If the first character is not a digit, Integer.valueOf
                // throws NumberFormatException out of the method.
                jsonObject.put("Result", hairLossResult);

                // An empty but non-null index is still sent as Index, even though the Result line
                // above treated it as absent.
                if(hairLossCompareIndex != null){
                    jsonObject.put("Index", hairLossCompareIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        if (scalpStatusValue != 0) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("DisplayName",mContext.getString(R.string.ScalpStatus));
                jsonObject.put("ImagePath", scalpStatusImagePath);

                // Replaces every ".png" in the path, e.g. "s/scalp.png" becomes
                // "s/scalp_diag.png". A path without ".png" is sent unchanged as the diagnosis
                // path, and a null path throws NullPointerException here.
                String resultExt = scalpStatusImagePath.replace(".png","_diag.png");
                jsonObject.put("Result_Ext", resultExt);

                jsonObject.put("Name", "ScalpStatus");
                jsonObject.put("Result", getScalpStatusValue());

                if(scalpStatusCompareIndex != null){
                    jsonObject.put("Index", scalpStatusCompareIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        if (hairDensityValue != 0) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("DisplayName",mContext.getString(R.string.HairDensity));
                // Density and thickness carry no Index key; their extra number goes out as ExValue
                // instead.
                jsonObject.put("Result",hairDensityValue);
                jsonObject.put("ExValue",hairDensityExtValue);
                jsonObject.put("Name","HairDensity");
                jsonObject.put("ImagePath", hairDensityImagePath);
                jsonObject.put("Result_Ext", hairDensityDiagImagePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        if (keratinOfScalpValue != 0) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("DisplayName",mContext.getString(R.string.KeratinOfScalp));
                jsonObject.put("Result", keratinOfScalpValue);
                jsonObject.put("Name", "KeratinOfScalp");
                jsonObject.put("ImagePath", keratinOfScalpImagePath);
                jsonObject.put("Result_Ext", keratinOfScalpDiagImagePath);

                if(keratinOfScalpCompareIndex != null){
                    // Index is sent only when the string has at least two comma fields and the
                    // second parses to a non-negative int: "2,3" is sent, while "2,-1" and "2" are
                    // dropped. Only the whole string is trimmed, so "2, 3" makes Integer.valueOf("
                    // 3") throw NumberFormatException, which leaves the method.
                    String[] splitedString = keratinOfScalpCompareIndex.trim().split(",");
                    if(splitedString.length >= 2){
                        if(Integer.valueOf(splitedString[1]).intValue() >= 0){
                            // The whole untrimmed string is sent, not the parsed second field.
                            jsonObject.put("Index", keratinOfScalpCompareIndex);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        if (exposureOfScalpValue != 0) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("DisplayName",mContext.getString(R.string.ExposureOfScalp));
                jsonObject.put("Result", exposureOfScalpValue);
                jsonObject.put("Name", "ExposureOfScalp");
                jsonObject.put("ImagePath", exposureOfScalpImagePath);
                jsonObject.put("Result_Ext", exposureOfScalpDiagImagePath);

                if(exposureOfScalpCompareIndex != null){
                    // Same two-field, non-negative rule as for keratin above.
                    String[] splitedString = exposureOfScalpCompareIndex.trim().split(",");
                    if(splitedString.length >= 2){
                        if(Integer.valueOf(splitedString[1]).intValue() >= 0){
                            jsonObject.put("Index", exposureOfScalpCompareIndex);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        if (hairThicknessValue != 0) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("DisplayName", mContext.getString(R.string.HairThickness));
                jsonObject.put("Result",hairThicknessValue);
                // JSONObject.put rejects a NaN or infinite double with a JSONException; the entry
                // is then appended without ExValue or any of the keys that follow.
                jsonObject.put("ExValue", hairThicknessExtValue);
                jsonObject.put("Name","HairThickness");
                jsonObject.put("ImagePath", hairThicknessImagePath);
                jsonObject.put("Result_Ext", hairThicknessDiagImagePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        if (hairPoreValue != 0) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("DisplayName",mContext.getString(R.string.HairPoreStatus));
                jsonObject.put("Result", hairPoreValue);
                jsonObject.put("Name", "HairPoreStatus");
                jsonObject.put("ImagePath", hairPoreImagePath);

                // Derived the same way as the scalp diagnosis path, so a null hairPoreImagePath
                // throws NullPointerException here.
                String resultExt = hairPoreImagePath.replace(".png","_diag.png");
                jsonObject.put("Result_Ext", resultExt);

                if(hairPoreStatusCompareIndex != null){
                    jsonObject.put("Index", hairPoreStatusCompareIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        if (cuticleStatusValue != 0) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("DisplayName", mContext.getString(R.string.CuticleStatus));
                jsonObject.put("Result", cuticleStatusValue);
                // The Name value is "Cuticle", while the display resource is CuticleStatus;
                // anything keyed on Name sees "Cuticle".
                jsonObject.put("Name", "Cuticle");
                jsonObject.put("ImagePath", cuticleImagePath);

                String resultExt = cuticleImagePath.replace(".png","_diag.png");
                jsonObject.put("Result_Ext", resultExt);

                if(cuticleStatusCompareIndex != null){
                    jsonObject.put("Index", cuticleStatusCompareIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        // Passes the full array text, including every image path, to the project Log on each call.
        Log.e("TAG", "Hair toJson:" + jsonArray.toString());

        return jsonArray.toString();
    }

}
