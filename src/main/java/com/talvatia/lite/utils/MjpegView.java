package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the live preview. drawImage is called on the camera's stream thread with each JPEG frame;
 * the frame is decoded there and drawn, scaled to the view, on the next draw.
 */
public class MjpegView extends View {
	private volatile Bitmap mFrame = null;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mDst = new Rect();

	public MjpegView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * May be called from any thread. A frame that does not decode is skipped and the last one
	 * stays shown.
	 */
	public void drawImage(byte[] jpeg) {
		if (jpeg == null) {
			return;
		}
		Bitmap bitmap = Utils.decodeByteArray(jpeg, 0, jpeg.length);
		if (bitmap == null) {
			return;
		}
		mFrame = bitmap;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap frame = mFrame;
		if (frame != null) {
			mDst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(frame, null, mDst, mPaint);
		}
	}
}
