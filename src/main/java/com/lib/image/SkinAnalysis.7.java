package com.lib.image;

/**
 * Melanin passes read packed 0xRRGGBB pixels from skinImage and write shaded pixels into
 * resultImage at the same index. They store a score in m_SLevelMelanin, which must be set first.
 */
public class SkinAnalysis {

	/**
	 * Score multiplier in tenths, used by StartNewMelanin5 and StartNewMelanin6.
	 */
	private int m_nMelaninW = 10;
	/**
	 * Lightness limit for StartNewMelanin, StartNewMelanin3 and StartNewMelanin4.
	 */
	private int m_nTMelaninL = 78;
	private int m_nDiffGB = 15;
	private int m_nDiffRB1 = 15;
	private int m_nDiffRB2 = 5;
	/**
	 * Added per marked pixel in StartNewMelanin and StartNewMelanin3.
	 */
	private int m_nWeight = 5;

	private int m_nMelaninL = 75;
	private int m_nMelaninB1 = 90;
	private int m_nMelaninA = 10;
	private int m_nMelaninB2 = 40;
	/**
	 * Any value above 0 enables the actionImage correction in StartNewMelanin6.
	 */
	private int m_nMelaninR1 = 1;
	private int m_nMelaninRL = 2;

	public WrinkleResult mWrinkleRY = null;
	public WrinkleResult mWrinkleRX = null;

	public SkinLevel m_SLevelMelanin;

