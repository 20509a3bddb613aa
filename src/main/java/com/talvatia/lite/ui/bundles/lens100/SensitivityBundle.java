/*
 * Runs a sensitivity diagnosis through HemoDiagnosisAsync. getDiagnosisTask builds the task, and
 * executeDiagnosisTask starts it with the taken-picture path, the diagnosis-picture path and four
 * integer settings from AlgoUtil. The resulting integer is stored in and read from SharedData, and
 * getCurrentModeLevel turns it into a level using the skin type. Both file names come from the
 * mode name "Sensitivity".
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.HemoDiagnosisAsync;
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

public class SensitivityBundle extends DiagnosisBundle {
    private final String TAG = getClass().getSimpleName();
    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    public SensitivityBundle(Activity a, JSONObject extra) {
        super(a, extra);
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getMode() {
        return "MODE_SENSITIVITY";
    }

    @Override
    public String getModeName() {
        return "Sensitivity";
    }

    @Override
    public String getJSONKeyName() {
        return "Sensitivity";
    }

    @Override
    public int getResultValue() {
        // Read from SharedData, where setResultValue stores it, so the value outlives this bundle.
        return SharedData.getInstance().getSensitivityResultValue();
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
    public int getCurrentModeLevel() {
        // The level depends on the mode, the stored result and the user's skin type.
        return SkinDefineData.getSkinLevel(getMode()
                , getResultValue()
                , SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        // The four settings are logged before the task is built; executeDiagnosisTask reads the
        // same keys again.
        Log.e(TAG, "hemoL0: " + AlgoUtil.getAlgo("HEMO_L0"));
        Log.e(TAG, "hemoA0: " + AlgoUtil.getAlgo("HEMO_A0"));
        Log.e(TAG, "hemoA20: " + AlgoUtil.getAlgo("HEMO_A20"));
        Log.e(TAG, "hemoW0: " + AlgoUtil.getAlgo("HEMO_W0"));

        return new HemoDiagnosisAsync(getActivity(), listener);
    }

    @Override
    public boolean executeDiagnosisTask(final AsyncTask task) {
        // The arguments go in a fixed order: source picture, output picture, then HEMO_L0,
        // HEMO_A0, HEMO_A20 and HEMO_W0. Integer.valueOf throws NumberFormatException for a
        // setting that is not a decimal integer, and nothing here catches it.
        task.execute( getOrgFileName()
                ,  getDiagFileName()
                , Integer.valueOf(AlgoUtil.getAlgo("HEMO_L0"))
                , Integer.valueOf(AlgoUtil.getAlgo("HEMO_A0"))
                , Integer.valueOf(AlgoUtil.getAlgo("HEMO_A20"))
                , Integer.valueOf(AlgoUtil.getAlgo("HEMO_W0")));

        return true;
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Sensitivity);
    }
	
	@Override
	protected int getLED() {
        // skin types 14 and 15 use a different LED setting
        if(CameraData.getInstance().isUseFitzpatrick()) {
            // 35 applies only when Fitzpatrick typing is on and the skin type is 14 or 15. Every
            // other case, including Fitzpatrick typing being off, gives 5.
            if ((SharedData.getInstance().getSkinTypeValue(getActivity()) == 14) ||
                    (SharedData.getInstance().getSkinTypeValue(getActivity()) == 15))
            {
                return 35;
            }
            else
            {
                return 5;
            }
        } else {
			return 5;
		}
	}

    @Override
    protected int getGuideBgId() {
        // Any gender value other than "gender_male" gets the female guide image.
        if (SharedData.getInstance().getUserGender().equals("gender_male")) {
            return R.drawable.guide_melanin_male;
        }
        return R.drawable.guide_melanin_female;
    }

    @Override
    protected void setResultValue(int value) {
        SharedData.getInstance().setSensitivityResultValue(value);
    }

    @Override
    protected int[] getCompareImages() {
        // Samples are ordered good, normal, bad.
        return new int[] {
            R.drawable.sample_hemoglobin_good,
            R.drawable.sample_hemoglobin_normal,
            R.drawable.sample_hemoglobin_bad
        };
    }
}
