/*
 * Lets the user measure the width of a dark band in a captured image by tapping across it, and
 * shows and reports the result. initBitmap must run first: it keeps the bitmap and listener,
 * builds a grayscale copy, and blacks out pixels picked by median and SUSAN filtering. On release,
 * processTouch scales the tap into a 640×480 measurement space and hands four short scan segments
 * around it to doMeasure(int,int,int,int). The shortest chord found between pixels brighter than
 * 70 is kept in mResDatas, and dragging near a kept endpoint moves it. Each change goes to the
 * listener through doMeasure(), and onDraw draws the result after scaling it back to view size.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class OneGestureView202 extends GestureView {

	/**
	 * Size in view pixels of the crop shown in the helper view as a magnifier; onActionDown and
	 * onActionMove centre it on the finger and shift it back inside the view.
	 */
	private static final int STROKE_VIEW_HELPER_SIZE_X = 180;
	private static final int STROKE_VIEW_HELPER_SIZE_Y = 120;
	/**
	 * Half-size, in 640×480 measurement units, of the box used both to grab an existing endpoint
	 * on touch-down and to build the four scan segments on touch-up; 20 gives scans of up to 41
	 * samples.
	 */
	private static final int TOUCH_RECT_GAB = 20;

	int[] arrayIntensity = new int[500];
	int[] arrayX = new int[500];
	int[] arrayY = new int[500];
	
	/**
	 * Last finger position in view pixels; onDraw paints a translucent circle there while it is
	 * non-null, and it is cleared on release and while an endpoint is dragged.
	 */
	private Point mTouch = null; 
	private Paint mPaint = null; 
	private Paint mCirclePaint = null; 
	private Paint linePaint2 = null;
	private Paint linePaint3 = null;

	/**
	 * Chord length from the last doMeasure(int,int,int,int) call that found one; copied into the
	 * MeasureData it returns.
	 */
	private double distance = 0;
	
	/**
	 * Bitmap shown as the background; initBitmap paints masked pixels black in it, so it is
	 * changed in place.
	 */
	public Bitmap mOrgbmp = null;
	/**
	 * Luminance 0..255 per pixel, row-major with stride m_Width, with masked pixels forced to 0;
	 * every threshold test in doMeasure(int,int,int,int) reads from it.
	 */
	private Image grayImage = null;
	
	/**
	 * Bitmap size; doMeasure(int,int,int,int) clamps its scan coordinates to these bounds.
	 */
	private int m_Width = 0;		// Input image variables
	private int m_Height = 0;		// Input image variables
		
	/**
	 * Receives every result through doMeasure(), which calls it without a null check, so
	 * initBitmap must set it before show, clear or any touch.
	 */
	private ThicknessBundle.ThicknessListener mThicknessListener = null;

	/**
	 * Only doHairDetection reads m_nHairLThr; initBitmap passes m_nHairSThres as the SUSAN
	 * threshold and m_nHairSMaxNo*10 (950) as its geometric limit, and compares the filtered
	 * result with m_nHairLThres.
	 */
	private int m_nHairLThr = 40;			// Lightness threshold for hair detection
	private int m_nHairSThres = 3;			// Threshold for SUSAN
	private int m_nHairSMaxNo = 95;			// Geometrical threshold
	private int m_nHairLThres = 30;			// Threshold to get hair mask image
	
	/**
	 * Optional view that shows the magnifier crop while an endpoint is dragged; its visibility
	 * follows this view's.
	 */
	private View mHelperView = null;
	
	private Point mTouchTest = null;
	/**
	 * Non-null only while an endpoint grabbed in onActionDown is being dragged; onActionMove and
	 * onActionUp branch on it.
	 */
	private Point mTouchDownPoint = null;
	/**
	 * Refers to the same Point object as rstsp or rstep of the grabbed result, so writing its x
	 * and y in onActionMove moves that endpoint directly.
	 */
	private Point mTouchDownMeasurePoint = null;
	private MeasureData mTouchDownMeasureData = null;

	/**
	 * Stored results in 640×480 measurement coordinates. Only element 0 is reported; the touch
	 * path clears the list before adding, while show() appends.
	 */
	private ArrayList<MeasureData> mResDatas = new ArrayList<MeasureData>();

	Image originalimg = null;

	boolean isResult = false;
		
	/**
	 * Each constructor calls init so the paints exist before the first onDraw.
	 */
	public OneGestureView202(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public OneGestureView202(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OneGestureView202(Context context) {
		super(context);
		init();
	}

	/**
	 * Builds the paints once per instance: red dots and a green line for results, and red at alpha
	 * 85 for the finger circle.
	 */
	private void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.RED);

		mCirclePaint = new Paint();
		mCirclePaint.setColor(Color.argb(85, 255, 0, 0));

		linePaint2 = new Paint();
		linePaint2.setColor(Color.RED);
		linePaint2.setStrokeWidth(2);

		linePaint3 = new Paint();
		linePaint3.setColor(Color.GREEN);
		linePaint3.setStrokeWidth(1);
	}

	/**
	 * Stores the bitmap and listener, fills grayImage with luminance, and computes a CIE L*
	 * lightness per pixel that is median- and then SUSAN-filtered. Pixels whose filtered response
	 * reaches m_nHairLThres are painted black in mOrgbmp and zeroed in grayImage, so doMeasure
	 * treats them as dark. The bitmap must be mutable, because Bitmap.setPixel throws on an
	 * immutable one.
	 */
	@Override
	public void initBitmap(Bitmap bmp, ThicknessBundle.ThicknessListener listener) {		
		mOrgbmp = bmp; 
		mThicknessListener = listener;
		
		m_Width = mOrgbmp.getWidth();
		m_Height = mOrgbmp.getHeight();

		// Captured image
		Image colorImage = new Image(m_Width, m_Height, false);
		// Copies ARGB pixels into colorImage.mpRGB row by row, with a stride equal to the width.
		mOrgbmp.getPixels(colorImage.mpRGB, 0, colorImage.mWidth, 0, 0, colorImage.mWidth, colorImage.mHeight);

		grayImage = new Image(m_Width, m_Height, true);					

		int i, j=0; 
		int r=0,g=0,b=0, rgba=0;
		double x,l,lstr;
		int[] lightingImgY = new int[m_Width*m_Height];
		int []tmpImgY = new int[m_Width*m_Height]; // buffer

		float scale_factor = 255.0f;

		// Get luminance image
		for (i=0;i<m_Height;i++) {
			for (j=0;j<m_Width;j++) {
				
				rgba = colorImage.mpRGB[m_Width * i + j];
				r	 = rgba >> 16 & 0xff;     
				g	 = (rgba >> 8) & 0xff;
				b	 = rgba &0xff;

				// Rec. 601 luma weights; white gives 255, which fits the short array.
				grayImage.mpGray[m_Width*i+j] = (short) (0.299*r + 0.587*g + 0.114*b);		
				
				// x is a nearly identical luma scaled to 0..1, and the two branches give lstr as
				// CIE L* on a 0..100 scale. White gives 116·1−16 = 100; mid grey 128 gives x ≈
				// 0.502, cube root ≈ 0.795 and lstr ≈ 76. Below 0.008856 the linear branch
				// replaces the cube root, which is very steep near zero.
				x = 0.298912*(double)r + 0.586611*(double)g + 0.114478*(double)b;
				x = x/scale_factor;

				if(x > 0.008856)
				{
					l = 116.0*Math.pow(x, 1.0/3.0);
				}
				else
				{
					l = x*7.787*116.0 + 16;
				}
				lstr = l - 16.0;

				lightingImgY[m_Width*i+j] = (int)lstr; 
			}
		}

		// Post processing for hair mask image
		// Step 1: Median filtering
		doMedianFilter(lightingImgY, tmpImgY, m_Width, m_Height);
		// Step 2: SUSAN filtering
		doSusanEdge(tmpImgY, m_Width, m_Height, m_nHairSThres, m_nHairSMaxNo*10);

		// Applies the mask: tmpImgY now holds the rescaled SUSAN response, and each pixel at or
		// above 30 becomes black in the displayed bitmap and 0 in grayImage.
		for (i=0;i<m_Height;i++) {
			for (j=0;j<m_Width;j++) {
				if(tmpImgY[m_Width*i+j] >= m_nHairLThres) {
					mOrgbmp.setPixel(j, i, Color.BLACK);
					grayImage.mpGray[m_Width*i+j] = (short)0;
				}
			}
		}

	}
	
	/**
	 * Displays the bitmap and, when both points are given, stores a result built from them with
	 * their Euclidean distance, then reports it. The points are treated as 640×480 measurement
	 * coordinates, the space onDraw scales from; a null point only sets the background. Example:
	 * (100,50) and (103,54) give distance 5.
	 */
	@Override
	public void show(Point left, Point right) {
		setBackgroundDrawable(new BitmapDrawable(mOrgbmp));
		
		Log.v("TK", "oneGesture202, left : " + left + ", right : " + right);
		
		if(left == null || right == null) return;
		
		MeasureData md = new MeasureData();
		md.rstsp = new Point(left.x, left.y);
		md.rstep = new Point(right.x, right.y);
		md.distance = Math.sqrt(((left.x - right.x) * (left.x - right.x)) + ((left.y - right.y) * (left.y - right.y)));
		
		mResDatas.add(md);
		
		// get(0) cannot fail here because an item was just added.
		Log.v("TK", "mResDatas.len : " + mResDatas.size() + ", mResDatas.get(0) : " + String.valueOf(mResDatas.get(0)));
		Log.v("TK", "length : " + mResDatas.get(0).distance);
		
		doMeasure();
		
		invalidate();
	}

	/**
	 * SUSAN-style response: for each interior pixel it adds a similarity weight for each of its 8
	 * neighbours to a base of 100, then stores noGeo minus that sum, so pixels brighter than all
	 * their neighbours score high. The results are rescaled in place and the one-pixel border is
	 * zeroed. Pixel values must lie in 0..255 so the lookup index stays inside bp.
	 */
	private void doSusanEdge(int []pixels, int width, int height, int thres, int noGeo)
	{	// Circular overlay test kernel
		int		X, Y, n;
		int		maxc, minc, thres_index;
		double	temp;
		int []bp = new int[511];
		int []resp = new int[width*height];

		// bp maps a difference X = centre − neighbour, stored at X+255, to 100·exp(−(X/thres)^6):
		// with thres 3, X=0 gives 100, X=3 gives 36 and X=6 gives 0. Any negative X, where the
		// neighbour is brighter, counts as fully similar (100).
		for(X=-255; X<256; X++) // int -> uchar
		{
			temp = (double)X/(double)thres;
			temp = temp*temp; temp = temp*temp*temp;
			temp = 100.0*Math.exp(-1.0*temp);
			n = X+255; // int -> uchar
			bp[n] = (int)temp;
			if (X<0) bp[n] = 100;
		}

		// minc and maxc track the response range over interior pixels only.
		minc = 10000;
		maxc = -10000;

		for(Y=1; Y<height-1; Y++)
		{
			for(X=1; X<width-1; X++)
			{	
				n = width*Y + X;	
				thres_index = 100;	

				// Make circular window
				for(int i=-1; i<=1; i++)	
				{	
					for(int j=-1; j<=1; j++)
					{	
						if (i == 0 && j == 0) continue;
						else
						{	
							thres_index = thres_index + bp[ pixels[n] - pixels[ X+j + width*(Y+i)] + 255 ];
						}		
					}
				}

				// The sum ranges from 100 (all 8 neighbours darker by 6 or more) to 900 (all
				// similar), so with the 950 passed by initBitmap this test always passes and resp
				// runs from 850 down to 50.
				if(thres_index <= noGeo) resp[n] = noGeo - thres_index;  
				if(maxc < resp[n]) maxc = resp[n];				
				if(minc > resp[n]) minc = resp[n];				
			}
		}

		for(Y=0; Y<height; Y++)
		{
			for(X=0; X<width; X++)
			{
				n = width*Y + X;
				// Divides by maxc rather than by the range, so with minc 50 and maxc 850 the top
				// value is 800·255/850 = 240, and a uniform interior gives 0. Border pixels, left
				// at 0 in resp, go negative and are clamped.
				pixels[n] = (resp[n]-minc)*255/maxc;

				if(pixels[n] < 0) pixels[n] = 0;	
			}
		}

		// Cleaning around the edge
		for(Y=0; Y<width; Y++)		
		{
			pixels[Y] = 0;
			pixels[(height-1)*width + Y] = 0;
		}
		for(Y=0; Y<height; Y++)		
		{
			pixels[Y*width] = 0;
			pixels[Y*width+(width-1)] = 0;
		}

	}

	/**
	 * 3×3 median: neighbours inside the image are inserted into Tmp in descending order, and
	 * Tmp[mm/2] is taken. Inside the image mm is 9, so index 4 is the true median; at a corner mm
	 * is 4, so index 2 picks the second-lowest of the four. outputimg must be a separate array,
	 * because inputimg is read while the output is written.
	 */
	private void doMedianFilter(int []inputimg, int []outputimg, int width, int height)
	{
		int X, Y, i, j, k, mm, val, ss=0;
		int []Tmp = new int[9];
		boolean flag = true;

		for(Y=0; Y<height; Y++)	
		{
			for(X=0; X<width; X++)
			{
				mm = 0;
				for(j=-1; j<=1; j++)	
				{
					for(i=-1; i<=1; i++)	
					{	
						if(i+X < 0) continue;		
						if(i+X >= width) continue;
						if(j+Y < 0) continue;		
						if(j+Y >= height) continue;	
						val = inputimg[X+i + width*(Y+j)];
						// Negative inputs are shifted by 256, treating them as wrapped byte
						// values.
						if(val<0) val+=256; // uchar
						// insertion into the window, kept in descending order
						flag = true;
						// Finds the first slot holding a smaller value; equal values go after the
						// existing ones.
						for(k=0; k<mm && flag; k++)
						{
							if (val > Tmp[k])
							{
								flag = false;
								ss = k;
							}
						}
						if (flag)
						{
							Tmp[mm] = val;
							mm++;
						}
						else
						{
							// Shifts the tail one place right to open slot ss; Tmp has room
							// because mm is at most 8 before this insert.
							for(int m1=mm-1; m1>ss-1; m1--)	Tmp[m1+1] = Tmp[m1];

							Tmp[ss] = val;
							mm++;
						}	
					}
				}
				outputimg[width*Y+X] = Tmp[mm/2];	
			}
		}
	}

	/**
	 * Marks nbHair[idx] true where the makeHairImage result reaches m_nHairLThr (40) or where luma
	 * is below 70; all other entries are first reset to false. nbHair needs at least width·height
	 * entries, and colorImg is only read.
	 */
	private void doHairDetection(Image colorImg, boolean[] nbHair)
	{
		int i=0, j=0, k=0;
		int	nWidth = colorImg.mWidth;
		int nHeight = colorImg.mHeight;
		int[] pData = colorImg.mpRGB;
		int nTotalSize = nWidth * nHeight;
		
		double x, l, lstr;
		int[] lightingImgY = new int[nTotalSize];	
		int[] tmpImgY = new int[nTotalSize];
		int[] image_for_adpt = new int[nTotalSize]; 
		
		int r=0,g=0,b=0, rgba=0;
		float scale_factor = 255.0f;
		
		// Get luminance image
		for (i=0;i<nHeight;i++) {
			for (j=0;j<nWidth;j++) {

                k = j + i*nWidth;
				rgba = pData[k];
				r = (rgba >> 16) & 0xff;					
				g = (rgba >> 8) & 0xff;
				b = rgba &0xff;
				
				image_for_adpt[k] = (int)(0.299*r + 0.587*g + 0.114*b);
				
				x = 0.298912*(double)r + 0.586611*(double)g + 0.114478*(double)b;
				x = x/scale_factor; 

				if(x > 0.008856)
				{
					l = 116.0*Math.pow(x, 1.0/3.0);
				}
				else
				{
					l = x*7.787*116.0 + 16;
				}
				lstr = l - 16.0;

				lightingImgY[k] = (int)lstr; 
			}
		}
		
		// Rewrites lightingImgY in place, so the threshold test below reads the makeHairImage
		// values rather than L*.
		makeHairImage(lightingImgY, nWidth, nHeight, 30);

		// Step 1: Median filtering
		doMedianFilter(lightingImgY, tmpImgY, nWidth, nHeight);
		
		Arrays.fill(nbHair, false);
		for (i = 0; i < nHeight; i++) {
			for (j = 0; j < nWidth; j++) {
				int idx = (i * nWidth) + j;
				int ly = lightingImgY[idx];
				int hy = image_for_adpt[idx];
				if ((ly >= m_nHairLThr) || (hy < 70)) {
					nbHair[idx] = true;
				}
			}
		}
	}
	
	/**
	 * Builds a disc of radius nSphereSize and its rim, then rewrites nImage. Pixels at 70 or above
	 * become 0. Darker ones get 5 times the mean of the non-negative rises towards every second
	 * rim point, and never more than 255.
	 */
	private void makeHairImage(int []nImage, int nWidth, int nHeight, int nSphereSize)
	{
		// All four arrays cover the (2R+1)² box around the disc, indexed (x+R) + (y+R)(2R+1); with
		// R 30 that is 61×61 = 3721 cells.
		boolean[] bSphere = new boolean[(nSphereSize*2+1) * (nSphereSize*2+1)];
		boolean[] bSphereSurface = new boolean[(nSphereSize*2+1) * (nSphereSize*2+1)];
		int[] nXSurface_OfSphere = new int[(nSphereSize*2+1) * (nSphereSize*2+1)];
		int[] nYSurface_OfSphere = new int[(nSphereSize*2+1) * (nSphereSize*2+1)];
		int x, y;
		
		for (x = -nSphereSize; x <= nSphereSize; x++) {
			for (y = -nSphereSize; y <= nSphereSize; y++) {
				int		idx = (x + nSphereSize) + ((y + nSphereSize) * (nSphereSize*2+1));
				// 반지름이 nSphereSize 이내인 곳을 True로... 즉 원을 생성...
				if ((Math.sqrt(x*x + y*y)) <= nSphereSize) { 
					bSphere[idx] = true;
				} else { 
					bSphere[idx] = false;
				}
				bSphereSurface[idx] = false;
			}
		}
		
		// The rim list starts with the four axis points at full radius and then gets the interior
		// rim points in scan order; the final loop samples every second entry of this order, so
		// j=0 is (R,0) and j=2 is (0,R).
		int nSphereSurface = 0;
		// rightside of sphereSurface
		nXSurface_OfSphere[nSphereSurface] = nSphereSize;	nYSurface_OfSphere[nSphereSurface++] = 0;
		// leftside of sphereSurface
		nXSurface_OfSphere[nSphereSurface] = -nSphereSize;	nYSurface_OfSphere[nSphereSurface++] = 0;
		// downside of sphereSurface
		nXSurface_OfSphere[nSphereSurface] = 0;				nYSurface_OfSphere[nSphereSurface++] = nSphereSize;
		// upside of sphereSurface
		nXSurface_OfSphere[nSphereSurface] = 0;				nYSurface_OfSphere[nSphereSurface++] = -nSphereSize;
		
		int nNeighborX[] = { -1,  0,  1,  0, 1, 1, -1, -1};
		int nNeighborY[] = {  0, -1,  0,  1, 1, -1, -1, 1};
		int	nNumberOfNeighbor = 8;
		
		// 원의 surface의 반지름 이내인 각 좌표에 대해...
		for (x = -(nSphereSize-1); x <= nSphereSize-1; x++) {
			for (y = -(nSphereSize-1); y <= nSphereSize-1; y++) {
				if ((x == 0) && (y == 0))	continue;
				int		idx = (x + nSphereSize) + ((y + nSphereSize) * (nSphereSize*2+1));	// 좌표 설정
				int		bTrue = 0;
				if (bSphere[idx]) {
					for (int j = 0; j < nNumberOfNeighbor; j++) {
						int nIdxOfNeighbor = (x + nNeighborX[j] + nSphereSize) + 
						((y + nNeighborY[j] + nSphereSize) * (nSphereSize*2+1));	// 이웃한 좌표값 계산
						if (bSphere[nIdxOfNeighbor] == false) {
							bTrue = 1;
						}
					}
					if (bTrue == 1) {
						nXSurface_OfSphere[nSphereSurface] = x;
						nYSurface_OfSphere[nSphereSurface++] = y;
						
						bSphereSurface[idx] = true;
					}
				}
			}
		}
		// 초기 surface 좌표(optimum pixel point)
		bSphereSurface[(0 + nSphereSize) * (nSphereSize*2+1) + 
		               ((nSphereSize - 1) + nSphereSize)] = false;
		
		// 화살표 시작 좌표(현재 좌표 설정)
		int nCurrentSurfaceX = nSphereSize - 1;
		int nCurrentSurfaceY = 0;

		int nNumberOfOptPts;		// number of optimum points
		{
			// Traces the rim from (R−1, 0), whose flag was cleared above so the walk cannot return
			// to it. Each step moves to the first still-flagged 4-neighbour, clears it and records
			// it, and the walk ends when none is left. The recorded path stays in these local
			// arrays, which are sized to the rim minus the four axis points.
			int nOptimumPoint = 1;
			int nStopFlag = 0;
			
			nNumberOfOptPts = nSphereSurface-4;
			int[] nOptPtX = new int[nNumberOfOptPts];
			int[] nOptPtY = new int[nNumberOfOptPts];

			nOptPtX[0] = nSphereSize - 1;
			nOptPtY[0] = 0;
			
			while(nStopFlag == 0)
			{
				int nFlag_NoOptimumPoint = 0;
				// only the four direct neighbours are followed
				for (int j=0; j<4; j++)
				{
					x = nCurrentSurfaceX + nNeighborX[j];
					y = nCurrentSurfaceY + nNeighborY[j];
					int idx_circle_pixel = (x + nSphereSize) + ((y + nSphereSize) * (nSphereSize*2+1));	// 좌표 값을 구하기 위해...
					if (bSphereSurface[idx_circle_pixel])
					{
						nCurrentSurfaceX += nNeighborX[j];		// 현재 좌표 적용
						nCurrentSurfaceY += nNeighborY[j];
						int idxSurface = ((nCurrentSurfaceX + nSphereSize) + 
								          ((nCurrentSurfaceY + nSphereSize) * (nSphereSize*2+1)));
						bSphereSurface[idxSurface] = false;		// mark as visited
						nFlag_NoOptimumPoint = 1;
						
						nOptPtX[nOptimumPoint] = nCurrentSurfaceX;
						nOptPtY[nOptimumPoint++] = nCurrentSurfaceY;
						break;
					}
				}
				if (nFlag_NoOptimumPoint == 0)
					nStopFlag = 1;
			}
		}

		// 실제 hair 영역 계산
		int[] origImage = new int[nWidth*nHeight];	

		// All comparisons read the untouched copy, so values already rewritten earlier in the scan
		// do not affect later pixels.
		System.arraycopy(nImage, 0, origImage, 0, nImage.length);

		int nThreshold_Hair = 70;

		int nCurrentSphereCenter = 0;
		//for each pixel in Source image	
		for (int y0 = 0; y0<nHeight; y0++)
		{
			for (int x0 = 0; x0<nWidth; x0++)
			{
				int idx0 = y0*nWidth+x0;

				// 이 화소값이 70 이상인 경우 하모니카 형태를 고려하지 않는다.
				if (origImage[idx0] >= nThreshold_Hair) 
				{
					nImage[idx0] = 0;
					continue;
				}
				
				int y1, x1, idx1;
				int d11;

				// Example: a pixel of 20 whose sampled rim points read 40, 30 and 10 sums the
				// rises 20 and 10, skips the fall, averages 15 and stores 75. Rim points outside
				// the image are skipped, and if none rises the result is 0.
				int nGradientSum = 0;
				int nOptimumPoint_Number = 0;

				for (int j=0; j<nSphereSurface; j+=2) {
					//find the occupied region
					x1 = x0 + nXSurface_OfSphere[j];
					if ((x1 < 0) || (x1 >= nWidth)) continue;
					y1 = y0 + nYSurface_OfSphere[j];
					if ((y1 < 0) || (y1 >= nHeight)) continue;
					idx1 = y1*nWidth+x1;
					d11 = origImage[idx1] - origImage[idx0];
					
					if (d11 >= 0) {
						nGradientSum += d11;
						nOptimumPoint_Number++;
					}
				}
				
				if (nOptimumPoint_Number == 0)
					nCurrentSphereCenter = 0;
				else
					nCurrentSphereCenter = nGradientSum/nOptimumPoint_Number;
				nCurrentSphereCenter *= 5;

				if (nCurrentSphereCenter > 255)
					nImage[idx0] = 255;
				else
					nImage[idx0] = nCurrentSphereCenter;
				
			}
		}
	}
	
	/**
	 * True once any result is stored; doMeasure() uses it to choose between a zero report and the
	 * first result.
	 */
	public boolean isFill(){
		if(mResDatas.size() > 0){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Drops the finger circle and all results, then reports distance 0 with null points and
	 * redraws.
	 */
	public void clear(){
		mTouch = null;
		mResDatas.clear();
		
		doMeasure();
		
		invalidate();
	}
	
	/**
	 * Routes down, up and move actions. Other actions, such as cancel, are ignored, so drag state
	 * set on down stays until the next up. On up, the magnifier image is removed before onActionUp
	 * hides the helper.
	 */
	@Override
	public void processTouch(MotionEvent event) {
		Log.v("Gesture", "event : " + event);
		switch(event.getAction())		
		{
			case MotionEvent.ACTION_DOWN:
				onActionDown(event);
				break;
				
			case MotionEvent.ACTION_UP:
				if(mHelperView != null) mHelperView.setBackgroundDrawable(null);
				onActionUp(event);
				break;
				
			case MotionEvent.ACTION_MOVE:
				onActionMove(event);
				break;
		}
		
	}
	
	/**
	 * Keeps the helper view's visibility in step with this view.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(mHelperView != null) mHelperView.setVisibility(visibility);
	}
	
	@Override
	public void setHelperView(View iv){
		mHelperView = iv;
	}
	
	/**
	 * Converts the touch to 640×480 measurement units (in a 1280-wide view, x 320 becomes 160). If
	 * a result exists and one of its endpoints lies within ±20 units, it starts a drag of that
	 * endpoint; the start point wins when both are inside. It also shows the magnifier crop and
	 * places the finger circle.
	 */
	private void onActionDown(MotionEvent event) {

		Rect absRect = new Rect();
		getGlobalVisibleRect(absRect);
		
		float scalex = 640.0f/(float)absRect.width();
		float scaley = 480.0f/(float)absRect.height();
		
		int ptx = (int) (event.getX() * scalex);
		int pty = (int) (event.getY() * scaley);
		
		mTouchTest = new Point((int)event.getX(), (int)event.getY());
		
		MeasureData data = null;
		// Only the first result can be grabbed.
		if(mResDatas.size() > 0) data = mResDatas.get(0);
		else data = null;
		
		if(data != null){
			Rect rect = new Rect(ptx-TOUCH_RECT_GAB, pty-TOUCH_RECT_GAB, ptx+TOUCH_RECT_GAB, pty+TOUCH_RECT_GAB);
			Log.v("TA","rect : " + rect + ", measure sp : " + data.rstsp + ", measure ep : " + data.rstep);
			
			if(rect.contains(data.rstsp.x, data.rstsp.y)){
				mTouchDownPoint = new Point(ptx, pty);
				mTouchDownMeasurePoint = data.rstsp;
				mTouchDownMeasureData = data;
			}
			else if(rect.contains(data.rstep.x, data.rstep.y)){
				mTouchDownPoint = new Point(ptx, pty);
				mTouchDownMeasurePoint = data.rstep;
				mTouchDownMeasureData = data;
			}
			else {
				mTouchDownPoint = null;
				mTouchDownMeasurePoint = null;
			}
			
			// The magnifier crop comes from the view's drawing cache: 180×120 view pixels centred
			// on the finger and shifted to stay inside the view. With width 720 and touch x 700, x
			// starts at 610, which leaves only 110 pixels, so it becomes 540.
			if(mTouchDownPoint != null && mHelperView != null){
				setDrawingCacheEnabled(true);
				Bitmap bmp = getDrawingCache();
				if(bmp != null){
					int x = Math.max((int)event.getX() - (STROKE_VIEW_HELPER_SIZE_X/2), 0);
					int y = Math.max((int)event.getY() - (STROKE_VIEW_HELPER_SIZE_Y/2), 0);
					
					if(getWidth() - x  < STROKE_VIEW_HELPER_SIZE_X) x = getWidth() - STROKE_VIEW_HELPER_SIZE_X;
					if(getHeight() - y < STROKE_VIEW_HELPER_SIZE_Y) y = getHeight() - STROKE_VIEW_HELPER_SIZE_Y;
					
					Bitmap mTouchBitmap = Bitmap.createBitmap(bmp, x, y, 
							STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
					
					mHelperView.setBackgroundDrawable(new BitmapDrawable(mTouchBitmap));
				}
				setDrawingCacheEnabled(false);
			}
			
		}
		
		mTouch = new Point((int)event.getX(), (int)event.getY());
		
		invalidate();
	}
		
	/**
	 * While a drag is active, it refreshes the magnifier, moves the grabbed endpoint to the scaled
	 * finger position, recomputes the distance directly from the two endpoints, reports it and
	 * hides the finger circle. Without a drag it only moves the circle.
	 */
	private void onActionMove(MotionEvent event) {

		if(mTouchDownPoint != null){
			
			if(mHelperView != null){
				mHelperView.setVisibility(View.VISIBLE);
				
				setDrawingCacheEnabled(true);
				Bitmap bmp = getDrawingCache();
			
				if(bmp != null){
					int x = Math.max((int)event.getX() - (STROKE_VIEW_HELPER_SIZE_X/2), 0);
					int y = Math.max((int)event.getY() - (STROKE_VIEW_HELPER_SIZE_Y/2), 0);
					
					if(getWidth() - x  < STROKE_VIEW_HELPER_SIZE_X) x = getWidth() - STROKE_VIEW_HELPER_SIZE_X;
					if(getHeight() - y < STROKE_VIEW_HELPER_SIZE_Y) y = getHeight() - STROKE_VIEW_HELPER_SIZE_Y;
					
					Bitmap mTouchBitmap = Bitmap.createBitmap(bmp, x, y, 
							STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
					
					mHelperView.setBackgroundDrawable(new BitmapDrawable(mTouchBitmap));
				}
				
				setDrawingCacheEnabled(false);
			}
			
			Rect absRect = new Rect();
			getGlobalVisibleRect(absRect);
			
			float scalex = 640.0f/(float)absRect.width();
			float scaley = 480.0f/(float)absRect.height();
			
			int ptx = (int) ((int)event.getX() * scalex);
			int pty = (int) ((int)event.getY() * scaley);
			
			// These writes change rstsp or rstep of mTouchDownMeasureData, since
			// mTouchDownMeasurePoint refers to one of them.
			mTouchDownMeasurePoint.x = ptx;
			mTouchDownMeasurePoint.y = pty;
			
			Point rstep = mTouchDownMeasureData.rstep;
			Point rstsp = mTouchDownMeasureData.rstsp;
			
			// The drag distance is the plain endpoint distance, with no new edge search: (100,50)
			// to (106,58) gives 10.
			mTouchDownMeasureData.distance = Math.sqrt( ((rstep.x-rstsp.x)*(rstep.x-rstsp.x)) + ((rstep.y-rstsp.y)*(rstep.y-rstsp.y)));
			
			Log.v("TA","move, mTouchDownPoint : " + mTouchDownPoint + ", mTouchDownMeasurePoint : " + mTouchDownMeasurePoint);
			
			doMeasure();
			
			mTouch = null;
		}
		else {
			mTouch = new Point((int)event.getX(), (int)event.getY());
		}
		
		invalidate();
	}

	/**
	 * Returns the shorter of two candidates; a null or zero-distance candidate loses to the other,
	 * and if both lose, dest2 is returned.
	 */
	private MeasureData measureCompare(MeasureData dest1, MeasureData dest2){
		if(dest1 == null) return dest2;
		if(dest2 == null) return dest1;
		if(dest1.distance== 0) return dest2;
		if(dest2.distance== 0) return dest1;
		
		if(dest1.distance < dest2.distance) return dest1;
		else return dest2;
	}
	
	/**
	 * Ends a drag and keeps the moved endpoint. Otherwise it treats the release as a new tap: it
	 * clears any result, scans four segments centred on the scaled point (horizontal, vertical and
	 * both diagonals), keeps the shortest non-zero measurement and reports it. A tap that finds
	 * nothing leaves the list empty, and the report is 0.
	 */
	private void onActionUp(MotionEvent event) {
		if(mHelperView != null){
			mHelperView.setVisibility(View.GONE);
		}
		
		if(mTouchDownPoint != null){
			mTouchDownPoint = null;
			mTouchDownMeasurePoint = null;
		}
		else {
			
			// Clearing first keeps a single result, so a tap away from both endpoints replaces the
			// old measurement.
			if(isFill()) clear();
			
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			Rect absRect = new Rect();
			getGlobalVisibleRect(absRect);
			
			float scalex = 640.0f/(float)absRect.width();
			float scaley = 480.0f/(float)absRect.height();
			
			int ptx = (int) (x * scalex);
			int pty = (int) (y * scaley);
			
			MeasureData data1 = null;
			MeasureData data2 = null;
			MeasureData data3 = null;
			MeasureData data4 = null;
			MeasureData data5 = null;
			
			data1 = doMeasure(ptx-TOUCH_RECT_GAB,ptx+TOUCH_RECT_GAB,pty,pty);
			data2 = doMeasure(ptx,ptx,pty-TOUCH_RECT_GAB,pty+TOUCH_RECT_GAB);
			data3 = doMeasure(ptx-TOUCH_RECT_GAB,ptx+TOUCH_RECT_GAB,pty-TOUCH_RECT_GAB,pty+TOUCH_RECT_GAB);
			// data4 runs from lower-left to upper-right in image rows, the other diagonal from
			// data3.
			data4 = doMeasure(ptx-TOUCH_RECT_GAB,ptx+TOUCH_RECT_GAB,pty+TOUCH_RECT_GAB,pty-TOUCH_RECT_GAB);
			
			data5 = measureCompare(measureCompare(measureCompare(data1, data2),data3),data4);
			
			if(data5 != null && data5.distance > 0){
				mResDatas.add(data5);
			}
			
			doMeasure();
		}
		
		mTouch = null;
		
		invalidate();
	}
	
	/**
	 * Paints the finger circle in view pixels, then each result's endpoints as red dots joined by
	 * a green line, scaling measurement coordinates back by the visible width over 640 and height
	 * over 480.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(mTouch != null){
			canvas.drawCircle(mTouch.x, mTouch.y, 40, mCirclePaint);
		}
		
		Rect absRect = new Rect();
		getGlobalVisibleRect(absRect);
		
		int screenw = absRect.width();
		int screenh = absRect.height();
		
		for(Iterator<MeasureData> it = mResDatas.iterator(); it.hasNext();){
			MeasureData data = it.next();
			
			canvas.drawCircle(getGlobalPosition(screenw, data.rstsp.x, 640), getGlobalPosition(screenh, data.rstsp.y, 480), 
						Utils.getDipFromPx(getContext(), 2), linePaint2);
			canvas.drawCircle(getGlobalPosition(screenw, data.rstep.x, 640), getGlobalPosition(screenh, data.rstep.y, 480), 
						Utils.getDipFromPx(getContext(), 2), linePaint2);

			canvas.drawLine(getGlobalPosition(screenw, data.rstsp.x, 640), getGlobalPosition(screenh, data.rstsp.y, 480),
							getGlobalPosition(screenw, data.rstep.x, 640), getGlobalPosition(screenh, data.rstep.y, 480),
							linePaint3);
		
		}
	}
	
	
	/**
	 * Scans the segment from (xsp,ysp) to (xep,yep) in bitmap pixels. Returns null when the bitmap
	 * is missing, the segment is a single point before clamping, it has more than 500 samples, or
	 * no chord is found. Otherwise it finds the centre of the dark (gray below 70) samples,
	 * searches 37 directions through it for the shortest chord between pixels brighter than 70,
	 * and traces both edges along the band.
	 */
	private MeasureData doMeasure(int xsp, int xep, int ysp, int yep){
		if(mOrgbmp == null) {
			Log.v("TK", "return null 1");
			return null;
		}
		
		MeasureData data = new MeasureData();
		
		Point sp = new Point(xsp, ysp);
		Point ep = new Point(xep, yep);
		if (sp.x == ep.x && sp.y == ep.y) {
			Log.v("TK", "return null 2");
			return null;				// Point selection
		}
		
		// Clamping happens after the single-point test, so a segment partly outside the image is
		// shortened rather than rejected.
		if(sp.x < 0) sp.x = 0;
		if(ep.x < 0) ep.x = 0;
		if(sp.y < 0) sp.y = 0;
		if(ep.y < 0) ep.y = 0;
		
		if(sp.x >= m_Width) sp.x = m_Width - 1;
		if(ep.x >= m_Width) ep.x = m_Width - 1;
		if(sp.y >= m_Height) sp.y = m_Height - 1;
		if(ep.y >= m_Height) ep.y = m_Height - 1;
		
		
		int[] nBackground_linei = new int[500];		
		int[] nX_linei = new int[500];		
		int[] nY_linei = new int[500];		
		int max_points = 500;
		int nPoints = 0;
		double xi,yi,dx,dy;
		int maxx, minx, maxy, miny;

		// X-transverse
		Point left = new Point(sp.x, sp.y);
		Point right = new Point(ep.x, ep.y);

		// Takes one sample per pixel along the longer axis, ordered from the smaller coordinate;
		// the other coordinate is interpolated and truncated. A segment from x 100 to 140 at y 60
		// gives 41 samples at y 60.
		if ( Math.abs(right.x - left.x) > Math.abs(right.y - left.y) ) {
			if (left.x < right.x) {
				miny = left.y;  maxy = right.y;
				minx = left.x;  maxx = right.x;
			}
			else {
				miny = right.y; maxy = left.y;
				minx = right.x; maxx = left.x;	
			}
		
			dx = (double)(maxx - minx);
			dy = (double)(maxy - miny);

			// Rejects segments whose major-axis span exceeds the 500-entry buffers.
			if ((maxx-minx+1) > max_points)	{
				Log.v("TK", "return null 3, maxx : " + maxx + ", minx : " + minx);
				return null;
			}
		
			for ( int i = minx; i <= maxx;  i++, nPoints++) {
				xi = i;
				yi = (dy / dx) * (xi - minx) + miny;

				nBackground_linei[nPoints] = (int)grayImage.mpGray[(int)yi * m_Width + (int)xi];
				nX_linei[nPoints] = i;
				nY_linei[nPoints] = (int)yi;
			}
		}
		else {
			if (left.y < right.y) {
				miny = left.y;  maxy = right.y;
				minx = left.x;  maxx = right.x;
			} else {
				miny = right.y; maxy = left.y;
				minx = right.x; maxx = left.x;	
			}
			
			dx = (double)(maxx - minx);
			dy = (double)(maxy - miny);

			if ((maxy - miny + 1) > max_points) {
				Log.v("TK", "return null 4");
				return null;
			}
			
			for ( int i = miny; i <= maxy;  i++, nPoints++) {
				yi = (double)i;
				xi = (dx / dy) * (yi - miny) + minx;

				nBackground_linei[nPoints] = (int)grayImage.mpGray[(int)yi * m_Width + (int)xi];
				nX_linei[nPoints] = (int)xi;
				nY_linei[nPoints] = i;
			}
		}
		
		// first and last background pixels along the sampled line
		int nStart = 0;
		// nStart and nEnd are the first and last samples darker than 70. If none is dark they stay
		// 0 and nPoints−1, so the centre falls at the middle of the segment. Example: 41 samples
		// that are dark from 15 to 25 give nMedian 20.
		for ( int i = 0; i < nPoints; i++ )
		{
			if ( nBackground_linei[i] < 70 ) { nStart = i; break; }
		}
		
		int nEnd = nPoints-1;
		for ( int i = nPoints-1; i >= 0; i-- )
		{
			if ( nBackground_linei[i] < 70 ) { nEnd = i; break; }
		}
		
		int nMedian = (nStart + nEnd)/2;

		Point NewCenter = new Point( nX_linei[nMedian], nY_linei[nMedian] );

		// length_min starts above any chord the 30-pixel walks can produce, so the first chord
		// found is always taken.
		double length_min = 10000.0;
		int nDegreeOfXaxis, nMinimumDegree = 0;
		Point staPt = new Point(0,0);
		Point endPt = new Point(0,0);
		int		nEdgeIntensity;
		
		boolean bFind = false;
		boolean bFound01, bFound02;

		Point IntersectPoint01 = new Point();				// IntersectPoint01, 02: edge points on both sides of NewCenter
		Point IntersectPoint02 = new Point();

		int nEdgeLength01 = 30;
		double flt_NewDegree;

		// 0.01745328888888889: degrees to radians
		for (nDegreeOfXaxis = -45; nDegreeOfXaxis <= 45; nDegreeOfXaxis +=5)
		{
			IntersectPoint01.x = 0;		IntersectPoint01.y = 0;
			IntersectPoint02.x = 500;	IntersectPoint02.y = 500;
			bFound01 = false;
			bFound02 = false;
			for (int x = NewCenter.x; x < NewCenter.x + nEdgeLength01; x++)
			{
				flt_NewDegree = Math.tan(((double)nDegreeOfXaxis) * 0.01745328888888889) * (x - NewCenter.x) + NewCenter.y;
				int nNew_y = (int)flt_NewDegree;
				if (nNew_y < 0) 			nNew_y = 0;
				else if (nNew_y >= m_Height)	nNew_y = m_Height-1;

				if (x < 0) 
					break;
				else if (x >= m_Width) 
					break;
				else nEdgeIntensity = grayImage.mpGray[m_Width * nNew_y + x];
				
				if(nEdgeIntensity > 70)
				{
					IntersectPoint01.x = x;
					IntersectPoint01.y = nNew_y;
					bFound01 = true;
					break;
				}
			}
			
			for (int x = NewCenter.x; x >= NewCenter.x - nEdgeLength01; x--)
			{
				flt_NewDegree = Math.tan(((double)nDegreeOfXaxis) * 0.01745328888888889) * (x - NewCenter.x) + NewCenter.y;
				int nNew_y = (int)flt_NewDegree;

				if (nNew_y < 0) 				nNew_y = 0;
				else if (nNew_y >= m_Height)	nNew_y = m_Height-1;

				if (x < 0) 
					break;
				else if (x >= m_Width) 
					break;
				else nEdgeIntensity = grayImage.mpGray[m_Width * nNew_y + x];

				if(nEdgeIntensity > 70)
				{
					IntersectPoint02.x = x;
					IntersectPoint02.y = nNew_y;
					bFound02 = true;
					break;
				}
			}

			if(!bFound01 || !bFound02)
				continue;

			bFind = true;
			double d = Math.sqrt( ((IntersectPoint01.x - IntersectPoint02.x)*(IntersectPoint01.x - IntersectPoint02.x)) + ((IntersectPoint01.y - IntersectPoint02.y)*(IntersectPoint01.y - IntersectPoint02.y)));
			if (d < length_min)
			{	
				staPt.x = IntersectPoint01.x;	
				staPt.y = IntersectPoint01.y;
				endPt.x = IntersectPoint02.x;				
				endPt.y = IntersectPoint02.y;
				nMinimumDegree = nDegreeOfXaxis;
				
				length_min = d;
			}
		}	
		
		// Steeper angles are walked along y, with x from the cotangent, so each step moves one
		// row; ±90° use a fixed x because the cotangent there is not usable. Reaching −45 jumps to
		// 45 and the loop increment makes it 50, so this pass covers −90..−50 and 50..90, 18
		// angles.
		for (nDegreeOfXaxis = -90; nDegreeOfXaxis <= 90; nDegreeOfXaxis += 5)
		{
			// I wanna skip these circumstance... 
			if(nDegreeOfXaxis == -45)
			{
				nDegreeOfXaxis = 45;
				continue;
			}		

			IntersectPoint01.x = 0;		IntersectPoint01.y = 0;
			IntersectPoint02.x = 500;		IntersectPoint02.y = 500;
			bFound01 = false;
			bFound02 = false;
			for (int y = NewCenter.y; y < NewCenter.y + nEdgeLength01; y++)
			{

				int nNew_x;
				if (nDegreeOfXaxis == 90 || nDegreeOfXaxis == -90)
					nNew_x = NewCenter.x;
				else
				{
					flt_NewDegree = (1 / Math.tan(((double)nDegreeOfXaxis) * 0.01745328888888889)) * (y - NewCenter.y) + NewCenter.x;
					nNew_x = (int)flt_NewDegree;
				}
				if (y < 0) 
					break;
				else if (y >= m_Height) break;

				if (nNew_x < 0) 				nNew_x = 0;
				else if (nNew_x >= m_Width)	nNew_x = m_Width-1;

				nEdgeIntensity = grayImage.mpGray[m_Width * y + nNew_x];

				if((nEdgeIntensity > 70))
				{
					IntersectPoint01.x = nNew_x;
					IntersectPoint01.y = y;
					bFound01 = true;
					break;
				}
			}
			for (int y = NewCenter.y; y >= NewCenter.y - nEdgeLength01; y--)
			{
				int nNew_x;
				if (nDegreeOfXaxis == 90 || nDegreeOfXaxis == -90)
					nNew_x = NewCenter.x;
				else 
				{
					flt_NewDegree = (1 / Math.tan(((double)nDegreeOfXaxis) * 0.01745328888888889)) * (y - NewCenter.y) + NewCenter.x;	
					nNew_x = (int)flt_NewDegree;
				}

				if (y < 0) 
					break;
				else if (y >= m_Height)	
					break;
				if (nNew_x < 0)					nNew_x = 0;
				else if (nNew_x >= m_Width)	nNew_x = m_Width-1;	

				nEdgeIntensity = grayImage.mpGray[m_Width * y + nNew_x];
				if((nEdgeIntensity > 70))
				{
					IntersectPoint02.x = nNew_x;
					IntersectPoint02.y = y;
					bFound02 = true;
					break;
				}
			}

			if(!bFound01 || !bFound02)			continue;

			bFind = true;
			double d = Math.sqrt( ((IntersectPoint01.x - IntersectPoint02.x)*(IntersectPoint01.x - IntersectPoint02.x)) + ((IntersectPoint01.y - IntersectPoint02.y)*(IntersectPoint01.y - IntersectPoint02.y)));
			if (d < length_min)
			{	
				staPt.x = IntersectPoint01.x;			staPt.y = IntersectPoint01.y;
				endPt.x = IntersectPoint02.x;			endPt.y = IntersectPoint02.y;
				nMinimumDegree = nDegreeOfXaxis;
				
				length_min = d;

			}
		}	

		if(!bFind) {
			Log.v("TK", "return null 5");
			return null;
		}
		
		// rstsp and rstep take the chord endpoints; the edge trace below only sets the edge points
		// and leaves the distance unchanged.
		data.rstsp.x = staPt.x; 		data.rstsp.y = staPt.y;
		data.rstep.x = endPt.x;			data.rstep.y = endPt.y;
		distance = length_min; 

		// follow the hair perpendicular to the measured line and verify its edges
		for (int i = 0; i <= 20; i++)
		{	
			int nDistOutOfHair;
			if (i > 10) 	nDistOutOfHair = i - 10;
			else 			nDistOutOfHair = -i;

			// Direction perpendicular to the chord, folded into −90..90: 0 gives 90, 30 gives 120
			// and then −60, and −60 gives 30.
			int nWaveDegreeOfXaxis = nMinimumDegree + 90;
			if (nWaveDegreeOfXaxis > 90) 	nWaveDegreeOfXaxis -= 180;

			int nNew_y, nNew_x;
			Point new_center;

			// Steps along y for steep perpendiculars and along x otherwise, so each step moves one
			// pixel on the major axis.
			if(Math.abs(nWaveDegreeOfXaxis) > 45)
			{
				nNew_y = NewCenter.y + nDistOutOfHair;
				flt_NewDegree = (1 / Math.tan(((double)nWaveDegreeOfXaxis) * 0.01745328888888889)) * ((double)nNew_y - NewCenter.y) + NewCenter.x;
				nNew_x = (int)flt_NewDegree;
				// Leaving the image, or landing on a pixel brighter than 70 (outside the dark
				// band), ends the current half.
				if ((nNew_y < 0) || (nNew_y >= m_Height))
				{
					if (i <= 10) 
						i = 10; 
					else 
						i = 20;
					continue;
				}
				if (nNew_x < 0) 					nNew_x = 0;
				else if (nNew_x >= m_Width)		nNew_x = m_Width-1;
				if(grayImage.mpGray[m_Width * nNew_y + nNew_x] > 70)
				{	if (i <= 10) 
						i = 10; 
					else 
						i = 20;
					continue;
				}
				new_center = new Point ( nNew_x, nNew_y );
				
			}
			else
			{
				nNew_x = NewCenter.x + nDistOutOfHair;
				flt_NewDegree = Math.tan(((double)nWaveDegreeOfXaxis) * 0.01745328888888889) * ((double)nNew_x - NewCenter.x) + NewCenter.y;
				nNew_y = (int)flt_NewDegree;
				if ((nNew_x < 0) || (nNew_x >= m_Width))
				{
					if (i <= 10) 
						i = 10; 
					else 
						i = 20;
					continue;
				}
				if (nNew_y < 0) 					nNew_y = 0;
				else if (nNew_y >= m_Height)	nNew_y = m_Height-1;
				if(grayImage.mpGray[m_Width * nNew_y + nNew_x] > 70)
				{	if (i <= 10) 
						i = 10; 
					else 
						i = 20;
					continue;
				}
				new_center = new Point ( nNew_x, nNew_y );
			}
							
			// the previous edge points are kept when no new edge is found
			Point IntersectPoint01Test = IntersectPoint01, IntersectPoint02Test = IntersectPoint02;
			// The rescan uses the chord's own angle and searches up to 30 pixels each way from the
			// shifted centre, with the same axis choice as the angle search.
			int nPixelGab = 30;
			
			if(Math.abs(nMinimumDegree) > 45) {			
				for (int y = new_center.y; y < new_center.y + nPixelGab; y++) {		
					double flt_NewDegree_Test;
					if (nMinimumDegree == 90 || nMinimumDegree == -90) nNew_x = new_center.x;
					else {
						flt_NewDegree_Test = (1 / Math.tan(((double)nMinimumDegree) * 0.01745328888888889)) *
											(y - new_center.y) + new_center.x;
						nNew_x = (int)flt_NewDegree_Test;
					}

					if(y < 0) break;
					else if(y >= m_Height) break;

					if (nNew_x < 0) 
					nNew_x = 0;
					else if (nNew_x >= m_Width-1)
					nNew_x = m_Width-1;
					nEdgeIntensity = grayImage.mpGray[m_Width * y + nNew_x];

					if(nEdgeIntensity > 70)
					{
						IntersectPoint01Test.x = nNew_x;
						IntersectPoint01Test.y = y;
						break;
					}
				}

				for (int y = new_center.y; y >= new_center.y - nPixelGab; y--)
				{	double flt_NewDegree_Test;
					if (nMinimumDegree == 90 || nMinimumDegree == -90) nNew_x = new_center.x;
					else {
						flt_NewDegree_Test = (1 / Math.tan(((double)nMinimumDegree) * 0.01745328888888889)) *
											(y - new_center.y) + new_center.x;
						nNew_x = (int)flt_NewDegree_Test;
					}
					
					if (y < 0) break;
					else if (y >= m_Height)				break;

					if (nNew_x < 0) nNew_x = 0;
					else if (nNew_x >= m_Width-1)		nNew_x = m_Width-1;
					nEdgeIntensity = grayImage.mpGray[m_Width * y + nNew_x];
				
					if(nEdgeIntensity > 70)
					{
						IntersectPoint02Test.x = nNew_x;
						IntersectPoint02Test.y = y;
						break;
					}
				}
			}		
			else {
				for (int x = new_center.x; x < new_center.x + nPixelGab; x++) {		
					double flt_NewDegree_Test;

					flt_NewDegree_Test = Math.tan(((double)nMinimumDegree) * 0.01745328888888889) *
											(x - new_center.x) + new_center.y;
					nNew_y = (int)flt_NewDegree_Test;

					if (nNew_y < 0) 
						nNew_y = 0;
					else if (nNew_y >= m_Height)
					    nNew_y = m_Height-1;
					if(x<0)
					break;
					else if(x >= m_Width)
					break;
					nEdgeIntensity = grayImage.mpGray[m_Width * nNew_y + x];

					if(nEdgeIntensity > 70)
					{
						IntersectPoint01Test.x = x;
						IntersectPoint01Test.y = nNew_y;
						break;
					}
				}

				for (int x = new_center.x; x >= new_center.x - nPixelGab; x--) {	
					double flt_NewDegree_Test;
					flt_NewDegree_Test = Math.tan(((double)nMinimumDegree) * 0.01745328888888889) *
										(x - new_center.x) + new_center.y;
					nNew_y = (int)flt_NewDegree_Test;

					if (nNew_y < 0)
						nNew_y = 0;
					else if (nNew_y >= m_Height)
					    nNew_y = m_Height-1;
					if(x<0)
					break;
					else if(x >= m_Width)
					break;
					nEdgeIntensity = grayImage.mpGray[m_Width * nNew_y + x];
			
					if(nEdgeIntensity > 70)
					{
						IntersectPoint02Test.x = x;
						IntersectPoint02Test.y = nNew_y;
						break;
					}
				}
			}
			
			// At i 0 all four edge points start at the unshifted chord; after that, edge1sp and
			// edge2sp follow the first half and edge1ep and edge2ep the second. Example: a move of
			// (1,1) sums to 2 and is accepted, while (2,1) sums to 3 and ends the half.
			if (i == 0) {
				// Initial
				data.edge1sp.x = IntersectPoint01Test.x;	data.edge1sp.y = IntersectPoint01Test.y;
				data.edge1ep.x = IntersectPoint01Test.x;	data.edge1ep.y = IntersectPoint01Test.y;
				data.edge2sp.x = IntersectPoint02Test.x;	data.edge2sp.y = IntersectPoint02Test.y;
				data.edge2ep.x = IntersectPoint02Test.x;	data.edge2ep.y = IntersectPoint02Test.y;
			}
			else if(i <= 10){		// Verification
				double dHelp = Math.abs(data.edge1sp.x-IntersectPoint01Test.x) + Math.abs(data.edge1sp.y-IntersectPoint01Test.y);
				double dIHelp = Math.abs(data.edge2sp.x-IntersectPoint02Test.x) + Math.abs(data.edge2sp.y-IntersectPoint02Test.y);
				
				if (dHelp<= 2 && dIHelp <= 2) {	// start left Point 들의 거리를 측정하여 2개 안에 존재하게
					data.edge1sp.x = IntersectPoint01Test.x;	data.edge1sp.y = IntersectPoint01Test.y;
					data.edge2sp.x = IntersectPoint02Test.x;	data.edge2sp.y = IntersectPoint02Test.y;
				}
				else	i = 10;
			
			}
			else {
				double dHelp = Math.abs(data.edge1ep.x-IntersectPoint01Test.x) + Math.abs(data.edge1ep.y-IntersectPoint01Test.y);
				double dIHelp = Math.abs(data.edge2ep.x-IntersectPoint02Test.x) + Math.abs(data.edge2ep.y-IntersectPoint02Test.y);
				
				if (dHelp<= 2 && dIHelp <= 2) // end right Point 들의 거리를 측정하여 2개 안에 존재하게
				{
					data.edge1ep.x = IntersectPoint01Test.x;	data.edge1ep.y = IntersectPoint01Test.y;
					data.edge2ep.x = IntersectPoint02Test.x;	data.edge2ep.y = IntersectPoint02Test.y;
				}
				else			i = 20;						
			}
		}

		// The reported width is the shortest chord from the angle search, taken from the field set
		// above; the edge trace does not alter it.
		data.distance = distance;
		
		return data;
	}
	
	/**
	 * Reports the first stored result's distance and endpoints to the listener, or 0 with null
	 * points when there is none; the second argument is true in both branches.
	 */
	@Override
	public void doMeasure() {
		
		Log.v("TEST", "mResDatas : " + mResDatas + ", mResDatas.size : " + mResDatas.size() + ", listener : " + mThicknessListener );
		if(!isFill() || mResDatas.get(0) == null)
			mThicknessListener.onMeasurement(0, true, null, null);
		else
			mThicknessListener.onMeasurement(mResDatas.get(0).distance, true, mResDatas.get(0).rstsp, mResDatas.get(0).rstep);
		
	}
	
	/**
	 * Scales a measurement coordinate c2 from a c3-unit space to a c1-pixel span using float math
	 * and then truncation, so 320 of 640 on a 1080-wide view gives 540.
	 */
	private int getGlobalPosition(int c1, int c2, int c3){
		return (int) (c1 * ((float)c2/(float)c3));
	}

	/**
	 * One measurement in bitmap pixel coordinates. rstsp and rstep are the chord endpoints that
	 * are drawn and reported, and distance is the chord length. edge1sp/edge1ep and
	 * edge2sp/edge2ep are the first and last accepted positions of each side of the band during
	 * the edge trace.
	 */
	class MeasureData {
		
		public Point edge1sp = new Point(0, 0);
		public Point edge1ep = new Point(0, 0);
		public Point edge2sp = new Point(0, 0);
		public Point edge2ep = new Point(0, 0);
		public Point rstsp = new Point(0,0);
		public Point rstep = new Point(0,0);
		public Double distance = 0.0d;
		
	}
	
}
