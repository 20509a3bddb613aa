/*
 * RelativeLayout that, when it has a background, sizes itself to the device screen's
 * height-to-width ratio at the width its parent offers; without a background it measures as a
 * plain RelativeLayout.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ScaleFillImageView extends RelativeLayout {

    public ScaleFillImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleFillImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleFillImageView(Context context) {
        super(context);
    }
    
	@SuppressWarnings("deprecation")
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Drawable d = getBackground();

        if (d != null) {
            // keep the screen's aspect ratio
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The display size follows the current orientation, so in landscape the ratio falls
            // below 1.
            float width = display.getWidth();
            float height = display.getHeight();
            
            float heightPerWidth = height / width;
            
            float resultWidth = (float)MeasureSpec.getSize(widthMeasureSpec);                    
            // With a 1080 x 1920 display the ratio is 1.777..., so an offered width of 540 gives a
            // height of 960. Only the spec's size is used and its mode is ignored.
            int resultHeight = (int)(resultWidth * heightPerWidth);
    
            // Setting the size directly skips RelativeLayout's own measuring, so children are not
            // measured in this pass.
            setMeasuredDimension((int)resultWidth, resultHeight);
        } 
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }	
}
