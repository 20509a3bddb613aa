/*
 * Compares an earlier sensitivity result using the shared one-zone comparison parent. This class
 * supplies the mode names and file lists, and it gives the level lookup as a reflected Method for
 * SkinDefineData.getSkinLevel(String, int, int). That is the same static method SensitivityBundle
 * calls directly with the mode, the result and the skin type.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.CompareOneBundle;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class SensitivityCompareBundle extends CompareOneBundle {
    private final String TAG = getClass().getSimpleName();
    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    public SensitivityCompareBundle(Activity a, JSONObject extra) {
        super(a, extra);

    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getMode() {
        return "MODE_SENSITIVITY";
    }

    @Override
    public String getModeName() {
        return "Sensitivity";
    }

    @Override
    public String getJSONKeyName() {
        return "Sensitivity";
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Sensitivity);
    }


    @Override
    protected Method getCurrentModelLevelMethod() {
        // getMethod finds only public methods whose parameter types match exactly (String, int,
        // int). If the lookup throws, the failure is logged and null is returned.
        Method method = null;
        try {
            Class<?>[] cArgs = new Class[3];
            cArgs[0] = String.class;
            cArgs[1] = int.class;
            cArgs[2] = int.class;

            method = SkinDefineData.class.getMethod("getSkinLevel", cArgs);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
            return null;
        }

        return method;
    }
}
