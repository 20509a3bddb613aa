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

/**
 * Hair pore status is graded by comparison. The user picks a status type and a sample, and the
 * matching sample drawable becomes the diagnosis image. The lens subclasses supply the LED and
 * the lens type.
 */
public abstract class HairPoreBundle extends HairDiagnosisBundle {
    private final String TAG = getClass().getSimpleName();

    public HairPoreBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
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
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairPoreStatus);
    }

    @Override
    protected String getResultStringByStar(int stars) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        int[] selected = getSelectedIndex();
        Log.v("CU", "selected[0] : " + selected[0] + ", selected[1] : " + selected[1]);
        // selected[0] is the status type in CompareStatusTypeNormal order and selected[1] the
        // sample index.
        return util.getResultBodyByCompareIndex("MODE_HAIR_PORE_STATUS", getResultValue(), selected[0], selected[1]);
    }

    @Override
    protected void runDiagnosis() {

        if( !new File(getOrgFileName()).exists()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
            return;
        }

        // Model order must match ResultStringUtil.CompareStatusTypeNormal and the switch in
        // copyDiagFile and getDiagFile. The hair loss samples are named
        // "hair_sample_hair_pore_status_hair_sample_loss_N", as ResultUtil looks them up.
        CompareAnalysisView view = new CompareAnalysisView(new Models(
                new Model[]{
                        new Model(getString(R.string.Good), "good", 5),
                        new Model(getString(R.string.Oily), "oily", 5),
                        new Model(getString(R.string.Sensitivity), "sensitive", 5),
                        new Model(getString(R.string.Dry), "dry", 5),
                        new Model(getString(R.string.Dandruff), "dandruff", 5),
                        new Model(getString(R.string.Seborrhea), "seborrhea", 5),
                        new Model(getString(R.string.Inflammation), "inflammatory", 5),
                        new Model(getString(R.string.HairLoss), "hair_sample_loss", 5),
                },
                "hair_sample_hair_pore_status_%s_%d"), getActivity().getString(R.string.HairPoreStatus));
        runCompareDiagnosis(getString(R.string.HairPoreStatus), "MODE_HAIR_PORE_STATUS", view);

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

        if( getResultValue() <= 0) return;

        int[] selected = getSelectedIndex();
        if( selected == null ) return;

        String modelName = "hair_sample_hair_pore_status_";
        switch(selected[0]) {
            case 0: modelName += "good_"; break;
            case 1: modelName += "oily_"; break;
            case 2: modelName += "sensitive_"; break;
            case 3: modelName += "dry_"; break;
            case 4: modelName += "dandruff_"; break;
            case 5: modelName += "seborrhea_"; break;
            case 6: modelName += "inflammatory_"; break;
            case 7: modelName += "hair_sample_loss_"; break;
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
                String modelName = "hair_sample_hair_pore_status_";
                switch(selected[0]) {
                    case 0: modelName += "good_"; break;
                    case 1: modelName += "oily_"; break;
                    case 2: modelName += "sensitive_"; break;
                    case 3: modelName += "dry_"; break;
                    case 4: modelName += "dandruff_"; break;
                    case 5: modelName += "seborrhea_"; break;
                    case 6: modelName += "inflammatory_"; break;
                    case 7: modelName += "hair_sample_loss_"; break;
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

    protected String getConstModeName() {
        return "MODE_HAIR_PORE_STATUS";
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    /**
     * The file names are keyed by this name, and the report reads them as "HairPore".
     */
    @Override
    public String getModeName() {
        return "HairPore";
    }

    @Override
    public String getJSONKeyName() {
        return "HairPoreStatus";
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_PORE_STATUS";
    }
}
