/*
 * Turns analysis results (scores, levels, class indexes and sebum readings) into localized title
 * and description strings for the result screens. Scores become a level either through
 * SkinDefineData, for skin mode, or through HairConverter otherwise. Most methods then map levels
 * 1–2, 3 and 4–5 to three text bands. Some descriptions are found by building a string resource
 * name at runtime and looking it up with Resources.getIdentifier. The only state is the Context
 * used to resolve strings, so the methods can be called in any order.
 */
package com.talvatia.lite.ui.algorithm;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Log;

/**
 * Each public method resolves its text through the stored Context, so results follow the device
 * locale of that Context's resources.
 */
public class ResultStringUtil {
    private final static String TAG = ResultStringUtil.class.getSimpleName();

    /**
     * Held for the object's lifetime and used for every getString and getIdentifier call; it must
     * be non-null before any method is called.
     */
    private Context mContext;


    public ResultStringUtil(Context context) {
        this.mContext = context;
    }


    /**
     * Returns the short band title for a score. Any non-positive score skips the level lookup and
     * gives BeforeAnalysis.
     */
    public String getResultTitle(String skinIndex, int score, int resultType, int skinType) {
        String str = null;
        int level = 0;

        if (score > 0) {
            // result type 100 is the skin mode, anything else is scored as hair
            if (resultType == 100) {
                level = SkinDefineData.getSkinLevel(skinIndex, score, skinType);
            } else {
                level = HairConverter.getLevelFromScore(score);
            }
            // Levels 1–2, 3 and 4–5 give the three band titles, and level 0 also gives
            // BeforeAnalysis; any other level makes this method return null.
            str = getResultTitleByLevel(level);

            Log.v("TITLE", "level : " + level + ", title : " + str);
        } else {
            str = mContext.getString(R.string.BeforeAnalysis);
        }

        return str;
    }


    /**
     * Elasticity title, built from an age-adjusted value rather than the raw score.
     */
    public String getResultTitleElasticity(int score, int skinType, int age) {
        String str = null;
        int level = 0;
        // The level comes from the adjusted value, not from score, so the same score can land in
        // different bands at different ages; this runs even when score is not positive.
        int realResult = HydrateUtil.getElasticy(score, age);
        level = SkinDefineData.getSkinLevel("MODE_ELASTICITY", realResult, skinType);

        // A non-positive score gives an empty string here, not BeforeAnalysis as in the other
        // titles. A positive score whose level is outside 1–5 leaves str null.
        if (score > 0) {
            if (level == 1 || level == 2) {
                str = mContext.getString(R.string.ElasticityLow);
            } else if (level == 3) {
                str = mContext.getString(R.string.Normal);
            } else if (level == 4 || level == 5) {
                str = mContext.getString(R.string.ElasticityHigh);
            }
        } else {
            str = "";
        }

        return str;
    }


    /**
     * Hydration title using the raw score with no age adjustment.
     */
    public String getResultTitleHydration(int score, int skinType) {
        String str = null;
        int level = SkinDefineData.getSkinLevel("MODE_HYDRATION", score, skinType);

        Log.v("TITLE", "level : " + level);

        // Non-positive scores give BeforeAnalysis; a positive score with a level outside 1–5
        // returns null.
        if (score > 0) {
            if (level == 1 || level == 2) {
                str = mContext.getString(R.string.HydrationDry);
            } else if (level == 3) {
                str = mContext.getString(R.string.Normal);
            } else if (level == 4 || level == 5) {
                str = mContext.getString(R.string.HydrationMoist);
            }
        } else {
            str = mContext.getString(R.string.BeforeAnalysis);
        }

        return str;
    }

    /**
     * Classifies sebum from the sum and gap of the center and side readings. Example: center 10,
     * side 15 gives total 25 and diff 5, so Dry; center 20, side 100 gives total 120 and diff 80,
     * so Combination.
     */
    public String getResultTitleSebum(int center, int side) {
        int total = center + side;
        int diff = Math.abs(side - center);

        // Only an exact zero sum counts as not yet analysed, so a negative reading paired with a
        // positive one can still reach the ranges below.
        if (total == 0) {
            return mContext.getString(R.string.BeforeAnalysis);
        } else {
            // Two bands use diff: totals 0–30 lean Dry and 70–200 lean Oily. In either band a gap
            // above 50 between the two readings turns the result to Combination.
            if ((total >= 0 && total <= 30) == true) //dry
            {
                if (diff <= 50)//<=50
                    return mContext.getString(R.string.Dry);
                else //diff > 50
                    return mContext.getString(R.string.Combination);
            } else if ((total >= 70 && total <= 200) == true) {
                if (diff <= 50)
                    return mContext.getString(R.string.Oily);
                else //diff > 50
                    return mContext.getString(R.string.Combination);
            } else {
                // Covers totals of 31–69, above 200 or below 0. For example, center 0 and side 60
                // give Combination whatever the gap.
                return mContext.getString(R.string.Combination);
            }
        }
    }

