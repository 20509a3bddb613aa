package com.lib.image;
import java.util.Arrays;

public class SkinAnalysis {
    
    public  SkinLevel      m_SLevelAcne;                 
    public  SkinLevel      m_SLevelScalpRedness;                 
    public  SkinLevel      m_SLevelHairCuticle;                 
    public  SkinLevel      m_SLevelKeratin;                 
    public  SkinLevel      m_SLevelRedness;  
    
    ImageProcessing         mimgpro;
    
    public  String          m_sHemoglobin;
    public  String          m_sKeratin;    
    
    
    public SkinLevel.OEMMODE  mnOEMMode;
    /**
     * m_nTWhite, m_nTRed and m_nSize apply only in StartSkinUV_C. StartSkinUV uses a fixed 20.
     */
    private int     m_nTWhite = 100;
    private int     m_nTRed = 100;
    private int     m_nSize = 20;
    private int     m_nCuticleRemoveSize = 2;
    private int     m_nCuticleRemoveDo = 1;
    private int     m_nCuticleWeight = 10;
    
    

	private Image StartSkinUV(Image imgin)
	{
		int nWidth = imgin.mWidth;
		int nHeight = imgin.mHeight;
	    
	    Image imgout = new Image();
	    imgout.CopyFrom(imgin);
	    
		int[] pRGB = imgin.mpRGB;
		int[] pImage;
		int nSize = nWidth * nHeight;
		pImage = new int[nSize];
		
		int R,G,B;
		for(int y = 0; y < nHeight; y++)
		{
			for(int x = 0; x < nWidth; x++)
			{
				int idx = y * nWidth + x;
				R = pRGB[idx] >> 16 & 0xff;
				G = pRGB[idx] >> 8 & 0xff;
				B = pRGB[idx] & 0xff;
				pImage[idx] = (int)(R*0.299+G*0.587+B*0.114);
			}
		}
	     
		makeUVImage(pImage, nWidth, nHeight);
       
		int[] pResult = new int[nSize];
		for(int y = 0; y < nHeight; y++)
    	{
    		for(int x = 0; x < nWidth; x++)
    		{
    			int idx = y * nWidth + x;

    			// 0 marks an unlabelled candidate and -1 marks background. Labels count up from 1,
    			// so they never clash with either mark.
    			if(pImage[idx] > 0)
    				pResult[idx] = 0;
    			else
    				pResult[idx] = -1;
    		}
    	}

    	/***********************************************************
    	/* make label
    	/**********************************************************/

		int mr, cr, mc, ri;
		// The a/b pairs give 4-connected neighbours: left, up, right, down.
		int[] a = new int[]{-1, 0, 1, 0};
		int[] b = new int[]{0, -1, 0, 1};

		// ll holds x and lr holds y, and both share one circular index. mr reads from the front
		// and cr writes to the back.
		int[] ll, lr;
		int qTableSize = nSize/2;
		ll = new int[qTableSize];
		lr = new int[qTableSize];

		int numLabel, pixcount;
		double hole = 0.0;
		numLabel = 1;
		// pixcount starts at 1 to count the seed pixel. It is reset to 1 after each region.
		pixcount = 1;

		for(int y = 0; y < nHeight; y++)
		{	
			for(int x = 0; x < nWidth; x++)
			{
				int idx1 = x + y*nWidth;
				if(pResult[idx1] == 0)
				{
					pResult[idx1] = numLabel;
					ll[0] = x;
					lr[0] = y;
					mr = 0;
					cr = 1;
					if(cr == qTableSize)
						cr = 0;

					// flood fill through a circular queue until it runs empty
					do
					{
						mc = ll[mr];
						ri = lr[mr];
						mr++;

						if(mr == qTableSize)
							mr = 0;
						for(int r = 0; r < 4; r++)
						{
							if(mc + a[r]>-1 && mc + a[r] < nWidth && b[r] + ri > -1 && b[r] + ri < nHeight)
							{
								if (pResult[a[r] + mc + (ri + b[r])*nWidth] == 0)
								{
									pResult[a[r] + mc + (ri + b[r])*nWidth] = numLabel;
									ll[cr] = a[r] + mc;
									lr[cr] = b[r] + ri;
									cr++;
									pixcount++;

									if(cr == qTableSize) 
										cr = 0;
								}
							}
						} 
					} while(mr != cr);

					if(pixcount > 20) // only regions larger than 20 pixels
					{
						for(int j = 0; j < cr; j++)
						{
							 int idx = ll[j] + lr[j] * nWidth;
							 imgout.mpRGB[idx] = Image.GetRGBValue(240, 229, 36);
						}
						// Each kept region adds pixcount^1.3, which weights large regions more
						// than their area. A 100-pixel region adds about 398, and on a 10000-pixel
						// image that alone gives 3.98.
						hole += Math.pow((double) pixcount, 1.3);
					}

					pixcount = 1;
					numLabel++;
				}
			}
		}

		int all =  nWidth*nHeight;
		double fArea = (hole * 100.0) / (double)all;

		m_SLevelAcne.SetCurrentValue( fArea );
		return imgout;
	}

