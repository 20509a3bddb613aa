package com.lib.image;

/**
 * Ring-stencil filters over grey-level images. Each method reads dstData as width*height row-major
 * pixels and overwrites it in place.
 */
public class SkinAnalysis {
	/**
	 * Keratin only: a ring difference smaller than this is dropped before averaging.
	 */
	private int		m_nKeratinTh1		= 5;
	/**
	 * Keratin only: a ring average below this is written as 0.
	 */
	private int		m_nKeratinTh2		= 20;
	
	
	/**
	 * Marks pixels of value 60 or more whose average difference from a radius-15 ring exceeds 20
	 * as 255. Every other pixel keeps its input value.
	 */
	private void makeHbImage(int[] dstData, int width, int height) {
		int ex, ey;
		int nMask = 15;
		int nSize = nMask*2+1;
		double gdist;

		// Cell (ex, ey) is stored at (ey + nMask) + (ex + nMask) * nSize, so ey steps by 1 and ex
		// by nSize.
		boolean[] MASK = new boolean[nSize * nSize];
		boolean[] InMask = new boolean[nSize * nSize];

		// circular mask of radius nMask
		for (ey = -nMask; ey <= nMask; ey++)
			for (ex = -nMask; ex <= nMask; ex++) {
				gdist = Math.sqrt((double) (ex * ex + ey * ey));  // x*x + y*y
				if (gdist <= nMask)
					MASK[ey + nMask + (ex + nMask)*nSize] = true;
				else
					MASK[ey + nMask + (ex + nMask)*nSize] = false;

				InMask[ey + nMask + (ex + nMask)*nSize] = false;
			}

		int MaskLen = 0;
		int[] ChkA = new int[nSize * nSize];
		int[] ChkB = new int[nSize * nSize];
		int m;
		boolean bBorder;

		// Within the circle, the outermost grid rows and columns hold only these four points,
		// since any other cell there lies farther than nMask. The border scan below never reaches
		// them, so they are added first.
		ChkA[MaskLen] = nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = -nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = nMask;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = -nMask;

		MaskLen++;

		int m_nSearchCnt = 8;
		int[] m_nXdir = new int[m_nSearchCnt];
		int[] m_nYdir = new int[m_nSearchCnt];
		// Entries 0-3 are the four direct steps and 4-7 the diagonals. The trace uses only the
		// first four, so this order must be kept.
		m_nXdir[0] = -1;
		m_nXdir[1] = 0;
		m_nXdir[2] = 1;
		m_nXdir[3] = 0;
		m_nXdir[4] = 1;
		m_nXdir[5] = 1;
		m_nXdir[6] = -1;
		m_nXdir[7] = -1;
		m_nYdir[0] = 0;
		m_nYdir[1] = -1;
		m_nYdir[2] = 0;
		m_nYdir[3] = 1;
		m_nYdir[4] = 1;
		m_nYdir[5] = -1;
		m_nYdir[6] = -1;
		m_nYdir[7] = 1;

		// collect the inner border points of the mask (centre excluded)
		for (ey = -nMask + 1; ey <= nMask - 1; ey++)
			for (ex = -nMask + 1; ex <= nMask - 1; ex++) {
				if (ex == 0 && ey == 0) {
					continue;
				}
				// The scan stays one cell inside the grid, so the 8-neighbour lookups at m + dx +
				// dy * nSize never leave the array.
				m = (ey + nMask) + ((ex + nMask)) * nSize;
				if (MASK[m] == true) {
					bBorder = false;
					for (int i = 0; i < m_nSearchCnt; i++) {
						if ((MASK[m + (m_nXdir[i] +
								(m_nYdir[i] * nSize))] == false)) {
							bBorder = true;
						}
					}
					if (bBorder) {
						// ey becomes the X offset and ex the Y offset. The circle is symmetric, so
						// the ring is the same either way.
						ChkA[MaskLen] = ey;
						ChkB[MaskLen] = ex;
						InMask[m] = true;
						MaskLen++;
					}
				}
			}

		// Clears the start point (nMask-1, 0) so the trace cannot step back onto it.
		InMask[(nMask - 1) + nMask + nMask*nSize] = false;

		int StartX;
		int StartY;
		// Counts only the scanned border points, not the four extremes. Each step clears the point
		// it visits, so the trace writes at most this many.
		int MaskSize = MaskLen - 4 ;

		int[] MaskX = new int[MaskSize];
		int[] MaskY = new int[MaskSize];

		StartX = nMask - 1;
		StartY = 0;
		MaskX[0] = StartX;
		MaskY[0] = StartY;

		int CurX = StartX;
		int CurY = StartY;

		// trace the border into an ordered list, following the 4-connected neighbours
		boolean bNextMarkerFound = true;
		int MaskLength = 1;

		while (bNextMarkerFound)
			if (bNextMarkerFound) {
				// The walk stops when no direct neighbour is still an unvisited border point.
				for (m = 0; m < 4; m++) {
					if (InMask[CurX + m_nXdir[m] + (nMask) + ((CurY +
							m_nYdir[m] + (nMask)))*nSize] == true)
					{
						CurX += m_nXdir[m];
						CurY += m_nYdir[m];
						InMask[CurX + nMask + (CurY + nMask) * nSize] = false;
						MaskX[MaskLength] = CurX;
						MaskY[MaskLength] = CurY;
						MaskLength++;
						bNextMarkerFound = true;
						break;
					} else
						bNextMarkerFound = false;
				}
			}

		// Copy of the input image
		int[] tmpWorkBuff = new int[width*height];
		// A work copy is needed because dstData is also the output: pixels set earlier must not
		// feed later ring sums. dstData.length must equal width*height.
		System.arraycopy(dstData, 0, tmpWorkBuff, 0, dstData.length);


		// Extract stencil
		int val1, val2;
		int total, cnt;
		int Xwid, Yhei, X, Y;

		for (Yhei = 0; Yhei < height; Yhei++)
			for (Xwid = 0; Xwid < width; Xwid++) {
				val1 = tmpWorkBuff[Xwid + Yhei * width];

				// Pixels below 60 are left exactly as they were.
				if (val1 >= 60)
				{
					total = 0;
					cnt = 0;
					for (m = 0; m < MaskLen; m++) {
						X = ChkA[m] + Xwid;
						Y = ChkB[m] + Yhei;

						if (X >= 0 && X < width && Y >= 0 && Y < height) {
							val2 = tmpWorkBuff[X + Y*width];

							cnt++;
							// A zero-valued ring pixel still counts toward cnt but adds nothing.
							// Differences under 5, including negative ones, also add nothing.
							if (val2 != 0)
								val2 = val1 - val2;
							if (val2 < 5)
								val2 = 0;

							total = total + val2;
						}
					}

					// Only ring points inside the image are averaged, so edge pixels are not
					// diluted by missing samples. Example: 100 samples summing to 2500 give 25,
					// which passes the threshold.
					total = total/cnt;

						if(total > 255)
							total = 255;

					// Hb threshold
					if(total >20) {
							dstData[Xwid + Yhei * width] = 255;
					}
				}
			}
	}

