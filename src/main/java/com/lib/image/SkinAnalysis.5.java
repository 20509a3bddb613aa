package com.lib.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Computes skin tone values and edge maps. m_EdgeImage is created by doPointsCorrection1 and read
 * by doPointsCorrection2 and doPointsCorrection3, so those two must not run before it.
 */
public class SkinAnalysis {
	public SkinLevel.OEMMODE mnOEMMode;
	
	public SkinLevel.SERIESNAME mnSeriesName;
	
	Image m_EdgeImage;
	private int m_nSkinToneR_Neck;
	private int m_nSkinToneG_Neck;
	private int m_nSkinToneB_Neck;
	private int m_nSkinToneH_Neck;
	private int m_nSkinToneL_Neck;
	private int m_nSkinToneHb_Neck;
	private int m_nSkinToneMelanin_Neck;
	private int m_nSkinToneLABA_Neck;
	private int m_nSkinToneLABB_Neck;
	private int m_nSkinToneR_Cheek;
	private int m_nSkinToneG_Cheek;
	private int m_nSkinToneB_Cheek;
	private int m_nSkinToneH_Cheek;
	private int m_nSkinToneL_Cheek; 
	private int m_nSkinToneHb_Cheek;
	private int m_nSkinToneMelanin_Cheek;
	private int m_nSkinToneLABA_Cheek;
	private int m_nSkinToneLABB_Cheek;
	
