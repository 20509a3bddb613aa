package com.talvatia.lite.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.talvatia.lite.ui.bundles.ThicknessBundle;

/**
 * Base of the thickness measuring views (GestureView202/203, OneGestureView202/203). Each subclass
 * takes the image with initBitmap, shows its guide lines with show, follows the touches given to
 * processTouch and reports through the listener when doMeasure runs.
 */
public abstract class GestureView extends AppCompatImageView {

	public GestureView(Context context) {
		super(context);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void initBitmap(Bitmap bitmap, ThicknessBundle.ThicknessListener listener);

	public abstract void show(Point start, Point end);

	public abstract void processTouch(MotionEvent event);

	public abstract void doMeasure();

	public abstract void setHelperView(View view);
}