	/**
	 * Writes every pixel as the clamped average difference from a radius-12 ring, zeroed below
	 * m_nKeratinTh2.
	 */
	private void makeKeratinImage(int[] dstData, int width, int height) {
		int ex, ey;
		int nMask = 12;
		int nSize = nMask*2+1;
		double gdist = 0.0;

		boolean[] MASK = new boolean[nSize * nSize];
		boolean[] InMask = new boolean[nSize * nSize];

		// circular mask of radius nMask
		for (ey = -nMask; ey <= nMask; ey++)
			for (ex = -nMask; ex <= nMask; ex++) {
				gdist = Math.sqrt((double) (ex * ex + ey * ey));
				if (gdist <= nMask)
					MASK[ey + nMask + (ex + nMask) * nSize] = true;
				else
					MASK[ey + nMask + (ex + nMask) * nSize] = false;
				InMask[ey + nMask + (ex + nMask) * nSize] = false;
			}

		int MaskLen = 0;
		int[] ChkA = new int[nSize * nSize];
		int[] ChkB = new int[nSize * nSize];

		int m;
		boolean bBorder;
		ChkA[MaskLen] = nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;
		ChkA[MaskLen] = -nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;
		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = nMask;

		MaskLen++;
		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = -nMask;

		MaskLen++;

		int m_nSearchCnt = 8;
		int[] m_nXdir = new int[m_nSearchCnt];
		int[] m_nYdir = new int[m_nSearchCnt];
		m_nXdir[0] = -1;
		m_nXdir[1] = 0;
		m_nXdir[2] = 1;
		m_nXdir[3] = 0;
		m_nXdir[4] = 1;
		m_nXdir[5] = 1;
		m_nXdir[6] = -1;
		m_nXdir[7] = -1;
		m_nYdir[0] = 0;
		m_nYdir[1] = -1;
		m_nYdir[2] = 0;
		m_nYdir[3] = 1;
		m_nYdir[4] = 1;
		m_nYdir[5] = -1;
		m_nYdir[6] = -1;
		m_nYdir[7] = 1;


		// collect the inner border points of the mask (centre excluded)
		for (ey = -nMask + 1; ey <= nMask - 1; ey++)
			for (ex = -nMask + 1; ex <= nMask - 1; ex++) {
				if (ex == 0 && ey == 0)
					continue;
				m = (ey + nMask) + ((ex + nMask)) * nSize;
				if (MASK[m] == true) {
					bBorder = false;
					for (int i = 0; i < m_nSearchCnt; i++)
						if ((MASK[m + (m_nXdir[i] + (m_nYdir[i] * nSize))] == false))
							bBorder = true;
					if (bBorder) {
						ChkA[MaskLen] = ey;
						ChkB[MaskLen] = ex;
						InMask[m] = true;
						MaskLen++;
					}
				}
			}

		InMask[(nMask - 1) + nMask + nMask * nSize] = false;

		int StartX;
		int StartY;
		int MaskSize = MaskLen - 4;
		int[] MaskX = new int[MaskSize];
		int[] MaskY = new int[MaskSize];
		StartX = nMask - 1;
		StartY = 0;
		MaskX[0] = StartX;
		MaskY[0] = StartY;

		// trace the border into an ordered list, following the 4-connected neighbours
		boolean bNextMarkerFound = true;
		int MaskLength = 1;
		int CurX = StartX;
		int CurY = StartY;

		while (bNextMarkerFound) {
			if (bNextMarkerFound) {
				for (m = 0; m < 4; m++) {
					if (InMask[CurX + m_nXdir[m] + (nMask) + ((CurY + m_nYdir[m] + (nMask))) * nSize] == true) {
						CurX += m_nXdir[m];
						CurY += m_nYdir[m];
						InMask[CurX + nMask + (CurY + nMask) * nSize] = false;
						MaskX[MaskLength] = CurX;
						MaskY[MaskLength] = CurY;
						MaskLength++;
						bNextMarkerFound = true;
						break;
					} else {
						bNextMarkerFound = false;
					}
				}
			}
		}

		// Input Image Data Extract
		int[] tmpWorkBuff = new int[width*height];
		System.arraycopy(dstData, 0, tmpWorkBuff, 0, dstData.length);


		// Extract stencil
		int val1, val2;
		int total, cnt;
		int Xwid, Yhei, X, Y;

		for (Yhei = 0; Yhei < height; Yhei++)
			for (Xwid = 0; Xwid < width; Xwid++) {
				val1 = tmpWorkBuff[Xwid + Yhei * width];
				total = 0;
				cnt = 0;
				for (m = 0; m < MaskLen; m++) {
					X = ChkA[m] + Xwid;
					Y = ChkB[m] + Yhei;

					if (X >= 0 && X < width && Y >= 0 && Y < height) {
						val2 = tmpWorkBuff[X + Y * width];
						cnt++;
						if (val2 != 0) val2 = val1 - val2;
						// Example with Th1 = 5: centre 80 and ring value 77 give 3, which is
						// dropped; ring value 70 gives 10, which is kept.
						if (val2 < m_nKeratinTh1) val2 = 0;

						total = total + val2;
					}
				}

				total = total / cnt;
				if (total > 255) total = 255;
				// Example with Th2 = 20: an average of 15 becomes 0, while 25 is written as 25.
				if (total < m_nKeratinTh2) total = 0;
				dstData[Xwid + Yhei * width] = total;
			}
	}

