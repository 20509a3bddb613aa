package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.ui.bundles.HairDiagnosisBundle;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scalp status diagnosis on lens 202. There is no algorithm for it: the user picks a status type
 * and a sample, and the matching sample drawable becomes the diagnosis image.
 */
public class ScalpStatusBundle extends HairDiagnosisBundle {
    public ScalpStatusBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);
        notUseCompare();
    }

    @Override
    public void setExtras(JSONArray extras) {
        super.setExtras(extras);

        // Rewrites the diagnosis file from the restored selection, so the image matches the result
        // the extras brought back.
        copyDiagFile();
    }

    @Override
    public void notifyDiagnosis() {
        super.notifyDiagnosis();
        copyDiagFile();
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_SCALP_STATUS";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.ScalpStatus);
    }

    @Override
    protected int getLED() {
        return 10;
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getModeName() {
        return "ScalpStatus";
    }

    @Override
    public String getJSONKeyName() {
        return "ScalpStatus";
    }

    /**
     * This returns the same string as getMode(), so change both together.
     */
    protected String getConstModeName() {
        return "MODE_HAIR_SCALP_STATUS";
    }

    @Override
    protected String getResultStringByStar(int stars) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        int[] selected = getSelectedIndex();
        Log.v("CU", "selected[0] : " + selected[0] + ", selected[1] : " + selected[1]);
        // selected[0] is the status type (0 to 7, in CompareStatusTypeNormal order) and
        // selected[1] the sample index.
        return util.getResultBodyByCompareIndex(getMode(), getResultValue(), selected[0], selected[1]);
    }

    @Override
    protected void runDiagnosis() {
        // Without the original image, show a failure toast and stop before any analysis starts.
        if (!new File(getOrgFileName()).exists()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
            return;
        }

        // Model order must match ResultStringUtil.CompareStatusTypeNormal and the switch in
        // copyDiagFile and getDiagFile.
        DiagnosisBundle.Models models = new DiagnosisBundle.Models(new DiagnosisBundle.Model[]{
            new DiagnosisBundle.Model(getString(R.string.Good), "good", 5),
            new DiagnosisBundle.Model(getString(R.string.Oily), "oily", 5),
            new DiagnosisBundle.Model(getString(R.string.Sensitivity), "sensitive", 5),
            new DiagnosisBundle.Model(getString(R.string.Dry), "dry", 5),
            new DiagnosisBundle.Model(getString(R.string.Dandruff), "dandruff", 5),
            new DiagnosisBundle.Model(getString(R.string.Seborrhea), "seborrhea", 5),
            new DiagnosisBundle.Model(getString(R.string.Inflammation), "inflammatory", 5),
            new DiagnosisBundle.Model(getString(R.string.HairLoss), "hair_loss", 5)
        }, "hair_sample_scalp_status_%s_%d");
        DiagnosisBundle.CompareAnalysisView analysisView = new DiagnosisBundle.CompareAnalysisView(models, getActivity().getString(R.string.ScalpStatus));
        runCompareDiagnosis(getDiagnosisModeName(getActivity()), getMode(), analysisView);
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

        // There is nothing to copy until a positive result exists.
        if( getResultValue() <= 0) return;

        int[] selected = getSelectedIndex();
        if( selected == null ) return;

        String modelName = "hair_sample_scalp_status_";
        switch(selected[0]) {
            case 0: modelName += "good_"; break;
            case 1: modelName += "oily_"; break;
            case 2: modelName += "sensitive_"; break;
            case 3: modelName += "dry_"; break;
            case 4: modelName += "dandruff_"; break;
            case 5: modelName += "seborrhea_"; break;
            case 6: modelName += "inflammatory_"; break;
            case 7: modelName += "hair_loss_"; break;
        }
        // Drawable suffixes count from 1 while the stored index counts from 0.
        modelName += (selected[1]+1);

        Resources r = getActivity().getResources();
        Bitmap diagBm = Utils.decodeResource(r, r.getIdentifier(modelName, "drawable", getActivity().getPackageName()));

        try {
            Log.v("FILE", "getDiagFileName() : " + getDiagFileName());
            FileOutputStream fos = new FileOutputStream(getDiagFileName());
            diagBm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            diagBm.recycle();

        } catch (Exception e) {
            Log.e("FILE", e.toString(), e);
        }
    }

    private Bitmap getDiagFile() {
        Bitmap diagBm;
        // In history mode the sample is rebuilt from the stored selection. With no selection, or
        // outside history mode, the saved diagnosis file is decoded instead.
        if (CameraData.getInstance().isHistoryMode()) {
            int[] selected = getSelectedIndex();
            if( selected != null ) {
                String modelName = "hair_sample_scalp_status_";
                switch(selected[0]) {
                    case 0: modelName += "good_"; break;
                    case 1: modelName += "oily_"; break;
                    case 2: modelName += "sensitive_"; break;
                    case 3: modelName += "dry_"; break;
                    case 4: modelName += "dandruff_"; break;
                    case 5: modelName += "seborrhea_"; break;
                    case 6: modelName += "inflammatory_"; break;
                    case 7: modelName += "hair_loss_"; break;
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
        // In history mode, a positive stored result plus an existing original image counts as
        // diagnosed, whatever the base class reports.
        if( CameraData.getInstance().isHistoryMode() && getResultValue() > 0 ) {
            if( isOrgImageExist() ) {
                return true;
            }
        }
        return super.isDiagnosised();
    }
}
