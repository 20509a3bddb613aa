/*
 * Plots hydration against a standard curve by filling in two hooks of GraphView. The standard
 * value comes from SkinDefineData for MODE_HYDRATION at a given age and skin type, and the
 * customer value comes from the seed value when it is positive, otherwise from the hydration
 * result stored in SharedData.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

public class HydrationGraphView extends GraphView {
    public HydrationGraphView(Context context) {
        super(context);
    }

    public HydrationGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HydrationGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getStandardValue(int age, int skinType) {
        return SkinDefineData.getStandardValue("MODE_HYDRATION", age, skinType);
    }

    @Override
    protected int getCustomerValue() {
        // A positive seed overrides the stored result; a seed of 0 or less, for example 0, falls
        // through to SharedData's hydration value.
        int value = getSeedValue();
        if (value > 0)
            return value;

        return SharedData.getInstance().getHydrationResultValue();
    }
}
