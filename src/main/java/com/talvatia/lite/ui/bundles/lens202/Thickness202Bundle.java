package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.bundles.ThicknessBundle;

import org.json.JSONObject;

/**
 * ThicknessBundle for lens 202. The measuring ratio comes from CameraData's 202 calibration
 * (ThicknessBundle checks for this class), and getDefaultRatio is used only while that is 0.
 */
public class Thickness202Bundle extends ThicknessBundle {
	
	public Thickness202Bundle(Activity activity, JSONObject customerInfo){
		super(activity, customerInfo);
	}

	@Override
	protected double getDefaultRatio() {
		// 2 um per pixel, the first default ThicknessBundle names (DBMPP_1_DEAFULT).
		return 0.002000d;
	}
	
	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected int getGestureViewId() {
		// Gesture handling binds to the thickness_view id in the layout.
		return R.id.thickness_view;
	}

	@Override
	protected int getLED() {
		return 14;
	}

	@Override
	public String getLenseType() {
		return "202";
	}
}
