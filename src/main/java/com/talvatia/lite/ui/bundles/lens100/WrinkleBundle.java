/*
 * Configures the wrinkle diagnosis mode by supplying mode identifiers, file names built from
 * "Wrinkle" through Define, compare and guide images, and an LED setting, and by creating and
 * starting a WrinkleDiagnosisAsync task. getDiagnosisTask builds the task and logs the algorithm
 * parameters, and executeDiagnosisTask then starts it with the file names and those same
 * parameters. The result value lives in the SharedData singleton: setResultValue writes it and
 * getResultValue reads it. getCurrentModeLevel turns that result into a level using the user's
 * skin type.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.WrinkleDiagnosisAsync;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class WrinkleBundle extends DiagnosisBundle
{
	private final String TAG = getClass().getSimpleName();
	/**
	 * Both lists start empty and nothing here fills them; the getters return the fields
	 * themselves, so anything a caller adds stays in this bundle's lists.
	 */
	private ArrayList<String> mOrgFileNames;
	private ArrayList<String> mDiagFileNames;

	public WrinkleBundle(Activity activity, JSONObject jsonObj)
	{
		super(activity, jsonObj);
		mOrgFileNames = new ArrayList<String>();
		mDiagFileNames = new ArrayList<String>();
	}

	@Override
	public String getMode()
	{
		// Used as the mode key passed to SkinDefineData.getSkinLevel in getCurrentModeLevel, while
		// getModeName is the string that file names are built from.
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
	public int getResultValue()
	{
		return SharedData.getInstance().getWrinkleResultValue();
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
	public String getOrgFileName()
	{
		// The original, diagnosis and 3D file names all derive from getModeName, so changing that
		// string renames all three together.
		return Define.getOrgFile(getModeName());
	}

	@Override
	public String getDiagFileName()
	{
		return Define.getDiagFile(getModeName());
	}
	
	@Override
	public String get3DFileName()
	{
		return Define.get3DFile(getModeName());
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener onDiagnosisListener)
	{
		// The parameters are read and logged here, then read again in executeDiagnosisTask, so the
		// logged values match the run only if they do not change in between.
		Log.e(TAG, "wrinkleH: "+AlgoUtil.getAlgo("WRINKLE_H"));
		Log.e(TAG, "wrinkleL: "+AlgoUtil.getAlgo("WRINKLE_L"));
		Log.e(TAG, "wrinkleT0: "+AlgoUtil.getAlgo("WRINKLE_T0"));
		Log.e(TAG, "wrinkleT1: "+AlgoUtil.getAlgo("WRINKLE_T1"));
		Log.e(TAG, "wrinkleT2: "+AlgoUtil.getAlgo("WRINKLE_T2"));
		Log.e(TAG, "wrinkleT3: "+AlgoUtil.getAlgo("WRINKLE_T3"));
		Log.e(TAG, "wrinkleW1: "+AlgoUtil.getAlgo("WRINKLE_W1"));
		Log.e(TAG, "wrinkleW2: "+AlgoUtil.getAlgo("WRINKLE_W2"));
		Log.e(TAG, "wrinkleW3: "+AlgoUtil.getAlgo("WRINKLE_W3"));
		Log.e(TAG, "wrinkleC0: "+AlgoUtil.getAlgo("WRINKLE_C0"));
		Log.e(TAG, "wrinkleC1: "+AlgoUtil.getAlgo("WRINKLE_C1"));
		Log.e(TAG, "wrinkleC2: "+AlgoUtil.getAlgo("WRINKLE_C2"));
		// The task is only constructed here and is started separately by executeDiagnosisTask.
		return new WrinkleDiagnosisAsync(getActivity(), onDiagnosisListener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask asyncTask)
	{
		// Arguments are positional: three file names, then twelve parameters in the order H, L, T0
		// to T3, W1 to W3, C0 to C2, each passed through Integer.valueOf; reordering them changes
		// what the task receives at each index. An AsyncTask can be executed only once, so each
		// run needs a fresh task from getDiagnosisTask.
		asyncTask.execute(getOrgFileName(), getDiagFileName(), get3DFileName(),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_H")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_L")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T0")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T1")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T2")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T3")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W1")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W2")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W3")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C0")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C1")),
		                  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C2")));
		// Returns true unconditionally once execute has been called; an exception from
		// Integer.valueOf or execute propagates instead of producing false.
		return true;
	}

	@Override
	protected int[] getCompareImages()
	{
		return new int[]{R.drawable.sample_wrinkle_good,
		                 R.drawable.sample_wrinkle_normal,
		                 R.drawable.sample_wrinkle_bad};
	}

	@Override
	protected int getGuideBgId()
	{
		// Any gender value other than "gender_male" falls through to the female guide.
		if (SharedData.getInstance().getUserGender().equals("gender_male"))
			return R.drawable.guide_wrinkle_male;
		else
			return R.drawable.guide_wrinkle_female;
	}

	@Override
	protected int getLED()
	{
		// The value stays 6 unless Fitzpatrick mode is on and the skin type value is 14 or 15. For
		// example, type 14 with Fitzpatrick on gives 36, and type 14 with it off gives 6.
		int led = 6;
		if (CameraData.getInstance().isUseFitzpatrick())
		{
			// skin types 14 and 15 use a different LED setting
			switch (SharedData.getInstance().getSkinTypeValue(getActivity()))
			{
				case 14:
				case 15:
					led = 36;
					break;
			}
		}
		return led;
	}

	@Override
	protected void setResultValue(int value)
	{
		// The value is stored in the SharedData singleton, so getResultValue and
		// getCurrentModeLevel read it back from there rather than from this object.
		SharedData.getInstance().setWrinkleResultValue(value);
	}
	
	@Override
	public int getCurrentModeLevel()
	{
		// The level comes from the mode key, the result stored in SharedData and the current skin
		// type value.
		return SkinDefineData.getSkinLevel(getMode(), getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}	
}
