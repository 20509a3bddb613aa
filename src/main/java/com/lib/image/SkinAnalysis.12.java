package com.lib.image;

public class SkinAnalysis {

	public SkinLevel.SERIESNAME mnSeriesName;

	//Wrinkle global data
	private int m_nWrHTh = 40;    
	private int m_nWrLTh = 20;    
	private int m_nWrWidth1 = 20;    
	private int m_nWrWidth2 = 10;    
	private int m_nWrRatio2 = 2;    
	private int m_nWrWeight = 0;
	private int m_nWrTh = 35;    
	private int m_nWr2Th0 = 50;    
	private int m_nWr2Th1 = 20;    
	private int m_nWr2Th2 = 100;    
	private int m_nWr2Th3 = 30;    
	private int m_nWr2Weight1 = 10;    
	private int m_nWr2Weight2 = 20;    
	private int m_nWr2Weight3 = 12;    
	private int m_nWr2Weight4 = 130;    
	private int m_nWr2Color0 = 10;    
	private int m_nWr2Color1 = 10;    
	private int m_nWr2Color2 = 10;
	public SkinLevel m_SLevelWrinkle;
	
	/**
	 * Halves the image, finds wrinkle pixels at full, half and quarter scale, and darkens them in
	 * the returned copy. The score goes to m_SLevelWrinkle, which must be set beforehand.
	 */
	public Image StartWrinkle_Thickness_Half(Image TempSrc, boolean bUseTrans, Image TempKernel)
	{
		// Odd sizes drop the last row or column.
		int nWidth = TempSrc.mWidth / 2;
		int nHeight = TempSrc.mHeight / 2;

		Image SrcImg = new Image(nWidth, nHeight, false);
		reSize_ColorLinear(TempSrc, SrcImg, nWidth, nHeight);

		Image DestImg = new Image();
		DestImg.CopyFrom(SrcImg);

		int[] gray_Y = new int[nWidth*nHeight];
		int[] gray_S = new int[nWidth*nHeight];

		int Y;
		double SMax,SMin,SL;
		int R,G,B;
		int i,j;

		int[] pData = SrcImg.mpRGB;
		int nWrHTh = m_nWrHTh;
		int nWrLTh = m_nWrLTh;

		// luminance (Y) and saturation (S) of every pixel
		for(i=0;i<nHeight;i++)
			for(j=0;j<nWidth;j++)
			{
				R = (pData[j+i*nWidth] >> 16) & 0xFF;
				G = (pData[j+i*nWidth] >> 8) & 0xFF;
				B = (pData[j+i*nWidth]) & 0xFF;

				Y = (int)(0.299 * (double)R + 0.587 * (double)G +
						0.114 * (double)B);

				// Clamps Y into [nWrLTh, 255 - nWrHTh], which is 20..215 with the defaults: 230
				// becomes 215 and 10 becomes 20.
				Y += nWrHTh;
				if (Y > 255) Y = 255;
				Y -= nWrHTh;
				Y -= nWrLTh;
				if (Y < 0) Y = 0;
				Y = Y + nWrLTh;
				gray_Y[j+i*nWidth] = Y;

				double R_255 = (double)R / 255.0;
				double G_255 = (double)G / 255.0;
				double B_255 = (double)B / 255.0;

				// max and min of R, G, B
				if ( R_255 > B_255 )
				{
					if ( R_255 > G_255 ) SMax = R_255;
					else SMax = G_255;
				}
				else
				{
					if ( B_255 > G_255 ) SMax = B_255;
					else SMax = G_255;
				}
				if ( R_255 < B_255 )
				{
					if ( R_255 < G_255 ) SMin = R_255;
					else SMin = G_255;
				}
				else
				{
					if ( B_255 < G_255 ) SMin = B_255;
					else SMin = G_255;
				}
				// HSL saturation, scaled to 0..255
				SL = SMax + SMin; 
				// For black or white pixels SL is 0 or 2, giving 0/0 = NaN, which the int cast
				// turns into 0.
				if ( (SL/2.0) < 0.5 ) gray_S[j+i*nWidth] = (int)( ((SMax - SMin) / SL) * 255.0 );
				else gray_S[j+i*nWidth] = (int)( ((SMax - SMin) / (2.0 - SL)) * 255.0 );
			}


			// Noise removal runs only for APM and ASN2.
			if( mnSeriesName == SkinLevel.SERIESNAME.APM ||  mnSeriesName == SkinLevel.SERIESNAME.ASN2)
			{
				removeNoise(gray_Y, 3, true, 3, 180, nWidth, nHeight);
				removeNoise(gray_Y, 2, false, 3, 160, nWidth, nHeight);
				removeNoise(gray_Y, 3, false, 3, 130, nWidth, nHeight);
			}

			// makeWrinkle works on copies, so gray_Y keeps the clamped luminance. gray_BaseOrg
			// keeps it for the depth score after gray_Y is reused for marks.
			int[] gray_BaseOrg = new int[nWidth*nHeight];
			int[] pData_Y = new int[nWidth*nHeight];
			int[] pData_S = new int[nWidth*nHeight];
			System.arraycopy(gray_Y,0,pData_Y,0,nWidth*nHeight);
			makeWrinkle(pData_Y, 4, nWidth, nHeight, true);
			System.arraycopy(gray_S,0,pData_S,0,nWidth*nHeight);
			makeWrinkle(pData_S, 4, nWidth, nHeight, false);
			System.arraycopy(gray_Y,0,gray_BaseOrg,0,nWidth*nHeight);

			int nThreshold;
			int nThreshold2;
			if( mnSeriesName == SkinLevel.SERIESNAME.APM ||  mnSeriesName == SkinLevel.SERIESNAME.ASN2 )
			{
				nThreshold = m_nWrTh;
				nThreshold2 = m_nWrWidth1;
			}
			else
			{
				// Other series use fixed thresholds, and nThreshold stays 10 for all three levels.
				nThreshold = 10;
				nThreshold2 = 30;
			}
			int[] gray_TestMask = new int[nWidth*nHeight];
			for(i=0;i<nHeight;i++)
				for(j=0;j<nWidth;j++)
				{
					int nDataOffset = j + i*nWidth;
					int nValue;
					int nValue2;

					nValue = pData_Y[nDataOffset];
					nValue2 = pData_S[nDataOffset];
					// A candidate pixel has a strong luminance response and a weak saturation
					// response.
					if ( nValue >= nThreshold && nValue2 < nThreshold2 )  gray_TestMask[nDataOffset] = 255;
					else gray_TestMask[nDataOffset] = 0;
				}

				// level 1 (full size)
				int[] gray_Wr1Result = new int[nWidth*nHeight];
				int nWidth1 = nWidth / 1;
				int nHeight1 = nHeight / 1;
				int[] gray_YOrg = new int[nWidth*nHeight];
				// The loop below overwrites gray_Y with level marks, so level 2 starts from this
				// copy.
				System.arraycopy(gray_Y,0,gray_YOrg,0,nWidth*nHeight);
				System.arraycopy(gray_Y,0,pData_Y,0,nWidth*nHeight);
				makeWrinkle(pData_Y,3,nWidth1,nHeight1,false);
				if( mnSeriesName == SkinLevel.SERIESNAME.APM ||  mnSeriesName == SkinLevel.SERIESNAME.ASN2 )
				{
					// From here nThreshold is the threshold for levels 1 to 3.
					nThreshold = m_nWrWidth2;
				}
				int[] pData_Dest = DestImg.mpRGB;
				int[] pData_Mask = gray_TestMask;
				for(i=0;i<nHeight;i++)
					for(j=0;j<nWidth;j++)
					{
						int nDataOffset = j + i*nWidth;
						int nOffset = (i/1)*nWidth1+ j/1;
						int nValue = pData_Y[nOffset];
						if( nValue >= nThreshold && pData_Mask[nDataOffset] == 255 )
						{
							gray_Y[nDataOffset] = 100;
							// Level 1 always stores 0 here, while levels 2 and 3 store 4 and 32,
							// with level 3 overwriting. Only level-2/3 hits can be colored or
							// scored.
							gray_Wr1Result[nDataOffset] = 0;
						}
						else
						{
							gray_Y[nDataOffset] = 0;
							gray_Wr1Result[nDataOffset] = 0;
						}
					}

					// level 2 (half size)
					int nWidth2 = nWidth / 2;
					int nHeight2 = nHeight / 2;

					int[] gray_BaseTemp = new int[nWidth2*nHeight2];
					int[] gray_BaseTemp2 = new int[nWidth2*nHeight2];
					int[] gray_Wr2Dest = new int[nWidth2*nHeight2];
					int[] gray_Wr2Mask = new int[nWidth2*nHeight2];
					int[] gray_Wr2Result = new int[nWidth2*nHeight2];
					int[] gray_Wr2Src = new int[nWidth2*nHeight2];

					reSize_Linear(gray_YOrg, gray_Wr2Src, nWidth2, nHeight2);
					doGaussian(gray_Wr2Src, gray_BaseTemp, nWidth2, nHeight2);
					// Level 3 downsamples this copy, taken before makePyrWrinkle and sizeFilter
					// reuse gray_BaseTemp.
					System.arraycopy(gray_BaseTemp,0,gray_BaseTemp2,0,nWidth2*nHeight2);

					System.arraycopy(gray_BaseTemp,0,gray_Wr2Result,0,nWidth2*nHeight2);
					makePyrWrinkle(gray_BaseTemp, gray_Wr2Dest, 3, nWidth2, nHeight2);
					sizeFilter(gray_Wr2Dest, gray_BaseTemp, 10, nWidth2, nHeight2);
					// Indexing with i/2 and j/2 stays inside the half-size arrays only when nWidth
					// and nHeight are even. Level 3 needs multiples of 4, so the source size
					// should be a multiple of 8.
					for(i=0;i<nHeight;i++)
						for(j=0;j<nWidth;j++)
						{
							int nDataOffset = j + i*nWidth;
							int nOffset = (i/2)*nWidth2 + j/2;
							int nValue = gray_BaseTemp[nOffset];

							if ( nValue >= nThreshold && gray_TestMask[nDataOffset] == 255)
							{
								gray_Y[nDataOffset] = gray_Y[nDataOffset] + 1;
								gray_Wr1Result[nDataOffset] = 4;
							}
							if ( nValue >= nThreshold ) gray_Wr2Mask[nOffset] = 255;
							else gray_Wr2Mask[nOffset] = 0;

						}
						// level 3 (quarter size)
						int nWidth3 = nWidth / 4;
						int nHeight3 = nHeight / 4;

						int[] gray_BaseTemp3 = new int[nWidth3*nHeight3];
						int[] gray_Wr3Dest = new int[nWidth3*nHeight3];
						int[] gray_Wr3Src = new int[nWidth3*nHeight3];

						reSize_Linear(gray_BaseTemp2, gray_Wr3Src, nWidth3, nHeight3);
						doGaussian(gray_Wr3Src, gray_BaseTemp3, nWidth3, nHeight3);
						makePyrWrinkle(gray_BaseTemp3, gray_Wr3Dest, 3, nWidth3, nHeight3);
						sizeFilter(gray_Wr3Dest, gray_BaseTemp3, 5, nWidth3, nHeight3);

						for(i=0;i<nHeight;i++)
							for(j=0;j<nWidth;j++)
							{
								int nDataOffset = j + i*nWidth;
								int nOffset = (i/4)*nWidth3 + j/4;
								int nValue = gray_BaseTemp3[nOffset];

								if ( nValue >= nThreshold && gray_TestMask[nDataOffset] == 255)
								{
									gray_Y[nDataOffset] = gray_Y[nDataOffset] + 1;
									gray_Wr1Result[nDataOffset] = 32;
								}
								// When nWidth is a multiple of 4, nWidth3*2 equals nWidth2, so
								// this is the half-size offset. Level-3 hits also set the level-2
								// mask.
								if ( nValue >= nThreshold ) gray_Wr2Mask[j/2 + i/2*nWidth3*2] = 255;

							}

							// Keeps the mask as it was before postWrinkle; the final loop compares
							// both.
							int[] gray_TestMask2 = new int[gray_Wr2Mask.length];
							System.arraycopy(gray_Wr2Mask, 0, gray_TestMask2, 0, gray_Wr2Mask.length);
							postWrinkle(gray_TestMask2, gray_Wr2Mask, nWidth2, nHeight2 );
							postWrinkle2(gray_Wr2Mask, nWidth2, nHeight2);
							short[] pGrayDataTran2 = null;
							if(bUseTrans)
								pGrayDataTran2 = TempKernel.mpGray;

							double nMaxValue = m_nWrRatio2 / 10.0 + 2.0;
							int nWrinkleArea = 0;

							for(i=0;i<nHeight;i++)
								for(j=0;j<nWidth;j++)
								{
									int idx = j + i*nWidth;
									int idx2 = j/2 + i/2*nWidth2;
									// gray_TestMask2 is the mask before postWrinkle and
									// gray_Wr2Mask the mask after both post passes. A pixel keeps
									// its level-2/3 mark when its half-size cell reads 200 after
									// and not 50 before; every other pixel goes through the
									// clearing below.
									if ( gray_TestMask2[idx2] != 50 && gray_Wr2Mask[idx2] == 200)
									{
									}
									else
									{
										// gray_Y here is one of 0, 1, 2, 100, 101 or 102: 0 or 100
										// from level 1, plus one per hit at levels 2 and 3. A
										// remainder of 1 or 2 picks exactly the pixels hit at
										// level 2 or 3.
										if ( gray_Y[idx] % 50 == 1 || gray_Y[idx] % 50 == 2 )
											gray_Wr1Result[idx] = 0;
										if ( gray_Y[idx] == 101 || gray_Y[idx] == 102 )
											gray_Wr1Result[idx] = 0;
									}
									if ( gray_Wr1Result[idx] != 0 )
									{
										R = (pData[idx] >> 16) & 0x000000FF;
										G = (pData[idx] >> 8) & 0x000000FF;
										B = (pData[idx]) & 0x000000FF;

										// R above 205 becomes 205, and G or B below 10 becomes 10.
										if ( R + 50 > 255 ) R = 205;
										if ( G - 10 < 0 ) G = 10;
										if ( B - 10 < 0 ) B = 10;


										int nPro = 100 - gray_BaseOrg[idx];

										// Buckets the depth: up to 0 gives 1, 1..5 gives 2, 6..10
										// gives 5, 11..15 gives 12, and larger values stay as they
										// are. A base of 92 gives 8, then 5.
										if(nPro <= 0)
											nPro = 1;
										else if(nPro <= 5)
											nPro = 2;
										else if(nPro <= 10)
											nPro = 5;
										else if(nPro <= 15)
											nPro = 12;

										// nMaxValue is 2.2 with the defaults (2 / 10.0 + 2.0).
										// While m_nWrWeight is 0, every term is 0 and the level
										// stays 0.
										nWrinkleArea += (int)(Math.pow(nPro, nMaxValue) * m_nWrWeight / 10.0);

										if(bUseTrans)
										{
											// When bUseTrans is set, TempKernel.mpGray must cover
											// nWidth*nHeight at this half-size indexing; the short
											// decrement wraps below -32768.
											pGrayDataTran2[idx] -= 10;
										}

										nPro = nPro + 10;
										R = R - nPro;
										if ( R < 0 ) R = 0;
										G = G - nPro;
										if ( G < 0 ) G = 0;
										B = B - nPro;
										if ( B < 0 ) B = 0;

										pData_Dest[idx] = Image.GetRGBValue(R, G, B);
									}
								}

								// The sum of per-pixel scores as a percentage of the half-size
								// pixel count.
								double level = ((double)nWrinkleArea/(double)(nWidth * nHeight)) * 100.0;
								m_SLevelWrinkle.SetCurrentValue(level);

								return DestImg;
	}
	
