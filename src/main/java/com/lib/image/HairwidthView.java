/*
 * Shows a photo loaded from a file path, marks dark pixels on it, and measures the width of a dark
 * band across a line the user drags. LoadImage reads the file into a mutable bitmap and fills
 * originalimg with its ARGB pixels. It also fills grayImage with per-pixel gray values, blackening
 * marked pixels on the bitmap and lowering or zeroing their gray values by one of three branches
 * chosen by m_bApm and m_bPl. On touch release, onTouchEvent maps sp and ep into bitmap
 * coordinates, and measurelength2 samples grayImage along that line, finds the narrowest crossing
 * between pixels brighter than 70, traces the two edges, stores distance and broadcasts an Intent;
 * the result points are then mapped back for onDraw. A file must be loaded through InitbyFilePath
 * or LoadImage before any measure call, and wx and wy must hold the view size for the coordinate
 * mapping.
 */
package com.lib.image;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import static java.lang.Math.exp;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

public class HairwidthView extends ImageView{
	/**
	 * Drag start and end. They hold view coordinates while dragging; on release onTouchEvent
	 * overwrites them with bitmap coordinates, and the measure methods clamp them to the bitmap in
	 * place.
	 */
	Point sp = new Point(0,0);
	Point ep = new Point(0,0);
	/**
	 * Ends of the two edge lines traced by measurelength2 and measurelength: the sp points grow
	 * along the negative shift side, the ep points along the positive side. They stay in bitmap
	 * coordinates until onTouchEvent maps them to view coordinates for onDraw.
	 */
	Point edge1sp = new Point(0,0);
	Point edge1ep = new Point(0,0);
	Point edge2sp = new Point(0,0);
	Point edge2ep = new Point(0,0);
	/**
	 * Ends of the narrowest crossing found, whose length is stored in distance.
	 */
	Point rstsp = new Point(0,0);
	Point rstep = new Point(0,0);
	/**
	 * Width of the last successful measurement in bitmap pixels; a failed measurement leaves the
	 * previous value in place.
	 */
	double distance;
	/**
	 * Together with m_bPl picks the LoadImage branch: both true runs detection in the background,
	 * only m_bPl true thresholds the gray value, and m_bPl false runs the median and SUSAN edge
	 * chain.
	 */
	boolean m_bApm = false;
	boolean m_bPl = true;
	/**
	 * Gates drawing of the result lines; each measure call clears it first and sets it only once a
	 * crossing was found.
	 */
	boolean isResult = false;
	/**
	 * Samples along the dragged line. The measure methods return before taking more than 500
	 * samples, so 1000 slots are enough.
	 */
	int[] arrayIntensity = new int[1000];
	int[] arrayX = new int[1000];
	int[] arrayY = new int[1000];
	/**
	 * Bitmap size set by LoadImage; every pixel buffer here is indexed as y * m_Width + x.
	 */
	int m_Width;
	int m_Height;
	public String m_sDiagnosisImage;
	public Bitmap mOrgbmp = null;
	Image originalimg = null;
	Image grayImage = null;
	/**
	 * View extents used by view2imagexy and image2viewxy, refreshed at each touch down. While
	 * either is 0, view2imagexy returns (0,0).
	 */
	int wx,wy;
	/**
	 * Lightness threshold read by doHairDetection; the background branch of LoadImage resets it to
	 * 40.
	 */
	private int m_nHairLThr = 40;
	/**
	 * Similarity threshold and response ceiling (used times 10) passed to doSusanEdge, then the
	 * response level at or above which the edge branch of LoadImage marks a pixel.
	 */
	private int m_nHairSThres = 3;
	private int m_nHairSMaxNo = 95;
	private int m_nHairLThres = 30;
    /**
     * Used for the content resolver in LoadImage and for sending the result broadcast.
     */
    private Context ctxt;
    /**
     * Action string of the Intent broadcast after each successful measurement.
     */
    public String m_sBroadcaseID;
    
	/**
	 * The cyan line shows a drag in progress; the red edge lines and the green crossing appear
	 * only after a successful measurement. Every point drawn here must already be in view
	 * coordinates, which onTouchEvent ensures after measuring.
	 */
	public void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    Paint paint = new Paint();
	    paint.setColor(Color.CYAN);
	    paint.setStrokeWidth(5f);
	    paint.setStrokeCap(Cap.ROUND);
	    if(mtouchline)
	    	canvas.drawLine(sp.x, sp.y, ep.x, ep.y, paint);
	    
	    Paint paint1 = new Paint();
	    paint1.setColor(Color.RED);
	    paint1.setStrokeWidth(2f);
	    
	    Paint paint2 = new Paint();
	    paint2.setColor(Color.GREEN);
	    paint2.setStrokeWidth(1f);
	    
