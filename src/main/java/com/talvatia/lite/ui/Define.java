/*
 * Gathers the app's fixed names, numeric codes and path builders, plus conversions between two
 * skin-type numbering schemes. Every directory method builds on ROOT_DIR(), which reads the
 * context stored by init(), so init() must run before any path is requested. Product modes are
 * plain int codes that only make sense together with a ProductGroup code, and ProductMode uses the
 * group to pick the matching nested table. Most skin-type helpers read CameraData's Fitzpatrick
 * flag when called. They translate codes between the legacy range 0–2 and the Fitzpatrick range
 * 10–15, so a value saved under one scheme can still be used and shown under the other.
 */
package com.talvatia.lite.ui;

import android.content.Context;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.LitePreference;

/**
 * Holds app-wide constants and path builders. Every directory method depends on init() having run
 * first; before that the stored context is null and the call throws. SkinTypeResource below
 * follows isUseFitzpatrick(): CameraData sets it anew whenever the device reports the scheme.
 */
public class Define {

    // 외부 드라이브 root dir
    public static String ROOT_DIR() { return mApplicationContext.getExternalMediaDirs()[0].toString()+"/"; }; // 루트경로
    /**
     * Each folder is rebuilt from ROOT_DIR() on every call. ROOT_DIR() takes the first entry of
     * getExternalMediaDirs() and ends in "/", so for a root R this yields R/temp/. None of these
     * methods creates the folder.
     */
    public static String TEMP_DIR() { return ROOT_DIR() + "temp/"; }
    public static String ALGO_DIR() { return ROOT_DIR() + "algo/"; }
    public static String USER_THUMBNAIL_DIR() { return ROOT_DIR() + "CustomerProfile/"; }   // 유저 섬네일폴더
    public static String USER_IMAGE_DIR() { return ROOT_DIR() + "Customer/"; }    // 유저 이미지폴더
    public static String VIEW_TAKEN_FOLDER() { return ROOT_DIR() + "VIEW/"; }     // .VIEW 파일 임시저장경로
    public static String EMAIL_FOLDER() { return ROOT_DIR() + "email/"; };
    public static String HTML_FOLDER() {       return ROOT_DIR() + "html/";     };
    /**
     * Read once when Define is initialized. A device.host system property replaces the built-in
     * fallback, and the scheme is not part of the value but kept in DOMAIN_PREFIX.
     */
    public static final String DOMAIN = System.getProperty("device.host", "192.168.1.1");  // 서버 도메인
    public static final String DOMAIN_PREFIX = "https://";
    public static final String ALGO_FILE_NAME = "algo_wrinkle.dat";
    public static final String WHITECAL_DARK_FILE_NAME = "whitecal_dark.jpg";
    public static final String WHITECAL_FILE_NAME = "whitecal.jpg";

    public static final String CONDITION_CARENEEDED = "careneeded";
    public static final String CONDITION_COMBINATION = "combination";
    public static final String CONDITION_DRY = "dry";
    public static final String CONDITION_GOOD = "good";
    public static final String CONDITION_INTENSIVE = "intensivecare";
    public static final String CONDITION_MOIST = "moisture";
    public static final String CONDITION_NORMAL = "normal";
    public static final String CONDITION_OILY = "oily";

    public static final String GENDER_FEMALE = "gender_female";
    public static final String GENDER_MALE = "gender_male";

    public static final String SKIN_TYPE = "skin";
    public static final String HAIR_TYPE = "hair";
    public static final String HAIR2_TYPE = "hair2";
    public static final String HAIR3_TYPE = "hair3";

    public static final String DETAIL_PAGE_FILENAME = "detail_page.txt";
    public static final String TWO_PART_DETAIL_PAGE_FILENAME = "detail_page_two_part.txt";
    public static final String IMAGE_LIST_FILENAME = "image_list_page.txt";
    public static final String SKIN_COVER_FILENAME = "skin_cover.txt";
    public static final String SKIN_STYLE_FILENAME = "skin_style.txt";
    public static final String HAIR_COVER_FILENAME = "hair_cover.txt";
    public static final String HAIR_STYLE_FILENAME = "hair_style.txt";
    public static final String HAIR3_COVER_FILENAME = "hair3_cover.txt";
    public static final String IMAGE_MANAGEMENT_FOLDER_NAME = "ImageManagement";


