/*
 * Draws a circular progress ring behind a TextView's text. The whole circle is drawn in light
 * grey, then a coloured arc from twelve o'clock grows clockwise in proportion to the progress.
 * Running types 1 and 2 switch the text to the hair colour.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;

public class CircleView extends TextView {
	
	private float mProgress = 0;

	public CircleView(Context context) {
		super(context);
		initTextColor(context);
	}
	
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTextColor(context);
	}
	
	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTextColor(context);
	}
	
	private void initTextColor(Context context) {
		if(isInEditMode()) {
			return;
		}
		// Other running types keep the text colour from XML or the theme.
		int type = ConnectActivity.getRunningType(context);
		if (type == 1 || type == 2) {
			setTextColor(getResources().getColor(R.color.color_hair));
		}
	}

	/**
	 * Only stores the value; the ring changes on the next onDraw.
	 */
	public void setProgress(float progress) {
		mProgress = progress;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int stroke = 3;
		// Inset by the stroke width so the 3-pixel line is not clipped at the view's edges.
		RectF rectf = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		
		Paint graayPaint = new Paint();
		graayPaint.setColor(Color.rgb(238, 238, 238));
		graayPaint.setStyle(Paint.Style.STROKE);
		graayPaint.setAntiAlias(true);
		graayPaint.setStrokeWidth(stroke);
		// A sweep of 360 draws a full circle whatever the start angle, so this grey track is
		// always a complete ring.
		canvas.drawArc(rectf, 0 + (mProgress * 3.6f), 360, false, graayPaint);  
		
		Paint textPaint = new Paint();
		// The progress arc uses the hint text colour, so styling the hint recolours the ring.
		textPaint.setColor(getHintTextColors().getDefaultColor());
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(stroke);
		// Progress is a percentage: 3.6 degrees per unit maps 0–100 to 0–360, so 25 sweeps 90
		// degrees, a quarter turn clockwise from the top.
		canvas.drawArc(rectf, -90, (float) (mProgress * 3.6), false, textPaint);  
	}

}
