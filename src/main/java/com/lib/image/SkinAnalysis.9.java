package com.lib.image;

import android.graphics.Rect;

/**
 * Both methods dereference mimgpro and the SkinLevel fields, so these must be set before either is
 * called. Results are kept as strings and SkinLevel values.
 */
public class SkinAnalysis {
	private static int[] $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE;
	public String m_strBox;
	public String m_strRL2;
	public String m_strWPowder;
	public SkinLevel.OEMMODE mnOEMMode;
	int[] m_Intensity = null;
	public SkinLevel m_SLevelWrinkle;
	public SkinLevel m_SLevelRL2;
	public SkinLevel m_SLevelBOX;
	public SkinLevel m_SLevelWPowder;
	ImageProcessing mimgpro;

    /**
     * Computes the fine (RL2) and deeper (BOX) measures on the hair-free binary crop, then the
     * wrinkle level. Returns the crop, which the blend calls may change.
     */
    public Image StartWrinkleFineNDeeper(Image imageColor) {
    	Rect rectCrop = new Rect(0, 0, 520, 390);
    	Rect rectSrc = new Rect(0, 0, 640, 480);
    	// This centres the crop: dx = 320 − 260 = 60 and dy = 240 − 195 = 45, giving (60,
    	// 45)–(580, 435). These coordinates are fixed whatever size the input is.
    	int dx = rectSrc.centerX() - rectCrop.centerX();
    	int dy = rectSrc.centerY() - rectCrop.centerY();
    	rectCrop.set(
    			rectCrop.left + dx,
    			rectCrop.top + dy,
    			rectCrop.right + dx,
    			rectCrop.bottom + dy
    			);
    	Image imageRGB = imageColor.GetCropImage(rectCrop);
    	
    	double	dMRL;
    	int		nBOX;
    	
    	Image imageRHFree = new Image();
    	Image imageRHBin = new Image();
    	int nWidth = imageRGB.mWidth, nHeight = imageRGB.mHeight;
    	boolean bWrinkleEyeArea = true;
    	imageRHFree.CreateImage(nWidth, nHeight, true);
    	imageRHBin.CreateImage(imageRGB.mWidth, imageRGB.mHeight, true);
    	
    	//remove hair noise
    	RemoveHair(imageRGB, imageRHFree);
    	//make binary image
        CrossShapedBinary(imageRHFree, imageRHBin);
        
        Rect rectRL2 = new Rect(0, 0, imageRGB.mWidth, imageRGB.mHeight);	
        dMRL = GetFineWrinkle(imageRHBin, rectRL2);
    	nBOX = GetDeeperWrinkle(imageRHBin, rectRL2);
    	
        m_strRL2 = GetSimpleDouble(String.valueOf(dMRL));
        m_strBox = GetSimpleDouble(String.valueOf(nBOX));
    	
        m_SLevelRL2.SetCurrentValue(dMRL);
    	m_SLevelBOX.SetCurrentValue(nBOX);

    	//level wrinkle
    	{
    		Image 	imageColor_UnsharpMF = new Image(),
					imageColor_Brightness = new Image(),
					imageGray_Median = new Image(),
					imageBinary_Otsu = new Image();
	    	
	    	imageColor_UnsharpMF.CreateImage(imageRGB.mWidth, imageRGB.mHeight, true);
	    	imageColor_Brightness.CreateImage(imageRGB.mWidth, imageRGB.mHeight, true);
	    	imageGray_Median.CreateImage(imageRGB.mWidth, imageRGB.mHeight, true);
	    	imageBinary_Otsu.CreateImage(imageRGB.mWidth, imageRGB.mHeight, true);
	    	
	    	mimgpro.UnsharpMF(imageRHFree, imageColor_UnsharpMF, (float) 0.7);
	    	mimgpro.Brightness(imageColor_UnsharpMF, imageColor_Brightness, 50.0F);
	    	mimgpro.Median(imageColor_Brightness, imageGray_Median, 3, 3);
	    	
	    	short nBarn = -15;
	    	short nRtnBarn =
	    			mimgpro.OtsuThreshold(imageGray_Median, imageBinary_Otsu, nBarn);
	    	
	    	// The case numbers come from the table lookup, not directly from the enum ordinal.
	    	int nModeCase = $SWITCH_TABLE$com$lib$image$SkinLevel$OEMMODE()[mnOEMMode.ordinal()];
	    	// width of the area that is left out of the wrinkle level
	    	int nWLevelOffset;
	    	switch(nModeCase)
	    	{
	    		case 1:
	    		case 4:
	    		case 6:
	    			bWrinkleEyeArea = mimgpro.BlendColorImageWrinkle(
		    			imageGray_Median, imageRGB,
		    			(short)(nRtnBarn - nBarn)
		    			);
	    			
	    			nWLevelOffset = imageRGB.mWidth / 3;
	    			break;
	    		case 2:
	    			// This case first overwrites the cropped colour image with the hair-free image
	    			// as RGB, so both the blend and the returned image start from it.
	    			mimgpro.GrayToRGB(imageRHFree, imageRGB);
	    			
					bWrinkleEyeArea = mimgpro.BlendColorImageWrinkleInnisfree(
							imageGray_Median, imageRGB,
			    			(short)(nRtnBarn - nBarn)
							);
					
					nWLevelOffset = imageRGB.mWidth / 3;
	    			break;
	    		case 3:
	    			bWrinkleEyeArea = mimgpro.BlendColorImageWrinkleNivea(
				    			imageGray_Median, imageRGB,
				    			(short)(nRtnBarn - nBarn)
				    			);
	    			
	    			nWLevelOffset = 0;
	    			break;
	    		default :
	    			nWLevelOffset = 0;
	    			break;
	    	}
	    	
	    	double dWPowder;
	    	// true skips the left nWLevelOffset columns and false skips the right ones. For a
	    	// 520-wide crop the offset is 173, so x covers 173..520 or 0..347. Case 3 and the
	    	// default use offset 0 and score the whole width.
	    	if(bWrinkleEyeArea) {
	    		dWPowder = GetFineWrinkle(imageBinary_Otsu,
	    				new Rect(nWLevelOffset, 0, imageRGB.mWidth, imageRGB.mHeight));
	    	}
	    	else {
	    		dWPowder = GetFineWrinkle(imageBinary_Otsu,
	    				new Rect(0, 0, imageRGB.mWidth - nWLevelOffset, imageRGB.mHeight));
	    	}
	    	
		    m_strWPowder = GetSimpleDouble(String.valueOf(dWPowder));
		    
		    m_SLevelWPowder.SetCurrentValue(dWPowder);
	    	// The powder level and the wrinkle level receive the same value.
	    	m_SLevelWrinkle.SetCurrentValue(dWPowder);
    	}
    	
    	return imageRGB;
    }
    