	private Image StartSkinUV_C(Image imgin)
	{
		int nWidth = imgin.mWidth;
		int nHeight = imgin.mHeight;

		Image imgout = new Image();
	    imgout.CopyFrom(imgin);
	    
		int[] pRGB = imgin.mpRGB;
		int[] pImage;
		int nSize = nWidth * nHeight;
		pImage = new int[nSize];
		
		int R,G,B;
		for(int y = 0; y < nHeight; y++)
		{
			for(int x = 0; x < nWidth; x++)
			{
				int idx = y * nWidth + x;
				R = pRGB[idx] >> 16 & 0xff;
				G = pRGB[idx] >> 8 & 0xff;
				B = pRGB[idx] & 0xff;
				pImage[idx] = (int)(R*0.299+G*0.587+B*0.114);
			}
		}

		makeUVImage2(pImage, nWidth, nHeight, 12);
		int[] pResult = new int[nSize];
	
		for(int y = 0; y < nHeight; y++)
		{
	    	for(int x = 0; x < nWidth; x++)
	    	{
	    	    int idx = y * nWidth + x;
	
	    		if(pImage[idx] > m_nTWhite) // 하얀 색 검출
	    			pResult[idx] = 0;
	    		else
	    			pResult[idx] = -1;
	    	}
	    }
		
		// This step must follow the white mask above, because pImage is reused for the red
		// channel. The second pass only adds candidates, so a pixel counts if it is white or red
		// enough.
		for(int y = 0; y < nHeight; y++)
		{
			for(int x = 0; x < nWidth; x++)
			{
				int idx = y * nWidth + x;
				pImage[idx] = pRGB[idx] >> 16 & 0xff;
			}
		}

		makeUVImage2(pImage, nWidth, nHeight, 10);
		
		for(int y = 0; y < nHeight; y++)
		{
			for(int x = 0; x < nWidth; x++)
			{
				int idx = y * nWidth + x;
				
				if(pImage[idx] > m_nTRed ) // red값이 m_nTRed보다 큰 색 검출
					pResult[idx] = 0;
			}
		}
	
		/***********************************************************
		/* make label
		/**********************************************************/
		int mr, cr, mc, ri;
		int[] a = new int[]{-1, 0, 1, 0};
		int[] b = new int[]{0, -1, 0, 1};
	
		int[] ll, lr;
		int qTableSize = nSize;
		ll = new int[qTableSize];
		lr = new int[qTableSize];
	
		int numLabel, pixcount;
		double hole = 0.0;
		numLabel = 1;
		pixcount = 1;
	
		for(int y = 0; y < nHeight; y++)
		{	
			for(int x = 0; x < nWidth; x++)
			{
				int idx1 = x + y*nWidth;
				if(pResult[idx1] == 0)
				{
					pResult[idx1] = numLabel;
					ll[0] = x;
					lr[0] = y;
					mr = 0;
					cr = 1;
					if (cr == qTableSize)
						cr = 0;
			
					// flood fill through a circular queue until it runs empty
					do
					{
						mc = ll[mr];
						ri = lr[mr];
						mr++;
			
						if (mr == qTableSize)
							mr = 0;
						for (int r = 0; r < 4; r++)
						{
							if (mc + a[r]>-1 && mc + a[r] < nWidth && b[r] + ri > -1 && b[r] + ri < nHeight)
							{
								if (pResult[a[r] + mc + (ri + b[r])*nWidth] == 0)
								{
									pResult[a[r] + mc + (ri + b[r])*nWidth] = numLabel;
									ll[cr] = a[r] + mc;
									lr[cr] = b[r] + ri;
									cr++;
									pixcount++;
			
									if (cr == qTableSize)
										cr = 0;
								}
							}
						}
					} while (mr != cr);
						
					if(pixcount > m_nSize ) // 일정이상의 사이즈만 검출
					{
						for(int j = 0; j < cr; j++)
						{
							 int idx = ll[j] + lr[j] * nWidth;
							 imgout.mpRGB[idx] = Image.GetRGBValue(240, 229, 36);
						}
						hole += Math.pow( pixcount, 1.3);
					}

					pixcount = 1;
					numLabel++;
				}
			}
		}
		
		int all =  nWidth*nHeight;
		double fArea = (hole * 100.0) / all;
	
		m_SLevelAcne.SetCurrentValue( fArea );
	
		return imgout;
	}

