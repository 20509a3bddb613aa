package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.solutionist.R;

import org.json.JSONObject;

/**
 * Hair pore status is graded by comparison. The user picks a status type and a sample, and the
 * matching sample drawable becomes the diagnosis image. The lens subclasses supply the LED and
 * the lens type.
 */
public abstract class HairPoreBundle extends SampleChoiceBundle {

    /**
     * The status types, in ResultStringUtil.CompareStatusTypeNormal order, and their samples. The
     * hair loss samples are named "hair_sample_hair_pore_status_hair_sample_loss_N", as ResultUtil
     * looks them up.
     */
    public static final Samples SAMPLES = new Samples("hair_sample_hair_pore_status_%s_%d",
            new int[]{R.string.Good, R.string.Oily, R.string.Sensitivity, R.string.Dry, R.string.Dandruff,
                    R.string.Seborrhea, R.string.Inflammation, R.string.HairLoss},
            new String[]{"good", "oily", "sensitive", "dry", "dandruff", "seborrhea", "inflammatory", "hair_sample_loss"});

    public HairPoreBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairPoreStatus);
    }

    protected String getConstModeName() {
        return "MODE_HAIR_PORE_STATUS";
    }

    @Override
    protected Samples getSamples() {
        return SAMPLES;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    /**
     * The file names are keyed by this name, and the report reads them as "HairPore".
     */
    @Override
    public String getModeName() {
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
