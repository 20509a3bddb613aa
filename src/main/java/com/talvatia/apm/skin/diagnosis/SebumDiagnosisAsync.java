/*
 * Runs a sebum analysis on two photos off the UI thread and saves a marked image for each. arg[0]
 * is the U image path, arg[1] the T image path and arg[2] an Integer algorithm value used for both
 * passes. Each photo is decoded, copied into an Image and analysed by doSkinSebum2 on one shared
 * SkinAnalysis, passing true for U and false for T. The images go to paths from
 * Define.getDiagFile, and the task returns {U, T} display values or null. The dialog and listener
 * callbacks work as in the other diagnosis tasks.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.IOException;

public class SebumDiagnosisAsync extends AsyncTask<Object, Void, Integer[]> {

    // U image path, T image path, sebum algorithm value
    private ProgressDialog dialog;
    private OnDiagnosisListener mListener;
    private Context mContext;

    private static final String TAG = SebumDiagnosisAsync.class.getSimpleName();

    /**
     * Hold the marked U and T bitmaps from creation until they are saved; both are recycled and
     * cleared before doInBackground returns.
     */
    private Bitmap mUBmp, mTBmp;

    public SebumDiagnosisAsync(Context ctx, OnDiagnosisListener l){
        mContext = ctx;
        mListener = l;
    }

    @Override
    protected Integer[] doInBackground(Object... arg) {
        // Index 0 holds the U level and index 1 the T level.
        int values[] = new int[2];

        // One analyser serves both passes: the U level is read from m_SLevelSebum before the
        // second pass, and the T level from m_SLevelSebumT after it.
        SkinAnalysis skinAnalysis = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        Bitmap mOrgbmp = Utils.decodeFile((String)arg[0]);
        Image mOrg = new Image(mOrgbmp.getWidth(), mOrgbmp.getHeight(), false);
        mOrgbmp.getPixels(mOrg.mpRGB, 0, mOrg.mWidth, 0, 0, mOrg.mWidth, mOrg.mHeight);
        mOrgbmp.recycle();
        mOrgbmp = null;

        // The copy is the second argument to doSkinSebum2, and mUBmp is built from its pixels
        // after the call.
        Image mSkin = new Image(mOrg);
        skinAnalysis.doSkinSebum2(mOrg, mSkin, true, (Integer)arg[2]);
        mUBmp = Bitmap.createBitmap(mSkin.mpRGB, mSkin.mWidth, mSkin.mHeight, Bitmap.Config.ARGB_8888);
        values[0] = Utils.getDisplayValue(skinAnalysis.m_SLevelSebum);

        Log.e(TAG, "sebumUValue:" + values[0]);

        mOrgbmp = Utils.decodeFile((String)arg[1]);
        mOrg = new Image(mOrgbmp.getWidth(), mOrgbmp.getHeight(), false);
        mOrgbmp.getPixels(mOrg.mpRGB, 0, mOrg.mWidth, 0, 0, mOrg.mWidth, mOrg.mHeight);

        mOrgbmp.recycle();
        mOrgbmp = null;

        mSkin = new Image(mOrg);
        // If the T pass throws, null is returned before either image is saved, so neither file is
        // written or replaced.
        try {
            skinAnalysis.doSkinSebum2(mOrg, mSkin, false, (Integer)arg[2]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Log.e("TAG", "Sebum Algorithm R:" + (Integer)arg[2]);

        mTBmp = Bitmap.createBitmap(mSkin.mpRGB, mSkin.mWidth, mSkin.mHeight, Bitmap.Config.ARGB_8888);
        values[1] = Utils.getDisplayValue(skinAnalysis.m_SLevelSebumT);
        Log.e(TAG, "sebumTValue:" + values[1]);

        // Both saves are attempted even if the first fails, but a failure in either makes the task
        // return null, even when the other file was written.
        boolean saveFailed = false;
        try{
            // Any existing file at the path is deleted before the new image is saved there.
            File dstFolder = new File(Define.getDiagFile("Sebum_U"));
            if(dstFolder.exists()) dstFolder.delete();

            Image.saveImage(mUBmp, 100, Define.getDiagFile("Sebum_U"));
            Utils.scanFile(mContext, Define.getDiagFile("Sebum_U"));
        } catch (IOException e) {
            e.printStackTrace();
            saveFailed = true;
        }

        try{
            File dstFolder = new File(Define.getDiagFile("Sebum_T"));
            if(dstFolder.exists()) dstFolder.delete();

            Image.saveImage(mTBmp, 100, Define.getDiagFile("Sebum_T"));
            Utils.scanFile(mContext, Define.getDiagFile("Sebum_T"));
        } catch (IOException e) {
            e.printStackTrace();
            saveFailed = true;
        }

        // The bitmaps are recycled whether or not the saves succeeded; the isRecycled check skips
        // one that is already recycled.
        if (mUBmp != null) {
            if (!mUBmp.isRecycled()) {
                mUBmp.recycle();
                mUBmp = null;
            }
        }

        if (mTBmp != null) {
            if (!mTBmp.isRecycled()) {
                mTBmp.recycle();
                mTBmp = null;
            }
        }

        // Null covers both a failed T pass and a failed save, so callers must check for null
        // before reading the two values.
        if (saveFailed) return null;
        return new Integer[]{Integer.valueOf(values[0]), Integer.valueOf(values[1])};
    }

    @Override
    protected void onPostExecute(Integer[] result) {
        // result is either {U, T} or null.
        if(mListener != null) {
            mListener.onCompleteDiagnosis(result);
        }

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
        // Cancelling only dismisses the dialog; the listener gets no result.
        super.onCancelled();

        if (dialog.isShowing())
            dialog.dismiss();
    }
}