	public Image  StartHairHemoglobin(Image imgin) 
	{
		int[] pRGB = imgin.mpRGB;
	    
		double cnt=0.0, all=0.0, thresh=0;
		float r, g, b, ttf, hue;
		all = imgin.mArea;
		int matcho = 0, r1, g1, b1;
		short r2, g2, b2;
	    
		Image imggray = new Image();
		imggray.CreateImage(imgin.mWidth, imgin.mHeight, true);
		mimgpro.RGBToGray(imgin, imggray);	    
	    
		// The 6-pixel border keeps HairArea's 11x11 window (range 5) inside the image, since
		// HairArea does no bounds checks.
		for(int y = 6 ; y < imgin.mHeight-6; y++)
		{
			for(int x = 6; x < imgin.mWidth-6; x++)
			{
				int idx = x+imgin.mWidth*y;
				r = (float)(Image.GetRValue(pRGB[idx]) / 255.0);
				g = (float)(Image.GetGValue(pRGB[idx]) / 255.0);
				b = (float)(Image.GetBValue(pRGB[idx]) / 255.0);
	            
				hue = 0;
				// Pure gray pixels make the denominator zero, so they skip the formula and keep
				// hue 0.
				if(r != g || g != b)
				{
					ttf = (float)((r - g * 0.5 - b * 0.5) / Math.sqrt((r - g) * (r - g) + (r - b) * (g - b)));
					if     (ttf >= 1) hue = 0;
					else if(ttf <= -1)hue = 180;
					else  hue = (float)((float)Math.acos(ttf) * 57.29577951);
					if (b > g) hue = 360 - hue;
					
					if (hue < 0)hue += 360;
				}
	                        
				r1 = Image.GetRValue(pRGB[idx]);
				g1 = Image.GetGValue(pRGB[idx]);
				b1 = Image.GetBValue(pRGB[idx]);
	            
				// Only hues of 60 or below, or 270 and above, go on to the redness score.
				if( hue > 60 && (hue < 270)) continue;    // skip hair hues
	            
				if(HairArea(imggray.mpGray, x, y, 5, imgin.mWidth, imgin.mHeight)) continue; 
				
	            // Red value 구하기
				matcho = MatchHemoglobinColor(pRGB[idx]);
				// Squaring weights strong matches more. The result is never negative, so the test
				// only drops zero.
				matcho = matcho * matcho;
				if(matcho > 0) cnt+=matcho;
	            
				r2 = MINMAX(r1 + (matcho * 5));
				g2 = MINMAX(g1 - (matcho * 10));
				b2 = MINMAX(b1 - (matcho * 10));
				// This writes into the caller's pixels, and the returned copy is taken afterwards
				// so it carries the tint.
				pRGB[idx] = Image.GetRGBValue(r2, g2, b2);
			}
		}
	    
		thresh=(double)(cnt*100.0/(double)all);
	    
		// The score goes to scalp redness in SMARTA mode. Otherwise it goes to redness, and only
		// in that mode is m_sHemoglobin set.
		if (mnOEMMode == SkinLevel.OEMMODE.SMARTA)
			m_SLevelScalpRedness.SetCurrentValue( thresh );
		else
		{
			m_SLevelRedness.SetCurrentValue(thresh);
			m_sHemoglobin = GetSimpleDouble(String.valueOf(thresh));
		}
	    
		Image imgout = new Image();
		imgout.CopyFrom(imgin);
	    
		return imgout;
	}

