/*
 * Sets up acne diagnosis on top of DiagnosisBundle. It supplies fixed acne identifiers, builds an
 * AcneDiagnosisAsync task and starts it with the original and diagnosis file names plus three
 * values read through AlgoUtil. The result is kept in the process-wide SharedData singleton, and
 * getCurrentModeLevel reads it back to rate it against the skin type through SkinDefineData. The
 * LED value and guide image depend on the camera's Fitzpatrick setting, the skin type and the user
 * gender, all read from shared singletons.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.AcneDiagnosisAsync;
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

public class AcneBundle extends DiagnosisBundle {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Both lists start empty, and nothing in this class fills them; the getters hand out these
	 * same instances, so anything a caller adds stays in this bundle.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();

	public AcneBundle(Activity context, JSONObject customerInfo) {
		super(context, customerInfo);
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getJSONKeyName() {
		return "Acne";
	}

	@Override
	public String getMode() {
		return "MODE_ACNE";
	}

	@Override
	public String getModeName() {
		return "Acne";
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Acne);
	}

	@Override
	public int getResultValue() {
		return SharedData.getInstance().getAcneResultValue();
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
		// Logs the three acne parameters under the same keys that executeDiagnosisTask passes to
		// the task.
		Log.e(TAG, "acneW: " + AlgoUtil.getAlgo("ACNE_W"));
		Log.e(TAG, "acneR: " + AlgoUtil.getAlgo("ACNE_R"));
		Log.e(TAG, "acneS: " + AlgoUtil.getAlgo("ACNE_S"));
		return new AcneDiagnosisAsync(getActivity(), listener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		// Arguments go to the task by position: original file, diagnosis file, then the ACNE_W,
		// ACNE_R and ACNE_S values as Integers, so the task must read them in this order; the
		// method returns true on every call.
		task.execute(getOrgFileName(), getDiagFileName(),
				Integer.valueOf(AlgoUtil.getAlgo("ACNE_W")),
				Integer.valueOf(AlgoUtil.getAlgo("ACNE_R")),
				Integer.valueOf(AlgoUtil.getAlgo("ACNE_S")));
		return true;
	}

	/**
	 * Writes into the SharedData singleton that getResultValue reads, so any other reader of the
	 * acne result sees this value.
	 */
	@Override
	protected void setResultValue(int value) {
		SharedData.getInstance().setAcneResultValue(value);
	}

	@Override
	protected int[] getCompareImages() {
		// Sample images are ordered good, normal, bad.
		return new int[] { R.drawable.sample_acne_good,
				R.drawable.sample_acne_normal, R.drawable.sample_acne_bad };
	}

	@Override
	protected int getGuideBgId() {
		// Any gender value other than "gender_male" selects the female image; a null gender would
		// throw NullPointerException on equals.
		if (SharedData.getInstance().getUserGender()
				.equals("gender_male"))
			return R.drawable.guide_pore_male;
		else
			return R.drawable.guide_pore_female;
	}

	@Override
	protected int getLED() {
		// 37 is returned only when the Fitzpatrick setting is on and the skin type value is 14 or
		// 15; for example, setting on with type 14 gives 37, setting on with type 3 gives 7, and
		// setting off gives 7 whatever the type.
		if (CameraData.getInstance().isUseFitzpatrick()) {
			if (SharedData.getInstance().getSkinTypeValue(getActivity()) == 14
				|| SharedData.getInstance().getSkinTypeValue(getActivity()) == 15)
				return 37;
			else
				return 7;
		}
		else
			return 7;
	}

	@Override
	public int getCurrentModeLevel() {
		// Combines the mode string, the stored acne result and the current skin type, so the level
		// follows whatever setResultValue last stored.
		return SkinDefineData.getSkinLevel(getMode(), getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
}
