package com.lib.image;

public class SkinAnalysis {
	private int m_nWrHTh = 40, m_nWrLTh = 20;
	private int m_nWrWidth1 = 20, m_nWrRatio1 =  5, m_nWrWidth2 = 10, m_nWrRatio2 =  2, m_nWrWeight = 0, m_nWrTh = 35;

	public SkinLevel m_SLevelWrinkle;

	/**
	 * Detects wrinkles on a half-size copy of the image, marks them in the returned image
	 * and updates the wrinkle level.
	 */
	private Image StartWrinkle_New_Half(Image aImage, boolean bFlag, Image aOrigin) {
		int w = aImage.mWidth/2;
		int h = aImage.mHeight/2;
		Image bImage = new Image(w, h, false);
		reSize_ColorLinear(aImage, bImage, w, h);
		Image rImage = new Image();
		rImage.CopyFrom(bImage);
		int i, j, k, total = w*h;
		int gray[] = new int[total];
		int sat[] = new int[total];
		int pRGB[] = bImage.mpRGB;

		// Gray image
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			gray[k] = (int)(((pRGB[k]>>16)&0xff)*0.299 + ((pRGB[k]>>8)&0xff)*0.587 + (pRGB[k]&0xff)*0.114);
		}
		
		removeBodyHair5(gray, 3, 5, 200, 5, 2, w, h, true);

		int TH0 = m_nWrHTh, TH1 = m_nWrLTh;
		// HSL saturation and clipped gray levels
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;

			int R = (pRGB[k] >> 16)&0xff;
			int G = (pRGB[k] >> 8)&0xff;
			int B = pRGB[k]&0xff;

			double r = (double)R, g = (double)G, b = (double)B;
			r = r / 255.0; g = g / 255.0; b = b / 255.0;
			double min, max, s, l, temp;
			if(r>b) {
				if(r>g) max = r;
				else max = g;
			}
			else {
				if(b>g) max = b;
				else max = g;
			}
			if(r<b) {
				if(r<g) min = r;
				else min = g;
			}
			else {
				if(b<g) min = b;
				else min = g;
			}
			temp = max + min;
			l = temp/2.0;
			double q;
			// Pure black or pure white gives 0/0 here; the NaN casts to 0 in Java, so such pixels
			// get saturation 0.
			if(l<0.5) q = (max-min)/(max+min);
			else q = (max-min)/(2-max-min);
			s = q;
			// Adding 100, capping at 255 and removing 100 limits saturation to 0..155. For
			// example, s=0.8 gives 204, which is stored as 155.
			sat[k] = 100+(int)(s*255.0);
			if(sat[k]>255) sat[k] = 255;
			sat[k] -= 100;