    public Image  StartHairHemoglobin2(Image imgin)
    {
       int nWidth = imgin.mWidth;
       int nHeight = imgin.mHeight;

	   int[] pRGB = imgin.mpRGB;

       int nSize = nWidth*nHeight;

       boolean bskin[] = new boolean[nSize];

       int[] pImage = new int[nSize];
       int[] pImage_local = new int[nSize];
       for(int y = 0; y < nHeight; y++)
       {
           for(int x = 0; x < nWidth; x++)	
           {
       		int idx = y * nWidth + x;
               int R = pRGB[idx] >> 16 & 0xff;
               int G = pRGB[idx] >> 8 & 0xff;
               int B = pRGB[idx] & 0xff;
               pImage[idx] = (int)(R*0.299+G*0.587+B*0.114);

			   // A separate copy keeps the raw gray values for the test below alongside the
			   // locally normalised ones.
			   pImage_local[idx] = pImage[idx];
           }	
       }

       makeLocalNormImage5(pImage_local, nWidth, nHeight);

       Arrays.fill(bskin, true);

       // exclude the neighbourhood of dark (hair) pixels
       int nRange = 5;
       for(int y = 0; y < nHeight; y++)
       {
    		for(int x = 0; x < nWidth; x++)
    		{
    			int idx = y * nWidth + x;

				int nGray = pImage[idx];
				int nNorm = pImage_local[idx];

				// Dark pixels count as hair: gray below 70, or normalised at most 110 with gray
				// below 120. Each one clears an 11x11 window, clipped at the edges.
				if(nGray < 70 || ((nNorm <= 110) && (nGray < 120)))
				{
					for(int i=-nRange; i<=nRange; i++) {
						for(int j=-nRange; j<=nRange; j++) {
							int xx = x+i;
							int yy = y+j;
							if(xx < 0 || yy < 0 || xx >= nWidth || yy >= nHeight) continue;
							bskin[xx+yy*nWidth] = false;
						}
					}
				}
    		}
        }

    	double cnt = 0.0;
    	for (int y = 0; y < nHeight; y++) {
    		for (int x = 0; x < nWidth; x++) {
                int idx = y * nWidth + x;
				if(bskin[idx] == false) continue;
	                
    			int R = pRGB[idx] >> 16 & 0xff;
    			int G = pRGB[idx] >> 8 & 0xff;
    			int B = pRGB[idx] & 0xff;

    			float r = (float)(R / 255.0);
    			float g = (float)(G / 255.0);
    			float b = (float)(B / 255.0);
	                
    			float ttf = (float)((r - g * 0.5 - b * 0.5) / Math.sqrt((r - g) * (r - g) + (r - b) * (g - b)));
    			float hue;
	                    
    			if(ttf >= 1) hue = 0;
    			else if(ttf <= -1) hue = 180;
    			else {
    				hue = (float)Math.acos(ttf) * 57.29578F;
    			}
	                    
    			if (b > g) hue = 360 - hue;
    			if (hue < 0) hue += 360;
                    
    			// skip hair hues; gray pixels give NaN and are skipped too
    			if(!(hue <= 60 || hue >= 270)) continue;
	                    
		    	int matcho = MatchHemoglobinColor(pRGB[idx]);
				matcho *= matcho;
				if(matcho > 0) cnt += matcho;
	                    
				int r2 = MINMAX(R + (matcho * 5));
				int g2 = MINMAX(G - (matcho * 10));
				int b2 = MINMAX(B - (matcho * 10));
				pRGB[idx] = Image.GetRGBValue(r2, g2, b2);
			}
		}
	    
		double thresh = (double)(cnt * 100.0 / imgin.mArea);
	    
		if( mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
			m_SLevelScalpRedness.SetCurrentValue(thresh);
		}
		else {
			m_SLevelRedness.SetCurrentValue(thresh);
			m_sHemoglobin = GetSimpleDouble(String.valueOf(thresh));
		}

		Image imgout = new Image();
		imgout.CopyFrom(imgin);
	    
		return imgout;
    }
    