    /**
     * getHairLossTypeString picks a constant by position, so index 0 is M_TYPE through 4 for
     * WOMAN_TYPE; reordering these changes which label an index shows.
     */
    public enum HairLossType {
        M_TYPE,
        O_TYPE,
        U_TYPE,
        COMPLEX_TYPE,
        WOMAN_TYPE
    }

    /**
     * Passes classIndex minus one to HairConverter and reuses the shared level-to-title mapping,
     * so the same band wording appears for hair loss.
     */
    public String getResultTitleHairLoss(int classIndex) {
        int level = HairConverter.getLevelHairLoss(classIndex - 1);
        String str = getResultTitleByLevel(level);

        Log.v("HL", "classIndex : " + classIndex + ", level : " + level + ", str : " + str);

        return str;
    }

    /**
     * Hydration description. Unlike the title, the check is score != 0, so negative scores are
     * still described.
     */
    public String getResultBodyHydration(int score, int skinType) {
        int level = 0;
        level = SkinDefineData.getSkinLevel("MODE_HYDRATION", score, skinType);

        // Any level other than 1, 2 or 3, including 0 or values above 5, falls to
        // HydrationResult3.
        if (score != 0) {
            if (level == 1 || level == 2) {
                return mContext.getString(R.string.HydrationResult1);
            } else if (level == 3) {
                return mContext.getString(R.string.HydrationResult2);
            } else
                return mContext.getString(R.string.HydrationResult3);
        } else {
            return mContext.getString(R.string.ResultMoistureDefault);
        }
    }


    /**
     * Elasticity description with no score guard: a level outside 1–5 returns an empty string
     * instead of a default message.
     */
    public String getResultBodyElasticity(int elasticity, int skinType, int age) {
        int level = 0;
        int realResult = HydrateUtil.getElasticy(elasticity, age);
        level = SkinDefineData.getSkinLevel("MODE_ELASTICITY", realResult, skinType);
        // Same band boundaries as getResultTitleElasticity, so the title and the body describe the
        // same band.
        if (level == 1 || level == 2) {
            return mContext.getString(R.string.ElasticityResult1);
        } else if (level == 3) {
            return mContext.getString(R.string.ElasticityResult2);
        } else if (level == 4 || level == 5) {
            return mContext.getString(R.string.ElasticityResult3);
        } else {
            return "";
        }
    }

    /**
     * Same level choice as getResultTitle, but with no score check; the level and skinIndex go
     * straight to getResultBodyByLevel, which supplies defaults for out-of-range levels.
     */
    public String getResultBody(String skinIndex, int score, int resultType, int skinType) {
        String str = null;
        int level = 0;

        if (resultType == 100) {
            level = SkinDefineData.getSkinLevel(skinIndex, score, skinType);
        } else {
            level = HairConverter.getLevelFromScore(score);
        }
        Log.v("PP", "name : " + skinIndex + ", value : " + score + ", mode : " + resultType + ", skinType : " + skinType + ", level : " + level);

        // skinIndex must be non-null, since getResultBodyByLevel calls contains on it.
        return getResultBodyByLevel(skinIndex, level);
    }

    /**
     * Constant order matches the compareMainIndex cases in getResultBodyByCompareIndex, from GOOD
     * at 0 to HAIR_LOSS at 7.
     */
    public enum CompareStatusTypeNormal {
        GOOD,
        OILY,
        SENSITIVITY,
        DRY,
        DANDRUFF,
        SEBORRHEA,
        INFLAMMATION,
        HAIR_LOSS
    }

    /**
     * Five cuticle states in severity order, GOOD first.
     */
    public enum CompareStatusTypeCuticle {
        GOOD,
        SLIGHTLY,
        DAMAGED,
        EXTREMELY,
        TRICHOCLASIA
    }

