package com.talvatia.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * One stroke. It draws its own path, and each new piece of the stroke is also drawn once into the
 * capture canvas shared by the group, so the capture keeps the stroke after this view is removed.
 */
public class GestureNew extends View {

	private final Path mPath = new Path();

	private final Paint mPaint = new Paint();

	private Canvas mCaptureCanvas = null;

	private float mLastX;
	private float mLastY;

	public GestureNew(Context context) {
		super(context);

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setCaptureCanvas(Canvas canvas) {
		mCaptureCanvas = canvas;
	}

	public void setGestureColor(int color) {
		mPaint.setColor(color);
	}

	public void setGestureStrokeWidth(float width) {
		mPaint.setStrokeWidth(width);
	}

	/**
	 * ACTION_DOWN starts the path, ACTION_MOVE extends it through every point of the event,
	 * history included. Other actions are ignored.
	 */
	public boolean processEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(event.getX(), event.getY());
			mPath.lineTo(event.getX(), event.getY());
			mLastX = event.getX();
			mLastY = event.getY();
			if (mCaptureCanvas != null) {
				mCaptureCanvas.drawPoint(mLastX, mLastY, mPaint);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			lineTo(event.getX(), event.getY());
			invalidate();
			return true;
		}
		return false;
	}

	private void lineTo(float x, float y) {
		mPath.lineTo(x, y);
		if (mCaptureCanvas != null) {
			mCaptureCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
		}
		mLastX = x;
		mLastY = y;
	}

	/**
	 * Drops the path from this view. What was drawn into the capture canvas stays there. The flag
	 * is accepted for the callers, and the stroke goes at once either way.
	 */
	public void clear(boolean animated) {
		mPath.reset();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mPaint);
	}

}
