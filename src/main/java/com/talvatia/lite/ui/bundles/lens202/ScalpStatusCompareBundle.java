package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.HairCompareBundle;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Compare screen for scalp status on lens 202. Mode, names and sample lookup mirror
 * ScalpStatusBundle.
 */
public class ScalpStatusCompareBundle extends HairCompareBundle {
    public ScalpStatusCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_SCALP_STATUS";
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.ScalpStatus);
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

    protected String getConstModeName() {
        // This returns the same string as getMode(), so change both together.
        return "MODE_HAIR_SCALP_STATUS";
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        // There is no level method for this mode, and null is returned.
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        // No diagnosis or original file lists are supplied for this compare screen.
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    protected String getResultStringByStar(int stars) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        int[] selected = getSelectedIndex();
        // Index 0 is the status type and index 1 the sample, matching the scalp status samples.
        Log.v("CU", "selected[0] : " + selected[0] + ", selected[1] : " + selected[1]);
        return util.getResultBodyByCompareIndex(getMode(), getResultValue(), selected[0], selected[1]);
    }

    @Override
    protected void showDiagImage() {
        isOrgImageShow = false;
        refreshImageToggleBtn(false);
        refreshTitle();
        refreshCaptureImage(getView(), getDiagFile());
    }

    /**
     * The drawable name is rebuilt from the stored type and 0-based sample. Type 7 with index 0
     * gives "hair_sample_scalp_status_hair_loss_1".
     */
    private Bitmap getDiagFile() {
        Bitmap diagBm;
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
        if( CameraData.getInstance().isHistoryMode() && getResultValue() > 0 ) {
            if( isOrgImageExist() ) {
                return true;
            }
        }
        return super.isDiagnosised();
    }
}
