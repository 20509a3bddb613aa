/*
 * All state lives in mMatrix. fitToView resets it to a centred fit and records the fitted scale.
 * The gesture listener then stacks pans and zooms onto that matrix in screen coordinates. The zoom
 * limits read mFitScale, so they only hold once a layout with a real size has run fitToView. The
 * activity closes straight away when the extra is missing or the file cannot be decoded.
 */
package com.talvatia.lite.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.talvatia.lite.utils.Utils;

/**
 * Shows the image file named by the "FILE_NAME" extra, fitted to the screen. Two fingers zoom in
 * and out around the point between them and move the image along.
 */
public class ZoomImageActivity extends WakeLockActivity {
	/**
	 * Upper limit on zoom, as a multiple of the fitted scale: with a fitted scale of 0.5, the
	 * image can grow to 2.5.
	 */
	private static final float MAX_ZOOM = 5f;

	private ImageView mImageView;
	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	/**
	 * Set by fitToView. It stays 1 until the first layout with a non-zero size.
	 */
	private float mFitScale = 1f;
	/**
	 * Focus point of the previous scale event. The gap to the current focus pans the image, so it
	 * follows the fingers.
	 */
	private float mLastFocusX, mLastFocusY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImageView = new ImageView(this);
		mImageView.setBackgroundColor(Color.BLACK);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		setContentView(mImageView);

		String file = getIntent().getStringExtra("FILE_NAME");
		if (file != null) {
			mBitmap = Utils.decodeFile(file);
		}
		if (mBitmap == null) {
			finish();
			return;
		}
		mImageView.setImageBitmap(mBitmap);

		mImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Only a change of size refits. Layout passes that merely move the view keep the
				// user's zoom.
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					fitToView();
				}
			}
		});

		final ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				// Seeding the last focus here makes the first onScale pan by zero instead of by a
				// stale distance.
				mLastFocusX = d.getFocusX();
				mLastFocusY = d.getFocusY();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float current = getCurrentScale();
				float factor = d.getScaleFactor();
				// Keep the zoom between the fitted size and MAX_ZOOM times it
				if (current * factor < mFitScale) factor = mFitScale / current;
				// With a fitted scale of 0.5 the cap is 2.5: a current scale of 2 and a factor of
				// 1.5 would give 3, so the factor becomes 1.25.
				if (current * factor > mFitScale * MAX_ZOOM) factor = mFitScale * MAX_ZOOM / current;

				// Panning comes first, so the scale pivots on the focus after the image has moved
				// with it.
				mMatrix.postTranslate(d.getFocusX() - mLastFocusX, d.getFocusY() - mLastFocusY);
				mMatrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				mLastFocusX = d.getFocusX();
				mLastFocusY = d.getFocusY();
				mImageView.setImageMatrix(mMatrix);
				return true;
			}

			// The 1.01 margin counts a scale within 1% of the fit as the fit, which absorbs float
			// drift from the clamps.
			@Override
			public void onScaleEnd(ScaleGestureDetector d) {
				// Back at the fitted size the image is centred again
				if (getCurrentScale() <= mFitScale * 1.01f) fitToView();
			}
		});

		mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Every touch is consumed, so the detector sees the whole gesture; single-finger
				// moves have no effect.
				return true;
			}
		});
	}

	private float getCurrentScale() {
		// MSCALE_X equals the overall scale, because only uniform scales and translations are ever
		// applied to the matrix.
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void fitToView() {
		int width = mImageView.getWidth();
		int height = mImageView.getHeight();
		// Before the first layout the size is zero; the layout listener calls back once a size
		// exists.
		if (width == 0 || height == 0 || mBitmap == null) return;

		// CENTER keeps the aspect ratio: a 2000x1000 bitmap in a 1000x1000 view scales by 0.5 and
		// is shifted 250 down.
		mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
				new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		mFitScale = getCurrentScale();
		mImageView.setImageMatrix(mMatrix);
	}
}
