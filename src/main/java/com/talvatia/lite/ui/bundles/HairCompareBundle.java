/*
 * Base class for hair compare screens. After the parent's view setup it refreshes the gender and
 * hides the average progress and dot views. It converts the stored score to a level through
 * HairConverter.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.view.View;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.algorithm.HairConverter;

import org.json.JSONObject;

public abstract class HairCompareBundle extends CompareOneBundle {

    public HairCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        refreshGender();

        View avProgress = getView().findViewById(R.id.progress_ave);
        if( avProgress != null ) {
            avProgress.setVisibility(View.GONE);
        }

        View avDots = getView().findViewById(R.id.average_dot_layout);
        if( avDots != null ) {
            avDots.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCurrentModeLevel() {
        // The mode is set on a converter first. A score of zero or less returns level 0 without a
        // lookup.
        new HairConverter().setMode(getMode());
        int result = getResultValue();
        if( result > 0 ) {
            return HairConverter.getLevelFromScore(result);
        }
        return 0;
    }
}
