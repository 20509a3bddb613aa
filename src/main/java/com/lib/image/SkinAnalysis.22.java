package com.lib.image;

public class SkinAnalysis {

    public String m_strWPowder;

    int[] m_Intensity = null;
	public SkinLevel m_SLevelWPowder;

	ImageProcessing mimgpro;

	/**
	 * For each pixel below 120, scores the mean positive rise from the pixel to samples on a disc
	 * of radius rd (the four axis ends plus the disc border), times 10. It adds (180-v)/2 when
	 * bWPowder is set and clamps to 255. Pixels at 120 or above become 0.
	 */
	private void makeWrinkleImage3( int[] pResult, int rd, int nW, int nH, boolean bWPowder )
	{
	    int i, j, x = 0, y, dx, dy, s = rd*2 + 1, a = s*s;
	    boolean[] p = new boolean[a], vis = new boolean[a];
	    int[] dxx = new int[ a], dyy = new int[ a];
	    int[] tx, ty, p0;
	    int cnt = 0, m, n;
	    for (m = -rd; m <= rd; m++)
	        for (n = -rd; n <= rd; n++)
	        {
	            if ( Math.sqrt( m*m + n*n ) <= rd )
	                p[m+rd + s*(rd+n)] = true;
	            else
	                p[m+rd + s*(rd+n)] = false;

	            vis[m+rd + s*(rd+n)] = false;
	        }

	    dx = rd;
	    dy = 0;
	    dxx[ 0] = dx;
	    dyy[ 0] = dy;

	    dx = -rd;
	    dy = 0;
	    dxx[ 1] = dx;
	    dyy[ 1] = dy;

	    dx = 0;
	    dy = rd;
	    dxx[ 2] = dx;
	    dyy[ 2] = dy;

	    dx = 0;
	    dy =-rd;
	    dxx[ 3] = dx;
	    dyy[ 3] = dy;

	    // neighbour directions: first 4 are 4-connected, all 8 are 8-connected
	    int dx0[] = {-1,  0, 1, 0, 1,  1,-1,-1};
	    int dy0[] = { 0, -1, 0, 1, 1, -1,-1, 1};

	    // collect the border points of the disc
	    cnt = 4;
	    for (m = -rd+1; m < rd; m++)
	        for (n = -rd+1; n < rd; n++)
	        {
	            if (m==0 && n==0) continue;
	            // A disc point is on the border when one of its 8 neighbours lies outside the
	            // disc. m and n stop one short of rd so neighbour lookups stay inside the s x s
	            // grid.
	            if (p[n+rd + s*(m+rd)] == false) continue;
	            boolean b = false;
	            for (j=0;j<8;j++)
	                if (p[n+rd+dx0[j] + s*(rd+m+dy0[j])] == false)
	                { b = true; break; }
	            if (b == true)
	            {
	                dxx[ cnt] = n;
	                dyy[ cnt] = m;
	                cnt++;
	                vis[n+rd + s*(m+rd)] = true;
	            }
	        }
	    // The trace starts at (rd-1, 0), which is recorded directly, so its flag is cleared to
	    // keep the walk from taking it again.
	    vis[rd-1+rd+(rd+0)*s] = false;
	    int pcnt = cnt-4;
	    tx = new int[pcnt];
	    ty = new int[pcnt];
	    int st = 0;
	    dx = rd-1;
	    dy = 0;
	    tx[st] = dx; ty[st] = dy; st++;
	    // trace the border starting from (rd-1, 0)
	    boolean bChange = true;
	    while (bChange == true)
	    {
	        bChange = false;
	        for (i=0;i<4;i++)
	            if (vis[dx+dx0[i]+rd+ s*(dy+dy0[i]+rd)] == true)
	            {
	                dx += dx0[i];
	                dy += dy0[i];
	                vis[(dx+rd) + s*(dy+rd)] = false;

	                tx[st] = dx; ty[st] = dy; st++;
	                bChange = true;
	                break;
	            }
	    }



	    p0 = new int[ (nW*nH) ];
	    // Neighbours are read from this copy, so values already written to pResult do not feed
	    // later pixels. pResult must hold no more than nW*nH entries.
	    System.arraycopy(pResult, 0, p0, 0, pResult.length );
	    for (y=0;y<nH;y++)
	        for (x=0;x<nW;x++)
	        {
	            int nIndex = x + y*nW;
	            int sum = 0, nMax = p0[ nIndex];
	            if (nMax<120)
	            {
	                int cnt2 = 0;
	                for (i=0;i<cnt;i++)
	                {
	                    if (x+dxx[i] < 0 || x+dxx[i] >= nW) continue;
	                    if (y+ dyy[i] < 0 || y+ dyy[i] >= nH) continue;
	                    int nVal = p0[ (x+dxx[i]) + (y+ dyy[i])*nW];
	                    cnt2++;
	                    nVal = nVal-nMax;
	                    if (nVal<0) nVal = 0;
	                    sum+= nVal;
	                }
	                int m2 = 0;
	                if (bWPowder == true && nMax <=180)
	                    m2 = (180-nMax)/2;

	                sum = sum*10;
	                // Example: value 100 with bWPowder and a summed rise of 60 over 12 in-bounds
	                // samples gives 600/12 + 40 = 90.
	                m = sum/cnt2 + m2;

	                if (m>255) m = 255;
	                pResult[ nIndex] = m;
	            }
	            else pResult[ nIndex] = 0;
	        }
	}