	/**
	 * Handles dark pixels (below 70) using the ring of radius nMask. nMask must be at least 2: for
	 * 1 the border list is empty and MaskX[0] is out of range.
	 */
	private void makeHairImage(int[] dstData, int width, int height, int nMask) {
		int nSize = nMask*2+1;
		double gdist = 0.0;

		boolean[] MASK = new boolean[nSize * nSize];
		boolean[] InMask = new boolean[nSize * nSize];

		// circular mask of radius nMask
		for (int ey = -nMask; ey <= nMask; ey++) {
			for (int ex = -nMask; ex <= nMask; ex++) {
				gdist = Math.sqrt((double) (ex * ex + ey * ey));
				if (gdist <= nMask) {
					MASK[(ey + nMask) + (ex + nMask) * nSize] = true;
				} else {
					MASK[(ey + nMask) + (ex + nMask) * nSize] = false;
				}

				InMask[(ey + nMask) + (ex + nMask) * nSize] = false;
			}
		}

		int m;
		//Area Mask
		int MaskLen = 0;
		int[] ChkA = new int[nSize * nSize];
		int[] ChkB = new int[nSize * nSize];

		boolean bBorder;
		ChkA[MaskLen] = nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;
		ChkA[MaskLen] = -nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;
		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = nMask;

		MaskLen++;
		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = -nMask;

		MaskLen++;

		 int m_nSearchCnt = 8;
		int[] m_nXdir = new int[m_nSearchCnt];
		int[] m_nYdir = new int[m_nSearchCnt];
		m_nXdir[0] = -1;
		m_nXdir[1] = 0;
		m_nXdir[2] = 1;
		m_nXdir[3] = 0;
		m_nXdir[4] = 1;
		m_nXdir[5] = 1;
		m_nXdir[6] = -1;
		m_nXdir[7] = -1;
		m_nYdir[0] = 0;
		m_nYdir[1] = -1;
		m_nYdir[2] = 0;
		m_nYdir[3] = 1;
		m_nYdir[4] = 1;
		m_nYdir[5] = -1;
		m_nYdir[6] = -1;
		m_nYdir[7] = 1;

		// collect the inner border points of the mask (centre excluded)
		for (int ey = -nMask + 1; ey <= nMask - 1; ey++) {
			for (int ex = -nMask + 1; ex <= nMask - 1; ex++) {
				if (ex == 0 && ey == 0) continue;
				m = (ey + nMask) + ((ex + nMask)) * nSize;
				if (MASK[m] == true) {
					bBorder = false;
					for (int i = 0; i < m_nSearchCnt; i++) {
						if ((MASK[m + (m_nXdir[i] + (m_nYdir[i] * nSize))] == false)) {
							bBorder = true;
						}
					}
					if (bBorder) {
						ChkA[MaskLen] = ey;
						ChkB[MaskLen] = ex;
						InMask[m] = true;
						MaskLen++;
					}
				}
			}
		}

		InMask[(nMask - 1) + nMask + nMask * nSize] = false;

		int StartX;
		int StartY;
		int MaskSize = MaskLen - 4;
		int[] MaskX = new int[MaskSize];
		int[] MaskY = new int[MaskSize];
		StartX = nMask - 1;
		StartY = 0;
		MaskX[0] = StartX;
		MaskY[0] = StartY;

		// trace the border into an ordered list, following the 4-connected neighbours
		int CurX = StartX;
		int CurY = StartY;
		boolean bNextMarkerFound = true;
		int MaskLength = 1;
		while (bNextMarkerFound) {
			if (bNextMarkerFound) {
				for (m = 0; m < 4; m++) {
					if (InMask[CurX + m_nXdir[m] + (nMask) + ((CurY + m_nYdir[m] + (nMask))) * nSize] == true) {
						CurX += m_nXdir[m];
						CurY += m_nYdir[m];
						InMask[CurX + nMask + (CurY + nMask) * nSize] = false;
						MaskX[MaskLength] = CurX;
						MaskY[MaskLength] = CurY;
						MaskLength++;
						bNextMarkerFound = true;
						break;
					} else {
						bNextMarkerFound = false;
					}
				}
			}
		}

	// Input Image Data Extract
	int[] tmpWorkBuff = new int[width*height];
	System.arraycopy(dstData, 0, tmpWorkBuff, 0, dstData.length);

	// Extract stencil
	int val1, val2;
	int total;
	int Xwid, Yhei, X, Y;
	int cnt;
	for (Yhei = 0; Yhei < height; Yhei++) {
		for (Xwid = 0; Xwid < width; Xwid++) {
			val1 = tmpWorkBuff[Xwid + Yhei * width];

			// Pixels of 70 or more are always written as 0.
			if (val1 < 70) { // hair threshold
				total = 0;
				cnt = 0;
				// Uses every second ring entry: extremes 0 and 2, then alternate border points in
				// scan order.
				for (m = 0; m < MaskLen; m += 2) {
					X = ChkA[m] + Xwid;
					Y = ChkB[m] + Yhei;

					if (X >= 0 && X < width && Y >= 0 && Y < height) {
						val2 = tmpWorkBuff[X + Y * width];
						// A positive value means the ring pixel is brighter than the centre. Only
						// non-negative differences are counted and averaged.
						val2 = val2 - val1;

						if (val2 >= 0) {
							cnt++;

							total += val2;
						}
					}
			}

				// cnt is 0 when no ring point lies in the image or none is at least as bright. The
				// pixel then gets total 0. Example: an average of 60 becomes 300.
				total = (cnt == 0) ? 0 : total / cnt;
				total = 5*total;

				if (total < 255) {
					dstData[Xwid + Yhei * width] = 255;
				} else {
					dstData[Xwid + Yhei * width] = total;
				}
			} else {
				dstData[Xwid + Yhei * width] = 0;
			}
		}
	}
}


