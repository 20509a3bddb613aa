/*
 * Runs the pore diagnosis. getDiagnosisTask builds a PoreDiagnosisAsync for the listener, and
 * executeDiagnosisTask starts it with the original, diagnosis and 3D file paths, all built by
 * Define from the mode name "Pore", plus four AlgoUtil values. The result is kept in SharedData
 * rather than in the bundle, so getResultValue and setResultValue share one value with anything
 * else reading the pore result there. The level, LED and guide image are picked from that same
 * SharedData state.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.PoreDiagnosisAsync;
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

public class PoreBundle extends DiagnosisBundle {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Both lists are returned as they are by the getters below, so a caller that changes them
	 * changes the bundle's own lists.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();

	public PoreBundle(Activity context, JSONObject customerInfo) {
		super(context, customerInfo);
	}

	@Override
	public String get3DFileName() {
		// The pore analysis also writes a 3D image, keyed by the mode name like the other files.
		return Define.get3DFile(getModeName());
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
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Pore);
	}

	@Override
	public int getResultValue() {
		// Reads the shared pore result. Before any diagnosis, it holds whatever SharedData last
		// stored.
		return SharedData.getInstance().getPoreResultValue();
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
		// Logs the four AlgoUtil values that executeDiagnosisTask reads again, so the log shows
		// the settings the task is started with.
		Log.e(TAG, "poreH: " + AlgoUtil.getAlgo("PORE_H"));
		Log.e(TAG, "poreL: " + AlgoUtil.getAlgo("PORE_L"));
		Log.e(TAG, "poreS: " + AlgoUtil.getAlgo("PORE_S"));
		Log.e(TAG, "poreW: " + AlgoUtil.getAlgo("PORE_W"));
		return new PoreDiagnosisAsync(getActivity(), listener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		// Three file names, then the four values the task hands on to SkinAnalysis.doSkinPore4 in
		// its order: high threshold, low threshold, size and weight.
		task.execute(getOrgFileName(), getDiagFileName(), get3DFileName(),
				Integer.valueOf(AlgoUtil.getAlgo("PORE_H")),
				Integer.valueOf(AlgoUtil.getAlgo("PORE_L")),
				Integer.valueOf(AlgoUtil.getAlgo("PORE_S")),
				Integer.valueOf(AlgoUtil.getAlgo("PORE_W")));
		// Reports success as soon as execute is called. The result itself arrives later through
		// the listener.
		return true;
	}

	@Override
	protected void setResultValue(int value) {
		SharedData.getInstance().setPoreResultValue(value);
	}

	@Override
	protected int[] getCompareImages() {
		// The three samples run in the order good, normal, bad.
		return new int[] { R.drawable.sample_pore_good,
				R.drawable.sample_pore_normal, R.drawable.sample_pore_bad };
	}

	@Override
	protected int getGuideBgId() {
		// The male guide is used only for the exact string "gender_male". Any other value gets the
		// female guide, and a null gender throws.
		if (SharedData.getInstance().getUserGender()
				.equals("gender_male"))
			return R.drawable.guide_pore_male;
		else
			return R.drawable.guide_pore_female;
	}

	@Override
	protected int getLED() {
		if (CameraData.getInstance().isUseFitzpatrick()) {
			// LED 32 is used only when Fitzpatrick typing is on and the skin type is 14 or 15.
			// Every other case gets 2; for example, Fitzpatrick off with type 14 gives 2.
			if (SharedData.getInstance().getSkinTypeValue(getActivity()) == 14
				|| SharedData.getInstance().getSkinTypeValue(getActivity()) == 15)
				return 32;
			else
				return 2;
		}
		else
			return 2;
	}

	@Override
	public int getCurrentModeLevel() {
		// The level depends on the mode, the shared pore result and the skin type. Age is not used
		// here.
		return SkinDefineData.getSkinLevel(getMode(), getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
}
