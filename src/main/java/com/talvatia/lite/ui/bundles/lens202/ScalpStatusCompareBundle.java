/*
 * Supplies the scalp-status identity to SampleChoiceCompareBundle: mode constant, display and JSON
 * names, and the sample table shared with ScalpStatusBundle. getLenseType is not overridden, so
 * the lens still follows the running type (203 for type 2, else 202).
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.bundles.SampleChoiceBundle;
import com.talvatia.lite.ui.bundles.SampleChoiceCompareBundle;

import org.json.JSONObject;

/**
 * Compare screen for scalp status on lens 202. Mode, names and sample lookup mirror
 * ScalpStatusBundle.
 */
public class ScalpStatusCompareBundle extends SampleChoiceCompareBundle {
    public ScalpStatusCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    /**
     * This mode goes to ResultStringUtil with the selected status and sample, so it must equal
     * ScalpStatusBundle's.
     */
    @Override
    public String getMode() {
        return "MODE_HAIR_SCALP_STATUS";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.ScalpStatus);
    }

    @Override
    public String getModeName() {
        return "ScalpStatus";
    }

    @Override
    public String getJSONKeyName() {
        return "ScalpStatus";
    }

    /**
     * Reuses the same static table, so stored history indices decode to the same drawables.
     */
    @Override
    protected SampleChoiceBundle.Samples getSamples() {
        return ScalpStatusBundle.SAMPLES;
    }

    protected String getConstModeName() {
        return "MODE_HAIR_SCALP_STATUS";
    }
}