	/**
	 * Series other than APM and ASN2 leave 0 for cases 1, 6, 7, 8 and 9; modes outside the listed
	 * cases also give 0.
	 */
	public int getDefaultSimpleValue(SkinLevel.NDIAGMODE mode){
		int nSimpleValue = 0;
		switch ($SWITCH_TABLE$com$lib$image$SkinLevel$NDIAGMODE()[mode.ordinal()]) {
	        case 1:
	            if(mnSeriesName == SkinLevel.SERIESNAME.APM) nSimpleValue = 51;
	            else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) nSimpleValue = 62;
	            break;
	        case 2:
	        case 3:
	            nSimpleValue = 8;
	            break;
	        case 4:
	            nSimpleValue = 80;
	            break;
	        case 5:
	            nSimpleValue = 50;
	            break;
	        case 6:
	            if(mnSeriesName == SkinLevel.SERIESNAME.APM) nSimpleValue = 15;
	            else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) nSimpleValue = 8;
	            break;
	        case 7:
	            if(mnSeriesName == SkinLevel.SERIESNAME.APM) nSimpleValue = 88;
	            else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) nSimpleValue = 85;
	            break;
	        case 8:
	        case 9:
	            if(mnSeriesName == SkinLevel.SERIESNAME.APM) nSimpleValue = 85;
	            else if(mnSeriesName == SkinLevel.SERIESNAME.ASN2) nSimpleValue = 80;
	            break;
	        case 10:
	            nSimpleValue = 90;
	            break;
	        default:
	            break;
		}
		return nSimpleValue;
	}
	
	public HashMap<String, Object> getAlgoParameter(SkinLevel.NDIAGMODE mode, int nCheck){
		return getAlgoParameter(mode, nCheck, false);
	}	
	
	public HashMap<String, Object> doSkinTone(Image LeftCheek, Image RightCheek){
		HashMap<String, Object> mapTone = new HashMap<String, Object>();
		// Any other OEM mode returns the map empty.
		if($SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()] == 4){
			doSkinToneOneImage(LeftCheek, true);
			doSkinToneOneImage(RightCheek, false);
    	
			SkinLevel mSkinLevelMelanin = new SkinLevel();
			SkinLevel mSkinLevelHb = new SkinLevel();					
			mSkinLevelMelanin.SetMedium(0.0, 15.0, 50.0, 500.0, false, SkinLevel.DiagMODE.dmMelanin, SkinLevel.PMODE.pMelanin, mnOEMMode, mnSeriesName);
			mSkinLevelHb.SetMedium(0.0, 300.0, 1300.0, 3000.0, false, SkinLevel.DiagMODE.dmHemoglobin, SkinLevel.PMODE.pHemoglobin, mnOEMMode, mnSeriesName);
		
			// Scales the summed cheek and neck values by 50/90000, that is divides by 1800: 900 +
			// 900 gives 1.0.
			double dbMelanin = (double)(m_nSkinToneMelanin_Cheek+m_nSkinToneMelanin_Neck);
			dbMelanin *= 50.;
			dbMelanin /= 90000;
			mSkinLevelMelanin.SetCurrentValue(dbMelanin);
			double dbHb = (double)(m_nSkinToneHb_Cheek+m_nSkinToneHb_Neck);
			dbHb *= 50.;
			dbHb /= 90000;
			mSkinLevelHb.SetCurrentValue(dbHb);
		
			int nMaxH = 93, nMinH = 50;
			int nMaxL = 98, nMinL = 56;
			int nAveH = (m_nSkinToneH_Cheek+m_nSkinToneH_Neck)/2;
			int nAveL = (m_nSkinToneL_Cheek+m_nSkinToneL_Neck)/2;					
			nAveH = getMaxMin(nAveH, nMaxH, nMinH);
			nAveL = getMaxMin(nAveL, nMaxL, nMinL);
			// Maps the H range 50..93 onto 0..99 with integer maths: 71 gives 21*99/43 = 48.
			nAveH = (nAveH-nMinH)*(100-1)/(nMaxH-nMinH);
			nAveL = (nAveL-nMinL)*(100-1)/(nMaxL-nMinL);
			mapTone.put("Hue", nAveH);
			mapTone.put("L", nAveL);
		
			int nCheekH = getMaxMin((m_nSkinToneH_Cheek), nMaxH, nMinH); 
			int nCheekL = getMaxMin((m_nSkinToneL_Cheek), nMaxL, nMinL);
			nCheekH = (nCheekH-nMinH)*(100-1)/(nMaxH-nMinH);
			nCheekL = (nCheekL-nMinL)*(100-1)/(nMaxL-nMinL);
			mapTone.put("Hue1", nCheekH);
			mapTone.put("L1", nCheekL);
		
			mapTone.put("OriginHue", (m_nSkinToneH_Cheek+m_nSkinToneH_Neck)/2);
			mapTone.put("OriginL", (m_nSkinToneL_Cheek+m_nSkinToneL_Neck)/2);
			mapTone.put("OriginA", (m_nSkinToneLABA_Cheek+m_nSkinToneLABA_Neck)/2);
			mapTone.put("OriginB", (m_nSkinToneLABB_Cheek+m_nSkinToneLABB_Neck)/2);	 		
			mapTone.put("OriginHue1", m_nSkinToneH_Cheek);
			mapTone.put("OriginL1", m_nSkinToneL_Cheek);
			mapTone.put("OriginA1", m_nSkinToneLABA_Cheek);
			mapTone.put("OriginB1", m_nSkinToneLABB_Cheek);
			
			int nMaxLRatio = 65, nMinLRatio = 85;
			int nMaxHRatio = 50, nMinHRatio = 80;
			int nCheekHGraph = m_nSkinToneH_Cheek;
			int nCheekLGraph = m_nSkinToneL_Cheek;
			int nNeckHGraph = (m_nSkinToneH_Cheek+m_nSkinToneH_Neck)/2;
			int nNeckLGraph = (m_nSkinToneL_Cheek+m_nSkinToneL_Neck)/2;				
			// Passes 85 before 65, the larger bound first, matching the order used for getMaxMin
			// above.
			nCheekLGraph = getMaxMin(nCheekLGraph, nMinLRatio, nMaxLRatio);
			nNeckLGraph = getMaxMin(nNeckLGraph, nMinLRatio, nMaxLRatio);
			nCheekHGraph = getMaxMin(nCheekHGraph, nMinHRatio, nMaxHRatio);
			nNeckHGraph = getMaxMin(nNeckHGraph, nMinHRatio, nMaxHRatio);
		
			mapTone.put("GraphHue1", nCheekHGraph);
			mapTone.put("GraphHue2", nNeckHGraph);
			mapTone.put("GraphL1", nCheekLGraph);
			mapTone.put("GraphL2", nNeckLGraph);
		
			mapTone.put("Melanin", mSkinLevelMelanin.GetStandardValue());
			mapTone.put("Hemoglobin", mSkinLevelHb.GetStandardValue());		 		
			// Color.rgb builds an opaque ARGB int; each averaged channel must lie within 0..255.
			mapTone.put("RGB", Color.rgb(((m_nSkinToneR_Cheek+m_nSkinToneR_Neck)/2), ((m_nSkinToneG_Cheek+m_nSkinToneG_Neck)/2), ((m_nSkinToneB_Cheek+m_nSkinToneB_Neck)/2)));
			mapTone.put("RGBR", (m_nSkinToneR_Cheek+m_nSkinToneR_Neck)/2);
			mapTone.put("RGBG", (m_nSkinToneG_Cheek+m_nSkinToneG_Neck)/2);
			mapTone.put("RGBB", (m_nSkinToneB_Cheek+m_nSkinToneB_Neck)/2);
			mapTone.put("RGBR1", m_nSkinToneR_Cheek);
			mapTone.put("RGBG1", m_nSkinToneG_Cheek);
			mapTone.put("RGBB1", m_nSkinToneB_Cheek);
		}
	    
		return mapTone;
	}
	
	public HashMap<String, Object> convertRGBtoHLAB(int r, int g, int b){
		HashMap<String, Object> mapTone = new HashMap<String, Object>();
		double du = r;
		double dv = g;
		double fv = b;
		double X, Y, Z, fX, fY, fZ;
		double L, a, b_, H;

		Y = (0.298912*du + 0.586611*dv + 0.114478*fv) / 255.;
		// X and Z are divided by 0.981 and 1.182 so that white maps close to 1.0 on each axis; for
		// r = g = b = 255, Y is about 1.0 and L about 100.
		X = (0.606881*du + 0.173505*dv + 0.200336*fv) / 255. / 0.981;
		Z = (0.066097*dv + 1.116157*fv) / 255. / 1.182;

		// The 0.008856 cut-off switches to the linear branch for dark values; 7.787*X*116 + 16
		// equals 116 times (7.787*X + 16/116).
		if (X > 0.008856)
			fX = Math.pow(X, 1.0 / 3.0) * 116.0;
		else
			fX = 7.787 * X * 116.0 + 16.0;

		if (Y > 0.008856)
			fY = Math.pow(Y, 1.0 / 3.0) * 116.0;
		else
			fY = 7.787 * Y * 116.0 + 16.0;

		if (Z > 0.008856)
			fZ = Math.pow(Z, 1.0 / 3.0) * 116.0;
		else
			fZ = 7.787 * Z * 116.0 + 16.0;

		L = fY - 16;
		a = (fX - fY) * 500.0 / 116.0;
		b_ = (fY - fZ) * 200.0 / 116.0;
    		
		// Uses atan rather than atan2, so hue is within -90..90 and opposite a/b quadrants give
		// the same value; a and b both 0 yields NaN, which the int cast turns into 0.
		H = Math.atan(b_/a);
		H = H*180./3.141592;
		
		mapTone.put("Hue", (int)H);
		mapTone.put("L", (int)L);
		mapTone.put("A", (int)a);
		mapTone.put("B", (int)b_);
		return mapTone;
	}
	
	public int calcBlackEye(Image mSourceImg, Image mTargetImg, int nBright, int nBlackEyeCof){
		// Returns -1 when the coefficient is 0, so the integer divisions below never divide by
		// zero.
		if(nBlackEyeCof == 0) return -1;
		mTargetImg.CopyFrom(mSourceImg);
		int w = mSourceImg.mWidth, h = mSourceImg.mHeight;
		int[] rgb = mSourceImg.mpRGB;	
    	
		int i = 0, j = 0, k = 0;
		int nBlackArea_width = 0;
    	
		int[]   pPixels = new int [w * h];
		int nLAB_L = 0;
		double Y, fY;
		int nResult_L = 0;
		double du = 0.0, dv = 0.0, fv = 0.0;
		double L;
		double dTmp = 0.0;
    	
		for(j = 0; j < h; j++){
			for(i = 0; i < w; i++){
				k = (j * w + i);
				du = (double)((rgb[k] >> 16) & 0xff);// Get R, G, B separately
				dv = (double)((rgb[k] >> 8 ) & 0xff);
				fv = (double)((rgb[k]      ) & 0xff);
				//Luminance Y from RGB
				Y = (0.298912*du + 0.586611*dv + 0.114478*fv) / 255.;
				//L* of L*a*b from Y
				if (Y > 0.008856)
					 fY = Math.pow(Y, 1.0/3.0) * 116.0;
				else
					fY = 7.787 * Y * 116.0 + 16.0;
    				
				L = fY - 16;
				nLAB_L = (int)L;
    			
				nResult_L += nLAB_L;
    			
				pPixels[k] = nLAB_L;
			}
		}
    			
		int nResultLight = 0;
		// The image must have at least one pixel, or this divides by zero.
		nResultLight = nResult_L/(w * h);
    			
		for(j = 0; j < h; j++){
			for(i = 0; i < w; i++){
				k = (j * w + i);
				// Pixels darker than mean L minus nBright turn blue; pixels brighter than mean L
				// plus nBright turn red; all others keep the copied colour.
				if(pPixels[k] < (nResultLight - nBright)){
					// The division is done in int before the result is stored as a double, so the
					// fraction is lost: a gap of 7 with nBlackEyeCof 3 adds 2.
					dTmp = ((nResultLight - nBright) - pPixels[k])/nBlackEyeCof;
                    mTargetImg.mpRGB[k] = Image.GetRGBValue(0, 0, 255);
                    nBlackArea_width += (int)dTmp;
				}
				if(pPixels[k] > (nResultLight + nBright)){
					dTmp = (pPixels[k] - (nResultLight + nBright))/nBlackEyeCof;
                    mTargetImg.mpRGB[k] = Image.GetRGBValue(255, 0, 0);
                    nBlackArea_width += (int)dTmp;
				}
			}
		}
    			
		return nBlackArea_width;
	}
	
	public void doAutoCal(Bitmap mImagePath, Bitmap mSavePath){
		long startTime = System.currentTimeMillis();
		int w = (int)mImagePath.getWidth();
		int h = (int)mImagePath.getHeight();

		int edges[] = new int[w * h];
		int angles[] = new int[w * h];
		int[][] pGx = new int [3][3];
		int[][] pGy = new int [3][3];

		//Convert bitmap to IplImage
		Bitmap bmGrayOut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);				
		opencv_core.IplImage pcvImage = opencv_core.cvCreateImage(opencv_core.cvSize(w, h), opencv_core.IPL_DEPTH_8U, 4); //Bitmap
		opencv_core.IplImage rgb = opencv_core.cvCreateImage(opencv_core.cvSize(w, h), opencv_core.IPL_DEPTH_8U, 3);
		opencv_core.IplImage pGrayimage = opencv_core.cvCreateImage(opencv_core.cvSize(w, h), opencv_core.IPL_DEPTH_8U, 3);
		opencv_core.IplImage pH = opencv_core.cvCreateImage(opencv_core.cvSize(w, h), opencv_core.IPL_DEPTH_8U, 1);
		opencv_core.IplImage detectedEdges = opencv_core.cvCreateImage(opencv_core.cvSize(w, h), opencv_core.IPL_DEPTH_8U, 1); // CANNY
		ByteBuffer dst = rgb.getByteBuffer();
		for(int i = 0; i < h; i++){
			for(int j = 0; j < w; j++){
				int nR = ((mImagePath.getPixel(j, i) >> 16) & 0xff);// Get R, G, B
				int nG = ((mImagePath.getPixel(j, i) >> 8 ) & 0xff);
				int nB = ((mImagePath.getPixel(j, i)      ) & 0xff);

				// The 3-channel IplImage is filled with blue first and red last in each pixel, the
				// byte order OpenCV expects for colour images.
				int nCurrentPosition1 = (i*w+j)*3 + 2;
				int nCurrentPosition2 = (i*w+j)*3 + 1;
				int nCurrentPosition3 = (i*w+j)*3;
				
				dst.put(nCurrentPosition1, (byte) nR);
	            dst.put(nCurrentPosition2, (byte) nG);
	            dst.put(nCurrentPosition3, (byte) nB);
			}
		}
		opencv_imgproc.cvCvtColor(rgb, pGrayimage, 52);
		ByteBuffer dst1 = pGrayimage.getByteBuffer();
		ByteBuffer dst2 = pH.getByteBuffer();
		// Take the second channel of the converted image
		for(int i = 0; i < h; i++)
		{
			for(int j = 0; j < w; j++)
			{
				int nCurrentPos2 = (i*w+j);
				int nCurrentPos1 = (i*w+j)*3;
				// Copies channel 1 of each converted 3-byte pixel into the single-channel image
				// used for smoothing and Canny.
				dst2.put(nCurrentPos2, dst1.get(nCurrentPos1+1));
			}
		}
		opencv_imgproc.cvSmooth(pH, pH, opencv_imgproc.CV_GAUSSIAN, 3);
		opencv_imgproc.cvSmooth(pH, pH, opencv_imgproc.CV_MEDIAN, 3);
		
		// CANNY
		opencv_imgproc.cvCanny(pH, detectedEdges, 50.0, 100.0, 3);
		
		ByteBuffer edge = detectedEdges.getByteBuffer();
		for(int i = 0; i < h; i++){
			for(int j = 0; j < w; j++){
				int nPos = i*w+j;
				edges[nPos] = 0xff & edge.get(nPos);
			}
		}
		
		// Sobel kernels
		pGx[0][0] = -1;
		pGx[1][0] = 0;
		pGx[2][0] = 1;
		pGx[0][1] = -2;
		pGx[1][1] = 0;
		pGx[2][1] = 2;
		pGx[0][2] = -1;
		pGx[1][2] = 0;
		pGx[2][2] = 1;
		pGy[0][0] = -1;
		pGy[1][0] = -2;
		pGy[2][0] = -1;
		pGy[0][1] = 0;
		pGy[1][1] = 0;
		pGy[2][1] = 0;
		pGy[0][2] = 1;
		pGy[1][2] = 2;
		pGy[2][2] = 1;
		
	    // Neighbour offsets start at the left pixel and go clockwise with y pointing down: left,
	    // up-left, up, up-right, right, down-right, down, down-left.
	    int [] dx = { -1, -1,  0,  1, 1, 1, 0, -1 };
	    int [] dy = {  0, -1, -1, -1, 0, 1, 1,  1 };
	    int x, y, Mx, My, adr, k, Dir;
	    // Canny writes edge pixels as 255 and the rest as 0, so "> 250" means "is an edge pixel".
	    int level = 250;
	    for(y = 0; y < h; y++){
		  for(x = 0; x < w; x++){
			  adr = x + y * w;
			  if(edge.get(adr) != 0){
				  Mx = 0;
				  My = 0;
				  Dir = -1;
				  int total_dir = 0;
				  int total_zero = 0;
				  int flend = 0;
				  int first_dir = 0;
				  // Walk the 8 neighbours around once, back to the first one
				  for(k = 0; k <= 8; k++){
					int local_dir = (k%8);
				    if( x + dx[local_dir] >= 0 && x + dx[local_dir] < w
					    && y + dy[local_dir] >= 0 && y + dy[local_dir] < h ){
		    			int ppSrc = dx[ local_dir ] + x + ( y + dy[ local_dir ] ) * w;
		    			int val1 = 0xff & dst2.get(ppSrc);
		    			int val = 0xff & edge.get(ppSrc);
    					if(k == 0)
						{
							first_dir = (val > level)?1:0;
						}
    					if(val > level){
    						if(k == 8 && first_dir != 0)
    							total_zero--;
    						if(flend == 0)
    							total_zero++;
    						flend = 1;
					    	total_dir ++;
					    	Dir = k;
					    }
    					else
    						flend = 0;
    					if( k < 8 ){
    						// The Sobel weight is looked up by the neighbour's offset shifted into
    						// 0..2; the centre weight is 0 in both kernels, so skipping it changes
    						// nothing.
    						Mx += pGx[dx[k] + 1][dy[k] + 1]*val1;
    						My += val1*pGy[dx[k] + 1][dy[k] + 1];
    					}
					}
				  }
				  int val = (int)Math.sqrt( Mx*Mx + My*My );
				  if( val > 255 ) val = 255;
				  int bAngle;
				  // The angle is kept only when the gradient is non-zero, at most two edge hits
				  // were counted and the edge neighbours form one unbroken run.
				  if( val > 0 && total_dir <= 2 && total_zero == 1 ){
					  // Mx == 0 is taken as 90 degrees to avoid dividing by zero; 57.29579... is
					  // 180/pi. Angles are truncated to int before the 22.5-degree band tests
					  // below.
					  angles[ adr ] = (int)(((Mx==0)?(1.570796):(Math.atan( (double)My/Mx)))*57.29579143313326 );
					  bAngle = 1;
				  }
				  else {
					  angles[ adr ] = 0;
					  bAngle = 0;
				  }
				  if(bAngle != 0){
					  if(angles[ adr ] >= -22.5 && angles[ adr ] < 22.5)
						  Dir = 0;
					  else if(angles[ adr ] >= 22.5 && angles[ adr ] < 67.5)
						  Dir = 5;
					  else if(angles[ adr ] >= 67.5)
						  Dir = 6;
					  else if(angles[ adr ] < -67.5)
						  Dir = 4;
					  else if(angles[ adr ] == -67.5)
						  Dir = 3;
				  }
			  }else
				  angles[ adr ] = 0;
		  }
	    }
	    
		//Save EdgeImage
		opencv_imgproc.cvCvtColor(detectedEdges, pcvImage, opencv_imgproc.CV_GRAY2RGBA);
		bmGrayOut.copyPixelsFromBuffer(pcvImage.getByteBuffer());
		
        // The file name carries the elapsed seconds; an existing file with that name is deleted
        // first, and a failed save is only printed.
        String strFileName = "/sdcard/SampleTestImages/Temp/03CANNY_" + String.format("Time " + (System.currentTimeMillis() - startTime) / (1000.0)) + ".jpg";
			try {
				File savePng = new File(strFileName);
				if(savePng.exists())
				{
					savePng.delete();
				}
				Image.saveImage(bmGrayOut, 100, strFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public void doPointsCorrection1(Image ImagePath, int threadhold, int radius)
	{
        int w = ImagePath.mWidth;    			
        int h = ImagePath.mHeight;
        int[] rgb = ImagePath.mpRGB;
        		
        int n = w * h;
        int[] src = new int[n];
        int[] dst = new int[n];
        m_EdgeImage = new Image();
        m_EdgeImage.CreateImage(w, h, true);
        		
        for(int j = 0; j < h; j++){
        	for(int i = 0; i < w; i++){
        		int k = j * w + i;
        		double du = (double)((rgb[k] >> 16) & 0xff);// Get R, G, B separately
        		double dv = (double)((rgb[k] >> 8 ) & 0xff);
        		double fv = (double)((rgb[k]      ) & 0xff);
        		// Grey level from the 0.299/0.587/0.114 luma weights, truncated to int.
        		double X = (0.299 * du+ 0.587 * dv + 0.114 * fv);
        		src[k] = (int)X;
        	}
        }
        		
        // Gaussian writes into dst and the median filter writes back into src, so the edge step
        // and the copy below both read src.
        doGaussian(src, dst, w, h);
        doMedianFilter(dst, src, w, h);
        doSusanEdge(src, w, h, threadhold, radius);
	
        short[] gray = m_EdgeImage.mpGray;
        		
        for(int i = 0; i < h; i++){
        	for(int j = 0; j < w; j++){
        		int k = i * w + j;
        		gray[k] = (short)src[k];
        	}
        }
	}
	
	public void doPointsCorrection2(int nFirstPointX, int nFirstPointY, int nLastPointX, int nLastPointY, int nCorrectionRange)
	{
		int w = m_EdgeImage.mWidth;
		int h = m_EdgeImage.mHeight;
		short[] gray = m_EdgeImage.mpGray;
		
		int nStart = -nCorrectionRange;    		
		short nMaxVal = 0;
		int nMaxX = nFirstPointX;
		int nMaxY = nFirstPointY;
		
		// Same window search as in doPointsCorrection3, done for the first point and then for the
		// last.
		for(int i = nStart; i <= nCorrectionRange; i++)
			for(int j = nStart; j <= nCorrectionRange; j++)
			{
				if(nFirstPointX+j < 0 || nFirstPointX+j >= w)
    				continue;
    			if(nFirstPointY+i < 0 || nFirstPointY+i >= h)
    				continue;
    			int k = (nFirstPointX + j) + (nFirstPointY + i) * w;
    			if(gray[k] > nMaxVal)
    			{
    				nMaxVal = gray[k];
    				nMaxX = nFirstPointX+j;
    				nMaxY = nFirstPointY+i;
    			}    	
			}
    	
		nStart = -nCorrectionRange;    		
		nMaxVal = 0;
		nMaxX = nLastPointX;
		nMaxY = nLastPointY;
		
		for(int i = nStart; i <= nCorrectionRange; i++)
			for(int j = nStart; j <= nCorrectionRange; j++)
			{
				if(nLastPointX+j < 0 || nLastPointX+j >= w)
    				continue;
    			if(nLastPointY+i < 0 || nLastPointY+i >= h)
    				continue;
    			int k = (nLastPointX + j) + (nLastPointY + i) * w;
    			if(gray[k] > nMaxVal)
    			{
    				nMaxVal = gray[k];
    				nMaxX = nLastPointX+j;
    				nMaxY = nLastPointY+i;
    			}    	
			}			
	}
	public void doPointsCorrection3(int[] ptxX, int[] ptxY, int nCorrectionRange, int pointNum)
	{
		int w = m_EdgeImage.mWidth;
		int h = m_EdgeImage.mHeight;
		short[] gray = m_EdgeImage.mpGray;
		
		// pointNum must not exceed the length of either array; the points are moved in place.
		for(int l = 0; l < pointNum; l++){
		
			int nStart = -nCorrectionRange;	
			short nMaxVal = 0;
			int nMaxX = ptxX[l];
			int nMaxY = ptxY[l];
			
			// Move each point to the strongest edge within the range
			for(int i = nStart; i <= nCorrectionRange; i++)
				for(int j = nStart; j <= nCorrectionRange; j++)
				{
					if(ptxX[l]+j < 0 || ptxX[l]+j >= w)
	    				continue;
	    			if(ptxY[l]+i < 0 || ptxY[l]+i >= h)
	    				continue;
	    			int k = (ptxX[l] + j) + (ptxY[l] + i) * w;
	    			// Strict ">" keeps the first maximum in top-left to bottom-right order; if the
	    			// whole window is 0 the point stays where it was.
	    			if(gray[k] > nMaxVal)
	    			{
	    				nMaxVal = gray[k];
	    				nMaxX = ptxX[l]+j;
	    				nMaxY = ptxY[l]+i;
	    			}    	
				}
	    	ptxX[l] = nMaxX;
	    	ptxY[l] = nMaxY;
		}
	}
}
