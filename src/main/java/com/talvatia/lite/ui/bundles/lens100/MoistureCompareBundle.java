/*
 * Shows a stored hydration result in one half of the compare screen. Once the view exists,
 * onAnimationEnd runs the bottom title, rating, description and progress refreshes in turn, then
 * hides the star and camera icon, and shows the None state when no extras were saved. The
 * hydration value comes from getResultValue. Elasticity and both averages are computed again from
 * it, plus the age and skin type in SharedData, on every progress refresh. Title and body each
 * join a hydration part and an elasticity part from ResultStringUtil.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.CompareOneBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Compare-screen half for moisture. It shows one stored hydration result on the moisture layout,
 * with the elasticity derived from it as MoistureBundle does. Moisture keeps no images, so every
 * file accessor returns null.
 */
public class MoistureCompareBundle extends CompareOneBundle {
    private final String TAG = getClass().getSimpleName();

    public MoistureCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    protected int getLayout() {
        // The ids looked up below, such as moisture_ave, elasticy_value and hydration_graph, must
        // all exist in this layout.
        return R.layout.moisture_fragment;
    }

    @Override
    public void onAnimationEnd() {
        View view = getView();
        // The animation can end after the view is gone, and every lookup below would then fail.
        if (view == null) {
            return;
        }

        decodeAnalysisBottomTitle();
        refreshRatingBar();
        refreshResultDescription();
        // Both flags are true: the bars animate, and the average bars are set as well as the
        // result bars.
        refreshProgress(true, true);

        // The result is shown as bars and text, so the stars are hidden.
        View star = view.findViewById(R.id.diagnosis_result_star);
        if (star != null) {
            star.setVisibility(View.GONE);
        }

        // A compare half only shows a stored result, so the measuring icon is always hidden.
        // Without saved data the state reads None and the graph is hidden as well.
        view.findViewById(R.id.ic_camera_preview).setVisibility(View.GONE);
        if (!hasExtra()) {
            ((TextView) view.findViewById(R.id.diagnosis_state)).setText(R.string.None);
            ((ImageView) view.findViewById(R.id.none_image)).setImageResource(R.drawable.empty_img);
            view.findViewById(R.id.graph).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isDiagnosised() {
        // Only a positive stored hydration counts as diagnosed, with no file check, since this
        // bundle keeps no images.
        return getResultValue() > 0;
    }

    @Override
    protected String getResultTitle() {
        ResultStringUtil util = new ResultStringUtil(getActivity());

        // When the elasticity title is empty, only the hydration title is returned.
        String t1 = util.getResultTitleHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        String t2 = util.getResultTitleElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());

        return TextUtils.isEmpty(t2) ? t1 : t1 + " / " + t2;
    }

    @Override
    protected String getResultStringByStar(int star) {
        ResultStringUtil util = new ResultStringUtil(getActivity());

        // Both parts use the same hydration value. Elasticity also needs the age, which the
        // hydration text does not.
        String t1 = util.getResultBodyHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        String t2 = util.getResultBodyElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());

        // Unlike the title, the body always joins both parts with a newline, even when the
        // elasticity part is empty.
        return t1 + "\n" + t2;
    }

    @Override
    public void refreshProgress(boolean withAnimation, boolean bAve) {
        Log.v("PR", "call refreshProgress, this : " + this);

        View view = getView();
        if (view == null) {
            return;
        }

        // Elasticity is not stored. Like the average, it is derived from the hydration value and
        // the age.
        if (bAve) {
            // The average hydration bar shows SkinDefineData's standard value for this mode, age
            // and skin type. The elasticity average is computed from that standard, not from the
            // measured value.
            int standard = SkinDefineData.getStandardValue(getMode(),
                    SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
            ((AramProgress) view.findViewById(R.id.moisture_ave)).setProgress(standard, withAnimation);
            ((AramProgress) view.findViewById(R.id.elasticy_ave)).setProgress(
                    HydrateUtil.getElasticy(standard, SharedData.getInstance().getAgeValue()), withAnimation);
        }

        ((AramProgress) view.findViewById(R.id.moisture_value)).setProgress(getResultValue(), withAnimation);
        ((AramProgress) view.findViewById(R.id.elasticy_value)).setProgress(
                HydrateUtil.getElasticy(getResultValue(), SharedData.getInstance().getAgeValue()), withAnimation);

        // The graphs are made visible only for a positive result. At zero, their visibility is
        // left as it was, and only the bars above are set.
        if (getResultValue() > 0) {
            view.findViewById(R.id.hydration_graph).setVisibility(View.VISIBLE);
            view.findViewById(R.id.elasticy_graph).setVisibility(View.VISIBLE);

            // Invalidate redraws the graphs with the new progress values, even when they were
            // already visible.
            view.findViewById(R.id.hydration_graph).invalidate();
            view.findViewById(R.id.elasticy_graph).invalidate();
        }
    }

    @Override
    public String getMode() {
        // This mode string is passed to SkinDefineData.getStandardValue in refreshProgress, so it
        // picks the hydration standard.
        return "MODE_HYDRATION";
    }

    @Override
    public String getModeName() {
        return "Moisture";
    }

    @Override
    public String getJSONKeyName() {
        // The JSON key "Hydration" differs from the mode name "Moisture".
        return "Hydration";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.MoistureElasticity);
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getOrgFileName() {
        return null;
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        try {
            // Looks up the static SkinDefineData.getSkinLevel(String, int, int), the same method
            // PoreBundle calls directly with the mode, result and skin type. If that signature
            // changes, the lookup fails, and the error is logged and null returned.
            return SkinDefineData.class.getMethod("getSkinLevel", String.class,
                    int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
            return null;
        }
    }
}
