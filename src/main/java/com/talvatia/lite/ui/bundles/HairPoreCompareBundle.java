/*
 * Supplies the compare screen with the hair pore status mode, names and JSON key. It reuses
 * HairPoreBundle's sample table, so a stored type and 0-based sample index resolve to the same
 * drawable on both screens.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.solutionist.R;

import org.json.JSONObject;

/**
 * Compare-screen counterpart of HairPoreBundle. It uses the same sample lookup but has no file
 * lists, 3D file or model-level method.
 */
public class HairPoreCompareBundle extends SampleChoiceCompareBundle {
    public HairPoreCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairPoreStatus);
    }

    @Override
    protected SampleChoiceBundle.Samples getSamples() {
        return HairPoreBundle.SAMPLES;
    }

    /**
     * Returns the same string as getMode(), so the two must change together.
     */
    protected String getConstModeName() {
        return "MODE_HAIR_PORE_STATUS";
    }

    @Override
    public String getModeName() {
        // The mode name "HairPore" is not the JSON key "HairPoreStatus", so the two strings cannot
        // stand in for each other.
        return "HairPore";
    }

    @Override
    public String getJSONKeyName() {
        return "HairPoreStatus";
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_PORE_STATUS";
    }
}
