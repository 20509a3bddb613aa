/*
 * Provides a base progress widget that inflates the shared aram_progress layout. It fills the bar
 * with a drawable chosen by the subclass and shows a text label beside it. Callers set the bar
 * value and the label together, animating the bar through Utils.setProgress only when smooth is
 * asked for and the device is not a phone.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.lite.activity.WakeLockActivity;
import com.talvatia.lite.solutionist.R;

abstract public class AramProgress extends RelativeLayout {
	private ProgressBar mProgressBar = null;
	private TextView mTextView = null;

	public AramProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public AramProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AramProgress(Context context) {
		super(context);
		init();
	}

	/**
	 * Skipped in the layout editor, so there both fields stay null.
	 */
	private void init() {
		if(isInEditMode()) {
			return;
		}
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.aram_progress, null);
		addView(layout);
		mProgressBar = (ProgressBar) findViewById(R.id.percent_progress);
		// getProgressResourceId is called from the constructor, before subclass fields are
		// initialised, so implementations must not depend on their own instance state.
		Drawable drawableProgress = getResources().getDrawable(getProgressResourceId());
		mProgressBar.setProgressDrawable(drawableProgress);
		mTextView = (TextView) findViewById(R.id.percent_text);
		if(mTextView != null) {
			mTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Must return a drawable resource id usable as a ProgressBar progress drawable.
	 */
	abstract protected int getProgressResourceId();
	
	//if you want pass integer to setText, value parameter is used.
	//but you can pass string to setText with str
	public void setProgress(int value, boolean smooth) {
		// On phones, or when smooth is false, the bar jumps straight to the value.
		if (smooth && !WakeLockActivity.isPhone(getContext())) {
			Utils.setProgress(mProgressBar, value);
		} else {
			mProgressBar.setProgress(value);
		}
		Log.v("PR", "setProgress, value : " + value);
		// The label shows the bare number, such as "42" for 42.
		mTextView.setText(value + "");
	}
	
	/**
	 * The bar takes value while the label shows str, so the text can differ from the number, such
	 * as a formatted percentage.
	 */
	public void setProgress(int value, String str, boolean smooth) {
		if (smooth && !WakeLockActivity.isPhone(getContext())) {
			Utils.setProgress(mProgressBar, value);
		} else {
			mProgressBar.setProgress(value);
		}
		Log.v("PR", "setProgress, str : " + str);
		mTextView.setText(str);
	}
}
