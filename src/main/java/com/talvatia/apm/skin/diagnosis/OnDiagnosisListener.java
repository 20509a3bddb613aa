package com.talvatia.apm.skin.diagnosis;

/**
 * Callbacks of the diagnosis tasks: onPrepare from onPreExecute, onCompleteDiagnosis with the
 * task's result(s) from onPostExecute.
 */
public interface OnDiagnosisListener {
	void onPrepare();
	void onCompleteDiagnosis(Object... results);
}
