package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Log;

import org.json.JSONObject;

/**
 * Cuticle status is graded by comparison. The user picks a sample grade and quality, and the
 * matching sample drawable becomes the diagnosis image.
 */
public abstract class CuticleBundle extends SampleChoiceBundle {

    /** The grades, 0 good through 4 trchoclasia_split, and their samples. */
    public static final Samples SAMPLES = new Samples("hair_sample_cuticle_status_%s_%d",
            new int[]{R.string.Good, R.string.CuticleStatusSlightlyDamaged, R.string.CuticleStatusDamaged,
                    R.string.CuticleStatusExtremelyDamaged, R.string.CuticleStatusTrichoclasia},
            new String[]{"good", "slightly_damaged", "damaged", "extremely_damaged", "trchoclasia_split"});

    public CuticleBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.CuticleStatus);
    }

    @Override
    protected int getGuideBgId() {
        Log.v("ZZ", "isFemail : " + isFemail());
        return (isFemail()) ? R.drawable.guide_female : R.drawable.guide_male;
    }

    @Override
    protected Samples getSamples() {
        return SAMPLES;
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
