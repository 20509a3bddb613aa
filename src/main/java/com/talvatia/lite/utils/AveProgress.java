/*
 * Supplies the average-value progress bar, choosing between horizontal and non-horizontal ave
 * drawables by Utils.USE_HORIZONTAL. The layout preview always gets the horizontal one.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.solutionist.R;

public class AveProgress extends AramProgress {

	public AveProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AveProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AveProgress(Context context) {
		super(context);
	}

	@Override
	protected int getProgressResourceId() {
		// Gives the editor preview a fixed drawable without reading the app's settings.
		if (isInEditMode()) {
			return R.drawable.progressbar_ave_horizontal;
		}
		if (Utils.USE_HORIZONTAL) {
			return R.drawable.progressbar_ave_horizontal;
		} else {
			return R.drawable.progressbar_ave;
		}
	}
}