    /**
     * Builds a description for scalp, hair-pore or cuticle comparisons. mode must be non-null
     * because equals is called on it. A non-positive value returns that mode's default text before
     * any index is read.
     */
    public String getResultBodyByCompareIndex(String mode, int value, int compareMainIndex, int compareSubIndex) {
        String str_num = "";

        Log.v("INDEX", "mode : " + mode + ", value : " + value + ", main : " + compareMainIndex + ", sub : " + compareSubIndex);

        if (mode.equals("MODE_HAIR_SCALP_STATUS")) {
            if (value <= 0)
                return mContext.getString(R.string.ScalpStatusDefault);

            // Turns the main index into the word used in resource names. An index outside 0–7
            // leaves str_num empty, so the name becomes the prefix plus a number.
            switch (compareMainIndex) {
                case 0:
                    str_num = "Good";
                    break;
                case 1:
                    str_num = "Oily";
                    break;
                case 2:
                    str_num = "Sensitivity";
                    break;
                case 3:
                    str_num = "Dry";
                    break;
                case 4:
                    str_num = "Dandruff";
                    break;
                case 5:
                    str_num = "Seborrhea";
                    break;
                case 6:
                    str_num = "Inflammation";
                    break;
                case 7:
                    str_num = "HairLoss";
                    break;
            }

            Resources mResource = mContext.getResources();
            // The sub index is one-based in the name. Example: compareMainIndex 1 and
            // compareSubIndex 0 give "ScalpStatusOily1".
            String resName = "ScalpStatus" + str_num + (compareSubIndex + 1);
            // getIdentifier returns 0 when no string has that name, and getString then throws
            // Resources.NotFoundException, so every index pair used must have a matching string
            // resource.
            int resID = mResource.getIdentifier(resName, "string", mContext.getPackageName());
            String desc = mContext.getString(resID);

            Log.v("MRES", "stringId : " + resName + ", resId : " + resID + ", string : " + desc);

            return desc;

        } else if (mode.equals("MODE_HAIR_PORE_STATUS")) {
            Log.v("INDEX", "find hair pore.. value : " + value);

            if (value <= 0)
                return mContext.getString(R.string.HairPoreStatusDefault);

            switch (compareMainIndex) {
                case 0:
                    str_num = "Good";
                    break;
                case 1:
                    str_num = "Oily";
                    break;
                case 2:
                    str_num = "Sensitivity";
                    break;
                case 3:
                    str_num = "Dry";
                    break;
                case 4:
                    str_num = "Dandruff";
                    break;
                case 5:
                    str_num = "Seborrhea";
                    break;
                case 6:
                    str_num = "Inflammation";
                    break;
                case 7:
                    str_num = "HairLoss";
                    break;
            }

            Resources mResource = mContext.getResources();
            // Same naming scheme as the scalp branch with a different prefix, for example
            // "HairPoreStatusDry3" for main 3, sub 2.
            String resName = "HairPoreStatus" + str_num + (compareSubIndex + 1);
            int resID = mResource.getIdentifier(resName, "string", mContext.getPackageName());
            String desc = mContext.getString(resID);

            Log.v("MRES", "stringId : " + resName + ", resId : " + resID + ", string : " + desc);

            return desc;
        } else if (mode.equals("MODE_HAIR_CUTICLE")) {
            if (value <= 0) {
                return mContext.getString(R.string.CuticleStatusDefault);
            }

            // Main index 0 has a single text that ignores the sub index; other main indexes select
            // a two-part resource.
            if (compareMainIndex == 0) {
                return mContext.getString(R.string.CuticleStatusResult1);
            } else {
                Log.v("CU", "compareMainIndex : " + compareMainIndex + ", compareSubIndex : " + compareSubIndex);
                // Locale.US keeps the digits ASCII so the name matches the resource; main 2 and
                // sub 1 give "CuticleStatusResult3_2".
                String str_id = String.format(Locale.US, "CuticleStatusResult%d_%d", compareMainIndex + 1, compareSubIndex + 1);
                int resID = mContext.getResources().getIdentifier(str_id, "string", mContext.getPackageName());

                return mContext.getString(resID);
            }
        }
        // Any mode other than the three above returns null after printing to standard output.
        String desc = null;
        System.out.println("desc: " + desc);
        return desc;
    }


