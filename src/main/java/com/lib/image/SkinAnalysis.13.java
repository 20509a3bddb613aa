package com.lib.image;

/**
 * Skin texture analysis on packed RGB images; grayscale buffers hold one 0..255 value per pixel in
 * row-major order.
 */
public class SkinAnalysis {

	public SkinLevel m_SLevelWrinkleNew;
	
	private void makeLocalNormImage(int[] pImage, int nWidth, int nHeight)
	{
		
		// Scales the ring radius with the width: 640 gives 15 and 320 gives 7. The name says half,
		// but this value is used as the full radius.
		int nWinSize = 15 * nWidth / 640;
		int nSizeX = nWidth / 2, nSizeY = nHeight / 2, nSize = nSizeX * nSizeY;
		int[] pImageOrig = new int[nSize];
		int[] pSizeImage = new int[nSize];
		int totalValue, v;
		int nCnt, len;
		
		this.reSize_Linear(pImage, pSizeImage, nSizeX, nSizeY);
		this.doGaussian(pSizeImage, pImageOrig, nSizeX, nSizeY);
		
		int nWinSizeHalf = nWinSize;
		int nMaskSize = (nWinSizeHalf * 2 + 1) * (nWinSizeHalf * 2 + 1);
		boolean[] bMask = new boolean[nMaskSize];
		int[] pMaskX = new int[nMaskSize], pMaskY = new int[nMaskSize];

		// ring of radius nWinSizeHalf, 3 pixels wide
		for (int y = -nWinSizeHalf; y <= nWinSizeHalf; y++)
		{
			for ( int x = -nWinSizeHalf; x <= nWinSizeHalf; x++)
			{
				// The mask is indexed with y as the column and x as the row; the ring is
				// symmetric, so the swap does not change which cells are set.
				len = (nWinSizeHalf + y) + (nWinSizeHalf + x) * (nWinSizeHalf * 2 + 1);
				double xy;
				xy = y * y + x * x;
				if (Math.sqrt(xy) <= nWinSizeHalf)
				{
					// Keeps the band with radius-3 < distance <= radius, so for radius 15 it keeps
					// distances 12 up to 15.
					if (Math.sqrt(xy) <= (nWinSizeHalf-3) ) bMask[len] = false;
					else bMask[len] = true;
				}
				else bMask[len] = false;
			}
		}
		
		nCnt = 0;
		// The four axis extremes are added here because the loop below stops one short of the
		// radius and never reaches them.
		pMaskX[nCnt] = nWinSizeHalf;				pMaskY[nCnt++] = 0;
		pMaskX[nCnt] = -nWinSizeHalf;				pMaskY[nCnt++] = 0;
		pMaskX[nCnt] = 0;							pMaskY[nCnt++] = nWinSizeHalf;
		pMaskX[nCnt] = 0;							pMaskY[nCnt++] = -nWinSizeHalf;
		
		// keep only the ring pixels that touch the outside of the ring
		int bt_x[] = {-1, 0, 1, 0, 1, 1, -1, -1};
		int bt_y[] = {0, -1, 0, 1, 1, -1, -1, 1};
		for ( int y = -nWinSizeHalf+1; y <= nWinSizeHalf-1; y++)
		{
			for (int x = -nWinSizeHalf+1; x <= nWinSizeHalf-1; x++)
			{
				if ( ((y==0)&&(x==0)) ) continue;
				if ( !bMask[nWinSizeHalf + y + (nWinSizeHalf + x) * (nWinSizeHalf * 2 + 1)] ) continue;

				boolean bBound = false;
				for (int i = 0; i < 8; i++)
				{
					// A ring pixel is kept if any of its 8 neighbours is outside the band, on
					// either the inner or the outer side.
					if ( bMask[nWinSizeHalf + y + bt_x[i] + (nWinSizeHalf + x + bt_y[i]) * (nWinSizeHalf * 2 + 1)] == false )
						bBound = true;
				}
				if ( bBound == false ) continue;

				pMaskX[nCnt] = y;
				pMaskY[nCnt++] = x;
			}
		}
		

		// Averages are read from a snapshot, so writing results into pImageOrig cannot affect
		// later windows.
		System.arraycopy(pImageOrig, 0, pSizeImage, 0, nSize);

		int[] pTmpImage = pSizeImage;
		for (int y = 0; y < nSizeY; y++)
		for (int x = 0; x < nSizeX; x++)
		{
			int key = x + y * nSizeX;
			int curPixel = pTmpImage[key];
			
			totalValue = 0;
			int totalPixel = 0;
			for (int k = 0; k < nCnt; k++)
			{
				if ((x + pMaskX[k] < 0) || (x + pMaskX[k] >= nSizeX)) continue;
				if ((y + pMaskY[k] < 0) || (y + pMaskY[k] >= nSizeY)) continue;

				v = pTmpImage[x + pMaskX[k] + (y + pMaskY[k]) * nSizeX];
				if (v < 0) v += 256;
				
				
				totalPixel++;
				totalValue += v;
			}
			// totalPixel counts only the ring offsets that fall inside the image.
			v = totalValue / totalPixel;
			if (v > 255) v = 255;
			if (v < 0) v = 0;
			pImageOrig[key] = v;
		}
		
		
		for (int y = 0; y < nHeight; y++)
		for (int x = 0; x < nWidth; x++)
		{
			int key = x + y * nWidth;
			
			// Subtracts the ring mean of the half-size image and recentres on 120. Example: pixel
			// 90 with ring mean 100 gives 110, then clamped to 0..255.
			v =pImage[key] - pImageOrig[x / 2 + (y / 2) * (nSizeX)] + 120;
			
			if (v > 255) v = 255;
			if (v < 0) v = 0;
			pImage[key] = v;
		}

	}
	
