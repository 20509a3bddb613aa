/*
 * Supplies the lens-203 variant of the thickness bundle: it disables comparison after the base
 * setup, points gestures at R.id.thickness_view, and fixes the LED value at 16. Its default ratio
 * comes from the shared thickness calibration, limited to an accepted range.
 */
package com.talvatia.lite.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.bundles.ThicknessBundle;

import org.json.JSONObject;

public class Thickness203Bundle extends ThicknessBundle {
	
	public Thickness203Bundle(Activity activity, JSONObject customerInfo){
		super(activity, customerInfo);
	}
	
	@Override
	protected void initView(View container) {
		super.initView(container);
		super.notUseCompare();
	}

	@Override
	protected double getDefaultRatio() {
		// For example, a calibration of 0.002 is returned as is, while 0.003 or 0 both become
		// 0.001875.
		double def = SharedData.getInstance().getThicknessCal();
		// fall back to the default ratio when the calibration is unset or too large
		if (def > 0.002500 || def == 0) {
			def = 0.001875;
		}
		return def;
	}
	
	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected int getGestureViewId() {
		// The base class uses this id to find the view that receives gestures.
		return R.id.thickness_view;
	}

	@Override
	protected int getLED() {
		return 16;
	}

	@Override
	public String getLenseType() {
		return "203";
	}
	
	
	
	
}
