/*
 * Analyses hemoglobin in a stored skin photo on a worker thread and sends the display level to an
 * OnDiagnosisListener. onPreExecute calls onPrepare and shows a progress dialog. doInBackground
 * decodes and crops the photo, runs SkinAnalysis.doSkinHemoglobin4 with four thresholds, and saves
 * the output image. onPostExecute reports before closing the dialog. A failure returns -1.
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

public class HemoDiagnosisAsync extends AsyncTask<Object, Void, Integer> {


	private static final String TAG = HemoDiagnosisAsync.class.getSimpleName();

	private Context mContext = null;
	private OnDiagnosisListener mListener = null;
	private ProgressDialog dialog;

	public HemoDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		mContext	= context;
		mListener	= listener;
	}

	@Override
	protected Integer doInBackground(Object... params) 
	{
		String m_sDiagOriginalFile	= (String)params[0];
		String m_sDiagResultFile	= (String)params[1];

		// params[2] to params[5] must be Integers after the two String paths.
		Integer newHemoL = (Integer)params[2];
		Integer newHemoA = (Integer)params[3];
		Integer newHemoA2 = (Integer)params[4];
		Integer newHemoW = (Integer)params[5];

		Log.d(TAG, "m_sDiagOriginalFile: "+ m_sDiagOriginalFile);
		Log.d(TAG, "m_sDiagResultFile: "+ m_sDiagResultFile);
		Log.d(TAG, "newHemoL: "+newHemoL);
		Log.d(TAG, "newHemoA: "+newHemoA);
		Log.d(TAG, "newHemoA2: "+newHemoA2);
		Log.d(TAG, "newHemoW: "+newHemoW);

		int retValue = -1;

		Bitmap bmpTmp = Utils.decodeFile(m_sDiagOriginalFile);
		Image rImg = new Image(bmpTmp.getWidth(), bmpTmp.getHeight(), false);
		bmpTmp.getPixels(rImg.mpRGB, 0, rImg.mWidth, 0, 0, rImg.mWidth, rImg.mHeight);
		// The pixels live on in rImg.mpRGB, so the bitmap can be recycled.
		bmpTmp.recycle();

		SkinAnalysis sa = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);

		// Analysis area: the top-left 640x480 region
		rImg 				= rImg.GetCropImage(new Rect(0, 0, 640, 480));

		// tmpImg copies the crop and is the image saved as the result after the analysis.
		Image tmpImg 		= new Image(rImg);

		try {
			sa.doSkinHemoglobin4(rImg, tmpImg, newHemoL, newHemoA, newHemoA2, newHemoW);

		} catch (Exception e) {
			e.printStackTrace();
			return retValue;
		}
		// The level is read only when the analysis completed, because the catch above returns -1.
		SkinLevel slevel = sa.m_SLevelHemoglobin;                    

		// This is the value the listener receives unless the save below fails.
		retValue = Utils.getDisplayValue(slevel);

		Log.i("LEVEL", "MENU_SENSITIVITY, Value : " +retValue);

		Bitmap dst 	= null;
		dst 		= Bitmap.createBitmap(tmpImg.mpRGB, tmpImg.mWidth, tmpImg.mHeight, Bitmap.Config.ARGB_8888);

		try 
		{
			File file = new File(m_sDiagResultFile);
			// A previous file at the result path is deleted first.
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
	protected void onPostExecute(Integer retValue) 
	{
		// Unlike the scalp tasks, the listener is called before the dialog is dismissed.
		if(mListener != null) 
			mListener.onCompleteDiagnosis(retValue);

		if(dialog.isShowing()) 
			dialog.dismiss();
	}

	@Override
	protected void onPreExecute() 
	{
		if(mListener != null) 
			mListener.onPrepare();

		dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.Analyzing), true);
	}

	@Override
	protected void onCancelled() 
	{
		// Cancellation replaces onPostExecute, so only the dialog is closed.
		super.onCancelled();

		if(dialog.isShowing()) 
			dialog.dismiss();
	}
}
