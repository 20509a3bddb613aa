/*
 * Builds the labels, rating phrases, descriptive sentences and Base64 image strings for a
 * measurement result report, reading the current values from the SharedData singleton on every
 * call. Most text goes through the private getString, which looks a string resource up by its name
 * at run time and returns the name itself when no such resource exists. Scores become levels,
 * either through SkinDefineData.getSkinLevel or through fixed switch tables, and each level picks
 * a resource key. Hair comparisons come from stored index strings that are split on a comma into a
 * type field and a class field. Image methods open a capture file or a drawable, hand the stream
 * to HtmlUtil.getImageToBase64 and close it in a finally block.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.html.HtmlGenerator;
import com.talvatia.lite.html.HtmlUtil;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds only a context and a log tag, so nothing is cached between calls and every result reflects
 * what SharedData holds at the moment of the call.
 */
public class ResultUtil {
    /**
     * Log tag used only by getLevelDescriptionString; the other methods log under their own
     * literal tags.
     */
    private static final String TAG = "ResultUtil";
    private Context mContext = null;

    /**
     * Keeps the given context for every later resource and drawable lookup. It is not checked for
     * null; with a null context each getString call throws inside its try and falls back to
     * returning its key.
     */
    public ResultUtil(Context context)
    {
        mContext = context;
    }

    /**
     * Resolves a string by resource name instead of by compiled id, which lets callers build keys
     * at run time, such as "ScalpStatusOily" plus a number. For an unknown name getIdentifier
     * returns 0, Resources.getString(0) then throws NotFoundException, and the catch returns the
     * key unchanged. A missing resource therefore shows up as raw key text, for example
     * "ScalpStatusOily9", instead of a crash.
     */
    private String getString(String keyStr){
        try {

            Resources res = mContext.getResources();
            Log.v("STRING_UTIL", "key : " + keyStr);
            String result = res.getString(
                    res.getIdentifier(keyStr, "string", mContext.getPackageName()));
            Log.v("STRING_UTIL", "result : " + result);

            return result;

        }catch(Exception e){
            Log.e("STRING_UTIL", e.toString(), e);
            return keyStr;
        }
    }

    /**
     * Each of the four label getters resolves one fixed key, so each shows the key itself if that
     * resource is absent.
     */
    public String getNameLabelTxt() {
        return getString("Name");
    }

    public String getAgeLabelTxt() {
        return getString("Age");
    }

    public String getGenderLabelTxt() {
        return getString("Gender");
    }

    public String getDateLabelTxt() {
        return getString("Date");
    }

    // 대상정보
    public String getUserName() {
        // Reads straight from the singleton on each call; this class keeps no copy of the value.
        return SharedData.getInstance().getName();
    }

    // 대상정보
    public int getUserAge() {
        return SharedData.getInstance().getAgeValue();
    }