    public static String RESULT_GRAPH_CAPTURE_FILE() { return TEMP_DIR()+"ResultGraph.png"; };
    public static String HYDRATION_GRAPH_CAPTURE_FILE() { return TEMP_DIR()+"HydrationGraph.png"; };

    /**
     * The three per-type builders differ only in suffix and extension. For saveTType "pore" they
     * give TEMP_DIR()+"pore.png", "pore_diag.jpg" and "pore_3d.jpg". A null argument is joined as
     * the text "null".
     */
    public static String getOrgFile(String saveTType) {         return TEMP_DIR()+saveTType+".png"; };
    public static String getDiagFile(String saveTType) {      return TEMP_DIR()+saveTType+"_diag.jpg"; };
    public static String get3DFile(String saveTType) {      return TEMP_DIR()+saveTType+"_3d.jpg"; };

    public static final int LED_INTERVAL = 150;
    public static final boolean USE_EXPORT_PDF = false;
    /**
     * Holds whatever context the last init() call passed; a later init() replaces it for all path
     * methods.
     */
    private static Context mApplicationContext = null;

    public static void init(Context context) {
        mApplicationContext = context;
    }

    /**
     * The members are compile-time constants, so they are referenced as Define.JsonKey.X without
     * any instance even though the class itself is not static.
     */
    public class JsonKey {
        public static final String ID = "Id";
        public static final String NAME = "Name";
        public static final String DISPLAY_NAME = "DisplayName";

        public static final String DATETIME = "DateTime";
        public static final String INDEX = "Index";
        public static final String IS_DIAGIMAGE = "IsDiagImage";

        public static final String IMAGE_PATH = "ImagePath";
        public static final String IMAGE_PATH2 = "ImagePath2";
        public static final String DIAG_IMAGE_PATH = "DiagImagePath";
        public static final String RESULT = "Result";
        public static final String RESULT_EXT = "Result_Ext";
        public static final String RESULT_EXT2 = "Result_Ext2";
        public static final String ExValue = "ExValue";
    }

    public static class ProductMode {
        // function
        public static String toString(int productGroup, int mode) {
            switch (productGroup) {
                case ProductGroup.SKIN: {
                    return Skin.toString(mode);
                }
                case ProductGroup.HAIR2: {
                    return Hair2.toString(mode);
                }
                case ProductGroup.HAIR3: {
                    return Hair3.toString(mode);
                }
            }
            return null;
        }
        /**
         * Returns the chosen table's codes in declaration order, or null for a group other than
         * SKIN, HAIR2 or HAIR3, so code that loops over the result has to handle null.
         */
        public static int[] toArray(int productGroup) {
            switch (productGroup) {
                case ProductGroup.SKIN: {
                    return Skin.toArray();
                }
                case ProductGroup.HAIR2: {
                    return Hair2.toArray();
                }
                case ProductGroup.HAIR3: {
                    return Hair3.toArray();
                }
            }
            return null;
        }
        public static class Skin {
            public static final int MOISTURE = 0;
            public static final int SEBUM = 1;
            public static final int PORE = 2;
            public static final int MELANIN = 3;
            public static final int ACNE = 4;
            public static final int WRINKLE = 5;
            public static final int SENSITIVITY = 6;

