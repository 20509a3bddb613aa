/*
 * LinearLayout that, when a background is set, fixes itself to a 4:3 width-to-height box at the
 * width its parent offers; without a background it measures normally.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScaleFillLinearLayout extends LinearLayout {

    public ScaleFillLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleFillLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleFillLinearLayout(Context context) {
        super(context);
    }
    
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Drawable d = getBackground();

        if (d != null) {
            float heightPerWidth = 0.75f;
            
            float resultWidth = (float)MeasureSpec.getSize(widthMeasureSpec);                    
            // Height is three quarters of the width, so an offered width of 800 gives 600.
            int resultHeight = (int)(resultWidth * heightPerWidth);
    
            // Both sizes go to the superclass as EXACTLY specs, so children are laid out inside
            // that fixed box whatever mode the parent used.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int)resultWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(resultHeight, MeasureSpec.EXACTLY));
        } 
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
