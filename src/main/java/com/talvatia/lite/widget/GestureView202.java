/*
 * Lets the user tap two points on a bitmap and measures, in pixels, how wide the dark strand
 * crossing that segment is. initBitmap must run first: it builds a luma gray image, flags hair
 * pixels through doHairDetection (ring contrast from makeHairImage plus a luma test), paints them
 * black in the bitmap and darkens them in the gray image. Touch releases set a first and then a
 * second point; accepting the second runs measurelength3, which finds the middle of the dark run
 * on the segment, searches angles in 5 degree steps for the shortest dark-to-bright crossing and
 * follows both strand edges. The result goes to distance and the listener, and onDraw paints the
 * points, edges and crossing from the shared Point fields.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvatia.lite.ui.bundles.ThicknessBundle;
import com.talvatia.lite.utils.Log;
import com.lib.image.Image;

import java.util.Arrays;

public class GestureView202 extends GestureView{

	// degrees to radians, with pi taken as 3.141592
	private static final double DEG_TO_RAD = 0.01745328888888889;

	/**
	 * Per-sample gray value and coordinates along the touched segment, filled by measurelength3;
	 * the 500 capacity matches the span limit checked there.
	 */
	int [] arrayIntensity = new int[500];
	int [] arrayX = new int[500];
	int [] arrayY = new int[500];
	
	/**
	 * Start and end of the two traced strand edges; measurelength3 and clear always set or null
	 * all four together, so onDraw checks only each start point.
	 */
	Point edge1sp, edge1ep, edge2sp, edge2ep;
	/**
	 * Endpoints of the shortest crossing found, drawn in green.
	 */
	Point rstsp, rstep;

	/**
	 * Touch points in view coordinates; measurelength3 uses them directly as bitmap pixel
	 * coordinates after clamping.
	 */
	private Point mFirstTouch = null;
	private Point mSecondTouch = null;
	
	private Paint mPaint = null;
	private Paint linePaint2 = null;
	private Paint linePaint3 = null;
	
	/**
	 * Length in pixels of the shortest crossing; written only when a crossing is found, so it
	 * keeps the previous value otherwise.
	 */
	private double distance = 0;
	
	/**
	 * initBitmap writes hair pixels into this bitmap with setPixel, which requires a mutable
	 * bitmap.
	 */
	public Bitmap mOrgbmp = null;
	
	/**
	 * Luma image (0..255) with hair pixels darkened; every intensity read in measurelength3 goes
	 * through it.
	 */
	private Image grayImage = null;
	
	private int m_Width = 0;
	private int m_Height = 0;
	
	private ThicknessBundle.ThicknessListener mThicknessListener = null;
	
	/**
	 * Threshold on the ring contrast from makeHairImage; initBitmap sets it back to 40 each time.
	 */
	private int m_nHairLThr = 40;
	private int m_nHairSThres = 3;
	private	int m_nHairSMaxNo = 95;
	private int m_nHairLThres = 30;
	
	
	/**
	 * Every constructor calls init, so the paints exist before the first onDraw.
	 */
	public GestureView202(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public GestureView202(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public GestureView202(Context context) {
		super(context);
		
		init();
	}

	/**
	 * Red for touch points, red 2 px for edges, green 1 px for the crossing.
	 */
	private void init() {
		
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		
		linePaint2 = new Paint();
		linePaint2.setColor(Color.RED);
		// Integer division, so the width is 2.
		linePaint2.setStrokeWidth(50/25);
		
		linePaint3 = new Paint();
		linePaint3.setColor(Color.GREEN);
		linePaint3.setStrokeWidth(1);
	}
	
	@Override
	public void initBitmap(Bitmap orgbmp, ThicknessBundle.ThicknessListener listener) {
		
		mOrgbmp = orgbmp;
		
		mThicknessListener = listener;
		
		// Cached size bounds every clamp and index into grayImage in measurelength3.
		m_Width = mOrgbmp.getWidth();
		m_Height = mOrgbmp.getHeight();
		
		Image rgb = new Image(m_Width, m_Height, false);
		// Fills ARGB ints row-major with stride equal to the width, so pixel (x, y) is at y *
		// width + x.
		mOrgbmp.getPixels(rgb.mpRGB, 0, rgb.mWidth, 0, 0, rgb.mWidth, rgb.mHeight);
		
		int value = 0;
		int r = 0;
		int g = 0;
		int b = 0;
		
		grayImage = new Image(m_Width, m_Height, true);
		
		short[] pgray = grayImage.mpGray;
		int[] timeL = new int[m_Width * m_Height];
		
		double Y, Y1, Y2, Y3; 
		
		m_nHairLThr = 40;

		for(int y=0; y < m_Height; y++) {
			for(int x=0; x < m_Width; x++) {
				
				value = y * m_Width + x;
				
				r = (rgb.mpRGB[value] >> 16) & 0x000000ff;
				g = (rgb.mpRGB[value] >>  8) & 0x000000ff;
				b = (rgb.mpRGB[value] ) & 0x000000ff;
				
				int graya = (int)(r * 0.299 + g * 0.587 + b * 0.114);
				
				pgray[value] = (short)graya;
				
				// Approximate CIE L*: weighted Y scaled to 0..1, cube root above 0.008856 and
				// linear below; after subtracting 16 white gives 116 - 16 = 100 and black gives 16
				// - 16 = 0.
				Y1 = r * 0.298912;
				Y2 = g * 0.586611;
				Y3 = b * 0.114478;
			 
				Y = (Y1 + Y2 + Y3) / 255;
				if (Y > 0.008856) { 
					Y = Math.pow(Y, 1.0 / 3.0) * 116;
				} else { 
					Y = (7.787 * Y) * 116 + 16;
				}

				Y = Y - 16;
				
				timeL[value] = (int)Y;
			}
		}
		
		boolean[] whiteImage = new boolean[m_Width * m_Height];
		// Fills whiteImage with true at each flagged hair pixel.
		doHairDetection(rgb, whiteImage);
		
		// darken detected hair pixels in both the bitmap and the gray image
		for(int y=0; y < m_Height; y++) {
			for(int x=0; x < m_Width; x++) {
				
				value = y * m_Width + x;
				
				if(whiteImage[value]) {
					mOrgbmp.setPixel(x, y, Color.BLACK);
					
					// Bright masked pixels drop to 40 and the rest to a fifth (150 becomes 30), so
					// every masked pixel ends at 40 or below, under the dark limit of 70 used by
					// measurelength3.
					if(pgray[value] > 200) {
						pgray[value] = 40;
					}
					else {
						pgray[value] = (short)(pgray[value] / 5);
					}
				}
			}
		}
	}

	@Override
	public void show(Point start, Point end) {
		
		// The background is the bitmap as altered by initBitmap; no measurement runs here, and the
		// points are copied rather than shared with the caller.
		setBackgroundDrawable(new BitmapDrawable(mOrgbmp));
		
		if(start != null && end != null) {
			mFirstTouch = new Point(start.x, start.y);
			mSecondTouch = new Point(end.x, end.y); 
		
			invalidate();
		}
	}
	
	/**
	 * Computes luma (pG) and L* (pL, 0..100) per pixel, lets makeHairImage replace pL in place
	 * with ring contrast, then flags a pixel when that contrast reaches m_nHairLThr or its luma is
	 * below 70.
	 */
	private void doHairDetection(Image pcolorImg, boolean[] presultImg) {

		int timeW;
		int timeH;
		
		timeW=pcolorImg.mWidth;
		timeH=pcolorImg.mHeight;
	
		int []pdest = new int[timeW*timeH];
	
		int []pL = new int[timeW*timeH];
		
		double Y;
		double valT1,valT2,valT3;
		int value;		
		int [] pSrc = pcolorImg.mpRGB;
	
		int r,g,b,graya;
		int [] pG = new int[timeW*timeH];
		
		for (int i = 0; i < timeH; i++) {
			for (int j = 0; j < timeW; j++) {

				value = i * timeW + j;

				r = (pSrc[value] >> 16) & 0x00ff;
				g = (pSrc[value] >> 8) & 0x00ff;
				b = (pSrc[value]) & 0x00ff;

				graya = (int) (r * 0.299 + g * 0.587 + b * 0.114);
				pG[value] = graya;

				valT1 = r * 0.298912;
				valT2 = g * 0.586611;
				valT3 = b * 0.114478;

				Y = (valT1 + valT2 + valT3) / 255;

				if(Y > 0.008856){
					Y = Math.pow(Y, 1.0 / 3.0) * 116;
				} else { 
					Y = (7.787 * Y) *116 +16; 
				} 
				Y = Y - 16;
				pL[value] = (int)Y;
			}
		}

		// The radius-30 ring gives 0 to any pixel whose L* is 70 or more, so only darker pixels
		// can score.
		makeHairImage(pL,timeW,timeH,30);
		doMedianFilter (pL, pdest,timeW, timeH);
		
		// Cleared first so the result does not depend on what the caller's array held.
		Arrays.fill(presultImg, false);
		
		int value1,value3;
		
		for(int y=0; y < timeH; y++) {
			for(int x=0; x < timeW; x++) {
				
				value = y*timeW+x;
				
				value1 = pL[value];
				value3 = pG[value];
								
				// For example, contrast 45 flags a pixel on its own, and contrast 20 with luma 60
				// is flagged by the luma test.
				if (value1 >= m_nHairLThr || value3 < 70) {
					presultImg[value] = true;
				}	
			}
		}
	}
	
	/**
	 * Replaces each dark pixel by five times the mean brightness rise towards
	 * sampled points on a circle of the given radius; bright pixels become 0.
	 */
	private void makeHairImage(int []gImage,int pmWidth,int pmHeight, int radi) {
		
		// Side of the square offset grid; radius 30 gives 61 and 3721 cells.
		int karea = 2 * radi + 1;
		int karea2 = karea * karea;
		
		boolean[] inCircle = new boolean[karea2];
		boolean[] onBorder = new boolean[karea2];
		int [] offsetX = new int[karea2];
		int [] offsetY = new int[karea2];

		int value2;
		for(int radiX = -radi; radiX <= radi; radiX++) {
			for(int radiY = -radi; radiY <= radi; radiY++) {
				// Offset (radiX, radiY) maps to a grid cell; (0, 0) with radius 30 lands at 30 +
				// 30 * 61 = 1860.
				value2 = radiX + radi + (radiY + radi) * karea;
				if(Math.sqrt(radiX * radiX + radiY * radiY) <= radi) inCircle[value2] = true;
				else  inCircle[value2] = false;
				onBorder[value2] = false;
			}
		}
		
		// the four axis points of the circle come first
		offsetX[0] = radi;
		// These lie exactly at the radius, which the border scan below never reaches because it
		// stops at plus or minus (radi - 1).
		offsetY[0] = 0;
		offsetX[1] = -radi;
		offsetY[1] = 0;
		offsetX[2] = 0;
		offsetY[2] = radi;
		offsetX[3] = 0;
		offsetY[3] = -radi;
		
		// The first four are the 4-connected steps the border walk uses; all eight serve the
		// border test.
		int [] dirX = {-1, 0, 1, 0, 1, 1, -1, -1};
		int [] dirY = {0, -1, 0, 1, 1, -1, -1, 1};
		
		// collect the inner points of the circle that touch its outside
		int count = 4;
		// Skipping the outer ring keeps every neighbour index below inside the grid.
		for(int radiX = -radi + 1; radiX <= radi - 1; radiX++) {
			for(int radiY = -radi + 1; radiY <= radi - 1; radiY++) {
				
				if(radiX == 0 && radiY == 0) {
					continue;
				}
				
				value2 = radiX + radi + (radiY + radi) * karea;
				
				if(inCircle[value2]) {
					
					boolean isBorder = false;
					// A circle point is border when any of its eight neighbours lies outside the
					// circle.
					for(int d = 0; d < 8; d++) {
						if(!inCircle[radiX + dirX[d] + radi + (radiY + dirY[d] + radi) * karea]) {
							isBorder = true;
						}
					}
					
					if(isBorder) {
						offsetX[count] = radiX;
						offsetY[count] = radiY;
						onBorder[value2] = true;
						count++;
					}
				}
			}
		}
		
		// walk along the border starting right of the center
		int traceX = radi - 1;
		int traceY = 0;
		// (radi - 1, 0) always qualifies as border, since its neighbour (radi, 1) lies outside the
		// circle; clearing a flag marks that point as visited.
		onBorder[traceX + radi + (traceY + radi) * karea] = false;
		
		// Sized to the border points found by the scan above.
		int [] contourX = new int[count - 4];
		int [] contourY = new int[count - 4];
		contourX[0] = traceX;
		contourY[0] = traceY;
		
		int traced = 1;
		boolean tracing = true;
		// Each step moves to the first unvisited 4-neighbour border point and ends when none
		// remain.
		while(tracing) {
			
			boolean moved = false;
			for(int d = 0; d < 4; d++) {
				int next = traceX + dirX[d] + radi + (traceY + dirY[d] + radi) * karea;
				if(onBorder[next]) {
					traceX += dirX[d];
					traceY += dirY[d];
					onBorder[next] = false;
					contourX[traced] = traceX;
					contourY[traced] = traceY;
					traced++;
					moved = true;
					break;
				}
			}
			
			if(!moved) {
				tracing = false;
			}
		}
		
		int [] pSrc = new int[pmWidth * pmHeight];
		// Sums read this untouched copy, so pixels already rewritten earlier in the pass do not
		// affect later ones.
		System.arraycopy(gImage, 0, pSrc, 0, gImage.length);
		
		for(int y = 0; y < pmHeight; y++) {
			for(int x = 0; x < pmWidth; x++) {
				
				int value = y * pmWidth + x;
				int center = pSrc[value];
				
				// Pixels at 70 or above count as background and get 0.
				if(center >= 70) {
					gImage[value] = 0;
				}
				else {
					
					int anycounts = 0;
					int sum = 0;
					
					// every second sample point of the circle
					for(int k = 0; k < count; k += 2) {
						// Indexes 0 and 2 pick the axis points (radi, 0) and (0, radi), then
						// alternate border points in scan order; samples outside the image are
						// left out of the mean.
						int sx = offsetX[k] + x;
						int sy = offsetY[k] + y;
						if(sx >= 0 && sx < pmWidth && sy >= 0 && sy < pmHeight) {
							int diff = pSrc[sx + sy * pmWidth] - center;
							if(diff >= 0) {
								anycounts++;
								sum += diff;
							}
						}
					}
					
					// Mean non-negative rise over the sampled circle points, times five; e.g.
					// rises of 10, 20 and 30 give 20 * 5 = 100. The branch below caps it at 255.
					sum = ((anycounts==0)?0:sum/anycounts) * 5;
					if(sum>255){
						gImage[value] = 255;
					}
					else{ 
						gImage[value] = sum;
					}
				}
			}
		}
	}

	/**
	 * 3x3 median filter; the neighbourhood values are kept sorted in descending order.
	 */
	private void doMedianFilter(int[] gImage, int[] rImage, int pmWidth, int pmHeight) {

		// Holds the sorted neighbourhood, at most 9 values.
		int[] templi = new int[9];
		int count;
		int insertAt = 0;
		int value;
		boolean filltrigger;

		for(int jyj=0;jyj<pmHeight;jyj++)
		for(int jint=0;jint<pmWidth;jint++) {

			count = 0;

			for(int kj=-1;kj<=1;kj++)
			for(int kk=-1;kk<=1;kk++) {
				
				// The window is clipped at the image edge, so it holds 4 values at a corner, 6 on
				// a side and 9 inside.
				if(jint+kj >= 0 && jint+kj < pmWidth && jyj+kk >= 0 && jyj+kk < pmHeight)  {
					
					value = gImage[(jint+kj)+(jyj+kk)*pmWidth];

					if(value < 0) {
						// Negative values are read as unsigned bytes, so -1 becomes 255.
						value = 256 + value;
					}

					filltrigger=true;
					// Finds the first stored value smaller than the new one; equal values go after
					// existing ones. Inserting 5, 9, 3 gives [5], then [9, 5], then [9, 5, 3].
					for(int jj=0;jj<count && filltrigger;jj++) {
						if(value>templi[jj]) {
							filltrigger=false;
							insertAt=jj;
						}
					}

					if(filltrigger) {
						templi[count++] = value;
					} else {
						for(int ii=count-1;ii>=insertAt;ii--){
							templi[ii+1] = templi[ii];
						}
						templi[insertAt] = value;
						count++;
					}
				}
			}

			// Index count/2 picks the true median of 9 values (index 4); with 4 values at a corner
			// it picks index 2, the lower middle one.
			rImage[jyj*pmWidth+jint] = templi[count/2];
		}			
	}
	
	/**
	 * True once both points are set, which is when a measurement has been tried.
	 */
	public boolean isFill() {
		return mFirstTouch != null && mSecondTouch != null;
	}
	
	/**
	 * Resets the drawn state only; distance keeps its last value.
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
		
		invalidate();
	}
	
	@Override
	public void processTouch(MotionEvent event) {
		
		Log.v("Gesture", "event : " + event);
		
		// Only releases count, so a drag places a single point where the finger lifts.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			onActionUp(event);
		}
		
		return;
	}
	
	private void onActionUp(MotionEvent event) {

		// A tap after two points starts over and becomes the new first point.
		if(isFill()) {
			clear();
		}
		
		Point touch = new Point((int)event.getX(), (int)event.getY());
		
		if(mFirstTouch == null) {
			mFirstTouch = touch;
		
			invalidate();
		}
		else {
			
			if(mSecondTouch == null) {

				// Euclidean distance; (0, 0) and (6, 8) give exactly 10, which is not above 10, so
				// that tap is ignored and the first point stays.
				double length = Math.sqrt((Math.pow(Math.abs(mFirstTouch.x - touch.x), 2) + Math.pow(Math.abs(mFirstTouch.y - touch.y), 2)));
				
				if(length > 10) {
					mSecondTouch = touch;
					
					measurelength3();
					
					invalidate();
				}
			}
		}
		
		return;
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		// The background bitmap is drawn first, so the marks appear over it.
		super.onDraw(canvas);

		if(mFirstTouch != null) {
			canvas.drawCircle((float)mFirstTouch.x, (float)mFirstTouch.y, 3, mPaint);
		}
		
		if(mSecondTouch != null) {
			canvas.drawCircle((float)mSecondTouch.x, (float)mSecondTouch.y, 3, mPaint);
		}
		
		Log.v("TT", "edge1sp : " + edge1sp + ", edge1ep : " + edge1ep);
		Log.v("TT", "edge2sp : " + edge2sp + ", edge2ep : " + edge2ep);
		Log.v("TT", "rstsp : " + rstsp + ", rstep : " + rstep);
		
		if(edge1sp != null) {
			canvas.drawLine((float)edge1sp.x, (float)edge1sp.y, (float)edge1ep.x, (float)edge1ep.y, linePaint2);
		}
		
		if(edge2sp != null) {
			canvas.drawLine((float)edge2sp.x, (float)edge2sp.y, (float)edge2ep.x, (float)edge2ep.y, linePaint2);
		}
		
		if(rstsp != null) {
			canvas.drawLine((float)rstsp.x, (float)rstsp.y, (float)rstep.x, (float)rstep.y, linePaint3);
		}
	}	
	
	/**
	 * False at the start of each measurelength3 call, true only after a crossing is found.
	 */
	boolean isResult = false;
	
	/**
	 * Runs after the second tap and reads grayImage, so it needs initBitmap first; on success it
	 * fills the crossing and edge points and reports through doMeasure.
	 */
	public void measurelength3() {
		
		isResult = false;

		if(mOrgbmp == null) {
			
			return;
		}
		
		Point start = new Point(mFirstTouch.x, mFirstTouch.y);
		Point end = new Point(mSecondTouch.x, mSecondTouch.y);
		
		// Identical points give no direction to sample along.
		if(start.x == end.x && start.y == end.y) {
			
			return;
		}
		
		// Clamps both points into the bitmap; x of -5 becomes 0 and x of width + 3 becomes width -
		// 1.
		if(start.x < 0) {
			start.x = 0;
		}
		
		if(end.x < 0) {
			end.x = 0;
		}
		
		if(start.y < 0) {
			start.y = 0;
		}
		
		if(end.y < 0) {
			end.y = 0;
		}
		
		if(start.x >= m_Width) {
			start.x = m_Width - 1;
		}
		
		if(end.x >= m_Width) {
			end.x = m_Width - 1;
		}

		if(start.y >= m_Height) {
			start.y = m_Height - 1;
		}
		
		if(end.y >= m_Height) {
			end.y = m_Height - 1;
		}
		
		// Fresh points on each call, so the drawn lines never share objects with an earlier
		// result.
		edge1sp = new Point(0, 0);
		edge1ep = new Point(0, 0);
		edge2sp = new Point(0, 0);
		edge2ep = new Point(0, 0);
		
		rstsp = new Point(0, 0);
		rstep = new Point(0, 0);

		int testarr = 0;
		int xx = 0;
		int yy = 0;
		int xmax = 0;
		int xmin = 0;
		int ymax = 0;
		int ymin = 0;
		// Start as the clamped touches; later reused to hold the best crossing's endpoints.
		Point ptmin = new Point(start.x,  start.y);
		Point ptmax = new Point(end.x,  end.y);
		
		// sample the gray values along the touched line
		if(Math.abs(ptmax.x - ptmin.x) > Math.abs(ptmax.y - ptmin.y)) {
			
			// Ordered by x so sampling runs left to right along the longer axis.
			if(ptmin.x < ptmax.x) {
				
				ymin = ptmin.y;
				ymax = ptmax.y;
				xmin = ptmin.x;
				xmax = ptmax.x;
			}	
			else {
				
				ymin = ptmax.y;
				ymax = ptmin.y;
				xmin = ptmax.x;
				xmax = ptmin.x;
			}
			
			// More samples than the arrays hold; the call returns with distance unchanged.
			if((xmax - xmin + 1) > 500) {
				
				return;
			}
			
			for(int xp = xmin; xp <= xmax; xp++) {

				// Linear interpolation, truncated; from (10, 20) to (14, 22) the slope is 0.5 and
				// x 10..14 gives y 20, 20, 21, 21, 22.
				yy = (int)(((double)(ymax - ymin)/(xmax - xmin)) * (xp - xmin) + ymin); 
				
				arrayIntensity[testarr] = grayImage.mpGray[xp + yy*m_Width];
				arrayX[testarr] = xp;
				arrayY[testarr] = yy;
				
				testarr++;
			}
		}
		else {		
		
			if(ptmin.y < ptmax.y) {
			
				ymin = ptmin.y;
				ymax = ptmax.y;
				xmin = ptmin.x;
				xmax = ptmax.x;
			}
			else {
			
				ymin = ptmax.y;
				ymax = ptmin.y;
				xmin = ptmax.x;
				xmax = ptmin.x;
			}

			if(ymax - ymin + 1 > 500) {
				
				return;
			}

			for(int yp = ymin; yp <= ymax; yp++) {

				xx = (int)(((double)(xmax - xmin)/(ymax - ymin)) * (yp -ymin) + xmin); 
				
				arrayIntensity[testarr] = grayImage.mpGray[xx + yp*m_Width];
				arrayX[testarr] = xx;
				arrayY[testarr] = yp;

				testarr++;
			}
		}
		
		int ist, iend;
		
		ist = 0;
		iend = testarr - 1;
		// First sample darker than 70; stays 0 when none is dark.
		for(int i=0; i<testarr; i++) {
			if(arrayIntensity[i] >= 70) {
				continue;
			}
			
			ist = i;
			break;
		}
		
		// Last dark sample; stays testarr - 1 when none is dark.
		for(int i = testarr - 1; i >= 0; i--) {
			if(arrayIntensity[i] >= 70) {
				continue;
			}
			
			iend = i;
			break;
		}
		
		// middle of the dark part of the line
		int starting = (ist + iend) / 2;
		
		// Most pixels each scan may step from the centre.
		int mbase = 30;
		
		int X00 = arrayX[starting];
		int Y00 = arrayY[starting];
		
		// Larger than any crossing the 30-step scans can produce, so the first complete crossing
		// always replaces it.
		double mindistance = 10000;
		
		int angle = 0;
		
		int c1 = 0;
		
		Point scan1 = new Point(0, 0);
		Point scan2 = new Point(0, 0);
		
		boolean isFind = false;
		
		// find the shortest crossing through the hair, first for flat angles
		for(int degree = -45; degree <= 45; degree += 5) {

			scan1.x = 0;
			scan1.y = 0;
			
			scan2.x = 500;
			scan2.y = 500;

			boolean isScan1 = false;
			boolean isScan2 = false;
			
			// Walks right from the centre at most 30 pixels, stopping at the image edge; y is
			// clamped into the image.
			for(int xp = X00; xp < X00 + mbase; xp++) {
				
				if(xp >= 0 && xp < m_Width) {
				}
				else {
					break;
				}
				
				// At 45 degrees tan is 1, so three pixels right of the centre gives Y00 + 3.
				yy = (int)(Math.tan(degree * DEG_TO_RAD) * (xp - X00) + Y00);
				
				if(yy < 0) {
					yy = 0;
				}

				if(yy >= m_Height) {
					yy = m_Height - 1;
				}
				
				c1 = grayImage.mpGray[xp + yy*m_Width];
				
				// The first pixel brighter than 70 marks the strand edge on this side.
				if(c1 > 70) {
					
					scan1.x = xp;
					scan1.y = yy;
					
					isScan1 = true;
					
					break;
				}
			}
		
			// Walks left the same way, from X00 down to X00 - 30.
			for(int xp = X00; xp >= X00 - mbase; xp--) {
				
				if(xp < 0) {
					break;
				}
				
				if(xp >= 0 && xp < m_Width) {
				}
				else {
					break;
				}
				
				yy = (int)(Math.tan(degree * DEG_TO_RAD) * (xp - X00) + Y00);
				
				if(yy < 0) {
					yy = 0;
				}

				if(yy >= m_Height) {
					yy = m_Height - 1;
				}
				
				c1 = grayImage.mpGray[xp + yy*m_Width];
				
				if(c1 > 70) {
					
					scan2.x = xp;
					scan2.y = yy;
					
					isScan2 = true;
					
					break;
				}
			}
			
			// An angle counts only when both sides reach a bright pixel.
			if(isScan1 == false || isScan2 == false) {
				continue;
			}
			
			isFind = true;
			
			double l1 = Math.sqrt((((scan1.x - scan2.x) * (scan1.x - scan2.x))	+ ((scan1.y - scan2.y) * (scan1.y - scan2.y))));
			// Strictly smaller, so on a tie the earlier angle is kept.
			if(l1 < mindistance) {
				
				ptmin.x = scan1.x;
				ptmin.y = scan1.y;
				ptmax.x = scan2.x;
				ptmax.y = scan2.y;
				
				mindistance = l1;
				
				angle = degree;
			}
		}
		
		// then for steep angles
		for(int degree = -90; degree <= 90; degree += 5) {

			// Runs -90, -85 ... -50, then jumps from -45 to 50 and runs 50 ... 90, so this loop
			// covers 18 angles, none between -45 and 45.
			if(degree == -45) {
				degree = 50;
			}

			scan1.x = 0;
			scan1.y = 0;
			
			scan2.x = 500;
			scan2.y = 500;

			boolean isScan1 = false;
			boolean isScan2 = false;

			for(int yp = Y00; yp < Y00 + mbase; yp++) {
				
				// At plus or minus 90 the line is vertical and x stays at X00.
				if(degree == 90) {
					xx = X00;
				}
				else if(degree == -90) {
					xx = X00;
				}
				else {
					// Inverse slope; at 60 degrees a point three rows below gives 3 / tan 60,
					// about 1.73, truncated to X00 + 1.
					xx = (int)((1 / Math.tan(degree * DEG_TO_RAD)) * (yp - Y00) + X00);
				}
				
				if(yp >= 0 && yp < m_Height) {
				}
				else {
					break;
				}

				if(xx < 0) {
					xx = 0;
				}
				
				if(xx >= m_Width) {
					xx = m_Width - 1;
				}
				
				c1 = grayImage.mpGray[xx + yp*m_Width];
				
				if(c1 > 70) {
					
					scan1.x = xx;
					scan1.y = yp;
					
					isScan1 = true;
					
					break;
				}
			}
		
			for(int yp = Y00; yp >= Y00 - mbase; yp--) {
				
				if(yp < 0) {
					break;
				}

				if(degree == 90) {
					xx = X00;
				}
				else if(degree == -90) {
					xx = X00;
				}
				else {
					xx = (int)((1 / Math.tan(degree * DEG_TO_RAD)) * (yp - Y00) + X00);
				}
				
				if(yp >= 0 && yp < m_Height) {
				}
				else {
					break;
				}

				if(xx < 0) {
					xx = 0;
				}
				
				if(xx >= m_Width) {
					xx = m_Width - 1;	
				}
				
				c1 = grayImage.mpGray[xx + yp*m_Width];
				
				if(c1 > 70) {
					
					scan2.x = xx;
					scan2.y = yp;
					
					isScan2 = true;
					
					break;
				}
			}
			
			if(isScan1 == false || isScan2 == false) {
				continue;
			}
			
			isFind = true;
			
			double l1 = Math.sqrt((((scan1.x - scan2.x) * (scan1.x - scan2.x))	+ ((scan1.y - scan2.y) * (scan1.y - scan2.y))));
			if(l1 < mindistance) {
				
				ptmin.x = scan1.x;
				ptmin.y = scan1.y;
				ptmax.x = scan2.x;
				ptmax.y = scan2.y;
				
				mindistance = l1;
				
				angle = degree;
			}
		}

		if(isFind == true) {
			
			rstsp.x = ptmin.x;
			rstsp.y = ptmin.y;

			rstep.x = ptmax.x;
			rstep.y = ptmax.y;
			
			distance = mindistance;
			
			// follow both hair edges along the hair, first to one side (nY <= 10), then to the other
			for(int nY = 0; nY <= 20; nY++) {
				
				// cY runs 0, -1 ... -10 for nY 0..10, then 1 ... 10 for nY 11..20.
				int cY = 0;
				
				if(nY <= 10) {
					cY = -nY;
				}
				else {
					cY = nY - 10;
				}
				
				// Perpendicular to the crossing, so along the strand, wrapped into -90..90; angle
				// 30 gives 120, then -60, and angle -45 gives 45.
				int nangle = angle + 90;
				
				if(nangle > 90) {
					nangle -= 180;
				}
				
				int xp;
				int yp;
				
				// Steep directions step along y and flat ones along x, so each step moves one
				// pixel on the main axis.
				if(Math.abs(nangle) > 45) {
					
					yp = Y00 + cY;
					
					xp =(int) ((1 / Math.tan(nangle * DEG_TO_RAD)) * (yp - Y00) + X00);
					
					if(yp < 0 || yp >= m_Height) {
						
						// Leaving the image ends the first side by jumping to nY 10, so the loop
						// continues at nY 11; on the second side it ends the trace.
						if(nY > 10) {
							break;
						}
						else {
							nY = 10;
							continue;
						}
					}

					if(xp < 0) {
						xp = 0;
					}
					
					if(xp >= m_Width) {
						xp = m_Width - 1;
					}
				}
				else {
					
					xp = X00 + cY;
					
					yp = (int) (Math.tan(nangle * DEG_TO_RAD) * (xp - X00) + Y00);
					
					if(xp < 0 || xp >= m_Width) {
						
						if(nY > 10) {
							break;
						}
						else {
							nY = 10;
							continue;
						}
					}

					if(yp < 0) {
						yp = 0;
					}
					
					if(yp >= m_Height) {
						yp = m_Height - 1;
					}
				}
					
				c1 = grayImage.mpGray[xp + yp*m_Width];
				
				// A bright step point has left the strand and switches sides the same way.
				if(c1 > 70) {
					
					if(nY > 10) { 
						break; 
					}
					else { 
						nY = 10; 
						continue; 
					}
				}

				// Repeats the crossing scans from the step point at the best angle; scan1 and
				// scan2 are not reset here, so a side with no bright pixel keeps its previous
				// value.
				if(Math.abs(angle) <= 45) {
					
					for(int x = xp; x < xp + mbase; x++) {
						
						int y = (int)(Math.tan(angle * DEG_TO_RAD) * (x - xp) + yp);
						
						if(x < 0 || x >= m_Width) {
							break;
						}
						
						if(y < 0) {
							y = 0;
						}
						
						if(y >= m_Height) {
							y = m_Height - 1;
						}
						
						c1 = grayImage.mpGray[x + y*m_Width];
						
						if(c1 > 70) {
							
							scan1.x = x;
							scan1.y = y;

							break;
						}
					}
				
					for(int x = xp; x >= xp - mbase; x--) {
						
						int y = (int)(Math.tan(angle * DEG_TO_RAD) * (x - xp) + yp);
						
						if(x < 0 || x >= m_Width) {
							break;
						}
						
						if(y < 0) {
							y = 0;
						}
						
						if(y >= m_Height) {
							y = m_Height - 1;
						}
						
						c1 = grayImage.mpGray[x + y*m_Width];
						
						if(c1 > 70) {
							
							scan2.x = x;
							scan2.y = y;
							
							break;
						}
					}
				}
				else {
					
					for(int y = yp; y < yp + mbase; y++) {
						
						int x = 0;
						
						if(angle == 90) {
							x = xp;
						}
						else if(angle == -90) {
							x = xp;
						}
						else {
							x =(int)((1 / Math.tan(angle * DEG_TO_RAD)) * (y - yp) + xp);
						}
						
						if(y < 0 || y >= m_Height) {
							break;
						}
						
						if(x < 0) {
							x = 0;
						}
						
						if(x >= m_Width) {
							x = m_Width - 1;
						}
						
						c1 = grayImage.mpGray[x + y*m_Width];
						
						if(c1 > 70) {
							
							scan1.x = x;
							scan1.y = y;

							break;
						}
					}
				
					for(int y = yp; y >= yp - mbase; y--) {
						
						int x = 0;
						
						if(angle == 90) {
							x = xp;
						}
						else if(angle == -90) {
							x = xp;
						}
						else {
							x =(int)((1 / Math.tan(angle * DEG_TO_RAD)) * (y - yp) + xp);
						}

						if(y < 0 || y >= m_Height) {
							break;
						}

						if(x < 0) {
							x = 0;
						}
						
						if(x >= m_Width) {
							x = m_Width - 1;	
						}
						
						c1 = grayImage.mpGray[x + y*m_Width];
						
						if(c1 > 70) {
							
							scan2.x = x;
							scan2.y = y;
							
							break;
						}
					}
				}
							
				// At the centre, each edge starts and ends at the crossing's endpoints.
				if(nY == 0) {
					
					edge1sp.x = scan1.x;
					edge1sp.y = scan1.y;							
					
					edge1ep.x = scan1.x;
					edge1ep.y = scan1.y;							
					
					edge2sp.x = scan2.x;
					edge2sp.y = scan2.y;
					
					edge2ep.x = scan2.x;
					edge2ep.y = scan2.y;
				}
				else if (nY <= 10) {
					
					// Both edges must move by at most 2 in Manhattan distance; from (100, 50),
					// (101, 51) gives 2 and extends the edge, (102, 51) gives 3 and switches
					// sides.
					if((Math.abs(edge1sp.x - scan1.x) + Math.abs(edge1sp.y - scan1.y) <= 2) && (Math.abs(edge2sp.x - scan2.x) + Math.abs(edge2sp.y - scan2.y) <= 2)) {
						
						edge1sp.x = scan1.x;
						edge1sp.y = scan1.y;							
						
						edge2sp.x = scan2.x;
						edge2sp.y = scan2.y;							
					}	
					else {
						nY = 10;
					}
				}
				else {
					
					// Same test on the second side, extending the end points; the first failure
					// ends the trace.
					if((Math.abs(edge1ep.x - scan1.x) + Math.abs(edge1ep.y - scan1.y) <= 2) && (Math.abs(edge2ep.x - scan2.x) + Math.abs(edge2ep.y - scan2.y) <= 2)) {
						
						edge1ep.x = scan1.x;
						edge1ep.y = scan1.y;							
						
						edge2ep.x = scan2.x;
						edge2ep.y = scan2.y;							
					}	
					else {
						break;
					}
				}
			}
			
			isResult = true;
			
			// Reports only after a crossing was found.
			doMeasure();
		}
		
		return;
	}
	
	@Override
	public void doMeasure() {
		
		// Uses the listener set in initBitmap and passes the raw touch points with the crossing
		// length; the flag is always true here.
		mThicknessListener.onMeasurement(distance, true, mFirstTouch, mSecondTouch);
	}
	
	/**
	 * Length of the last found crossing in bitmap pixels.
	 */
	public double getDistance() {
		return distance;
	}

	Image originalimg = null;

	@Override
	public void setHelperView(View view) {}
	
}
