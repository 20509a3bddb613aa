/*
 * Converts raw hair-analysis measurements into scores and levels. setMode stores a mode name and
 * picks a lookup table. After that, getScore reads the table by row and column, or by column of
 * row 0 in its one-argument form; with no table, the input passes through unchanged. The static
 * methods do not use that state: they map between hair-loss classes 1 to 7 and their stored
 * values, turn scores into levels, and give age-based standard values for two modes. setMode must
 * be called on an instance before table lookups take effect.
 */
package com.talvatia.lite.ui.algorithm;

public class HairConverter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Stored values for hair-loss classes 1 to 7, each about one seventh of 100 higher than the
     * last. getHairLossClassScore writes these, and getHairLossClassRevertScore reads them back.
     */
    public static final int HAIR_LOSS_CLASS_1_VALUE = 14;
    public static final int HAIR_LOSS_CLASS_2_VALUE = 29;
    public static final int HAIR_LOSS_CLASS_3_VALUE = 43;
    public static final int HAIR_LOSS_CLASS_4_VALUE = 57;
    public static final int HAIR_LOSS_CLASS_5_VALUE = 71;
    public static final int HAIR_LOSS_CLASS_6_VALUE = 86;
    public static final int HAIR_LOSS_CLASS_7_VALUE = 100;

    public static final int HAIR_LOSS_SUB_GAB = 1000;

    /**
     * Alternate stored values for classes 1 to 6, accepted only when reading. There is no class 7
     * counterpart, so only 100 maps to class 7.
     */
    public static final int HAIR_LOSS_CLASS_1_VALUE_iOS = 1;
    public static final int HAIR_LOSS_CLASS_2_VALUE_iOS = 17;
    public static final int HAIR_LOSS_CLASS_3_VALUE_iOS = 34;
    public static final int HAIR_LOSS_CLASS_4_VALUE_iOS = 50;
    public static final int HAIR_LOSS_CLASS_5_VALUE_iOS = 67;
    public static final int HAIR_LOSS_CLASS_6_VALUE_iOS = 83;

    /**
     * Rows and columns of the current mode's table. It is null until setMode runs, and also when
     * the mode matches none of the known names.
     */
    private int[][] mScoreMap;
    private String mMode;

    /**
     * The table is rebuilt on every call, so the mode can be switched at any time.
     */
    public void setMode(String modeName) {
        mMode = modeName;
        loadScoreMap();
    }

    /**
     * With a table, value indexes row 0: in hair-loss mode, 3 gives 100 and 4 gives -1. Without a
     * table, or for a negative value, the value is returned unchanged.
     */
    public int getScore(int value) {
        if (mScoreMap == null || value < 0) {
            return value;
        }
        return getScore(0, value);
    }

    /**
     * Inverts a score of 0 to 6 into a level from 5 down to 1, with scores 2 and 3 sharing level 3
     * and 4 and 5 sharing level 2; any other score gives 0.
     */
    public static int getLevelHairLoss(int score) {
        int result = 0;
        switch (score) {
            case 0:
                result = 5;
                break;
            case 1:
                result = 4;
                break;
            case 2:
            case 3:
                result = 3;
                break;
            case 4:
            case 5:
                result = 2;
                break;
            case 6:
                result = 1;
                break;
        }

        return result;
    }

    /**
     * x picks the row and y the column; a negative index, or one past the table's bounds, gives
     * -1. With no table, the pair folds into x * 10 + y, so (2, 3) gives 23. In scalp-status mode,
     * (1, 2) gives 58.
     */
    public int getScore(int x, int y) {
        if (x < 0 || y < 0) {
            return -1;
        }

        if (mScoreMap == null) {
            return x * 10 + y;
        }

        if (x < mScoreMap.length && y < mScoreMap[x].length) {
            return mScoreMap[x][y];
        }

        return -1;
    }

    private void loadScoreMap() {
        // Modes are matched by substring in this order, so the first listed name that mMode
        // contains wins; a name matching none clears the table.
        if (mMode.contains("MODE_HAIR_LOSS")) {
            mScoreMap = new int[][] {
                    {0, 25, 75, 100},
                    {0, 25, 75, 100},
                    {0, 25, 75, 100},
                    {0, 25, 75, 100},
                    {0, 25, 75, 100}
                };
        } else if (mMode.contains("MODE_HAIR_KERATIN_OF_SCALP")) {
            mScoreMap = new int[][] {
                    {5, 42, 56, 79, 97}
                };
        } else if (mMode.contains("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            mScoreMap = new int[][] {
                    {7, 48, 56, 77, 92}
                };
        } else if (mMode.contains("MODE_HAIR_DENSITY")) {
            // A one-row table indexed by the raw measurement, falling from 100 to 0; a value of 2
            // maps to 98, and a value past the end of the row gives -1.
            mScoreMap = new int[][] {
                    {   100, 99, 98, 98, 97, 96, 95, 94, 93, 93, 92, 91, 90, 89, 88, 88, 87,
                        86, 85, 84, 83, 83, 82, 81, 80, 79, 78, 78, 77, 76, 75, 74, 73, 73,
                        72, 71, 70, 69, 68, 68, 67, 66, 65, 64, 63, 63, 62, 61, 60, 59, 58,
                        58, 57, 56, 55, 54, 53, 53, 52, 51, 50, 49, 48, 48, 47, 46, 45, 44,
                        43, 43, 42, 41, 40, 39, 38, 38, 37, 36, 35, 34, 33, 33, 32, 31, 30,
                        29, 28, 28, 27, 26, 25, 24, 23, 23, 22, 21, 20, 19, 18, 18, 17, 16,
                        15, 14, 13, 13, 12, 11, 10,   9,   8,   8,   7,   6,  5,   4,   3,
                        3,   2,   1,  0
                        }
                };
        } else if (mMode.contains("MODE_HAIR_THICKNESS")) {
            mScoreMap = new int[][] {
                    {100, 99, 97, 96, 95, 93, 92, 91, 89, 88, 87, 85, 84, 83, 81, 80, 79, 77,
                        76, 75, 73, 72, 71, 69, 68, 67, 65, 64, 63, 61, 60, 59, 57, 56, 55, 53,
                        52, 51, 49, 48, 47, 45, 44, 43, 41, 40, 39, 37, 36, 35, 33, 32, 31, 29,
                        28, 27, 25, 24, 23, 21, 20, 19, 17, 16, 15, 13, 12, 11, 9, 8, 7, 5, 4,
                        3, 1, 0
                    }
                };
        } else if (mMode.contains("MODE_HAIR_SCALP_STATUS")) {
            // Row 0 holds 2, 4, 6, 8 and 10, and each later row holds its own five rising values,
            // so the row chooses the band and the column chooses the step within it.
            mScoreMap = new int[][] {
                    {2,  4,  6,  8,  10},
                    {38, 53, 58, 73, 79},
                    {35, 54, 65, 67, 70},
                    {45, 47, 67, 85, 91},
                    {53, 57, 63, 86, 90},
                    {45, 48, 62, 65, 95},
                    {73, 82, 84, 93, 97},
                    {62, 83, 85, 92, 94}
                };
        } else if (mMode.contains("MODE_HAIR_PORE_STATUS")) {
            mScoreMap = new int[][] {
                    {2,  4,  6,  8,  10},
                    {32, 53, 58, 73, 79},
                    {43, 46, 62, 64, 75},
                    {56, 58, 59, 73, 78},
                    {43, 48, 53, 62, 95},
                    {53, 68, 72, 94, 98},
                    {62, 65, 69, 95, 97},
                    {38, 45, 62, 93, 97}
                };
        } else if (mMode.contains("MODE_HAIR_CUTICLE")) {
            mScoreMap = new int[][] {
                    {2,  7,  12, 17, 22},
                    {29, 36, 43, 50, 57},
                    {61, 64, 67, 70, 73},
                    {77, 81, 85, 89, 93},
                    {94, 94, 95, 95, 100}
                };
        } else {
            mScoreMap = null;
        }
    }

    /**
     * Matches the upper-cased mode exactly, unlike the substring test in loadScoreMap; every other
     * mode gets 50.
     */
    public static int getStandardValue(String mode, int age) {
        int standard = 50;

        String modeName = mode.toUpperCase();

        if ("MODE_HAIR_KERATIN_OF_SCALP".equalsIgnoreCase(modeName)) {
            standard = getKeratinOfScalpStandardValue(age);
        } else if ("MODE_HAIR_EXPOSURE_OF_SCALP".equalsIgnoreCase(modeName)) {
            standard = getExposureOfScalpStandardValue(age);
        }

        return standard;
    }
    // 모낭 노출 분석
    public static int getExposureOfScalpStandardValue(int age) {
        if (age < 20) {
            return 10;
        }

        if (age < 30) {
            return 20;
        }

        if (age < 40) {
            return 25;
        }

        if (age < 50) {
            return 30;
        }

        return 32;
    }

    // 탈모 관련 - 저장된 점수(Android/iOS 값)를 1~7관 번호로 변환
    public static int getHairLossClassRevertScore(int result) {
        int revertScore = 0;
        switch (result) {
            case HAIR_LOSS_CLASS_1_VALUE_iOS:
            case HAIR_LOSS_CLASS_1_VALUE:
                revertScore = 1;
                break;
            case HAIR_LOSS_CLASS_2_VALUE_iOS:
            case HAIR_LOSS_CLASS_2_VALUE:
                revertScore = 2;
                break;
            case HAIR_LOSS_CLASS_3_VALUE_iOS:
            case HAIR_LOSS_CLASS_3_VALUE:
                revertScore = 3;
                break;
            case HAIR_LOSS_CLASS_4_VALUE_iOS:
            case HAIR_LOSS_CLASS_4_VALUE:
                revertScore = 4;
                break;
            case HAIR_LOSS_CLASS_5_VALUE_iOS:
            case HAIR_LOSS_CLASS_5_VALUE:
                revertScore = 5;
                break;
            case HAIR_LOSS_CLASS_6_VALUE_iOS:
            case HAIR_LOSS_CLASS_6_VALUE:
                revertScore = 6;
                break;
            case HAIR_LOSS_CLASS_7_VALUE:
                revertScore = 7;
                break;
        }

        return revertScore;
    }

    /**
     * Inverse of getHairLossClassRevertScore for the first value set: 3 gives 43, and a class
     * outside 1 to 7 gives 0.
     */
    public static int getHairLossClassScore(int score) {
        int result = 0;
        switch (score) {
            case 7:
                result = HAIR_LOSS_CLASS_7_VALUE;
                break;
            case 6:
                result = HAIR_LOSS_CLASS_6_VALUE;
                break;
            case 5:
                result = HAIR_LOSS_CLASS_5_VALUE;
                break;
            case 4:
                result = HAIR_LOSS_CLASS_4_VALUE;
                break;
            case 3:
                result = HAIR_LOSS_CLASS_3_VALUE;
                break;
            case 2:
                result = HAIR_LOSS_CLASS_2_VALUE;
                break;
            case 1:
                result = HAIR_LOSS_CLASS_1_VALUE;
                break;
        }
        return result;

    }

    /**
     * Uses the same age bands and values as getExposureOfScalpStandardValue, so for age 45 it
     * returns 30.
     */
    public static int getKeratinOfScalpStandardValue(int age) {
        if (age < 20) {
            return 10;
        }

        if (age < 30) {
            return 20;
        }

        if (age < 40) {
            return 25;
        }

        if (age < 50) {
            return 30;
        }

        return 32;
    }

    /**
     * Splits 1 to 100 into five bands of twenty, with the highest band getting the lowest level.
     * So 1 to 20 gives 5, 45 gives 3, and 81 to 100 gives 1, while 0, negatives and values over
     * 100 give 0.
     */
    public static int getLevelFromScore(int score) {
        if (score > 0 && score < 21) {
            return 5;
        }
        if (score > 20 && score < 41) {
            return 4;

        }
        if (score > 40 && score < 61) {
            return 3;

        }
        if (score > 60 && score < 81) {
            return 2;
        }
        if (score > 80 && score < 101) {
            return 1;
        }
        return 0;
    }
}