    /**
     * Returns null when opening or encoding fails, because the catch only logs. That includes the
     * case where getUserImageStream throws because "profile_image_path" is missing from the JSON.
     * Errors are logged under HtmlGenerator's logger name.
     */
    public String getUserImageBase64(JSONObject obj_user) {
        String result = null;
        InputStream imgIs = null;
        try {
            imgIs = getUserImageStream(obj_user);
            result = HtmlUtil.getImageToBase64(imgIs);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(HtmlGenerator.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } finally {
            // Closed in finally so the stream is released whether encoding succeeded or threw.
            if (imgIs != null) try {
                imgIs.close();
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(HtmlGenerator.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
        }

        return result;
    }

    /**
     * Prefers the file at the user's "profile_image_path" and falls back to a gender drawable when
     * there is no user object, the path is empty or the file cannot be opened.
     * JSONObject.getString throws JSONException when the key is absent. That exception leaves this
     * method before the fallback is reached, so a user object without the key gives no image.
     */
    private InputStream getUserImageStream(JSONObject obj_user) throws Exception {
        InputStream resultStream = null;

        if(obj_user != null) {
            String imgpath = obj_user.getString("profile_image_path");
            if(!TextUtils.isEmpty(imgpath)) {
                // A failed open is swallowed here so that resultStream stays null and the drawable
                // fallback below runs.
                try {
                    resultStream = new FileInputStream(new File(imgpath));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        if(resultStream == null) {
            // Only the exact, case-sensitive value "gender_male" selects the male drawable; any
            // other value, including a different spelling, selects the female one. A null gender
            // throws NullPointerException here.
            if(SharedData.getInstance().getUserGender().equals("gender_male")) {
                resultStream = Utils.getStreamFromResource(mContext, R.drawable.user_info_male);
            }
            else {
                resultStream = Utils.getStreamFromResource(mContext, R.drawable.user_info_female);
            }
        }
        return resultStream;
    }

    // 대상정보
    public String getAgeString(int age) {
        // Only exact multiples of ten from 10 to 80 have their own key. Any other value, such as
        // 35 or 0, falls to the default and gets the "Age10" text, so a raw age must be bucketed
        // first; for example 35 must become 30 to get the "Age30" text.
        String valueStr = null;
        switch(age) {
            case 10: valueStr = getString("Age10"); break;
            case 20: valueStr = getString("Age20"); break;
            case 30: valueStr = getString("Age30"); break;
            case 40: valueStr = getString("Age40"); break;
            case 50: valueStr = getString("Age50"); break;
            case 60: valueStr = getString("Age60"); break;
            case 70: valueStr = getString("Age70"); break;
            case 80: valueStr = getString("Age80"); break;
            default: valueStr = getString("Age10"); break;
        }
        return valueStr;
    }

    /**
     * Returns the second, zero-based class field of the stored hair-loss index, for example "1,4"
     * gives 4. Null or empty gives 0, the same value as class I. A string without a comma throws
     * ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException; neither
     * is caught here, so both reach the caller.
     */
    public int getHairLossClassIndex() {
        String compIndxStr = SharedData.getInstance().getHairLossCompareIndex();

        if(TextUtils.isEmpty(compIndxStr))
            return 0;

        String[] indexStr = compIndxStr.split(",");

        int classIndex = Integer.valueOf(indexStr[1]);

        return classIndex;
    }

    /**
     * A stored hair-loss result of zero means no result and yields the "None" text even when a
     * compare index exists. Otherwise the zero-based class is shown as a Roman numeral one higher,
     * for example index 2 gives "III". An index outside 0 to 6 matches no case and returns null.
     */
    public String getHairLossClassTxt() {
        String stageStr = null;
        if(SharedData.getInstance().getHairLossResultValue() == 0) {
            stageStr = getString("None");
        }
        else {
            int classIndex = getHairLossClassIndex();
            switch (classIndex) {
                case 0:
                    stageStr = "I";
                    break;
                case 1:
                    stageStr = "II";
                    break;
                case 2:
                    stageStr = "III";
                    break;
                case 3:
                    stageStr = "IV";
                    break;
                case 4:
                    stageStr = "V";
                    break;
                case 5:
                    stageStr = "VI";
                    break;
                case 6:
                    stageStr = "VII";
                    break;
            }
        }

        return stageStr;
    }

    // 개인별피부분석결과
    public String getHydrationRatingText(){
        // Returns "<hydration word> / <elasticity word>" for the stored hydration score. A score
        // of zero or below means nothing has been measured and gives the "BeforeAnalysis" text.
        // Elasticity is not read from storage: HydrateUtil.getElasticy derives it from the
        // hydration score and the stored age, and it is then graded against the same skin type.
        int result = SharedData.getInstance().getHydrationResultValue();

        if(result <= 0) {
            return getString("BeforeAnalysis");
        }
        else {

            SkinDefineData skindata = new SkinDefineData();
            String retStr = "";
            // The level is read on the 1-to-5 bands below: 1–2 dry, 3 normal, 4–5 moist. For
            // example, hydration level 2 and elasticity level 4 give the HydrationDry text, " / ",
            // then the ElasticityHigh text.
            int level = skindata.getSkinLevel("MODE_HYDRATION", result, SharedData.getInstance().getSkinTypeValue(mContext));

            StringBuilder sB = new StringBuilder();

            switch (level) {
                case 1:
                case 2:
                    sB.append(getString("HydrationDry"));
                    break;
                case 3:
                    sB.append(getString("Normal"));
                    break;
                case 4:
                case 5:
                    sB.append(getString("HydrationMoist"));
                    break;
            }

            // The separator is appended even when the switch above matched nothing, so a level
            // outside 1 to 5 yields text that starts with " / ".
            sB.append(" / ");

            level = skindata.getSkinLevel("MODE_ELASTICITY", HydrateUtil.getElasticy(result, SharedData.getInstance().getAgeValue()), SharedData.getInstance().getSkinTypeValue(mContext));

            // Same banding as hydration: 1–2 low, 3 normal, 4–5 high. An unmatched level leaves
            // the text ending in the separator.
            switch (level) {
                case 1:
                case 2:
                    sB.append(getString("ElasticityLow"));
                    break;
                case 3:
                    sB.append(getString("Normal"));
                    break;
                case 4:
                case 5:
                    sB.append(getString("ElasticityHigh"));
                    break;
            }

            retStr = sB.toString();

            return retStr;
        }
    }

    // 개인별피부분석결과
    public String getHydrationRatingText(int hydration){
        // Grades the given score instead of the stored one, but skin type and the age used for
        // elasticity still come from SharedData. The same number can therefore give different text
        // if the stored user changes.
        int result = hydration;

        if(result <= 0) {
            return getString("BeforeAnalysis");
        }
        else {

            SkinDefineData skindata = new SkinDefineData();
            String retStr = "";
            int level = skindata.getSkinLevel("MODE_HYDRATION", result, SharedData.getInstance().getSkinTypeValue(mContext));

            StringBuilder sB = new StringBuilder();

            switch (level) {
                case 1:
                case 2:
                    sB.append(getString("HydrationDry"));
                    break;
                case 3:
                    sB.append(getString("Normal"));
                    break;
                case 4:
                case 5:
                    sB.append(getString("HydrationMoist"));
                    break;
            }

            sB.append(" / ");

            level = skindata.getSkinLevel("MODE_ELASTICITY", HydrateUtil.getElasticy(result, SharedData.getInstance().getAgeValue()), SharedData.getInstance().getSkinTypeValue(mContext));

            switch (level) {
                case 1:
                case 2:
                    sB.append(getString("ElasticityLow"));
                    break;
                case 3:
                    sB.append(getString("Normal"));
                    break;
                case 4:
                case 5:
                    sB.append(getString("ElasticityHigh"));
                    break;
            }

            retStr = sB.toString();

            return retStr;
        }
    }

    /**
     * Returns two sentences joined by a newline. The first comes from the hydration level of the
     * stored score, and the second from the elasticity derived from that score and the stored age.
     * A stored score of exactly zero returns the default moisture sentence alone.
     */
    public String getHydrationElasticityResultDescription(){
        int moistScore = SharedData.getInstance().getHydrationResultValue();

        SkinDefineData skindata = new SkinDefineData();

        // The level is computed before the zero check, so getSkinLevel also runs when its result
        // is not used.
        int hydraLevel = skindata.getSkinLevel("MODE_HYDRATION", moistScore, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder sB = new StringBuilder();

        // Only an exact zero counts as not measured here. getHydrationRatingText also treats
        // negative scores that way, while this method grades them like any other value.
        if(moistScore == 0){
            return getString("ResultMoistureDefault");
        }
        else{
            switch(hydraLevel){
                case 1:
                case 2:{
                    sB.append(getString("HydrationResult1"));
                    break;
                }
                case 3: {
                    sB.append(getString("HydrationResult2"));
                    break;
                }
                case 4:
                case 5: {
                    sB.append(getString("HydrationResult3"));
                    break;
                }
            }

            int elscore = HydrateUtil.getElasticy(moistScore, SharedData.getInstance().getAgeValue());
            int elLevel = skindata.getSkinLevel("MODE_ELASTICITY", elscore, SharedData.getInstance().getSkinTypeValue(mContext));

            // The newline is appended even if the hydration switch matched nothing, so an
            // unmatched level leaves a leading line break.
            sB.append("\n");

            switch (elLevel) {
                case 1:
                case 2: {
                    sB.append(getString("ElasticityResult1"));
                    break;
                }
                case 3: {
                    sB.append(getString("ElasticityResult2"));
                    break;
                }
                case 4:
                case 5: {
                    sB.append(getString("ElasticityResult3"));
                    break;
                }
            }

            return sB.toString();
        }
    }

    /**
     * Same as the no-argument version, but it grades the given score. Skin type and age are still
     * read from SharedData.
     */
    public String getHydrationElasticityResultDescription(int hydration){
        int moistScore = hydration;

        SkinDefineData skindata = new SkinDefineData();

        int hydraLevel = skindata.getSkinLevel("MODE_HYDRATION", moistScore, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder sB = new StringBuilder();

        if(moistScore == 0){
            return getString("ResultMoistureDefault");
        }
        else{
            switch(hydraLevel){
                case 1:
                case 2:{
                    sB.append(getString("HydrationResult1"));
                    break;
                }
                case 3: {
                    sB.append(getString("HydrationResult2"));
                    break;
                }
                case 4:
                case 5: {
                    sB.append(getString("HydrationResult3"));
                    break;
                }
            }

            // Elasticity is derived from the argument but with the stored age, so this version
            // matches the no-argument one only when the argument equals the stored score.
            int elscore = HydrateUtil.getElasticy(hydration, SharedData.getInstance().getAgeValue());
            int elLevel = skindata.getSkinLevel("MODE_ELASTICITY", elscore, SharedData.getInstance().getSkinTypeValue(mContext));

            sB.append("\n");

            switch (elLevel) {
                case 1:
                case 2: {
                    sB.append(getString("ElasticityResult1"));
                    break;
                }
                case 3: {
                    sB.append(getString("ElasticityResult2"));
                    break;
                }
                case 4:
                case 5: {
                    sB.append(getString("ElasticityResult3"));
                    break;
                }
            }

            return sB.toString();
        }
    }

    //수분 결과 문장
    public String getHydrationResultDescription(){
        // Returns only the hydration sentence, the first part of
        // getHydrationElasticityResultDescription without the newline or elasticity text. Zero
        // gives the default moisture sentence, and a level outside 1 to 5 gives an empty string.
        int moistScore = SharedData.getInstance().getHydrationResultValue();

        SkinDefineData skindata = new SkinDefineData();

        int hydraLevel = skindata.getSkinLevel("MODE_HYDRATION", moistScore, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder sB = new StringBuilder();

        if(moistScore == 0){
            return getString("ResultMoistureDefault");
        }
        else{
            switch(hydraLevel){
                case 1:
                case 2:{
                    sB.append(getString("HydrationResult1"));
                    break;
                }
                case 3: {
                    sB.append(getString("HydrationResult2"));
                    break;
                }
                case 4:
                case 5: {
                    sB.append(getString("HydrationResult3"));
                    break;
                }
            }

            return sB.toString();
        }
    }

    //탄력 결과 문장
    public String getElasticityResultDescription(){
        // Returns only the elasticity sentence. Elasticity is derived from the hydration score, so
        // a zero score returns an empty string rather than a default sentence.
        int moistScore = SharedData.getInstance().getHydrationResultValue();

        if(moistScore == 0){
            return "";
        }

        SkinDefineData skindata = new SkinDefineData();

        int elscore = HydrateUtil.getElasticy(moistScore, SharedData.getInstance().getAgeValue());
        int elLevel = skindata.getSkinLevel("MODE_ELASTICITY", elscore, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder sB = new StringBuilder();
        // Same three bands as the other elasticity switches; an unmatched level returns an empty
        // string.
        switch(elLevel){
            case 1:
            case 2:{
                sB.append(getString("ElasticityResult1"));
                break;
            }
            case 3: {
                sB.append(getString("ElasticityResult2"));
                break;
            }
            case 4:
            case 5: {
                sB.append(getString("ElasticityResult3"));
                break;
            }
        }

        return sB.toString();
    }

    /**
     * Composes "<type name> | <Class label> <Roman class> (<class description>)" from the stored
     * hair-loss index. For a class field of 2, the class part is "III" and the description key is
     * "Class3Desc". Null or empty index gives an empty string, and so does any exception, which
     * the catch logs under "HR".
     */
    public String getHairLossTypeTxt() {
        try {
            String compIndxStr = SharedData.getInstance().getHairLossCompareIndex();

            if(TextUtils.isEmpty(compIndxStr))
                return "";

            String[] indexStr = compIndxStr.split(",");

            // Both fields are parsed before any text is built, so a malformed index ends in the
            // catch with nothing appended.
            int typeIndex = Integer.valueOf(indexStr[0]);
            int classIndex = Integer.valueOf(indexStr[1]);

            StringBuilder sB = new StringBuilder();
            // The type field is an ordinal into HairLossType's declaration order; an index past
            // its end throws ArrayIndexOutOfBoundsException and is caught below.
            switch(ResultStringUtil.HairLossType.values()[typeIndex]){
                case COMPLEX_TYPE : sB.append(getString("HairTypeComplex")); break;
                case U_TYPE : sB.append(getString("HairTypeU")); break;
                case O_TYPE : sB.append(getString("HairTypeO")); break;
                case M_TYPE : sB.append(getString("HairTypeM")); break;
                case WOMAN_TYPE : sB.append(getString("HairTypeWoman")); break;
            }

            sB.append(" | ");

            // This label uses the compiled resource id rather than the name-based getString.
            sB.append(mContext.getString(R.string.Class) + " ");

            // The Roman numeral comes from getHairLossClassTxt. It shows the "None" text when the
            // stored hair-loss result value is zero, even though this method has already found a
            // compare index.
            sB.append(getHairLossClassTxt());

            sB.append(" (");
            // The class field is zero-based while the description keys count from 1, hence the
            // shift. An index outside 0 to 6 appends nothing and leaves empty parentheses.
            switch(classIndex + 1){
                case 1 : sB.append(getString("Class1Desc")); break;
                case 2 : sB.append(getString("Class2Desc")); break;
                case 3 : sB.append(getString("Class3Desc")); break;
                case 4 : sB.append(getString("Class4Desc")); break;
                case 5 : sB.append(getString("Class5Desc")); break;
                case 6 : sB.append(getString("Class6Desc")); break;
                case 7 : sB.append(getString("Class7Desc")); break;
            }
            sB.append(")");

            return sB.toString();
        } catch(Exception ex) {
            Log.v("HR", ex.toString(), ex);
            return "";
        }
    }

    /**
     * Zero hair-loss result gives the default text. Otherwise getLevelHairLoss converts the class
     * into a level, and that level picks the "HairLossLevel" key. A missing index or a class above
     * 6 gives level 0, which matches no case and returns an empty string.
     */
    public String getHairLossDescriptionResultText() {
        if(SharedData.getInstance().getHairLossResultValue() == 0) {
            return getString("HairLossDefault");
        }
        else {
            int level = getLevelHairLoss();
            StringBuilder sb = new StringBuilder();

            switch (level) {
                case 5:
                    sb.append(getString("HairLossLevel5"));
                    break;
                case 4:
                    sb.append(getString("HairLossLevel4"));
                    break;
                case 3:
                    sb.append(getString("HairLossLevel3"));
                    break;
                case 2:
                    sb.append(getString("HairLossLevel2"));
                    break;
                case 1:
                    sb.append(getString("HairLossLevel1"));
                    break;
            }

            Log.v("HL", "des, level : " + level + ", sb : " + sb.toString());

            return sb.toString();
        }
    }

    /**
     * Maps the zero-based class onto a five-step level that runs the other way. Class 0 is level 5
     * and class 6 is level 1; classes 2–3 share level 3 and classes 4–5 share level 2. For
     * example, index "1,4" gives level 2. Null or empty index returns 0. A non-numeric class
     * throws NumberFormatException, which is not caught.
     */
    private int getLevelHairLoss() {
        int level = 0;

        String compIndexStr = SharedData.getInstance().getHairLossCompareIndex();

        if(TextUtils.isEmpty(compIndexStr))
            return 0;

        String[] indexStr = compIndexStr.split(",");

        String classStr = indexStr[1];

        // Both fields are read for the log, so an index without a comma throws here, before the
        // class is parsed.
        Log.v("HL", "0 : " + indexStr[0] + ", 1 : " + indexStr[1]);
        int index = Integer.valueOf(classStr);

        switch(index){
            case 0: level = 5; break;
            case 1: level = 4; break;
            case 2:
            case 3: level = 3; break;
            case 4:
            case 5: level = 2; break;
            case 6: level = 1; break;
        }

        return level;
    }

    /**
     * Returns seven icon file names for one hair-loss type, numbered 1 to 7. For example, U_TYPE
     * gives "loss_tu_1_icon.png" through "loss_tu_7_icon.png". A null type throws
     * NullPointerException at the switch.
     */
    public ArrayList<String> getImageNameArray(ResultStringUtil.HairLossType type) {
        ArrayList<String> data = new ArrayList<>();
        String formatStr = null;
        switch(type){
            case COMPLEX_TYPE: formatStr = "loss_tc_%d_icon.png"; break;
            case U_TYPE: formatStr = "loss_tu_%d_icon.png"; break;
            case O_TYPE: formatStr = "loss_to_%d_icon.png"; break;
            case M_TYPE: formatStr = "loss_tm_%d_icon.png"; break;
            case WOMAN_TYPE : formatStr = "loss_tw_%d_icon.png"; break;
        }

        // The count is fixed at seven names, numbered from 1 like the Roman classes in
        // getHairLossClassTxt.
        for(int i = 1; i <= 7; i++){
            data.add(String.format(formatStr, i));
        }

        return data;
    }

    /**
     * Converted with String.valueOf, so an unmeasured zero shows as "0" rather than as placeholder
     * text.
     */
    public String getHairDensityExtValue(){
        return String.valueOf(SharedData.getInstance().getHairDensityExtResultValue());
    }

    public int getHairDensityValue() {
        return SharedData.getInstance().getHairDensityValue();
    }

    //모발밀도결과문장
    public String getHairDensityDescriptionResultText(){
        // A stored density of zero means no measurement and gives the default text. Otherwise
        // HairConverter.getLevelFromScore turns the score into a level, and its 1–2, 3 and 4–5
        // bands pick one of three texts. A level outside 1 to 5 returns null.
        int hairDen = SharedData.getInstance().getHairDensityValue();
        if(hairDen == 0){
            return getString("HairDensityDefault");
        }
        else{
            String result = null;
            int level = HairConverter.getLevelFromScore(hairDen);
            switch(level){
                case 1 :
                case 2 : result = getString("HairDensityIntensiveCare"); break;
                case 3 : result = getString("HairDensityCareNeeded"); break;
                case 4 :
                case 5 : result = getString("HairDensityGood"); break;
            }

            return result;
        }
    }

    /**
     * Encodes the original capture for a mode, read from the path that Define.getOrgFile gives for
     * that mode's file name; modes are matched ignoring case. The hemoglobin mode reads the file
     * named "Sensitivity". If opening or encoding throws, the file stream is closed and the
     * empty_img drawable is encoded instead, so a missing capture still yields an image string.
     */
    public String getOrgImageBase64(String modeName){
        String result = null;
        InputStream imgis = null;
        try {

            if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_U")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("Sebum_U")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_T")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("Sebum_T")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_MELANIN")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("Melanin")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_ACNE")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("Acne")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_WRINKLE")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("Wrinkle")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_PORE")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("Pore")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_HEMOGLOBIN")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("Sensitivity")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("ScalpStatus")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_DENSITY")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("Density")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("KeratinOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("ExposureOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_THICKNESS")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("Thickness")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("HairPore")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("HairLoss_front")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("HairLoss_temporal")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
                imgis = new FileInputStream(new File(Define.getOrgFile("Cuticle")));
            } else {
                // An unrecognised mode leaves the stream null, and that null is passed to
                // HtmlUtil.getImageToBase64 as it is.
                imgis = null;
            }

            result = HtmlUtil.getImageToBase64(imgis);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (imgis != null) try {
                imgis.close();
            } catch (IOException e) {
                java.util.logging.Logger.getLogger(ResultUtil.class.getName()).log(java.util.logging.Level.SEVERE, null, e);
            }
            // The variable now holds the fallback drawable stream, so the finally block closes
            // that stream; the file stream was already closed just above.
            imgis = Utils.getStreamFromResource(mContext, R.drawable.empty_img);
            try {
                result = HtmlUtil.getImageToBase64(imgis);
            } catch (IOException e) {
                java.util.logging.Logger.getLogger(ResultUtil.class.getName()).log(java.util.logging.Level.SEVERE, null, e);
            }
        } finally {
            if (imgis != null) try {
                imgis.close();
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(ResultUtil.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
        }

        return result;
    }

    /**
     * Opens the reference sample image for a hair mode from that mode's stored "type,class" index.
     * Hair-loss and cuticle modes shift the class to 1-based and build their names here. Scalp
     * status, hair pore, keratin and exposure pass the zero-based class to getCompareImageName,
     * which shifts it. A mode matching no branch reaches getCompareImageName with both indices 0.
     */
    private InputStream getCompareImage(String modeName){
        String indexStr;
        int typeIndex = 0;
        int classIndex = 0;

        if(modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")){
            // Only null returns early. An empty string splits into one empty field, and
            // Integer.valueOf then throws NumberFormatException, which propagates to the caller.
            indexStr = SharedData.getInstance().getScalpStatusCompareIndex();
            if(indexStr == null)
                return null;

            String[] strArray = indexStr.split(",");
            typeIndex = Integer.valueOf(strArray[0]);
            classIndex = Integer.valueOf(strArray[1]);
        }
        else if(modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")){
            indexStr = SharedData.getInstance().getHairPoreCompareIndex();
            if(indexStr == null)
                return null;

            String[] strArray = indexStr.split(",");
            typeIndex = Integer.valueOf(strArray[0]);
            classIndex = Integer.valueOf(strArray[1]);
        }
        else if(modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")){
            indexStr = SharedData.getInstance().getKeratinOfScalpComapreIndex();
            if(indexStr == null)
                return null;

            String[] strArray = indexStr.split(",");
            typeIndex = Integer.valueOf(strArray[0]);
            classIndex = Integer.valueOf(strArray[1]);
        }
        else if(modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")){
            indexStr = SharedData.getInstance().getExposureOfScalpCompareIndex();
            if(indexStr == null)
                return null;

            String[] strArray = indexStr.split(",");
            typeIndex = Integer.valueOf(strArray[0]);
            classIndex = Integer.valueOf(strArray[1]);
        }
        else if(modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")){
            indexStr = SharedData.getInstance().getHairLossCompareIndex();
            if(indexStr == null)
                return null;

            String[] strArray = indexStr.split(",");
            typeIndex = Integer.valueOf(strArray[0]);
            classIndex = Integer.valueOf(strArray[1]);

            // Guide image names count classes from 1, so the zero-based class is shifted here. For
            // example, a class field of 2 leads to a name ending in "_3_front".
            classIndex += 1;

            String imageName = getHairLossGuideImageName(ResultStringUtil.HairLossType.values()[typeIndex], classIndex, true);

            return Utils.getStreamFromResourceName(mContext, imageName);
        }
        else if(modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")){
            indexStr = SharedData.getInstance().getHairLossCompareIndex();
            if(indexStr == null)
                return null;

            String[] strArray = indexStr.split(",");
            typeIndex = Integer.valueOf(strArray[0]);
            classIndex = Integer.valueOf(strArray[1]);

            classIndex += 1;

            // Same index as the front view; only the final part of the name becomes "temporal".
            String imageName = getHairLossGuideImageName(ResultStringUtil.HairLossType.values()[typeIndex], classIndex, false);

            return Utils.getStreamFromResourceName(mContext, imageName);
        }else if(modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")){
            indexStr = SharedData.getInstance().getCuticleStatusCompareIndex();
            if(indexStr == null)
                return null;

            String[] strArray = indexStr.split(",");
            typeIndex = Integer.valueOf(strArray[0]);
            classIndex = Integer.valueOf(strArray[1]);

            // getCompareImageNameCuticle uses the class as given, so the shift to 1-based happens
            // here.
            classIndex += 1;

            String imageName = getCompareImageNameCuticle(ResultStringUtil.CompareStatusTypeCuticle.values()[typeIndex], classIndex);

            return Utils.getStreamFromResourceName(mContext, imageName);
        }

        // The class is still zero-based at this point; getCompareImageName adds the one.
        String imageName = getCompareImageName(modeName, typeIndex, classIndex);

        return Utils.getStreamFromResourceName(mContext, imageName);
    }

    /**
     * Only the keratin and exposure modes open a sample image; every other mode passes a null
     * stream to HtmlUtil.getImageToBase64. Exceptions from getCompareImage, such as a malformed
     * compare index, are caught here and logged under "CON". In that case the assignment never
     * completed and the stream is still null.
     */
    public String getCompareImageBase64(String modeName){
        String result = null;
        InputStream is = null;
        try {
            if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                is = getCompareImage(modeName);
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                is = getCompareImage(modeName);
            } else {
                is = null;
            }
            result = HtmlUtil.getImageToBase64(is);
        } catch (Exception ex) {
            Log.e("CON", ex.toString(), ex);
            try {
                result = HtmlUtil.getImageToBase64(is);
            } catch (IOException e) {
                java.util.logging.Logger.getLogger(ResultUtil.class.getName()).log(java.util.logging.Level.SEVERE, null, e);
            }
        } finally {
            if (is != null) try {
                is.close();
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(ResultUtil.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
        }
        return result;
    }

    /**
     * Encodes the diagnosis image for a mode from the path that Define.getDiagFile gives, with the
     * same case-insensitive matching and empty_img fallback as getOrgImageBase64.
     * MODE_SKIN_HYDRATION is handled here but not in getOrgImageBase64, and it reads the saved
     * hydration graph capture instead of a per-mode file.
     */
    public String getDiagImageBase64(String modeName){
        String result = null;
        InputStream imgis = null;
        try {

            Log.v("CUTI", "modeName : " + modeName);

            if (modeName.equalsIgnoreCase("MODE_SKIN_HYDRATION")) {
                imgis = new FileInputStream(new File(Define.HYDRATION_GRAPH_CAPTURE_FILE()));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_U")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("Sebum_U")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_T")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("Sebum_T")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_MELANIN")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("Melanin")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_ACNE")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("Acne")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_WRINKLE")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("Wrinkle")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_PORE")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("Pore")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_HEMOGLOBIN")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("Sensitivity")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("ScalpStatus")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_DENSITY")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("Density")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("KeratinOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("ExposureOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_THICKNESS")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("Thickness")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("HairPore")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("HairLoss_front")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {
                imgis = new FileInputStream(new File(Define.getDiagFile("HairLoss_temporal")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
                // The cuticle branch logs the resolved path and whether the file exists before
                // opening it. A missing file still makes the FileInputStream constructor throw
                // FileNotFoundException, which ends in the fallback image.
                String curDir = Define.getDiagFile("Cuticle");
                Log.v("CUTI", "in curicle, dir : " + curDir);
                File curiFil = new File(curDir);
                Log.v("CUTI", "curiFil.ex : " + curiFil.exists());
                imgis = new FileInputStream(curiFil);
            } else {
                imgis = null;
            }

            result = HtmlUtil.getImageToBase64(imgis);
        } catch (Exception ex) {
            Log.e("CUTI", ex.toString(), ex);
            if (imgis != null) try {
                imgis.close();
            } catch (IOException e) {
                java.util.logging.Logger.getLogger(ResultUtil.class.getName()).log(java.util.logging.Level.SEVERE, null, e);
            }

            // Replaces the failed stream with the empty_img drawable; the finally block below then
            // closes this stream.
            imgis = Utils.getStreamFromResource(mContext, R.drawable.empty_img);
            try {
                result = HtmlUtil.getImageToBase64(imgis);
            } catch (IOException e) {
                java.util.logging.Logger.getLogger(ResultUtil.class.getName()).log(java.util.logging.Level.SEVERE, null, e);
            }
        } finally {
            if (imgis != null) try {
                imgis.close();
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(ResultUtil.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }
        }

        return result;
    }

    /**
     * Uses the shared 1-to-5 banding: 1–2 intensive care, 3 care needed, 4–5 good. Any other
     * level, including 0, returns null.
     */
    public String getLevelString(int level) {
        String result = null;
        switch(level){
            case 1:
            case 2: result = getString("LevelIntensiveCare"); break;
            case 3: result = getString("LevelCareNeeded"); break;
            case 4:
            case 5: result = getString("LevelGood"); break;
        }

        return result;
    }

    /**
     * Chooses the sentence for a mode whose name matches case-sensitively; these names differ from
     * the image methods', for example "MODE_WRINKLE" rather than "MODE_SKIN_WRINKLE". Graded modes
     * use the level on the 1–2 / 3 / 4–5 bands. Scalp status and hair pore ignore the level and
     * join the type's key (types 0 to 7) with the sub type plus one; for example, type 1 and sub
     * type 2 give "ScalpStatusOily3". An unmatched mode, level or type returns null.
     */
    public String getLevelDescriptionString(String str, int level, int compareTypeIndex, int compareSubTypeIndex) {
        Log.e(TAG,"mode:"+str);
        Log.e(TAG,"level:"+level);
        Log.e(TAG,"compareTypeIndex:"+compareTypeIndex);


        String descStr = null;
        if (str.equals("MODE_WRINKLE")){

            switch (level) {
                case 1:
                case 2: descStr = getString("WrinkleResult1"); break;
                case 3: descStr = getString("WrinkleResult2"); break;
                case 4:
                case 5: descStr = getString("WrinkleResult3"); break;
            }
        }
        else if(str.equals("MODE_PORE")){

            switch(level){
                case 1:
                case 2: descStr = getString("PoreResult1"); break;
                case 3: descStr = getString("PoreResult2"); break;
                case 4:
                case 5: descStr = getString("PoreResult3"); break;
            }

        }
        else if (str.equals("MODE_MELANIN")) {

            switch (level) {
                case 1:
                case 2: descStr = getString("MelaninResult1"); break;
                case 3: descStr = getString("MelaninResult2"); break;
                case 4:
                case 5: descStr = getString("MelaninResult3"); break;
            }


        }
        else if (str.equals("MODE_ACNE")) {

            switch(level){
                case 1:
                case 2: descStr = getString("AcneResult1"); break;
                case 3: descStr = getString("AcneResult2"); break;
                case 4:
                case 5: descStr = getString("AcneResult3"); break;
            }

        }
        else if (str.equals("MODE_SENSITIVITY")) {

            switch(level){
                case 1:
                case 2: descStr = getString("HemoglobinResult1"); break;
                case 3: descStr = getString("HemoglobinResult2"); break;
                case 4:
                case 5: descStr = getString("HemoglobinResult3"); break;
            }

        }
        else if (str.equals("MODE_HAIR_SCALP_STATUS")) {
            Log.v("STRING_UTIL", "compareSubTypeIndex : " + compareSubTypeIndex);
            switch(compareTypeIndex){
                case 0 : descStr = getString("ScalpStatusGood" + (compareSubTypeIndex + 1)); break;
                case 1 : descStr = getString("ScalpStatusOily" + (compareSubTypeIndex + 1)); break;
                case 2 : descStr = getString("ScalpStatusSensitivity" + (compareSubTypeIndex + 1)); break;
                case 3 : descStr = getString("ScalpStatusDry" + (compareSubTypeIndex + 1)); break;
                case 4 : descStr = getString("ScalpStatusDandruff" + (compareSubTypeIndex + 1)); break;
                case 5 : descStr = getString("ScalpStatusSeborrhea" + (compareSubTypeIndex + 1)); break;
                case 6 : descStr = getString("ScalpStatusInflammation" + (compareSubTypeIndex + 1)); break;
                case 7 : descStr = getString("ScalpStatusHairLoss" + (compareSubTypeIndex + 1)); break;
            }
        }
        else if(str.equals("MODE_HAIR_DENSITY")){

            switch(level){
                case 1:
                case 2: descStr = getString("HairDensityIntensiveCare"); break;
                case 3: descStr = getString("HairDensityCareNeeded"); break;
                case 4:
                case 5: descStr = getString("HairDensityGood"); break;
            }

        }
        else if(str.equals("MODE_HAIR_KERATIN_OF_SCALP")){

            switch(level){
                case 1:
                case 2: descStr = getString("KeratinOfScalpIntensiveCare"); break;
                case 3: descStr = getString("KeratinOfScalpCareNeeded"); break;
                case 4:
                case 5: descStr = getString("KeratinOfScalpGood"); break;
            }

        }
        else if(str.equals("MODE_HAIR_EXPOSURE_OF_SCALP")){

            switch(level){
                case 1:
                case 2: descStr = getString("ExposureOfScalpIntensiveCare"); break;
                case 3: descStr = getString("ExposureOfScalpCareNeeded"); break;
                case 4:
                case 5: descStr = getString("ExposureOfScalpGood"); break;
            }

        }
        else if (str.equals("MODE_HAIR_THICKNESS")) {

            switch (level) {
                case 1:
                case 2: descStr = getString("HairThicknessIntensiveCare"); break;
                case 3: descStr = getString("HairThicknessCareNeeded"); break;
                case 4:
                case 5: descStr = getString("HairThicknessGood"); break;
            }

        }
        else if (str.equals("MODE_HAIR_PORE_STATUS")) {
            Log.v("MRES", "result util, compreSubTypeIndex : " + compareSubTypeIndex);
            switch(compareTypeIndex){
                case 0 : descStr = getString("HairPoreStatusGood" + (compareSubTypeIndex + 1)); break;
                case 1 : descStr = getString("HairPoreStatusOily" + (compareSubTypeIndex + 1)); break;
                case 2 : descStr = getString("HairPoreStatusSensitivity" + (compareSubTypeIndex + 1)); break;
                case 3 : descStr = getString("HairPoreStatusDry" + (compareSubTypeIndex + 1)); break;
                case 4 : descStr = getString("HairPoreStatusDandruff" + (compareSubTypeIndex + 1)); break;
                case 5 : descStr = getString("HairPoreStatusSeborrhea" + (compareSubTypeIndex + 1)); break;
                case 6 : descStr = getString("HairPoreStatusInflammation" + (compareSubTypeIndex + 1)); break;
                case 7 : descStr = getString("HairPoreStatusHairLoss" + (compareSubTypeIndex + 1)); break;
            }
        }else if(str.equals(("MODE_HAIR_CUTICLE"))){
            // Type 0 has a single sentence without a sub-type suffix, so the sub type is ignored
            // for it. For other types both indices are shifted to 1-based; for example, type 2 and
            // sub type 0 give "CuticleStatusResult3_1".
            if(compareTypeIndex != 0) {
                descStr = getString(String.format("CuticleStatusResult%d_%d", compareTypeIndex+1, compareSubTypeIndex+1));
            }else {
                descStr = getString("CuticleStatusResult1");
            }
        }

        Log.e(TAG,"descStr:"+descStr);

        return descStr;
    }

    /**
     * Classifies skin from the sum of the U and T sebum readings and their absolute difference. A
     * sum from 0 to 30 means dry and a sum from 70 to 200 means oily, but only when the readings
     * differ by at most 50. Every other case is combination, including sums of 31 to 69 or above
     * 200. For example, U 10 and T 15 give sum 25 and difference 5, so dry; U 10 and T 70 give sum
     * 80 and difference 60, so combination.
     */
    public String getSebumResultDescription(){

        // Only the U reading decides whether a result exists; a zero T reading with a non-zero U
        // is still graded.
        if(SharedData.getInstance().getSebumUResultValue() != 0){
            StringBuilder sB = new StringBuilder();
            int avrage = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue();
            int uDiff = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());

            if((avrage <= 30) && (avrage >= 0)){
                if(uDiff <= 50){
                    sB.append(getString("SebumDryDescription"));
                }
                else{
                    sB.append(getString("SebumCombinationDescription"));
                }
            }
            else if((avrage >= 70) && (avrage <= 200)){
                if(uDiff <= 50) {
                    sB.append(getString("SebumOilyDescription"));
                }
                else{
                    sB.append(getString("SebumCombinationDescription"));
                }
            }
            else{
                sB.append(getString("SebumCombinationDescription"));
            }

            return sB.toString();
        }
        else{
            return getString("ResultSebumDefault");
        }
    }

    /**
     * Same classification and thresholds as getSebumResultDescription, but it returns the short
     * Dry, Oily or Combination word. A zero U reading gives "BeforeAnalysis".
     */
    public String getSebumRatingText(){

        if(SharedData.getInstance().getSebumUResultValue() != 0){
            StringBuilder sB = new StringBuilder();
            int avrage = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue();
            int uDiff = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());

            if((avrage <= 30) && (avrage >= 0)){
                if(uDiff <= 50){
                    sB.append(getString("Dry"));
                }
                else{
                    sB.append(getString("Combination"));
                }
            }
            else if((avrage >= 70) && (avrage <= 200)){
                if(uDiff <= 50) {
                    sB.append(getString("Oily"));
                }
                else{
                    sB.append(getString("Combination"));
                }
            }
            else{
                sB.append(getString("Combination"));
            }

            return sB.toString();
        }
        else{
            return getString("BeforeAnalysis");
        }
    }

    /**
     * Builds a drawable name from the type ordinal and the zero-based class. For example, scalp
     * status with the OILY type and class 0 gives "hair_sample_scalp_status_oily_1". Every mode
     * other than hair pore, keratin and exposure, including MODE_HAIR_SCALP_STATUS, uses the scalp
     * status table. In the two table branches, a typeIndex past CompareStatusTypeNormal's values
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getCompareImageName(String mode, int typeIndex, int classIndex) {
        String formatStr = null;

        if(mode.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
            switch (ResultStringUtil.CompareStatusTypeNormal.values()[typeIndex]) {
                case GOOD: formatStr = "hair_sample_hair_pore_status_good_%d"; break;
                case OILY: formatStr = "hair_sample_hair_pore_status_oily_%d"; break;
                case SENSITIVITY: formatStr = "hair_sample_hair_pore_status_sensitive_%d"; break;
                case DRY: formatStr = "hair_sample_hair_pore_status_dry_%d"; break;
                case DANDRUFF: formatStr = "hair_sample_hair_pore_status_dandruff_%d"; break;
                case SEBORRHEA: formatStr = "hair_sample_hair_pore_status_seborrhea_%d"; break;
                case INFLAMMATION: formatStr = "hair_sample_hair_pore_status_inflammatory_%d"; break;
                case HAIR_LOSS: formatStr = "hair_sample_hair_pore_status_hair_sample_loss_%d"; break;
            }
        }
        else if(mode.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")){
            // The type is not used for keratin or exposure; only the class number varies the
            // image.
            formatStr = "hair_sample_keratin_of_scalp_dandruff_%d";
        }
        else if(mode.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")){
            formatStr = "hair_sample_exposure_of_scalps_vessel_sensitivity_%d";
        }
        else {
            switch (ResultStringUtil.CompareStatusTypeNormal.values()[typeIndex]) {
                case GOOD: formatStr = "hair_sample_scalp_status_good_%d"; break;
                case OILY: formatStr = "hair_sample_scalp_status_oily_%d"; break;
                case SENSITIVITY: formatStr = "hair_sample_scalp_status_sensitive_%d"; break;
                case DRY: formatStr = "hair_sample_scalp_status_dry_%d"; break;
                case DANDRUFF: formatStr = "hair_sample_scalp_status_dandruff_%d"; break;
                case SEBORRHEA: formatStr = "hair_sample_scalp_status_seborrhea_%d"; break;
                case INFLAMMATION: formatStr = "hair_sample_scalp_status_inflammatory_%d"; break;
                case HAIR_LOSS: formatStr = "hair_sample_scalp_status_hair_loss_%d"; break;
            }
        }

        // Adding one turns the zero-based class into the 1-based suffix of the drawable names.
        return String.format(formatStr, classIndex+1);
    }

    /**
     * Unlike getCompareImageName, the class is used without adding one, so callers pass it
     * 1-based; getCompareImage does that shift. For example, DAMAGED with 2 gives
     * "hair_sample_cuticle_status_damaged_2". A null type throws NullPointerException at the
     * switch.
     */
    private String getCompareImageNameCuticle(ResultStringUtil.CompareStatusTypeCuticle type, int classIndex){
        String formatStr = null;
        switch(type){
            case GOOD : formatStr = "hair_sample_cuticle_status_good_%d"; break;
            case SLIGHTLY: formatStr = "hair_sample_cuticle_status_slightly_damaged_%d"; break;
            case DAMAGED: formatStr = "hair_sample_cuticle_status_damaged_%d"; break;
            case EXTREMELY: formatStr = "hair_sample_cuticle_status_extremely_damaged_%d"; break;
            case TRICHOCLASIA: formatStr = "hair_sample_cuticle_status_trchoclasia_split_%d"; break;
        }

        return String.format(formatStr, classIndex);
    }

    /**
     * Maps the hair-loss type to its two-letter code and the view flag to "front" or "temporal",
     * then joins them into a drawable name. A null type throws NullPointerException at the switch.
     */
    public String getHairLossGuideImageName(ResultStringUtil.HairLossType type, int classIndex, boolean isFront) {
        String formatStr = null;
        String typeStr = null;
        String headStr = isFront ? "front" : "temporal";
        switch(type){
            case COMPLEX_TYPE: typeStr = "tc"; break;
            case U_TYPE: typeStr = "tu"; break;
            case O_TYPE: typeStr = "to"; break;
            case M_TYPE: typeStr = "tm"; break;
            case WOMAN_TYPE: typeStr = "tw"; break;
        }

        // classIndex is used as it stands and must already be 1-based. For example, M_TYPE with
        // class 3 and isFront true gives "loss_tm_3_front", the drawable name getIdentifier finds.
        formatStr = String.format("loss_%s_%d_%s", typeStr, classIndex, headStr);
        return formatStr;
    }
}
