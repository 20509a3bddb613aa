/*
 * Implements the cuticle-status hair diagnosis, where the user grades a capture by picking one of
 * five reference samples in a compare dialog instead of running an automatic analysis.
 * runDiagnosis hands the sample set to the parent's runCompareDiagnosis, and the chosen level and
 * sample index come back through getSelectedIndex and the shared result value keyed by
 * "MODE_HAIR_CUTICLE". copyDiagFile rebuilds the diagnosis image file from the matching bundled
 * drawable whenever extras are applied or a diagnosis is notified. In history mode getDiagFile
 * reads that drawable directly instead of the saved file.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CuticleBundle extends HairDiagnosisBundle {
    private final String TAG = getClass().getSimpleName();

    public CuticleBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public void setExtras(JSONArray extras) {
        // The parent applies the extras first, so copyDiagFile sees the restored result value and
        // selected indices.
        super.setExtras(extras);

        copyDiagFile();
    }

    @Override
    public void notifyDiagnosis() {
        // Runs after each result change the parent reports, such as from setResultValue or
        // refreshGender, so the saved diagnosis image follows the latest selection.
        super.notifyDiagnosis();
        copyDiagFile();
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.CuticleStatus);
    }

    @Override
    protected String getResultStringByStar(int stars) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        int[] selected = getSelectedIndex();
        Log.v("CU", "selected[0] : " + selected[0] + ", selected[1] : " + selected[1]);
        return util.getResultBodyByCompareIndex("MODE_HAIR_CUTICLE", getResultValue(), selected[0], selected[1]);
    }

    @Override
    protected int getGuideBgId() {
        Log.v("ZZ", "isFemail : " + isFemail());
        // Replaces the parent's hair guide images with the general gender-specific guides.
        return (isFemail()) ? R.drawable.guide_female : R.drawable.guide_male;
    }

    @Override
    protected void runDiagnosis() {

        // Without the original capture there is nothing to compare against, so a short failure
        // toast is shown and no dialog opens.
        if( !new File(getOrgFileName()).exists()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
            return;
        }

        // The order of these five models must stay in step with the switches in copyDiagFile and
        // getDiagFile, which map level 0 to good through level 4 to trchoclasia_split; the keys
        // are the same name parts used there.
        CompareAnalysisView view = new CompareAnalysisView(new Models(
                new Model[]{
                        new Model(getString(R.string.Good), "good", 5),
                        new Model(getString(R.string.CuticleStatusSlightlyDamaged), "slightly_damaged", 5),
                        new Model(getString(R.string.CuticleStatusDamaged), "damaged", 5),
                        new Model(getString(R.string.CuticleStatusExtremelyDamaged), "extremely_damaged", 5),
                        new Model(getString(R.string.CuticleStatusTrichoclasia), "trchoclasia_split", 5),
                },
                "hair_sample_cuticle_status_%s_%d"), getActivity().getString(R.string.CuticleStatus));
        runCompareDiagnosis(getString(R.string.CuticleStatus), "MODE_HAIR_CUTICLE", view);

        alwaysUseAnalysis();
    }

    @Override
    protected void showDiagImage() {
        isOrgImageShow = false;
        refreshImageToggleBtn(false);
        refreshTitle();
        refreshCaptureImage(getView(), getDiagFile());
    }

    private void copyDiagFile() {

        // A result of zero or below means no grade has been stored yet, so no image is written.
        if( getResultValue() <= 0) return;

        int[] selected = getSelectedIndex();
        if( selected == null ) return;

        // Builds a drawable name from the level and the 1-based sample number; for example,
        // selected {1, 2} gives hair_sample_cuticle_status_slightly_damaged_3.
        String modelName = "hair_sample_cuticle_status_";
        switch(selected[0]) {
            case 0: modelName += "good_"; break;
            case 1: modelName += "slightly_damaged_"; break;
            case 2: modelName += "damaged_"; break;
            case 3: modelName += "extremely_damaged_"; break;
            case 4: modelName += "trchoclasia_split_"; break;
        }
        modelName += (selected[1]+1);

        Resources r = getActivity().getResources();
        // getIdentifier looks the name up among the app's drawables and returns 0 when no such
        // resource exists.
        Bitmap diagBm = Utils.decodeResource(r, r.getIdentifier(modelName, "drawable", getActivity().getPackageName()));

        try {
            Log.v("FILE", "getDiagFileName() : " + getDiagFileName());
            // Overwrites the diagnosis file with the sample as a JPEG at quality 100; the try
            // block closes the stream before the bitmap is recycled.
            try (FileOutputStream fos = new FileOutputStream(getDiagFileName())) {
                diagBm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }

            diagBm.recycle();

        } catch (Exception e) {
            // Write failures are logged and not rethrown, so callers such as setExtras and
            // notifyDiagnosis carry on.
            Log.e("FILE", e.toString(), e);
        }
    }

    private Bitmap getDiagFile() {
        Bitmap diagBm;
        // In history mode the stored selection is shown through its bundled sample. Without a
        // selection, or outside history mode, the file written by copyDiagFile or the compare
        // dialog is decoded.
        if (CameraData.getInstance().isHistoryMode()) {
            int[] selected = getSelectedIndex();
            if( selected != null ) {
                String modelName = "hair_sample_cuticle_status_";
                switch(selected[0]) {
                    case 0: modelName += "good_"; break;
                    case 1: modelName += "slightly_damaged_"; break;
                    case 2: modelName += "damaged_"; break;
                    case 3: modelName += "extremely_damaged_"; break;
                    case 4: modelName += "trchoclasia_split_"; break;
                }
                modelName += (selected[1]+1);

                Resources r = getActivity().getResources();
                diagBm = Utils.decodeResource(r, r.getIdentifier(modelName, "drawable", getActivity().getPackageName()));
            } else {
                diagBm = Utils.decodeFile(getDiagFileName());
            }
        } else {
            diagBm = Utils.decodeFile(getDiagFileName());
        }
        return diagBm;
    }

    @Override
    public boolean isDiagnosised() {
        // In history mode, a positive stored score plus an existing original image counts as
        // diagnosed without asking the parent.
        if( CameraData.getInstance().isHistoryMode() && getResultValue() > 0 ) {
            if( isOrgImageExist() ) {
                return true;
            }
        }
        return super.isDiagnosised();
    }

    /**
     * Same mode key as getMode, and the one passed to runCompareDiagnosis and ResultStringUtil.
     */
    protected String getConstModeName() {
        return "MODE_HAIR_CUTICLE";
    }

    @Override
    public String getModeName() {
        return "Cuticle";
    }

    @Override
    public String getJSONKeyName() {
        return "Cuticle";
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_CUTICLE";
    }
}
