/*
 * Turns a moisture reading passed in as Integers into a capped value on a worker thread and passes
 * it to an OnDiagnosisListener, with no image work and no dialog.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.lite.utils.Log;

public class HydrationDiagnosisAsync extends AsyncTask<Integer, Void, Integer> {

	private static final String TAG = HydrationDiagnosisAsync.class.getSimpleName();

	public static final int ERROR_NONE	= 0;
	public static final int ERROR_SKIN_NOT_CONTACT	= -1;
	public static final int ERROR_DEVICE_ERROR		= -2;

	private Context mContext = null;
	private OnDiagnosisListener mListener = null;
	private ProgressDialog dialog;

	public HydrationDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		mContext	= context;
		mListener	= listener;
	}

	@Override
	protected Integer doInBackground(Integer... params) {

		// Only the sign of params[0] is used; the value itself comes from params[1].
		int nMoisture = params[0];

		// Negative values are error codes and are passed on unchanged
		if(nMoisture < 0)
		{
			return nMoisture;
		}

		// The reading is scaled by 1.3 and truncated; for example, 50 gives 65, and 80 gives 104,
		// which the cap below lowers to 99.
		nMoisture = (int)(params[1] * 1.3);

		if(nMoisture > 99)
			nMoisture = 99;

		Log.i("LEVEL", "MENU_HYDRATION, Value : " + nMoisture);

		return nMoisture;
	}

	@Override
	protected void onPostExecute(Integer retValue) {
		if(mListener != null) {
			mListener.onCompleteDiagnosis(retValue);
		}
	}

	@Override
	protected void onPreExecute() {
		if(mListener != null) {
			mListener.onPrepare();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
