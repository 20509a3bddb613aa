package com.lib.image;
import java.util.Arrays;

public class SkinAnalysis {
	public SkinLevel m_SLevelPore;
	public SkinLevel.SERIESNAME mnSeriesName;
	
	/**
	 * Builds a pore overlay on a half-size copy of image and stores the share of pore pixels, in
	 * percent, in m_SLevelPore, which must be set before the call. When bIRView is true,
	 * refImage.mpGray must cover the half-size grid.
	 */
	private Image StartPore_New(Image image, boolean bIRView, Image refImage) {
		int nScale = 2;
		int nImageWidth = image.mWidth / nScale;
		int nImageHeight = image.mHeight / nScale;
		Image he = new Image(nImageWidth, nImageHeight, false);
		this.reSize_ColorLinear(image, he, nImageWidth, nImageHeight);

		Image originImg = new Image();
		originImg.CopyFrom(he);
		
		int nSize = nImageWidth * nImageHeight;
		int nValue = 20;
		int[] pPoreImage = new int[nSize];
		int[] p = he.mpRGB;
		for (int y = 0; y < nImageHeight; y++) {
			for (int x = 0; x < nImageWidth; x++) {
				int nIdx = x + y * nImageWidth;
				// Luma is clamped to 20..155: 10 gives 20, 80 stays 80, 200 gives 155.
				int colorValue = (int)((0.299 * ((p[nIdx]>>16) & 0x000000ff) + 0.587 * ((p[nIdx]>>8) & 0x000000ff) + 0.114 * (p[nIdx] & 0x000000ff)));
				colorValue += 100;
				if (colorValue > 255) colorValue = 255;										
				colorValue -= 100 + nValue;
				if (colorValue < 0) colorValue = 0;
				
				pPoreImage[nIdx] = colorValue + nValue;
			}
		}

		int nResizeWidth = nImageWidth / 2;
		int nResizeHeight = nImageHeight / 2;
		int[] backupImg = new int[nSize];
		int[] pore_map = new int[nResizeWidth * nResizeHeight];
		// makePoreImage overwrites its input, so the half-size map is built from this untouched
		// copy.
		System.arraycopy(pPoreImage, 0, backupImg, 0, nSize);
		int nSizeLimit = 10;
		makePoreImage(pPoreImage, nSizeLimit, nImageWidth, nImageHeight, true);
		this.reSize_Linear(backupImg, pore_map, nResizeWidth, nResizeHeight);
		makePoreImage(pore_map, nSizeLimit, nResizeWidth, nResizeHeight, false);
		this.postPore(pore_map, nResizeWidth, nResizeHeight);
		
		int[] pMouse_pore = new int[nSize];
		int[] pMouse_pore2 = new int[nSize];
		int x, y, i, j, pos1;

		Arrays.fill(pMouse_pore, 0);
		int posX, posY;
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				posX = x / nScale;
				posY = y / nScale;
				pos1 = posY * nResizeWidth + posX;
				// pore_map has one cell per 2x2 block of the half-size grid, and cells above 100
				// count as pore.
				if (pore_map[pos1] > 100) {
					pMouse_pore[x + y * nImageWidth] = 0xff;
					for (j = -2; j <= 2; j++) {
						for (i = -2; i <= 2; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							if (pPoreImage[pos] > 0)
								pMouse_pore[pos] = 0xff;
						}
					}
				}
			}
		}
		
		// Each block ends up holding the state of its last pixel written, the bottom-right one.
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore[pos1] > 0)
					pore_map[x / nScale + (y / nScale) * nResizeWidth] = 0xff;
				else
					pore_map[x / nScale + (y / nScale) * nResizeWidth] = 0x00;
			}
		}

		this.postPore(pore_map, nResizeWidth, nResizeHeight);

		Arrays.fill(pMouse_pore, 0);
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				posX = x / nScale;
				posY = y / nScale;
				pos1 = posY * nResizeWidth + posX;
				if (pore_map[pos1] > 100) {
					pMouse_pore[x + y * nImageWidth] = 0xff;
					for (j = -2; j <= 2; j++) {
						for (i = -2; i <= 2; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							if (pPoreImage[pos] > 0)
								pMouse_pore[pos] = 0xff;
						}
					}
				}
			}
		}

		Arrays.fill(pMouse_pore2, 0);
		// The count is taken before the smoothing passes below, so they do not change rPore.
		int nPoreCount = 0;
		/*Pore Count*/
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore[pos1] > 0) {
					nPoreCount++;
					for (j = -1; j <= 1; j++) {
						for (i = -1; i <= 1; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;
							pMouse_pore2[mx + my * nImageWidth] = 0xff;
						}
					}
				}
			}
		}
		
		// Every pass reads one buffer and writes the other, so a change never spreads further
		// within the same pass. The order is grow, shrink, shrink, grow.
		System.arraycopy(pMouse_pore2, 0, pMouse_pore, 0, nSize);

		// Any unmarked pixel clears its 3x3 neighbourhood.
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore2[pos1] == 0) {
					for (j = -1; j <= 1; j++) {
						for (i = -1; i <= 1; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							pMouse_pore[pos] = 0;
						}
					}
				}
			}
		}
		
		System.arraycopy(pMouse_pore, 0, pMouse_pore2, 0, nSize);

		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore[pos1] == 0) {
					for (j = -1; j <= 1; j++) {
						for (i = -1; i <= 1; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							pMouse_pore2[pos] = 0;
						}
					}
				}
			}
		}
		
		System.arraycopy(pMouse_pore2, 0, pMouse_pore, 0, nSize);

		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore2[pos1] > 0) {
					for (j = -1; j <= 1; j++) {
						for (i = -1; i <= 1; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							pMouse_pore[pos] = 0xff;
						}
					}
				}
			}
		}
		
		short[] pGray = null;
		// The gray plane is indexed with the half-size width.
		if (bIRView)
			pGray = refImage.mpGray;
		for (y = 0; y < nImageHeight; y++) {
			for (x = 0; x < nImageWidth; x++) {
				pos1 = y * nImageWidth + x;
				if (pMouse_pore[pos1] > 0) {
					for (j = -1; j <= 1; j++) {
						for (i = -1; i <= 1; i++) {
							int mx = x + i;
							int my = y + j;
							if (mx < 0 || mx >= nImageWidth)
								continue;
							if (my < 0 || my >= nImageHeight)
								continue;

							int pos = mx + my * nImageWidth;
							if (pMouse_pore[pos] == 0) {
								// Only marked pixels with an unmarked neighbour are coloured,
								// which draws an outline rather than a filled area.
								originImg.mpRGB[y * nImageWidth + x] = Image.GetRGBValue(255, 30, 10);
							}
						}
					}

					if (bIRView)
						pGray[y * nImageWidth + x] = (short) (pGray[y * nImageWidth + x] - 10);
				}
			}
		}

		// For example, 768 counted pixels on a 320x240 grid give 1.0.
		double rPore = nPoreCount * 100.0 / (double) (nImageWidth * nImageHeight);
		this.m_SLevelPore.SetCurrentValue(rPore);

		return originImg;
	}

	/**
	 * Replaces each value with the average rise of the points on a ring of radius nSizeLimit over
	 * the centre, times 10. Results are capped at 255, and anything below nMinLimit becomes 0. rgb
	 * must hold nWidth*nHeight values.
	 */
	private void makePoreImage(int[] rgb, int nSizeLimit, int nWidth, int nHeight, boolean bIrView) {
		int nSize = nSizeLimit * 2 + 1;
		int nMax = nSize * nSize;
		int nCount;
		boolean[] pVisited = new boolean[nMax];
		boolean[] pRemain = new boolean[nMax];
		int[] pX = new int[nMax];
		int[] pY = new int[nMax];
		int nS;
		int x0, y0, x1, y1;
		
		// Marks the disc of radius nSizeLimit in a (2*nSizeLimit+1)-square grid centred on (0,0).
		x0 = y0 = nSizeLimit;
		x1 = y1 = -nSizeLimit;
		for (int y = y1; y <= y0; y++) {
			for (int x = x1; x <= x0; x++) {
				int nPos = (y + nSizeLimit) * nSize + x + nSizeLimit;
				if (Math.sqrt(x * x + y * y) <= nSizeLimit) {
					pRemain[nPos] = true;
				} else {
					pRemain[nPos] = false;
				}
				pVisited[nPos] = false;
			}
		}

		// The four axis extremes are added here because the loop below skips the outer rows and
		// columns. That skip keeps every 8-neighbour lookup inside the grid.
		pX[0] = x0;
		pY[0] = 0;
		pX[1] = x1;
		pY[1] = 0;
		pX[2] = 0;
		pY[2] = y0;
		pX[3] = 0;
		pY[3] = y1;
		nCount = 4;

		int nSubX, nSubY, k, nPos;
		int nArrayX[] = new int[] { -1, 0, 1, 0, 1, 1, -1, -1 };
		int nArrayY[] = new int[] { 0, -1, 0, 1, 1, -1, -1, 1 };
		boolean isExistValue;
		// collect the inner points of the disc that touch its outside
		for (int x = x1 + 1; x <= x0 - 1; x++) {
			for (int y = y1 + 1; y <= y0 - 1; y++) {
				if (y == 0 && x == 0)
					continue;

				nPos = (y + nSizeLimit) * nSize + x + nSizeLimit;
				if (pRemain[nPos]) {
					isExistValue = false;
					for (k = 0; k < 8; k++) {
						nSubX = x + nArrayX[k];
						nSubY = y + nArrayY[k];
						if (pRemain[(nSubY + nSizeLimit) * nSize + nSubX + nSizeLimit] == false) {
							isExistValue = true;
						}
					}

					if (isExistValue) {
						pX[nCount] = x;
						pY[nCount] = y;
						nCount++;
						pVisited[(y + nSizeLimit) * nSize + x + nSizeLimit] = true;
					}
				}

			}
		}

		int p, q;
		isExistValue = true;
		int[] pSortX = new int[nCount - 4];
		int[] pSortY = new int[nCount - 4];
		pVisited[nSizeLimit * nSize + (nSizeLimit - 1) + nSizeLimit] = false;
		pSortX[0] = nSizeLimit - 1;
		pSortY[0] = 0;
		nS = 1;
		// follow the outline point by point, starting at (nSizeLimit - 1, 0)
		while (isExistValue) {
			isExistValue = false;

			p = pSortX[nS - 1];
			q = pSortY[nS - 1];

			for (k = 0; k < 4; k++) {
				nSubX = nArrayX[k] + p;
				nSubY = nArrayY[k] + q;
				if (pVisited[(nSubY + nSizeLimit) * nSize + nSubX + nSizeLimit]) {
					isExistValue = true;
					pSortX[nS] = nSubX;
					pSortY[nS] = nSubY;
					pVisited[(nSubY + nSizeLimit) * nSize + nSubX + nSizeLimit] = false;
					nS++;
					break;
				}
			}
		}

		int[] pImage = new int[nWidth * nHeight];
		int x2, y2, nBright;
		// Reads come from this copy, so values already written to rgb never feed later pixels.
		System.arraycopy(rgb, 0, pImage, 0, rgb.length);
		int nMinLimit = 100;
		// ASN2 keeps weaker responses, at 75 instead of 100.
		if (mnSeriesName == SkinLevel.SERIESNAME.ASN2) {
			nMinLimit = 75;
		}

		for (y0 = 0; y0 < nHeight; y0++) {
			for (x0 = 0; x0 < nWidth; x0++) {
				nPos = x0 + y0 * nWidth;
				nBright = pImage[nPos];

				int nN = 0;
				int nBrightSum = 0;
				for (k = 0; k < nCount; k++) {
					x2 = pX[k];
					y2 = pY[k];
					if (x0 + x2 < 0 || x0 + x2 >= nWidth)
						continue;
					if (y0 + y2 < 0 || y0 + y2 >= nHeight)
						continue;

					nN++;
					// Only ring points brighter than the centre add to the sum.
					int nSubBright = pImage[x2 + x0 + (y2 + y0) * nWidth] - nBright;
					if (nSubBright < 0)
						nSubBright = 0;
					nBrightSum += nSubBright;
				}

				int nDarkFactor = 0;
				// In IR view, dark pixels get extra weight: brightness 140 adds 20.
				if (bIrView && nBright <= 180) {
					nDarkFactor = (180 - nBright) / 2;
				}
				nPos = x0 + y0 * nWidth;
				// For example, a sum of 900 over 60 ring points gives 150.
				nBright = nBrightSum * 10 / nN + nDarkFactor;
				if (nBright > 255)
					nBright = 255;
				if (nBright < nMinLimit)
					nBright = 0;
				rgb[nPos] = nBright;
			}
		}
	}
}