            /**
             * Names come back in lowercase, so mode 2 gives "pore". A code outside 0–6 falls
             * through to null.
             */
            public static String toString(int mode) {
                switch (mode) {
                    case MOISTURE: {
                        return "moisture";
                    }
                    case SEBUM: {
                        return "sebum";
                    }
                    case PORE: {
                        return "Pore".toLowerCase();
                    }
                    case MELANIN: {
                        return "Melanin".toLowerCase();
                    }
                    case ACNE: {
                        return "Acne".toLowerCase();
                    }
                    case WRINKLE: {
                        return "Wrinkle".toLowerCase();
                    }
                    case SENSITIVITY: {
                        return "Sensitivity".toLowerCase();
                    }
                }
                return null;
            }
            /**
             * Builds a new array on each call, with codes 0–6 in order so that each position
             * equals its code.
             */
            public static int[] toArray() {
                return new int[] { MOISTURE, SEBUM, PORE, MELANIN, ACNE, WRINKLE, SENSITIVITY };
            }
        }
        public static class Hair2 {
            public static final int HAIR_LOSS_STATUS = 0;
            public static final int SCALP_STATUS = 1;
            public static final int HAIR_DENSITY = 2;
            public static final int KERATIN_OF_SCALP = 3;
            public static final int EXPOSURE_OF_SCALP = 4;
            public static final int HAIR_THICKNESS = 5;
            public static final int HAIR_PORE_STATUS = 6;

            /**
             * Hair2 and Hair3 share names but not codes. HAIR_THICKNESS is 5 here and 2 in Hair3,
             * yet both resolve to "hairthickness", so the name alone does not reveal which group
             * produced it.
             */
            public static String toString(int mode) {
                switch (mode) {
                    case HAIR_LOSS_STATUS: {
                        return "hairlossstatus";
                    }
                    case SCALP_STATUS: {
                        return "ScalpStatus".toLowerCase();
                    }
                    case HAIR_DENSITY: {
                        return "HairDensity".toLowerCase();
                    }
                    case KERATIN_OF_SCALP: {
                        return "KeratinOfScalp".toLowerCase();
                    }
                    case EXPOSURE_OF_SCALP: {
                        return "ExposureOfScalp".toLowerCase();
                    }
                    case HAIR_THICKNESS: {
                        return "HairThickness".toLowerCase();
                    }
                    case HAIR_PORE_STATUS: {
                        return "HairPoreStatus".toLowerCase();
                    }
                }
                return null;
            }
            public static int[] toArray() {
                return new int[] { HAIR_LOSS_STATUS, SCALP_STATUS, HAIR_DENSITY, KERATIN_OF_SCALP, EXPOSURE_OF_SCALP, HAIR_THICKNESS, HAIR_PORE_STATUS };
            }
        }
        public static class Hair3 {
            public static final int HAIR_LOSS_STATUS = 0;
            public static final int HAIR_PORE_STATUS = 1;
            public static final int HAIR_THICKNESS = 2;
            public static final int CUTICLE_STATUS = 3;

            /**
             * Uses the same strings as Hair2 for the three shared measurements, plus
             * "cuticlestatus" for code 3. Codes outside 0–3 give null.
             */
            public static String toString(int mode) {
                switch (mode) {
                    case HAIR_LOSS_STATUS: {
                        return "hairlossstatus";
                    }
                    case HAIR_PORE_STATUS: {
                        return "HairPoreStatus".toLowerCase();
                    }
                    case HAIR_THICKNESS: {
                        return "HairThickness".toLowerCase();
                    }
                    case CUTICLE_STATUS: {
                        return "cuticlestatus";
                    }
                }
                return null;
            }
            /**
             * Has four entries against seven for Skin and Hair2, so loops sized from another
             * group's table would overrun this one.
             */
            public static int[] toArray() {
                return new int[] { HAIR_LOSS_STATUS, HAIR_PORE_STATUS, HAIR_THICKNESS, CUTICLE_STATUS };
            }
        }
    }

    /**
     * Group codes 0–2 choose a mode table in ProductMode. The names from toString equal the
     * SKIN_TYPE, HAIR2_TYPE and HAIR3_TYPE strings above, while HAIR_TYPE ("hair") has no group
     * code here.
     */
    public static class ProductGroup {
        public static final int SKIN = 0;
        public static final int HAIR2 = 1;
        public static final int HAIR3 = 2;
        public static String toString(int group) {
            switch (group) {
                case SKIN: {
                    return "skin";
                }
                case HAIR2: {
                    return "hair2";
                }
                case HAIR3: {
                    return "hair3";
                }
            }
            return null;
        }
        public static int[] toArray() {
            return new int[] { ProductGroup.SKIN, ProductGroup.HAIR2, ProductGroup.HAIR3 };
        }
    }