	/**
	 * Computes a score from imgSrc into m_strWPowder and m_SLevelWPowder, so mimgpro and
	 * m_SLevelWPowder must be set first. imgSrc's RGB pixels are repainted in place, and the same
	 * object is returned.
	 */
	public Image StartWrinkle_ASN( Image imgSrc)
	{
		int nLength = imgSrc.mWidth*imgSrc.mHeight;
		m_Intensity = new int[nLength];

		Image imgWrinkle = new Image();

		imgWrinkle.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
		{
			mimgpro.RGBToGray(imgSrc, imgWrinkle);
		}

		Image imgSkinSwitch = new Image();
		imgSkinSwitch.CopyFrom(imgSrc);

		int nHistogram[];

		int nW = imgSrc.mWidth;
		int nH = imgSrc.mHeight;

		int i, j, k, m;
		
		int nMax, nCnt = 0;

		int nSea;

		int nEx, nEy;

	    int []pFlagImage = new int[nW*nH];
	    boolean []m_pGrayFlagImage = new boolean[nW*nH];

		int [] pSmoothImage = new int[nW*nH];
		int [] pCenterImage = new int[nW*nH];
		boolean bSet = true;

		int RGBData[] = imgSrc.mpRGB;
	    short []GrayData =  imgWrinkle.mpGray;

		//피부추출
		int r=0, g=0;

		//base
		int nBaseGray = 200;
		int nDiffGray = 10;

		for( i = 0; i < imgSrc.mArea; i++ )
		{
			r = (RGBData[i] >> 16) & 0xff; 
			g = (RGBData[i] >> 8) & 0xff;  

			// true marks a pixel as excluded: brighter than 200, or darker than 150 with red and
			// green within 10 of each other.
			if (GrayData[i] > nBaseGray || (GrayData[i] < 150 && Math.abs(r-g) < nDiffGray))
				m_pGrayFlagImage[i] = true;
			else
				m_pGrayFlagImage[i] = false;

		}	
		
		//mask 
		int nMaskSize = 5;
		// Windows are 11x11, centred every 10 pixels; pixels more than 25 from their window mean
		// are excluded. Rows and columns start at 5, so only the upper bounds need checking.
		for ( i = nMaskSize; i < nH; i += nMaskSize*2 )
		{
			for ( j = nMaskSize; j < nW; j += nMaskSize*2 )
			{
				nCnt = 0;
				nMax = 0;

				for ( k = -nMaskSize; k <= nMaskSize; k++)
				{
					for (m = -nMaskSize; m <= nMaskSize; m++)
					{
						if (j+k < nW && i+m < nH)
						{
							nMax = nMax + (int)GrayData[(j+k)+(i+m)*nW];		
							nCnt++;
						}
					}
				}

				nMax = nMax / nCnt;

				for (k = -nMaskSize; k <= nMaskSize; k++)
				{
					for (m = -nMaskSize; m <= nMaskSize; m++)
					{
						if ((j+k < nW && i+m < nH) && (Math.abs(nMax - (int)GrayData[(j+k)+(i+m)*nW]) > 25))
						{
							m_pGrayFlagImage[(j+k)+(i+m)*nW] = true;
						}
					}
				}
			}
		}

		//mask 

		//histogram
		nHistogram = new int[256];
		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				if (m_pGrayFlagImage[i*nW+j] == false)
					nHistogram[ GrayData[i*nW+j]]++;
			}
		}
		//histogram		

		nMax = 0; nCnt = 0;
		for (i = 0; i < 256; i++)
		{
			if ( nHistogram[i] > nCnt )
			{
				nCnt = nHistogram[i];
				nMax = i;
			}
		}

		// Everything brighter than the histogram mode minus 15 is excluded; a mode of 140 keeps
		// only pixels at 125 or darker.
		nMax = nMax - 15;
		
		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				if (GrayData[i*nW+j] > nMax)
				{
					m_pGrayFlagImage[i*nW+j] = true;
				}
			}			
		}

		// Clamps every grey value to 100..195 in place: +60, capping at 255 and -60 caps at 195,
		// then -100, flooring at 0 and +100 floors at 100. This writes into imgWrinkle before the
		// median filter reads it.
		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				GrayData[i*nW+j] += 60;

				if( GrayData[i*nW+j] > 255 )
					GrayData[i*nW+j] = 255;

				GrayData[i*nW+j] -= 60;

				GrayData[i*nW+j] -= 100;

				if( GrayData[i*nW+j] < 0 )
					GrayData[i*nW+j] = 0;

				GrayData[i*nW+j] += 100;
			}
		}

		Image imgTemp = new Image( );
		imgTemp.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
		mimgpro.Median(imgWrinkle, imgTemp, 3, 3);

		//blur

	    int [][] nBlurFilter = new int[5][5];
		short[] TempData = imgTemp.mpGray;

		nBlurFilter[0][0] = 2;	   nBlurFilter[1][0] = 7; nBlurFilter[2][0] = 12; nBlurFilter[3][0] = 7;    nBlurFilter[4][0] = 2;
		nBlurFilter[0][1] = 7;     nBlurFilter[1][1] = 31; nBlurFilter[2][1] = 52; nBlurFilter[3][1] = 31;  nBlurFilter[4][1] =  7;
		nBlurFilter[0][2] = 12;	   nBlurFilter[1][2] = 52; nBlurFilter[2][2] = 127; nBlurFilter[3][2] = 52; nBlurFilter[4][2] = 12;
		nBlurFilter[0][3] = 7; 	   nBlurFilter[1][3] = 31; nBlurFilter[2][3] = 52; nBlurFilter[3][3] = 31;  nBlurFilter[4][3] = 7;
		nBlurFilter[0][4] = 2;     nBlurFilter[1][4] = 7;  nBlurFilter[2][4] = 12; nBlurFilter[3][4] = 7;    nBlurFilter[4][4] = 2;

		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				nEx = nEy = 0;
				nCnt = 0;

				for (k = -2; k <= 2; k++)
				{
					for(m = -2; m <= 2; m++)
					{
						if( (j+k >= 0) && (i+m >= 0) && ((j+k) < nW) && ((i+m) < nH ))
						{
						   nCnt = TempData[(j+k) + (i+m)*nW];

				           // A negative sample is read as its value plus 256.
				           if ( nCnt < 0 ) nCnt = nCnt + 256;

						   nEx = nEx + nCnt * nBlurFilter[k+2][m+2];
						   nEy = nEy + nBlurFilter[k+2][m+2];
						}
					}
				}

				// Dividing by the sum of in-bounds weights keeps border pixels at full brightness;
				// the full kernel sums to 571.
				pSmoothImage[i*nW+j] = nEx/nEy;
			}
		}

		//blur

		//sobel
	    int sobel1[][] = new int[3][3];
		int sobel2[][] = new int[3][3];

		sobel1[0][0] = -1;    sobel1[1][0] =  0;   sobel1[2][0] = 1;
		sobel1[0][1] = -2;    sobel1[1][1] =  0;   sobel1[2][1] = 2;
		sobel1[0][2] = -1;    sobel1[1][2] =  0;   sobel1[2][2] = 1;
		sobel2[0][0] = -1;    sobel2[1][0] = -2;   sobel2[2][0] = -1;
		sobel2[0][1] =  0;    sobel2[1][1] =  0;   sobel2[2][1] =  0;
		sobel2[0][2] =  1;    sobel2[1][2] =  2;   sobel2[2][2] =  1;

		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				nEx = 0; nEy = 0;

				if (m_pGrayFlagImage[i*nW + j] == false)
					nCnt = 1;
				else
					nCnt = 0;

				for (k = -1; k <= 1; k++)
				{
					for (m = -1; m <= 1; m++)
					{
						if ((j + k >= 0) && (i + m >= 0) && ((j + k) < nW) && ((i + m) < nH))
						{
							nEx = nEx + pSmoothImage[(j + k) + (i + m) * nW] * sobel1[k + 1][m + 1];
							nEy = nEy + pSmoothImage[(j + k) + (i + m) * nW] * sobel2[k + 1][m + 1];

							if (m_pGrayFlagImage[(j + k) + (i + m) * nW] == true)
								nCnt = 0;
						}
					}
				}

				nEx = (int)Math.sqrt(nEx * nEx + nEy * nEy);

				if (nEx > 255)
					nEx = 255;

				pFlagImage[i * nW + j] = nEx;

				pCenterImage[i * nW + j] = 0;

				// A pixel becomes a centre only when it and every in-bounds neighbour are unmasked
				// and the gradient exceeds 20. It is also painted into imgSrc, which is changed in
				// place.
				if (m_pGrayFlagImage[i * nW + j] == false)
				{
					if (nCnt == 0)
						nEx = 0;

					if (nEx > 20)
					{
						RGBData[i * nW + j] = 0xf0505050;
						pCenterImage[i * nW + j] = 1;
					}
				}
			}
		}
		
		// 임계값 Temp
		boolean bCheck = true;
		// Each pass overwrites pSmoothImage and pFlagImage with its binary result, so a later pass
		// tests the previous pass's output rather than the blurred grey. The loop stops after the
		// first pass that finds any candidate.
		for (nSea = 120; nSea <= 130 && bCheck; nSea = nSea + 5)
		{
			for (i = 0; i < nH; i++)
			{
				for (j = 0; j < nW; j++)
				{
					if ( (pFlagImage[j + i * nW] < 20 && pSmoothImage[j + i * nW] < nSea))
					{
						pSmoothImage[j + i * nW] = 255;
						bCheck = false; // 주름이 있다면
					}
					else
						pSmoothImage[j + i * nW] = 0;
				
					pFlagImage[j + i * nW] = pSmoothImage[j + i * nW]; 
				}
			}

			if (bCheck)
				continue;

			// 주름이 있다면
			for (i = 0; i < nH; i++)
			{
				for (j = 0; j < nW; j++)
				{
					// Clears the 5x5 neighbourhood of every non-candidate, so only candidates
					// whose whole 5x5 window is candidate survive.
					if ((pFlagImage[j + i * nW] == 0))
					{
						for (k = -2; k <= 2; k++)
						{
							for (m = -2; m <= 2; m++)
							{
								if( (j+k >= 0) && (i+m >= 0) && ((j+k) < nW) && ((i+m) < nH ))
									pSmoothImage[(j+k) + (i+m)*nW] = 0;
							}
						}
					}
				}
			}

			boolean bEmpty = true;

			for (i = 0; i < nH; i++)
			{
				for (j = 0; j < nW; j++)
				{
					if (pSmoothImage[j + i * nW] > 0)
						bEmpty = false;

					// Re-encodes for labelling: surviving pixels become 0 (unlabelled) and the
					// rest -1 (background). The exclusion mask is reset so the labelling below
					// rebuilds it.
					if (pSmoothImage[j + i * nW] == 0)
						pSmoothImage[j + i * nW] = -1;
					else
						pSmoothImage[j + i * nW] = 0;

					m_pGrayFlagImage[j + i * nW] = false;
				}
			}

			if (!bEmpty)
				continue;

			// If erosion left nothing, the un-eroded candidates from pFlagImage are labelled
			// instead.
			for (i = 0; i < nH; i++)
			{
				for (j = 0; j < nW; j++)
				{
					pSmoothImage[j + i * nW] = pFlagImage[j + i * nW];

				
					if (pSmoothImage[j + i * nW] == 0)
						pSmoothImage[j + i * nW] = -1;
					else
						pSmoothImage[j + i * nW] = 0;
				}
			}
		}

		int dx0[] = {-1,  0, 1, 0, 1,  1,-1,-1};
		int dy0[] = { 0, -1, 0, 1, 1, -1,-1, 1};
		int nDXCount = 4;

		int n_st = 0;
		int [] dx = new int[100000];
		int [] dy = new int[100000];

		if (bCheck == false)
		{
			//labeling
			nSea = 1;
			int n_ed = 0;
			int x = 0;
			int y = 0;
			int nMinX=0, nMaxX=0, nMinY=0, nMaxY = 0;
			for (i = 0; i < nH; i++)
			{
				for (j = 0; j < nW; j++)
				{
					if (pSmoothImage[j + i * nW] == 0)
					{
						pSmoothImage[j + i * nW] = nSea;
						n_st = 0;
						n_ed = 1;
						nCnt = 1;
						dx[n_st] = j;
						dy[n_st] = i;
						bSet = true;
						nMinX = nMaxX = j;
						nMinY = nMaxY = i;

						while (bSet == true)
						{
							x = dx[n_st];
							y = dy[n_st];
							n_st++;

							// The queue wraps at 100000 entries, so the pending frontier of one
							// component must stay below that.
							if (n_st == 100000)
								n_st = 0;

							for (k = 0; k < nDXCount; k++)
							{

								if ((dx0[k] + x < 0) || (dx0[k] + x >= nW) || (dy0[k] + y < 0) || (dy0[k] + y >= nH))
									continue;

								if (pSmoothImage[(dx0[k] + x) + (dy0[k] + y) * nW] == 0)
								{
									nCnt ++;

									if ((x + dx0[k]) < nMinX)
										nMinX = dx0[k] + x;

									if ((x + dx0[k]) > nMaxX)
										nMaxX = dx0[k] + x;

									if ((y + dy0[k]) < nMinY)
										nMinY = dy0[k] + y;

									if ((y + dy0[k]) > nMaxY)
										nMaxY = y + dy0[k];

									pSmoothImage[(dx0[k] + x) + (dy0[k] + y) * nW] = nSea;
									dx[n_ed] = dx0[k] + x;
									dy[n_ed] = dy0[k] + y;
									n_ed ++;
									if (n_ed == 100000)
										n_ed = 0;
								}
							}

							if (n_st == n_ed)
								bSet = false;
						}

						nSea++;

						// Components of more than one pixel get their bounding box, padded by 3
						// and clamped to the image, added to the exclusion mask.
						if (nCnt > 1)
						{
							nMinX = nMinX - 3;
							nMinY = nMinY - 3;

							nMaxX = nMaxX + 3;
							nMaxY = nMaxY + 3;

							if (nMinX < 0) nMinX = 0;
							if (nMaxX >= nW) nMaxX = nW - 1;
							if (nMinY < 0) nMinY = 0;
							if (nMaxY >= nH) nMaxY = nH - 1;

							// Here y walks columns and x walks rows; the index stays column +
							// row*nW.
							for (y = nMinX; y <= nMaxX; y++)
							{
								for (x = nMinY; x <= nMaxY; x++)
								{
									m_pGrayFlagImage[y + x * nW] = true;
								}
							}
						}
					}
				}
			}
		}

		int nArea = 0;


		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				if (m_pGrayFlagImage[i * nW + j] == true)
				{
					pSmoothImage[j + i * nW] = 255;

					if (pCenterImage[i * nW + j] == 1)
						RGBData[i * nW + j] = 0xf0808080;

					pCenterImage[j + i * nW] = -1;
				}
				else
				{
					if (!(j == 0 || j == nW - 1 || i == 0 || i == nH - 1))
					{
						pSmoothImage[j + i * nW] = 0;
					}
					else
					{
						pSmoothImage[j + i * nW] = 0;

						if (pCenterImage[i * nW + j] == 1)
							RGBData[i * nW + j] = 0xf0808080;

						pCenterImage[i * nW + j] = -1;
					}
				}

				// pSmoothImage is reset to -1 everywhere; only centre pixels that are unmasked and
				// off the image border become 0 and get labelled below. nArea counts every
				// unmasked interior pixel, centre or not.
				pSmoothImage[j + i * nW] = -1;

				if (pCenterImage[j + i * nW] >= 0)
				{
					nArea++;

					if (pCenterImage[j + i * nW] > 0)
						pSmoothImage[j + i * nW] = 0;
				}
			}
		}
		
		//labeling
		nSea = 1;
		int n_ed = 0;
		int x = 0;
		int y = 0;
		int nMinX = 0, nMaxX = 0, nMinY = 0, nMaxY = 0;
		int nCnt2 = 0;
		for (i = 0; i < nH; i++)
		{
			for (j = 0; j < nW; j++)
			{
				if (pSmoothImage[j + i * nW] == 0)
				{
					pSmoothImage[j + i * nW] = nSea;
					n_st = 0;
					n_ed = 1;
					nCnt = 1;
					dx[n_st] = j;
					dy[n_st] = i;
					bSet = true;
					nMinX = nMaxX = j;
					nMinY = nMaxY = i;
					

					while (bSet == true)
					{
						x = dx[n_st];
						y = dy[n_st];
						n_st++;

						if (n_st == 100000)
							n_st = 0;

						for (k = 0; k < nDXCount; k++)
						{

							if ((dx0[k] + x < 0) || (dx0[k] + x >= nW) || (dy0[k] + y < 0) || (dy0[k] + y >= nH))
								continue;

							if (pSmoothImage[(dx0[k] + x) + (dy0[k] + y) * nW] == 0)
							{
								nCnt ++;

								if (x + dx0[k] < nMinX)
									nMinX = x + dx0[k];

								if (x + dx0[k] > nMaxX)
									nMaxX = x + dx0[k];

								if (y + dy0[k] < nMinY)
									nMinY = y + dy0[k];

								if (y + dy0[k] > nMaxY)
									nMaxY = y + dy0[k];

								pSmoothImage[(dx0[k] + x) + (dy0[k] + y) * nW] = nSea;
								dx[n_ed] = dx0[k] + x;
								dy[n_ed] = dy0[k] + y;
								n_ed ++;
								if (n_ed == 100000)
									n_ed = 0;
							}
						}

						if (n_st == n_ed)
							bSet = false;
					}

					nSea++;

					nEx = Math.abs(nMaxX - nMinX);
					nEy = Math.abs(nMaxY - nMinY);

					// Each component adds its pixel count times its longer bounding-box side; a
					// single pixel adds 0.
					if (nEx > nEy)
						nCnt2 = nCnt2 + nCnt * Math.abs(nMaxX - nMinX);
					else
						nCnt2 = nCnt2 + nCnt * Math.abs(nMaxY - nMinY);
				}
			}
		}
		
		double dValue;
		if (nArea == 0)
			dValue = 0.0;
		else
			dValue = 30 + 10 * Math.log10((double)nCnt2 / nArea);

		m_strWPowder = GetSimpleDouble( dValue+"" );
		
		m_SLevelWPowder.SetCurrentValue(dValue);
	    return  imgSrc;
	}

