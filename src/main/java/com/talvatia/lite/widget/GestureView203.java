/*
 * Shows a picture, marks dark edges in it and measures the span between edge pixels along a line
 * that the user sets with two taps or through show(). initBitmap must run first. It converts the
 * bitmap to gray and to lightness, median-filters the lightness, computes a SUSAN-style edge
 * response and blackens strong edge pixels in both the bitmap and the gray copy. measurelength3
 * walks the tapped line, in a 640×480 coordinate space, through the gray copy and keeps the
 * outermost edge pixels. doMeasure then reports them to the listener. Either end of the result can
 * be dragged afterwards, and a helper view shows the area under the finger.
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

import com.talvatia.lite.ui.bundles.ThicknessBundle;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;

public class GestureView203 extends GestureView {
	
	int[] arrayIntensity = new int[500];
	int[] arrayX = new int[500];
	int[] arrayY = new int[500];	

	Point edge1sp = null;
	Point edge1ep = null;
	
	Point edge2sp = null;
	Point edge2ep = null;
	
	/**
	 * Ends of the measured span in 640×480 space. They are null until the first measurement, and
	 * dragging moves them in place.
	 */
	Point rstsp = null;
	Point rstep = null;
	
	private Point mFirstTouch = null;
	private Point mSecondTouch = null;	
	private Paint mPaint = null;
	private Paint linePaint2 = null;
	private Paint linePaint3 = null;	
	/**
	 * Last measured length in 640×480 units, which is the value passed to the listener.
	 */
	private double distance = 0;
	
	/**
	 * initBitmap edits this bitmap in place by painting edge pixels black, and show uses it as the
	 * background.
	 */
	public Bitmap mOrgbmp = null; 
	/**
	 * Gray copy in which the value 0 marks an edge pixel; measurelength3 reads only this image.
	 */
	private Image grayImage = null;
	private int m_Width = 0; 
	private int m_Height = 0;
	
	private ThicknessBundle.ThicknessListener mThicknessListener = null;
	
	/**
	 * m_nHairSThres scales the brightness difference in the edge lookup, m_nHairSMaxNo × 10 caps
	 * the response sum, and m_nHairLThres is the cut on the 0–255 response at or above which a
	 * pixel becomes an edge.
	 */
	private int m_nHairLThr	    = 40; 
	private int m_nHairSThres   = 3;
	private int m_nHairSMaxNo   = 95;
	private int m_nHairLThres   = 30;	
	
	public GestureView203(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public GestureView203(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public GestureView203(Context context) {
		super(context);
		init();
	}
	private void init() {		
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		linePaint2 = new Paint();
		linePaint2.setColor(Color.RED);
		linePaint2.setStrokeWidth(2);
		linePaint3 = new Paint();
		linePaint3.setColor(Color.GREEN);
		linePaint3.setStrokeWidth(1);
	}
	
	/**
	 * Size in view pixels of the crop shown in the helper view while an endpoint is dragged.
	 */
	private static final int STROKE_VIEW_HELPER_SIZE_X = 180;
	private static final int STROKE_VIEW_HELPER_SIZE_Y = 120;
	/**
	 * Half the side, in 640×480 units, of the square around a touch that can grab an endpoint.
	 */
	private static final int TOUCH_RECT_GAB = 20;
	
	/**
	 * Must run before any measurement, because it stores the listener that doMeasure calls and
	 * builds the image that measurelength3 scans. The bitmap must be mutable, since edge pixels
	 * are written back with setPixel.
	 */
	@Override
	public void initBitmap(Bitmap bmp, ThicknessBundle.ThicknessListener listener) {
		mOrgbmp = bmp;
		mThicknessListener = listener;
		
		m_Width = mOrgbmp.getWidth();
		m_Height = mOrgbmp.getHeight();

		Image colorimg = new Image(m_Width, m_Height, false);
		
		// Bitmap to ARGB int array
		mOrgbmp.getPixels(colorimg.mpRGB, 0, colorimg.mWidth, 0, 0, colorimg.mWidth, colorimg.mHeight);
		
		grayImage = new Image(m_Width, m_Height, true);
		
		short[] gImage = grayImage.mpGray; 			// Gray image	
		int[]	rImage = new int[m_Width * m_Height];	// Lightness image
		int[]	fImage = new int[m_Width * m_Height];	// Filtered image
		
		int x = 0, y = 0, r = 0, g = 0, b = 0;		
		double Xr = 0.298912, Xg = 0.586611, Xb = 0.114478;

		for(y = 0; y < m_Height; y++)
		{
			for(x = 0; x < m_Width; ++x)
			{
				r = (colorimg.mpRGB[y * m_Width + x] >> 16) & 0x000000ff;
				g = (colorimg.mpRGB[y * m_Width + x] >>  8) & 0x000000ff;
				b = (colorimg.mpRGB[y * m_Width + x])     & 0x000000ff;
				
				// Integer luma with the common 0.299/0.587/0.114 weights, truncated into 0–255.
				gImage[y * m_Width + x] = (short)(0.299 * r + 0.587 * g + 0.114 * b);
				
				// Relative luminance scaled to 0–1 is fed into the CIE L* formula. After
				// subtracting 16, the result spans about 0 to 100; white gives 116 − 16 = 100.
				double xx = (Xr * r + Xg * g + Xb * b) / 255;
				rImage[y * m_Width + x] = (int)(xx > 0.008856 ? (116.0 * Math.pow(xx, 1.0 / 3.0)) : (116.0 * 7.787 * xx + 16.0));
				rImage[y * m_Width + x] = rImage[y * m_Width + x] - 16;
			}
		}   		
		
		// The median pass suppresses isolated outlier pixels. Afterwards fImage is reused to hold
		// the edge response.
		doMedianFilter(rImage, fImage, m_Width, m_Height); 
		// With the default fields, the thresholds are 3 and 950.
		doSusanEdge(fImage, m_Width, m_Height, m_nHairSThres, m_nHairSMaxNo * 10);

		int xt = 0; 
		for(y=0; y < m_Height; y++)
		{
			for(x=0; x < m_Width; x++)
			{
				xt = y*m_Width + x;
				
				// mark edge pixels black in the bitmap and the gray image
				if(fImage[xt] >= m_nHairLThres) {
					mOrgbmp.setPixel(x, y, Color.BLACK);
					gImage[xt] = 0;
				}
			}
		}
	}
	
	@Override
	public void show(Point one, Point two) {
		this.setBackgroundDrawable(new BitmapDrawable(mOrgbmp));
		if(one != null && two != null) {
			mFirstTouch = one;
			mSecondTouch = two;
			
			distance = Math.sqrt((((mFirstTouch.x - mSecondTouch.x) * (mFirstTouch.x - mSecondTouch.x)) + ((mFirstTouch.y - mSecondTouch.y) * (mFirstTouch.y - mSecondTouch.y))));
			measurelength3();
			doMeasure();
			invalidate();
		}
	}	  
	
	/**
	 * Replaces each interior pixel with an edge strength scaled to 0–255 and zeroes the one-pixel
	 * border. For each pixel it adds 100 for itself to a similarity score for each of its eight
	 * neighbours. A low sum means the neighbours differ, and the response is threshold2 minus the
	 * sum.
	 */
	private void doSusanEdge(int[] gImage, int xsize, int ysize, int threshold1, int threshold2)
	{
		int		i, j, ii, jj, x, total, base;
		double	z;
		int[] 	lookup 	= new int[511];
		int[]	n 	    = new int[xsize * ysize];	
		int 	max_no  = -10000; 
		int		min_no  =  10000;
		
		base = threshold1;
		
		// Entry i+255 holds 100·exp(−(i/threshold1)^6) when the centre-minus-neighbour difference
		// i is 0 or more, and 100 when i is negative, so only darker neighbours lower the sum.
		// With threshold1 = 3, a difference of 0 gives 100, a difference of 3 gives 36, and 6 or
		// more gives 0.
		for (i=-255; i<256; i++) {
    		z = i / (double)base;
    		z = z*z;
    		z = z*z*z;
    		z = 100*Math.exp(-z);
    		lookup[i+255]=(int)z;
    		if(i < 0)
    			lookup[i + 255] = 100;
		}
		for(i=1; i < ysize-1; i++) {
			for(j=1; j < xsize-1; j++) {
				x = 100;
				base = gImage[i * xsize + j];
				for(ii = -1; ii <= 1; ii++) {
					for(jj = -1; jj <= 1; jj++)	{
						if ((ii!=0) || (jj!=0))
							x += lookup[base - gImage[(i + ii) * xsize + j + jj] + 255];
					}
				}
				// With threshold2 = 950 and a sum of at most 900, every interior pixel is written.
				// A flat area gives 950 − 900 = 50, and a pixel whose eight neighbours are all 6
				// or more darker gives 950 − 100 = 850.
				if (x <= threshold2) n[i * xsize + j]=threshold2 - x;
				if (max_no < n[i * xsize + j]) max_no = n[i * xsize + j];
				if (min_no > n[i * xsize + j]) min_no = n[i * xsize + j];
			}
		}
		
		// Normalises using the interior minimum and maximum. Border entries of n are 0, so they
		// come out negative and are clamped to 0. For example, with a minimum of 50 and a maximum
		// of 850, a raw 450 maps to 400·255/850 = 120.
		for(i=0; i < ysize; i++) {
			for(j=0; j < xsize; j++) {
				total = i * xsize + j;
				gImage[total] = (n[total]-min_no) * 255 / max_no;
				if (gImage[total] < 0) gImage[total] = 0;
			}
		}
		
		// Clears the top and bottom rows, then the left and right columns, so no border pixel can
		// pass the edge cut.
		for(i = 0; i < xsize; i++) {
			gImage[i] = 0;
			gImage[(ysize-1)*xsize+i] = 0;
		}

		for(j = 0; j < ysize; j++) {
			gImage[j*xsize + 0] = 0;
			gImage[j*xsize+xsize-1] = 0;
		}
	}

	/**
	 * Writes the 3×3 median of lL into rL for every pixel. At the borders only neighbours inside
	 * the image count, so a corner uses four values and an edge pixel uses six.
	 */
	private void doMedianFilter(int[] lL, int[] rL, int xsize, int ysize)
	{
		int 	i, j, k, m, l, temp;
		int		pos = 0;
		int[]	s = new int[9];
		int		cnt;
		boolean flag;

		for (i=0; i<ysize; i++)
			for (j=0; j<xsize; j++)
			{
				cnt=0;
				for (k=-1; k<=1; k++)
					for (l=-1; l<=1; l++)
					{
						if ((j+k>=0) && (j+k<xsize) && 
			   			    (i+l>=0) && (i+l<ysize)    ) 
						{ 
							temp = lL[(j+k) + xsize * (i+l)]; 
							if (temp<0) temp += 256;

							// insert into s, kept in descending order
							flag = true; 
							// Finds the first slot holding a smaller value. If there is none, temp
							// is appended; otherwise the later entries shift right by one. This
							// keeps s in descending order.
							for (m=0; m<cnt && flag; m++)
								if (temp > s[m]) { flag=false; pos=m; }
					
							if (flag) 
							{ 
								s[cnt]=temp; 
								cnt++; 
							}
							else
							{ 
								for (m=cnt-1; m>=pos; m--) s[m+1]=s[m]; 
								s[pos]=temp; 
								cnt++; 
							}
						}	    	     					
					}
						
				// For a full window cnt is 9, so s[4] is the fifth of nine values, which is the
				// median.
				rL[j + xsize * i] = s[cnt/2];
			}
	}
	
	/**
	 * True once both taps are set; the next tap in onActionUp then starts a new pair.
	 */
	public boolean isFill() {
		return mFirstTouch != null && mSecondTouch != null;
	} 
	
	/**
	 * Resets the taps and the result, then reports the cleared state, so the listener gets
	 * distance 0 and null endpoints.
	 */
	public void clear() {
		mFirstTouch = null;
		mSecondTouch = null;
		
		edge1sp = null;
		edge1ep = null;
		
		edge2sp = null;
		edge2ep = null;
		
		rstsp = null;
		rstep = null;
		
		distance = 0;
		
		doMeasure();
		invalidate();
	}
	/**
	 * Keeps the helper view's visibility in step with this view.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(mHelperView != null)
			mHelperView.setVisibility(visibility);
	}
	private View mHelperView = null;
	@Override
	public void setHelperView(View iv) {
		mHelperView = iv;
	}
	/**
	 * Handles only down, move and up. On up, the helper's background is dropped before onActionUp
	 * hides the helper.
	 */
	@Override
	public void processTouch(MotionEvent event) {
		Log.v("Gesture", "event : " + event);
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onActionDown(event);	
				break;
			case MotionEvent.ACTION_MOVE:
				onActionMove(event);
				break;
			case MotionEvent.ACTION_UP:
				if(mHelperView != null)
					mHelperView.setBackgroundDrawable(null);
				onActionUp(event);
				break;
		}
	}
	private Point mTouchTest = null;
	private Point mTouchDownPoint = null;
	private Point mTouchDownMeasurePoint = null;
	/**
	 * Starts a drag only when a result exists and the touch, scaled to 640×480, falls within
	 * TOUCH_RECT_GAB of one of its endpoints. Otherwise the drag point stays null, and the later
	 * up is treated as a tap.
	 */
	private void onActionDown(MotionEvent event) {
		Rect rect = new Rect();
		this.getGlobalVisibleRect(rect);
		float realWidth = rect.width();
		float realHeight = rect.height();
		// For example, a view 1280 pixels wide gives a factor of 0.5, so a touch at x = 320 maps
		// to 160.
		float xScaleRate = 640F/realWidth;
		float yScaleRate = 480F/realHeight;
		// 현재 좌표에 대해 scale 을 수행해줘야 함.
		int x = (int)(event.getX() * xScaleRate);
		int y = (int)(event.getY() * yScaleRate);
		mTouchTest = new Point((int)event.getX(), (int)event.getY());
		if(rstsp == null || rstep == null) {
			invalidate();
			return;
		}
		int gap = TOUCH_RECT_GAB;
		Rect r1 = new Rect(x - gap, y - gap, x + gap, y + gap);
		// The start point is tested first, so if both ends lie inside the square, the start point
		// is grabbed.
		if(r1.contains(rstsp.x, rstsp.y)) {
			mTouchDownPoint = new Point(x, y);
			mTouchDownMeasurePoint = rstsp;
		}
		else if(r1.contains(rstep.x, rstep.y)) {
			mTouchDownPoint = new Point(x, y);
			mTouchDownMeasurePoint = rstep;
		}
		else {
			mTouchDownPoint = null;
			mTouchDownMeasurePoint = null;
		}
		if(mTouchDownPoint != null && mHelperView != null) {
			mHelperView.setVisibility(View.VISIBLE);
			// get bitmap from display
			this.setDrawingCacheEnabled(true);
			Bitmap b = this.getDrawingCache();
			if(b != null) {
				// The crop is centred on the raw touch in view pixels, clamped at the left and
				// top, then pulled back so it fits on the right and bottom. For example, in a
				// 400-wide view a touch at x = 380 gives 290, which is then moved to 400 − 180 =
				// 220.
				int startx = (int)event.getX() - (STROKE_VIEW_HELPER_SIZE_X / 2); 
				startx = Math.max(startx, 0);
				int starty = (int)event.getY() - (STROKE_VIEW_HELPER_SIZE_Y / 2);
				starty = Math.max(starty, 0);
				// if bitmap size is not sufficient
				if(this.getWidth() - startx  < STROKE_VIEW_HELPER_SIZE_X)
					startx = this.getWidth() - STROKE_VIEW_HELPER_SIZE_X;
				if(this.getHeight() - starty < STROKE_VIEW_HELPER_SIZE_Y)
					starty = this.getHeight() - STROKE_VIEW_HELPER_SIZE_Y;
				Bitmap b2 = Bitmap.createBitmap(b, startx, starty, STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
				mHelperView.setBackgroundDrawable(new BitmapDrawable(b2));
			}
			this.setDrawingCacheEnabled(false);
		}
		invalidate();
	}
	/**
	 * While an endpoint is held, this refreshes the helper crop, moves that endpoint to the scaled
	 * touch and recomputes the straight distance between the endpoints, without a new edge search.
	 */
	private void onActionMove(MotionEvent event) {
		if(mTouchDownPoint != null) {
			if(mHelperView != null) {
				mHelperView.setVisibility(View.VISIBLE);
				// get bitmap from display
				this.setDrawingCacheEnabled(true);
				Bitmap b = this.getDrawingCache();
				if(b != null) {
					int startx = (int)event.getX() - (STROKE_VIEW_HELPER_SIZE_X / 2); 
					startx = Math.max(startx, 0);
					int starty = (int)event.getY() - (STROKE_VIEW_HELPER_SIZE_Y / 2);
					starty = Math.max(starty, 0);
					// if bitmap size is not sufficient
					if(this.getWidth() - startx  < STROKE_VIEW_HELPER_SIZE_X)
						startx = this.getWidth() - STROKE_VIEW_HELPER_SIZE_X;
					if(this.getHeight() - starty < STROKE_VIEW_HELPER_SIZE_Y)
						starty = this.getHeight() - STROKE_VIEW_HELPER_SIZE_Y;
					Bitmap b2 = Bitmap.createBitmap(b, startx, starty, STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
					mHelperView.setBackgroundDrawable(new BitmapDrawable(b2));
				}
				this.setDrawingCacheEnabled(false);
			}
			Rect rect = new Rect();
			this.getGlobalVisibleRect(rect);
			float realWidth = rect.width();
			float realHeight = rect.height();
			float xScaleRate = 640F/realWidth;
			float yScaleRate = 480F/realHeight;
			
			int x = (int)event.getX();
			int y = (int)event.getY();
			
			// mTouchDownMeasurePoint is the same object as rstsp or rstep, so these writes move
			// the result endpoint directly.
			mTouchDownMeasurePoint.x = (int)(x * xScaleRate);
			mTouchDownMeasurePoint.y = (int)(y * yScaleRate);
			
			distance = Math.sqrt((((rstep.x - rstsp.x) * (rstep.x - rstsp.x)) + ((rstep.y - rstsp.y) * (rstep.y - rstsp.y))));
			doMeasure();
		}
		invalidate();
	}
	/**
	 * An up event that ends a drag adds no point. Otherwise the tap fills the first point, then
	 * the second, and a tap after a full pair clears the pair and becomes the new first point.
	 */
	private void onActionUp(MotionEvent event) {
		if(mHelperView != null)
			mHelperView.setVisibility(View.GONE);
		if(mTouchDownPoint != null) {
			mTouchDownPoint = null;
			mTouchDownMeasurePoint = null;
			return;
		}
		if(isFill())
			clear();
		// get rect
		int x = (int)event.getX();
		int y = (int)event.getY();
		Rect rect = new Rect();
		this.getGlobalVisibleRect(rect);
		float realWidth = rect.width();
		float realHeight = rect.height();
		float xScaleRate = 640F/realWidth;
		float yScaleRate = 480F/realHeight;
		float realx = x * xScaleRate;
		float realy = y * yScaleRate;
		Log.v("GLO", "x : " + x + ", y : " + y + ", realX : " + realWidth + ", realy : " + realHeight + ", calc x : " + realx + ", calc y : " + realy);
		Point po = new Point((int)realx, (int)realy);
		if(mFirstTouch == null) {
			mFirstTouch = po;
			invalidate();
		}
		else if(mSecondTouch == null) {
		// if length is lower than 10, return;
			double dis = Math.sqrt((Math.pow(Math.abs(mFirstTouch.x - po.x), 2) + Math.pow(Math.abs(mFirstTouch.y - po.y), 2)));
			// A second tap within 10 units of the first is ignored, and the view keeps waiting.
			// For example, taps at (100,100) and (106,108) are exactly 10 apart, so the second one
			// is dropped.
			if(dis <= 10)
				return;
			mSecondTouch = po;
			measurelength3();
			invalidate();
		}
	}
	/**
	 * Before both taps are set, draws a red dot for each tap. Once a result exists, draws its ends
	 * in red and the line between them in green. All points are mapped from 640×480 back to view
	 * size.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// get rect
		Rect rect = new Rect();
		this.getGlobalVisibleRect(rect);
		int realWidth = rect.width();
		int realHeight = rect.height();
		// draw circle by each point
		if(mFirstTouch == null || mSecondTouch == null) {
			if(mFirstTouch != null) {
				canvas.drawCircle(getGlobalPosition(realWidth, mFirstTouch.x, 640), getGlobalPosition(realHeight, mFirstTouch.y, 480), 5, mPaint);
			}
			if(mSecondTouch != null) {
				canvas.drawCircle(getGlobalPosition(realWidth, mSecondTouch.x, 640), getGlobalPosition(realHeight, mSecondTouch.y, 480), 5, mPaint);
			}
		}
		Log.v("TT", "edge1sp : " + edge1sp + ", edge1ep : " + edge1ep);
		Log.v("TT", "edge2sp : " + edge2sp + ", edge2ep : " + edge2ep);
		Log.v("TT", "rstsp : " + rstsp + ", rstep : " + rstep);
		if(rstsp != null) {
			canvas.drawCircle(getGlobalPosition(realWidth, rstsp.x, 640), getGlobalPosition(realHeight, rstsp.y, 480), Utils.getDipFromPx(getContext(), 2), linePaint2);
			canvas.drawCircle(getGlobalPosition(realWidth, rstep.x, 640), getGlobalPosition(realHeight, rstep.y, 480), Utils.getDipFromPx(getContext(), 2), linePaint2);
			canvas.drawLine(getGlobalPosition(realWidth, rstsp.x, 640), getGlobalPosition(realHeight, rstsp.y, 480), getGlobalPosition(realWidth, rstep.x, 640), getGlobalPosition(realHeight, rstep.y, 480), linePaint3);
		}
	}
	/**
	 * Maps a 640×480 coordinate to view pixels; position 160 of 640 in a 1280-wide view gives 320.
	 */
	private int getGlobalPosition(int realSize, int pos, int max) {
		return (int)(realSize * ((float)pos / (float)max));
	}
	Image originalimg = null;
	boolean isResult = false;
	/**
	 * Walks the line between the taps along its longer axis, one pixel per step, and looks for
	 * gray value 0 in grayImage. The ends are first clamped to the bitmap. If no edge pixel is
	 * found, the clamped taps themselves become the result.
	 */
	public void measurelength3() {		
		isResult = false;
		if(mOrgbmp == null)
			return;
		
		Point source = new Point(mFirstTouch.x, mFirstTouch.y); 
		Point dest   = new Point(mSecondTouch.x, mSecondTouch.y); 
		
		// Equal points return with no result. For distinct points, this check plus the choice of
		// the longer axis keeps each slope divisor non-zero.
		if((source.x == dest.x) && (source.y == dest.y)) return;
		
		if(source.x < 0) source.x = 0;
		if(dest.x   < 0) dest.x   = 0;
		if(source.y < 0) source.y = 0;
		if(dest.y   < 0) dest.y   = 0;
		
		if(source.x >= m_Width) source.x = m_Width - 1;
		if(dest.x   >= m_Width) dest.x   = m_Width - 1;
		if(source.y >= m_Height) source.y = m_Height - 1;
		if(dest.y   >= m_Height) dest.y   = m_Height - 1;
		
		Point P1		  = new Point(source.x, source.y);
		Point P2 		  = new Point(dest.x, dest.y);
		Point P00 		  = new Point(source.x, source.y);
		Point P11 		  = new Point(dest.x, dest.y);
		
		rstsp = new Point(0, 0);
		rstep = new Point(0, 0);
		
		// For example, (100,50) to (200,60) has a dx of 100 against a dy of 10, so x is stepped
		// and y is interpolated; at x = 150, y = 50 × 10/100 + 50 = 55.
		if(Math.abs(P2.x - P1.x) > Math.abs(P2.y - P1.y))
		{
			int y11 = 0, y22 = 0, x11 = 0, x22 = 0;
			
			// Orders the ends so that stepping always runs from the smaller coordinate to the
			// larger.
			if(P1.x < P2.x) 
			{
				y11 = P1.y;
				y22 = P2.y;
				x11 = P1.x;
				x22 = P2.x;
			}
			else
			{
				// final POINT exchange
				y11 = P2.y;
				y22 = P1.y;
				x11 = P2.x;
				x22 = P1.x; 
			}		
			
			// Find right up edge
			for (int i = x11; i<= x22; i++) {
				int y = (int) ((i - x11) * ((double) (y22 - y11) / (double) (x22 - x11)) + y11);
				
				// Each match overwrites P00, so after the loop it holds the matching pixel nearest
				// x22. The reverse loop below leaves P11 at the matching pixel nearest x11.
				if(grayImage.mpGray[i + y * m_Width] == 0)
				{
					P00.x = i;
					P00.y = y;
				}
			}
			
			// Find left down edge
			for (int i = x22; i>= x11; i--) {
				int y = (int) ((i - x11) * ((double) (y22 - y11) / (double) (x22 - x11)) + y11);
						
				if(grayImage.mpGray[i + y * m_Width] == 0)
				{
					P11.x = i;
					P11.y = y;
				}
			}
		}
		else 
		{
			int y11 = 0, y22 = 0, x11 = 0, x22 = 0;
			
			if(P1.y < P2.y) 
			{
				y11 = P1.y;
				y22 = P2.y;
				x11 = P1.x;
				x22 = P2.x;
			}
			else 
			{
				// final POINT exchange
				y11 = P2.y;
				y22 = P1.y;
				x11 = P2.x;
				x22 = P1.x;
			}
			
			// Find right up edge
			for (int i = y11;  i <= y22;  i++) {
				int x = (int) ((i - y11) * ((double) (x22 - x11) / (double) (y22 - y11)) + x11);
						
				// Same search with y stepped and x interpolated; P00 ends nearest y22 and P11
				// nearest y11.
				if(grayImage.mpGray[i * m_Width + x] == 0)
				{
					P00.x = x;
					P00.y = i;										
				}
			}
			
			// Find left down edge
			for (int i = y22; i >= y11; i--) {
				int x = (int) ((i - y11) * ((double) (x22 - x11) / (double) (y22 - y11)) + x11);
						
				if(grayImage.mpGray[x + i * m_Width] == 0)
				{
					P11.x = x;
					P11.y = i;
				}
			}
		}	
		
		// Distance between the outermost edge pixels found. If only one edge pixel lies on the
		// line, both ends are that pixel and the distance is 0.
		distance = Math.sqrt((P00.x - P11.x) * (P00.x - P11.x) + (P00.y - P11.y) * (P00.y - P11.y));	
		
		rstsp.x = P00.x;
		rstsp.y = P00.y;
		rstep.x = P11.x;
		rstep.y = P11.y;
		isResult = true;
		doMeasure();
	}
	/**
	 * Requires initBitmap to have stored the listener; it passes the current distance and
	 * endpoints unchanged.
	 */
	@Override
	public void doMeasure() {
		mThicknessListener.onMeasurement(distance, true, rstsp, rstep);
	}
	public double getDistance() {
		return distance;
	}
}