	    if(isResult){
	    	canvas.drawLine(edge1sp.x,edge1sp.y,edge1ep.x,edge1ep.y,paint1);
	    	canvas.drawLine(edge2sp.x,edge2sp.y,edge2ep.x,edge2ep.y,paint1);
	    	canvas.drawLine(rstsp.x,rstsp.y,rstep.x,rstep.y,paint2);
	    }
	}
	
	public boolean onTouchEvent(MotionEvent event){		
		int action = event.getAction();
		if(action==MotionEvent.ACTION_DOWN){
			// Captured on each press so the mapping follows the current layout; the view may not
			// have been laid out when InitbyFilePath first set these.
			wx = getRight() - getRightPaddingOffset();//이미지 view 크기 계산.			
			wy = getBottom() - getBottomPaddingOffset();
			sp.x = ep.x = (int) event.getX();
			sp.y = ep.y = (int) event.getY();	
			
			mtouchline = true;
			invalidate();
			return true;
		}else if(action==MotionEvent.ACTION_MOVE){
			ep.x = (int) event.getX();
			ep.y = (int) event.getY();
			mtouchline = true;
			invalidate();
			return true;			
		}else if(action==MotionEvent.ACTION_UP){
			ep.x = (int) event.getX();
			ep.y = (int) event.getY();
			// Hides the drag line, so onDraw now shows only results.
			mtouchline = false;
			// sp and ep are mapped from touch to bitmap coordinates first. The measure methods clamp
			// them to the bitmap size and index pixels with them directly.
			if(mOrgbmp!=null){
				// view2imagexy also clamps its argument to the view extents in place before
				// scaling.
				Point isp = view2imagexy(sp);
				Point iep = view2imagexy(ep);
				sp.set(isp.x, isp.y);
				ep.set(iep.x, iep.y);
			}
			// Without a bitmap this returns at once and isResult stays false, so nothing is mapped
			// back.
			measurelength2();
			// isResult is true only after the measurement just made, so each result is converted
			// exactly once; converting again would scale view values a second time.
			if(isResult){
				// Result points are mapped back to view coordinates for drawing.
				Point v;
				v = image2viewxy(edge1sp); edge1sp.set(v.x, v.y);
				v = image2viewxy(edge1ep); edge1ep.set(v.x, v.y);
				v = image2viewxy(edge2sp); edge2sp.set(v.x, v.y);
				v = image2viewxy(edge2ep); edge2ep.set(v.x, v.y);
				v = image2viewxy(rstsp); rstsp.set(v.x, v.y);
				v = image2viewxy(rstep); rstep.set(v.x, v.y);
			}
			return true;
		}
		return false;
	}
	
    public HairwidthView( Context context )
    {
        super( context );
        ctxt = context;
    }
    
    /**
     * Sets the background-analysis flag, then reloads; m_bPl keeps its value.
     */
    public void LoadImage(boolean apm) {
    	m_bApm = apm;
    	LoadImage();
    }
    /**
     * Replaces mOrgbmp with a mutable copy of the file at m_sDiagnosisImage and rebuilds
     * originalimg and grayImage. On a read failure the error is printed, mOrgbmp stays null and
     * the method returns, leaving the other images as they were. The background branch returns
     * before grayImage is filled; its values are complete only once onPostExecute runs.
     */
    public void LoadImage() {
        Uri originalfileuri = Uri.fromFile(new File(m_sDiagnosisImage));
       
		Bitmap tmpbmp = null;
		mOrgbmp = null;
		try {
			tmpbmp = MediaStore.Images.Media.getBitmap(ctxt.getContentResolver(), originalfileuri);
			// The copy is mutable because the branches below call setPixel on it; the decoded
			// original is recycled at once.
			mOrgbmp = tmpbmp.copy(tmpbmp.getConfig(), true);
			tmpbmp.recycle();
			tmpbmp = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        if(mOrgbmp==null)return;
        m_Width = mOrgbmp.getWidth();
		m_Height = mOrgbmp.getHeight();
        originalimg = new Image(m_Width,m_Height,false);
		// originalimg.mpRGB receives packed ARGB ints row by row, with a stride equal to the
		// width.
		mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth, 0, 0, originalimg.mWidth, originalimg.mHeight);//원본 이미지 읽기.					
		

			grayImage = new Image(m_Width,m_Height,true);	
			int r,g,b;
			int i,j,k;

			if(m_bApm&&m_bPl){
				new AsyncTask<Object, Object, Object>(){
					private ProgressDialog mProgressDialog = null;
		
					@Override
					protected void onPreExecute() {
						// Shown on the UI thread before the work starts and dismissed in
						// onPostExecute.
						mProgressDialog = ProgressDialog.show(getContext(), null, "analysis...");
					}
		
					@Override
					protected Object doInBackground(Object... params) {
						int r,g,b;
						int i,j,k;
						// Writes go straight into the shared grayImage buffer from the worker
						// thread.
						short[] pGray = grayImage.mpGray;
						int[] pL = new int[m_Width * m_Height];
						
						m_nHairLThr = 40;
			    		for(i=0; i<m_Height; i++){
			    			for(j=0; j<m_Width; j++){
			    				k = i * m_Width + j;
			    				r = (originalimg.mpRGB[k]>> 16) & 0xFF;
			    				g = (originalimg.mpRGB[k] >> 8 ) & 0xFF;
			    				b = (originalimg.mpRGB[k]>> 0) & 0xFF;
			    				// Gray uses the common 0.299, 0.587, 0.114 luma weights.
			    				pGray[k] = (short) (0.299*r + 0.587*g + 0.114*b);
			    				double X = 0.298912*r + 0.586611*g + 0.114478*b;
			    				X /= 255;
			    				// CIE L* lightness from relative luminance X, in 0..100: X = 0.5
			    				// gives 116 * 0.794 - 16 = 76, and white gives 100. At or below
			    				// 0.008856 the linear part 903.3 * X is used.
			    				pL[k] = (int) ((X > 0.008856 ? 116 * pow(X,0.3333333333333333) : 7.787 * X * 116 + 16) - 16);
			    			}
			    		}	
			    		boolean[] bHair = new boolean[m_Width * m_Height];
			    		doHairDetection(originalimg, bHair);
						for(i=0; i<m_Height; i++){
							for(j=0; j<m_Width; j++){
								k = i * m_Width + j;
								// Marked pixels are blackened on screen and their gray lowered
								// below the 70 threshold of the measure methods: 150 becomes 30,
								// and anything above 200 becomes 40, so a marked value never
								// exceeds 40.
								if (bHair[k]) {
									mOrgbmp.setPixel(j, i, Color.BLACK);
									int val = pGray[k];
									if (val > 200) {
										val = 40;
									} else {
										val /= 5;
									}
									pGray[k] = (short) val;
								}
							}				
						}
						return null;
					}
					protected void onPostExecute(Object result) 

					{
						// Runs on the UI thread, so the blackened bitmap is shown only now.
						setImageBitmap(mOrgbmp);
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}.execute(new Object());
			    return;
			}

			// Plain threshold branch: a gray value of 70 or less is blackened and divided by 5, so
			// 70 becomes 14 and stays below the measure threshold.
			if(m_bPl){
				for(i=0; i<m_Height; i++){
					for(j=0; j<m_Width; j++){
						k = i * m_Width + j;
						r = (originalimg.mpRGB[k]>> 16) & 0xFF;
						g = (originalimg.mpRGB[k] >> 8 ) & 0xFF;
						b = (originalimg.mpRGB[k]>> 0) & 0xFF;
						
						grayImage.mpGray[k] = (short) (0.299*r + 0.587*g + 0.114*b);
						
						if(grayImage.mpGray[k] <= 70)
						{
							mOrgbmp.setPixel(j, i, Color.BLACK);
							grayImage.mpGray[k] /= 5;
						}
					}
				}			
				setImageBitmap(mOrgbmp);
				return;
			}
			// Edge branch: lightness is median filtered and passed through doSusanEdge, and pixels
			// whose response reaches m_nHairLThres get gray 0.
			int[] pL = new int[m_Width * m_Height];
			for(i=0; i<m_Height; i++){
				for(j=0; j<m_Width; j++){
					k = i * m_Width + j;
					r = (originalimg.mpRGB[k]>> 16) & 0xFF;
					g = (originalimg.mpRGB[k] >> 8 ) & 0xFF;
					b = (originalimg.mpRGB[k]>> 0) & 0xFF;
					grayImage.mpGray[k] = (short) (0.299*r + 0.587*g + 0.114*b);
					
					double X = 0.298912*r + 0.586611*g + 0.114478*b;
					X /= 255;
					pL[k] = (int) ((X > 0.008856 ? 116 * pow(X,0.3333333333333333) : 7.787 * X * 116 + 16) - 16);
				}
			}
			int [] pOut = new int[m_Width * m_Height];
			doMedianFilter(pL, pOut, m_Width, m_Height);
			// maxno is 950 here; doSusanEdge rewrites pOut in place with responses in 0..255.
			doSusanEdge(pOut, m_Width, m_Height,m_nHairSThres,m_nHairSMaxNo*10);
			
			for(i=0; i<m_Height; i++){
				for(j=0; j<m_Width; j++){
					k = i * m_Width + j;
					if (pOut[k] >= m_nHairLThres){
						mOrgbmp.setPixel(j, i, Color.BLACK);
						grayImage.mpGray[k] = 0;
					}
				}				
			}			
	        setImageBitmap(mOrgbmp);
	}
	
    /**
     * Returns the buffer the measure methods read; null until a file has loaded.
     */
    public Image getGrayImage() {
    	return grayImage;
    }
    
    
	/**
	 * Rewrites image in place with a 3x3 SUSAN-style response scaled into 0..255, with the
	 * one-pixel border set to 0.
	 */
	private void doSusanEdge(int[] image, int m_Width, int m_Height, int thres, int maxno) {			
		// z maps a difference d between the centre and one neighbour, stored at d + 255, to 100 *
		// exp(-(d/thres)^6); a negative d, a neighbour brighter than the centre, counts 100. With
		// thres 3, d = 0 gives 100, d = 3 gives 36 and d = 6 gives 0. Input values must lie in
		// 0..255 so every index stays inside z.
		int[] z = new int[511];
		for (int i=-255;i<256;i++)
		{
			double temp = (double) i / thres;		
			temp = temp * temp;				// ^2
			temp = temp*temp*temp;				// ^6
			temp=100 * exp(-temp);
			int t = i + 255;
			z[t] = (int) (temp);
			if(i < 0) z[t] = 100;		
		}
		
		int temp;
		int max=-10000;
		int min=10000;
		
		int[] conv = new int[m_Width*m_Height];	
		
		for (int y=1;y<m_Height-1;y++)			// 3x3 neighbourhood response
		{
			for (int x=1;x<m_Width-1;x++)
			{
				// n starts at 100 and adds the similarity of all 8 neighbours, so it lies in
				// 100..900. With maxno 950 the response is 950 - n: a flat pixel or one darker
				// than its neighbours gives 50, and one brighter than all neighbours by 6 or more
				// gives 850.
				int n=100;
				for (int k=-1;k<2;k++)
				{
					for (int l=-1;l<2;l++)
					{	
						if (k==0 && l==0) continue;
						int dif = image[x+y*m_Width] - image[(x+l)+((y+k)*m_Width)] + 255;
						n += z[dif];
					}
				}
				// An n above maxno yields 0.
				if (n <= maxno) n = maxno - n;
				else n = 0;
				conv[x+y*m_Width] = n;
				if (max<n) max = n;
				if (min>n) min = n;
			}
		}
		
		for (int y=0;y<m_Height;y++)
		{
			for (int x=0;x<m_Width;x++)
			{
				// Shift by the minimum and scale by 255 / max: with min 50 and max 850, a response
				// of 450 gives 400 * 255 / 850 = 120. Border cells of conv are 0 and go negative
				// here, so they clamp to 0.
				temp = (conv[x+y*m_Width] - min) * 255 / max;
				image[x+y*m_Width] = temp < 0 ? 0 : temp;
			}
		}
		
		// The border is zeroed explicitly, since its response was never computed.
		for (int x=0;x<m_Width;x++)
		{
			image[x + 0*m_Width] = 0;
			image[x+((m_Height-1)*m_Width)] = 0;
		}
		
		for (int y=0;y<m_Height;y++)
		{
			image[y * m_Width + 0] = 0;
			image[y * m_Width + m_Width-1] = 0;
		}
		conv = null;
	}

	
	/**
	 * Sets bImage[k] for pixels whose lightness after makeHairImage reaches m_nHairLThr or whose
	 * gray is below 70. With the value 40, a pixel of lightness below 70 is marked once its
	 * brighter rim pixels average at least 8 above it, since 8 * 5 = 40.
	 */
	private void doHairDetection(Image image, boolean[] bImage) {
	    int	m_Width = image.mWidth;
		int m_Height = image.mHeight;
		int[] rgb = image.mpRGB;
	    int nSize = m_Width * m_Height;
		int[] pL = new int[nSize];
		int[] pOut = new int[nSize];
		int[] pGray = new int[nSize];
		int	i, j, k, r, g, b;
		double X;
		for(i=0; i<m_Height; i++){
			for(j=0; j<m_Width; j++){
				k = i * m_Width + j;
				r = (rgb[k] >> 16) & 0xFF;
				g = (rgb[k] >> 8) & 0xFF;
				b = rgb[k] & 0xFF;
				pGray[k] = (int) (0.299*r + 0.587*g + 0.114*b);
				X = 0.298912*r + 0.586611*g + 0.114478*b;
				X /= 255;	
				pL[k] = (int) ((X > 0.008856 ? 116 * pow(X,0.3333333333333333) : 7.787 * X * 116 + 16) - 16);
			}
		}		
		// Rewrites pL in place with the radius-30 rim response, so the loop below reads
		// transformed values.
		makeHairImage(pL, m_Width, m_Height, 30);
		doMedianFilter(pL, pOut, m_Width, m_Height);
				
		Arrays.fill(bImage, false);
		for(i=0; i<m_Height; i++){
			for(j=0; j<m_Width; j++){
				k = i * m_Width + j;
				int nL = pL[k];
				int nGray = pGray[k];
				if (nL >= m_nHairLThr || nGray < 70){
					bImage[k] = true;
				}
			}				
		}
	}
	
	/**
	 * Rewrites pImage in place. Every pixel below 70 becomes five times its mean rise to the
	 * brighter rim pixels, at most 255, and every other pixel becomes 0.
	 */
	private void makeHairImage(int[] pImage, int m_Width, int m_Height, int m_nRadius){
		int nSize = m_nRadius*2+1;
		
		int lx,ly;

		// pMask marks offsets inside the disc of radius m_nRadius, stored at (lx + r) + (ly + r) *
		// nSize.
		boolean[] pMask = new boolean[nSize*nSize];
		boolean[] bScheduled = new boolean[nSize*nSize];
		int[] pListX = new int[nSize*nSize];
		int[] pListY = new int[nSize*nSize];
		
		int nNoOfEdgePels;

		// pre-calculate the mask offsets.
		for(lx=-m_nRadius;lx<=m_nRadius;lx++) {
			for(ly=-m_nRadius;ly<=m_nRadius;ly++) {
				int	off = lx+m_nRadius + (ly+m_nRadius)*(nSize);
				double	temp = sqrt(1.0*lx*lx+1.0*ly*ly);
				
				if(temp <= m_nRadius)
					pMask[off] = true;
				else
					pMask[off] = false;
				bScheduled[off] = false;
			}
		}

		// The rim list starts with the four axis points at distance r, then adds each disc offset
		// strictly inside the square that has an 8-neighbour outside the disc.
		nNoOfEdgePels = 4;
		//initialize pListX,pListY with boundaries 
		pListX[0] = m_nRadius;	pListY[0] = 0;
		pListX[1] = -m_nRadius;	pListY[1] = 0;
		pListX[2] = 0;			pListY[2] = m_nRadius;
		pListX[3] = 0;			pListY[3] = -m_nRadius;
		
		int[] dx = {-1,0,1,0,1,1,-1,-1};
		int[] dy = {0,-1,0,1,1,-1,-1,1};
		
		for(lx=-m_nRadius+1;lx<m_nRadius;lx++)		{
			for(ly=-m_nRadius+1;ly<m_nRadius;ly++) {				
				int off = lx+m_nRadius + (ly+m_nRadius)*(nSize);
				if(lx==0 && ly==0) 
					continue;

				if(pMask[off]){
					boolean bOutside = false;
					for(int k=0;k<8;k++)
					{
						// lx and ly stay within r - 1 of the centre, so a step of one keeps off2
						// inside the mask.
						int off2 = lx+dx[k]+m_nRadius + (ly+dy[k]+m_nRadius)*(nSize);
						if(pMask[off2]==false)
							bOutside = true;
					}

					if(bOutside)
					{
						pListX[nNoOfEdgePels] = lx;
						pListY[nNoOfEdgePels] = ly;
						bScheduled[off] = true;
						nNoOfEdgePels++;
					}
				}					
			}
		}
		//second step: trace the scheduled edge pels from (radius-1, 0), unmarking them
		int xk = m_nRadius - 1;
		int yk = 0;
		bScheduled[(xk+m_nRadius) + (yk+m_nRadius)*nSize] = false;
		
		int nNoOfPixToBeChecked = nNoOfEdgePels - 4;
		int[] pToBeCheckedX = new int[nNoOfPixToBeChecked];
		int[] pToBeCheckedY = new int[nNoOfPixToBeChecked];
		pToBeCheckedX[0] = xk;
		pToBeCheckedY[0] = yk;

		int	cnt = 1;
		boolean bFound = true;
		while(bFound)
		{
			bFound = false;
			// move to the first scheduled 4-neighbour
			for(int k=0;k<4;k++)
			{
				int	off = xk+dx[k]+m_nRadius + (yk+dy[k]+m_nRadius)*nSize;
				if(!bScheduled[off])
					continue;

				xk += dx[k];
				yk += dy[k];
				bScheduled[xk+m_nRadius + (yk+m_nRadius)*nSize] = false;
				pToBeCheckedX[cnt] = xk;
				pToBeCheckedY[cnt] = yk;
				cnt++;
				bFound = true;
				break;
			}
		}
				
		int[] pOut = new int[m_Width*m_Height];
		// Differences are read from this untouched copy, so pixels already rewritten do not change
		// later ones.
		System.arraycopy(pImage, 0, pOut, 0, pImage.length);	

		for(int i=0; i<m_Height; i++){
			for(int j=0; j<m_Width; j++){
				int k = j + i * m_Width;
				// Only pixels below this lightness get a rim response.
				final int nThr = 70;
				if (pOut[k] < nThr) {
					int iSum = 0;
					int iNoOfSum = 0;
					
					// Every second list entry is used, so the axis points (r,0) and (0,r) are
					// included, then alternate rim entries in scan order. Rim pixels outside the
					// image are skipped, and only those at least as bright as the centre enter the
					// mean.
					for(int l=0;l<nNoOfEdgePels;l+=2) {
						if( ((pListX[l]+j)>=0)&&((pListX[l]+j)<m_Width)&&((pListY[l]+i)>=0)&&((pListY[l]+i)<m_Height)){
							int	iDiff = pOut[(pListX[l]+j)+(pListY[l]+i)*m_Width] - pOut[k];

							if(iDiff >=0)
							{
								iNoOfSum++;
								iSum += iDiff;
							}
						}	
					}	

					// No brighter rim pixel in range gives 0.
					if (iNoOfSum != 0) {
						pImage[k] = iSum / iNoOfSum;
					} else {
						pImage[k] = 0;		
					}
					// Scaled by 5 and capped at 255. An average of 10 gives 50 and is kept; an
					// average of 60 gives 300 and is cut to 255.
					int val = pImage[k] * 5;
					if (val > 255) {
						pImage[k] = 255;
					} else {
						pImage[k] = val;
					}
				} else {
					pImage[k] = 0;
				}
			}						
		}
		return;
	}
	
	/**
	 * 3x3 median of pSrc into pOut, with the window clipped at the border. Each window is kept in
	 * descending order in quick by inserting before the first smaller value, and the result is
	 * quick[nSize/2]: the true median for 9 values, and for a corner window of 5, 9, 1, 7 (sorted
	 * 9, 7, 5, 1) the value 5.
	 */
	private void doMedianFilter(int[] pSrc, int[] pOut, int m_Width, int m_Height){
		int variance_c = 3;
		int range_c = 3;

		int[] quick = new int[9];
		int pos = 0;
		for (int i = 0; i < m_Height; i++) {
			for (int j = 0; j < m_Width; j++) {
				pos = i * m_Width + j;
				int nSize = 0;
				for(int k = 0;k < variance_c; k++){
					for(int l = 0; l < range_c; l++){				
						int newx = j + k - 1;
						int newy = i + l - 1;  						
						if((newx >= 0 && newx < m_Width) && (newy >= 0 && newy < m_Height )){ 
							newx = j + k - 1;
							newy = i + l - 1;	
							int oldpos = (newx) + (newy * m_Width);
							int pval = pSrc[oldpos];

							// Negative inputs are shifted by 256 into byte range.
							if(pval < 0) pval += 256;
							boolean bInsert = true;
							int rpos=0;
							for(int m=0;m<nSize&&bInsert;m++){					
								if(pval > quick[m]){
									bInsert = false;
									rpos = m;
								}
							}
							if(!bInsert){
								for(int m=nSize-1;m>=rpos;m--){
									// At most 9 values are inserted, so m + 1 stays within quick.
									quick[m+1] = quick[m];
								}
								quick[rpos] = pval;
								nSize++;
							}else{
								quick[nSize] = pval;
								nSize++;
							}
						}								
					}
				}
				pOut[pos] = quick[nSize/2];
			}
		}			 
	}	
	
	/**
	 * Detaches the drawable before recycling its bitmap, so the view no longer draws it; any
	 * exception from recycling is ignored.
	 */
	public void clearBitmap() {
		final BitmapDrawable draw = (BitmapDrawable) getDrawable();
	    setImageDrawable(null);
	    
	    if (draw != null)
        {
            if (draw instanceof BitmapDrawable)
            {
                try
                {
                    draw.getBitmap().recycle();
                }
                catch (Exception e)
                {

                }
            }
        }
	}
	
    /**
     * Sets m_bApm and keeps the current m_bPl before the common init.
     */
    public void InitbyFilePath(String orignalfilepath, String brodcaseID, boolean apm)
    {
    	m_bApm = apm;
    	InitbyFilePath( orignalfilepath, brodcaseID);
    }
    /**
     * Sets both branch flags before the common init.
     */
    public void InitbyFilePath(String orignalfilepath, String brodcaseID, boolean apm, boolean pl)
    {
    	m_bApm = apm;
    	m_bPl =pl;
    	InitbyFilePath( orignalfilepath, brodcaseID);
    }
    /**
     * Stores the path and broadcast action, loads the image, and requests a redraw if pixels were
     * read. Only an empty string is replaced by the fixed default path; the branch flags keep
     * whatever earlier calls set.
     */
    public void InitbyFilePath(String orignalfilepath, String brodcaseID)
    {
        m_sDiagnosisImage = orignalfilepath;
        m_sBroadcaseID = brodcaseID;
        if("".equals(m_sDiagnosisImage))
        {
        	m_sDiagnosisImage = "/sdcard/bluetooth/110407152319_M5L1_00.jpg";
        }
        LoadImage();
        if(originalimg!=null)
        	invalidate();
        // Initial view extents; they may be 0 before layout, and onTouchEvent refreshes them on
        // each press.
        wx = getRight();
        wy = getBottom();    
    }
    
    /**
     * Clamps lp_view in place to 0..wx-1 and 0..wy-1, then scales by bitmap size over view size
     * with integer division: wx = 1000 and a 2000-pixel-wide bitmap map view x 250 to 500. With wx
     * or wy 0 it returns (0,0).
     */
    public Point view2imagexy( Point lp_view )
    {
		Point lp_img = new Point(0,0);
		if(lp_view.x < 0) lp_view.x = 0;
		else if(lp_view.x >= wx) lp_view.x = wx-1;
		if(lp_view.y < 0) lp_view.y = 0;
		else if(lp_view.y >= wy) lp_view.y = wy-1;
		if( (wx==0)||(wy==0) )	return lp_img;
		lp_img.x = (mOrgbmp.getWidth() * lp_view.x) / wx;
		lp_img.y = (mOrgbmp.getHeight() * lp_view.y) / wy;
		
		return lp_img;
    }
    
    /**
     * Inverse scaling, truncated: with the same sizes, image x 501 maps to view x 250. The
     * argument is left unchanged.
     */
    public Point image2viewxy( Point lp_img )
    {
		Point lp_view = new Point(0,0);	
		if( (mOrgbmp.getWidth()==0)||(mOrgbmp.getHeight()==0) )	return lp_view;
		lp_view.x = (wx * lp_img.x) / mOrgbmp.getWidth();
		lp_view.y = (wy * lp_img.y) / mOrgbmp.getHeight();
		
		return lp_view;
    }
	
	/**
	 * True while a drag is in progress; onDraw shows the cyan line only then.
	 */
	public boolean mtouchline = false;
	/**
	 * Measures from the first to the last pixel on the dragged line whose gray value is exactly 0,
	 * as the edge branch of LoadImage writes. It sets only the crossing points and distance, not
	 * the edge lines.
	 */
	public void measurelength3()
	{
		isResult = false;
		if(mOrgbmp==null)return;
		if( (sp.x == ep.x)&&(sp.y == ep.y) ) return;
		if(sp.x < 0) sp.x = 0;
		if(ep.x < 0) ep.x = 0;
		if(sp.y < 0) sp.y = 0;
		if(ep.y < 0) ep.y = 0;
		if(sp.x >= m_Width) sp.x = m_Width-1;
		if(ep.x >= m_Width) ep.x = m_Width-1;
		if(sp.y >= m_Height) sp.y = m_Height-1;
		if(ep.y >= m_Height) ep.y = m_Height-1;
		
		Point m_p = new Point(sp.x,sp.y);
		Point m_q = new Point(ep.x,ep.y);
		Point m_p3 = new Point(sp.x,sp.y);
		Point m_q3 = new Point(ep.x,ep.y);
		
		// Steps one pixel along the longer axis, so the divisor is the longer span and is never 0
		// once sp and ep differ. For (10,20) to (20,25), x = 15 gives y = 20 + 0.5 * 5 = 22 after
		// truncation.
		if( Math.abs(m_q.x-m_p.x) > Math.abs(m_q.y-m_p.y) )
		{
			int sy,ey;
			int sx,ex;
			if(m_p.x < m_q.x) {sy=m_p.y; ey=m_q.y; sx=m_p.x; ex=m_q.x;}
			else {sy=m_q.y; ey=m_p.y; sx=m_q.x; ex=m_p.x;}

			// The forward walk keeps the last zero pixel it meets, the one nearest ex; the
			// backward walk keeps the one nearest sx. Without any zero pixel the ends stay at sp
			// and ep.
			for(int x=sx;x<=ex;x++){
				int y = (int) (((double)(ey-sy)/(ex-sx) * (x-sx)) + sy);
				
				int access =  x+y*m_Width;
				if(grayImage.mpGray[access]==0){
					m_p3.x = x; 
					m_p3.y = y; 
				}
			}				
			for(int x=ex;x>=sx;x--){
				int y = (int) (((double)(ey-sy)/(ex-sx) * (x-sx)) + sy);
				
				int access =  x+y*m_Width;
				if(grayImage.mpGray[access]==0){
					m_q3.x = x; 
					m_q3.y = y; 
				}
			}				
		}
		else
		{
			int sy,ey;
			int sx,ex;
			if(m_p.y < m_q.y) {sy=m_p.y; ey=m_q.y; sx=m_p.x; ex=m_q.x;}
			else {sy=m_q.y; ey=m_p.y; sx=m_q.x; ex=m_p.x;}

			for(int y=sy;y<=ey;y++){
				int x = (int) (((double)(ex-sx) / (ey-sy) * (y-sy)) + sx);
				
				int access =  x+y*m_Width;
				if(grayImage.mpGray[access]==0){
					m_p3.x = x; 
					m_p3.y = y; 
				}
			}				
			for(int y=ey;y>=sy;y--){
				int x = (int) (((double)(ex-sx) / (ey-sy) * (y-sy)) + sx);
				
				int access =  x+y*m_Width;
				if(grayImage.mpGray[access]==0){
					m_q3.x = x; 
					m_q3.y = y; 
				}
			}				
		}
		// Distance in bitmap pixels.
		distance = sqrt( (m_p3.x-m_q3.x)*(m_p3.x-m_q3.x) + (m_p3.y-m_q3.y)*(m_p3.y-m_q3.y) );
			
		rstsp.x = m_p3.x; rstsp.y = m_p3.y;
		rstep.x = m_q3.x; rstep.y = m_q3.y;
		isResult = true;
		invalidate();
		Intent i = new Intent(m_sBroadcaseID);
        ctxt.sendBroadcast(i);
	}
	
	/**
	 * Finds the dark run on the dragged line, then the narrowest crossing through its middle and
	 * the two edges of the band, all in bitmap coordinates. It returns without a result when there
	 * is no bitmap, sp equals ep, the line spans more than 500 pixels, or no direction finds
	 * bright pixels on both sides.
	 */
	public void measurelength2()
	{
		isResult = false;
		if(mOrgbmp==null)return;
		if( (sp.x == ep.x)&&(sp.y == ep.y) ) return;
		if(sp.x < 0) sp.x = 0;
		if(ep.x < 0) ep.x = 0;
		if(sp.y < 0) sp.y = 0;
		if(ep.y < 0) ep.y = 0;
		if(sp.x >= m_Width) sp.x = m_Width-1;
		if(ep.x >= m_Width) ep.x = m_Width-1;
		if(sp.y >= m_Height) sp.y = m_Height-1;
		if(ep.y >= m_Height) ep.y = m_Height-1;
		
		Point m_p = new Point(sp.x,sp.y);
		Point m_q = new Point(ep.x,ep.y);
		
		int nCnt = 0;
		if( Math.abs(m_q.x-m_p.x) > Math.abs(m_q.y-m_p.y) )
		{
			int sy,ey;
			int sx,ex;
			if(m_p.x < m_q.x) {sy=m_p.y; ey=m_q.y; sx=m_p.x; ex=m_q.x;}
			else {sy=m_q.y; ey=m_p.y; sx=m_q.x; ex=m_p.x;}

			// Longer lines are dropped, keeping nCnt within the sample arrays.
			if(ex-sx+1>500) return;

			for(int x=sx;x<=ex;x++){
				int y = (int) (((double)(ey-sy)/(ex-sx) * (x-sx)) + sy);
				
				int access =  x+y*m_Width;
				arrayIntensity[nCnt] = grayImage.mpGray[access];
				arrayX[nCnt] = x;
				arrayY[nCnt] = y;
				nCnt++;
			}				
		}
		else
		{
			int sy,ey;
			int sx,ex;
			if(m_p.y < m_q.y) {sy=m_p.y; ey=m_q.y; sx=m_p.x; ex=m_q.x;}
			else {sy=m_q.y; ey=m_p.y; sx=m_q.x; ex=m_p.x;}

			if(ey-sy+1>500) return;

			for(int y=sy;y<=ey;y++){
				int x = (int) (((double)(ex-sx) / (ey-sy) * (y-sy)) + sx);
				
				int access =  x+y*m_Width;
				arrayIntensity[nCnt] = grayImage.mpGray[access];
				arrayX[nCnt] = x;
				arrayY[nCnt] = y;
				nCnt++;
			}				
		}
		// s and e become the first and last samples darker than 70, and their middle is the probe
		// centre; with samples dark from 12 to 20 the centre is sample 16. Without any dark sample
		// the centre is the middle of the whole line.
		int s = 0;
		int e = nCnt-1;
		for(int i=0;i<nCnt;i++){
			if(arrayIntensity[i]<70)
			{
				s=i; break;
			}
		}
		for(int i=e;i>=0;i--){
			if(arrayIntensity[i]<70){
				e=i; break;
			}
		}					
		int midcnt = (s+e)/2;
		int mx = arrayX[midcnt];
		int my = arrayY[midcnt];
		
		Point m_p3 = new Point(0,0);
		Point m_q3 = new Point(0,0);			
		boolean bopen = false;
		double dmin = 10000;
		boolean bPlus = false;
		int angle = 0;	
		// Shallow directions from -45 to 45 degrees in 5 degree steps: y follows tan(angle) as x
		// walks about 30 pixels each way, and each side stops at the first gray value above 70.
		// The constant converts degrees to radians. If the centre itself is above 70, both walks
		// stop there and the width is 0.
		for(int inc=-45;inc<=45;inc+=5)
		{
			m_p3.x = 0; m_p3.y = 0;
			m_q3.x = 500; m_q3.y = 500;
			bPlus = false;
			for(int x=mx; x<mx+30;x++)
			{
				if(x<0||x>=m_Width) break;
				int y = (int) (tan(0.017453288888888890000*inc) * (x-mx) + my);
				y=(y<0)?0:y;
				y=(y>=m_Height)?m_Height-1:y;
				
				int offset = x+y*m_Width;
				if(grayImage.mpGray[offset]>70)
				{
					m_p3.x = x;
					m_p3.y = y;
					bPlus = true;
					break;
				}
			}
			boolean bMinus = false;
			for(int x=mx; x>=mx-30;x--)
			{
				if(x<0||x>=m_Width) break;
				int y = (int) (tan(0.017453288888888890000*inc) * (x-mx) + my);
				y=(y<0)?0:y;
				y=(y>=m_Height)?m_Height-1:y;
				
				int offset = x+y*m_Width;
				if(grayImage.mpGray[offset]>70)
				{
					m_q3.x = x;
					m_q3.y = y;
					bMinus = true;
					break;
				}
			}		
			// Only directions with bright pixels on both sides count; the shortest span so far is
			// kept with its angle.
			if(bPlus&&bMinus){			
				double dv = sqrt( (m_p3.x-m_q3.x)*(m_p3.x-m_q3.x) + (m_p3.y-m_q3.y)*(m_p3.y-m_q3.y) );
				if( dv < dmin ){
					dmin = dv;	
					m_p.x = m_p3.x; m_p.y = m_p3.y;
					m_q.x = m_q3.x; m_q.y = m_q3.y;
					angle = inc;
				}
				bopen = true;
			}
		}
		// Steep directions from -90 to -50 and 50 to 90, since -45 jumps to 50. x follows the
		// cotangent as y walks, and at ±90 x stays at mx; at 60 degrees, 10 rows down gives x = mx
		// + 5.
		for(int inc=-90;inc<=90;inc+=5)
		{
			if(inc==-45) inc = 50;
			m_p3.x = 0; m_p3.y = 0;
			m_q3.x = 500; m_q3.y = 500;
			bPlus = false;
			for(int y=my; y<my+30;y++)
			{
				if(y<0||y>=m_Height) break;
				int x = (inc==90||inc==-90)?mx:(int) ((1/(tan(0.017453288888888890000*inc)))* (y-my) + mx);	
				x=(x<0)?0:x;
				x=(x>=m_Width)?m_Width-1:x;
				
				int offset = x+y*m_Width;
				if(grayImage.mpGray[offset]>70)
				{
					m_p3.x = x;
					m_p3.y = y;
					bPlus = true;
					break;
				}
			}
			boolean bMinus = false;
			for(int y=my; y>=my-30;y--)
			{
				if(y<0||y>=m_Height) break;
				int x = (inc==90||inc==-90)?mx:(int) ((1/(tan(0.017453288888888890000*inc )))* (y-my) + mx);					
				x=(x<0)?0:x;
				x=(x>=m_Width)?m_Width-1:x;
				
				int offset = x+y*m_Width;
				if(grayImage.mpGray[offset]>70)
				{
					m_q3.x = x;
					m_q3.y = y;
					bMinus = true;
					break;
				}
			}		
			if(bPlus&&bMinus){			
				double dv = sqrt( (m_p3.x-m_q3.x)*(m_p3.x-m_q3.x) + (m_p3.y-m_q3.y)*(m_p3.y-m_q3.y) );
				if( dv < dmin ){
					dmin = dv;	
					m_p.x = m_p3.x; m_p.y = m_p3.y;
					m_q.x = m_q3.x; m_q.y = m_q3.y;
					angle = inc;
				}
				bopen = true;
			}
		}
		// No direction found bright pixels on both sides, so isResult stays false and nothing is
		// broadcast.
		if(bopen==false) return;
		rstsp.x = m_p.x; rstsp.y = m_p.y;
		rstep.x = m_q.x; rstep.y = m_q.y;
		distance = dmin;
		
		// 가운데 직선을 옆으로 이동해가며 SIZE를 재본다.
		for(int inc = 0; inc <= 20; inc++){
			// inc 1 to 10 shifts the centre by -1 to -10 across the band, inc 11 to 20 by +1 to
			// +10. Setting inc to 10 or 20 and continuing ends the current side.
			int moveammount = 0;
			if( inc <= 10 ) moveammount = -inc;
			else moveammount = inc - 10;
			
			// Perpendicular to the measured angle, folded into -90..90: angle -30 gives 60, and
			// angle 20 gives 110 and then -70.
			int nnew_inc = angle + 90;
			if(nnew_inc>90) nnew_inc-= 180;
			int x, y;
			if(Math.abs(nnew_inc)>45) // 거의 세로 라인.
			{
				// Steep perpendiculars step in y and shallow ones in x; a shifted point off the
				// image ends that side.
				y=my + moveammount;
				x = (int) ((1/(tan(0.017453288888888890000*nnew_inc )))* (y-my) + mx);					
				if(y<0||y>=m_Height){
					if( inc<=10 ) {inc = 10; continue;}
					else {inc=20; continue;}
				}
				x=(x<0)?0:x;
				x=(x>=m_Width)?m_Width-1:x;
			}
			else // 거의 가로 라인.
			{
				x=mx + moveammount;
				y = (int) (tan(0.017453288888888890000*nnew_inc) * (x-mx) + my);
				if(x<0||x>=m_Width){
					if( inc<=10 ) {inc = 10; continue;}
					else {inc=20; continue;}
				}
				y=(y<0)?0:y;
				y=(y>=m_Height)?m_Height-1:y;
			}
			int offset = x+y*m_Width;
			// A shifted point that is already bright lies outside the band, so that side ends.
			if(grayImage.mpGray[offset]>70){
				if( inc<=10 ) {inc = 10; continue;}
				else {inc=20; continue;}
			}
			// search along the measured direction from the shifted point
			if(Math.abs(angle)<=45)
			{
				// The walks are not reset per shift, so a side that finds no bright pixel keeps
				// its previous hit.
				for(int x2 = x; x2<x+30; x2++)
				{
					int y2 = (int) (tan(0.017453288888888890000*angle) * (x2-x) + y);
					if(x2<0||x2>=m_Width) break;
					y2=(y2<0)?0:y2;
					y2=(y2>=m_Height)?m_Height-1:y2;
					
					int offset2 = x2+y2*m_Width;
					if(grayImage.mpGray[offset2]>70)
					{
						m_p3.x = x2;
						m_p3.y = y2;
						break;
					}
				}				
				for(int x2=x; x2>=x-30;x2--)
				{
					int y2 = (int) (tan(0.017453288888888890000*angle) * (x2-x) + y);
					if(x2<0||x2>=m_Width) break;
					y2=(y2<0)?0:y2;
					y2=(y2>=m_Height)?m_Height-1:y2;
					
					int offset2 = x2+y2*m_Width;
					if(grayImage.mpGray[offset2]>70)
					{
						m_q3.x = x2;
						m_q3.y = y2;
						break;
					}
				}		
			}
			else
			{
				for(int y2 = y; y2<y+30;y2++)
				{
					int x2 = (angle==90||angle==-90)?x:(int) ((1/(tan(0.017453288888888890000*angle )))* (y2-y) + x);	
					if(y2<0||y2>=m_Height) break;
					if(x2<0) x2=0;
					if(x2>=m_Width) x2=m_Width-1;
					
					int offset2 = x2+y2*m_Width;
					if(grayImage.mpGray[offset2]>70)
					{
						m_p3.x = x2;
						m_p3.y = y2;
						break;
					}
				}
				for(int y2 = y; y2>=y-30;y2--)
				{
					int x2 = (angle==90||angle==-90)?x:(int) ((1/(tan(0.017453288888888890000*angle )))* (y2-y) + x);	
					if(y2<0||y2>=m_Height) break;
					if(x2<0) x2=0;
					if(x2>=m_Width) x2=m_Width-1;
					
					int offset2 = x2+y2*m_Width;
					if(grayImage.mpGray[offset2]>70)
					{
						m_q3.x = x2;
						m_q3.y = y2;
						break;
					}
				}		
			}
			// The centre hit seeds both edge lines as single points.
			if(inc==0){
				edge1sp.x = m_p3.x; edge1sp.y = m_p3.y;
				edge1ep.x = m_p3.x; edge1ep.y = m_p3.y;
				edge2sp.x = m_q3.x; edge2sp.y = m_q3.y;
				edge2ep.x = m_q3.x; edge2ep.y = m_q3.y;
			}else{
				// A shift extends its side only while both new hits lie within a Manhattan
				// distance of 2 of that side's previous ends, so a hit at (105,50) after (104,50)
				// is kept; the first larger jump ends the side.
				if(inc<=10){
					if(Math.abs(edge1sp.x - m_p3.x) + Math.abs(edge1sp.y - m_p3.y) <= 2&&
						Math.abs(edge2sp.x - m_q3.x) + Math.abs(edge2sp.y - m_q3.y) <= 2){
						edge1sp.x = m_p3.x; edge1sp.y = m_p3.y;
						edge2sp.x = m_q3.x; edge2sp.y = m_q3.y;
					}else {
						inc = 10; continue;
					}
				}else{
					if(Math.abs(edge1ep.x - m_p3.x) + Math.abs(edge1ep.y - m_p3.y) <= 2&&
						Math.abs(edge2ep.x - m_q3.x) + Math.abs(edge2ep.y - m_q3.y) <= 2){
						edge1ep.x = m_p3.x; edge1ep.y = m_p3.y;
						edge2ep.x = m_q3.x; edge2ep.y = m_q3.y;
					}else {
						inc = 20; continue;
					}
				}
			}
		}
		
		// Receivers of the broadcast can read the width through getDistance.
		isResult = true;

		invalidate();
		Intent i = new Intent(m_sBroadcaseID);
        ctxt.sendBroadcast(i);
	}

	/**
	 * Same search as measurelength2, except that the probe centre is the darkest sample on the
	 * line, the earliest one on ties, rather than the middle of the dark run.
	 */
	public void measurelength()
	{
		isResult = false;
		if(mOrgbmp==null)return;
		if( (sp.x == ep.x)&&(sp.y == ep.y) ) return;
		if(sp.x < 0) sp.x = 0;
		if(ep.x < 0) ep.x = 0;
		if(sp.y < 0) sp.y = 0;
		if(ep.y < 0) ep.y = 0;
		if(sp.x >= m_Width) sp.x = m_Width-1;
		if(ep.x >= m_Width) ep.x = m_Width-1;
		if(sp.y >= m_Height) sp.y = m_Height-1;
		if(ep.y >= m_Height) ep.y = m_Height-1;
		
		Point m_p = new Point(sp.x,sp.y);
		Point m_q = new Point(ep.x,ep.y);
		
		int nCnt = 0;
		if( Math.abs(m_q.x-m_p.x) > Math.abs(m_q.y-m_p.y) )
		{
			int sy,ey;
			int sx,ex;
			if(m_p.x < m_q.x) {sy=m_p.y; ey=m_q.y; sx=m_p.x; ex=m_q.x;}
			else {sy=m_q.y; ey=m_p.y; sx=m_q.x; ex=m_p.x;}

			if(ex-sx+1>500) return;

			for(int x=sx;x<=ex;x++){
				int y = (int) (((double)(ey-sy)/(ex-sx) * (x-sx)) + sy);
				
				int access =  x+y*m_Width;
				arrayIntensity[nCnt] = grayImage.mpGray[access];
				arrayX[nCnt] = x;
				arrayY[nCnt] = y;
				nCnt++;
			}				
		}
		else
		{
			int sy,ey;
			int sx,ex;
			if(m_p.y < m_q.y) {sy=m_p.y; ey=m_q.y; sx=m_p.x; ex=m_q.x;}
			else {sy=m_q.y; ey=m_p.y; sx=m_q.x; ex=m_p.x;}

			if(ey-sy+1>500) return;

			for(int y=sy;y<=ey;y++){
				int x = (int) (((double)(ex-sx) / (ey-sy) * (y-sy)) + sx);
				
				int access =  x+y*m_Width;
				arrayIntensity[nCnt] = grayImage.mpGray[access];
				arrayX[nCnt] = x;
				arrayY[nCnt] = y;
				nCnt++;
			}				
		}
		// Starting at 256 lets any gray value below 256 become the first minimum; strict < keeps
		// the earliest sample on ties.
		int mal = 256;
		int mx = 0, my = 0;
		boolean bstart = false;
		for(int i=0;i<nCnt;i++){
			if(mal>arrayIntensity[i]){
				mx = arrayX[i]; my = arrayY[i];
				mal = arrayIntensity[i];
				bstart = true;
			}
		}

		if(bstart == false) return;

		Point m_p3 = new Point(0,0);
		Point m_q3 = new Point(0,0);			
		boolean bopen = false;
		double dmin = 10000;
		boolean bPlus = false;
		int angle = 0;	
		for(int inc=-45;inc<=45;inc+=5)
		{
			m_p3.x = 0; m_p3.y = 0;
			m_q3.x = 500; m_q3.y = 500;
			bPlus = false;
			for(int x=mx; x<mx+30;x++)
			{
				if(x<0||x>=m_Width) break;
				int y = (int) (tan(0.017453288888888890000*inc) * (x-mx) + my);
				y=(y<0)?0:y;
				y=(y>=m_Height)?m_Height-1:y;
				
				int offset = x+y*m_Width;
				if(grayImage.mpGray[offset]>70)
				{
					m_p3.x = x;
					m_p3.y = y;
					bPlus = true;
					break;
				}
			}
			boolean bMinus = false;
			for(int x=mx; x>=mx-30;x--)
			{
				if(x<0||x>=m_Width) break;
				int y = (int) (tan(0.017453288888888890000*inc) * (x-mx) + my);
				y=(y<0)?0:y;
				y=(y>=m_Height)?m_Height-1:y;
				
				int offset = x+y*m_Width;
				if(grayImage.mpGray[offset]>70)
				{
					m_q3.x = x;
					m_q3.y = y;
					bMinus = true;
					break;
				}
			}		
			if(bPlus&&bMinus){			
				double dv = sqrt( (m_p3.x-m_q3.x)*(m_p3.x-m_q3.x) + (m_p3.y-m_q3.y)*(m_p3.y-m_q3.y) );
				if( dv < dmin ){
					dmin = dv;	
					m_p.x = m_p3.x; m_p.y = m_p3.y;
					m_q.x = m_q3.x; m_q.y = m_q3.y;
					angle = inc;
				}
				bopen = true;
			}
		}
		for(int inc=-90;inc<=90;inc+=5)
		{
			if(inc==-45) inc = 50;
			m_p3.x = 0; m_p3.y = 0;
			m_q3.x = 500; m_q3.y = 500;
			bPlus = false;
			for(int y=my; y<my+30;y++)
			{
				if(y<0||y>=m_Height) break;
				int x = (inc==90||inc==-90)?mx:(int) ((1/(tan(0.017453288888888890000*inc)))* (y-my) + mx);	
				x=(x<0)?0:x;
				x=(x>=m_Width)?m_Width-1:x;
				
				int offset = x+y*m_Width;
				if(grayImage.mpGray[offset]>70)
				{
					m_p3.x = x;
					m_p3.y = y;
					bPlus = true;
					break;
				}
			}
			boolean bMinus = false;
			for(int y=my; y>=my-30;y--)
			{
				if(y<0||y>=m_Height) break;
				int x = (inc==90||inc==-90)?mx:(int) ((1/(tan(0.017453288888888890000*inc )))* (y-my) + mx);					
				x=(x<0)?0:x;
				x=(x>=m_Width)?m_Width-1:x;
				
				int offset = x+y*m_Width;
				if(grayImage.mpGray[offset]>70)
				{
					m_q3.x = x;
					m_q3.y = y;
					bMinus = true;
					break;
				}
			}		
			if(bPlus&&bMinus){			
				double dv = sqrt( (m_p3.x-m_q3.x)*(m_p3.x-m_q3.x) + (m_p3.y-m_q3.y)*(m_p3.y-m_q3.y) );
				if( dv < dmin ){
					dmin = dv;	
					m_p.x = m_p3.x; m_p.y = m_p3.y;
					m_q.x = m_q3.x; m_q.y = m_q3.y;
					angle = inc;
				}
				bopen = true;
			}
		}
		if(bopen==false) return;
		rstsp.x = m_p.x; rstsp.y = m_p.y;
		rstep.x = m_q.x; rstep.y = m_q.y;
		distance = dmin;
		
		// 가운데 직선을 옆으로 이동해가며 SIZE를 재본다.
		for(int inc = 0; inc <= 20; inc++){
			int moveammount = 0;
			if( inc <= 10 ) moveammount = -inc;
			else moveammount = inc - 10;
			
			int nnew_inc = angle + 90;
			if(nnew_inc>90) nnew_inc-= 180;
			int x, y;
			if(Math.abs(nnew_inc)>45) // 거의 세로 라인.
			{
				y=my + moveammount;
				x = (int) ((1/(tan(0.017453288888888890000*nnew_inc )))* (y-my) + mx);					
				if(y<0||y>=m_Height){
					if( inc<=10 ) {inc = 10; continue;}
					else {inc=20; continue;}
				}
				x=(x<0)?0:x;
				x=(x>=m_Width)?m_Width-1:x;
			}
			else // 거의 가로 라인.
			{
				x=mx + moveammount;
				y = (int) (tan(0.017453288888888890000*nnew_inc) * (x-mx) + my);
				if(x<0||x>=m_Width){
					if( inc<=10 ) {inc = 10; continue;}
					else {inc=20; continue;}
				}
				y=(y<0)?0:y;
				y=(y>=m_Height)?m_Height-1:y;
			}
			int offset = x+y*m_Width;
			if(grayImage.mpGray[offset]>70)
			{
				if(inc<=10){ inc = 10; continue;}
				else{ inc = 20; continue;}				
			}
			// search along the measured direction from the shifted point
			if(Math.abs(angle)<=45)
			{
				for(int x2 = x; x2<x+30; x2++)
				{
					int y2 = (int) (tan(0.017453288888888890000*angle) * (x2-x) + y);
					if(x2<0||x2>=m_Width) break;
					y2=(y2<0)?0:y2;
					y2=(y2>=m_Height)?m_Height-1:y2;
					
					int offset2 = x2+y2*m_Width;
					if(grayImage.mpGray[offset2]>70)
					{
						m_p3.x = x2;
						m_p3.y = y2;
						break;
					}
				}				
				for(int x2=x; x2>=x-30;x2--)
				{
					int y2 = (int) (tan(0.017453288888888890000*angle) * (x2-x) + y);
					if(x2<0||x2>=m_Width) break;
					y2=(y2<0)?0:y2;
					y2=(y2>=m_Height)?m_Height-1:y2;
					
					int offset2 = x2+y2*m_Width;
					if(grayImage.mpGray[offset2]>70)
					{
						m_q3.x = x2;
						m_q3.y = y2;
						break;
					}
				}		
			}
			else
			{
				for(int y2 = y; y2<y+30;y2++)
				{
					int x2 = (angle==90||angle==-90)?x:(int) ((1/(tan(0.017453288888888890000*angle )))* (y2-y) + x);	
					if(y2<0||y2>=m_Height) break;
					if(x2<0) x2=0;
					if(x2>=m_Width) x2=m_Width-1;
					
					int offset2 = x2+y2*m_Width;
					if(grayImage.mpGray[offset2]>70)
					{
						m_p3.x = x2;
						m_p3.y = y2;
						break;
					}
				}
				for(int y2 = y; y2>=y-30;y2--)
				{
					int x2 = (angle==90||angle==-90)?x:(int) ((1/(tan(0.017453288888888890000*angle )))* (y2-y) + x);	
					if(y2<0||y2>=m_Height) break;
					if(x2<0) x2=0;
					if(x2>=m_Width) x2=m_Width-1;
					
					int offset2 = x2+y2*m_Width;
					if(grayImage.mpGray[offset2]>70)
					{
						m_q3.x = x2;
						m_q3.y = y2;
						break;
					}
				}		
			}
			if(inc==0){
				edge1sp.x = m_p3.x; edge1sp.y = m_p3.y;
				edge1ep.x = m_p3.x; edge1ep.y = m_p3.y;
				edge2sp.x = m_q3.x; edge2sp.y = m_q3.y;
				edge2ep.x = m_q3.x; edge2ep.y = m_q3.y;
			}else{
				if(inc<=10){
					if(Math.abs(edge1sp.x - m_p3.x) + Math.abs(edge1sp.y - m_p3.y) <= 2&&
						Math.abs(edge2sp.x - m_q3.x) + Math.abs(edge2sp.y - m_q3.y) <= 2){
						edge1sp.x = m_p3.x; edge1sp.y = m_p3.y;
						edge2sp.x = m_q3.x; edge2sp.y = m_q3.y;
					}else {
						inc = 10; continue;
					}
				}else{
					if(Math.abs(edge1ep.x - m_p3.x) + Math.abs(edge1ep.y - m_p3.y) <= 2&&
						Math.abs(edge2ep.x - m_q3.x) + Math.abs(edge2ep.y - m_q3.y) <= 2){
						edge1ep.x = m_p3.x; edge1ep.y = m_p3.y;
						edge2ep.x = m_q3.x; edge2ep.y = m_q3.y;
					}else {
						inc = 20; continue;
					}
				}
			}
		}
		
		isResult = true;

		invalidate();

		Intent i = new Intent(m_sBroadcaseID);
        ctxt.sendBroadcast(i);
	}

	/**
	 * Width in bitmap pixels from the last successful measure call; it is not cleared when a later
	 * measurement fails.
	 */
	public double getDistance(){
		return distance;
	}
	
	@Override
	public void destroyDrawingCache()
	{
		// ctxt is kept, since LoadImage and the measure methods still need it after this.
		super.destroyDrawingCache();
	}
 
}
