/*
 * Compare-screen half for pores. It uses the same mode, JSON key and names as PoreBundle, so both
 * screens describe the same stored pore result. It reports no 3D file, returns its own file-name
 * lists, and gets the level method by reflection on SkinDefineData.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.CompareOneBundle;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class PoreCompareBundle extends CompareOneBundle {
	private final String TAG = getClass().getSimpleName();

	/**
	 * These are separate from PoreBundle's lists. They are returned directly, not copied.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();

	public PoreCompareBundle(Activity context, JSONObject customerInfo) {
		super(context, customerInfo);
	}

	@Override
	public String get3DFileName() {
		// Null tells callers this compare half has no 3D image, although PoreBundle writes one.
		return null;
	}

	@Override
	public String getJSONKeyName() {
		return "Pore";
	}

	@Override
	public String getMode() {
		return "MODE_PORE";
	}

	@Override
	public String getModeName() {
		return "Pore";
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return mOrgFileNames;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return mDiagFileNames;
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Pore);
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		try {
			// Finds getSkinLevel(String, int, int), the method PoreBundle calls directly for its
			// level. If the lookup fails, the error is logged and null returned.
			return SkinDefineData.class.getMethod("getSkinLevel", String.class,
					int.class, int.class);
		} catch (Exception e) {
			Log.e("LEVELMETHOD", e.toString(), e);
			return null;
		}
	}
}