	private void StartNewMelanin(Image skinImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;
		int Weight;
		double level;
		double Lindex;
		int addr;
		double Yi;
		double Y;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;

		level = (double) m_nTMelaninL;
		Weight = 0;
		for (int i = 0; i < colSize; i++) {
			for (int j = 0; j < rowSize; j++) {
				addr = i * rowSize + j;
				int vRValue = ((rvalue[addr] >> 16) & 0x0ff);
				int vGValue = ((rvalue[addr] >> 8) & 0x0ff);
				int vBValue = (rvalue[addr] & 0xff);
				// Luma weights sum to 1.0, so Y stays in 0..255. The branches below give L* in
				// 0..100: white gives 116-16=100, and below Yi=0.008856 the linear branch reduces
				// to 903.3*Yi.
				Y = ((vRValue * 0.298912) + (vGValue * 0.586611) + (vBValue * 0.114478));
				Yi = (Y / 255.0);
				if (Yi > 0.008856) {
					Lindex = (116 * Math.pow(Yi, 1 / 3.0));
				} else {
					Lindex = ((Yi * 7.787 * 116) + 16);
				}
				Lindex = Lindex - 16;
				if (Lindex < level) {
					int nTemp = 0;
					int skinDarkWeight = 0;

					// Since Lindex < m_nTMelaninL, the weight is at least 5, e.g. L=70.4 gives
					// (78-70)*5=40.
					skinDarkWeight = (m_nTMelaninL - (int) Lindex) * 5;

					// The score grows piecewise with the darkness below the threshold
					int nLevel = m_nTMelaninL - (int) Lindex;
					// Depths 0..4 stay unchanged, 5..9 become 5..13, and 10 and up become 15 plus
					// 5 per step, e.g. 12 gives 25.
					if (nLevel < 0) {
						nLevel = 0;
					} else if (nLevel >= 5) {
						if (nLevel < 10) {
							nLevel = (nLevel - 5) * 2 + 5;
						} else {
							nLevel = (nLevel - 10) * 5 + 15;
						}
					}
					Weight += (nLevel + m_nWeight);
					// Subtracts the weight, then a term that grows with distance from 255: R=200,
					// weight 25 gives 175-(80*20/255)=169. Green and blue use 30/255, so they drop
					// more than red.
					nTemp = vRValue - skinDarkWeight - ((255 - (vRValue - skinDarkWeight)) * 20 / 255);
					vGValue = vGValue - skinDarkWeight - ((255 - (vGValue - skinDarkWeight)) * 30 / 255);
					vBValue = vBValue - skinDarkWeight - ((255 - (vBValue - skinDarkWeight)) * 30 / 255);

					if (nTemp < 0) {
						nTemp = 0;
					}
					if (vGValue < 0) {
						vGValue = 0;
					}
					if (vBValue < 0) {
						vBValue = 0;
					}
					mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
				}
			}
		}
		// Mean weight per pixel times 100. The dividend is double, so an empty image gives NaN
		// instead of an exception.
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 / (rowSize * colSize));
	}

	private void StartNewMelanin2(Image skinImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;

		int skinDarkWeight = 0;
		int Weight;
		double L, a;
		double r, g, b;
		double X, Y;
		int vRValue, vGValue, vBValue;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;

		Weight = 0;
		double Xi, Yi;
		for (int j = 0; j < colSize; j++) {
			for (int i = 0; i < rowSize; i++) {
				int addr = j * rowSize + i;
				vRValue = (rvalue[addr] >> 16) & 0x0ff;
				vGValue = (rvalue[addr] >> 8) & 0x0ff;
				vBValue = rvalue[addr] & 0xff;
				r = (vRValue);
				g = (vGValue);
				b = (vBValue);
				Y = ((r * 0.298912) + (g * 0.586611) + (b * 0.114478));
				// These weights sum to 0.980722, which is why Xi is divided by 0.981: white gives
				// Xi close to 1.
				X = ((r * 0.606881) + (g * 0.173505) + (b * 0.200336));

				Yi = (Y / 255.0);
				Xi = (X / 255.0) / 0.981;

				if (Xi > 0.008856)
					X = (116 * Math.pow(Xi, 1 / 3.0));
				else
					X = ((Xi * 7.787 * 116) + 16);

				if (Yi > 0.008856)
					Y = (116 * Math.pow(Yi, 1 / 3.0));
				else
					Y = ((Yi * 7.787 * 116) + 16);

				L = Y - 16;
				// X and Y already carry the factor 116, so dividing by 116 leaves 500*(fX-fY).
				a = (500 * (X - Y)) / 116;

				int nTemp = 0;

				// Dark pixels that are not strongly red are scored by lightness. All others are
				// scored by red excess below.
				if (L < 75 && vRValue < 160) {

					skinDarkWeight = 75 - (int) L;
					int nVStart = 10;
					int nVSpan1 = 10;
					int nVSpan2 = 40;
					int nLSpan1 = 5;
					int nLSpan2 = 15;
					// Slopes are 10/5=2 and 40/(15-5)=4. Depth d maps to 10+2d below 5, 20+4(d-5)
					// below 15, and 60+4(d-15) beyond, e.g. d=8 gives 32. Since L<75, d is at
					// least 1.
					int nSLeve1 = nVSpan1 / nLSpan1;
					int nSLeve2 = nVSpan2 / (nLSpan2 - nLSpan1);

					if (skinDarkWeight < 0) {
						skinDarkWeight = 0;
					} else if (skinDarkWeight < nLSpan1) {
						skinDarkWeight = nVStart + (skinDarkWeight) * nSLeve1;
					} else if (skinDarkWeight < nLSpan2) {
						skinDarkWeight = nVStart + (skinDarkWeight - nLSpan1) * nSLeve2 + nVSpan1;
					} else {
						skinDarkWeight = nVStart + (skinDarkWeight - nLSpan2) * 4 + nVSpan1 + nVSpan2;
					}
					Weight += (skinDarkWeight);
				} else {
					int min, max;
					if (vBValue < vGValue) {
						min = vBValue;
						max = vGValue;
					} else {
						min = vGValue;
						max = vBValue;
					}
					// Red excess over the smaller of green and blue: R=180, G=120, B=100 gives 80,
					// weight 8.
					int nVRGB = (vRValue - min);
					if (nVRGB < 0)
						nVRGB = 0;
					if (nVRGB > 255)
						nVRGB = 255;

					// Low a* always scores the red excess. Higher a* scores only when red clearly
					// dominates.
					if (a < 3) {
						skinDarkWeight = (nVRGB) / 10;
						Weight += (skinDarkWeight);
					} else if (((nVRGB >= 110) && (vRValue < 180)) || ((nVRGB > 100) && ((vRValue - max) < 50))) {
						skinDarkWeight = (nVRGB) / 10;
						Weight += (skinDarkWeight);
					} else {
						skinDarkWeight = 0;
					}
				}
				if (skinDarkWeight > 0) {
					// The factor 5 lets large weights pass 255, and the clamps below then turn a
					// channel into 0.
					int nShade = skinDarkWeight * 5;
					nTemp = vRValue - nShade - ((255 - (vRValue - nShade)) * 20 / 255);
					vGValue = vGValue - nShade - ((255 - (vGValue - nShade)) * 30 / 255);
					vBValue = vBValue - nShade - ((255 - (vBValue - nShade)) * 30 / 255);

					if (nTemp < 0) {
						nTemp = 0;
					}
					if (vGValue < 0) {
						vGValue = 0;
					}
					if (vBValue < 0) {
						vBValue = 0;
					}
					mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
				}
			}
		}
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 / (rowSize * colSize));
	}

	private void StartNewMelanin3(Image skinImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;
		double level;
		double Lindex;
		int addr;
		double Yi;
		double Y;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;

		level = (double) m_nTMelaninL;
		int Weight = 0;
		for (int i = 0; i < colSize; i++) {
			for (int j = 0; j < rowSize; j++) {
				addr = i * rowSize + j;
				int vRValue = ((rvalue[addr] >> 16) & 0x0ff);
				int vGValue = ((rvalue[addr] >> 8) & 0x0ff);
				int vBValue = (rvalue[addr] & 0xff);
				Y = ((vRValue * 0.298912) + (vGValue * 0.586611) + (vBValue * 0.114478));
				Yi = (Y / 255.0);
				if (Yi > 0.008856) {
					Lindex = (116 * Math.pow(Yi, 1 / 3.0));
				} else {
					Lindex = ((Yi * 7.787 * 116) + 16);
				}
				Lindex = Lindex - 16;
				if (Lindex < level) {
					// Marks only pixels where green exceeds blue by more than m_nDiffGB, or red
					// exceeds blue by at least m_nDiffRB2 but less than m_nDiffRB1.
					if ((vGValue - vBValue) > m_nDiffGB
							|| ((vRValue - vBValue) < m_nDiffRB1 && (vRValue - vBValue) >= m_nDiffRB2)) {

						int nTemp = 0;
						int skinDarkWeight = 0;

						// Because Lindex < m_nTMelaninL (78), this is at least 2*(85-77)=16.
						skinDarkWeight = 2 * (85 - (int) Lindex);

						Weight += (skinDarkWeight + m_nWeight);
						nTemp = vRValue - skinDarkWeight - ((255 - (vRValue - skinDarkWeight)) * 20 / 255);
						vGValue = vGValue - skinDarkWeight - ((255 - (vGValue - skinDarkWeight)) * 30 / 255);
						vBValue = vBValue - skinDarkWeight - ((255 - (vBValue - skinDarkWeight)) * 30 / 255);

						// Red loses the weight a second time, so marked pixels shift away from
						// red.
						nTemp = nTemp - skinDarkWeight;

						if (nTemp < 0) {
							nTemp = 0;
						}
						if (vGValue < 0) {
							vGValue = 0;
						}
						if (vBValue < 0) {
							vBValue = 0;
						}
						mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
					}
				}
			}
		}
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 / (rowSize * colSize));
	}

	private void StartNewMelanin4(Image skinImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;

		double level;
		double Lindex;
		int addr;
		double Yi;
		double Y;
		int vRValue, vGValue, vBValue;
		int Weight;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;

		level = (double) m_nTMelaninL;
		Weight = 0;
		for (int i = 0; i < colSize; i++) {
			for (int j = 0; j < rowSize; j++) {
				addr = i * rowSize + j;
				vRValue = (int) ((rvalue[addr] >> 16) & 0x0ff);
				vGValue = (int) ((rvalue[addr] >> 8) & 0x0ff);
				vBValue = (int) (rvalue[addr] & 0xff);

				Y = ((vRValue * 0.298912) + (vGValue * 0.586611) + (vBValue * 0.114478));
				Yi = (Y / 255.0);
				if (Yi > 0.008856) {
					Lindex = (116 * Math.pow(Yi, 1 / 3.0));
				} else {
					Lindex = ((Yi * 7.787 * 116) + 16);
				}
				Lindex = Lindex - 16;

				if (Lindex < level) {

					if ((vGValue - vBValue) > m_nDiffGB
							|| ((vRValue - vBValue) < m_nDiffRB1 && (vRValue - vBValue) >= m_nDiffRB2)) {

						int nTemp = 0;
						int skinDarkWeight = 0;

						skinDarkWeight = 2 * (85 - (int) Lindex);

						nTemp = vRValue - skinDarkWeight - ((255 - (vRValue - skinDarkWeight)) * 20 / 255);
						vGValue = vGValue - skinDarkWeight - ((255 - (vGValue - skinDarkWeight)) * 30 / 255);
						vBValue = vBValue - skinDarkWeight - ((255 - (vBValue - skinDarkWeight)) * 30 / 255);

						nTemp = nTemp - skinDarkWeight;

						if (nTemp < 0) {
							nTemp = 0;
						}
						if (vGValue < 0) {
							vGValue = 0;
						}
						if (vBValue < 0) {
							vBValue = 0;
						}

						// Counts marked pixels, so the score is the percentage of marked pixels,
						// 0..100.
						Weight++;

						mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
					}
				}
			}
		}
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 / (rowSize * colSize));
	}

	private void StartNewMelanin5(Image skinImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;

		int skinDarkWeight = 0;
		int Weight;
		double L, a;
		double r, g, b;
		double X, Y;
		int vRValue, vGValue, vBValue;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;

		Weight = 0;
		double Xi, Yi;
		for (int j = 0; j < colSize; j++) {
			for (int i = 0; i < rowSize; i++) {
				int addr = j * rowSize + i;
				vRValue = (rvalue[addr] >> 16) & 0x0ff;
				vGValue = (rvalue[addr] >> 8) & 0x0ff;
				vBValue = rvalue[addr] & 0xff;
				r = (vRValue);
				g = (vGValue);
				b = (vBValue);
				Y = ((r * 0.298912) + (g * 0.586611) + (b * 0.114478));
				X = ((r * 0.606881) + (g * 0.173505) + (b * 0.200336));

				Yi = (Y / 255.0);
				Xi = (X / 255.0) / 0.981;

				if (Xi > 0.008856)
					X = (116 * Math.pow(Xi, 1 / 3.0));
				else
					X = ((Xi * 7.787 * 116) + 16);

				if (Yi > 0.008856)
					Y = (116 * Math.pow(Yi, 1 / 3.0));
				else
					Y = ((Yi * 7.787 * 116) + 16);

				a = (500 * (X - Y)) / 116;
				L = Y;

				// a* clamped to 0..255
				int nA;
				if (a > 255.0)
					nA = 255;
				else if (a < 0.0)
					nA = 0;
				else
					nA = (int) a;

				int nTemp = 0;
				int nValue = 0;
				if ((int) (L - 16) < m_nMelaninL) {
					if (nA <= 0) {
						nValue = (m_nMelaninL - (int) (L - 16));
						nValue = nValue < 0 ? 0 : nValue;
					} else if ((vBValue < m_nMelaninB1 && nA <= m_nMelaninA) || vBValue < m_nMelaninB2) {
						nValue = (m_nMelaninL - (int) (L - 16));
						nValue = nValue < 0 ? 0 : nValue;
					}
				}
				// Only when m_nMelaninL is 0, since the test above then never passes. A fixed
				// limit of 75 applies, and only to pixels with positive a*.
				if (m_nMelaninL == 0 && nA > 0 && ((vBValue < m_nMelaninB1 && nA <= m_nMelaninA) || vBValue < m_nMelaninB2)) {
					nValue = (75 - (int) (L - 16));
					nValue = nValue < 0 ? 0 : nValue;
				}

				skinDarkWeight = nValue * 2;

				// Every pixel is written, even with weight 0, and the distance term still lowers
				// it: G=100 becomes 100-(155*30/255)=82.
				nTemp = vRValue - skinDarkWeight - ((255 - (vRValue - skinDarkWeight)) * 20 / 255);
				vGValue = vGValue - skinDarkWeight - ((255 - (vGValue - skinDarkWeight)) * 30 / 255);
				vBValue = vBValue - skinDarkWeight - ((255 - (vBValue - skinDarkWeight)) * 30 / 255);

				nTemp = nTemp - skinDarkWeight;
				if (nTemp < 0)
					nTemp = 0;
				if (vGValue < 0)
					vGValue = 0;
				if (vBValue < 0)
					vBValue = 0;

				Weight += (skinDarkWeight);

				mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
			}
		}
		// The default m_nMelaninW of 10 gives a factor of 1.0.
		double dMultiplier = m_nMelaninW / 10.0;
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 * dMultiplier / (rowSize * colSize));
	}

	private void StartNewMelanin6(Image skinImage, Image actionImage, Image resultImage)
	{
		int rowSize = skinImage.mWidth;
		int colSize = skinImage.mHeight;

		int nThresholdMean;
		int nWidth = rowSize;
		int nHeight = colSize;
		int nPixelCount = nWidth * nHeight;

		int[] rvalue = skinImage.mpRGB;
		int[] mpTargetRGB = resultImage.mpRGB;
		int[] nSrcIntVal = new int[nPixelCount];

		// Correction reads actionImage at the same indices, so it must match skinImage in size.
		boolean bSupportWhiteBalance = (0 < m_nMelaninR1);
		if (bSupportWhiteBalance) {
			// Mean lightness of the white-balance reference image
			int nTotal = 0;
			int[] skinImagePixelsWhiteBalance = actionImage.mpRGB;

			for (int i = 0; i < colSize; i++) {
				for (int j = 0; j < rowSize; j++) {
					int addr = i * rowSize + j;
					int nTempRGB = skinImagePixelsWhiteBalance[addr];

					int vRValue = ((nTempRGB >> 16) & 0x0ff);
					int vGValue = ((nTempRGB >> 8) & 0x0ff);
					int vBValue = (nTempRGB & 0xff);
					double Yi = ((vRValue * 0.298912) + (vGValue * 0.586611) + (vBValue * 0.114478)) / 255.0;

					int nTempY = (int) ((Yi > 0.008856 ? (116 * Math.pow(Yi, 1 / 3.0)) : (Yi * 7.787 * 116 + 16)) - 16);

					nTotal += nTempY;

					nSrcIntVal[addr] = nTempY;
				}
			}
			// Integer division, so an empty image throws ArithmeticException here. The default
			// m_nMelaninRL adds 2, e.g. mean 60 gives 62.
			nThresholdMean = (nTotal / nPixelCount) + m_nMelaninRL;
		} else {
			nThresholdMean = 80;
		}

		int Weight = 0;
		int nSrcL = 0;
		double L, a;
		double r, g, b;
		double X, Y;
		double Xi, Yi;
		for (int j = 0; j < colSize; j++) {
			for (int i = 0; i < rowSize; i++) {
				int addr = j * rowSize + i;
				if (bSupportWhiteBalance) {
					nSrcL = nSrcIntVal[addr];
				}
				int vRValue = (rvalue[addr] >> 16) & 0x0ff;
				int vGValue = (rvalue[addr] >> 8) & 0x0ff;
				int vBValue = rvalue[addr] & 0xff;
				r = (vRValue);
				g = (vGValue);
				b = (vBValue);
				Y = ((r * 0.298912) + (g * 0.586611) + (b * 0.114478));
				X = ((r * 0.606881) + (g * 0.173505) + (b * 0.200336));

				Yi = (Y / 255.0);
				Xi = (X / 255.0) / 0.981;

				if (Xi > 0.008856)
					X = (116 * Math.pow(Xi, 1 / 3.0));
				else
					X = ((Xi * 7.787 * 116) + 16);

				if (Yi > 0.008856)
					Y = (116 * Math.pow(Yi, 1 / 3.0));
				else
					Y = ((Yi * 7.787 * 116) + 16);

				L = Y - 16;
				a = (500 * (X - Y)) / 116;

				// Lightness shifted by the pixel's offset from the reference mean
				int nL;
				if (bSupportWhiteBalance) {
					// A pixel whose reference is darker than the mean is lifted: mean 62,
					// reference 50, L 55 gives 67.
					nL = (int) L + (nThresholdMean - nSrcL);
				} else {
					nL = (int) L;
				}

				// a* clamped to 0..255
				int nA;
				if (a > 255.0)
					nA = 255;
				else if (a < 0.0)
					nA = 0;
				else
					nA = (int) a;

				int nMelaninL = m_nMelaninL;
				int nTemp = 0;
				int nValue = 0;
				if (nL < nMelaninL) {
					if (nA <= 0) {
						nValue = (nMelaninL - nL);
						nValue = nValue < 0 ? 0 : nValue;
					} else if ((vBValue < m_nMelaninB1 && nA <= m_nMelaninA) || vBValue < m_nMelaninB2) {
						nValue = (nMelaninL - nL);
						nValue = nValue < 0 ? 0 : nValue;
					}
				}
				if (nMelaninL == 0 && nA > 0 && ((vBValue < m_nMelaninB1 && nA <= m_nMelaninA) || vBValue < m_nMelaninB2)) {
					nValue = (75 - nL);
					nValue = nValue < 0 ? 0 : nValue;
				}

				int skinDarkWeight = nValue * 2;

				nTemp = vRValue - skinDarkWeight - ((255 - (vRValue - skinDarkWeight)) * 20 / 255);
				vGValue = vGValue - skinDarkWeight - ((255 - (vGValue - skinDarkWeight)) * 30 / 255);
				vBValue = vBValue - skinDarkWeight - ((255 - (vBValue - skinDarkWeight)) * 30 / 255);

				nTemp = nTemp - skinDarkWeight;
				if (nTemp < 0)
					nTemp = 0;
				if (vGValue < 0)
					vGValue = 0;
				if (vBValue < 0)
					vBValue = 0;

				Weight += (skinDarkWeight);

				mpTargetRGB[addr] = Image.GetRGBValue(nTemp, vGValue, vBValue);
			}
		}
		double dMultiplier = m_nMelaninW / 10.0;
		m_SLevelMelanin.SetCurrentValue(Weight * 100.0 * dMultiplier / nPixelCount);
	}

	private void calcWrinkle(Image rgbImage, Image grayImage, boolean horizontal)
	{
		short[] grayValue = rgbImage.mpGray;
		int rowSize = rgbImage.mWidth;
		int colSize = rgbImage.mHeight;
		int[] lightgroups = new int[16];
		int groups = 4;
		int xstep, ystep, addr;
		// The image minus a 2-pixel margin is split into 4x4 blocks. A width or height under 6
		// makes a step 0, and the division below then throws ArithmeticException.
		xstep = (rowSize - 2) / groups;
		ystep = (colSize - 2) / groups;
		int min = 255, max = 0;
		for (int i = 0; i < groups; i++) {
			for (int j = 0; j < groups; j++) {
				int total = 0;
				for (int xi = 0; xi < xstep; xi++) {
					for (int yj = 0; yj < ystep; yj++) {
						addr = yj + (j * ystep);
						addr = addr * rowSize;
						addr += xi + (i * xstep);
						total = total + grayValue[addr];
					}
				}
				// The mean is inverted, so darker blocks score higher.
				int lightgray = 255 - (total / (xstep * ystep));
				lightgroups[i * groups + j] = lightgray;
				min = min > lightgray ? lightgray : min;
				max = max < lightgray ? lightgray : max;
			}
		}
		// Threshold: the smallest group value above the overall minimum
		int secondMin = 255;
		// If every block equals the minimum, the threshold stays 255.
		for (int i = 0; i < (groups * groups); i++) {
			if ((lightgroups[i] > min) && (secondMin > lightgroups[i]))
				secondMin = lightgroups[i];
		}

		int mStart = -10;
		int mEndSearch = 10;
		int mThreshhold = secondMin;
		double mResult = 0;
		double mAverage = 0;
		double mWidth = 0;
		double mFreq = 0;
		int mWmax = 0;
		int mStd = 0;
		int skipcount = 0;
		int onlyWCount = 0;
		WrinkleResult wr = null;

		// Runs 21 offsets from -10 to 10. Skipped results are left out of the sums.
		for (int i = mStart; i <= mEndSearch; i++) {
			wr = new WrinkleResult();
			GetWrinkle2(rgbImage, grayImage, i, mEndSearch, mThreshhold, horizontal, true, wr);
			if (wr.mbSkip) {
				skipcount++;
			} else {
				mResult += wr.mWResult;
				mAverage += wr.mWaverage;
				mWidth += wr.mWwidth;
				mFreq += wr.mWFreq;
				onlyWCount += wr.mWcount;
				mStd += wr.mStd;
				mWmax = (wr.mWmax > mWmax) ? wr.mWmax : mWmax;
			}
		}
		// Kept at least 1, so when every run is skipped the results are zeros rather than a
		// division error.
		int count = ((mEndSearch - mStart) + 1) - skipcount;
		count = (count < 1) ? 1 : count;

		// mWrinkleRY and mWrinkleRX start null and must be assigned before this call. The int sums
		// mWcount and mStd average by truncation, and mWmax keeps the maximum.
		if (horizontal) {
			mWrinkleRY.mWResult = mResult / count;
			mWrinkleRY.mWaverage = mAverage / count;
			mWrinkleRY.mWwidth = mWidth / count;
			mWrinkleRY.mWFreq = mFreq / count;
			mWrinkleRY.mWcount = onlyWCount / count;
			mWrinkleRY.mStd = mStd / count;
			mWrinkleRY.mWmax = mWmax;
		} else {
			mWrinkleRX.mWResult = mResult / count;
			mWrinkleRX.mWaverage = mAverage / count;
			mWrinkleRX.mWwidth = mWidth / count;
			mWrinkleRX.mWFreq = mFreq / count;
			mWrinkleRX.mWcount = onlyWCount / count;
			mWrinkleRX.mStd = mStd / count;
			mWrinkleRX.mWmax = mWmax;
		}
	}

}
