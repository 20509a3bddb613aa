/*
 * Holds one GestureNew child view per stroke and routes touch events to them: a down event creates
 * and adds a new child set up from the pallet, or red and width 7 without one, and the shared
 * capture canvas, and later move events go to the most recently added child. The capture bitmap is
 * made at first layout at the view's size, and clear replaces it with a fresh transparent one.
 */
package com.talvatia.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.talvatia.lite.utils.Log;

public class GestureGroup extends RelativeLayout {

	private Bitmap mCaptureBitmap = null;

	private Canvas mCaptureCanvas = null;
	
	private Pallet mPallet = null;
	
	public GestureGroup(Context context) {
		super(context);
	}
	
	public GestureGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GestureGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
		// Only the first layout creates the bitmap, so a later change of view size does not resize
		// it; Bitmap.createBitmap rejects a zero width or height.
		if (mCaptureBitmap == null) {
			makeCaptureBitmap(getWidth(), getHeight());
		}
		
		this.setDrawingCacheEnabled(true);
	}
	

	private void makeCaptureBitmap(int width, int height) {
		try {
			mCaptureBitmap = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("TAG", "width : " + width + ", height : " + height);
		mCaptureBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		mCaptureCanvas = new Canvas(mCaptureBitmap);
		mCaptureCanvas.drawARGB(0, 0, 0, 0);
	}

	public void touchEvent(MotionEvent event, boolean penMode) {

		processEvent(event, penMode);
	}

	private boolean processEvent(MotionEvent event, boolean penMode) {

		// Only down and move are handled; up and cancel return false and reach no child.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			touchDown(event, penMode);
			return true;
		case MotionEvent.ACTION_MOVE:
			touchMove(event);
			return true;

		}
		return false;
	}

	private void touchDown(MotionEvent event, boolean penMode) {
		GestureNew gn = new GestureNew(getContext());
		gn.setCaptureCanvas(mCaptureCanvas);

		int color = Color.RED;
		if(mPallet != null) {
			color = mPallet.getPenColor();
		}
		
		int width = 7;
		if(mPallet != null) {
			width = mPallet.getPenScale();
		}
		
		// brush
		if(!penMode) {
			// Brush mode keeps the RGB and sets alpha to 0x55 for a see-through stroke, so red
			// 0xFFFF0000 becomes 0x55FF0000; pen mode forces full alpha.
			color &= 0xffffff;
			color |= 0x55000000;
		} else {
			color |= 0xff000000;
		}
		
		gn.setGestureColor(color);
		gn.setGestureStrokeWidth(width);
		gn.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(gn);
		gn.processEvent(event);
	}

	private void touchMove(MotionEvent event) {
		// Relies on an earlier down event having added a child; with no children getChildAt
		// returns null.
		GestureNew gn = (GestureNew) getChildAt(getChildCount() - 1);
		gn.processEvent(event);
	}

	public void clear(int colorIndex) {

		GestureNew gn = (GestureNew) getChildAt(getChildCount() - 1);
		if (gn != null) {
			gn.clear(false);
			removeView(gn);
		}
	}
	/**
	 * Clears and removes every stroke, then swaps in a new blank bitmap of the same size; strokes
	 * added later get the new canvas in touchDown.
	 */
	public void clear() {
		
		GestureNew gn = null;
		for (int i = 0; i < getChildCount(); i++) {
		
			gn = (GestureNew) getChildAt(i);
			gn.clear(false);
			
		}
		removeAllViews();
		
		if(mCaptureBitmap != null) {
			makeCaptureBitmap(mCaptureBitmap.getWidth(), mCaptureBitmap.getHeight());
		}
	}
	
	public void erase() {
		
		if(getChildCount() == 0) {
			return;
		}
		removeViewAt(getChildCount() - 1);
	}

	public void setPallet(Pallet pallet) {
		mPallet = pallet;
	}
	
	public Canvas getCaptureCanvas() {
		return mCaptureCanvas;
	}

	public Bitmap getCaptureBitmap() {
		return mCaptureBitmap;
	}

}
