/*
 * Keeps one shared holder for the app's current dialog, so showing a new dialog first dismisses
 * the one shown before it. Dismiss errors are logged, not thrown, and a dialog that fails to show
 * is cleared again.
 */
package com.talvatia.lite.utils;

import android.app.Dialog;

public class AramDialog {
	public Dialog mDialog = null;
	private static AramDialog mInstance = null;

	private AramDialog() {

	}

	/**
	 * Created lazily on first call and reused after that.
	 */
	public static AramDialog getInstance() {
		if (mInstance == null) {
			mInstance = new AramDialog();
		}

		return mInstance;
	}

	/**
	 * Passing null dismisses and clears the current dialog without setting a new one.
	 */
	public Dialog setDialog(Dialog dialog) {
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				Log.e("DIALOG", e.toString(), e);
			}
			mDialog = null;
		}
		mDialog = dialog;
		return mDialog;
	}

	public void dismissDialog() {
		if (mDialog != null) {
			// The reference is kept after dismissing, so a later setDialog dismisses it once more
			// before replacing it.
			mDialog.dismiss();
		}
	}

	public Dialog showDialog(Dialog dialog) {

		setDialog(dialog);
		try {
			dialog.show();
		} catch (Exception e) {
			Log.e("DIALOG", e.toString(), e);
			if (mDialog != null) {
				try {
					mDialog.dismiss();
				} catch (Exception e1) {
					Log.e("DIALOG", e1.toString(), e1);
				}
			}
			mDialog = null;
		}
		// Returns the argument even when showing failed and the tracked dialog was cleared.
		return dialog;
	}
}