    /**
     * The keys are snake_case. Every skin key has a _diag partner, but among the hair keys only
     * density, keratin, exposure and thickness do.
     */
    public class EXPORT_DB_IMAGE_KEY {
        public static final String SEBUM_T = "sebum_t";
        public static final String SEBUM_T_DIAG = "sebum_t_diag";
        public static final String SEBUM_U = "sebum_u";
        public static final String SEBUM_U_DIAG = "sebum_u_diag";
        public static final String PORE = "pore";
        public static final String PORE_DIAG = "pore_diag";
        public static final String MELANIN = "melanin";
        public static final String MELANIN_DIAG = "melanin_diag";
        public static final String ACNE = "acne";
        public static final String ACNE_DIAG = "acne_diag";
        public static final String WRINKLE = "wrinkle";
        public static final String WRINKLE_DIAG = "wrinkle_diag";
        public static final String HEMOGLOBIN = "hemoglobin";
        public static final String HEMOGLOBIN_DIAG = "hemoglobin_diag";

        public static final String HAIR_LOSS_FRONT = "hair_loss_front";
        public static final String HAIR_LOSS_TEMPORAL = "hair_loss_temporal";
        public static final String HAIR_SCALP_STATUS = "hair_scalp_status";
        public static final String HAIR_DENSITY = "hair_density";
        public static final String HAIR_DENSITY_DIAG = "hair_density_diag";
        public static final String HAIR_KERATIN_OF_SCALP = "hair_keratin_of_scalp";
        public static final String HAIR_KERATIN_OF_SCALP_DIAG = "hair_keratin_of_scalp_diag";
        public static final String HAIR_EXPOSURE_OF_SCALP = "hair_exposure_of_scalp";
        public static final String HAIR_EXPOSURE_OF_SCALP_DIAG = "hair_exposure_of_scalp_diag";
        public static final String HAIR_THICKNESS = "hair_thickness";
        public static final String HAIR_THICKNESS_DIAG = "hair_thickness_diag";
        public static final String HAIR_PORE_STATUS = "hair_pore_status";
        public static final String HAIR_CUTICLE_STATUS = "hair_cuticle_status";
    }

    /**
     * Several values differ from RecommendProductModeName for the same measurement, so the two
     * tables cannot be swapped. For example, HAIR_LOSS is "HairLoss" here and "HairLossStatus"
     * there, cuticle is "Cuticle" against "CuticleStatus", and moisture appears here as
     * "Hydration".
     */
    public class ModeName {
        public static final String HYDRATION = "Hydration";
        public static final String SEBUM_T = "Sebum_T";
        public static final String SEBUM_U = "Sebum_U";
        public static final String PORE = "Pore";
        public static final String MELANIN = "Melanin";
        public static final String ACNE = "Acne";
        public static final String WRINKLE = "Wrinkle";
        public static final String SENSITIVITY = "Sensitivity";

        public static final String HAIR_LOSS_FRONT = "HairLossFront";
        public static final String HAIR_LOSS_TEMPORAL = "HairLossTemporal";
        public static final String HAIR_LOSS = "HairLoss";
        public static final String SCALP_STATUS = "ScalpStatus";
        public static final String HAIR_DENSITY = "HairDensity";
        public static final String KERATIN_OF_SCALP = "KeratinOfScalp";

        public static final String HAIR_THICKNESS = "HairThickness";
        public static final String HAIR_PORE_STATUS = "HairPoreStatus";
        public static final String EXPOSURE_OF_SCALP = "ExposureOfScalp";
        public static final String HAIR_CUTICLE = "Cuticle";
    }