	private void makeLocalNormImage5(int[] pImage, int nWidth, int nHeight)
	{
		
		int nSizeX = nWidth / 2, nSizeY = nHeight / 2, nSize = nSizeX * nSizeY;
		int[] pImageOrig = new int[nSize];
		int[] pSizeImage = new int[nSize];
		int totalValue, v;
		int nCnt, len;
		
		this.reSize_Linear(pImage, pSizeImage, nSizeX, nSizeY);
		this.doGaussian(pSizeImage, pImageOrig, nSizeX, nSizeY);
		
		
		// Fixed ring of 15 < distance <= 18, whatever the image size.
		int nWinSizeHalf = 18; 
		int nMaskSize = (nWinSizeHalf * 2 + 1) * (nWinSizeHalf * 2 + 1);
		boolean[] bMask = new boolean[nMaskSize];
		int[] pMaskX = new int[nMaskSize], pMaskY = new int[nMaskSize];

		// ring of radius nWinSizeHalf, 3 pixels wide
		for (int y = -nWinSizeHalf; y <= nWinSizeHalf; y++)
		{
			for ( int x = -nWinSizeHalf; x <= nWinSizeHalf; x++)
			{
				len = (nWinSizeHalf + y) + (nWinSizeHalf + x) * (nWinSizeHalf * 2 + 1);
				double xy;
				xy = y * y + x * x;
				if (Math.sqrt(xy) <= nWinSizeHalf)
				{
					if (Math.sqrt(xy) <= (15) ) bMask[len] = false;
					else bMask[len] = true;
				}
				else bMask[len] = false;
			}
		}
		
		nCnt = 0;
		pMaskX[nCnt] = nWinSizeHalf;				pMaskY[nCnt++] = 0;
		pMaskX[nCnt] = -nWinSizeHalf;				pMaskY[nCnt++] = 0;
		pMaskX[nCnt] = 0;							pMaskY[nCnt++] = nWinSizeHalf;
		pMaskX[nCnt] = 0;							pMaskY[nCnt++] = -nWinSizeHalf;
		
		// keep only the ring pixels that touch the outside of the ring
		int bt_x[] = {-1, 0, 1, 0, 1, 1, -1, -1};
		int bt_y[] = {0, -1, 0, 1, 1, -1, -1, 1};
		for ( int y = -nWinSizeHalf+1; y <= nWinSizeHalf-1; y++)
		{
			for (int x = -nWinSizeHalf+1; x <= nWinSizeHalf-1; x++)
			{
				if ( ((y==0)&&(x==0)) ) continue;
				if ( !bMask[nWinSizeHalf + y + (nWinSizeHalf + x) * (nWinSizeHalf * 2 + 1)] ) continue;

				boolean bBound = false;
				for (int i = 0; i < 8; i++)
				{
					if ( bMask[nWinSizeHalf + y + bt_x[i] + (nWinSizeHalf + x + bt_y[i]) * (nWinSizeHalf * 2 + 1)] == false )
						bBound = true;
				}
				if ( bBound == false ) continue;

				pMaskX[nCnt] = y;
				pMaskY[nCnt++] = x;
			}
		}
		

		System.arraycopy(pImageOrig, 0, pSizeImage, 0, nSize);

		int[] pTmpImage = pSizeImage;
		for (int y = 0; y < nSizeY; y++)
		for (int x = 0; x < nSizeX; x++)
		{
			int key = x + y * nSizeX;
			int curPixel = pTmpImage[key];
			
			totalValue = 0;
			int totalPixel = 0;
			for (int k = 0; k < nCnt; k++)
			{
				// positions outside the image are clamped to the border
				int Xpos = x + pMaskX[k];
				// Clamping means every offset contributes, so totalPixel always equals nCnt (at
				// least 4) and the division below never sees zero.
				if (Xpos < 0) Xpos = 0;
				else if (Xpos >= nSizeX) Xpos = nSizeX - 1;
				
				int Ypos = y + pMaskY[k];
				if (Ypos < 0) Ypos = 0;
				else if (Ypos >= nSizeY) Ypos = nSizeY - 1;
				
				v = pTmpImage[Xpos + Ypos * nSizeX];
				
				totalPixel++;
				totalValue += v;
			}
			v = totalValue / totalPixel;
			if (v > 255) v = 255;
			if (v < 0) v = 0;
			pImageOrig[key] = v;
		}
		
		
		for (int y = 0; y < nHeight; y++)
		for (int x = 0; x < nWidth; x++)
		{
			int key = x + y * nWidth;
			
			v =pImage[key] - pImageOrig[x / 2 + (y / 2) * (nSizeX)] + 120;
			
			if (v > 255) v = 255;
			if (v < 0) v = 0;
			pImage[key] = v;
		}

	}
	