    /**
     * Precondition: x and y must lie at least nRange pixels from every edge, because the window is
     * indexed without bounds checks. Returns true if any pixel in the (2*nRange+1)^2 window is
     * below 70; range 5 gives 121 pixels.
     */
    public boolean HairArea(short pTempBuffer[], int x, int y, int nRange, int Width, int Height)
    {
        int Pos = x + ( y* Width);

        for(int j = -nRange; j <= nRange; j++) {
           for(int k =-nRange; k <= nRange; k++) {
               int posi = Pos + k + (j * Width);
               if(pTempBuffer[posi] < 70) return true;
           }
        }
        return false;
    }

	public Image StartKeratinNOR(Image imgin) {
		int nWidth = imgin.mWidth;
		int nHeight = imgin.mHeight;
		int x,y,i,j;
	    
		int Pos;
		double thresh = 0;
		short matcho;

		Image imggray = new Image();
		imggray.CreateImage(imgin.mWidth, imgin.mHeight, true);
		mimgpro.RGBToGray(imgin, imggray);
		
		Image imgout = new Image();
		imgout.CopyFrom(imggray);

		short[] pRGBArrayOri = imggray.mpGray;
		// Reads go to the untouched gray copy and writes go to imgout, so scores already written
		// never feed into later neighbourhoods.
		short[] pRGBArray = imgout.mpGray;
	    
		// The 10-pixel border keeps the 7x7 window (offsets -3..3) in bounds.
		for (y = 10; y < nHeight - 10; y++) {
			for (x = 10; x < nWidth - 10; x++) {
				Pos = x + (y * nWidth);
				if (pRGBArrayOri[Pos] > 170) {
					thresh += 255.0;
					pRGBArray[Pos] = 255;

					matcho = 1000;
					// A bright pixel earns a bonus of 1000 only if its whole 7x7 window is at
					// least 170. Setting i and j to 4 leaves both loops at the first darker
					// neighbour.
					for (i = -3; i < 4; i++) {
						for (j = -3; j < 4; j++) {
							if (pRGBArrayOri[Pos + j + (i * nWidth)] < 170) {
								matcho = 0;
								i = 4;
								j = 4;
							}
						}
					}

					thresh += (double) matcho;
				} else if (pRGBArrayOri[Pos] > 120) {
					int cnt = 0;
					double sum = 0.0;
					double avg = 0.0;
					double sD = 0.0;
					for (i = -3; i < 4; i++) {
						for (j = -3; j < 4; j++) {
							int moffset = Pos + j + (i * nWidth);
							if (pRGBArrayOri[moffset] > 100) {
								sum += (int) pRGBArrayOri[moffset];
								cnt++;
							}
						}
					}
					// cnt is at least 1 here, because the centre pixel itself is above 120 and so
					// passes the >100 test.
					avg = sum / ((double) cnt);
					int sT = 0;
					for (i = -3; i < 4; i++) {
						for (j = -3; j < 4; j++) {
							int moffset = Pos + j + (i * nWidth);
							if (pRGBArrayOri[moffset] > 100) {
								sD += (pRGBArrayOri[moffset] - avg) * (pRGBArrayOri[moffset] - avg);
							} else
								sT++;
						}
					}

					sD = Math.sqrt(sD / (double) cnt);

					// A mid-gray pixel scores only when its neighbours vary (deviation above 10)
					// and none of the 49 are 100 or below. An integer gray of 150 adds 15 plus sD.
					if ((sD > 10.00) && (sT < 1)) {
						thresh = thresh + ((pRGBArrayOri[Pos] / 10) + sD);
						pRGBArray[Pos] = (short) ((pRGBArrayOri[Pos] / 10) + sD);
					} else {
						pRGBArray[Pos] = 0;
					}
				} else {
					pRGBArray[Pos] = 0;
				}
			}
		}

		thresh = thresh * 10.0 / (double) (nWidth * nHeight);

		m_sKeratin = GetSimpleDouble(String.valueOf(thresh));
		m_SLevelKeratin.SetCurrentValue(thresh);

		// The caller's image object is what gets returned.
		mimgpro.GrayToRGB(imgout, imgin);
		return imgin;
	}
   
