/*
 * Configures the shared skin result chart for four hair modes: hair loss, pore status, thickness
 * and cuticle. Each constructor runs init, which passes those modes to changeSettings with the
 * BOUNDARY type, so every inflation path gets the same setup, and the two color overrides give the
 * points and the translucent fill the hair color resources.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.solutionist.R;

public class HairResult3View extends SkinResultView {
    public HairResult3View(Context context) {
        super(context);
        init();
    }

    public HairResult3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HairResult3View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The order of the mode keys sets the order the base class receives them in; the Type
        // value and the trailing arguments are passed unchanged to changeSettings.
        changeSettings(new String[] {
                "MODE_HAIR_LOSS",
                "MODE_HAIR_PORE_STATUS",
                "MODE_HAIR_THICKNESS",
                "MODE_HAIR_CUTICLE"
        }, ResultView.Type.BOUNDARY, 3, false);
    }

    @Override
    protected int getDotColor() {
        // The solid hair color is used for dots; getAlphaColor supplies its translucent
        // counterpart.
        return getResources().getColor(R.color.color_hair);
    }

    @Override
    protected int getAlphaColor() {
        return getResources().getColor(R.color.color_hair_alpha);
    }
}