	/**
	 * 3x3 median. The window is insertion-sorted in descending order; pixelArray holds the full 9.
	 */
	private void doMedianFilter(int[] pRawImage, int[] pResult, int nWidth, int nHeight)
	{
		int rank = 9;
		int[] pixelArray = new int[rank];
		for (int y = 0; y < nHeight; y++)
		for (int x = 0; x < nWidth; x++)
		{
			int m_nCounter = 0;
			for (int i = -1; i <= 1; i++)
			{
				for (int j = -1; j <= 1; j++)
				{
					if (x + i < 0) continue;
					if (x + i >= nWidth) continue;
					if (y + j < 0) continue;
					if (y + j >= nHeight) continue;
					
					int v = pRawImage[x + i + (y + j) * nWidth];
					if (v < 0) v += 256;
					
					int mid = 0;
					boolean flag = true;

					// 找到第一个小于该像素值的位置
					for (int k = 0; k < m_nCounter && flag; k++) 
					{
						if (v > pixelArray[k])
						{
							flag = false;
							mid = k;
						}
					}
					// 在该位置插入新像素值，后面的值后移
					if (flag == false) 
					{
						
						for (int k = m_nCounter - 1; k >= mid; k--) 
							pixelArray[k + 1] = pixelArray[k];

						pixelArray[mid] = v;
						m_nCounter++;
					}
					else
					{
						// 不大于列表中任何值，直接放在数组最后。
						pixelArray[m_nCounter] = v;
						m_nCounter++;
					}
				}
			}
			// 返回中间值
			pResult[x + y*nWidth] = pixelArray[m_nCounter / 2];
		}
	}
	