    private Image StartHaircuticle(Image imgOri, Image imgMask) {
		int Pos, x, y, posGray;
		double all;
    	
    	int nWidth = imgOri.mWidth;
    	int nHeight = imgOri.mHeight;
    	
		Image imggray = new Image();
		imggray.CreateImage(imgOri.mWidth, imgOri.mHeight, true);
		mimgpro.RGBToGray(imgOri, imggray);

		short[] pGray = imggray.mpGray;

		int[] pMinus = new int[nWidth * nHeight];
		int i, j;

		for(y = 0; y < nHeight; y++)
		{
	    	for(x = 0; x < nWidth; x++)
	    	{
				Pos = y * nWidth + x;
	    			
				if(imgMask.mpGray[Pos] > 0)
					pMinus[Pos] = pGray[Pos];
				else
					pMinus[Pos] = 0;
	    	}
		}

		makeCuticleImage(pMinus, nWidth, nHeight);

		int nSize = nWidth * nHeight;
		int[] pMinusClone = new int[nSize];
		System.arraycopy(pMinus, 0, pMinusClone, 0, nSize); 
    	
    	// Reads pMinus but writes only pMinusClone, so each zero pixel of the original clears its
    	// own square and cleared pixels never spread further. The default size 2 gives a 5x5
    	// square.
    	for(y = 0; y < nHeight; y++) {
			for(x = 0; x < nWidth; x++) {
				Pos = y * nWidth + x;
				if (pMinus[Pos] == 0) { 			//검은색인 경우
					for (i = -m_nCuticleRemoveSize; i <= m_nCuticleRemoveSize; i++) {
						for (j = -m_nCuticleRemoveSize; j <= m_nCuticleRemoveSize; j++) {
							int xx = x + i;
							int yy = y + j;
							if ((xx < 0) || (xx >= nWidth) || (yy < 0) || (yy >= nHeight)) continue;
							int posClone = xx + yy * nWidth;
							pMinusClone[posClone] = 0;
						}
					}
				}
			}
    	}

		// removeNoCuticle runs only when m_nCuticleRemoveDo is exactly 1.
		if (m_nCuticleRemoveDo == 1) removeNoCuticle(pMinus, pMinusClone, nWidth, nHeight);

		Image imgout = new Image();
		imgout.CopyFrom(imgOri);
		
		all = 0.0;
		int maskcount = 0;
		for(y = 0; y < nHeight; y++)
		{
	    	for(x = 0; x < nWidth; x++)
	    	{
				Pos = y * nWidth + x;
				posGray = imgMask.mpGray[Pos];
				if(posGray  > 0)
				{
					maskcount++;
						
					if(pMinus[Pos] != 0)
					{
						all++;
						imgout.mpRGB[Pos] = Image.GetRGBValue(255, 225, 240);
					}
					else
						imgout.mpRGB[Pos] = Image.GetRGBValue(0, 0, 0);
				}
			}
		}

    	if( mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
    		// This is the share of mask pixels left non-zero, scaled by weight/10. For example,
    		// 300 of 1200 with weight 10 gives 25. An empty mask gives 0.0/0, which is NaN.
    		m_SLevelHairCuticle.SetCurrentValue(all / (double)maskcount * 100.0 * (double)m_nCuticleWeight / 10.0);
    	}

    	return imgout;
    }
 

}
