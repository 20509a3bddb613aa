/*
 * Adapts SkinResultView to hair results. Each constructor switches the shown results to five scalp
 * and hair measurements with the boundary display type. It also supplies the hair colour and its
 * translucent variant.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.solutionist.R;

public class HairResult2View extends SkinResultView {

    public HairResult2View(Context context) {
        super(context);

        init();
    }

    public HairResult2View(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public HairResult2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {

        // Every constructor applies these settings; the mode keys are passed in this order, with 3
        // and false as the remaining arguments.
        changeSettings(new String[]{"MODE_HAIR_SCALP_STATUS", "MODE_HAIR_KERATIN_OF_SCALP", "MODE_HAIR_EXPOSURE_OF_SCALP", "MODE_HAIR_THICKNESS", "MODE_HAIR_PORE_STATUS"}, ResultView.Type.BOUNDARY, 3, false);
    }

    @Override
    protected int getDotColor() {
        return getResources().getColor(R.color.color_hair);
    }

    @Override
    protected int getAlphaColor() {
        return getResources().getColor(R.color.color_hair_alpha);
    }
}
