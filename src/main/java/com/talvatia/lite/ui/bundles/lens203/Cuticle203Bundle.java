/*
 * Supplies the lens-203 variant of the cuticle bundle on top of CuticleBundle: it switches
 * comparison off after the base view is built, reports no 3D file and lens type "203", and fixes
 * the LED value at 17.
 */
package com.talvatia.lite.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.lite.ui.bundles.CuticleBundle;

import org.json.JSONObject;

public class Cuticle203Bundle extends CuticleBundle { 
	
	public Cuticle203Bundle(Activity activity, JSONObject customerInfo){
		super(activity, customerInfo);
	}

	@Override
	protected void initView(View container) {
		super.initView(container);
		// Runs after the base initView so the compare setting is turned off only once the base
		// view is set up.
		super.notUseCompare();
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected int getLED() {
		return 17;
	}

	@Override
	public String getLenseType() {
		return "203";
	}

}
