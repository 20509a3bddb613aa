/*
 * Sizes this image view to a quarter of the default display's width and height and ignores the
 * measure specs from the parent. For example, a 1080×1920 display gives a 270×480 view.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class FitImageView extends ImageView {
	public FitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public FitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FitImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();	 
		// Integer division drops any remainder, so a width of 1081 still gives 270.
		setMeasuredDimension(width / 4, height / 4);
	}
}
