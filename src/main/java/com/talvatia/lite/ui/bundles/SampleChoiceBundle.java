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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An item graded by comparison (hair pore, scalp status). The user picks a status type
 * and a sample, and the matching sample drawable of getSamples() becomes the diagnosis image.
 */
public abstract class SampleChoiceBundle extends HairDiagnosisBundle {

    /**
     * The samples an item is graded by: each status type's label and its part of the drawable
     * names, in the order the selection stores them, and the names' pattern. Type 3 with sample
     * index 0 under "hair_sample_hair_pore_status_%s_%d" gives "hair_sample_hair_pore_status_dry_1".
     */
    public static class Samples {
        private final String mFormat;
        private final int[] mLabels;
        private final String[] mTypes;

        public Samples(String format, int[] labels, String[] types) {
            mFormat = format;
            mLabels = labels;
            mTypes = types;
        }

        /**
         * The sample drawable of the selection {type, sample index}. Drawable suffixes count from 1
         * while the stored index counts from 0; a type out of range names no drawable.
         */
        public Bitmap decode(Context context, int[] selected) {
            String type = selected[0] >= 0 && selected[0] < mTypes.length ? mTypes[selected[0]] : "";
            Resources r = context.getResources();
            return Utils.decodeResource(r, r.getIdentifier(String.format(Locale.US, mFormat, type, selected[1] + 1), "drawable", context.getPackageName()));
        }
    }

    public SampleChoiceBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    protected abstract Samples getSamples();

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
        // Every result notification also refreshes the diagnosis file. It is skipped while the
        // result is zero or negative.
        copyDiagFile();
    }

    @Override
    protected String getResultStringByStar(int stars) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        int[] selected = getSelectedIndex();
        Log.v("CU", "selected[0] : " + selected[0] + ", selected[1] : " + selected[1]);
        // selected[0] is the status type and selected[1] the sample index, in the order the
        // comparison dialog stores them.
        return util.getResultBodyByCompareIndex(getMode(), getResultValue(), selected[0], selected[1]);
    }

    @Override
    protected void runDiagnosis() {

        // Comparison needs an original capture. Without one, only a failure toast is shown and the
        // stored result is left unchanged.
        if( !new File(getOrgFileName()).exists()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
            return;
        }

        // One model of 5 samples a status type, in the order of getSamples().
        Samples samples = getSamples();
        Model[] models = new Model[samples.mTypes.length];
        for (int i = 0; i < models.length; i++) {
            models[i] = new Model(getString(samples.mLabels[i]), samples.mTypes[i], 5);
        }
        CompareAnalysisView view = new CompareAnalysisView(new Models(models, samples.mFormat), getDiagnosisModeName(getActivity()));
        runCompareDiagnosis(getDiagnosisModeName(getActivity()), getMode(), view);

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

        Bitmap diagBm = getSamples().decode(getActivity(), selected);

        try {
            Log.v("FILE", "getDiagFileName() : " + getDiagFileName());
            try (FileOutputStream fos = new FileOutputStream(getDiagFileName())) {
                diagBm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }

            // The bitmap is only written out here, never shown, so it is recycled once the file is
            // closed.
            diagBm.recycle();

        } catch (Exception e) {
            Log.e("FILE", e.toString(), e);
        }
    }

    private Bitmap getDiagFile() {
        // In history mode the sample is rebuilt from the stored selection. With no selection, or
        // outside history mode, the saved diagnosis file is decoded instead.
        if (CameraData.getInstance().isHistoryMode() && getSelectedIndex() != null) {
            return getSamples().decode(getActivity(), getSelectedIndex());
        }
        return Utils.decodeFile(getDiagFileName());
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
