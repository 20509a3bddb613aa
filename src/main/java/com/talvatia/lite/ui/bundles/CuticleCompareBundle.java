package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.solutionist.R;

import org.json.JSONObject;

/**
 * Compare-screen counterpart of CuticleBundle. It uses the same sample lookup but has no file
 * lists, 3D file or model-level method.
 */
public class CuticleCompareBundle extends SampleChoiceCompareBundle {
    public CuticleCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.CuticleStatus);
    }

    @Override
    protected SampleChoiceBundle.Samples getSamples() {
        return CuticleBundle.SAMPLES;
    }

    protected String getConstModeName() {
        return "MODE_HAIR_CUTICLE";
    }

    @Override
    public String getModeName() {
        return "Cuticle";
    }

    @Override
    public String getJSONKeyName() {
        return "Cuticle";
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_CUTICLE";
    }
}
