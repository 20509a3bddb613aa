/*
 * Runs the hair-thickness measurement and turns it into a stored diagnosis result. runDiagnosis
 * checks that the captured original image exists, then opens a dialog whose NewThicknessView loads
 * that image and reports each measurement to mThicknessListener. The listener scales the raw
 * distance by a per-lens ratio and keeps the latest thickness and endpoints. Pressing OK commits
 * the endpoints, converts the thickness to a score, saves the view's drawing cache as the
 * diagnosis JPEG and refreshes the result UI. Subclasses supply the gesture view id and the
 * fallback ratio, and the auto/manual choice is kept in the USE_AUTO_THICKNESS preference.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.lens202.Thickness202Bundle;
import com.talvatia.lite.ui.bundles.lens203.Thickness203Bundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.talvatia.lite.widget.NewThicknessView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThicknessBundle extends HairDiagnosisBundle {
	private final String TAG = getClass().getSimpleName();
	private static final boolean USE_CALIBRATION = true;

	private AlertDialog mDialog = null;
	/**
	 * Endpoints accepted with OK; tv.show receives them so the next dialog redraws the last
	 * accepted measurement.
	 */
	private Point mLeft = null;
	private Point mRight = null;
	/**
	 * Endpoints from the latest listener callback, copied into mLeft/mRight only when OK is
	 * pressed, so Cancel discards them.
	 */
	private Point mLeftTemp = null;
	private Point mRightTemp = null;
	/**
	 * True from onPreExecute until the dialog is shown, so a second runDiagnosis while the image
	 * is still loading returns early.
	 */
	private boolean mIsShowDialog = false;
	/**
	 * Scaled thickness in millimetres, displayed with "%.3f mm"; times 1000 it gives micrometres
	 * for the score.
	 */
	private double mLastThickness = 0d;
	/**
	 * Label inside the dialog that the listener updates live; it is assigned in doInBackground
	 * before any measurement can arrive.
	 */
	private TextView mHairThickness = null;

	public interface ThicknessListener {
		void onMeasurement(double dbThickness, boolean bSetData, Point left, Point right);
	}

	public ThicknessBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	protected String getResultStringByStar(int star) {
		String mode = getMode();
		int score = getResultValue();
		// getLenseType must return a numeric string such as "202", or parseInt throws
		// NumberFormatException.
		int type = Integer.parseInt(getLenseType());
		int skin_type = SharedData.getInstance().getSkinTypeValue(getActivity());

		String result = new ResultStringUtil(getActivity()).getResultBody(mode, score, type, skin_type);

		Log.v("PP", "getResultValue() : " + getResultValue() + ", str : " + result);

		return result;
	}

	@Override
	public String getDiagnosisModeName(final Context context) {
		return context.getString(R.string.HairThickness);
	}

	@Override
	protected void refreshResultDescription() {
		super.refreshResultDescription();

		TextView mResult = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
		if (null != mResult){
			// Both values zero means nothing has been measured yet, so the text is cleared instead
			// of showing 0.000 mm.
			if (mLastThickness == 0 && getResultValue() == 0) {
				mResult.setText("");
			} else {
				// Multiplying and then dividing by 1000 leaves the value unchanged; %.3f rounds
				// it, so 0.0814 is shown as "0.081 mm".
				mResult.setText(String.format(Locale.ENGLISH, "%.3f mm", (double) (mLastThickness*1000/1000)));
			}
		}
	}

	@Override
	protected void initView(final View v) {
		super.initView(v);

		notUseCompare();

		final TextView btnEffect = (TextView) v.findViewById(R.id.toggle_effect);
		if(null != btnEffect) {
			btnEffect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the current mode (auto when unset), labels the button with the
					// opposite mode and stores that mode; the dialog reads the preference only
					// when it is next built.
					boolean bIsAuto = LitePreference.getBoolean(getActivity(), "USE_AUTO_THICKNESS", true);
					((TextView)v).setText(getString(bIsAuto ? R.string.Manual : R.string.Auto));
					LitePreference.setBoolean(getActivity(), "USE_AUTO_THICKNESS", !bIsAuto);
				}
			});
		}
	}

	@Override
	protected void refreshEffectBtn() {
		View view = getView().findViewById(R.id.toggle_effect);
		if (null != view) {
			// In history mode the toggle is hidden, because only a stored result is shown.
			if (CameraData.getInstance().isHistoryMode()) {
				view.setVisibility(View.GONE);
			} else {
				if (view.getVisibility() != View.VISIBLE) {
					view.setVisibility(View.VISIBLE);
				}
			}

			// Stays -1 if the customer JSON has no skin_type, which leads to the preference branch
			// below.
			int skin_type = -1;

			if (this.getCustomerInfo() == null) {
				skin_type = SharedData.getInstance().getSkinTypeValue(getActivity());
			} else {
				JSONObject info = this.getCustomerInfo();
				try {
					skin_type = info.getInt("skin_type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Skin type 2 always uses manual measuring and hides the toggle; showThicknessDialog
			// applies the same rule when it picks the view mode.
			if (skin_type == 2) {
				((TextView) view).setText(getString(R.string.Manual));
				view.setVisibility(View.GONE);
			} else {
				boolean bIsAuto = LitePreference.getBoolean(getActivity(), "USE_AUTO_THICKNESS", true);
				((TextView) view).setText(getString(bIsAuto ? R.string.Auto : R.string.Manual));
			}
		}
	}

	@Override
	protected void startPreview() {
		// Asks the camera for the lens-specific magnification calibration variable (for example
		// "GET_VAR:HAIR202_MAGCAL") before the preview starts, but only when a camera instance
		// exists.
		if (USE_CALIBRATION) {
			LiteCamera camera = CameraData.getInstance().getCameraInstance();
			if (camera != null)
				camera.doQuery("GET_VAR:HAIR" + getLenseType() + "_MAGCAL", false);
		}

		super.startPreview();
	}

	@Override
	protected void runDiagnosis() {
		// Without the saved original image there is nothing to measure, so a failure toast is
		// shown and no dialog opens.
		if (!new File(getOrgFileName()).exists()) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
			return;
		}
		showThicknessDialog();
	}

	@Override
	public boolean onShot(byte[] data) {
		// A new shot discards the previous endpoints and result before the base class handles the
		// image.
		clearResultValue();
		return super.onShot(data);
	}

	@Override
	protected void clearResultValue() {
		mLeft = null;
		mRight = null;
		mLeftTemp = null;
		mRightTemp = null;

		super.clearResultValue();
	}

	@Override
	protected void setExternResultValue(double dbExternValue) {
		super.setExternResultValue(dbExternValue);
		// Keeps the value so refreshResultDescription can show it, including when the value is set
		// from outside the dialog.
		mLastThickness = dbExternValue;
	}

	/**
	 * Receives every measurement from the NewThicknessView while the dialog is open and updates
	 * only the temporary state and the live label.
	 */
	private ThicknessListener mThicknessListener = new ThicknessListener() {
		private static final double DBMPP_1_DEAFULT = 0.002000d; // 2um
		private static final double DBMPP_2_DEAFULT = 0.0025d; // 2.5um

		private double getDbmpp1() {
			return DBMPP_1_DEAFULT;
		}

		private double getDbmpp2() {
			return DBMPP_2_DEAFULT;
		}

		@Override
		public void onMeasurement(double dbThickness, boolean bSetData, Point left, Point right) {
			// The endpoints are copied into new Point objects; right is read whenever left is
			// non-null.
			if (left != null) {
				mLeftTemp = new Point(left.x, left.y);
				mRightTemp = new Point(right.x, right.y);
			} else {
				mLeftTemp = null;
				mRightTemp = null;
			}

		    // The ratio depends on the concrete lens subclass, and zero (no calibration, or
		    // another subclass) falls back to getDefaultRatio. For example, a distance of 40 with
		    // a ratio of 0.002 gives 0.08 mm.
		    double ratio = 0d;
		    if (ThicknessBundle.this instanceof Thickness202Bundle) {
		        ratio = CameraData.getInstance().getHair202ThicknessRatio();
		    } else if (ThicknessBundle.this instanceof Thickness203Bundle) {
		        ratio = CameraData.getInstance().getHair203ThicknessRatio();
		    }
		    if (ratio == 0) {
		    	ratio = getDefaultRatio();
		    }
		    Log.v("TK", "ratio : " + ratio + ", distance : " + dbThickness);
		    double dbThickness1 = ratio * dbThickness;

			// This value becomes the stored result only in calcThicknessResult, after OK.
			mLastThickness = dbThickness1;
			if (mHairThickness != null) {
				mHairThickness.setText(String.format(Locale.ENGLISH, "%.3f",
						(double) (mLastThickness * 1000d / 1000d)));

				Log.v("TT", "dbThickness : " + dbThickness1);
			}
		}
	};

	private void showThicknessDialog() {
		// Any previous dialog is dismissed first; its dismiss listener also clears the dialog flag
		// in CameraData.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		if (mIsShowDialog == true) {
			return;
		}

		final View view = getActivity().getLayoutInflater().inflate(R.layout.thickness_dialog, null);
		final NewThicknessView tv = (NewThicknessView) view.findViewById(getGestureViewId());
		if(null != tv) {
			int skin_type = -1;
			if (this.getCustomerInfo() == null) {
				skin_type = SharedData.getInstance().getSkinTypeValue(getActivity());
			} else {
				JSONObject info = this.getCustomerInfo();
				try {
					skin_type = info.getInt("skin_type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Skin type 2 forces Stroke mode; otherwise the preference chooses Gesture for auto or
			// Stroke for manual.
			if (skin_type == 2) {
				tv.setMode(NewThicknessView.Mode.Stroke);
			} else {
				boolean bIsAuto = LitePreference.getBoolean(getActivity(), "USE_AUTO_THICKNESS", true);
				tv.setMode(bIsAuto ? NewThicknessView.Mode.Gesture : NewThicknessView.Mode.Stroke);
			}

			tv.setMaxCount(1);
		}

		// The bitmap is decoded in the background behind a progress dialog, and the AlertDialog is
		// built and shown in onPostExecute.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				mIsShowDialog = true;
				Utils.showProgressDialog(getActivity(), getActivity().getString(R.string.Waiting));
			}

			@Override
			protected Object doInBackground(Object... arg0) {
				CameraData.getInstance().setIsDialog(true);
				// Clears the temporary endpoints, so pressing OK without a new measurement sets
				// mLeft and mRight to null.
				mLeftTemp = null;
				mRightTemp = null;
				mHairThickness = (TextView) view.findViewById(R.id.thickness_length);

				RelativeLayout mRelativeLayout = (RelativeLayout) view.findViewById(R.id.layout_helper_view);
				tv.setVisibility(View.VISIBLE);
				tv.setHelperView(mRelativeLayout);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				Bitmap bitmap = Utils.decodeFile(getOrgFileName(), options);
				tv.initBitmap(bitmap, mThicknessListener);

				tv.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						((NewThicknessView)v).processTouch(event);
						return true;
					}
				});

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				Utils.dismissProgressDialog();
				// Redraws the last accepted endpoints; after a new shot both are null.
				tv.show(mLeft, mRight);

				// A layout without the dummy view uses the AlertDialog's own OK and Cancel
				// buttons. A layout with it wires its own density_ok and density_cancel views
				// instead.
				if (view.findViewById(R.id.density_dialog_size_dummy) == null) {
					mDialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.HairThickness)
						.setView(view)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								onDialogOk(tv);
							}
						})
						.setNegativeButton(R.string.Cancel, null)
						.create();
				} else {
					View btnOk = view.findViewById(R.id.density_ok);
					if(null != btnOk) {
						btnOk.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onDialogOk(tv);
							}
						});
					}

					View btnCancel = view.findViewById(R.id.density_cancel);
					if(null != btnCancel) {
						btnCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
					}

					mDialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.HairThickness)
						.setView(view)
						.create();
				}

				// The dialog is not cancelable, so it closes only through OK, Cancel or dismiss;
				// the dismiss listener releases mDialog and CameraData's dialog flag.
				mDialog.setCancelable(false);
				mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						mDialog = null;
						CameraData.getInstance().setIsDialog(false);
					}
				});

				AramDialog.getInstance().showDialog(mDialog);
				// Reset only after the dialog is shown, ending the guard used by
				// showThicknessDialog.
				mIsShowDialog = false;
			}
		}.execute(new Object());
	}

	private void onDialogOk(NewThicknessView view) {
		Log.v("TK", "set onDialogOk");

		// Commits the endpoints from the latest measurement so the next dialog can redraw them.
		mLeft = mLeftTemp;
		mRight = mRightTemp;

		calcThicknessResult(view);

		mDialog.dismiss();

		notifyDiagnosis();
	}

	@Override
	protected Dialog getDiagnosisDialog() {
		return mDialog;
	}

	private void calcThicknessResult(View view) {
		HairConverter converter = new HairConverter();
		converter.setMode("MODE_HAIR_THICKNESS");

		// Micrometres are capped at 75 before scoring; for example, 0.0814 mm gives 81 µm, and the
		// converter receives 75. A score below 1 is raised to 1, so the result value is at least 1
		// after any OK.
		int micrometer = (int) (mLastThickness * 1000);		// to um
		int score = converter.getScore(micrometer > 75 ? 75 : micrometer);
		setResultValue(Math.max(1, score));

		setExternResultValue(mLastThickness);

		// The view's drawing cache is written as the diagnosis JPEG at quality 100 and
		// media-scanned. A write failure is only printed, and the UI refresh below still runs.
		view.buildDrawingCache();
		view.setWillNotDraw(false);
		Bitmap bitmap = view.getDrawingCache();
		view.setWillNotDraw(true);

		try {
			final String path = getDiagFileName();
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			Utils.scanFile(getActivity(), path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These refreshes read the result value and mLastThickness set above, so they must come
		// after setResultValue and setExternResultValue.
		doResultAnimation();

		showDiagImage();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, false);
		refreshDiagnosisBtn();

		View btnCompare = getView().findViewById(R.id.compare_btn);
		if (btnCompare != null)
			btnCompare.setEnabled(true);

		notifyDiagnosis();
		alwaysUseAnalysis();
	}

	/**
	 * Returns 640 divided by the captured image view's width in pixels; a width of 1280 gives 0.5.
	 */
	private double getRatio() {
		double width = getView().findViewById(R.id.captured_image).getWidth();
		Log.v("PP", "width : " + width);
		return 640 / width;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getModeName() {
		return "Thickness";
	}

	@Override
	public String getMode() {
		return "MODE_HAIR_THICKNESS";
	}

	protected String getConstModeName() {
		return "MODE_HAIR_THICKNESS";
	}

	@Override
	public String getJSONKeyName() {
		return "HairThickness";
	}

	@Override
	protected int getLED() {
		return 0;
	}

	/**
	 * Id of the NewThicknessView inside the thickness_dialog layout.
	 */
	protected abstract int getGestureViewId();
	/**
	 * Millimetres per measured unit, used when CameraData reports a ratio of zero for the lens.
	 */
	protected abstract double getDefaultRatio();
}
