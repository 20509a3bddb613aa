package com.talvatia.paint;

import android.graphics.Color;

/**
 * Pen color and width that each new stroke reads at ACTION_DOWN. The defaults, red and 7, are the
 * ones GestureGroup uses when no pallet is set.
 */
public class Pallet {

	private int mPenColor = Color.RED;

	private int mPenScale = 7;

	public void setPenColor(int color) {
		mPenColor = color;
	}

	public int getPenColor() {
		return mPenColor;
	}

	public int getPenScale() {
		return mPenScale;
	}

}