    /**
     * Moisture is the only all-lowercase value in this table. The rest are capitalised, so
     * comparisons against these strings are case-sensitive unless callers normalise.
     */
    public class RecommendProductModeName {
        public static final String MOISTURE = "moisture";
        public static final String SEBUM = "Sebum";
        public static final String PORE = "Pore";
        public static final String MELANIN = "Melanin";
        public static final String ACNE = "Acne";
        public static final String WRINKLE = "Wrinkle";
        public static final String SENSITIVITY = "Sensitivity";

        public static final String HAIR_LOSS = "HairLossStatus";
        public static final String SCALP_STATUS = "ScalpStatus";
        public static final String HAIR_DENSITY = "HairDensity";
        public static final String KERATIN_OF_SCALP = "KeratinOfScalp";

        public static final String HAIR_THICKNESS = "HairThickness";
        public static final String HAIR_PORE_STATUS = "HairPoreStatus";
        public static final String EXPOSURE_OF_SCALP = "ExposureOfScalp";
        public static final String CUTICLE_STATUS = "CuticleStatus";
    }

    /**
     * Two separate code ranges: 0–2 for the legacy scheme and 10–15 for Fitzpatrick types 1 to 6.
     * The helpers below tell the schemes apart by comparing against 10.
     */
    public class SkinType {
        public static final int ASIAN = 0;
        public static final int EUROPEAN = 1;
        public static final int DARK = 2;

        public static final int FITZPATRICK_1 = 10;
        public static final int FITZPATRICK_2 = 11;
        public static final int FITZPATRICK_3 = 12;
        public static final int FITZPATRICK_4 = 13;
        public static final int FITZPATRICK_5 = 14;
        public static final int FITZPATRICK_6 = 15;
    }

    /******************************************************************************************
     * FITZPATRICK 사용 여부에 따른 피부타입 문자열 리소스 목록.
     */
    public static Integer[] SkinTypeResource = getSkinTypeResource();

    /**
     * Runs once during Define's static initialization to fill SkinTypeResource, so loading Define
     * already calls CameraData.getInstance(); a later direct call reads the flag again. The
     * Fitzpatrick list has six ids, where index i belongs to code 10+i. The legacy list has three,
     * whose indexes equal ASIAN, EUROPEAN and DARK.
     */
    public static Integer[] getSkinTypeResource() {
        return CameraData.getInstance().isUseFitzpatrick() ? new Integer[]{R.string.FITZPATRICK_1, R.string.FITZPATRICK_2, R.string.FITZPATRICK_3, R.string.FITZPATRICK_4, R.string.FITZPATRICK_5, R.string.FITZPATRICK_6} : new Integer[]{R.string.Asian, R.string.European, R.string.BlackSkin};
    }

    /**
     * Kept in the same order as the Fitzpatrick string list, so code 13 (FITZPATRICK_4) uses index
     * 3 in both.
     */
    public static final Integer[] FITZPATRICK_COLORS = new Integer[]{R.color.fitzpatrick_1, R.color.fitzpatrick_2, R.color.fitzpatrick_3, R.color.fitzpatrick_4, R.color.fitzpatrick_5, R.color.fitzpatrick_6};

    /**
     * Reads the saved type and returns it converted into whichever scheme the Fitzpatrick flag
     * currently selects.
     */
    public static int getDefaultSkinType(Context context) {

        if (CameraData.getInstance().isUseFitzpatrick()) {
            // A missing preference defaults to 13 (FITZPATRICK_4). The key is the literal
            // "SKIN_TYPE", not Define.SKIN_TYPE, which holds "skin".
            int skinType = LitePreference.getInt(context, "SKIN_TYPE", 13);
            // Legacy ASIAN (0) becomes FITZPATRICK_4 and EUROPEAN (1) becomes FITZPATRICK_1. Every
            // other value, DARK (2) included, is returned as stored.
            if (skinType < 10) {
                if (skinType == 0) return SkinType.FITZPATRICK_4;
                if (skinType == 1) return SkinType.FITZPATRICK_1;
            }
            return skinType;
        }
        else {
            // With the flag off the default is ASIAN (0). Fitzpatrick codes 10–12 fold to EUROPEAN
            // and 13–15 fold to ASIAN, so a stored 11 returns 1. Values above 15 pass through
            // unchanged.
            int skinType = LitePreference.getInt(context, "SKIN_TYPE", 0);
            if (skinType >= 10) {
                switch (skinType) {
                    case SkinType.FITZPATRICK_1:
                    case SkinType.FITZPATRICK_2:
                    case SkinType.FITZPATRICK_3:
                        skinType = SkinType.EUROPEAN;
                        break;
                    case SkinType.FITZPATRICK_4:
                    case SkinType.FITZPATRICK_5:
                    case SkinType.FITZPATRICK_6:
                        skinType = SkinType.ASIAN;
                        break;
                }
            }
            return skinType;
        }
    }