/**
 * Sets a pixel to 255 when it is at least 1 above a mean of itself (counted twice) and 12 samples
 * at 4, 6 and 7 pixels along each axis, else 0. A 7-pixel margin stays unwritten so every offset
 * lies inside the image. Example: samples of 100 and a centre of 110 give (1200+220)/14 ≈ 101.4,
 * and 110 ≥ 102.4, so 255.
 */
private void CrossShapedBinary(Image psrc, Image pobj)
{
	int i,j;
	int length = 0;
	short[] result;
	short[] src;
	double sum;
	
	src = psrc.mpGray;
	result = pobj.mpGray;
	
	int WIDTH = psrc.mWidth;
	int HEIGHT = psrc.mHeight;
		
	for( j = 7; j < HEIGHT-7; j++ )
		for( i = 7; i < WIDTH - 7; i++ )
		{
			length = j*WIDTH+i;
			int nSX = WIDTH*4;
			int nSX1 = WIDTH*6;
			int nSX2 = WIDTH*7;

			sum = 	(double)((double)src[length+4]+(double)src[length+6]+ (double)src[length+7]+
			                 (double)src[length-4]+(double)src[length-6]+ (double)src[length-7]+
			                 (double)src[length+nSX]+(double)src[length+nSX1]+(double)src[length+nSX2]+
			                 (double)src[length-nSX]+(double)src[length-nSX1]+(double)src[length-nSX2]+(double)2*src[length]);
			
			sum = sum/14.0;								
			if( src[length] < sum + 1 )
				result[length] = 0;
			else
				result[length] = (short)255;
		}				

}
}
