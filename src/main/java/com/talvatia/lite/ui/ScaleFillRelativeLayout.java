/*
 * RelativeLayout with the same 4:3 rule as the LinearLayout variant: with a background its height
 * is fixed at three quarters of the offered width, and without one it measures normally.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talvatia.lite.utils.Log;

public class ScaleFillRelativeLayout extends RelativeLayout {

    public ScaleFillRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleFillRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleFillRelativeLayout(Context context) {
        super(context);
    }
    
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Drawable d = getBackground();

    	// Logs the background on every measure pass, which can run several times per layout.
    	Log.v("RR", "d : " + d);
    	
        if (d != null) {
            float heightPerWidth = 0.75f;
            
            float resultWidth = (float)MeasureSpec.getSize(widthMeasureSpec);                    
            int resultHeight = (int)(resultWidth * heightPerWidth);
    
            // EXACTLY specs make RelativeLayout measure its children inside this box; an offered
            // width of 640 gives 640 x 480.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int)resultWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(resultHeight, MeasureSpec.EXACTLY));
        } 
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