    /**
     * @return Asian 피부타입 값
     */
    public static int getSkinTypeAsian() {
        // Uses the same 0 to 13 pairing as getDefaultSkinType, so a value from here converts back
        // to ASIAN when the flag is off.
        return CameraData.getInstance().isUseFitzpatrick() ? SkinType.FITZPATRICK_4 : SkinType.ASIAN;
    }

    /**
     * @return European 피부타입 값
     */
    public static int getSkinTypeEuropean() {
        // Matches the 1 to 10 pairing in the conversions, so FITZPATRICK_1 folds back to EUROPEAN.
        return CameraData.getInstance().isUseFitzpatrick() ? SkinType.FITZPATRICK_1 : SkinType.EUROPEAN;
    }

    /**
     * @return Dark skin 피부타입 값
     */
    public static int getSkinTypeDark() {
        // Returns DARK (2) whatever the flag says, because the conversions give it no Fitzpatrick
        // counterpart.
        return SkinType.DARK;
    }

    /**
     * 피부타입에 따라 String을 반환
     * @param skinType 피부타입
     * @return 피부타입의 String
     */
    public static String getSkinTypeString(Context context, int skinType) {

        // Converts the code into the active scheme before choosing the label, with the same
        // mapping as getDefaultSkinType, so saved values from either scheme still get a label.
        if (CameraData.getInstance().isUseFitzpatrick()) {
            // skinType 0 은 피부타입 4번, 1 은 피부타입 1번으로 변환
            if (skinType < 10) {
                if (skinType == 0) skinType = 13;
                else if (skinType == 1) skinType = 10;
            }
            // After conversion only 10–15 match. Anything else, such as DARK (2) or 20, leaves the
            // switch and reaches the empty-string return.
            switch (skinType) {
                case SkinType.FITZPATRICK_1: return context.getString(R.string.FITZPATRICK_1);
                case SkinType.FITZPATRICK_2: return context.getString(R.string.FITZPATRICK_2);
                case SkinType.FITZPATRICK_3: return context.getString(R.string.FITZPATRICK_3);
                case SkinType.FITZPATRICK_4: return context.getString(R.string.FITZPATRICK_4);
                case SkinType.FITZPATRICK_5: return context.getString(R.string.FITZPATRICK_5);
                case SkinType.FITZPATRICK_6: return context.getString(R.string.FITZPATRICK_6);
            }
        }
        else {
            // With the flag off, 14 folds to ASIAN and yields the Asian label, and 11 folds to
            // EUROPEAN. Codes above 15 stay as they are and match none of the checks below.
            if (skinType >= 10) {
                switch (skinType) {
                    case SkinType.FITZPATRICK_1:
                    case SkinType.FITZPATRICK_2:
                    case SkinType.FITZPATRICK_3:
                        skinType = SkinType.EUROPEAN;
                        break;
                    case SkinType.FITZPATRICK_4:
                    case SkinType.FITZPATRICK_5:
                    case SkinType.FITZPATRICK_6:
                        skinType = SkinType.ASIAN;
                        break;
                }
            }
            if (skinType == SkinType.ASIAN) return context.getString(R.string.Asian);
            if (skinType == SkinType.EUROPEAN) return context.getString(R.string.European);
            if (skinType == SkinType.DARK) return context.getString(R.string.BlackSkin);
        }
        // Returned for any code the active scheme has no label for, so callers get an empty label
        // rather than an exception.
        return "";
    }

}