			// These six steps clamp gray to [TH1, 255-TH0], which is [20, 215] with the defaults.
			// For example, 230 becomes 215 and 5 becomes 20.
			gray[k] += TH0;
			if(gray[k]>255) gray[k]=255;
			gray[k] -= TH0;
			gray[k] -= TH1;
			if(gray[k]<0) gray[k] = 0;
			gray[k] += TH1;
		}

		removeNoise(gray, 3, true, 3, 180, w, h);
		removeNoise(gray, 2, false, 3, 160, w, h);

		makeLocalNormImage(gray, w, h);
		
		int pData[] = new int[total];
		int wData[] = new int[total];
		System.arraycopy(gray, 0, pData, 0, total);
		makeWrinkleImage3(pData, 5, w, h, false);

		removeBodyHair5(sat, 4, 4, 140, 10, 5, w, h, false);

		TH0=m_nWrTh;
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			int A = pData[k];
			// Pixels with saturation 20 or below are cleared in both pData and wData, not just
			// dropped as candidates.
			if(sat[k]>20) {
				if(A>=TH0) wData[k] = A;
				else wData[k] = 0;
			}
			else {
				wData[k] = 0;
				pData[k] = 0;
			}
		}

		// Label the wrinkle candidates and get their line orientations
		int pData1[] = new int[total], pData2[] = new int[total];
		System.arraycopy(wData, 0, pData1, 0, total);
		// From here on, pData2 is read as each pixel's label and pData1 as its orientation. Labels
		// run from 1 to nLabel-1, so every per-label array has nLabel entries.
		int nLabel = postWrinkle5(pData1, pData2, w, h);
		makeLineOrientationImage(pData1, w, h);

		// Orientation histogram per label (6 overlapping 60 degree bins)
		int nOri[][] = new int[6][nLabel];
		int nMOri[] = new int[nLabel];
		int nlTotalOri[] = new int[nLabel];
		int nlEachOri[] = new int[nLabel];

		for(i=0;i<6;i++)
		for(j=0;j<nLabel;j++) nOri[i][j] = 0;
		for(j=1;j<nLabel;j++) nlEachOri[j] = 0;

		boolean bVisited[] = new boolean[total];
		int pLabel[] = new int[total];
		int xPos[] = new int[total];
		int yPos[] = new int[total];
		for(i=0;i<h;i++)
			for(j=0;j<w;j++) {
				k = i*w+j;
				if(wData[k]!=0) pLabel[k] = 0;
				else pLabel[k] = -1;
				int lb = pData2[k], orien = pData1[k];
				if(lb>0) {
					// Bin m covers [m*30, (m+2)*30), so each orientation lands in two bins. Bin 5
					// covers [150, 210), so orientations under 30 are shifted by 180 only for that
					// last bin. For example, 10 counts in bin 0 and, as 190, in bin 5.
					for(int m=0;m<6;m++) {
						if(m==5) {
							if(orien<30) orien+=180;
						}
						if(orien>=m*30 && orien<(m+2)*30) nOri[m][lb]++;
					}
					nlEachOri[lb]++;
					pLabel[k] = lb;
				}
				// Every pixel starts as true. The fill below sets false once a pixel is enqueued,
				// so each pixel enters xPos/yPos at most once and the queue never exceeds total.
				bVisited[k] = true;
			}

		// The dominant bin is the first one with the highest count, so ties go to the lower bin.
		for(k=1;k<nLabel;k++) if(nlEachOri[k]!=0) {
			int max = nOri[0][k];
			nMOri[k] = 0;
			for(int m=1;m<6;m++)
				if(max<nOri[m][k]) {
					max = nOri[m][k];
					nMOri[k] = m;
				}
		}

		// Grow each label over the connected candidate pixels (breadth-first)
		int nDx[] = {-1, 0, 1, 0, 1, 1, -1, -1};
		int nDy[] = {0, -1, 0, 1, 1, -1, -1, 1};
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			// pLabel is -1 for background and 0 for an unlabeled candidate. The first label
			// reached in raster order takes over every connected candidate, including pixels that
			// carried other labels.
			if(pLabel[k]>0&&bVisited[k]) {
				bVisited[k]=false;
				int nLa = pLabel[k];
				xPos[0] = j;
				yPos[0] = i;
				int nCount = 0,nAct = 1;
				boolean bContinue = true;
				while(bContinue) {
					int cx = xPos[nCount], cy = yPos[nCount];
					nCount++;

					for(int m=0;m<8;m++) {
						if(cx+nDx[m]>=0&&cx+nDx[m]<w&&cy+nDy[m]>=0&&cy+nDy[m]<h) {
							int nTot = (cx+nDx[m])+(cy+nDy[m])*w;
							if(pData2[nTot]>0) pData2[nTot] = nLa;
							if(pLabel[nTot]==0) {
								pLabel[nTot] = nLa;
								xPos[nAct] = cx+nDx[m];
								yPos[nAct] = cy+nDy[m];
								nAct++;
								bVisited[nTot] = false;
							}
							else if(pLabel[nTot]>0&&bVisited[nTot]) {
								pLabel[nTot]=nLa;
								bVisited[nTot]=false;
								xPos[nAct] = nDx[m]+cx;
								yPos[nAct] = nDy[m]+cy;
								nAct++;
							}
						}
					}
					// The fill ends when every enqueued pixel has been expanded.
					if(nCount==nAct) bContinue = false;
				}
			}
		}

		CLabelInfo pLabelInfo[] = new CLabelInfo[nLabel];
		for(k=0;k<nLabel;k++) pLabelInfo[k] = new CLabelInfo();

		// Label sizes and orientation sums within the dominant bin
		for(k=0;k<nLabel;k++) nlTotalOri[k]=nlEachOri[k]=0;
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			if(pLabel[k]>0) pLabelInfo[pLabel[k]].size++;

			int lb = pData2[k], orien = pData1[k];
			if(lb>0) {
				if(nMOri[lb]==5) {
					if(orien<30) orien+=180;
				}
				// Only orientations inside the dominant bin go into the mean.
				if(orien>=nMOri[lb]*30 && orien<(nMOri[lb]+2)*30) {
					nlTotalOri[lb] += orien;
					nlEachOri[lb]++;
				}
			}
		}

		int xMin[] = new int[nLabel], yMin[] = new int[nLabel], xMax[] = new int[nLabel], yMax[] = new int[nLabel];
		int nLength[] = new int[nLabel], nWidth[] = new int[nLabel];
		for(k=1;k<nLabel;k++)
		if(pLabelInfo[k].size!=0) {
			pLabelInfo[k].pointX = new int[pLabelInfo[k].size];
			pLabelInfo[k].pointY = new int[pLabelInfo[k].size];
			// size is reset so it can serve as the write index while the points are collected
			// below.
			pLabelInfo[k].size = 0;
			yMin[k] = h;
			xMin[k] = w;
			yMax[k] = 0;
			xMax[k] = 0;
		}
		// Mean orientation per label, normalized to [0, 180)
		for(k=1;k<nLabel;k++)
		if(nlEachOri[k]!=0) {
			nlTotalOri[k] /= nlEachOri[k];
			// Bin 5 can average up to 209; this and the loop fold the mean back into [0, 180).
			if(nMOri[k]==5&&nlTotalOri[k]>=180) nlTotalOri[k] -= 180;
			for(;;) {
				if(nlTotalOri[k]<0||nlTotalOri[k]>=180) {
					if(nlTotalOri[k]<0) nlTotalOri[k]+=180;
					else if(nlTotalOri[k]>=180) nlTotalOri[k]-=180;
				}
				else break;
			}
		}
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			int lb = pLabel[k];
			if(lb>0) {
				pLabelInfo[lb].pointX[pLabelInfo[lb].size] = j;
				pLabelInfo[lb].pointY[pLabelInfo[lb].size++] = i;

				if(xMin[lb]>j) xMin[lb] = j;
				if(xMax[lb]<j) xMax[lb] = j;

				if(yMin[lb]>i) yMin[lb] = i;
				if(yMax[lb]<i) yMax[lb] = i;
			}
		}

		// Length and width of each label along its orientation
		int xStart[] = new int[2],yStart[] = new int[2], xhigh[] = new int[2], xlow[] = new int[2], yhigh[] = new int[2], ylow[] = new int[2];
		for(k=1;k<nLabel;k++)
		if(pLabelInfo[k].size!=0) {
			int xCenter = (xMin[k]+xMax[k])/2, yCenter = (yMin[k]+yMax[k])/2;
			int newX, newY, newEndX, newEndY;
			// Steep lines (45 to 135 exclusive) are stepped along y and the others along x, which
			// keeps the slope used in the division bounded. At exactly 90 the tangent is
			// unbounded, so that case is handled separately.
			if(nlTotalOri[k]>45&&nlTotalOri[k]<135) {
				newY = yMin[k]; newEndY = yMax[k];

				if(nlTotalOri[k]==90) {
					newX=xCenter;
					newEndX=xCenter;
				}
				else {
					// The constant converts degrees to radians.
					double ang = Math.tan((nlTotalOri[k])*0.0174532888888890);
					newX = (int)((double)(newY-yCenter)/ang)+xCenter;
					newEndX = (int)((double)(newEndY-yCenter)/ang)+xCenter;
					if(newX<xMin[k]) newX = xMin[k];
					else if(newX>xMax[k]) newX = xMax[k];
					if(newEndX<xMin[k]) newEndX = xMin[k];
					else if(newEndX>xMax[k]) newEndX = xMax[k];
				}
			}
			else {
				double ang = Math.tan((nlTotalOri[k])*0.0174532888888890);
				newX=xMin[k]; newEndX = xMax[k];
				newY=(int)((newX-xCenter)*ang)+yCenter;
				newEndY = (int)(ang*(newEndX-xCenter))+yCenter;
				if(newY<yMin[k]) newY = yMin[k];
				else if(newY>yMax[k]) newY = yMax[k];

				if(newEndY<yMin[k]) newEndY = yMin[k];
				else if(newEndY>yMax[k]) newEndY = yMax[k];
			}

			// Two sample points near the ends; find the label's extent across the line there
			xStart[0] = (newX*9+newEndX)/10; yStart[0] = (newY*9+newEndY)/10;
			xStart[1] = (newEndX*9+newX)/10; yStart[1] = (newEndY*9+newY)/10;
			for(int m=0;m<2;m++) {
				int orienX = xStart[m];
				int orienY = yStart[m];
				if(nlTotalOri[k]>45&&nlTotalOri[k]<135) {
					if(nlTotalOri[k]==90) {
						for(int p=xMin[k];p<=xMax[k];p++)
						if(pLabel[orienY*w+p]==k) {
							xlow[m]=p;
							ylow[m]=orienY;
							break;
						}
						for(int p=xMax[k];p>=xMin[k];p--)
						if(pLabel[orienY*w+p]==k) {
							xhigh[m]=p;
							yhigh[m]=orienY;
							break;
						}
					}
					else {
						double ang = Math.tan((nlTotalOri[k])*0.0174532888888890);
						ang = -1/ang; // slope of the perpendicular
						boolean flag = false;
						for(int p=xMin[k];p<=xMax[k];p++) {
							int sy = (int)((p-orienX)*ang)+orienY;
							if(sy<yMin[k]) sy = yMin[k];
							else if(sy>yMax[k]) sy = yMax[k];
							if(pLabel[sy*w+p]==k) {
								xlow[m]=p;
								ylow[m]=sy;
								flag = true;
								break;
							}
						}
						// If no label pixel lies on the perpendicular, the sample point itself
						// stands in for that end.
						if(!flag) {
							xlow[m]=xStart[m];
							ylow[m]=yStart[m];
						}

						flag = false;
						for(int p=xMax[k];p>=xMin[k];p--) {
							int sy = (int)((p-orienX)*ang)+orienY;
							if(sy<yMin[k]) sy = yMin[k];
							else if(sy>yMax[k]) sy = yMax[k];
							if(pLabel[sy*w+p]==k) {
								xhigh[m]=p;
								yhigh[m]=sy;
								flag = true;
								break;
							}
						}
						if(!flag) {
							xhigh[m]=xStart[m];
							yhigh[m]=yStart[m];
						}
					}
				}
				else {
					double ang = Math.tan((nlTotalOri[k])*0.0174532888888890);
					if(nlTotalOri[k]==0) {
						for(int p=yMin[k];p<=yMax[k];p++)
						if(pLabel[p*w+orienX]==k) {
							xlow[m]=orienX;
							ylow[m]=p;
							break;
						}
						for(int p=yMax[k];p>=yMin[k];p--)
						if(pLabel[p*w+orienX]==k) {
							xhigh[m]=orienX;
							yhigh[m]=p;
							break;
						}
					}
					else {
						ang = -1/ang; // slope of the perpendicular
						boolean flag = false;
						for(int p=yMin[k];p<=yMax[k];p++) {
							int sx = (int)((p-orienY)/ang)+orienX;
							if(sx<xMin[k]) sx = xMin[k];
							else if(sx>xMax[k]) sx = xMax[k];
							if(pLabel[p*w+sx]==k) {
								xlow[m]=sx;
								ylow[m]=p;
								flag = true;
								break;
							}
						}
						if(!flag) {
							xlow[m]=xStart[m];
							ylow[m]=yStart[m];
						}

						flag = false;
						for(int p=yMax[k];p>=yMin[k];p--) {
							int sx = (int)((p-orienY)/ang)+orienX;
							if(sx<xMin[k]) sx = xMin[k];
							else if(sx>xMax[k]) sx = xMax[k];
							if(pLabel[p*w+sx]==k) {
								xhigh[m]=sx;
								yhigh[m]=p;
								flag = true;
								break;
							}
						}
						if(!flag) {
							xhigh[m]=xStart[m];
							yhigh[m]=yStart[m];
						}
					}
				}
			}

			// Midpoints across the line at both ends
			xStart[0] = (xlow[0]+xhigh[0])/2; yStart[0] = (ylow[0]+yhigh[0])/2;
			xStart[1] = (xlow[1]+xhigh[1])/2; yStart[1] = (ylow[1]+yhigh[1])/2;

			// Refined orientation through the two midpoints
			if(xStart[0]==xStart[1]) nlTotalOri[k] = 90;
			else nlTotalOri[k] = (int)(Math.atan((double)(yStart[0]-yStart[1])/(xStart[0]-xStart[1]))*57.29579143313326);
			if(nlTotalOri[k]>180) nlTotalOri[k] -= 180;
			else if(nlTotalOri[k]<0) nlTotalOri[k]+=180;

			// End points of the line through the center, clipped to the bounding box
			int nXp[] = new int[4], nYp[] = new int[4];
			int nXlow, nYlow, nXhigh, nYhigh;
			if(nlTotalOri[k]==0) {
				nXlow = xMin[k]; nXhigh = xMax[k]; nYlow = nYhigh = yCenter;
			}
			else if(nlTotalOri[k]==90) {
				nXlow = nXhigh = xCenter; nYlow = yMin[k]; nYhigh = yMax[k];
			}
			else {
				double ang = Math.tan(nlTotalOri[k]*0.0174532888888890);
				// Points 0 to 3 are where the center line meets x=xMin, y=yMin, x=xMax and y=yMax.
				// The comparisons below pick one of them for each end.
				nXp[0] = xMin[k]; nYp[0] = (int)((nXp[0]-xCenter)*ang)+yCenter;
				nXp[1] = (int)((yMin[k]-yCenter)/ang)+xCenter; nYp[1] = yMin[k];
				nXp[2] = xMax[k]; nYp[2] = (int)((nXp[2]-xCenter)*ang)+yCenter;
				nXp[3] = (int)((yMax[k]-yCenter)/ang)+xCenter; nYp[3] = yMax[k];
				if(nYp[0]>nYp[2]) {
					if(nYp[0]<nYp[3]) {nXlow = nXp[0]; nYhigh = nYp[0];}
					else {nXlow = nXp[3]; nYhigh = nYp[3];}
					if(nYp[2]<nYp[1]) {nXhigh = nXp[1]; nYlow = nYp[1];}
					else {nXhigh = nXp[2]; nYlow = nYp[2];}
				}
				else {
					if(nYp[2]<nYp[3]) {nXlow = nXp[2]; nYhigh = nYp[2];}
					else {nXlow = nXp[3]; nYhigh = nYp[3];}
					if(nYp[0]<nYp[1]) {nXhigh = nXp[1]; nYlow = nYp[1];}
					else {nXhigh = nXp[0]; nYlow = nYp[0];}
				}
			}

			// Largest distance of the label from the center line on each side
			int nLeft=0,nRight=0, inTX,inTY, nNewDist;
			if(nlTotalOri[k]>45&&nlTotalOri[k]<135) {
				if(nlTotalOri[k]==90) {
					inTX = xCenter;
					for(int p=nYlow;p<=nYhigh;p++) {
						nNewDist=0;
						for(int m=xMin[k];m<=inTX;m++)
						if(pLabel[m+p*w]==k) {
							nNewDist=inTX-m;
							break;
						}
						if(nLeft<nNewDist) nLeft=nNewDist;

						nNewDist=0;
						for(int m=xMax[k];m>=inTX;m--)
						if(pLabel[p*w+m]==k) {
							nNewDist=m-inTX;
							break;
						}
						if(nRight<nNewDist) nRight=nNewDist;
					}
				}
				else {
					double tan = Math.tan((nlTotalOri[k])*0.0174532888888890);
					double ang = -1/tan;
					for(int p=nYlow;p<=nYhigh;p++) {
						inTX = (int)((p-yCenter)/tan)+xCenter;

						nNewDist=0;
						for(int m=xMin[k];m<=inTX;m++) {
							int n = m-inTX;
							int ny = (int)(n*ang)+p;
							if(ny<yMin[k]) ny = yMin[k];
							else if(ny>yMax[k]) ny = yMax[k];

							if(pLabel[ny*w+m]==k) {
								nNewDist = (int)Math.sqrt(n*n+(ny-p)*(ny-p));
								break;
							}
						}
						if(nLeft<nNewDist) nLeft=nNewDist;

						nNewDist = 0;
						for(int m=xMax[k];m>=inTX;m--) {
							int n = m-inTX;
							int ny = (int)(n*ang)+p;
							if(ny<yMin[k]) ny = yMin[k];
							else if(ny>yMax[k]) ny = yMax[k];
							if(pLabel[ny*w+m]==k) {
								nNewDist = (int)Math.sqrt(n*n+(ny-p)*(ny-p));
								break;
							}
						}
						if(nRight<nNewDist) nRight=nNewDist;
					}
				}
			}
			else {
				double tan = Math.tan((nlTotalOri[k])*0.0174532888888890);
				if(nlTotalOri[k]==0) {
					inTY = yCenter;
					for(int m=nXlow;m<=nXhigh;m++) {
						nNewDist=0;
						for(int p=yMin[k];p<=inTY;p++)
						if(pLabel[p*w+m]==k) {
							nNewDist=inTY-p;
							break;
						}
						if(nLeft<nNewDist) nLeft=nNewDist;

						nNewDist=0;
						for(int p=yMax[k];p>=inTY;p--)
						if(pLabel[p*w+m]==k) {
							nNewDist=p-inTY;
							break;
						}
						if(nRight<nNewDist) nRight=nNewDist;
					}
				}
				else {
					double ang = -1/tan;
					for(int m=nXlow;m<=nXhigh;m++) {
						inTY = (int)((m-xCenter)*tan)+yCenter;
						nNewDist=0;
						for(int p=yMin[k];p<=inTY;p++) {
							int n = p-inTY;
							int nx = (int)(n/ang)+m;
							if(nx<xMin[k]) nx = xMin[k];
							else if(nx>xMax[k]) nx = xMax[k];
							if(pLabel[p*w+nx]==k) {
								nNewDist = (int)Math.sqrt(n*n+(nx-m)*(nx-m));
								break;
							}
						}
						if(nLeft<nNewDist) nLeft=nNewDist;

						nNewDist = 0;
						for(int p=yMax[k];p>=inTY;p--) {
							int n = p-inTY;
							int nx = (int)(n/ang)+m;
							if(nx<xMin[k]) nx = xMin[k];
							else if(nx>xMax[k]) nx = xMax[k];
							if(pLabel[p*w+nx]==k) {
								nNewDist = (int)Math.sqrt(n*n+(nx-m)*(nx-m));
								break;
							}
						}
						if(nRight<nNewDist) nRight=nNewDist;
					}
					// Swapping the sides leaves nWidth unchanged, since it is their sum.
					if(nlTotalOri[k]<90) {
						int nTemp = nLeft;
						nLeft = nRight;
						nRight = nTemp;
					}
				}
			}

			int nBLen = nXhigh-nXlow;
			int nBHei = nYlow-nYhigh;
			// For example, end points 30 apart in x and 40 in y give a length of 50.
			nLength[k] = (int)Math.sqrt(nBLen*nBLen+nBHei*nBHei);
			nWidth[k] = nLeft+nRight;
		}

		// Keep long, thin labels as wrinkles, mark them and compute the level
		double sum = 0;
		// Output is written into rImage's pixels, while colors are read from bImage, which stays
		// unchanged.
		int pOld[] = rImage.mpRGB;
		short g_pOrigin[] = null;
		if(bFlag) g_pOrigin = aOrigin.mpGray;
		double param1 = m_nWrRatio1/10.0, param2 = m_nWrRatio2/10.0;
		int wrinkles = 0;
		for(i=0;i<h;i++)
		for(j=0;j<w;j++) {
			k = i*w+j;
			int lb = pLabel[k];
			boolean flag = false;
			if(lb>0) {
				// A zero length makes hw infinite or NaN, so both tests fail and the label is not
				// accepted.
				double hw = (double)nWidth[lb]/nLength[lb];
				// Ratios are in tenths, so the defaults accept a length over 20 with width/length
				// under 0.5, or a length over 10 with a ratio under 0.2. For example, length 25
				// and width 10 give 0.4, which is accepted.
				if((nLength[lb]>m_nWrWidth1&&hw<param1)||(nLength[lb]>m_nWrWidth2&&hw<param2)) {
					wrinkles++;
					// Each accepted pixel adds 1 + (weight-10)/10 = weight/10 to the level. With
					// the default weight 0, the level is always 0.
					sum += (m_nWrWeight-10);
					if(bFlag) g_pOrigin[k] -= 10;
					flag = true;
				}
				int r = (pRGB[k]>>16)&0xff;
				int g = (pRGB[k]>>8)&0xff;
				int b = pRGB[k]&0xff;
				int m;
				// Red is capped at 205 and green and blue are raised to at least 10. These caps
				// are written for every labeled pixel, accepted or not.
				if(r+50>255) r = 205;
				if(g-10<0) g = 10;
				if(b-10<0) b = 10;

				// Darken pixels of accepted wrinkles
				m=r-(flag==true?30:0);
				if(m<0) m = 0;
				r = m;

				m=g-(flag==true?30:0);
				if(m<0) m = 0;
				g = m;

				m=b-(flag==true?30:0);
				if(m<0) m = 0;
				b = m;

				pOld[k] = Image.GetRGBValue(r, g, b);
			}
		}
		// The level is given as a percentage of the half-size pixel count.
		m_SLevelWrinkle.SetCurrentValue((wrinkles+sum/10.0)/total*100.0);

		return rImage;
	}

	/**
	 * size first counts a label's pixels, then serves as the fill index for pointX and pointY.
	 */
	class CLabelInfo {
		int size = 0;
		int pointX[] = null;
		int pointY[] = null;
	}
}
