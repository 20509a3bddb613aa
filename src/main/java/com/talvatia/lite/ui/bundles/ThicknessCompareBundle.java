/*
 * Presents a stored hair-thickness result on the compare screen. It shows the stored thickness in
 * millimetres, maps the stored score to a level and builds the result text from mode, score, lens
 * type and skin type. The lens type follows ConnectActivity's running type, and no original,
 * diagnosis or 3D file names are supplied.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ThicknessCompareBundle extends HairCompareBundle {
	private final String TAG = getClass().getSimpleName();

	private double mLastThickness = 0d;

	public ThicknessCompareBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	protected String getResultStringByStar(int star) {
		String mode = getMode();
		int score = getResultValue();
		int type = Integer.parseInt(getLenseType());
		int skin_type = SharedData.getInstance().getSkinTypeValue(getActivity());

		String result = new ResultStringUtil(getActivity()).getResultBody(mode, score, type, skin_type);

		Log.v("PP", "getResultValue() : " + getResultValue() + ", str : " + result);

		return result;
	}

	@Override
	public int getLayout() {
		int layout = super.getLayout();

		// Logs the resource name of the superclass layout; getResourceName throws if the id is not
		// a known resource.
		Log.v("LA", "idName : " + getActivity().getResources().getResourceName(layout));

		return layout;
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
			// The sub-result row is hidden when both thickness and score are zero, and shown with
			// three decimals otherwise.
			if (mLastThickness == 0 && getResultValue() == 0) {
				mResult.setText("");
				mResult.setVisibility(View.GONE);
			} else {
				mResult.setText(String.format(Locale.ENGLISH, "%.3f mm", (double) (mLastThickness*1000/1000)));
				mResult.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void initView(final View v) {
		super.initView(v);

	}

	@Override
	protected void setExternResultValue(double dbExternValue) {
		super.setExternResultValue(dbExternValue);
		// Keeps the value so refreshResultDescription can show it in millimetres.
		mLastThickness = dbExternValue;
	}

	@Override
	public int getCurrentModeLevel() {
		HairConverter converter = new HairConverter();
		converter.setMode(getMode());

		// A score of zero or below returns level 0; positive scores use HairConverter's static
		// score-to-level mapping.
		int score = getResultValue();
		if (score > 0) {
			return HairConverter.getLevelFromScore(score);
		}

		return 0;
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
	protected Method getCurrentModelLevelMethod() {
		return null;
	}

	@Override
	public String getLenseType() {
		// Type 1 maps to "202", type 2 to "203", and any other value falls back to "202";
		// getResultStringByStar parses this string as an integer.
		int type = ConnectActivity.getRunningType(getActivity());
		if (type == 1) {
			return "202";
		} else if (type == 2) {
			return "203";
		}
		return "202";
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}
}
