/*
 * Base for result panels: subclasses expose their ResultView, take a result object, a diff array
 * and a date string through setUserData, and report the current date back.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ResultLayout extends LinearLayout {

	public ResultLayout(Context context) {
		super(context);
	}

	public ResultLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public abstract ResultView getResultView();
	public abstract void setUserData(JSONObject result, JSONArray diff_json, String current_date);
	public abstract String getCurrentDate();

}
