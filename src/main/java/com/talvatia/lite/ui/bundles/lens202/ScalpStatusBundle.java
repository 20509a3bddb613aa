package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.bundles.SampleChoiceBundle;

import org.json.JSONObject;

/**
 * Scalp status diagnosis on lens 202. There is no algorithm for it: the user picks a status type
 * and a sample, and the matching sample drawable becomes the diagnosis image.
 */
public class ScalpStatusBundle extends SampleChoiceBundle {

    /** The status types, in ResultStringUtil.CompareStatusTypeNormal order, and their samples. */
    public static final Samples SAMPLES = new Samples("hair_sample_scalp_status_%s_%d",
            new int[]{R.string.Good, R.string.Oily, R.string.Sensitivity, R.string.Dry, R.string.Dandruff,
                    R.string.Seborrhea, R.string.Inflammation, R.string.HairLoss},
            new String[]{"good", "oily", "sensitive", "dry", "dandruff", "seborrhea", "inflammatory", "hair_loss"});

    public ScalpStatusBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);
        notUseCompare();
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_SCALP_STATUS";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.ScalpStatus);
    }

    @Override
    protected int getLED() {
        return 10;
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    protected Samples getSamples() {
        return SAMPLES;
    }

    @Override
    public String get3DFileName() {
        return null;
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
     * This returns the same string as getMode(), so change both together.
     */
    protected String getConstModeName() {
        return "MODE_HAIR_SCALP_STATUS";
    }
}
