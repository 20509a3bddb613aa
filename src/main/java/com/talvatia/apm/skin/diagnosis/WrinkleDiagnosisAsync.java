/*
 * Runs a wrinkle analysis off the UI thread and saves its images. Callers pass fifteen arguments:
 * original, result and 3D paths, then twelve Integer settings H, L, T0–T3, W1–W3 and C0–C2, which
 * go to SkinAnalysis.doSkinWrinkle5 in that order. Every input and the decoded image size are
 * logged, and unlike the pore task the whole photo is analysed with no crop. The marked copy is
 * saved as the result image, and the returned image, if any, as the 3D file. The task returns the
 * display value of m_SLevelWrinkle, or -1 if the result image cannot be saved.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.IOException;

public class WrinkleDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

    // m_sDiagOriginalFile, m_sDiagResultFile, m_sDiag3dFile, Wrinkle H, L, T0-T3, W1-W3, C0-C2
    private ProgressDialog dialog;
    /**
     * May be null; each callback checks it first.
     */
    private OnDiagnosisListener mListener;
    private Context mContext;

    private static final String TAG = WrinkleDiagnosisAsync.class.getSimpleName();

    public WrinkleDiagnosisAsync(Context ctx, OnDiagnosisListener l){
        mContext = ctx;
        mListener = l;
    }

    @Override
    protected Integer doInBackground(Object... arg) {
        int value = 0;
        Bitmap resultbmp = null, wrinklebmp = null;

        String m_sDiagOriginalFile = (String)arg[0], m_sDiagResultFile = (String)arg[1], m_sDiag3dFile = (String)arg[2];
        // The settings stay boxed; a missing element or one that is not an Integer throws here on
        // the background thread.
        Integer Wrinkle_H = (Integer)arg[3];
        Integer Wrinkle_L = (Integer)arg[4];
        Integer Wrinkle_T0 = (Integer)arg[5];
        Integer Wrinkle_T1 = (Integer)arg[6];
        Integer Wrinkle_T2 = (Integer)arg[7];
        Integer Wrinkle_T3 = (Integer)arg[8];
        Integer Wrinkle_W1 = (Integer)arg[9];
        Integer Wrinkle_W2 = (Integer)arg[10];
        Integer Wrinkle_W3 = (Integer)arg[11];
        Integer Wrinkle_C0 = (Integer)arg[12];
        Integer Wrinkle_C1 = (Integer)arg[13];
        Integer Wrinkle_C2 = (Integer)arg[14];

        // Every input is logged at debug level, which helps when matching a saved result to the
        // settings that made it.
        Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
        Log.d(TAG, "m_sDiagResultFile: " + m_sDiagResultFile);
        Log.d(TAG, "m_sDiag3dFile: " + m_sDiag3dFile);

        Log.d(TAG, "Wrinkle H: " + Wrinkle_H);
        Log.d(TAG, "Wrinkle L: " + Wrinkle_L);
        Log.d(TAG, "Wrinkle T0: " + Wrinkle_T0);
        Log.d(TAG, "Wrinkle T1: " + Wrinkle_T1);
        Log.d(TAG, "Wrinkle T2: " + Wrinkle_T2);
        Log.d(TAG, "Wrinkle T3: " + Wrinkle_T3);
        Log.d(TAG, "Wrinkle W1: " + Wrinkle_W1);
        Log.d(TAG, "Wrinkle W2: " + Wrinkle_W2);
        Log.d(TAG, "Wrinkle W3: " + Wrinkle_W3);
        Log.d(TAG, "Wrinkle C0: " + Wrinkle_C0);
        Log.d(TAG, "Wrinkle C1: " + Wrinkle_C1);
        Log.d(TAG, "Wrinkle C2: " + Wrinkle_C2);

        // The bitmap's size sets the Image size, its pixels are copied with a stride equal to the
        // width, and it is recycled right after.
        Bitmap mOrgbmp = Utils.decodeFile((String)arg[0]);
        Log.d(TAG, "mOrgbmp.getWidth(): " + mOrgbmp.getWidth());
        Log.d(TAG, "mOrgbmp.getHeight(): " + mOrgbmp.getHeight());
        Image mOrg = new Image(mOrgbmp.getWidth(), mOrgbmp.getHeight(), false);
        mOrgbmp.getPixels(mOrg.mpRGB, 0, mOrg.mWidth, 0, 0, mOrg.mWidth, mOrg.mHeight);
        mOrgbmp.recycle();
        mOrgbmp = null;
        SkinAnalysis skinAnalysis = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        // The copy is the second argument to the analysis, and resultbmp is built from its pixels
        // after the call.
        Image mWrinkleCrop = new Image(mOrg);
        Image mWrinkleResult = null;

        // An exception is only printed: mWrinkleResult stays null, but the level is still read and
        // the result image still saved.
        try {

            mWrinkleResult = skinAnalysis.doSkinWrinkle5(mOrg, mWrinkleCrop, true, Wrinkle_H, Wrinkle_L, Wrinkle_T0, Wrinkle_T1, Wrinkle_T2, Wrinkle_T3, Wrinkle_W1, Wrinkle_W2, Wrinkle_W3, Wrinkle_C0, Wrinkle_C1, Wrinkle_C2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The level is logged under the tag "LEVEL" as well as returned.
        value = Utils.getDisplayValue(skinAnalysis.m_SLevelWrinkle);

        Log.i("LEVEL", "MENU_WRINKLE, Value : " + value);

        resultbmp = Bitmap.createBitmap(mWrinkleCrop.mpRGB, mWrinkleCrop.mWidth, mWrinkleCrop.mHeight, Bitmap.Config.ARGB_8888);
        // With no returned image, wrinklebmp stays null and no 3D file is written.
        if (mWrinkleResult != null)
            wrinklebmp = Bitmap.createBitmap(mWrinkleResult.mpRGB, mWrinkleResult.mWidth, mWrinkleResult.mHeight, Bitmap.Config.ARGB_8888);

        // Any old 3D file is deleted first, so a run without a 3D image leaves that path empty; an
        // IOException here is printed and ignored.
        try{
            File dstFile = new File(m_sDiag3dFile);
            if(dstFile.exists()) dstFile.delete();
            if(wrinklebmp != null) {
                Image.saveImage(wrinklebmp, 100, m_sDiag3dFile);
                wrinklebmp.recycle();
            }
            // Cleared whether or not a 3D image was saved.
            wrinklebmp = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any exception here, not just IOException, makes the task return -1.
        try{
            File dstFile = new File(m_sDiagResultFile);
            if(dstFile.exists()) dstFile.delete();

            Image.saveImage(resultbmp, 100, m_sDiagResultFile);
            Utils.scanFile(mContext, m_sDiagResultFile);

            // resultbmp is always non-null once createBitmap succeeds, so the check only guards
            // the recycle call.
            if(resultbmp != null) resultbmp.recycle();
            resultbmp = null;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return value;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // result is the display value or -1.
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
        // Cancelling closes the dialog without calling the listener.
        super.onCancelled();

        if (dialog.isShowing())
            dialog.dismiss();
    }
}
