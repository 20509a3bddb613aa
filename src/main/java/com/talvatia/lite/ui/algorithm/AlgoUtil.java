/*
 * Supplies integer tuning values for analysis algorithms, keyed by the string constants declared
 * here. getAlgo first picks a built-in default for the key. When algo_wrinkle.dat exists under
 * Define.ALGO_DIR(), it then reads that whole file as one JSON object and returns the value stored
 * under the same key instead. The file is read and parsed again on every getAlgo call. A failure
 * to read it or to find the key falls back to the built-in value.
 */
package com.talvatia.lite.ui.algorithm;

import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AlgoUtil {

    /**
     * The path is built by plain concatenation, so ALGO_DIR() must end with a path separator for
     * the file to be found. A true result only means the file exists, not that it holds valid
     * JSON.
     */
    public static boolean existAlgoFile() {
        File algoDir = new File(Define.ALGO_DIR());
        if (!algoDir.exists()) return false;

        File algos = new File(Define.ALGO_DIR() + "algo_wrinkle.dat");
        if (!algos.exists()) return false;
        return true;
    }

    /**
     * Each constant's value is the key looked up in the JSON file, so changing a value changes
     * which file entry is read.
     */
    public static final String SEBUM_R = "SEBUM_R";
    public static final String PORE_H = "PORE_H";
    public static final String PORE_L = "PORE_L";
    public static final String PORE_S = "PORE_S";
    public static final String PORE_W = "PORE_W";
    public static final String MELA_L = "MELA_L";
    public static final String MELA_B1 = "MELA_B1";
    public static final String MELA_A1 = "MELA_A1";
    public static final String MELA_B2 = "MELA_B2";
    public static final String MELA_R1 = "MELA_R1";
    public static final String MELA_R2 = "MELA_R2";
    public static final String MELA_W = "MELA_W";

    public static final String ACNE_W = "ACNE_W";
    public static final String ACNE_R = "ACNE_R";
    public static final String ACNE_S = "ACNE_S";

    public static final String WRINKLE_H = "WRINKLE_H";
    public static final String WRINKLE_L = "WRINKLE_L";
    public static final String WRINKLE_T0 = "WRINKLE_T0";
    public static final String WRINKLE_T1 = "WRINKLE_T1";
    public static final String WRINKLE_T2 = "WRINKLE_T2";
    public static final String WRINKLE_T3 = "WRINKLE_T3";
    public static final String WRINKLE_W1 = "WRINKLE_W1";
    public static final String WRINKLE_W2 = "WRINKLE_W2";
    public static final String WRINKLE_W3 = "WRINKLE_W3";
    public static final String WRINKLE_C0 = "WRINKLE_C0";
    public static final String WRINKLE_C1 = "WRINKLE_C1";
    public static final String WRINKLE_C2 = "WRINKLE_C2";
    public static final String HEMO_L0 = "HEMO_L0";
    public static final String HEMO_A0 = "HEMO_A0";
    public static final String HEMO_A20 = "HEMO_A20";
    public static final String HEMO_W0 = "HEMO_W0";

    public static final String KERATIN_TH1 = "KERATIN_TH1";
    public static final String KERATIN_TH2 = "KERATIN_TH2";
    public static final String KERATIN_TH3 = "KERATIN_TH3";
    public static final String KERATIN_G = "KERATIN_G";
    public static final String KERATIN_W = "KERATIN_W";
    public static final String KERATIN_HL = "KERATIN_HL";
    public static final String KERATIN_HG = "KERATIN_HG";


    /**
     * These keys differ from their field names, so the JSON file must use entries such as
     * "HEMO_L1", not "HAIR_HEMO_L".
     */
    public static final String HAIR_HEMO_L = "HEMO_L1";
    public static final String HAIR_HEMO_A = "HEMO_A1";
    public static final String HAIR_HEMO_A2 = "HEMO_A21";
    public static final String HAIR_HEMO_W = "HEMO_W1";
    public static final String HAIR_HEMO_HL = "HEMO_HL1";
    public static final String HAIR_HEMO_HG = "HEMO_HG1";

    /**
     * Branches compare with ==, which tests reference identity, so a caller must pass these
     * constants themselves. An equal string built at run time matches no branch and gets the
     * default 0, although the file lookup below still uses its text.
     */
    public static int getAlgo(String type) {
        int algo = 0;

        if (type == SEBUM_R) {
            algo = 105;
        } else if (type == PORE_H) {
            algo = 91;
        } else if (type == PORE_L) {
            algo = 85;
        } else if (type == PORE_S) {
            algo = 3;
        } else if (type == PORE_W) {
            algo = 9;
        } else if (type == MELA_L) {
            algo = 82;
        } else if (type == MELA_B1) {
            algo = 150;
        } else if (type == MELA_A1) {
            algo = 19;
        } else if (type == MELA_B2) {
            algo = 78;
        } else if (type == MELA_R1) {
            algo = 1;
        } else if (type == MELA_R2) {
            algo = 7;
        } else if (type == MELA_W) {
            algo = 3;
        } else if (type == ACNE_W) {
            algo = 100;
        } else if (type == ACNE_R) {
            algo = 180;
        } else if (type == ACNE_S) {
            algo = 30;
        } else if (type == WRINKLE_H) {
            algo = 1;
        } else if (type == WRINKLE_L) {
            algo = 1;
        } else if (type == WRINKLE_T0) {
            algo = 5;
        } else if (type == WRINKLE_T1) {
            algo = 20;
        } else if (type == WRINKLE_T2) {
            algo = 20;
        } else if (type == WRINKLE_T3) {
            algo = 20;
        } else if (type == WRINKLE_W1) {
            algo = 13;
        } else if (type == WRINKLE_W2) {
            algo = 90;
        } else if (type == WRINKLE_W3) {
            algo = 20;
        } else if (type == WRINKLE_C0) {
            algo = 90;
        } else if (type == WRINKLE_C1) {
            algo = 30;
        } else if (type == WRINKLE_C2) {
            algo = 300;
        } else if (type == HEMO_L0) {
            algo = 70;
        } else if (type == HEMO_A0) {
            algo = 14;
        } else if (type == HEMO_A20) {
            algo = 25;
        } else if (type == HEMO_W0) {
            algo = 15;
        } else if (type == KERATIN_TH1) {
            algo = 0;
        } else if (type == KERATIN_TH2) {
            algo = 20;
        } else if (type == KERATIN_TH3) {
            algo = 0;
        } else if (type == KERATIN_G) {
            algo = 200;
        } else if (type == KERATIN_W) {
            algo = 20;
        } else if (type == KERATIN_HL) {
            algo = 60;
        } else if (type == KERATIN_HG || type == HAIR_HEMO_L) {
            algo = 70;
        } else if (type == HAIR_HEMO_A) {
            algo = 10;
        } else if (type == HAIR_HEMO_A2) {
            algo = 25;
        } else if (type == HAIR_HEMO_W) {
            algo = 18;
        } else if (type == HAIR_HEMO_HL) {
            algo = 60;
        } else if (type == HAIR_HEMO_HG) {
            algo = 70;
        }

        // Without the file, the built-in value is returned; for a type that matched no branch,
        // that value is 0.
        if (!existAlgoFile()) return algo;

        try {
            // JSONObject.getInt throws when the key is absent or its value is not numeric; the
            // catch then logs the error and returns the built-in default.
            return getAlgorithmAcc().getInt(type);
        } catch (Exception ex) {
            Logger.getLogger(AlgoUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return algo;
    }

    /**
     * Reads the whole file into a String using the platform default charset and parses it as a
     * single JSON object, throwing parse errors to the caller, which getAlgo catches. A missing
     * file is only logged here, which leaves fis null for the read that follows.
     */
    public static JSONObject getAlgorithmAcc() throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(Define.ALGO_DIR() + "algo_wrinkle.dat");
        } catch (FileNotFoundException ex) {
            Logger.getLogger(AlgoUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

        JSONObject ret = new JSONObject(new String(Utils.getBytesFromInputStream(fis)));
        return ret;
    }

}
