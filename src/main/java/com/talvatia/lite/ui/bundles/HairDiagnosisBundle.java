/*
 * Base class for hair diagnoses graded by hand: the user picks a level and a sample in a compare
 * dialog, and the resulting score is stored in SharedData under the bundle's mode instead of being
 * produced by an async task. runCompareDiagnosis opens the dialog. onDialogOk converts the choice
 * with HairConverter, stores the score, writes the chosen bitmap as the diagnosis file and
 * refreshes the screen. Gender comes from the customer record, with the shared user setting as
 * fallback, and is kept in a static flag shared by every hair bundle.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.Log;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class HairDiagnosisBundle extends DiagnosisBundle {

    /**
     * Static, so the last bundle to resolve gender sets it for all instances.
     */
    private static boolean mIsFemale = true;
    private ArrayList<String> mOrgFileNames = new ArrayList<>();
    private ArrayList<String> mDiagFileNames = new ArrayList<>();

    @Override
    public void refreshGender() {
        Log.v("XX", "refreshGender, SharedData.getInstance().getUserGender() : " + SharedData.getInstance().getUserGender());

        // A customer gender of 1 means female and any other number means male. A missing record,
        // or a missing or non-numeric key, falls back to the shared user gender, which counts as
        // female only for gender_female.
        JSONObject customerInfo = getCustomerInfo();
        if( customerInfo == null ) {
            mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
        } else {
            try {
                mIsFemale = customerInfo.getInt("gender") == 1;
            } catch (Exception e) {
                e.printStackTrace();
                mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
            }
        }
        // After a gender change the background is redrawn and a diagnosis is notified, so
        // subclasses such as CuticleBundle rewrite their diagnosis image.
        refreshBg();

        notifyDiagnosis();
    }

    protected boolean isFemail() {
        return mIsFemale;
    }

    public HairDiagnosisBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    protected void initView(View view) {

        // Gender is resolved before the parent setup runs, so it is already current during that
        // setup; refreshGender then resolves it again, redraws and notifies.
        JSONObject customerInfo = getCustomerInfo();
        if( customerInfo == null ) {
            mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
        } else {
            try {
                mIsFemale = customerInfo.getInt("gender") == 1;
            } catch (Exception e) {
                e.printStackTrace();
                mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
            }
        }

        super.initView(view);
        refreshGender();

        View avProgress = getView().findViewById(R.id.progress_ave);
        if( avProgress != null ) {
            avProgress.setVisibility(View.GONE);
        }

        View avDots = getView().findViewById(R.id.average_dot_layout);
        if( avDots != null ) {
            avDots.setVisibility(View.GONE);
        }
    }

    protected void notUseCompare() {
        // Hides the compare button when the current layout has one.
        View compareBtn = getView().findViewById(R.id.compare_btn);
        if( compareBtn != null ) {
            compareBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getGuideBgId() {
        Log.v("XX", "getGuideBg, mIsFemale : " + mIsFemale);
        // The hair guides differ by gender; CuticleBundle replaces them with its own guides.
        return (mIsFemale) ? R.drawable.guide_hair_female : R.drawable.guide_hair_male;
    }

    @Override
    public int getResultValue() {
        Log.v("EX", "getREsultValue, mode : " + getMode() + ", value : " + SharedData.getInstance().getResultValue(getMode()));
        // Read from SharedData by mode, so every bundle with the same mode sees one score.
        return SharedData.getInstance().getResultValue(getMode());
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    @Override
    public String getOrgFileName() {
        // Both file paths derive from getModeName, for example "Cuticle" in CuticleBundle.
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    @Override
    protected void setResultValue(int value) {
        // The value is stored before the view check, so it persists even with no view; in that
        // case the screen refresh and the notification are skipped.
        SharedData.getInstance().setResultValue(getMode(), value);

        Log.v("VVV", "result : " + value);
        Log.v("EX", "setResultValue, getView() : " + getView());

        if( getView() == null ) return;

        // A zero score clears the sub-result text so no old grade stays visible.
        if( value == 0 ) {
            TextView textSubResult = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
            if (textSubResult != null) {
                textSubResult.setText("");
            }
        }

        doResultAnimation();

        showDiagImage();

        refreshRatingBar();

        refreshResultDescription();

        refreshProgress(true, false);

        refreshDiagnosisBtn();

        // The compare button is enabled once a result has been set.
        View compareBtn = getView().findViewById(R.id.compare_btn);
        if( compareBtn != null ) {
            compareBtn.setEnabled(true);
        }

        notifyDiagnosis();
    }

    /**
     * Holds the open compare dialog. It is non-null only while a dialog exists, and the dismiss
     * listener resets it.
     */
    private Dialog mCompareDialog = null;
    @Override
    protected Dialog getDiagnosisDialog() {
        return mCompareDialog;
    }

    @Override
    public int getCurrentModeLevel() {
        new HairConverter().setMode(getMode());
        int result = getResultValue();
        if( result > 0 ) {
            return HairConverter.getLevelFromScore(result);
        }
        return 0;
    }

    protected void runCompareDiagnosis(String title, final String mode, final CompareAnalysisView compareAnalysisView) {

        Log.v("MOVE", "mCompareDialog : " + mCompareDialog);
        // Prevents a second dialog from opening while one is already up.
        if( mCompareDialog != null ) return;

        // The dialog flag in CameraData stays set until the dismiss listener clears it.
        CameraData.getInstance().setIsDialog(true);

        // Phones get a full-screen dialog that uses the layout's own close and OK buttons; other
        // devices get an alert with OK and Cancel.
        if (ConnectActivity.isPhone(getActivity())) {
            View compareLayout = compareAnalysisView.getView();
            mCompareDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
            mCompareDialog.setContentView(compareLayout);

            View closeBtn = compareLayout.findViewById(R.id.btn_close);
            if (closeBtn != null) {
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCompareDialog.dismiss();
                    }
                });
            }

            View okBtn = compareLayout.findViewById(R.id.btn_ok);
            if( okBtn != null ) {
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDialogOk(compareAnalysisView, mode);
                        mCompareDialog.dismiss();
                    }
                });
            }
        } else {
            mCompareDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setView(compareAnalysisView.getView())
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDialogOk(compareAnalysisView, mode);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, null)
                    .create();
            // Not cancelable, so only OK or Cancel closes it; both dismiss it and run the dismiss
            // listener.
            mCompareDialog.setCancelable(false);
        }

        mCompareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCompareDialog = null;
                CameraData.getInstance().setIsDialog(false);
            }
        });
        AramDialog.getInstance().showDialog(mCompareDialog);
    }

    private void onDialogOk(final CompareAnalysisView compareAnalysisView, final String mode) {
        // selected[0] is the level and selected[1] the sample within it. Both are stored so
        // subclasses can rebuild drawable names and result text from them.
        int[] selected = compareAnalysisView.getCurrentmSelected();
        int level = selected[0];
        int qltIndex = selected[1];

        Log.v("PP", "main : " + level + ", second : " + qltIndex + ", mode : " + mode);
        setSelectedIndex(level, qltIndex);

        HairConverter converter = new HairConverter();
        converter.setMode(mode);
        // setResultValue already refreshes the view and notifies. In CuticleBundle that
        // notification copies the bundled sample into the diagnosis file, and the selected bitmap
        // below then overwrites it.
        setResultValue(converter.getScore(level, qltIndex));

        Bitmap diagFile = compareAnalysisView.getSelectedBitmap();

        try {
            // Write errors are only printed, and the refresh below still runs.
            try (FileOutputStream fos = new FileOutputStream(getDiagFileName())) {
                diagFile.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The refresh is repeated after the write, so the image decoded from getDiagFileName shows
        // the newly saved bitmap.
        doResultAnimation();

        showDiagImage();

        refreshRatingBar();

        refreshResultDescription();

        refreshProgress(true, false);

        refreshDiagnosisBtn();

        View compareBtn = getView().findViewById(R.id.compare_btn);
        if( compareBtn != null ) {
            compareBtn.setEnabled(true);
        }

        notifyDiagnosis();
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {

        return null;
    }

    @Override
    public boolean executeDiagnosisTask(final AsyncTask task) {

        return true;
    }

    @Override
    protected int[] getCompareImages() {
        // This base class supplies no compare images.
        return new int[0];
    }
}
