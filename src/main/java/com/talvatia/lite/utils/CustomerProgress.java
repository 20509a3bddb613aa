/*
 * Supplies the customer progress bar, choosing one of four drawables by two flags:
 * Utils.USE_HORIZONTAL picks the horizontal or other variant, and running type 0 picks skin while
 * any other type picks hair.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;

public class CustomerProgress extends AramProgress {

	public CustomerProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomerProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerProgress(Context context) {
		super(context);
	}
	
	@Override
	protected int getProgressResourceId() {
		if(isInEditMode()) {
			return R.drawable.progressbar_customer_horizontal_skin;
		}
		int value = 0;
		// For example, horizontal with running type 2 gives progressbar_customer_horizontal_hair.
		if (Utils.USE_HORIZONTAL) {
			if (ConnectActivity.getRunningType(getContext()) == 0) {
				value = R.drawable.progressbar_customer_horizontal_skin;
			} else {
				value = R.drawable.progressbar_customer_horizontal_hair;
			}
		} else {
			if (ConnectActivity.getRunningType(getContext()) == 0) {
				value = R.drawable.progressbar_customer_skin;
			} else {
				value = R.drawable.progressbar_customer_hair;
			}
		}
		return value;
	}
}
