/*
 * Draws the view's text a second time along a vertical line, on top of what TextView itself draws,
 * reading from bottom to top.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class VTextView extends TextView {

    public VTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTextView(Context context) {
        super(context);
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        int color = getTextColors().getDefaultColor();
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        int width = getWidth();
        int height = getHeight();
        
        TextPaint paint = getPaint();
        paint.setColor(color);

        // The line sits at 9/11 of the width, for example at x 99 for a width of 121. It runs
        // upward from the height minus both paddings to the top padding, so the text starts at the
        // lower end.
        float x_pos = width * 9.0F / 11.0F;
        Path vertical = new Path();
        vertical.moveTo(x_pos, height - paddingBottom - paddingTop);
        vertical.lineTo(x_pos, paddingTop);

        canvas.drawTextOnPath(getText().toString(), vertical, 0, 0, paint);
        
        canvas.restore();
    }
}
