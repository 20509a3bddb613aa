/*
 * Lets the user place and drag the two ends of a line over a background bitmap, drawing the line
 * and reporting half its length to a ThicknessBundle.ThicknessListener. Touches arrive through
 * processTouch. A press either grabs an existing end or starts a new zero-length line, and each
 * move updates the held end, redraws, and reports the length. While a helper view is set, each
 * press and move copies a 180 by 120 crop of this view's drawing cache around the finger into that
 * view, and releasing the touch clears it.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talvatia.lite.ui.bundles.ThicknessBundle;
import com.talvatia.lite.utils.Log;

public class StrokeView extends ImageView {
    private Point mFirstTouch = null;
    private Point mSecondTouch = null;
    
    private static final int STROKE_VIEW_HELPER_SIZE_X = 180;
    private static final int STROKE_VIEW_HELPER_SIZE_Y = 120;
    private Paint mPaint = null;
    private Paint mDotPaint = null;

    private ThicknessBundle.ThicknessListener mThicknessListener = null;
    private Bitmap mBackgroundBitmap = null;
    private View mHelperView = null;
    
    /**
     * Event time of the last press or move. A press that comes within 300 ms of it is dropped.
     */
    private long mSecondTouchTime = 0;
    /**
     * Says which end a move drags: 1 is the first end, 2 the second, and 0 the second end of a
     * freshly started line.
     */
    private int mTouchHolder = 0;

    public StrokeView(Context context) {
        super(context);
        init();
    }

    public StrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public StrokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(3);

        mDotPaint = new Paint();
        mDotPaint.setColor(Color.RED);
    }
    
    /**
     * Without a listener, moves still redraw but report no length.
     */
    public void initBitmap(Bitmap bitmap, ThicknessBundle.ThicknessListener listener) {
        mBackgroundBitmap = bitmap;
        setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
        mThicknessListener = listener;
    }
    
    @Override
    public void setVisibility(int visibility) {
        // The helper view is shown and hidden together with this view.
        super.setVisibility(visibility);
        if (mHelperView != null) {
            mHelperView.setVisibility(visibility);
        }
    }

    public void setHelperView(View view) {
        mHelperView = view;
    }
    
    public boolean isFill() {
        if (mFirstTouch == null || mSecondTouch == null) {
            return false;
        }
        return true;
    }
    
    public void clear() {
        mFirstTouch = null;
        mSecondTouch = null;
        invalidate();
    }
    
    public void processTouch(MotionEvent event) {
        Point touch = new Point((int)event.getX(), (int)event.getY());

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mSecondTouch != null) {
                // ignore a new touch that follows the last one too quickly
                if (event.getEventTime() - mSecondTouchTime < 300) {
                    break;
                }
                // Each end owns a 120 by 120 box centered on it. The first end is tested first, so
                // it wins where the boxes overlap. For example, a first end at (100,100) covers x
                // and y from 40 to 159, so a press at (150,130) sets the holder to 1.
                Rect r1 = new Rect(mFirstTouch.x - 60, mFirstTouch.y - 60, mFirstTouch.x + 60, mFirstTouch.y + 60);
                Rect r2 = new Rect(mSecondTouch.x - 60, mSecondTouch.y - 60, mSecondTouch.x + 60, mSecondTouch.y + 60);
                if (r1.contains(touch.x, touch.y)) {
                    mTouchHolder = 1;
                } else if (r2.contains(touch.x, touch.y)) {
                    mTouchHolder = 2;
                } else {
                    mTouchHolder = 0;
                    // A press away from both ends starts over, with both ends on one Point. A
                    // later move replaces one of them with a new Point.
                    mSecondTouch = mFirstTouch = touch;
                }
            } else {
                mSecondTouch = mFirstTouch = touch;
            }
            mSecondTouchTime = event.getEventTime();
            invalidate();
            // A press updates the helper view but reports no length; only moves call
            // measurelength.
            onActionMove(event);
            break;
        case MotionEvent.ACTION_MOVE:
            switch (mTouchHolder) {
            case 0:
                mSecondTouch = touch;
                break;
            case 1:
                mFirstTouch = touch;
                break;
            case 2:
                mSecondTouch = touch;
                break;
            }
            mSecondTouchTime = event.getEventTime();
            measurelength();
            invalidate();

            onActionMove(event);
            break;
        case MotionEvent.ACTION_UP:
            if (mHelperView != null) {
                mHelperView.setBackgroundDrawable(null);
            }
            mTouchHolder = 0;
            break;
        }
    }
    
    private void onActionMove(MotionEvent event) {
        if (mHelperView == null) {
            return;
        }
        
        setDrawingCacheEnabled(true);
        Bitmap bm = getDrawingCache();
        if (bm != null) {
            Log.v("Gesture", "bm : " + bm.getWidth()+", height : " + bm.getHeight() + ", mHelperView.getWidth : "  + mHelperView.getWidth() + ", height : " + mHelperView.getHeight());
            // Centers the crop on the finger by backing off half the helper size, 90 and 60, then
            // clamping at 0.
            int x = Math.max((int) event.getX() - 90, 0);
            int y = Math.max((int) event.getY() - 60, 0);
            
            // Near the right edge the crop is moved to end there. For example, a width of 720 and
            // a touch at x 700 give x 610, leaving only 110 columns, so x becomes 540.
            if (getWidth() - x < 180) {
                x = getWidth() - 180;
            }
    
            // When fewer than 120 rows remain below y, the crop is moved to end at the bottom
            // edge.
            if (getHeight() - y < 120) {
                y = getHeight() - 120;
            }
            
            Bitmap result = Bitmap.createBitmap(bm, x, y, STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
            mHelperView.setBackgroundDrawable(new BitmapDrawable(result));
        }
        setDrawingCacheEnabled(false);

        if (bm != null) {
            bm.recycle();
        }
    }
    
    private void measurelength() {
        if (mThicknessListener != null) {
            doMeasure();
        }
    }
    
    /**
     * Needs a listener and both ends set, since it uses all three.
     */
    public void doMeasure() {
        mThicknessListener.onMeasurement(getLength(mFirstTouch, mSecondTouch), false, mFirstTouch, mSecondTouch);
    }

    private double getLength(Point first, Point second) {
        // Returns half the straight-line distance between the ends. For example, (0,0) and (60,80)
        // are 100 apart, which is reported as 50.
        return (Math.sqrt(Math.pow(Math.abs(first.x - second.x), 2) + Math.pow(Math.abs(first.y - second.y), 2)))/2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once a first end exists, draws the green line and a red dot of radius 1 at each end over
        // the background.
        if (mFirstTouch != null) {
            canvas.drawLine(mFirstTouch.x, mFirstTouch.y, mSecondTouch.x, mSecondTouch.y, mPaint);
            canvas.drawCircle(mFirstTouch.x, mFirstTouch.y, 1, mDotPaint);
            canvas.drawCircle(mSecondTouch.x, mSecondTouch.y, 1, mDotPaint);
        }
    }
}
