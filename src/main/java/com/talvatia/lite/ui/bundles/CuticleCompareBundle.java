/*
 * Shows the cuticle-status result on a compare screen that reuses the sample naming of the
 * diagnosis bundle. The grade comes from the shared result value and the selected indices. In
 * history mode getDiagFile turns these into a bundled drawable; otherwise it decodes the saved
 * diagnosis file. The lens is chosen by running type, and the bundle reports no file lists, no 3D
 * file and no level method.
 */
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

public class CuticleCompareBundle extends HairCompareBundle {
    private final String TAG = getClass().getSimpleName();

    public CuticleCompareBundle(Activity activity, JSONObject customerInfo) {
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
    protected void showDiagImage() {
        // Clearing isOrgImageShow makes the toggle button and title match the diagnosis image
        // before it is drawn.
        isOrgImageShow = false;
        refreshImageToggleBtn(false);
        refreshTitle();
        refreshCaptureImage(getView(), getDiagFile());
    }

    private Bitmap getDiagFile() {
        Bitmap diagBm;
        // For example, selected {4, 0} gives hair_sample_cuticle_status_trchoclasia_split_1.
        // Without a selection, or outside history mode, the saved diagnosis file is decoded
        // instead.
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
        // In history mode, a positive stored score with an existing original image is enough;
        // otherwise the parent decides.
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

    /**
     * No 3D file and no reflective level method exist for this mode; callers receive null.
     */
    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        return null;
    }
}
