package com.lib.image;
import java.util.Arrays;

public class SkinAnalysis {
    /**
     * Added to the gray level before clipping. Together with m_nPrLTh, the mask range is
     * [m_nPrLTh, 255 - m_nPrHTh], which is 70 to 225 by default.
     */
    private int m_nPrHTh = 30;
    private int m_nPrLTh = 70;
    /**
     * Pores of this many quarter-size pixels or fewer are dropped.
     */
    private int m_nPrSize = 5;
    /**
     * Pore sizes are scaled by m_nPrWeight / 10, so 10 leaves them unchanged.
     */
    private int m_nPrWeight = 10;
    public SkinLevel m_SLevelPore;

    /**
     * Finds pores on a half-size copy of img, working mostly at quarter size. Returns the
     * half-size copy with pore outlines drawn and sets m_SLevelPore to the weighted mean pore
     * size.
     */
    private Image StartPore_PoreSize(Image img, boolean bOut, Image pMImage) {
        // Odd widths and heights are rounded down.
        int nX = img.mWidth / 2;
        int nY = img.mHeight / 2;
        Image img2 = new Image(nX, nY, false);
        reSize_ColorLinear(img, img2, nX, nY);
        Image mimage = new Image();
        // Outlines are drawn on this copy, while img2 is still read through p.
        mimage.CopyFrom(img2);
        int nI = 0;
        int nI2 = 0;
        int nI3 = 0;
        int nIJD = 0;
        double nI_Gray = 0;
        int i2 = nX * nY;
        int[] pMask = new int[i2];
        int[] p = img2.mpRGB;
        int nHThres = m_nPrHTh;
        int nLThres = m_nPrLTh;
        // Gray level shifted up by the high threshold, then clipped into [nLThres, 255 - nHThres]
        for (nI2 = 0; nI2 < nY; nI2++) {
            for (nIJD = 0; nIJD < nX; nIJD++) {
                nI_Gray = 0.299 * ((p[nI2 * nX + nIJD] >> 16) & 0x0ff) + 0.587 * ((p[nI2 * nX + nIJD] >> 8) & 0x0ff) + 0.114 * ((p[nI2 * nX + nIJD]) & 0x0ff);
                // With the defaults 30 and 70, gray 100 gives 100, gray 50 gives 70 and gray 240
                // gives 225. The net effect is the gray value clamped to [70, 225].
                nI = (int) nI_Gray + nHThres;
                if (nI > 255) {
                    nI = 255;
                }
                if (nI > nHThres + nLThres) {
                    nI_Gray = nI - nHThres - nLThres;
                } else {
                    nI_Gray = 0;
                }
                pMask[nI2 * nX + nIJD] = (int) nI_Gray + nLThres;
            }
        }
        int nX2 = nX / 2;
        int nY2 = nY / 2;
        int[] pMaskN = new int[i2];
        int[] pMaskA = new int[nX2 * nY2];
        int[] pMaskR = new int[nX2 * nY2];
        int[] pMaskP = new int[nX2 * nY2];
        // pMaskN takes the clipped gray values before makePoreImage runs on pMask, and the
        // quarter-size map is built from this copy.
        System.arraycopy(pMask, 0, pMaskN, 0, i2);
        makePoreImage(pMask, 10, nX, nY, true);
        reSize_Linear(pMaskN, pMaskR, nX2, nY2);
        doMedianFilter(pMaskR, pMaskA, nX2, nY2);
        makePoreImage(pMaskA, 15, nX2, nY2, false);
        // pMaskR and pMaskP start as copies so the erosion below reads only the untouched pMaskA.
        // Eroding in place would let each cleared pixel clear its neighbours in turn.
        System.arraycopy(pMaskA, 0, pMaskR, 0, nX2 * nY2);
        System.arraycopy(pMaskA, 0, pMaskP, 0, nX2 * nY2);
        int[] pCheck = new int[nX2 * nY2];
        // First 4 entries: direct neighbours, first 8: 3x3 ring, all 20: extended ring
        int[] dx = {-1, 0, 1, 0, 1, 1, -1, -1, -2, 0, 2, 0, -2, -1, 2, 1, 2, 1, -2, -1};
        int[] dy = {0, -1, 0, 1, 1, -1, -1, 1, 0, -2, 0, 2, -1, -2, -1, -2, 1, 2, 1, 2};
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                // Every zero pixel of pMaskA clears its 3x3 ring in pMaskP but only its 4 direct
                // neighbours in pMaskR, so pMaskP gets the stronger erosion. Background gets
                // pCheck -1 and foreground starts unlabelled at 0.
                if (pMaskA[nI2 * nX2 + nIJD] == 0) {
                    for (nI3 = 0; nI3 < 8; nI3++) {
                        if (dx[nI3] + nIJD < 0 || dx[nI3] + nIJD >= nX2 || dy[nI3] + nI2 < 0 || dy[nI3] + nI2 >= nY2) {
                            continue;
                        }
                        pMaskP[nIJD + dx[nI3] + (nI2 + dy[nI3]) * nX2] = 0;
                        if (nI3 < 4) {
                            pMaskR[nIJD + dx[nI3] + (nI2 + dy[nI3]) * nX2] = 0;
                        }
                    }
                    pCheck[nI2 * nX2 + nIJD] = -1;
                } else {
                    pCheck[nI2 * nX2 + nIJD] = 0;
                }
            }
        }
        // A pixel is labelled before it is queued, so each fill queues it only once. The queue
        // must hold the largest region, and its capacity is half the pixel count.
        int nSX = nX2 * nY2 / 2;
        int nQ = 0;
        int nNum = 1;
        int[] pSX = new int[nSX];
        int[] pSY = new int[nSX];
        // Label connected regions; small, bright regions lying fully inside the eroded mask are kept
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                // A region is seeded only at a pixel that survived the 4-neighbour erosion. The
                // fill then spreads to every still-unlabelled pMaskA foreground pixel, because
                // background already holds -1.
                if (((pMaskR[nI2 * nX2 + nIJD] == 0) || (pCheck[nI2 * nX2 + nIJD] != 0))) {
                    continue;
                }
                pCheck[nI2 * nX2 + nIJD] = nNum;
                pSX[0] = nIJD;
                pSY[0] = nI2;
                if (pMaskP[nI2 * nX2 + nIJD] == 0) {
                    // nQ stays 1 only if the seed and every neighbour seen during the fill are
                    // cleared in pMaskP, meaning no part of the region survives the 3x3 erosion.
                    nQ = 1;
                } else {
                    nQ = 0;
                }
                boolean bWorking = true;
                int nStP = 0;
                int nEdP = 1;
                do {
                    int nCX = pSX[nStP];
                    int nCY = pSY[nStP++];
                    for (nI3 = 0; nI3 < 8; nI3++) {
                        if (dx[nI3] + nCX < 0 || dx[nI3] + nCX >= nX2 || dy[nI3] + nCY < 0 || dy[nI3] + nCY >= nY2) {
                            continue;
                        }
                        if (pMaskP[nCX + dx[nI3] + (nCY + dy[nI3]) * nX2] != 0) {
                            nQ = 0;
                        }
                        if (pCheck[nCX + dx[nI3] + (nCY + dy[nI3]) * nX2] == 0) {
                            pCheck[nCX + dx[nI3] + (nCY + dy[nI3]) * nX2] = nNum;
                            pSX[nEdP] = nCX + dx[nI3];
                            pSY[nEdP++] = nCY + dy[nI3];
                        }
                    }
                    if (nStP == nEdP) {
                        bWorking = false;
                    }
                } while (bWorking);
                if (nQ != 0) {
                    // nI4 and nI5 track the minimum x and y, nI7 and nI8 the maximum, and nI6 the
                    // peak pMaskA value.
                    int nI4 = nX2;
                    int nI5 = nX2;
                    int nI6 = 0;
                    int nI7 = 0;
                    int nI8 = 0;
                    for (nI3 = 0; nI3 < nEdP; nI3++) {
                        int nL = pSX[nI3] + pSY[nI3] * nX2;
                        // Thin regions get 500 added to their label, and the pass after labelling
                        // treats any pCheck above 500 as removed.
                        pCheck[nL] += 500;
                        if (pMaskA[nL] > nI6) {
                            nI6 = pMaskA[nL];
                        }
                        if (pSX[nI3] < nI4) {
                            nI4 = pSX[nI3];
                        }
                        if (pSX[nI3] > nI7) {
                            nI7 = pSX[nI3];
                        }
                        if (pSY[nI3] < nI5) {
                            nI5 = pSY[nI3];
                        }
                        if (pSY[nI3] > nI8) {
                            nI8 = pSY[nI3];
                        }
                    }
                    // A thin region is kept, with the 500 taken back, if its bounding box spans at
                    // most 5 pixels each way and its peak pMaskA value is at least 130.
                    if ((nI7 - nI4 < 5) && (nI8 - nI5 < 5) && (nI6 >= 130)) {
                        for (nI3 = 0; nI3 < nEdP; nI3++) {
                            pCheck[pSX[nI3] + pSY[nI3] * nX2] -= 500;
                        }
                    }
                }
                nNum++;
            }
        }
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                if (pCheck[nI2 * nX2 + nIJD] > 500) {
                    pMaskR[nI2 * nX2 + nIJD] = 0;
                    pCheck[nI2 * nX2 + nIJD] = 0;
                } else if (pCheck[nI2 * nX2 + nIJD] > 0) {
                    // Kept pixels get a nonzero value from 200 to 249. Only zero versus nonzero
                    // matters to the distance transform.
                    pMaskR[nI2 * nX2 + nIJD] = 200 + pCheck[nI2 * nX2 + nIJD] % 50;
                } else {
                    pMaskR[nI2 * nX2 + nIJD] = 0;
                }
            }
        }
        // Per-label peaks, indexed by the pCheck label, which is below nNum. Max_Px holds the
        // brightest pMaskA value and Max_Px2 the largest distance to background.
        int[] Max_Px = new int[nNum];
        int[] Max_Px2 = new int[nNum];
        for (nI3 = 0; nI3 < nNum; nI3++) {
            Max_Px[nI3] = 0;
            Max_Px2[nI3] = 0;
        }
        // Chamfer distance transform on a map padded by one pixel on each side
        float[] pDis2 = new float[(nY2 + 2) * (nX2 + 2)];
        int[] pDis3 = new int[nX2 * nY2];
        Arrays.fill(pDis2, 0);
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                if (pMaskR[nI2 * nX2 + nIJD] != 0) {
                    // 1000 stands for "not yet reached". The zero padding makes the image border
                    // count as background.
                    pDis2[nIJD + 1 + (nI2 + 1) * (nX2 + 2)] = 1000;
                } else {
                    pDis2[nIJD + 1 + (nI2 + 1) * (nX2 + 2)] = 0;
                }
            }
        }
        // Forward pass. Each pass takes the minimum over all 8 neighbours, adding 1 for a straight
        // step and 1.4 for a diagonal one. For example, a pixel two columns right of background
        // gets 2, and one diagonal step from background gets 1.4.
        for (nI2 = 1; nI2 <= nY2; nI2++) {
            for (nIJD = 1; nIJD <= nX2; nIJD++) {
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + nI2 * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + nI2 * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + (nI2 - 1) * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + (nI2 + 1) * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + (nI2 - 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + (nI2 + 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + (nI2 - 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + (nI2 + 1) * (nX2 + 2)] + 1.4f);
            }
        }
        // The backward pass finishes the propagation. Values are final here, so the truncated
        // distance and the per-label peaks are recorded in the same sweep.
        for (nI2 = nY2; nI2 > 0; nI2--) {
            for (nIJD = nX2; nIJD > 0; nIJD--) {
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + nI2 * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + nI2 * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + (nI2 - 1) * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + (nI2 + 1) * (nX2 + 2)] + 1);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + (nI2 - 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD - 1 + (nI2 + 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + (nI2 - 1) * (nX2 + 2)] + 1.4f);
                pDis2[nIJD + nI2 * (nX2 + 2)] = Math.min(pDis2[nIJD + nI2 * (nX2 + 2)], pDis2[nIJD + 1 + (nI2 + 1) * (nX2 + 2)] + 1.4f);
                pDis3[nIJD - 1 + (nI2 - 1) * nX2] = (int) pDis2[nIJD + nI2 * (nX2 + 2)];
                // pDis2 is positive only where pMaskR was nonzero, and all those pixels carry a
                // label from 1 to nNum - 1, so the Max_Px indices stay in range.
                if (pDis2[nIJD + nI2 * (nX2 + 2)] > 0) {
                    if (pMaskA[nIJD - 1 + (nI2 - 1) * nX2] > Max_Px[pCheck[nIJD - 1 + (nI2 - 1) * nX2]]) {
                        Max_Px[pCheck[nIJD - 1 + (nI2 - 1) * nX2]] = pMaskA[nIJD - 1 + (nI2 - 1) * nX2];
                    }
                    if (pDis3[nIJD - 1 + (nI2 - 1) * nX2] > Max_Px2[pCheck[nIJD - 1 + (nI2 - 1) * nX2]]) {
                        Max_Px2[pCheck[nIJD - 1 + (nI2 - 1) * nX2]] = pDis3[nIJD - 1 + (nI2 - 1) * nX2];
                    }
                }
                // pMaskR is cleared as it is read so it can hold the seed marks next.
                pMaskR[nIJD - 1 + (nI2 - 1) * nX2] = 0;
            }
        }
        int[] pCheck2 = new int[nX2 * nY2];
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nQ2 = nI2 * nX2 + nIJD;
                int nLValue = pMaskA[nQ2];
                if (pCheck[nQ2] > 0) {
                    // 100 marks pixels at their region's brightest value. 200 marks pixels at its
                    // deepest point, but only when that depth is at least 2.
                    if (nLValue >= Max_Px[pCheck[nQ2]]) {
                        pMaskR[nQ2] = 100;
                    }
                    if (Max_Px2[pCheck[nQ2]] >= 2 && pDis3[nQ2] >= Max_Px2[pCheck[nQ2]]) {
                        pMaskR[nQ2] = 200;
                    }
                }
                pCheck2[nQ2] = -1;
                pMaskA[nQ2] = 0;
            }
        }
        // Open a square seed area around each region's peak pixels
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nQ2 = nI2 * nX2 + nIJD;
                if (pCheck[nQ2] > 0 && pMaskR[nQ2] != 0) {
                    // The seed square's radius is the region's depth minus 3, with a floor of 0.
                    // For example, depth 5 opens a 5x5 square, while depth 3 or less opens only
                    // the pixel itself.
                    int nRR = Max_Px2[pCheck[nQ2]] - 3;
                    if (nRR < 0) {
                        nRR = 0;
                    }
                    for (int nI6 = -nRR; nI6 <= (nRR); nI6++) {
                        for (int nI7 = -nRR; nI7 <= (nRR); nI7++) {
                            if (((nIJD + nI6 >= 0) && (nIJD + nI6 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                // pCheck2 of 0 means "open to labelling". Everything else stays -1
                                // and is never reached by the fills below.
                                pCheck2[(nIJD + nI6) + (nI2 + nI7) * nX2] = 0;
                                pMaskA[(nIJD + nI6) + (nI2 + nI7) * nX2] = 100;
                            }
                        }
                    }
                }
                pMaskP[nQ2] = 0;
            }
        }
        boolean[] bMarked = new boolean[nX2 * nY2];
        int nNum2 = 1;
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pCheck2[nI6] == 0) {
                    int nI7 = pCheck[nI6];
                    pCheck2[nI6] = nNum2;
                    pSX[0] = nIJD;
                    pSY[0] = nI2;
                    boolean bWorking = true;
                    int nStP = 0;
                    int nEdP = 1;
                    do {
                        int nCX = pSX[nStP];
                        int nCY = pSY[nStP++];
                        for (nI3 = 0; nI3 < 20; nI3++) {
                            if (((nCX + dx[nI3] < 0) || (nCX + dx[nI3] >= nX2) || (nCY + dy[nI3] < 0) || (nCY + dy[nI3] >= nY2))) {
                                continue;
                            }
                            nI6 = nCX + dx[nI3] + (nCY + dy[nI3]) * nX2;
                            if (pCheck2[nI6] != 0) {
                                continue;
                            }
                            // The fill uses the 20-pixel neighbourhood. It takes only open pixels
                            // that share the seed's first-stage label or had none (pCheck 0 or
                            // -1), so seeds from different regions stay apart.
                            if ((pCheck[nI6] == nI7) || (pCheck[nI6] <= 0)) {
                                pCheck2[nI6] = nNum2;
                                pSX[nEdP] = nCX + dx[nI3];
                                pSY[nEdP++] = nCY + dy[nI3];
                            }
                        }
                        if (nStP == nEdP) {
                            bWorking = false;
                        }
                    } while (bWorking);
                    nNum2++;
                }
                bMarked[nI6] = true;
            }
        }
        // Merge nearby labels unless the merged part would grow beyond 60 pixels
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pCheck2[nI6] > 0) {
                    for (nI3 = -4; nI3 <= 4; nI3++) {
                        for (int nI7 = -4; nI7 <= 4; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                // The neighbour's label nL2 is overwritten across its 8-connected
                                // part. If that part exceeds 60 pixels, every pixel it relabelled
                                // gets nL2 back.
                                if ((pCheck2[(nIJD + nI3) + (nI2 + nI7) * nX2] > 0) && (pCheck2[nI6] != pCheck2[(nIJD + nI3) + (nI2 + nI7) * nX2])) {
                                    int nL2 = pCheck2[(nIJD + nI3) + (nI2 + nI7) * nX2];
                                    pCheck2[(nIJD + nI3) + (nI2 + nI7) * nX2] = pCheck2[nI6];
                                    pSX[0] = nIJD + nI3;
                                    pSY[0] = nI2 + nI7;
                                    boolean bWorking = true;
                                    int nStP = 0;
                                    int nEdP = 1;
                                    do {
                                        int nCX = pSX[nStP];
                                        int nCY = pSY[nStP++];
                                        for (int nK = 0; nK < 8; nK++) {
                                            if (((nCX + dx[nK] < 0) || (nCX + dx[nK] >= nX2) || (nCY + dy[nK] < 0) || (nCY + dy[nK] >= nY2))) {
                                                continue;
                                            }
                                            int nI8 = nCX + dx[nK] + (nCY + dy[nK]) * nX2;
                                            if ((pCheck2[nI8] == nL2)) {
                                                pCheck2[nI8] = pCheck2[nI6];
                                                pSX[nEdP] = nCX + dx[nK];
                                                pSY[nEdP++] = nCY + dy[nK];
                                            }
                                        }
                                        if (nStP == nEdP) {
                                            bWorking = false;
                                        }
                                    } while (bWorking);
                                    // nEdP counts the pixels relabelled in this fill.
                                    if (nEdP > 60) {
                                        for (int nK = 0; nK < nEdP; nK++) {
                                            pCheck2[pSX[nK] + pSY[nK] * nX2] = nL2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pCheck2[nI6] > 0) {
                    for (nI3 = -2; nI3 <= 2; nI3++) {
                        for (int nI7 = -2; nI7 <= 2; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                int nI8 = (nIJD + nI3) + (nI2 + nI7) * nX2;
                                // Labels spread 5x5 into pMaskP only over pixels that were not
                                // first-stage background. Where two labels meet, the pixel is set
                                // to 0, leaving a gap between them.
                                if ((pCheck[nI8] >= 0)) {
                                    if (pMaskP[nI8] == 0) {
                                        pMaskP[nI8] = pCheck2[nI6];
                                    } else if ((pMaskP[nI8] != pCheck2[nI6])) {
                                        bMarked[nI8] = false;
                                        pMaskP[nI8] = 0;
                                    }
                                }
                            }
                        }
                    }
                    pMaskA[nI6] = 100 + pCheck2[nI6] % 100;
                } else {
                    pMaskA[nI6] = 0;
                }
            }
        }
        // Closing step: each label grows by one pixel into empty neighbours, reading the snapshot
        // in pMaskR. The next loop then clears labelled pixels that touch an empty one.
        System.arraycopy(pMaskP, 0, pMaskR, 0, nX2 * nY2);
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pMaskR[nI6] != 0) {
                    for (nI3 = -1; nI3 <= 1; nI3++) {
                        for (int nI7 = -1; nI7 <= 1; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                int nI8 = (nIJD + nI3) + (nI2 + nI7) * nX2;
                                if (pMaskR[nI8] == 0) {
                                    pMaskP[nI8] = pMaskR[nI6];
                                }
                            }
                        }
                    }
                }
            }
        }
        System.arraycopy(pMaskP, 0, pMaskR, 0, nX2 * nY2);
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pMaskP[nI6] == 0) {
                    for (nI3 = -1; nI3 <= 1; nI3++) {
                        for (int nI7 = -1; nI7 <= 1; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                int nI8 = (nIJD + nI3) + (nI2 + nI7) * nX2;
                                if ((pMaskP[nI8] != 0)) {
                                    pMaskR[nI8] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
        // 8-neighbourhood in circular order, used to thin the region borders
        int nNeiX[] = {-1, -1, 0, 1, 1, 1, 0, -1};
        int nNeiY[] = {0, -1, -1, -1, 0, 1, 1, 1};
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nQQ = nIJD + nI2 * nX2;
                if (pMaskR[nQQ] != 0) {
                    int nCNum = 0;
                    int nBSto = 0;
                    int nNF = 0;
                    int nFPo = 100;
                    for (nI3 = 0; nI3 < 8; nI3++) {
                        if (((nIJD + nNeiX[nI3] >= 0) && (nIJD + nNeiX[nI3] < nX2) && (nI2 + nNeiY[nI3] >= 0) && (nI2 + nNeiY[nI3] < nY2))) {
                            int nQNei = (nIJD + nNeiX[nI3]) + (nI2 + nNeiY[nI3]) * nX2;
                            if ((pMaskR[nQNei] != 0) && (nNF == 0)) {
                                // nCNum counts labelled neighbours and nBSto counts runs of
                                // consecutive labelled neighbours around the ring. The step at
                                // neighbour 7 joins a run that wraps around from neighbour 0.
                                nBSto++;
                                nNF = 1;
                            }
                            if ((pMaskR[nQNei] != 0)) {
                                if (nFPo == 100) {
                                    nFPo = nI3;
                                }
                                nCNum++;
                                // A pixel touching a different label is cleared, so adjacent
                                // labels never merge.
                                if (pMaskR[nQQ] != pMaskR[nQNei]) {
                                    pMaskR[nQQ] = 0;
                                }
                                if ((nI3 == 7) && (nFPo == 0)) {
                                    if (nCNum <= 2) {
                                        nBSto = 1;
                                    } else if ((nCNum == 3)) {
                                        if ((nBSto <= 2)) {
                                            nBSto--;
                                            // Reading neighbour 6 here needs no bounds check: this
                                            // branch runs only for neighbour 7, which passed the
                                            // check, so row nI2 + 1 exists.
                                            if (pMaskR[(nIJD + nNeiX[6]) + (nI2 + nNeiY[6]) * nX2] == 0) {
                                                nNF = 1;
                                                nFPo = 7;
                                            } else {
                                                nFPo = 6;
                                            }
                                        }
                                    }

                                }
                            } else {
                                if (pMaskR[nQNei] == 0) {
                                    nNF = 0;
                                    continue;
                                }
                            }
                            nNF = 1;
                        }
                    }
                    // Spurs are cleared: pixels with at most two labelled neighbours in one run,
                    // or three in one run starting at an odd (diagonal) index. Changes happen in
                    // place, so later pixels see earlier removals.
                    if (nCNum <= 2) {
                        if ((nBSto <= 1)) {
                            pMaskR[nQQ] = 0;
                        }
                    } else if (nCNum <= 3) {
                        if (nBSto <= 1) {
                            if ((nFPo % 2) == 1) {
                                pMaskR[nQQ] = 0;
                            }
                        }
                    }
                }
            }
        }
        // This second thinning pass uses the same rules, but here nBSto counts neighbours and
        // nCNum counts runs.
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nQQ = nIJD + nI2 * nX2;
                if (pMaskR[nQQ] != 0) {
                    int nCNum = 0;
                    int nBSto = 0;
                    int nNF = 0;
                    int nFPo = 100;
                    for (nI3 = 0; nI3 < 8; nI3++) {
                        if (((nIJD + nNeiX[nI3] >= 0) && (nIJD + nNeiX[nI3] < nX2) && (nI2 + nNeiY[nI3] >= 0) && (nI2 + nNeiY[nI3] < nY2))) {
                            int nQNei = (nIJD + nNeiX[nI3]) + (nI2 + nNeiY[nI3]) * nX2;
                            if ((pMaskR[nQNei] != 0) && (nNF == 0)) {
                                nCNum++;
                                nNF = 1;
                            }
                            if ((pMaskR[nQNei] != 0)) {
                                if (nFPo == 100) {
                                    nFPo = nI3;
                                }
                                nBSto++;
                                if (pMaskR[nQQ] != pMaskR[nQNei]) {
                                    pMaskR[nQQ] = 0;
                                }
                                if ((nI3 == 7) && (nFPo == 0)) {
                                    if (nBSto <= 2) {
                                        nCNum = 1;
                                    } else if ((nBSto == 3)) {
                                        if ((nCNum <= 2)) {
                                            nCNum--;
                                            // As in the first pass, neighbour 7 passing the bounds
                                            // check guarantees that row nI2 + 1 exists for this
                                            // read.
                                            if (pMaskR[(nIJD + nNeiX[6]) + (nI2 + nNeiY[6]) * nX2] != 0) {
                                                nFPo = 6;
                                            } else {
                                                nFPo = 7;
                                            }
                                        }
                                    }

                                }
                            } else {
                                if (pMaskR[nQNei] == 0) {
                                    nNF = 0;
                                    continue;
                                }
                            }
                            nNF = 1;
                        }
                    }
                    if ((nBSto <= 2)) {
                        if ((nCNum <= 1)) {
                            pMaskR[nQQ] = 0;
                        }
                    } else if (nBSto <= 3) {
                        if ((nCNum <= 1)) {
                            if ((nFPo % 2) == 1) {
                                pMaskR[nQQ] = 0;
                            }
                        }
                    }
                }
            }
        }
        // Opening step: every labelled pixel touching an empty one is cleared, and the next loop
        // grows the survivors back by one pixel.
        System.arraycopy(pMaskR, 0, pMaskP, 0, nX2 * nY2);
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pMaskR[nI6] == 0) {
                    for (nI3 = -1; nI3 <= 1; nI3++) {
                        for (int nI7 = -1; nI7 <= 1; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                int nI8 = (nIJD + nI3) + (nI2 + nI7) * nX2;
                                if (pMaskR[nI8] != 0) {
                                    pMaskP[nI8] = 0;
                                }
                            }

                        }
                    }
                }
            }
        }
        System.arraycopy(pMaskP, 0, pMaskR, 0, nX2 * nY2);
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nI6 = nI2 * nX2 + nIJD;
                if (pMaskP[nI6] != 0) {
                    for (nI3 = -1; nI3 <= 1; nI3++) {
                        for (int nI7 = -1; nI7 <= 1; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX2) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY2))) {
                                int nI8 = (nIJD + nI3) + (nI2 + nI7) * nX2;
                                if (pMaskP[nI8] == 0) {
                                    pMaskR[nI8] = pMaskP[nI6];
                                }
                            }
                        }
                    }
                }
            }
        }
        int[] PNum = new int[nNum2];
        for (nI3 = 0; nI3 < nNum2; nI3++) {
            PNum[nI3] = 0;
        }
        for (nI2 = 0; nI2 < nY2; nI2++) {
            for (nIJD = 0; nIJD < nX2; nIJD++) {
                int nLValue = pMaskR[nI2 * nX2 + nIJD];
                if (nLValue > 0) {
                    // Labels are below nNum2 because merging only reuses existing labels. PNum[0]
                    // stays 0.
                    PNum[nLValue]++;
                }
            }
        }
        // Drop labels not larger than m_nPrSize and count the remaining pores
        int nC = 0;
        for (nI3 = 0; nI3 < nNum2; nI3++) {
            // Sizes are counted on the quarter-size grid. With m_nPrSize 5, a pore needs at least
            // 6 pixels there.
            if (PNum[nI3] <= m_nPrSize) {
                PNum[nI3] = 0;
            }
            if (PNum[nI3] > 0) {
                nC++;
            }
        }
        for (nI2 = 0; nI2 < nY; nI2++) {
            for (nIJD = 0; nIJD < nX; nIJD++) {
                int nL = nI2 * nX + nIJD;
                // Nearest-neighbour upscale: each half-size pixel reads the quarter-size cell at
                // (x/2, y/2).
                int nCur = pMaskR[nIJD / 2 + nI2 / 2 * nX2];
                if (nCur > 0) {
                    if (PNum[nCur] <= m_nPrSize) {
                        nCur = 0;
                    }
                }
                pMaskN[nL] = nCur;
            }
        }
        short pGray[] = null;
        // When bOut is set, pMImage must be non-null and its gray plane must use the nX by nY
        // layout of the half-size image.
        if (bOut) {
            pGray = pMImage.mpGray;
        }
        // Outline the pores in the output image and darken them in the gray image
        for (nI2 = 0; nI2 < nY; nI2++) {
            for (nIJD = 0; nIJD < nX; nIJD++) {
                int nL = nI2 * nX + nIJD;
                if (pMaskN[nL] != 0) {
                    boolean bEdge = false;
                    for (nI3 = -1; nI3 <= 1; nI3++) {
                        for (int nI7 = -1; nI7 <= 1; nI7++) {
                            if (((nIJD + nI3 >= 0) && (nIJD + nI3 < nX) && (nI2 + nI7 >= 0) && (nI2 + nI7 < nY))) {
                                int nI6 = (nIJD + nI3) + (nI2 + nI7) * nX;
                                // A pixel is an outline pixel if any in-range 3x3 neighbour has
                                // another label, including 0.
                                if (pMaskN[nI6] != pMaskN[nL]) {
                                    mimage.mpRGB[nL] = Image.GetRGBValue(255, 30, 10);
                                    bEdge = true;
                                    break;
                                }
                            }
                        }
                        if (bEdge) {
                            break;
                        }
                    }
                    if (bOut) {
                        pGray[nL] = (short) (pGray[nL] - 10);
                    }
                }
            }
        }
        double nLTotalC = 0;
        for (nI3 = 0; nI3 < nNum2; nI3++) {
            // For example, with m_nPrWeight 10, surviving pores of 8 and 12 pixels give a total of
            // 20 and an average of 10. A weight of 20 would double both.
            nLTotalC = nLTotalC + (double) PNum[nI3] * m_nPrWeight / 10.0;
        }
        // m_SLevelPore must be assigned before this runs. With no surviving pore, nC is 0 and the
        // value is NaN.
        m_SLevelPore.SetCurrentValue((double) nLTotalC / nC);
        return mimage;
    }
}
