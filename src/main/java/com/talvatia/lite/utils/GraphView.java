/*
 * Draws an age graph on top of the ImageView's own content. It lays out a 0–100 percent scale and
 * age ticks for 10 to 80, then lets subclasses supply the standard curve and the customer's value.
 * A seed value can be stored for subclasses to read through getSeedValue.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.SharedData;

/**
 * Graph of standard values by age, with the customer's value marked at the customer's age
 */
abstract public class GraphView extends ImageView {
	/**
	 * -1 means no seed has been set; subclasses decide how to treat it.
	 */
	private int mSeedValue = -1;

	public GraphView(Context context) {
		super(context);
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSeedValue(int value) {
		mSeedValue = value;
	}

	protected int getSeedValue() {
		return mSeedValue;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// Before layout, when the width is still 0, nothing extra is drawn.
		if (width <= 0)
			return;

		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(12f);
		textPaint.setSubpixelText(true);

		Paint dashPaint = new Paint();
		dashPaint.setColor(Color.WHITE);
		dashPaint.setStyle(Style.STROKE);
		dashPaint
				.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 0));

		// With height 240 and width 270, unitHeight is 10 and unitX is 30.
		int unitHeight = height / 24;
		int unitX = width / 9;

		int graphTop = unitHeight * 2;
		int graphBottom = height - graphTop;
		float top = graphTop - textPaint.getTextSize();
		float bottom = graphBottom - textPaint.getTextSize();
		float right = width - 30;
		float left = 30;

		int yOffset = 0;

		// Eleven labels from 100 down to 0 are placed at graphTop times 1 to 11; with graphTop 20
		// they sit at y 20 to 220. The 0 row gets no dashed line.
		for (int percent = 100; percent >= 0; percent -= 10) {
			yOffset++;
			String percentValue = String.format("%3d", percent);
			canvas.drawText(percentValue, 0, graphTop * yOffset, textPaint);
			if (percent != 0) {
				canvas.drawLine(left, graphTop * yOffset, width, graphTop
						* yOffset, dashPaint);
			}
		}

		canvas.drawLine(left, top, left, bottom, textPaint);
		canvas.drawLine(left, bottom, right, bottom, textPaint);

		// Pixels per percent: with bottom 208 and graphTop 20 this is 1.88, so a value v sits at
		// 20 + (100 − v) × 1.88, giving 100 at y 20 and 0 at y 208.
		float gab = ((int) bottom - graphTop) / 100f;
		
		// node
		int ageValue = 0;
		// The editor preview uses skin type 0 instead of reading the shared data.
		int skinType = isInEditMode() ? 0 : SharedData.getInstance().getSkinTypeValue(getContext());
		// Eight ticks, for ages 10 to 80, at x = unitX × 1 to 8, which is 30 to 240 when unitX is
		// 30.
		for (int age = 10, i=0; age < 90; age += 10, i++) {
			float add = 0;
			// every other label is shifted down so neighbouring labels don't overlap
			if(i%2 != 0) {
				add = textPaint.getTextSize();
			}
			int pos = (unitX * ++ageValue);
			canvas.drawLine(pos, bottom,
					pos, bottom + unitHeight - textPaint.getTextSize() + add, textPaint);
			canvas.drawText(Utils.getAgeUnit(getContext(), age), pos - textPaint.getTextSize(), bottom + unitHeight + add, textPaint);
			// Each segment joins the previous age's standard to this one, so the first tick has no
			// segment.
			if(age != 10) {
				canvas.drawLine((ageValue - 1) * unitX, graphTop + ((100 - getStandardValue(age - 10, skinType)) * gab),
						pos, graphTop + ((100 - getStandardValue(age, skinType)) * gab), textPaint);
			}
			
			// user node
			if (SharedData.getInstance().getAgeValue() == age) {
				Paint cusNodePaint = new Paint();
				cusNodePaint.setColor(getResources().getColor(
						R.color.color_skin));
				// getCustomerValue is read on the same 0–100 scale as the standard curve, so 70
				// becomes 30 and is drawn 30 × gab below the top.
				int custom = 100 - getCustomerValue();
				float pos2 = pos;
				float pos3 = graphTop + (gab * custom);
				Log.v("GG", "custom : " + custom + ", gab * custom : " + (gab * custom) + ", graphTop + (gab * custom) : " + pos3);
				canvas.drawCircle(pos2, pos3, 10, cusNodePaint);
			}
		}
	}
	
	/**
	 * Must return a percentage from 0 to 100 for the given age and skin type.
	 */
	protected abstract int getStandardValue(int age, int skinType);
	protected abstract int getCustomerValue();
}
