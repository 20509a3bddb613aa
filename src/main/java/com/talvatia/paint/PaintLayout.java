/*
 * Connects a toolbar held in a parent view to the GestureGroup found in that same view: the pen
 * button toggles drawing on and off, eight color buttons set the pen color in a Pallet shared with
 * the group, and the remove button clears all strokes. initView must be called first, since it
 * sets the parent view that each lookup goes through and finds the group that most other methods
 * use.
 */
package com.talvatia.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvatia.lite.solutionist.R;

public class PaintLayout extends RelativeLayout implements View.OnClickListener {

	public interface PenModeChangedListener{
		void onPenModeChanged(boolean isPenMode);
	}
	
	
	private Pallet mPallet = null;
	private GestureGroup mGestureGroup = null;
	private View mParentView = null;
	
	private final int SCREEN_NORMAL = 0;
	private final int SCREEN_PEN = 1;
	private final int SCREEN_BRUSH = 2;
	
	/**
	 * Only onClick changes this, toggling between normal and pen; the touch listener reads it on
	 * every event.
	 */
	private int mScreenStatus = SCREEN_NORMAL; 
	
	private PenModeChangedListener mListener;

	public PaintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Shared with the group in initView, so a color click affects each stroke started after
		// it.
		mPallet = new Pallet();
		mPallet.setPenColor(Color.RED);

	}
	
	public void initView(View view, PenModeChangedListener penModeChangedListener) {
		mParentView = view;

		// Needs mParentView set on the line above, because the group is found through it.
		removeAllDraw();
		
		mParentView.findViewById(R.id.btn_penmode).setOnClickListener(this);
	
		mParentView.findViewById(R.id.color_red).setOnClickListener(this);
		mParentView.findViewById(R.id.color_yellow).setOnClickListener(this);
		mParentView.findViewById(R.id.color_green).setOnClickListener(this);
		mParentView.findViewById(R.id.color_cyan).setOnClickListener(this);
		mParentView.findViewById(R.id.color_blue).setOnClickListener(this);
		mParentView.findViewById(R.id.color_pink).setOnClickListener(this);
		mParentView.findViewById(R.id.color_black).setOnClickListener(this);
		mParentView.findViewById(R.id.color_white).setOnClickListener(this);
		
		mParentView.findViewById(R.id.btn_remove).setOnClickListener(this);

		mGestureGroup.setPallet(mPallet);
		
		setPenModeChangedListener(penModeChangedListener);
	}

	public void removeAllDraw() {
		// The group is looked up again from the parent view on each call. clear drops the strokes
		// and the capture bitmap with them, so a save holds no stroke the screen no longer shows.
		mGestureGroup = (GestureGroup) mParentView.findViewById(R.id.gestures_group);
		mGestureGroup.clear();
	}

	public Bitmap getCaptureBitmap() {
		if(mGestureGroup == null) {
			return null;
		}
		return mGestureGroup.getCaptureBitmap();
	}

	private void registerTouchListener() {
		mGestureGroup.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false in normal mode leaves the touch to the view's other handling.
				if (mScreenStatus == SCREEN_NORMAL) {
					return false;
				}

				// penMode is true only in pen mode, which makes GestureGroup draw opaque strokes.
				mGestureGroup.touchEvent(event, mScreenStatus == SCREEN_PEN);
				return true;
			}
		});
	}
	
	public void setPenModeChangedListener(PenModeChangedListener listener) {
		mListener = listener;
	}

	public void setPallet(Pallet pallet) {
		mPallet = pallet;
		// Replaces the pallet in both places so button clicks and new strokes keep using the same
		// one; needs initView first.
		mGestureGroup.setPallet(pallet);
	}
	
	public void clearGesture() {
		if(mGestureGroup != null) {
			mGestureGroup.clear();
		}
	}
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.btn_penmode:
			view.setSelected(!view.isSelected());

			
			if (mScreenStatus != SCREEN_PEN) {
				if(mListener != null) {
					mListener.onPenModeChanged(true);
				}
				((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
				mScreenStatus = SCREEN_PEN;
				// setOnTouchListener replaces any earlier listener, so entering pen mode again
				// leaves just one installed.
				registerTouchListener();
			} else {
				if(mListener != null) {
					mListener.onPenModeChanged(false);
				}
				((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
				mScreenStatus = SCREEN_NORMAL;
				// Removing the listener stops strokes from being drawn until pen mode is turned on
				// again.
				mGestureGroup.setOnTouchListener(null);
			}

			break;
			

		case R.id.color_red:
			setSelectColorBtn(view.getId());
			// Only the pallet changes; GestureGroup reads the color at each down event, so a
			// stroke already drawn keeps its color.
			mPallet.setPenColor(Color.RED);
			break;
		case R.id.color_yellow:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(Color.YELLOW);
			break;
		case R.id.color_green:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(Color.GREEN);
			break;
		case R.id.color_cyan:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(Color.CYAN);
			break;
		case R.id.color_blue:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(Color.BLUE);
			break;
		case R.id.color_pink:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(Color.MAGENTA);
			break;
		case R.id.color_black:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(Color.BLACK);
			break;
		case R.id.color_white:
			setSelectColorBtn(view.getId());
			mPallet.setPenColor(Color.WHITE);
			break;
			
		case R.id.btn_remove:
			mGestureGroup.clear();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the background of all eight swatches before marking the chosen one, so only one shows
	 * as selected.
	 */
	private void setSelectColorBtn(int id) {

		int[] ids = { R.id.color_red, R.id.color_yellow, R.id.color_green,
				R.id.color_cyan, R.id.color_blue, R.id.color_pink,
				R.id.color_black, R.id.color_white };

		for (int n : ids) {
			mParentView.findViewById(n).setBackgroundDrawable(null);
		}

		mParentView.findViewById(id).setBackgroundResource(R.drawable.color_selected);
	}


	/**
	 * Reports whether the gesture group exists and is visible; it does not read mScreenStatus.
	 */
	public boolean isPenMode() {
		return (mGestureGroup != null && mGestureGroup.getVisibility() == View.VISIBLE ? true : false); 
	}

}