    /**
     * Builds "type | Class n (description)". type must be 0–4, or values()[type] throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getHairLossTypeString(int type, int classIndex) {
        StringBuilder sb = new StringBuilder();

        switch (HairLossType.values()[type]) {
            case COMPLEX_TYPE:
                sb.append(mContext.getString(R.string.HairTypeComplex));
                break;

            case U_TYPE:
                sb.append(mContext.getString(R.string.HairTypeU));
                break;

            case O_TYPE:
                sb.append(mContext.getString(R.string.HairTypeO));
                break;

            case M_TYPE:
                sb.append(mContext.getString(R.string.HairTypeM));
                break;

            case WOMAN_TYPE:
                sb.append(mContext.getString(R.string.HairTypeWoman));
                break;

            default:
                break;
        }

        // The separator and class part are added even when no type label is appended.
        sb.append(" | ");

        // Class
        sb.append(mContext.getString(R.string.Class) + " ");
        // classIndex is zero-based here: 0 shows "I" and, through the next switch, Class1Desc.
        sb.append(getHairLossClassTxt(classIndex));
        sb.append(" (");

        // A classIndex of -1 gives case 0, so nothing is added and the result ends in "None ()".
        switch (classIndex + 1) {
            case 1:
                sb.append(mContext.getString(R.string.Class1Desc));
                break;
            case 2:
                sb.append(mContext.getString(R.string.Class2Desc));
                break;
            case 3:
                sb.append(mContext.getString(R.string.Class3Desc));
                break;
            case 4:
                sb.append(mContext.getString(R.string.Class4Desc));
                break;
            case 5:
                sb.append(mContext.getString(R.string.Class5Desc));
                break;
            case 6:
                sb.append(mContext.getString(R.string.Class6Desc));
                break;
            case 7:
                sb.append(mContext.getString(R.string.Class7Desc));
                break;
            default:
                break;
        }

        sb.append(")");

        return sb.toString();
    }


    /**
     * Sebum description with the same total and diff rules as getResultTitleSebum, but the dry
     * band starts above zero.
     */
    public String getResultBodySebum(int center, int side) {
        int total = center + side;
        int diff = Math.abs(side - center);

        if (total == 0)
            return mContext.getString(R.string.ResultSebumDefault);
        else {
            // A negative total skips this band and the next, giving the Combination description.
            if (total <= 30 && total > 0) // dry
            {
                if (diff <= 50)
                    return mContext.getString(R.string.SebumDryDescription);
                else    //diff > 50
                    return mContext.getString(R.string.SebumCombinationDescription);
            } else if (total >= 70 && total <= 200) {
                if (diff <= 50)
                    return mContext.getString(R.string.SebumOilyDescription);
                else    //diff > 50
                    return mContext.getString(R.string.SebumCombinationDescription);
            } else {
                return mContext.getString(R.string.SebumCombinationDescription);
            }
        }
    }

