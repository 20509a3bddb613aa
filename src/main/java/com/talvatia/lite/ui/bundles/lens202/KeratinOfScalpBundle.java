/*
 * Scalp-keratin diagnosis screen for the "202" lens, built on HairDiagnosisBundle. It supplies the
 * mode identifiers, LED index 11, a guide image picked by the isFemail flag and result text from
 * ResultStringUtil. runDiagnosis first requires the original image file, then either defers to the
 * superclass algorithm path or runs a one-model dandruff compare analysis. getDiagnosisTask and
 * executeDiagnosisTask create and start KeratinOfScalpDiagnosisAsync with the image paths and
 * seven KERATIN algorithm values.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.talvatia.apm.hair.diagnosis.KeratinOfScalpDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.ui.bundles.HairDiagnosisBundle;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;

import java.io.File;

import org.json.JSONObject;

public class KeratinOfScalpBundle extends HairDiagnosisBundle {
    public KeratinOfScalpBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);
        // Called after the base view setup so it acts on the views the superclass created.
        notUseCompare();
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_KERATIN_OF_SCALP";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.KeratinOfScalp);
    }

    @Override
    protected int getLED() {
        return 11;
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
        return "KeratinOfScalp";
    }

    @Override
    public String getJSONKeyName() {
        return "KeratinOfScalp";
    }

    protected String getConstModeName() {
        return "MODE_HAIR_KERATIN_OF_SCALP";
    }

    @Override
    protected String getResultStringByStar(int age) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        // The body text depends on the mode, the score, lens 202 and the shared skin type.
        return util.getResultBody(getMode(), getResultValue(), 202, SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    @Override
    protected void setSelectedIndex(int mainIndex, int subIndex) {
        Log.v("CU", "call setSelected.. main : "+mainIndex);
        // Any main index is replaced with 8 and the sub index is kept, so setSelectedIndex(1, 4)
        // stores (8, 4).
        super.setSelectedIndex(8, subIndex);
    }

    @Override
    public int[] getSelectedIndex() {
        int[] selected = super.getSelectedIndex();
        // Always reports main index 0 with the stored sub index, for example {8, 4} becomes {0,
        // 4}; the superclass array must have at least two entries.
        return new int[] { 0, selected[1] };
    }

    @Override
    protected int getGuideBgId() {
        Log.v("ZZ", "isFemail : "+isFemail());
        return isFemail()? R.drawable.guide_hair_female: R.drawable.guide_hair_male;
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        return new KeratinOfScalpDiagnosisAsync(getActivity(), listener);
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        // AsyncTask passes these as one positional array, so the order of the two paths and the
        // seven KERATIN values must match what the task reads; execute returns at once, so true
        // only means the task was started.
        task.execute(getOrgFileName(), getDiagFileName(),
                AlgoUtil.getAlgo("KERATIN_TH1"),
                AlgoUtil.getAlgo("KERATIN_TH2"),
                AlgoUtil.getAlgo("KERATIN_TH3"),
                AlgoUtil.getAlgo("KERATIN_G"),
                AlgoUtil.getAlgo("KERATIN_W"),
                AlgoUtil.getAlgo("KERATIN_HL"),
                AlgoUtil.getAlgo("KERATIN_HG")
        );
        return true;
    }

    @Override
    protected void runDiagnosis() {
        // A missing original image stops both paths with a short failure toast.
        if (!new File(getOrgFileName()).exists()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
            return;
        }

        int skinTypeValue = SharedData.getInstance().getSkinTypeValue(getActivity());

        // The preference defaults to false when unset, so the compare path runs unless the
        // algorithm flag is on and the skin type is not 2.
        if(LitePreference.getBoolean(getActivity(), "USE_ALGORITHM", false) && skinTypeValue != 2) {
            super.runDiagnosis();
        } else {
            //알고리즘을 사용하지 않거나 스킨타입 값이 2인 경우에는 비교 분석을 사용한다.

            DiagnosisBundle.Models models = new DiagnosisBundle.Models(new DiagnosisBundle.Model[]{
                new DiagnosisBundle.Model(getString(R.string.Dandruff), "dandruff", 5)
            }, "hair_sample_keratin_of_scalp_%s_%d");
            // The compare view uses one dandruff model with the value 5 and the keratin
            // sample-image name pattern, titled with the localized keratin name.
            DiagnosisBundle.CompareAnalysisView analysisView = new DiagnosisBundle.CompareAnalysisView(models, getActivity().getString(R.string.KeratinOfScalp));
            runCompareDiagnosis(getDiagnosisModeName(getActivity()), getMode(), analysisView);
            // Called after the compare diagnosis is started.
            alwaysUseAnalysis();
        }
    }
}
