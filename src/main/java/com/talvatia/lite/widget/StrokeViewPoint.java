/*
 * An ImageView subclass that only passes its three constructors on to ImageView and adds no
 * behavior of its own.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StrokeViewPoint extends ImageView {
    public StrokeViewPoint(Context context) {
        super(context);
    }

    public StrokeViewPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public StrokeViewPoint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
