package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Compare-screen counterpart of HairPoreBundle. It uses the same sample lookup but has no file
 * lists, 3D file or model-level method.
 */
public class HairPoreCompareBundle extends HairCompareBundle {
    private final String TAG = getClass().getSimpleName();

    public HairPoreCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getLenseType() {
        int monitor = ConnectActivity.getRunningType(getActivity());

        // running type 2 uses lens 203, every other type lens 202
        if( monitor == 2 ) {
            return "" + 203;
        }
        return "" + 202;
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairPoreStatus);
    }

    @Override
    protected String getResultStringByStar(int stars) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        int[] selected = getSelectedIndex();
        // Index 0 is the status type and index 1 the sample, matching the hair pore sample naming.
        Log.v("CU", "selected[0] : " + selected[0] + ", selected[1] : " + selected[1]);
        return util.getResultBodyByCompareIndex("MODE_HAIR_PORE_STATUS", getResultValue(), selected[0], selected[1]);
    }

    @Override
    protected void showDiagImage() {
        isOrgImageShow = false;
        refreshImageToggleBtn(false);
        refreshTitle();
        refreshCaptureImage(getView(), getDiagFile());
    }

    /**
     * The drawable name is rebuilt from the stored type and 0-based sample. Type 1 with index 4
     * gives "hair_sample_hair_pore_status_oily_5".
     */
    private Bitmap getDiagFile() {
        Bitmap diagBm;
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
        if( CameraData.getInstance().isHistoryMode() && getResultValue() > 0 ) {
            if( isOrgImageExist() ) {
                return true;
            }
        }
        return super.isDiagnosised();
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    protected String getConstModeName() {
        return "MODE_HAIR_PORE_STATUS";
    }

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

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        return null;
    }
}
