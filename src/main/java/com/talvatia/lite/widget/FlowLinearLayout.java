/*
 * Lays out added views in a grid four cells wide and centres each view in its own cell. The
 * constructor creates one vertical container. Each addView call then either opens a new row of
 * four equal-width cells or reuses the last row, depending on a running count of items. Unused
 * cells in the last row stay in place, so each item keeps a quarter of the width.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

public class FlowLinearLayout extends LinearLayout {
	public FlowLinearLayout(Context context) {
		super(context);
		init();
	}
	public FlowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public FlowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	LinearLayout mVertical = null;
	private int mChildCount = 0;
	/**
	 * super.addView is needed here because the overridden addView would push the container itself
	 * into the grid.
	 */
	private void init() {
		mVertical = new LinearLayout(getContext());
		mVertical.setOrientation(LinearLayout.VERTICAL);
		mVertical.setGravity(Gravity.CENTER);
		mVertical.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mVertical);
	}
	
	@Override
	public void addView(View child) {
		LinearLayout child2 = null;
		// Counts 0, 4, 8 and so on open a new row. For the sixth item the count is 5, so it goes
		// into cell 5 % 4 = 1 of the last row.
		if(mChildCount % 4 == 0) { 
			child2 = new LinearLayout(getContext());
			// create a row of four cells
			for(int i = 0 ; i < 4 ; i++) {
				RelativeLayout dummy = new RelativeLayout(getContext());
				// A zero width with weight 1 splits the row evenly across the four cells.
				LayoutParams l = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				l.weight = 1;
				dummy.setLayoutParams(l);
				child2.addView(dummy);
			}
			LayoutParams parent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Only rows after the first get a top gap.
			if(mVertical.getChildCount() != 0)
				parent.topMargin = (int)Utils.getDipFromPx(getContext(), 16);
			child2.setLayoutParams(parent);
			mVertical.addView(child2);
		}
		else {
			child2 = (LinearLayout)mVertical.getChildAt(mVertical.getChildCount() - 1);
		}
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		child.setLayoutParams(p);
		ViewGroup dummy = (ViewGroup)child2.getChildAt(mChildCount % 4);
		Log.v("CC", "mChildCound : " + mChildCount + ", mChildCount % 4 : " + mChildCount % 4 + ", mVertical.getChildCount() : " + mVertical.getChildCount() + ", child : " + child2 + ", child.count : " + child2.getChildCount() + ", dummy : " + dummy);
		dummy.addView(child);
		mChildCount++;
	}
	/**
	 * Counts cells across all rows, four per row including empty ones, not added items.
	 */
	private int getTotalChild() {
		int count = 0;
		for(int i = 0 ; i < mVertical.getChildCount() ; i++) {
			ViewGroup child = (ViewGroup)mVertical.getChildAt(i);
			count += child.getChildCount();
		}
		return count;
	}
}
