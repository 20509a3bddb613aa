package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.graphics.Bitmap;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Compare-screen counterpart of SampleChoiceBundle. It uses the same samples but has no file
 * lists, 3D file or model-level method.
 */
public abstract class SampleChoiceCompareBundle extends HairCompareBundle {

    public SampleChoiceCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    /** The samples of the item's diagnosis bundle. */
    protected abstract SampleChoiceBundle.Samples getSamples();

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
    protected String getResultStringByStar(int stars) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        int[] selected = getSelectedIndex();
        // Index 0 is the status type and index 1 the sample, matching the sample naming.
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
     * In history mode the drawable is rebuilt from the stored type and 0-based sample; otherwise
     * the saved diagnosis file is decoded.
     */
    private Bitmap getDiagFile() {
        if (CameraData.getInstance().isHistoryMode() && getSelectedIndex() != null) {
            return getSamples().decode(getActivity(), getSelectedIndex());
        }
        return Utils.decodeFile(getDiagFileName());
    }

    @Override
    public boolean isDiagnosised() {
        // In history mode, a positive stored result with an existing original image counts as
        // diagnosed before the base check runs.
        if( CameraData.getInstance().isHistoryMode() && getResultValue() > 0 ) {
            if( isOrgImageExist() ) {
                return true;
            }
        }
        return super.isDiagnosised();
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        // This returns null, not an empty list, so callers must handle null.
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public String get3DFileName() {
        // Null means this mode has no 3D file.
        return null;
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        // Null means there is no model-level method to call for this mode.
        return null;
    }
}