    /**
     * Gives a description for a mode name and level. Each mode has three bands plus a default for
     * level 0 or any value outside 1–5; hair loss instead has one text per level.
     */
    public String getResultBodyByLevel(String skinIndex, int level) {
        // contains is tested in order and the first match wins, so a skinIndex holding more than
        // one key gets the earlier branch.
        if (skinIndex.contains("MODE_WRINKLE")) {
            if (level == 1 || level == 2) {
                return mContext.getString(R.string.WrinkleResult1);
            } else if (level == 3) {
                return mContext.getString(R.string.WrinkleResult2);
            } else if (level == 4 || level == 5) {
                return mContext.getString(R.string.WrinkleResult3);
            } else {
                return mContext.getString(R.string.WrinkleResultDefault);
            }
        } else if (skinIndex.contains("MODE_PORE")) {
            if (level == 1 || level == 2) {
                return mContext.getString(R.string.PoreResult1);
            } else if (level == 3) {
                return mContext.getString(R.string.PoreResult2);
            } else if (level == 4 || level == 5) {
                return mContext.getString(R.string.PoreResult3);
            } else {
                return mContext.getString(R.string.ResultPoreDefault);
            }
        } else if (skinIndex.contains("MODE_MELANIN")) {
            if (level == 1 || level == 2) {
                return mContext.getString(R.string.MelaninResult1);
            } else if (level == 3) {
                return mContext.getString(R.string.MelaninResult2);
            } else if (level == 4 || level == 5) {
                return mContext.getString(R.string.MelaninResult3);
            } else {
                return mContext.getString(R.string.MelaninResultDefault);
            }
        } else if (skinIndex.contains("MODE_ACNE")) {
            if (level == 1 || level == 2) {
                return mContext.getString(R.string.AcneResult1);
            } else if (level == 3) {
                return mContext.getString(R.string.AcneResult2);
            } else if (level == 4 || level == 5) {
                return mContext.getString(R.string.AcneResult3);
            } else {
                return mContext.getString(R.string.AcneResultDefault);
            }
        } else if (skinIndex.contains("MODE_SENSITIVITY")) {
            // The sensitivity mode uses the Hemoglobin strings.
            if (level == 1 || level == 2) {
                return mContext.getString(R.string.HemoglobinResult1);
            } else if (level == 3) {
                return mContext.getString(R.string.HemoglobinResult2);
            } else if (level == 4 || level == 5) {
                return mContext.getString(R.string.HemoglobinResult3);
            } else {
                return mContext.getString(R.string.HemoglobinResultDefault);
            }
        } else if (skinIndex.contains("MODE_HAIR_DENSITY")) {
            if (level == 1 || level == 2)
                return mContext.getString(R.string.HairDensityIntensiveCare);
            else if (level == 3)
                return mContext.getString(R.string.HairDensityCareNeeded);
            else if (level == 4 || level == 5)
                return mContext.getString(R.string.HairDensityGood);
            else
                return mContext.getString(R.string.HairDensityDefault);
        } else if (skinIndex.contains("MODE_HAIR_KERATIN_OF_SCALP")) {
            if (level == 1 || level == 2)
                return mContext.getString(R.string.KeratinOfScalpIntensiveCare);
            else if (level == 3)
                return mContext.getString(R.string.KeratinOfScalpCareNeeded);
            else if (level == 4 || level == 5)
                return mContext.getString(R.string.KeratinOfScalpGood);
            else
                return mContext.getString(R.string.KeratinOfScalpDefault);
        } else if (skinIndex.contains("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            if (level == 1 || level == 2)
                return mContext.getString(R.string.ExposureOfScalpIntensiveCare);
            else if (level == 3)
                return mContext.getString(R.string.ExposureOfScalpCareNeeded);
            else if (level == 4 || level == 5)
                return mContext.getString(R.string.ExposureOfScalpGood);
            else
                return mContext.getString(R.string.ExposureOfScalpDefault);
        } else if (skinIndex.contains("MODE_HAIR_THICKNESS")) {
            if (level == 1 || level == 2)
                return mContext.getString(R.string.HairThicknessIntensiveCare);
            else if (level == 3)
                return mContext.getString(R.string.HairThicknessCareNeeded);
            else if (level == 4 || level == 5)
                return mContext.getString(R.string.HairThicknessGood);
            else
                return mContext.getString(R.string.HairThicknessDefault);
        } else if (skinIndex.contains("MODE_HAIR_LOSS")) {
            // Each of the five levels has its own text here instead of the shared banding.
            switch (level) {
                case 1:
                    return mContext.getString(R.string.HairLossLevel1);
                case 2:
                    return mContext.getString(R.string.HairLossLevel2);
                case 3:
                    return mContext.getString(R.string.HairLossLevel3);
                case 4:
                    return mContext.getString(R.string.HairLossLevel4);
                case 5:
                    return mContext.getString(R.string.HairLossLevel5);
                default:
                    return mContext.getString(R.string.HairLossDefault);
            }
        }
        // A skinIndex matching none of the keys returns null after printing to standard output.
        String desc = null;
        System.out.println("desc: " + desc);
        return desc;
    }

    /**
     * Shared mapping from level to a band title used by getResultTitle and getResultTitleHairLoss.
     */
    private String getResultTitleByLevel(int level) {
        String str = "";

        switch (level) {
            case 1:
            case 2:
                str = mContext.getString(R.string.LevelIntensiveCare);
                break;

            case 3:
                str = mContext.getString(R.string.LevelCareNeeded);
                break;

            case 4:
            case 5:
                str = mContext.getString(R.string.LevelGood);
                break;

            case 0:
                str = mContext.getString(R.string.BeforeAnalysis);
                break;

            // Levels below 0 or above 5 return null, so callers passing such levels get a null
            // title.
            default:
                str = null;
                break;
        }

        return str;
    }

    /**
     * Gives the Roman numeral for a zero-based class index, 0 to "I" through 6 to "VII".
     */
    private String getHairLossClassTxt(int classIndex) {

        // Negative indexes show "None" instead of a numeral.
        if (classIndex < 0)
            return "None";

        String classTxt = null;

        switch (classIndex) {
            case 0:
                classTxt = "I";
                break;

            case 1:
                classTxt = "II";
                break;

            case 2:
                classTxt = "III";
                break;

            case 3:
                classTxt = "IV";
                break;

            case 4:
                classTxt = "V";
                break;

            case 5:
                classTxt = "VI";
                break;

            case 6:
                classTxt = "VII";
                break;

            // Indexes of 7 or more leave classTxt null.
            default:
                break;
        }
        return classTxt;
    }

}
