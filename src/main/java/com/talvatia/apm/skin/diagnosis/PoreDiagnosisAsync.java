/*
 * Runs a pore analysis off the UI thread and writes its images to disk. Callers pass seven
 * arguments in order: original path, result path, 3D path, then low radius, high radius, light
 * difference and dark difference as Integers. The photo is decoded and cropped, then analysed by
 * SkinAnalysis.doSkinPore4, and the pore level is converted by Utils.getDisplayValue. onPreExecute
 * notifies the listener and shows an indeterminate dialog; onPostExecute passes the score, or -1,
 * to the listener and dismisses the dialog, which is shared through the dialog field.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.IOException;

public class PoreDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

    // m_sDiagOriginalFile, m_sDiagResultFile, m_sDiag3dFile, low_radius, high_radius, light_diff, dark_diff
    private ProgressDialog dialog;
    /**
     * May be null; each callback checks it before calling.
     */
    private OnDiagnosisListener mListener;
    private Context mContext;

    private static final String TAG = PoreDiagnosisAsync.class.getSimpleName();

    public PoreDiagnosisAsync(Context ctx, OnDiagnosisListener l){
        mContext = ctx;
        mListener = l;
    }

    @Override
    protected Integer doInBackground(Object... arg) {
        int value = 0;
        Bitmap resultbmp = null, porebmp = null;

        // A missing element or a non-String or non-Integer argument throws here, on the background
        // thread, and a null Integer fails on unboxing.
        String m_sDiagOriginalFile = (String)arg[0], m_sDiagResultFile = (String)arg[1], m_sDiag3dFile = (String)arg[2];
        int low_radius = (Integer)arg[3], high_radius = (Integer)arg[4], light_diff = (Integer)arg[5], dark_diff = (Integer)arg[6];

        SkinAnalysis skinAnalysis = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);

        // The bitmap is copied row by row into the Image with a stride equal to its width, then
        // recycled at once so only the Image copy stays in memory.
        Bitmap mOrgbmp = Utils.decodeFile((String)arg[0]);
        Image mOrg = new Image(mOrgbmp.getWidth(), mOrgbmp.getHeight(), false);
        mOrgbmp.getPixels(mOrg.mpRGB, 0, mOrg.mWidth, 0, 0, mOrg.mWidth, mOrg.mHeight);
        mOrgbmp.recycle();
        mOrgbmp = null;

        // Only the region from (0,0) to (640,480) is kept, and it replaces mOrg, so the analysis
        // never sees the rest of the photo.
        mOrg = mOrg.GetCropImage(new Rect(0, 0, 640, 480));

        // The copy goes to the analysis as its second argument, and resultbmp is built from its
        // pixels afterwards, so the result file shows its state after the call.
        Image mPoreCrop = new Image(mOrg);
        Image mPoreResult = null;

        // If the analysis throws, the error is only printed and mPoreResult stays null: no 3D file
        // is written, but the level is still read and the result image still saved.
        try {
            mPoreResult = skinAnalysis.doSkinPore4(mOrg, mPoreCrop, true, low_radius, high_radius, light_diff, dark_diff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        value = Utils.getDisplayValue(skinAnalysis.m_SLevelPore);

        resultbmp = Bitmap.createBitmap(mPoreCrop.mpRGB, mPoreCrop.mWidth, mPoreCrop.mHeight, Bitmap.Config.ARGB_8888);
        if (mPoreResult != null)
            porebmp = Bitmap.createBitmap(mPoreResult.mpRGB, mPoreResult.mWidth, mPoreResult.mHeight, Bitmap.Config.ARGB_8888);
        else
            porebmp = null;

        // The old 3D file is deleted even when porebmp is null, so a run without a 3D image leaves
        // nothing at that path.
        try{
            File dstFile = new File(m_sDiag3dFile);
            if(dstFile.exists()) dstFile.delete();
            if(porebmp != null) {
                Image.saveImage(porebmp, 100, m_sDiag3dFile);
                porebmp.recycle();
                porebmp = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only a failure here turns the return value into -1; a failed 3D save is printed and
        // ignored.
        try{
            File dstFile = new File(m_sDiagResultFile);
            if(dstFile.exists()) dstFile.delete();

            Image.saveImage(resultbmp, 100, m_sDiagResultFile);
            Utils.scanFile(mContext, m_sDiagResultFile);

            resultbmp.recycle();
            resultbmp = null;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return value;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // result is the display value, or -1 when the result image could not be saved.
        if(mListener != null)
            mListener.onCompleteDiagnosis(result);

        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        if(mListener != null)
            mListener.onPrepare();

        dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.Analyzing), true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Cancelling only closes the dialog; the listener is not told.
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