	/**
	 * 3x3 binomial blur. The divisor is the sum of the weights actually used, so edges stay
	 * unbiased. Example: a corner uses 4+2+2+1 = 9, and the interior uses 16. Integer division
	 * truncates.
	 */
	private void doGaussian(int[] pRawImage, int[] pResult, int nWidth, int nHeight)
	{
		int rank = 3;
		int [][] m_dGauss = new int[rank][rank];
		
		m_dGauss[0][0] = 1;
		m_dGauss[1][0] = 2;
		m_dGauss[2][0] = 1;
		m_dGauss[0][1] = 2;
		m_dGauss[1][1] = 4;
		m_dGauss[2][1] = 2;
		m_dGauss[0][2] = 1;
		m_dGauss[1][2] = 2;
		m_dGauss[2][2] = 1;
		
		for (int y = 0; y < nHeight; y++)
		for (int x = 0; x < nWidth; x++)
		{
			int sum = 0;
			int total = 0;
			for (int i = -1; i <= 1; i++)
			{
				for (int j = -1; j <= 1; j++)
				{
					if (x + i < 0) continue;
					if (x + i >= nWidth) continue;
					if (y + j < 0) continue;
					if (y + j >= nHeight) continue;
					int v = pRawImage[x + i + (y + j) * nWidth];
					if (v < 0) v += 256;
					sum += (v * m_dGauss[i+1][j+1]);
					total += m_dGauss[i+1][j+1];
				}
			}
			pResult[x + y*nWidth] = sum / total;
		}
	}
	