    /**
     * Scores wrinkles as edge blobs outside non-skin areas and the zones around dark blobs.
     * Returns the skin-filtered image with wrinkle pixels darkened by 10.
     */
    public Image StartWrinkle_APM(Image imageOriginal, Image imageResult) {
    	int er = imageOriginal.mWidth;
    	int es = imageOriginal.mHeight;
    	int nArea = er * es;
    	
        m_Intensity = new int[nArea];
        
    	Image imageGray = new Image();
    	imageGray.CreateImage(imageOriginal.mWidth, imageOriginal.mHeight, true);
    	
    	mimgpro.RGBToGray(imageOriginal, imageGray);

        // Marks are written into imageResult's pixels after this copy: wrinkles are painted
        // 0xF0505050, and excluded or border wrinkles 0xF0808080.
        imageResult.CopyFrom(imageOriginal);

        boolean m_isEx[]            = new boolean[nArea];
        int     m_ResampleImage[]   = new int[nArea];
        int     m_GrayImage[]       = new int[nArea];
        int     m_EdgeImage[]       = new int[nArea];
        boolean m_TestImage[]       = new boolean[nArea];
        
		int[] pRGBImageTemp = imageResult.mpRGB;
		short[] pGrayImageMedian = imageGray.mpGray;
		
		// To remove area that is not skin (bright and weakly colored)
		for (int i = 0; i < imageOriginal.mArea; i++) {
			int nRed = (pRGBImageTemp[i] >> 16) & 0xFF;
			int nGreen = (pRGBImageTemp[i] >> 8) & 0xFF;
			
			// Gray above 150 with red and green within 50 of each other counts as not skin.
			if (pGrayImageMedian[i] > 150 && Math.abs(nRed - nGreen) < 50) m_isEx[i] = true;
			else m_isEx[i] = false;
		}
		
		// To remove pixels that differ strongly from the mean of their block
    	for (int yy = 5; yy < es; yy += 10) {
    		// The 11x11 blocks are centred every 10 px, so neighbouring blocks share a row or
    		// column. Only upper bounds need checking, since xx − 5 and yy − 5 are never negative.
    		// nCount is at least 1, and the mean s1 / nCount is an integer.
    		for (int xx = 5; xx < er; xx += 10) {
    			int s1 = 0;
    			int nCount = 0;
    			
    			for (int i = -5; i <= 5; i++) {
    				for (int j = -5; j <= 5; j++) {
    					int x_ = xx + i;
    					int y_ = yy + j;
    					if (x_ < er && y_ < es) {
    						s1 += pGrayImageMedian[x_ + y_ * er];
    						nCount++;
    					}
    				}
    			}
    			
    			for (int i = -5; i <= 5; i++) {
    				for (int j = -5; j <= 5; j++) {
    					int x_ = xx + i;
    					int y_ = yy + j;
    					if (x_ < er && y_ < es
    							&& Math.abs(s1 / nCount - pGrayImageMedian[x_ + y_ * er]) > 20) {
    						m_isEx[x_ + y_ * er] = true;
    					}
    				}
    			}
    		}
    	}
    	
    	// Clip gray level into [80, 155]
    	for (int y = 0; y < es; y++) {
    		for (int x = 0; x < er; x++) {
    			// This clamps gray to [80, 155]. Adding 100 and capping at 255 caps the value at
    			// 155, and the floor is 80; for example, 40 becomes 80 and 200 becomes 155.
    			int value = pGrayImageMedian[x + y * er] + 100;
    			if (value > 255) value = 255;
    			value -= 100;
    			int clipped = value - 80;
    			if (clipped < 0) clipped = 0;
    			clipped += 80;
    			m_GrayImage[x + y * er] = (short) clipped;
    		}
    	}
    	
    	// Minimum Filter
    	for (int y = 0; y < es; y++) {
    		for (int x = 0; x < er; x++) {
    			int minV = 255;
    			for (int i = -1; i <= 1; i++) {
    				for (int j = -1; j <= 1; j++) {
    					int xr = x + i;
    					int yr = y + j;
    					if ((xr < 0) || (xr >= er) || (yr < 0) || (yr >= es))
    						continue;
    					if (m_GrayImage[xr + yr * er] < minV)
    						minV = m_GrayImage[xr + yr * er];
    				}
    			}
    			m_ResampleImage[x + y * er] = minV;
        	}
        }
        	
        // Maximum Filter
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		int maxV = 0;
        		for (int i = -1; i <= 1; i++) {
        			for (int j = -1; j <= 1; j++) {
        				int xr = x + i;
        				int yr = y + j;
        				if ((xr < 0) || (xr >= er) || (yr < 0) || (yr >= es))
        					continue;
        				if (m_ResampleImage[xr + yr * er] > maxV)
        					maxV = m_ResampleImage[xr + yr * er];
        			}
        		}
        		m_GrayImage[x + y * er] = maxV;
        	}
        }
        	
        // Maximum Filter
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		int maxV = 0;
        		for (int i = -1; i <= 1; i++) {
        			for (int j = -1; j <= 1; j++) {
        				int xr = x + i;
        				int yr = y + j;
        				if ((xr < 0) || (xr >= er) || (yr < 0) || (yr >= es))
        					continue;
        				if (m_GrayImage[xr + yr * er] > maxV)
        					maxV = m_GrayImage[xr + yr * er];
        			}
        		}
        		m_ResampleImage[x + y * er] = maxV;
        	}
        }

        // Minimum Filter
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		int minV = 255;
        		for (int i = -1; i <= 1; i++) {
        			for (int j = -1; j <= 1; j++) {
        				int xr = x + i;
        				int yr = y + j;
        				if ((xr < 0) || (xr >= er) || (yr < 0) || (yr >= es))
        					continue;
        				if (m_ResampleImage[xr + yr * er] < minV)
        					minV = m_ResampleImage[xr + yr * er];
        			}
        		}
        		m_GrayImage[x + y * er] = minV;
        	}
        }
        	
        // Gaussian Filter - to Blur
        int m1[][] = new int[5][5];
        m1[0][0]=2;    m1[1][0]=7;     m1[2][0]=12;     m1[3][0]=7;     m1[4][0]=2;
        m1[0][1]=7;    m1[1][1]=31;    m1[2][1]=52;     m1[3][1]=31;    m1[4][1]=7;
        m1[0][2]=12;   m1[1][2]=52;    m1[2][2]=127;    m1[3][2]=52;    m1[4][2]=12;
        m1[0][3]=7;    m1[1][3]=31;    m1[2][3]=52;     m1[3][3]=31;    m1[4][3]=7;
        m1[0][4]=2;    m1[1][4]=7;     m1[2][4]=12;     m1[3][4]=7;     m1[4][4]=2;
        	
        // The weights sum to 571. At the border only in-range weights are summed, so edge pixels
        // stay normalised.
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		int accV = 0, accm = 0;
        		for (int i = -2; i <= 2; i++) {
        			for (int j = -2; j <= 2; j++) {
        				int xr = x + i;
        				int yr = y + j;
        				if ((xr < 0) || (yr < 0) || (xr >= er) || (yr >= es))
        					continue;
        				accV += m_GrayImage[xr + yr * er] * m1[i + 2][j + 2];
        				accm += m1[i + 2][j + 2];
        			}
        		}
        		m_ResampleImage[x + y * er] = accV / accm;
        	}
        }
        	
        // Sobel Filter - to Edge Detection
        int m2[][] = new int[3][3];
        int m3[][] = new int[3][3];
        m2[0][0]=-1;   m2[1][0]=0;  m2[2][0]=1;
        m2[0][1]=-2;   m2[1][1]=0;  m2[2][1]=2;
        m2[0][2]=-1;   m2[1][2]=0;  m2[2][2]=1;
        m3[0][0]=-1;   m3[1][0]=-2; m3[2][0]=-1;
        m3[0][1]=0;    m3[1][1]=0;  m3[2][1]=0;
        m3[0][2]=1;    m3[1][2]=2;  m3[2][2]=1;

        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		int accVert = 0;
        		int hasMoreThan130 = 0;
        		int accHorz = 0;
        		int noneExPart = 1;
        		for (int i = -1; i <= 1; i++) {
        			for (int j = -1; j <= 1; j++) {
        				int xr = x + i;
        				int yr = y + j;
        				if ((xr < 0) || (yr < 0) || (xr >= er) || (yr >= es))
        					continue;
        				accHorz += m_ResampleImage[xr + yr * er] * m2[i + 1][j + 1];
        				accVert += m_ResampleImage[xr + yr * er] * m3[i + 1][j + 1];
        				if (m_isEx[xr + yr * er]) noneExPart = 0;
        				if (m_ResampleImage[xr + yr * er] > 130) hasMoreThan130 = 1;
        			}
        		}
        		int edge = (int) Math.sqrt(accHorz * accHorz + accVert * accVert);
        		if (edge > 255) edge = 255;
					
        		m_EdgeImage[x + y * er] = edge;
        		m_GrayImage[x + y * er] = 0;
        		// The centre is one of the nine samples, so this test passes exactly when the
        		// centre pixel is at most 130. A pixel with an excluded neighbour gets edge 0 and
        		// is never marked.
        		if (!m_isEx[x + y * er] && (hasMoreThan130 == 0 || m_ResampleImage[x + y * er] <= 130)) {
        			if (noneExPart == 0) edge = 0;
        			if (edge > 15) {
        				pRGBImageTemp[x + y * er] = 0xF0505050;
        				m_GrayImage[x + y * er] = 1;
        				m_TestImage[x + y * er] = true;
        			}
        			else m_TestImage[x + y * er] = false;
        		}
        	}
        }
        	
        // Binary image of dark, flat area, the threshold raised until something is found
        boolean allZero = true;
        // Thresholds 85, 90, ..., 110 are tried in turn. The loop stops after the first pass that
        // finds any dark, flat pixel (edge under 20, blurred gray under the threshold), and the
        // shrink runs in that same pass.
        for (int nThres = 85; nThres <= 110 && allZero; nThres += 5) {
        	for (int y = 0; y < es; y++) {
        		for (int x = 0; x < er; x++) {
        			if (m_EdgeImage[x + y * er] < 20 && m_ResampleImage[x + y * er] < nThres) {
        				m_ResampleImage[x + y * er] = 255;
        				allZero = false;
        			}
        			else {
        				m_ResampleImage[x + y * er] = 0;
        			}
        			// m_EdgeImage keeps an unchanged copy of the mask, so the shrink below can
        			// clear m_ResampleImage in place while still reading the original zeros.
        			m_EdgeImage[x + y * er] = m_ResampleImage[x + y * er];
        		}
        	}

        	if (!allZero) {
        		// To shrink the detected region
        		for (int y = 0; y < es; y++) {
        			for (int x = 0; x < er; x++) {
        				// Every background pixel clears its 5x5 neighbourhood, so a region pixel
        				// survives only if all pixels within 2 of it are in the region.
        				if (m_EdgeImage[x + y * er] == 0) {
        					for (int i = -2; i <= 2; i++) {
        						for (int j = -2; j <= 2; j++) {
        							int xr = x + i;
        							int yr = y + j;
        							if ((xr < 0) || (yr < 0) || (xr >= er) || (yr >= es))
        								continue;
        							m_ResampleImage[xr + yr * er] = 0;
        						}
        					}
        				}
        			}
        		}
        		
        		boolean bShrunkEmpty = true;
        		for (int y = 0; y < es; y++) {
        			for (int x = 0; x < er; x++) {
        				if (m_ResampleImage[x + y * er] > 0) bShrunkEmpty = false;
        				// The encoding flips here: surviving region pixels become 0 (unlabelled)
        				// and background becomes -1. Labels start at 1 so they stay apart from
        				// both.
        				if (m_ResampleImage[x + y * er] == 0) m_ResampleImage[x + y * er] = -1;
        				else m_ResampleImage[x + y * er] = 0;
        				// Once a dark region is found, all earlier exclusions are dropped, and
        				// only the boxes around dark blobs exclude pixels.
        				m_isEx[x + y * er] = false;
        			}
        		}
        		
        		// Nothing left after shrinking: take the unshrunk region
        		if (bShrunkEmpty) {
        			for (int y = 0; y < es; y++) {
        				for (int x = 0; x < er; x++) {
        					m_ResampleImage[x + y * er] = m_EdgeImage[x + y * er];
        					if (m_ResampleImage[x + y * er] == 0) m_ResampleImage[x + y * er] = -1;
        					else m_ResampleImage[x + y * er] = 0;
        				}
        			}
        		}
        	}
        }
        
        // 4-Neighbor offsets and a circular queue for labeling
        int dirX[] = {-1, 0, 1, 0, 1, 1, -1, -1};
        int dirY[] = {0, -1, 0, 1, 1, -1, -1, 1};
        int queueX[] = new int[100000];
        int queueY[] = new int[100000];
        
        // Label the detected region and exclude the area around each blob
        if (!allZero) {
        	int nLabel = 1;
        	for (int y = 0; y < es; y++) {
        		for (int x = 0; x < er; x++) {
        			if (m_ResampleImage[x + y * er] == 0) {
        				m_ResampleImage[x + y * er] = nLabel;
        				queueX[0] = x;
        				queueY[0] = y;
        				int yMin = y, yMax = y, xMin = x, xMax = x;
        				int size = 1;
        				boolean bRun = true;
        				int tail = 1;
        				int head = 0;
        				while (bRun) {
        					int xs = queueX[head];
        					int ys = queueY[head];
        					head++;
        					if (head == 100000) head = 0;
        					// Only the first four offsets are used, giving 4-connected blobs. The
        					// queue is a ring of 100000 entries whose indices wrap to 0.
        					for (int d = 0; d < 4; d++) {
        						int xr = xs + dirX[d];
        						int yr = ys + dirY[d];
        						if (xr >= 0 && xr < er && yr >= 0 && yr < es) {
        							if (m_ResampleImage[xr + yr * er] == 0) {
        								size++;
        								if (xr < xMin) xMin = xr;
        								if (xr > xMax) xMax = xr;
        								if (yr < yMin) yMin = yr;
        								if (yr > yMax) yMax = yr;
        								m_ResampleImage[xr + yr * er] = nLabel;
        								queueX[tail] = xr;
        								queueY[tail] = yr;
        								tail++;
        								if (tail == 100000) tail = 0;
        							}
        						}
        					}
        					if (head == tail) bRun = false;
        				}
        				nLabel++;
        				if (size > 1) {
        					int x0 = xMin - 3;
        					// Each blob of two or more pixels excludes its bounding box, widened
        					// by 3 px sideways and 103 px up and down and clipped to the image.
        					// For example, a blob over x 100..120 and y 200..205 excludes x
        					// 97..123 and y 97..308.
        					int y0 = yMin - 103;
        					int x1 = xMax + 3;
        					int y1 = yMax + 103;
        					if (x0 < 0) x0 = 0;
        					if (x1 >= er) x1 = er - 1;
        					if (y0 < 0) y0 = 0;
        					if (y1 >= es) y1 = es - 1;
        					for (; x0 <= x1; x0++) {
        						for (int yr = y0; yr <= y1; yr++) {
        							m_isEx[x0 + yr * er] = true;
        						}
        					}
        				}
        			}
        		}
        	}
        }

        // Drop excluded and border pixels, count the rest
        int nCount = 0;
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		if (m_isEx[x + y * er]) {
        			m_ResampleImage[x + y * er] = 255;
        			if (m_GrayImage[x + y * er] == 1) {
        				pRGBImageTemp[x + y * er] = 0xF0808080;
        			}
        			m_GrayImage[x + y * er] = -1;
        		}
        		else if (x != 0 && x != er - 1 && y != 0 && y != es - 1) {
        			m_ResampleImage[x + y * er] = 0;
        		}
        		else {
        			m_ResampleImage[x + y * er] = 0;
        			if (m_GrayImage[x + y * er] == 1) {
        				pRGBImageTemp[x + y * er] = 0xF0808080;
        			}
        			m_GrayImage[x + y * er] = -1;
        		}
        		// Every pixel restarts as -1, and only wrinkle pixels (gray level 1) that are
        		// neither excluded nor on the border become 0 for labelling. nCount counts all
        		// pixels that are neither excluded nor on the border.
        		m_ResampleImage[x + y * er] = -1;
        		if (m_GrayImage[x + y * er] >= 0) {
        			nCount++;
        			if (m_GrayImage[x + y * er] > 0) {
        				m_ResampleImage[x + y * er] = 0;
        			}
        		}
        	}
        }

        // Label the wrinkle pixels, weight each blob by its size and extent
        int nLabel = 1;
        int nTotal = 0;
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		if (m_ResampleImage[y * er + x] == 0) {
        			m_ResampleImage[y * er + x] = nLabel;
        			queueX[0] = x;
        			queueY[0] = y;
        			int yMax = y, yMin = y, xMax = x, xMin = x;
        			boolean bRun = true;
        			int size = 1;
        			int tail = 1;
        			int head = 0;
        			while (bRun) {
        				int xs = queueX[head];
        				int ys = queueY[head];
        				head++;
        				if (head == 100000) head = 0;
        				for (int d = 0; d < 4; d++) {
        					int xr = xs + dirX[d];
        					int yr = ys + dirY[d];
        					if (xr >= 0 && xr < er && yr >= 0 && yr < es) {
        						if (m_ResampleImage[xr + yr * er] == 0) {
        							size++;
        							if (xr < xMin) xMin = xr;
        							if (xr > xMax) xMax = xr;
        							if (yr < yMin) yMin = yr;
        							if (yr > yMax) yMax = yr;
        							m_ResampleImage[xr + yr * er] = nLabel;
        							queueX[tail] = xr;
        							queueY[tail] = yr;
        							tail++;
        							if (tail == 100000) tail = 0;
        						}
        					}
        				}
        				if (head == tail) bRun = false;
        			}
        			nLabel++;
        			int xLen = xMax - xMin;
        			int yLen = yMax - yMin;
        			// Each blob adds its pixel count times the longer bounding-box side minus one.
        			// A straight 20-pixel horizontal line adds 20 × 19 = 380, and a single pixel
        			// adds 0.
        			nTotal += size * (Math.abs(xLen) > Math.abs(yLen) ? Math.abs(xLen) : Math.abs(yLen));
        		}
        	}
        }
        
        double sqr;
        // With no countable pixel the score is 0.0001 instead of a division by zero.
        if (nCount == 0) {
        	sqr = 0.0001;
        }
        else {
        	// 10·log10(nTotal / nCount) + 10. For example, nTotal 380 over nCount 38000 gives
        	// 10·(−2) + 10 = −10. An nTotal of 0 with nCount above 0 gives log10(0), which is
        	// negative infinity.
        	sqr = Math.log10((double) nTotal / nCount) * 10.0 + 10.0;
        }
        
        m_strWPowder = GetSimpleDouble(String.valueOf(sqr));
    	
        m_SLevelWPowder.SetCurrentValue(sqr);
        m_SLevelWrinkle.SetCurrentValue(sqr);
        
        Image imageFiltered = doSkin3D(imageOriginal, 7, 50, 50, false);//skin filter(), don't 'unsharp mask'
        
        // Darken the detected wrinkle pixels
        for (int y = 0; y < es; y++) {
        	for (int x = 0; x < er; x++) {
        		if (m_TestImage[y * er + x]) {
        			// m_TestImage still holds every pixel marked in the edge pass, including ones
        			// excluded later, so those pixels are darkened too.
        			imageFiltered.mpGray[y * er + x] -= 10;
        		}
        	}
        }
        
        return imageFiltered;
    }
}