	/**
	 * Same detection as StartWrinkle_Thickness_Half, with the m_nWr2 thresholds and no post-mask
	 * filtering. Shallow and deep pixels get different colors and weights.
	 */
	public Image StartWrinkle_Thickness_Half2(Image TempSrc, boolean bUseTrans, Image TempKernel)
	{
		int nWidth = TempSrc.mWidth / 2;
		int nHeight = TempSrc.mHeight / 2;

		Image SrcImg = new Image(nWidth, nHeight, false);
		reSize_ColorLinear(TempSrc, SrcImg, nWidth, nHeight);

		Image DestImg = new Image();
		DestImg.CopyFrom(SrcImg);

		int[] gray_Y = new int[nWidth*nHeight];
		int[] gray_S = new int[nWidth*nHeight];

		int Y;
		double SMax,SMin,SL;
		int R,G,B;
		int i,j;

		int[] pData = SrcImg.mpRGB;
		int nWrHTh = m_nWrHTh;
		int nWrLTh = m_nWrLTh;

		// luminance (Y) and saturation (S) of every pixel
		for(i=0;i<nHeight;i++)
			for(j=0;j<nWidth;j++)
			{
				R = (pData[j+i*nWidth] >> 16) & 0xFF;
				G = (pData[j+i*nWidth] >> 8) & 0xFF;
				B = (pData[j+i*nWidth]) & 0xFF;

				Y = (int)(0.299 * (double)R + 0.587 * (double)G +
						0.114 * (double)B);

				Y += nWrHTh;
				if (Y > 255) Y = 255;
				Y -= nWrHTh;
				Y -= nWrLTh;
				if (Y < 0) Y = 0;
				Y = Y + nWrLTh;
				gray_Y[j+i*nWidth] = Y;

				double R_255 = (double)R / 255.0;
				double G_255 = (double)G / 255.0;
				double B_255 = (double)B / 255.0;

				// max and min of R, G, B
				if ( R_255 > B_255 )
				{
					if ( R_255 > G_255 ) SMax = R_255;
					else SMax = G_255;
				}
				else
				{
					if ( B_255 > G_255 ) SMax = B_255;
					else SMax = G_255;
				}
				if ( R_255 < B_255 )
				{
					if ( R_255 < G_255 ) SMin = R_255;
					else SMin = G_255;
				}
				else
				{
					if ( B_255 < G_255 ) SMin = B_255;
					else SMin = G_255;
				}
				// HSL saturation, scaled to 0..255
				SL = SMax + SMin; 
				if ( (SL/2.0) < 0.5 ) gray_S[j+i*nWidth] = (int)( ((SMax - SMin) / SL) * 255.0 );
				else gray_S[j+i*nWidth] = (int)( ((SMax - SMin) / (2.0 - SL)) * 255.0 );
			}


			if( mnSeriesName == SkinLevel.SERIESNAME.APM ||  mnSeriesName == SkinLevel.SERIESNAME.ASN2)
			{
				removeNoise(gray_Y, 3, true, 3, 180, nWidth, nHeight);
				removeNoise(gray_Y, 2, false, 3, 160, nWidth, nHeight);
				removeNoise(gray_Y, 3, false, 3, 130, nWidth, nHeight);
			}

			int[] gray_BaseOrg = new int[nWidth*nHeight];
			int[] pData_Y = new int[nWidth*nHeight];
			int[] pData_S = new int[nWidth*nHeight];
			System.arraycopy(gray_Y,0,pData_Y,0,nWidth*nHeight);
			makeWrinkle(pData_Y, 4, nWidth, nHeight, true);
			System.arraycopy(gray_S,0,pData_S,0,nWidth*nHeight);
			makeWrinkle(pData_S, 4, nWidth, nHeight, false);
			System.arraycopy(gray_Y,0,gray_BaseOrg,0,nWidth*nHeight);

			// With the defaults, candidates need a luminance response of at least 50 and a
			// saturation response below 100.
			int nThreshold = m_nWr2Th0;
			int nThreshold2 = m_nWr2Th2;

			int[] gray_TestMask = new int[nWidth*nHeight];
			for(i=0;i<nHeight;i++)
				for(j=0;j<nWidth;j++)
				{
					int nDataOffset = j + i*nWidth;
					int nValue;
					int nValue2;

					nValue = pData_Y[nDataOffset];
					nValue2 = pData_S[nDataOffset];
					if ( nValue >= nThreshold && nValue2 < nThreshold2 )  gray_TestMask[nDataOffset] = 255;
					else gray_TestMask[nDataOffset] = 0;
				}

				// level 1 (full size)
				int[] gray_Wr1Result = new int[nWidth*nHeight];
				int nWidth1 = nWidth / 1;
				int nHeight1 = nHeight / 1;
				int[] gray_YOrg = new int[nWidth*nHeight];
				System.arraycopy(gray_Y,0,gray_YOrg,0,nWidth*nHeight);
				System.arraycopy(gray_Y,0,pData_Y,0,nWidth*nHeight);
				makeWrinkle(pData_Y,3,nWidth1,nHeight1,false);
				if( mnSeriesName == SkinLevel.SERIESNAME.APM ||  mnSeriesName == SkinLevel.SERIESNAME.ASN2 )
				{
					nThreshold = m_nWr2Th1;
				}

				int[] pData_Dest = DestImg.mpRGB;
				int[] pData_Mask = gray_TestMask;
				for(i=0;i<nHeight;i++)
					for(j=0;j<nWidth;j++)
					{
						int nDataOffset = j + i*nWidth;
						int nOffset = (i/1)*nWidth1+ j/1;
						int nValue = pData_Y[nOffset];
						if( nValue >= nThreshold && pData_Mask[nDataOffset] == 255 )
						{
							gray_Y[nDataOffset] = 100;
							gray_Wr1Result[nDataOffset] = 0;
						}
						else
						{
							gray_Y[nDataOffset] = 0;
							gray_Wr1Result[nDataOffset] = 0;
						}
					}

					// level 2 (half size)
					int nWidth2 = nWidth / 2;
					int nHeight2 = nHeight / 2;

					int[] gray_BaseTemp = new int[nWidth2*nHeight2];
					int[] gray_BaseTemp2 = new int[nWidth2*nHeight2];
					int[] gray_Wr2Dest = new int[nWidth2*nHeight2];
					int[] gray_Wr2Mask = new int[nWidth2*nHeight2];
					int[] gray_Wr2Result = new int[nWidth2*nHeight2];
					int[] gray_Wr2Src = new int[nWidth2*nHeight2];

					reSize_Linear(gray_YOrg, gray_Wr2Src, nWidth2, nHeight2);
					doGaussian(gray_Wr2Src, gray_BaseTemp, nWidth2, nHeight2);
					System.arraycopy(gray_BaseTemp,0,gray_BaseTemp2,0,nWidth2*nHeight2);

					System.arraycopy(gray_BaseTemp,0,gray_Wr2Result,0,nWidth2*nHeight2);
					makePyrWrinkle(gray_BaseTemp, gray_Wr2Dest, 3, nWidth2, nHeight2);
					sizeFilter(gray_Wr2Dest, gray_BaseTemp, 10, nWidth2, nHeight2);

					for(i=0;i<nHeight;i++)
						for(j=0;j<nWidth;j++)
						{
							int nDataOffset = j + i*nWidth;
							int nOffset = (i/2)*nWidth2 + j/2;
							int nValue = gray_BaseTemp[nOffset];

							if ( nValue >= nThreshold && gray_TestMask[nDataOffset] == 255)
							{
								gray_Y[nDataOffset] = gray_Y[nDataOffset] + 1;
								gray_Wr1Result[nDataOffset] = 4;
							}
							if ( nValue >= nThreshold ) gray_Wr2Mask[nOffset] = 255;
							else gray_Wr2Mask[nOffset] = 0;

						}
						// level 3 (quarter size)
						int nWidth3 = nWidth / 4;
						int nHeight3 = nHeight / 4;

						int[] gray_BaseTemp3 = new int[nWidth3*nHeight3];
						int[] gray_Wr3Dest = new int[nWidth3*nHeight3];
						int[] gray_Wr3Src = new int[nWidth3*nHeight3];

						reSize_Linear(gray_BaseTemp2, gray_Wr3Src, nWidth3, nHeight3);
						doGaussian(gray_Wr3Src, gray_BaseTemp3, nWidth3, nHeight3);
						makePyrWrinkle(gray_BaseTemp3, gray_Wr3Dest, 3, nWidth3, nHeight3);
						sizeFilter(gray_Wr3Dest, gray_BaseTemp3, 5, nWidth3, nHeight3);

						for(i=0;i<nHeight;i++)
							for(j=0;j<nWidth;j++)
							{
								int nDataOffset = j + i*nWidth;
								int nOffset = (i/4)*nWidth3 + j/4;
								int nValue = gray_BaseTemp3[nOffset];

								if ( nValue >= nThreshold && gray_TestMask[nDataOffset] == 255)
								{
									gray_Y[nDataOffset] = gray_Y[nDataOffset] + 1;
									gray_Wr1Result[nDataOffset] = 32;
								}
								if ( nValue >= nThreshold ) gray_Wr2Mask[j/2 + i/2*nWidth3*2] = 255;

							}


							short[] pGrayDataTran2 = null;
							if(bUseTrans)
								pGrayDataTran2 = TempKernel.mpGray;

							double sv = ((double)m_nWr2Weight1 / (double)10);
							int allPro = 0;

							for(i=0;i<nHeight;i++)
								for(j=0;j<nWidth;j++)
								{
									int idx = j + i*nWidth;

									if ( gray_Wr1Result[idx] != 0)
									{
										R = (pData[idx] >> 16) & 0x000000FF;
										G = (pData[idx] >> 8) & 0x000000FF;
										B = (pData[idx]) & 0x000000FF;

										if ( R + 50 > 255 ) R = 205;
										if ( G - 10 < 0 ) G = 10;
										if ( B - 10 < 0 ) B = 10;

										// wrinkle depth level
										int nPro = m_nWr2Weight4 - gray_BaseOrg[idx];
										if(nPro <= 0)
											nPro = 1;
										int nWrinkleMaxLevel = m_nWr2Th3;
										if(nPro > nWrinkleMaxLevel)
											nPro = nWrinkleMaxLevel;

										int nR, nG, nB;
										double dWeight;
										// With the defaults, depths below 12 get +10 and weight
										// 10. Deeper ones get +25 and weight 20*3+10 = 70.
										if(nPro < m_nWr2Weight3)
										{
											nPro += 10;
											if ( m_nWr2Color0 == 0)
											{
												nR = m_nWr2Color2;
												nB = nR;
												nG = nB;
											}
											else
											{
												int nColor = m_nWr2Color1;
												// With nColor 10, each channel drops by nPro.
												nR = R - nPro * nColor / 10;
												if ( nR < 0 ) nR = 0;
												nG = G - nPro * nColor / 10;
												if ( nG < 0 ) nG = 0;
												nB = B - nColor * nPro / 10;
												if ( nB < 0 ) nB = 0;
											}

											dWeight = 10.0;
										}
										else
										{
											nPro += 25;
											int nColor = m_nWr2Color0;
											if ( nColor == 0)
											{
												nR = m_nWr2Color2;
												nB = nR;
												nG = nB;
											}
											else
											{
												nR = R - nPro * nColor / 10;
												if ( nR < 0 ) nR = 0;
												nG = G - nPro * nColor / 10;
												if ( nG < 0 ) nG = 0;
												nB = B - nColor * nPro / 10;
												if ( nB < 0 ) nB = 0;
											}
											dWeight = m_nWr2Weight2 * 3 + 10.0;
										}

										pData_Dest[idx] = Image.GetRGBValue(nR, nG, nB);

										// With the +10 and +25 offsets, nPro is at least 11 here,
										// so only the last two cases apply. 11 maps to 10 and 37
										// maps to 61, which adds 61*70/10 = 427 with sv 1.0.
										if(nPro <= 0)
											nPro = 1;
										else if(nPro <= 6)
											nPro = (nPro/2) + 1;
										else if(nPro <= 10)
											nPro = nPro - 2;
										else if(nPro <= 14)
											nPro = 9 + (3*(nPro-10)/2);
										else
											nPro = 15 + 2*(nPro-14);

										allPro += (int)(Math.pow(nPro, sv) * dWeight / 10.0);
										if(bUseTrans)
										{
											pGrayDataTran2[idx] -= 10;
										}
									}
								}
								double level = ((double)allPro/(double)(nWidth * nHeight)) * 100.0;
								m_SLevelWrinkle.SetCurrentValue(level);


							return DestImg;
	}
}