	/**
	 * Processes only 640x480 input and returns any other size unchanged as the same object.
	 * m_SLevelWrinkleNew must be set before the call.
	 */
	public Image StartWrinkle_Thickness(Image inputImage_RGB)
	{
		
		int nWidth = inputImage_RGB.mWidth;
		int nHeight = inputImage_RGB.mHeight;
		
		if (nWidth != 640 || nHeight != 480) return inputImage_RGB;
		
		Image result_Image_rgb = new Image();
		result_Image_rgb.CopyFrom(inputImage_RGB);
		int size = nWidth * nHeight;

		int[] grayImageOrig = new int[size];
		int[] grayImage = new int[size];
		
		int[] pRawImage = inputImage_RGB.mpRGB;
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = y*nWidth + x;
				
				int colorR = ((pRawImage[key]) >> 16) & 0xFF;
				int colorG = ((pRawImage[key]) >> 8) & 0xFF;
				int colorB = (pRawImage[key]) & 0xFF;
				
				// The +40 / cap 255 / -40 steps limit gray to 215, and the -20 / floor 0 / +20
				// steps lift it to at least 20. Example: luminance 250 gives 215 and luminance 10
				// gives 20.
				int grayValue = (int)(0.299 * colorR + 0.587 * colorG + 0.114 * colorB + 40);
				if (grayValue > 255) grayValue = 255;
				grayValue -= 40;
				
				grayValue -= 20;
				
				if (grayValue < 0) grayValue = 0;
				grayImage[key] = grayValue + 20;
				
				// HSL saturation
				double r, g, b, min, max, l, d; 
				
				r = (double) (colorR)/255.0;
				g = (double) (colorG)/255.0;
				b = (double) (colorB)/255.0;

				if (r > b )
				{
					if (r > g)
						max = r;
					else
						max = g;
				}
				else
				{
					if (b > g)
						max = b;
					else
						max = g;
				}

				if (r < b )
				{
					if (r < g)
						min = r;
					else
						min = g;
				}
				else
				{
					if (b < g)
						min = b;
					else
						min = g;
				}

				l = (max+min) / 2;

				// For pure black or pure white, max equals min and the divisor is 0, so d is NaN;
				// the cast then turns it into 0.
				if (l < 0.5)
				d = (max - min) / (max+min);
				else
				d = (max - min) / (2 - max - min);

				grayImageOrig[key] = (int)(d * 255);
			}
		}
		
		int[] pTmpImage1 = new int[size];
		int[] pTmpImage2 = new int[size];
		int level = 7;
		System.arraycopy(grayImage, 0, pTmpImage1, 0, size);
		this.makeWrinkle(pTmpImage1, level, nWidth, nHeight, true);
		
		System.arraycopy(grayImageOrig, 0, pTmpImage2, 0, size);
		this.makeWrinkle(pTmpImage2, level, nWidth, nHeight, false);
		
		
		int[] m_bInnerMap = new int[size];
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				
				// A pixel counts as inside skin only with a gray response of at least 10 and a
				// saturation response below 30.
				if (pTmpImage1[key] >= 10 && pTmpImage2[key] < 30)
				{
					m_bInnerMap[key] = 255;
				}
				else
				{
					m_bInnerMap[key] = 0;
				}
			}
		}
		
		
		// wrinkle level per pixel: 1, 2, 4 or 8
		int[] pLevelMap = new int[size];
		int dbxy = 1;
		int dbWidth = nWidth / dbxy;
		int dbHeight = nHeight / dbxy;

		int[] pGrayCopy = new int[size];
		int[] pOrgImage = grayImage;
		// The untouched gray copy must be taken before the loop below, because pOrgImage aliases
		// grayImage and overwrites it.
		System.arraycopy(grayImage, 0, pGrayCopy, 0, size);
		// This reuses pTmpImage1, which is no longer needed now that m_bInnerMap is built. With
		// dbxy = 1, key2 equals key.
		int[] pDBImage = pTmpImage1;
		System.arraycopy(grayImage, 0, pDBImage, 0, size);
		this.makeWrinkle(pDBImage, 3, dbWidth, dbHeight, false);

		int[] pResultRGB = result_Image_rgb.mpRGB;
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				int key2 = (x / dbxy) + (y / dbxy) * dbWidth;
				
				boolean flag = false;
				if (pDBImage[key2] >= 10)
					flag = true;
				
				if (flag && m_bInnerMap[key] == 255 )
				{
					pResultRGB[key] = Image.GetRGBValue(165, 30, 30);
					// pOrgImage codes the hits: 50 for level 1 and 100 for level 2, then +1 for
					// each quarter-size and eighth-size hit. For example, 52 means level 1 plus
					// both coarse hits.
					pOrgImage[key] = 50;
					pLevelMap[key] = 1;
				}
				else
				{
					pOrgImage[key] = 0;
					pLevelMap[key] = 0;
				}
			}
		}
		
		
		int dsize = size / 4;			int dWidth = nWidth / 2;			int dHeight = nHeight / 2;
		int[] pTmpImage3 = new int[dsize];
		int[] pTmpImage4 = new int[dsize];
		pTmpImage2 = new int[dsize];
		
		this.reSize_Linear(pGrayCopy, pTmpImage3, dWidth, dHeight);
		// Keeps the half-size gray because pTmpImage3 is consumed by the wrinkle and size filters;
		// the quarter-size level is built from this copy.
		System.arraycopy(pTmpImage3, 0, pTmpImage4, 0, dsize);
		
		this.makePyrWrinkle(pTmpImage3, pTmpImage2, 3, dWidth, dHeight);
		
		pDBImage = pTmpImage3;
		this.sizeFilter(pTmpImage2, pDBImage, 20, dWidth, dHeight);
		
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				int key2 = (x / 2) + (y / 2) * dWidth;
				
				boolean flag = false;
				if (pDBImage[key2] >= 10)
					flag = true;
				
				if (flag && m_bInnerMap[key] == 255 )
				{
					pResultRGB[key] = Image.GetRGBValue(120, 5, 5);
					pOrgImage[key] = 100;pLevelMap[key] = 2;
				}
			}
		}
		
		
		dsize = dsize / 4;			dWidth = nWidth / 4;			dHeight = nHeight / 4;
		pTmpImage1 = new int[dsize];
		pTmpImage2 = new int[dsize];
		int[] pTmpImage5 = new int[dsize];
		int[] pTmpImage6 = new int[dsize];
		
		this.reSize_Linear(pTmpImage4, pTmpImage1, dWidth, dHeight);
		// pTmpImage5 preserves the quarter-size gray, and the eighth-size level is resized from
		// it.
		System.arraycopy(pTmpImage1, 0, pTmpImage5, 0, dsize);
		System.arraycopy(pTmpImage1, 0, pTmpImage6, 0, dsize);
		

		int[] pOrgImage_4 = new int[dsize];
		
		this.makePyrWrinkle(pTmpImage1, pTmpImage2, 3, dWidth, dHeight);
		pDBImage = pTmpImage1;
		this.sizeFilter(pTmpImage2, pDBImage, 10, dWidth, dHeight);
		
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				int key2 = (x / 4) + (y / 4) * dWidth;
				
				boolean flag = false;
				if (pDBImage[key2] >= 10)
					flag = true;
				
				if (flag && m_bInnerMap[key] == 255)
				{
					pResultRGB[key] = Image.GetRGBValue(60, 5, 5);
					// This increments even where no fine level was hit, giving 1 or 2 there.
					pOrgImage[key]++;pLevelMap[key] = 4;
				}
				
				if (pDBImage[key2] >= 10)
					pOrgImage_4[key2] = 255;
				else
					pOrgImage_4[key2] = 0;
			}
		}
		
		dsize = dsize / 4;			dWidth = nWidth / 8;			dHeight = nHeight / 8;
		
		pTmpImage1 = new int[dsize];
		pTmpImage2 = new int[dsize];
		
		this.reSize_Linear(pTmpImage5, pTmpImage1, dWidth, dHeight);
		this.makePyrWrinkle(pTmpImage1, pTmpImage2, 3, dWidth, dHeight);
		
		
		pDBImage = pTmpImage1;
		this.sizeFilter(pTmpImage2, pDBImage, 5, dWidth, dHeight);

		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				int key2 = (x / 8) + (y / 8) * dWidth;
				
				boolean flag = false;
				if (pDBImage[key2] >= 10)
					flag = true;
				
				if (flag && m_bInnerMap[key] == 255)
				{
					pResultRGB[key] = Image.GetRGBValue(0, 0, 0);
					pOrgImage[key]++;
					pLevelMap[key] = 8;
				}
				if (pDBImage[key2] >= 10)
					pOrgImage_4[x / 4 + (y / 4) * dWidth * 2] = 255;
			}
		}


		// post-processing runs on the quarter-size map
		int qWidth = nWidth / 4;
		int qHeight = nHeight / 4;
		pTmpImage3 = new int[qWidth * qHeight];
		System.arraycopy(pOrgImage_4, 0, pTmpImage3, 0, qWidth * qHeight);
		this.postWrinkle(pTmpImage3, pOrgImage_4, qWidth, qHeight);
		

		
		int size_sum = 0;
		for (int y = 0; y < nHeight; y++)
		{
			for (int x = 0; x < nWidth; x++)
			{
				int key = x + y * nWidth;
				// Where the post-processed quarter map reads 50, pixels with only coarse hits
				// revert to the original colour. The 51/52 and 101/102 branches run after that and
				// restore levels 1 and 2, so the order of these checks matters.
				if (pTmpImage3[x / 4 + (y / 4) * qWidth] == 50)
				{
					if ((pOrgImage[key] % 50 == 1) || (pOrgImage[key] % 50 == 2))
					{
						pResultRGB[key] = pRawImage[key];
						pLevelMap[key] = 0;
					}
					if ((pOrgImage[key] == 51) || (pOrgImage[key] == 52))
					{
						pResultRGB[key] = Image.GetRGBValue(165, 30, 30);
						pLevelMap[key] = 1;
					}
					if ((pOrgImage[key] == 101) || (pOrgImage[key] == 102))
					{
						pResultRGB[key] = Image.GetRGBValue(120, 5, 5);
						pLevelMap[key] = 2;
					}
				}
				
				// Accumulates level weights 1, 2, 4 or 8. Example: 1000 level-1 pixels plus 100
				// level-8 pixels give 1800; divided by 307200 that is about 0.0059.
				if (pLevelMap[key] != 0)
					size_sum += pLevelMap[key];

				if (pLevelMap[key] != 8) pLevelMap[key] = 0;
				if (pLevelMap[key] != 1) pLevelMap[key] = 0;
			}
		}
		
		// thickness level
		m_SLevelWrinkleNew.SetCurrentValue((double)size_sum / (double)size);
		return result_Image_rgb;
	}
	
	/**
	 * Checks 8 probes at distance nRadius and replaces the pixel with the mean of the contrasting
	 * probes. Updates are in place and run in raster order, so later pixels can read values
	 * already replaced.
	 */
	private void removeNoise(int[] pImage, int nRadius, boolean flagColor, int nNumContrastPixel, int thresHold, int nWidth, int nHeight)
	{
		int x, y;
		
		
		int key, key2;
		
		// Diagonal probe offset. Example: nRadius 10 gives (int)sqrt(200) = 14, halved to 7.
		int MIN_RADIUS = (int)Math.sqrt(nRadius*nRadius + nRadius*nRadius) / 2;
		int[] bt_x = new int[8];
		int[] bt_y = new int[8];
		
		int bt_i;
		bt_x[0] = 0;			bt_y[0] = -nRadius;
		bt_x[1] = nRadius;		bt_y[1] = 0;
		bt_x[2] = 0;			bt_y[2] = nRadius;
		bt_x[3] = -nRadius;		bt_y[3] = 0;
		bt_x[4] = MIN_RADIUS;	bt_y[4] = -MIN_RADIUS;
		bt_x[5] = MIN_RADIUS;	bt_y[5] = MIN_RADIUS;
		bt_x[6] = -MIN_RADIUS;	bt_y[6] = MIN_RADIUS;
		bt_x[7] = -MIN_RADIUS;	bt_y[7] = -MIN_RADIUS;
		
		
		int sumPixel, sumValue, averageValue, totalPixel, vcenter;
		
		int v;
		for (y = 0; y < nHeight; y++)
		for (x = 0; x < nWidth; x++)
		{
			key = x + y * nWidth;
			
			vcenter = pImage[key];
			// Only pixels above thresHold (when flagColor is set) or below it (when it is not) are
			// considered.
			if (flagColor && vcenter <= thresHold ) continue;
			else if (!flagColor && vcenter >= thresHold) continue;
			
			sumPixel = 0;
			sumValue = 0;
			totalPixel = 0;
			for (bt_i = 0; bt_i < 8; bt_i++)
			{

				if (x + bt_x[bt_i] < 0) continue;
				if (x + bt_x[bt_i] >= nWidth) continue;
				if (y + bt_y[bt_i] < 0) continue;
				if (y + bt_y[bt_i] >= nHeight) continue;
			

				key2 = x + bt_x[bt_i] + (y + bt_y[bt_i])*nWidth;

				v = pImage[key2];
				if (v < 0) v += 256;
				
				if (flagColor)
				{
					// A probe within 5 below the centre, or anywhere above it, counts as similar
					// and is left out of the average.
					if (vcenter - 5 < v)
					{
						sumPixel++;
						continue;
					}
				}
				else
				{
					if (vcenter + 10 > v)
					{
						sumPixel++;
						continue;
					}
				}
				
				sumValue += v;
				totalPixel++;
			}
			
			// The pixel is left as is when too many probes are similar or when none contrast.
			if (sumPixel > nNumContrastPixel) continue;
			if (totalPixel <= 0) continue;
			averageValue = sumValue / totalPixel;
			
			pImage[key] = averageValue;
		}
	}
	
}
