/*
 * Plots elasticity on the shared age graph. Both the standard curve and the customer point are
 * hydration values turned into elasticity by HydrateUtil.getElasticy with an age. The customer's
 * hydration comes from a seed value when one is set, or else from the shared measurement.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

public class ElasticityGraphView extends GraphView {

	public ElasticityGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ElasticityGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ElasticityGraphView(Context context) {
		super(context);
	}

	@Override
	protected int getStandardValue(int age, int skinType) {
		// The standard uses the hydration standard for the same age and skin type and converts it
		// with the graph's age, not the customer's age.
		int hy = SkinDefineData.getStandardValue("MODE_HYDRATION", age, skinType);
		return HydrateUtil.getElasticy(hy, age);
	}

	@Override
	protected int getCustomerValue() {
		// a positive seed value set from outside replaces the measured hydration result
		int value = getSeedValue();
		// GraphView's default seed of -1, or an explicit 0, both fall back to the stored hydration
		// result.
		if (value <= 0) {
			value = HydrateUtil.getElasticy(SharedData.getInstance().getHydrationResultValue(), SharedData.getInstance().getAgeValue());
		} else {
			value = HydrateUtil.getElasticy(value, SharedData.getInstance().getAgeValue());
		}
		return value;
	}

}
