/*
 * Comparison-screen counterpart of ExposureOfScalpsVesselBundle for the "202" lens, built on
 * HairCompareBundle. It reports the same mode strings and result text, returns null for the 3D
 * file, file-name lists and level method, and applies the same selection remapping: any main index
 * is stored as 8 and reported as 0.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.HairCompareBundle;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class ExposureOfScalpsVesselCompareBundle extends HairCompareBundle {
    public ExposureOfScalpsVesselCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_EXPOSURE_OF_SCALP";
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.ExposureOfScalp);
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getModeName() {
        return "ExposureOfScalp";
    }

    @Override
    public String getJSONKeyName() {
        return "ExposureOfScalp";
    }

    protected String getConstModeName() {
        return "MODE_HAIR_EXPOSURE_OF_SCALP";
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    protected String getResultStringByStar(int age) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        // The same call as the diagnosis screen, so both screens show the same body text for the
        // same score and skin type.
        return util.getResultBody(getMode(), getResultValue(), 202, SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    @Override
    protected void setSelectedIndex(int mainIndex, int subIndex) {
        Log.v("CU", "call setSelected.. main : "+mainIndex);
        // Stores main index 8 whatever is passed; for example (5, 1) becomes (8, 1).
        super.setSelectedIndex(8, subIndex);
    }

    @Override
    public int[] getSelectedIndex() {
        int[] selected = super.getSelectedIndex();
        // Reports main index 0 with the stored sub index; the superclass array must have at least
        // two entries.
        return new int[] { 0, selected[1] };
    }
}
