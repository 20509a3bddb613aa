/*
 * Runs acne analysis on a stored skin photo on a worker thread and reports a display level to an
 * OnDiagnosisListener. onPreExecute calls onPrepare and shows an indeterminate dialog.
 * doInBackground decodes the photo, crops it, calls SkinAnalysis.doSkinAcne_T with three
 * thresholds and saves the output image. onPostExecute then dismisses the dialog and calls
 * onCompleteDiagnosis. -1 signals a failed analysis or save.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;
import com.lib.image.SkinLevel;

import java.io.File;

public class AcneDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

    private static final String TAG = AcneDiagnosisAsync.class.getSimpleName();

    private Context             mContext    = null;
    private OnDiagnosisListener mListener   = null;
    private ProgressDialog      dialog;

    /**
     * With a null listener the task still runs, but nothing is notified.
     */
    public AcneDiagnosisAsync(Context context, OnDiagnosisListener listener) {
        mContext    = context;
        mListener   = listener;
    }

    @Override
    protected Integer doInBackground(Object... params) {

        String m_sDiagOriginalFile  = (String)params[0];
        String m_sDiagResultFile    = (String)params[1];

        // Three Integer thresholds follow the two paths, so params needs at least five entries in
        // this order.
        Integer newWValue  = (Integer)params[2];
        Integer newRValue  = (Integer)params[3];
        Integer newSValue  = (Integer)params[4];

        Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
        Log.d(TAG, "m_sDiagResultFile: " + m_sDiagResultFile);
        Log.d(TAG, "Acne W: " + newWValue);
        Log.d(TAG, "Acne R: " + newRValue);
        Log.d(TAG, "Acne S: " + newSValue);

        int retValue = -1;

        Bitmap bitmap = Utils.decodeFile(m_sDiagOriginalFile);

        Image ImgSrcOrg = null;
        ImgSrcOrg = new Image(bitmap.getWidth(), bitmap.getHeight(), false);
        bitmap.getPixels(ImgSrcOrg.mpRGB, 0, ImgSrcOrg.mWidth, 0, 0, ImgSrcOrg.mWidth, ImgSrcOrg.mHeight);
        // The Image now owns a copy of the pixels, so the source bitmap is freed.
        bitmap.recycle();

        // Analysis area: the top-left 640x480 region
        Image ImgSrc = null;
        ImgSrc = ImgSrcOrg.GetCropImage(new Rect(0, 0, 640, 480));

        SkinAnalysis sa = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);

        // rtnImg is a copy of the crop and is what gets converted and saved afterwards.
        Image rtnImg = new Image(ImgSrc);

        try {
            sa.doSkinAcne_T(ImgSrc, rtnImg, newWValue, newRValue, newSValue);
        }catch (Exception e)
        {
            e.printStackTrace();
            return retValue;
        }

        // The level is read only when the analysis completed; a failed analysis returns -1 above.
        SkinLevel slevel = sa.m_SLevelAcne;

        // The level from sa.m_SLevelAcne is converted by Utils.getDisplayValue into the value sent
        // to the listener.
        retValue = Utils.getDisplayValue(slevel);

        Log.i("LEVEL", "MENU_ACNE, Value : " + retValue);

        Bitmap dst        = null;

        // The int pixel array is turned back into an ARGB_8888 bitmap with the crop's size.
        dst         = Bitmap.createBitmap(rtnImg.mpRGB, rtnImg.mWidth, rtnImg.mHeight, Bitmap.Config.ARGB_8888);
        try {
            File file = new File(m_sDiagResultFile);
            // Deleting first leaves no older result in place when the new one is saved.
            if(file.exists())
                file.delete();

            Image.saveImage(dst, 100, m_sDiagResultFile);
            Utils.scanFile(mContext, m_sDiagResultFile);
            dst.recycle();
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        return retValue;
    }

    @Override
    protected void onPostExecute(Integer retValue) {
        super.onPostExecute(retValue);

        // The dialog is closed before onCompleteDiagnosis, so the listener sees a clear screen.
        if(dialog.isShowing()) {
            dialog.dismiss();
        }

        if(mListener != null) {
            mListener.onCompleteDiagnosis(retValue);
        }
    }

    @Override
    protected void onPreExecute() {

        if(mListener != null) {
            mListener.onPrepare();
        }

        dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.Analyzing), true);
    }

    @Override
    protected void onCancelled() {
        // After cancellation AsyncTask skips onPostExecute, so the listener gets no result and
        // only the dialog is closed.
        super.onCancelled();

        if(dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