	/**
	 * Radius-15 ring average like makeHbImage, but applied to every pixel and scaled by 5 into the
	 * 0-255 output.
	 */
	private void makeUVImage(int[] dstData, int width, int height) {
		int ex, ey;
		int nMask = 15;
		int nSize = nMask*2+1;
		double gdist;

		boolean[] MASK = new boolean[nSize * nSize];
		boolean[] InMask = new boolean[nSize * nSize];

		// circular mask of radius nMask
		for (ey = -nMask; ey <= nMask; ey++)
			for (ex = -nMask; ex <= nMask; ex++) {
				gdist = Math.sqrt((double) (ex * ex + ey * ey));
				if (gdist <= nMask)
					MASK[ey + nMask + (ex + nMask)*nSize] = true;
				else
					MASK[ey + nMask + (ex + nMask)*nSize] = false;
				InMask[ey + nMask + (ex + nMask)*nSize] = false;
			}

		int MaskLen = 0;
		int[] ChkA = new int[nSize * nSize];
		int[] ChkB = new int[nSize * nSize];
		int m;
		boolean bBorder;

		ChkA[MaskLen] = nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = -nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = nMask;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = -nMask;

		MaskLen++;

		 int m_nSearchCnt = 8;
		int[] m_nXdir = new int[m_nSearchCnt];
		int[] m_nYdir = new int[m_nSearchCnt];
		m_nXdir[0] = -1;
		m_nXdir[1] = 0;
		m_nXdir[2] = 1;
		m_nXdir[3] = 0;
		m_nXdir[4] = 1;
		m_nXdir[5] = 1;
		m_nXdir[6] = -1;
		m_nXdir[7] = -1;
		m_nYdir[0] = 0;
		m_nYdir[1] = -1;
		m_nYdir[2] = 0;
		m_nYdir[3] = 1;
		m_nYdir[4] = 1;
		m_nYdir[5] = -1;
		m_nYdir[6] = -1;
		m_nYdir[7] = 1;

		// collect the inner border points of the mask (centre excluded)
		for (ey = -nMask + 1; ey <= nMask - 1; ey++)
			for (ex = -nMask + 1; ex <= nMask - 1; ex++) {
				if (ex == 0 && ey == 0) {
					continue;
				}
				m = (ey + nMask) + ((ex + nMask)) * nSize;
				if (MASK[m] == true) {
					bBorder = false;
					for (int i = 0; i < m_nSearchCnt; i++) {
						if ((MASK[m + (m_nXdir[i] +
								(m_nYdir[i] * nSize))] == false)) {
							bBorder = true;
						}
					}
					if (bBorder) {
						ChkA[MaskLen] = ey;
						ChkB[MaskLen] = ex;
						InMask[m] = true;
						MaskLen++;
					}
				}
			}

		InMask[(nMask - 1) + nMask + nMask*nSize] = false;

		int StartX;
		int StartY;
		int MaskSize = MaskLen - 4 ;

		int[] MaskX = new int[MaskSize];
		int[] MaskY = new int[MaskSize];

		StartX = nMask - 1;
		StartY = 0;
		MaskX[0] = StartX;
		MaskY[0] = StartY;

		int CurX = StartX;
		int CurY = StartY;

		// trace the border into an ordered list, following the 4-connected neighbours
		boolean bNextMarkerFound = true;
		int MaskLength = 1;

		while (bNextMarkerFound)
			if (bNextMarkerFound) {
				for (m = 0; m < 4; m++) {
					if (InMask[CurX + m_nXdir[m] + (nMask) + ((CurY +
							m_nYdir[m] + (nMask)))*nSize] == true)
					{
						CurX += m_nXdir[m];
						CurY += m_nYdir[m];
						InMask[CurX + nMask + (CurY + nMask) * nSize] = false;
						MaskX[MaskLength] = CurX;
						MaskY[MaskLength] = CurY;
						MaskLength++;
						bNextMarkerFound = true;
						break;
					} else
						bNextMarkerFound = false;
				}
			}

		// Copy of the input image
		int[] tmpWorkBuff = new int[width*height];
		System.arraycopy(dstData, 0, tmpWorkBuff, 0, dstData.length);


		// Extract stencil
		int val1, val2;
		int total, cnt, total1, cnt1;
		int Xwid, Yhei, X, Y;

		for (Yhei = 0; Yhei < height; Yhei++)
			for (Xwid = 0; Xwid < width; Xwid++) {
				val1 = tmpWorkBuff[Xwid + Yhei * width];

				total = 0;
				cnt = 0;
				total1 = 0;
				cnt1 = 0;

				for (m = 0; m < MaskLen; m++) {
					X = ChkA[m] + Xwid;
					Y = ChkB[m] + Yhei;

					if (X >= 0 && X < width && Y >= 0 && Y < height) {
						val2 = tmpWorkBuff[X + Y*width];

						cnt++;
						if (val2 != 0)
							val2 = val1 - val2;
						if (val2 < 5) {
							val2 = 0;
						} else {
							cnt1++;
						}

						total = total + val2;
					}
				}

				// total1 is computed from the same sum, averaged over only the differences of 5 or
				// more.
				if (cnt1 != 0)
					total1 = total/cnt1;
				total = total/cnt;

				if (total > 255)
					total = 255;
				// The average is clamped to 255 before scaling, so the product is at most 1275.
				// Example: 40 becomes 200, and 60 becomes 300, which is written as 255.
				total = 5*total;			// UV Ratio

				if(total > 255) {
					dstData[Xwid + Yhei * width] = 255;
				} else {
					dstData[Xwid + Yhei * width] = total;
				}
			}
	}
	
	
	/**
	 * Same as makeUVImage, but with a caller-given radius and half the ring samples. nMask must be
	 * at least 2 for the border list to be non-empty.
	 */
	private void makeUVImage2(int[] dstData, int width, int height, int nMask) {
		int ex, ey;		
		int nSize = nMask*2+1;
		double gdist = 0.0;

		boolean[] MASK = new boolean[nSize * nSize];
		boolean[] InMask = new boolean[nSize * nSize];

		// circular mask of radius nMask
		for (ey = -nMask; ey <= nMask; ey++)
			for (ex = -nMask; ex <= nMask; ex++) {
				gdist = Math.sqrt((double) (ex * ex + ey * ey));  // x*x + y*y
				if (gdist <= nMask)
					MASK[ey + nMask + (ex + nMask)*nSize] = true;
				else
					MASK[ey + nMask + (ex + nMask)*nSize] = false;
				InMask[ey + nMask + (ex + nMask)*nSize] = false;
			}
		
		int MaskLen = 0;
		int[] ChkA = new int[nSize * nSize];
		int[] ChkB = new int[nSize * nSize];
		int m;
		boolean bBorder;

		ChkA[MaskLen] = nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = -nMask;
		ChkB[MaskLen] = 0;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = nMask;

		MaskLen++;

		ChkA[MaskLen] = 0;
		ChkB[MaskLen] = -nMask;

		MaskLen++;

		int m_nSearchCnt = 8;
		int[] m_nXdir = new int[m_nSearchCnt];
		int[] m_nYdir = new int[m_nSearchCnt];
		m_nXdir[0] = -1;
		m_nXdir[1] = 0;
		m_nXdir[2] = 1;
		m_nXdir[3] = 0;
		m_nXdir[4] = 1;
		m_nXdir[5] = 1;
		m_nXdir[6] = -1;
		m_nXdir[7] = -1;
		m_nYdir[0] = 0;
		m_nYdir[1] = -1;
		m_nYdir[2] = 0;
		m_nYdir[3] = 1;
		m_nYdir[4] = 1;
		m_nYdir[5] = -1;
		m_nYdir[6] = -1;
		m_nYdir[7] = 1;
		
		// collect the inner border points of the mask (centre excluded)
		for (ey = -nMask + 1; ey <= nMask - 1; ey++)
			for (ex = -nMask + 1; ex <= nMask - 1; ex++) {
				if (ex == 0 && ey == 0) {
					continue;
				}
				m = (ey + nMask) + ((ex + nMask)) * nSize;
				if (MASK[m] == true) {
					bBorder = false;
					for (int i = 0; i < m_nSearchCnt; i++) {
						if ((MASK[m + (m_nXdir[i] +
								(m_nYdir[i] * nSize))] == false)) {
							bBorder = true;
						}
					}
					if (bBorder) {
						ChkA[MaskLen] = ey;
						ChkB[MaskLen] = ex;
						InMask[m] = true;
						MaskLen++;
					}
				}
			}

		InMask[(nMask - 1) + nMask + nMask*nSize] = false;

		int StartX;
		int StartY;
		int MaskSize = MaskLen - 4 ;

		int[] MaskX = new int[MaskSize];
		int[] MaskY = new int[MaskSize];

		StartX = nMask - 1;
		StartY = 0;
		MaskX[0] = StartX;
		MaskY[0] = StartY;

		int CurX = StartX;
		int CurY = StartY;

		// trace the border into an ordered list, following the 4-connected neighbours
		boolean bNextMarkerFound = true;
		int MaskLength = 1;

		while (bNextMarkerFound)
			if (bNextMarkerFound) {
				for (m = 0; m < 4; m++) {
					if (InMask[CurX + m_nXdir[m] + (nMask) + ((CurY +
							m_nYdir[m] + (nMask)))*nSize] == true)
					{
						CurX += m_nXdir[m];
						CurY += m_nYdir[m];
						InMask[CurX + nMask + (CurY + nMask) * nSize] = false;
						MaskX[MaskLength] = CurX;
						MaskY[MaskLength] = CurY;
						MaskLength++;
						bNextMarkerFound = true;
						break;
					} else
						bNextMarkerFound = false;
				}
			}
		
		// Copy of the input image
		int[] tmpWorkBuff = new int[width*height];
		System.arraycopy(dstData, 0, tmpWorkBuff, 0, dstData.length);


		// Extract stencil
		int val1, val2;
		int total, cnt, total1, cnt1;
		int Xwid, Yhei, X, Y;

		for (Yhei = 0; Yhei < height; Yhei++)
			for (Xwid = 0; Xwid < width; Xwid++) {
				val1 = tmpWorkBuff[Xwid + Yhei * width];

				total = 0;
				cnt = 0;
				total1 = 0;
				cnt1 = 0;

				// Every second entry is sampled, so cnt is roughly half the ring length for
				// interior pixels.
				for (m = 0; m < MaskLen; m += 2) {
					X = ChkA[m] + Xwid;
					Y = ChkB[m] + Yhei;

					if (X >= 0 && X < width && Y >= 0 && Y < height) {
						val2 = tmpWorkBuff[X + Y*width];

						cnt++;
						if (val2 != 0)
							val2 = val1 - val2;
						if (val2 < 5) {
							val2 = 0;
						} else {
							cnt1++;
						}

						total = total + val2;
					}
				}

				if (cnt1 != 0)
					total1 = total/cnt1;
				total = total/cnt;

				if (total > 255)
					total = 255;
				total = 5*total;
				if(total > 255) {
					dstData[Xwid + Yhei * width] = 255;
				} else {
					dstData[Xwid + Yhei * width] = total;
				}
			}
	} 
}
