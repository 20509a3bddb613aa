/*
 * Describes the wrinkle mode for a comparison view. It reports the same mode identifiers and 3D
 * file name as the wrinkle diagnosis bundle and keeps two file-name lists that start empty. It
 * also gives the base class a handle to SkinDefineData.getSkinLevel, found by reflection, for
 * computing levels.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.CompareOneBundle;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class WrinkleCompareBundle extends CompareOneBundle
{
    private final String TAG = getClass().getSimpleName();
    
	/**
	 * These start empty and are not filled here; the getters hand out the fields themselves.
	 */
	private ArrayList<String> mOrgFileNames;
	private ArrayList<String> mDiagFileNames;
	
	public WrinkleCompareBundle(Activity activity, JSONObject jsonObj)
	{
		super(activity, jsonObj);
		
		mOrgFileNames = new ArrayList<String>();
		mDiagFileNames = new ArrayList<String>();
	}

	@Override
	public String getMode()
	{
		return "MODE_WRINKLE";
	}

	@Override
	public String getModeName()
	{
		return "Wrinkle";
	}

	@Override
	public String getDiagnosisModeName(Context context)
	{
		return context.getString(R.string.Wrinkle);
	}

	@Override
	public String getJSONKeyName()
	{
		return "Wrinkle";
	}

	@Override
	public ArrayList<String> getOrgFileNames()
	{
		return mOrgFileNames;
	}

	@Override
	public ArrayList<String> getDIagFileNames()
	{
		return mDiagFileNames;
	}
	
	@Override
	public String get3DFileName()
	{
		// Gives the same 3D file name as the wrinkle diagnosis bundle, because both pass "Wrinkle"
		// to Define.get3DFile.
		return Define.get3DFile(getModeName());
	}


	@Override
	protected Method getCurrentModelLevelMethod()
	{
		Method lLevelMethod = null;
		try
		{
			// The parameter types must match the public signature getSkinLevel(String, int, int)
			// exactly. If that signature changes, getMethod throws, the error is logged and this
			// method returns null.
			lLevelMethod =  SkinDefineData.class.getMethod("getSkinLevel", String.class, int.class, int.class);
		}
		catch(Exception e)
		{
			Log.e("LEVELMETHOD", e.toString(), e);
		}
		
		return lLevelMethod;
	}
}
