/*
 * Runs a melanin analysis that combines a stored skin photo with a white calibration image, and
 * reports a display level to an OnDiagnosisListener. onPreExecute calls onPrepare and shows a
 * dialog. doInBackground decodes and crops the photo, loads the calibration image scaled to
 * 640x480, and runs SkinAnalysis.doSkinMelanin7 with seven thresholds. It then saves the output
 * image. onPostExecute notifies the listener and then dismisses the dialog. isDarkSkinType, fixed
 * at construction, decides which calibration file is looked for.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;
import com.lib.image.SkinLevel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MelaninDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

    private static final String TAG = MelaninDiagnosisAsync.class.getSimpleName();

    private Context mContext = null;
    private OnDiagnosisListener mListener = null;
    private ProgressDialog dialog;

    /**
     * Stays false unless the three-argument constructor sets it.
     */
    private boolean isDarkSkinType = false ;

    public MelaninDiagnosisAsync(Context context, OnDiagnosisListener listener, boolean _isDarkSkinType) {
        mContext = context;
        mListener = listener;
        isDarkSkinType = _isDarkSkinType;
    }

    /**
     * Same as the other constructor with isDarkSkinType left false.
     */
    public MelaninDiagnosisAsync(Context context, OnDiagnosisListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(Object... params) {

        String m_sDiagOriginalFile = (String)params[0];
        String m_sDiagResultFile = (String)params[1];

        // params[2] to params[8] are seven Integer thresholds, logged and then passed to
        // doSkinMelanin7 in this order.
        Integer newMelaninLValue    = (Integer)params[2];
        Integer newMelaninB1Value   = (Integer)params[3];
        Integer newMelaninA1Value   = (Integer)params[4];
        Integer newMelaninB2Value   = (Integer)params[5];
        Integer newMelaninR1Value   = (Integer)params[6];
        Integer newMelaninR2Value   = (Integer)params[7];
        Integer newMelaninWValue    = (Integer)params[8];

        Log.d(TAG, "m_sDiagOriginalFile: "+ m_sDiagOriginalFile);
        Log.d(TAG, "m_sDiagResultFile: "+ m_sDiagResultFile);
        Log.d(TAG, "newMelaninLValue: "+newMelaninLValue);
        Log.d(TAG, "newMelaninB1Value: "+newMelaninB1Value);
        Log.d(TAG, "newMelaninA1Value: "+newMelaninA1Value);
        Log.d(TAG, "newMelaninB2Value: "+newMelaninB2Value);
        Log.d(TAG, "newMelaninR1Value: "+newMelaninR1Value);
        Log.d(TAG, "newMelaninR2Value: "+newMelaninR2Value);
        Log.d(TAG, "newMelaninWValue: "+newMelaninWValue);

        int retValue = -1;

        Image rImg = null;

        Bitmap bmpTmp = Utils.decodeFile(m_sDiagOriginalFile);
        int nWidth = bmpTmp.getWidth();
        int nHeight = bmpTmp.getHeight();
        rImg = new Image(nWidth, nHeight, false);
        bmpTmp.getPixels(rImg.mpRGB, 0, rImg.mWidth, 0, 0, rImg.mWidth, rImg.mHeight);
        // The pixels were copied into rImg, so the bitmap is freed before the crop.
        bmpTmp.recycle();

        // Analysis area: the top-left 640x480 region
        rImg = rImg.GetCropImage(new Rect(0, 0, 640, 480));

        SkinAnalysis sa = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);

        // tmpImg copies the crop and is the image converted and saved after the analysis.
        Image tmpImg = new Image(rImg);

        // White calibration image: the stored file if present, otherwise the bundled asset
        Bitmap bitmapCal = null;
        try {

            // The dark variant is only looked for on disk; the asset fallback below always uses
            // whitecal.jpg.
            String calImage = isDarkSkinType ? "whitecal_dark.jpg" : "whitecal.jpg" ;

            // The calibration file is searched for directly under Define.ROOT_DIR().
            File tmpFile = new File(Define.ROOT_DIR()+calImage);

            if(tmpFile.exists()){
                String imagePath = tmpFile.toString();
                Bitmap bitmap = Utils.decodeFile(imagePath);
                // The calibration image is scaled to 640x480 so it matches the size of the cropped
                // analysis area. A picture already 640x480 comes back as the same bitmap, which
                // must stay usable.
                bitmapCal = Bitmap.createScaledBitmap(bitmap, 640, 480, false);
                if(bitmapCal != bitmap) bitmap.recycle();
            }else{
                InputStream is = mContext.getAssets().open("whitecal.jpg");
                Bitmap bitmap = Utils.decodeStream(is);

                // The stream is closed once decoding is finished, and before scaling.
                is.close();
                bitmapCal = Bitmap.createScaledBitmap(bitmap, 640, 480, false);
                // As above, the unscaled bitmap is recycled only when scaling produced a new one.
                if(bitmapCal != bitmap) bitmap.recycle();
            }
        }catch (IOException e){
            // On an IOException bitmapCal stays null and no calibration Image is built.
            e.printStackTrace();
        }

        Image calImg = null;
        // With no calibration bitmap, calImg remains null and doSkinMelanin7 receives null for it.
        if(bitmapCal!=null){
            calImg = new Image(bitmapCal.getWidth(), bitmapCal.getHeight(), false);

            try {
                calImg = new Image(bitmapCal.getWidth(), bitmapCal.getHeight(), false);
                bitmapCal.getPixels(calImg.mpRGB, 0, calImg.mWidth, 0, 0, calImg.mWidth, calImg.mHeight);
                // The calibration pixels now live in calImg, so the scaled bitmap is freed.
                bitmapCal.recycle();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // rImg is the cropped photo, calImg the calibration image and tmpImg the image saved
        // afterwards, followed by the seven thresholds.
        sa.doSkinMelanin7(rImg, calImg, tmpImg, newMelaninLValue, newMelaninB1Value, newMelaninA1Value, newMelaninB2Value, newMelaninR1Value, newMelaninR2Value, newMelaninWValue);

        SkinLevel slevel = sa.m_SLevelMelanin;

        // The melanin level is mapped by Utils.getDisplayValue to the value sent to the listener.
        retValue = Utils.getDisplayValue(slevel);

        Log.i("LEVEL", "MENU_MELANIN, Value : " + retValue);

        Bitmap dst 	= null;

        dst = Bitmap.createBitmap(tmpImg.mpRGB, tmpImg.mWidth, tmpImg.mHeight, Bitmap.Config.ARGB_8888);

        try {
            File file = new File(m_sDiagResultFile);
            // Any existing result file is deleted before the new image is written.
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
        // The listener is notified before the dialog is dismissed, as in the hemoglobin task.
        if(mListener != null) {
            mListener.onCompleteDiagnosis(retValue);
        }

        if(dialog.isShowing()) {
            dialog.dismiss();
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
        // A cancelled task skips onPostExecute, so only the dialog is closed here.
        super.onCancelled();

        if(dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
