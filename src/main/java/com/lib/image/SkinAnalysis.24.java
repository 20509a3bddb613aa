package com.lib.image;

public class SkinAnalysis {
	public SkinLevel.OEMMODE mnOEMMode;

	private int m_nTWhite = 100;
	private int m_nTRed = 100;
	private int m_nSize = 20;

	private int m_nHairLThr = 50;
	private int m_nHairGThr = 70;

	public SkinLevel m_SLevelTexture;
	public SkinLevel m_SLevelAcne;	
	
	/**
	 * Differs from the next field only in letter case. StartHairdensity2 always writes this one.
	 */
	public SkinLevel m_SLevelHairDensity;
	public SkinLevel m_SLevelHairdensity;

	ImageProcessing mimgpro;

	public String m_sHairdensity;

	/**
	 * Returns a copy of image with strong texture edges drawn in gray and sets m_SLevelTexture to
	 * the mean edge strength. pUVimg is touched only when bForehead is true.
	 */
	private Image StartRoughness(Image image, boolean bForehead, final Image pUVimg)
	{
		int t;
		int i, j;
		int ii, jj;
		int w, h;

		w = image.mWidth;
		h = image.mHeight;
		int[] n;
		int sum = 0;
		int x, y;

		Image grayOrg = new Image(w, h, true);
		mimgpro.RGBToGray(image, grayOrg);

		short[] pGray = grayOrg.mpGray;

		int[][] n2 = new int[3][3];
		int area = w * h;
		int wight = 0;
		int[] gry = new int[area];
		n= new int[area];		
		
		n2[0][0] = 1; 
		n2[1][0] = 2; 
		n2[2][0] = 1; 
		
		n2[0][1] = 2; 
		n2[1][1] = 4; 
		n2[2][1] = 2; 
		
		n2[0][2] = 1; 
		n2[1][2] = 2; 
		n2[2][2] = 1; 

		// 3x3 weighted smoothing of the gray image
		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				sum = 0;
				wight = 0;
				for (ii = -1; ii <= 1; ii++) {
					for (jj = -1; jj <= 1; jj++) {
						// Out-of-range taps are skipped and the sum is divided by the weights
						// actually used, so border pixels stay normalized. The centre tap is
						// always in range, so wight is never zero.
						if((j+ii < 0) || (i+jj < 0)) continue;
						if((j+ii >= w) || (i+jj >= h)) continue;
						wight += n2[ii+1][jj+1];
						sum += n2[ii+1][jj+1] * pGray[j+ii+(i+jj) * w];
					}
				}

				gry[i * w + j] = sum / wight;
			}
		}

		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				n[i * w + j] = pGray[i * w + j] - gry[i * w + j]/9;
			}
		}
		
		// local deviation of the high-pass image
		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				sum = 0;
				wight = 0;
				for (ii = -1; ii <= 1; ii++) {
					for (jj = -1; jj <= 1; jj++) {
						if((j+ii < 0) || (i+jj < 0)) continue;
						if((j+ii >= w) || (i+jj >= h)) continue;
						wight += n2[ii+1][jj+1];
						sum += n2[ii+1][jj+1] * n[j+ii+(i+jj) * w];
					}
				}

				// A negative weighted sum makes Math.sqrt return NaN, which the int cast turns
				// into 0, so the next step writes 0 for that pixel.
				gry[i * w + j] = (int)Math.sqrt((double)sum / (double)wight);
			}
		}		

		// normalize the high-pass value by its local deviation
		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				if (gry[i * w + j] > 0)
					t = (int)(((double)n[i * w + j] / (double)gry[i * w + j]) * 15);
				else
					t = 0;
				// Only the upper end is capped. Negative results are stored as they are and read
				// back below as t + 256.
				if(t > 255) t = 255;

				pGray[i * w + j] = (short)t;
			}
		}

		// (int)Math.sqrt(450) is 21, and integer halving gives 10, so diagonal samples sit about
		// 14 pixels away, close to the 15 of the axis samples.
		int diag = (int) Math.sqrt(450) / 2;
		int dx[] = {0, 15, 0, -15, diag, diag, -diag, -diag};
		int dy[] = {-15, 0, 15, 0, -diag, diag, diag, -diag};

		int skin;
		int md;
		int l;
		int ll;
		int k;

		// replace dark pixels that have few darker neighbours by the mean of the brighter ones
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				skin = pGray[x + y * w];

				if(skin < 200)
				{
					md = 0;
					l = 0;
					ll = 0;

					for(k=0;k<8;k++)
					{
						if((x + dx[k] < 0) || (x + dx[k] >= w)) continue;
						if((y + dy[k] < 0) || (y + dy[k] >= h)) continue;

						t = pGray[x + dx[k] + (y + dy[k]) * w];
						if(t < 0) t = t + 256;

						if(skin + 15 > t)
						{
							md++;
						}
						else
						{
							l = l + t;
							ll++;
						}
					}
					if(md <= 2)
					{
						// Needs at least one brighter sample inside the image. With none, ll is 0
						// and the integer division throws ArithmeticException.
						pGray[x + y * w] = (short)(l / ll);
					}
				}
			}
		}

		// clamp to the range 30..195
		for(i=0;i<area;i++)
		{
			// Worked numbers: 250 becomes 195, 10 becomes 30, and a stored -5 is read as 251 and
			// becomes 195.
			t = pGray[i];
			if(t < 0) t = t + 256;
			t = t + 60;
			if(t > 255) t = 255;
			t = t - 60;
			t = t - 30;
			if(t < 0) t = 0;

			gry[i] = t + 30;
		}

		// Weights sum to 571 in the interior. Edges again divide by the taps used.
		int[][] n3 = new int[5][5];

		n3[0][0] = 2;  n3[1][0] = 7;  n3[2][0] = 12; n3[3][0] = 7;  n3[4][0] = 2;
		n3[0][1] = 7;  n3[1][1] = 31; n3[2][1] = 52; n3[3][1] = 31; n3[4][1] = 7;
		n3[0][2] = 12; n3[1][2] = 52; n3[2][2] = 127; n3[3][2] = 52; n3[4][2] = 12;
		n3[0][3] = 7;  n3[1][3] = 31; n3[2][3] = 52; n3[3][3] = 31; n3[4][3] = 7;
		n3[0][4] = 2;  n3[1][4] = 7;  n3[2][4] = 12; n3[3][4] = 7;  n3[4][4] = 2;

		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				sum = 0;
				wight = 0;
				for (ii = -2; ii <= 2; ii++) {
					for (jj = -2; jj <= 2; jj++) {
						if((j+ii < 0) || (i+jj < 0)) continue;
						if((j+ii >= w) || (i+jj >= h)) continue;
						
						wight += n3[ii+2][jj+2];
						sum += n3[ii+2][jj+2] * gry[j+ii+(i+jj) * w];
					}
				}
				pGray[i * w + j] = (short)(sum / wight);
			}
		}

		Image copyImage = new Image(w, h, false);
		
		copyImage.CopyFrom(image);

		int[] RGB = copyImage.mpRGB;

		int[][] filter1 = new int[3][3];
		int[][] filter2 = new int[3][3];
		
		filter1[0][0] = -1; filter1[1][0] = 0; filter1[2][0] = 1;
		filter1[0][1] = -2; filter1[1][1] = 0; filter1[2][1] = 2;
		filter1[0][2] = -1; filter1[1][2] = 0; filter1[2][2] = 1;

		filter2[0][0] = -1; filter2[1][0] = -2; filter2[2][0] = -1;
		filter2[0][1] =  0; filter2[1][1] =  0; filter2[2][1] =  0;
		filter2[0][2] =  1; filter2[1][2] =  2; filter2[2][2] =  1;

		int halfW = w / 2;
		int result = 0;
		int gx, gy, mag, c;
		short g;

		// Sobel edge magnitude; strong edges are marked in the result image
		for (i = 0; i < h; i++) {
			for (j = 0; j < w; j++) {
				gx = 0;
				gy = 0;
				for (ii = -1; ii <= 1; ii++) {
					for (jj = -1; jj <= 1; jj++) {
						if((j+ii < 0) || (i+jj < 0)) continue;
						if((j+ii >= w) || (i+jj >= h)) continue;

						g = pGray[j+ii+(i+jj) * w];
						gx += filter1[ii+1][jj+1] * g;
						gy += g * filter2[ii+1][jj+1];
					}
				}

				mag = (int)Math.sqrt(gx * gx + gy * gy);
				if(mag > 255) mag = 255;

				if(mag > 20) {
					result += mag;
					// Stronger edges are drawn darker: mag 21 gives gray 118, mag 255 gives 1.
					c = 128 - mag / 2;
					RGB[i * w + j] = Image.GetRGBValue(c, c, c);
					if(bForehead) {
						// Each UV pixel covers a 2x2 block here, so it can drop by up to 16 in one
						// call. No lower bound is applied.
						pUVimg.mpGray[j / 2 + i / 2 * halfW] -= 4;
					}
				}
			}
		}

		// Averaged over every pixel, not only the marked ones.
		m_SLevelTexture.SetCurrentValue((double)result / area);

		return copyImage;
	}

	/**
	 * Overwrites pImg's own pixels with 0 where gray is below 70 and -1 (all bits set) elsewhere,
	 * and returns pImg itself. The value is dark pixels per thousand: 500 of 100000 gives 5.0.
	 */
	public Image StartHairdensity(Image pImg) {
		Image v = new Image();
		v.CreateImage(pImg.mWidth, pImg.mHeight, true);
		mimgpro.RGBToGray(pImg, v);

		short []pg = v.mpGray;
		int []pr = pImg.mpRGB;

		int i;
		double ld;

		double result;
		ld = 0;

		for (i = 0; i < pImg.mArea; i++) {
			if (pg[i] < 70) {
				pr[i] = 0;
				ld += 1;
			} else {
				pr[i] = -1;
			}
		}
		result = ld * 1000 / pImg.mArea;

		// The OEM mode decides which level receives the value. Only the non-SMARTA path also fills
		// m_sHairdensity.
		if (mnOEMMode == SkinLevel.OEMMODE.SMARTA) {
			m_SLevelHairDensity.SetCurrentValue(result);	
		} else {
			m_sHairdensity = GetSimpleDouble(String.valueOf(result));
			m_SLevelHairdensity.SetCurrentValue(result);
		}

		return pImg;
	}

	/**
	 * nRadius is stored as m_nHairLThr before detection runs. The result is hair pixels per
	 * thousand.
	 */
	private Image StartHairdensity2(Image pImg, int nRadius) {
		int w = pImg.mWidth;
		int h = pImg.mHeight;

		boolean[] val = new boolean[w * h];

		m_nHairLThr = nRadius;
		m_nHairGThr = 70;

		doHairDetection(pImg, val);

		Image ret = new Image();
		ret.CopyFrom(pImg);

		int sum = 0;
		for (int i = 0; i < w * h; i++) {
			if (val[i]) {
				ret.mpRGB[i] = 0;
				sum++;
			} else
				ret.mpRGB[i] = -1;
		}

		double result = (double) sum * 1000.0d / pImg.mArea;

		m_SLevelHairDensity.SetCurrentValue(result);

		return ret;
	}

	/**
	 * Acne score from round bright blobs of at least 21 pixels. Accepted blobs are painted into
	 * the returned copy.
	 */
	private Image StartSkinUV2(Image pImg) {
		Image ret = null;

		int w = pImg.mWidth;
		int h = pImg.mHeight;
		ret = new Image();
		ret.CopyFrom(pImg);

		int[] pr = pImg.mpRGB;
		int[] pr3 = ret.mpRGB;
		int i, k;
		int x, y, sx, sy;
		int SP, SREC;
		int R, G, B;
		int ii, pp;

		int[] pr2 = new int[w * h];
		for (i = 0; i < w * h; i++) {
			pp = pr[i];
			R = pp >> 16 & 0xff;
			G = pp >> 8 & 0xff;
			B = pp & 0xff;

			// BT.601 luma weights.
			pr2[i] = (int) (R * 0.299 + G * 0.587 + B * 0.114);
		}

		makeUVImage(pr2, w, h);


		int[] pmask = new int[w * h];

		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				ii = x + y * w;
				if (pr2[ii] > 100) {
					pmask[ii] = 0;
				} else {
					pmask[ii] = -1;
				}
			}
		}

		int o;

		int[] search1dx = { -1, 0, 1, 0, 1, 1, -1, -1 };
		int[] search1dy = { 0, -1, 0, 1, 1, -1, -1, 1 };

		// circular queue of blob pixel coordinates
		int[] GPArray = new int[(int) (0.5 * w * h)];
		int[] SPArray = new int[(int) (0.5 * w * h)];
		// histogram of pixel distances from the blob centre
		int[] SPArray2 = new int[30];
		int GP = 0;
		int fill = 1;
		double tresult = 0;

		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				ii = x + y * w;
				if (pmask[ii] == 0) {

					// Labels start at 1, so they never collide with 0 (unvisited candidate) or -1
					// (excluded).
					pmask[x + y * w] = fill;
					GPArray[GP] = x;
					SPArray[GP] = y;

					int count = 1;
					SP = 0;
					// A one-slot queue wraps its write index to 0 at once.
					if (1 == GPArray.length)
						SREC = 0;
					else
						SREC = 1;

					// flood fill of the blob over 8 neighbours
					boolean bloop = true;
					while (bloop) {
						sx = GPArray[SP];
						sy = SPArray[SP];
						SP++;
						if (SP == GPArray.length)
							SP = 0;

						for (k = 0; k < 8; k++) {
							if (search1dx[k] + sx < 0)
								continue;
							if (search1dx[k] + sx >= w)
								continue;
							if (search1dy[k] + sy < 0)
								continue;
							if (search1dy[k] + sy >= h)
								continue;

							if (pmask[(search1dx[k] + sx) + (sy + search1dy[k])
									* w] == 0) {

								pmask[(search1dx[k] + sx) + (sy + search1dy[k])
										* w] = fill;
								GPArray[SREC] = (search1dx[k] + sx);
								SPArray[SREC] = (sy + search1dy[k]);

								SREC++;
								count++;

								if (SREC == GPArray.length)
									SREC = 0;
							}
						}
						if (SP == SREC)
							bloop = false;
					}

					if (count > 20) {

						for (i = 0; i < 30; i++)
							SPArray2[i] = 0;

						int topx = 0;
						int topy = 0;
						// While the queue has not wrapped, slots 0..SREC-1 hold exactly the blob,
						// and their mean is its centre.
						for (k = 0; k < SREC; k++) {
							topx += GPArray[k];
							topy += SPArray[k];
						}

						int topcir = topx / SREC;
						int topcir2 = topy / SREC;

						int maxtd = 0;
						boolean bnot = false;
						boolean bcircle = true;

						// a blob counts only if it is roughly round
						for (k = 0; k < SREC; k++) {
							o = calcUDist(GPArray[k], SPArray[k], topcir, topcir2);
							if (o > 15)
								bcircle = false;
							if (o > 29)
								o = 29;
							SPArray2[o] += 1;
							if (maxtd < o)
								maxtd = o;
							// bnot is set once any one-pixel distance ring holds more than 10
							// pixels.
							if (SPArray2[o] > 10)
								bnot = true;
						}

						// A blob reaching past radius 5 is kept only if some ring is that crowded.
						if ((maxtd > 5) && (!bnot))
							bcircle = false;

						if (bcircle) {
							// count^1.3 weights large blobs more than proportionally: 21 pixels
							// add about 52, and 100 pixels add about 398.
							tresult = tresult + Math.pow(count, 1.3);

							for (k = 0; k < SREC; k++) {
								pr3[GPArray[k] + SPArray[k] * w] = Image.GetRGBValue(240, 229, 36);

							}
						}
					}

					fill += 1;
				}
			}
		}
		// Score per 100 image pixels.
		tresult = tresult * 100.0d / (double) (w * h);

		m_SLevelAcne.SetCurrentValue(tresult);

		return ret;
	}

	/**
	 * Like StartSkinUV2, but candidates are bright in filtered luma or in filtered red, blobs join
	 * over 4 neighbours, and any blob over m_nSize pixels counts with no roundness test.
	 */
	private Image StartSkinUV2_C(Image pImg)
	{	
		Image ret = null;		
		int w = pImg.mWidth;
		int h = pImg.mHeight;
		ret = new Image();	
		ret.CopyFrom(pImg);
		
		int[] pr = pImg.mpRGB;
		int[] pr3 = ret.mpRGB;
		int i, k;
		int x, y, sx, sy;
		int SP, SREC;
		int R, G, B;
		int ii, pp;
		
		int[] pr2 = new int[w * h];
		for (i = 0; i < w * h; i++) {
			pp = pr[i];
			R = pp >> 16 & 0xff;
			G = pp >> 8 & 0xff;
			B = pp & 0xff;
			
			pr2[i] = (int) (R * 0.299 + G * 0.587 + B * 0.114);
		}
		
		makeUVImage2(pr2, w, h, 13);
			
		int[] pmask = new int[w * h];
		
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				ii = x + y * w;
				
				if (pr2[ii] > m_nTWhite) { 
					pmask[ii] = 0;
				}
				else {					
					pmask[ii] = -1;
				}
			}			
		}
				
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {		

				ii = x + y * w;
				
				// This reuses pr2 for the red channel, so it must come after the luma mask has
				// been taken.
				pr2[ii] = pr[ii] >> 16 & 0xff;
							
			}
		}

		makeUVImage2(pr2, w, h, 10);
		
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				ii = x + y * w;
				
				// Only adds candidates, so the mask is the union of the luma and red tests.
				if (pr2[ii] > m_nTRed) {
					pmask[ii] = 0;
				}			
			}			
		}
		
		int[] search1dx = { -1, 0, 1, 0, 1, 1, -1, -1 };
		int[] search1dy = { 0, -1, 0, 1, 1, -1, -1, 1 };
		
		// circular queue of blob pixel coordinates
		int[] GPArray = new int[(int) (0.5 * w * h)];
		int[] SPArray = new int[(int) (0.5 * w * h)];

		int GP = 0;
		int fill = 1;
		double tresult = 0;

		boolean bBlob = true;
	
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {						

				if (pmask[x+y*w] == 0){		

					pmask[x + y * w] = fill;		
					
					GPArray[GP] = x;
					SPArray[GP] = y;
	
					int count = 1;				
					SP = 0;
					if (1 == GPArray.length)
						SREC = 0;
					else
						SREC = 1;
	
					bBlob = true;
	
					// flood fill of the blob over 4 neighbours
					while (bBlob) {
						sx = GPArray[SP];
						sy = SPArray[SP];
						SP++;
						
						if (SP == GPArray.length) SP = 0;					
	
						// The first four offsets are the axis neighbours.
						for (k = 0; k < 4; k++) {
							if (search1dx[k] + sx < 0)
								continue;
							if (search1dx[k] + sx >= w)
								continue;
							if (search1dy[k] + sy < 0)
								continue;
							if (search1dy[k] + sy >= h)
								continue;
	
							if (pmask[(search1dx[k] + sx) + (sy + search1dy[k]) * w] == 0) {
															
								pmask[(search1dx[k] + sx) + (sy + search1dy[k]) * w] = fill;
								
								GPArray[SREC] = (search1dx[k] + sx);
								SPArray[SREC] = (sy + search1dy[k]);
	
								SREC++;
								count++;
							
								if (SREC == GPArray.length)
									SREC = 0;
							}
						}
						
						if (SP == SREC) bBlob = false;						
					}
					
					if (count > m_nSize) {
						
						tresult = tresult + Math.pow(count, 1.3);
						
						for (k = 0; k < SREC; k++) {
							int k2 = GPArray[k] + SPArray[k] * w;
							
							pr3[k2] = Image.GetRGBValue(240, 229, 36);
							
						}
					} 
										
					fill += 1;					
				}
			}
		}
		tresult = tresult * 100.0d / (double) (w * h);
		
		m_SLevelAcne.SetCurrentValue(tresult);
		
		return ret;
	}

	private int calcUDist(int x, int y, int x2, int y2) {
		int diffX = x - x2;
		int diffY = y - y2;

		// Euclidean distance rounded to nearest: (3,4) gives 5, and (1,1) gives 1.
		return (int) (Math.sqrt(diffX * diffX + diffY * diffY) + 0.5);
	}

	/**
	 * Chebyshev distance, the larger axis difference: (3,4) gives 4.
	 */
	private int dist(int x, int y, int x2, int y2) {
		int diffX = Math.abs(x - x2);
		int diffY = Math.abs(y - y2);

		int max = diffX > diffY ? Math.abs(x - x2) : Math.abs(y - y2);
		return max;
	}

}
