/*
 * Supplies the lens-203 variant of the cuticle compare bundle: it keeps the base view setup
 * unchanged, reports no 3D file name and lens type "203", and does not override the LED value.
 */
package com.talvatia.lite.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.lite.ui.bundles.CuticleCompareBundle;

import org.json.JSONObject;

public class Cuticle203CompareBundle extends CuticleCompareBundle {
	
	public Cuticle203CompareBundle(Activity activity, JSONObject customerInfo){
		super(activity, customerInfo);
	}
	
	@Override
	protected void initView(View container) {
		super.initView(container);
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getLenseType() {
		return "203";
	}

}
