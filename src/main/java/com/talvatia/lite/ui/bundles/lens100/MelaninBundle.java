/*
 * Sets up melanin diagnosis on top of DiagnosisBundle. It builds a MelaninDiagnosisAsync task and
 * starts it with the original and diagnosis file names followed by seven values read through
 * AlgoUtil. When the camera's Fitzpatrick setting is on, a skin type of 14 or 15 changes both the
 * task's constructor flag and the LED value. The result is stored in the SharedData singleton and
 * read back by getResultValue and getCurrentModeLevel, which rates it against the skin type
 * through SkinDefineData.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.MelaninDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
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

public class MelaninBundle extends DiagnosisBundle {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Both lists start empty, and nothing here fills them; the getters return these same
	 * instances.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();

	public MelaninBundle(Activity context, JSONObject customerInfo) {
		super(context, customerInfo);
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getJSONKeyName() {
		return "Melanin";
	}

	@Override
	public String getMode() {
		return "MODE_MELANIN";
	}

	@Override
	public String getModeName() {
		return "Melanin";
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Melanin);
	}

	@Override
	public int getResultValue() {
		return SharedData.getInstance().getMelaninResultValue();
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
	public String getOrgFileName() {
		return Define.getOrgFile(getModeName());
	}

	@Override
	public String getDiagFileName() {
		return Define.getDiagFile(getModeName());
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		// Logs the seven melanin parameters under the same keys that executeDiagnosisTask passes
		// to the task.
		Log.e(TAG, "melaL: " + AlgoUtil.getAlgo("MELA_L"));
		Log.e(TAG, "melaB1: " + AlgoUtil.getAlgo("MELA_B1"));
		Log.e(TAG, "melaA1: " + AlgoUtil.getAlgo("MELA_A1"));
		Log.e(TAG, "melaB2: " + AlgoUtil.getAlgo("MELA_B2"));
		Log.e(TAG, "melaR1: " + AlgoUtil.getAlgo("MELA_R1"));
		Log.e(TAG, "melaR2: " + AlgoUtil.getAlgo("MELA_R2"));
		Log.e(TAG, "melaW: " + AlgoUtil.getAlgo("MELA_W"));
		// With the Fitzpatrick setting on, the three-argument constructor gets true only for skin
		// type 14 or 15 (for example, type 15 gives true and type 2 gives false); with the setting
		// off, the two-argument constructor is used and no flag is passed.
		return CameraData.getInstance().isUseFitzpatrick() ?
				new MelaninDiagnosisAsync(getActivity(), listener,
						(SharedData.getInstance().getSkinTypeValue(getActivity()) == 14
						|| SharedData.getInstance().getSkinTypeValue(getActivity()) == 15)) :
					new MelaninDiagnosisAsync(getActivity(), listener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		// Arguments go by position: original file, diagnosis file, then MELA_L, MELA_B1, MELA_A1,
		// MELA_B2, MELA_R1, MELA_R2 and MELA_W as Integers; the task must read them in this order,
		// and the method returns true on every call.
		task.execute(getOrgFileName(), getDiagFileName(),
				Integer.valueOf(AlgoUtil
						.getAlgo("MELA_L")),
				Integer.valueOf(AlgoUtil
						.getAlgo("MELA_B1")),
				Integer.valueOf(AlgoUtil
						.getAlgo("MELA_A1")),
				Integer.valueOf(AlgoUtil
						.getAlgo("MELA_B2")),
				Integer.valueOf(AlgoUtil
						.getAlgo("MELA_R1")),
				Integer.valueOf(AlgoUtil
						.getAlgo("MELA_R2")),
				Integer.valueOf(AlgoUtil
						.getAlgo("MELA_W")));
		return true;
	}

	@Override
	protected int[] getCompareImages() {
		// Sample images are ordered good, normal, bad.
		return new int[] { R.drawable.sample_melanin_good,
				R.drawable.sample_melanin_normal, R.drawable.sample_melanin_bad };
	}

	@Override
	protected int getGuideBgId() {
		// Any value other than "gender_male" selects the female guide; a null gender would throw
		// on equals.
		if (SharedData.getInstance().getUserGender()
				.equals("gender_male"))
			return R.drawable.guide_melanin_male;
		else
			return R.drawable.guide_melanin_female;
	}

	@Override
	protected int getLED() {
		// Uses the same condition as the flag in getDiagnosisTask: 34 only when the Fitzpatrick
		// setting is on and the skin type is 14 or 15, otherwise 4.
		if (CameraData.getInstance().isUseFitzpatrick()) {
			if (SharedData.getInstance().getSkinTypeValue(getActivity()) == 14
			|| SharedData.getInstance().getSkinTypeValue(getActivity()) == 15)
				return 34;
			else
				return 4;
		}
		else
			return 4;
	}

	@Override
	protected void setResultValue(int value) {
		// Stores the result in the shared singleton that getResultValue reads back.
		SharedData.getInstance().setMelaninResultValue(value);
	}

	@Override
	public int getCurrentModeLevel() {
		// The level depends on the mode string, the stored melanin result and the current skin
		// type.
		return SkinDefineData.getSkinLevel(getMode(), getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
}
