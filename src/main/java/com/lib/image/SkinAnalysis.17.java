package com.lib.image;
import java.util.Arrays;

/** Utility for calculation of skin condition */
public class SkinAnalysis {
    /**
     * Added to luminance before the 255 cap in contrast stretching.
     */
    private int m_nPrHTh = 30; // Pore threshold extracting factor
    /**
     * Floor of the stretched luminance.
     */
    private int m_nPrLTh = 70;
    /**
     * A region needs more than this many quarter-size pixels to count as a pore.
     */
    private int m_nPrSize = 5;
    /**
     * Score multiplier, divided by 10, so 10 leaves pore sizes unchanged.
     */
    private int m_nPrWeight = 10;
    public SkinLevel m_SLevelPore;

    /**
     * Finds pores at half and quarter resolution, stores the score in m_SLevelPore (which must be
     * non-null), and returns a half-size copy of the input with pore outlines drawn in.
     */
    private Image StartPore_PoreSize2(Image pImgInput, boolean bIsPorePart, Image pImgOut) {
        // Temporary half pore image
        int nChangeTo2HalfWidth = pImgInput.mWidth / 2;
        int nChangeTo2HalfHeight = pImgInput.mHeight / 2;
        // Memory allocation
        Image pImgHalfPore = new Image(nChangeTo2HalfWidth, nChangeTo2HalfHeight, false);
        reSize_ColorLinear(pImgInput, pImgHalfPore, nChangeTo2HalfWidth, nChangeTo2HalfHeight);
        // Processed pore image
        Image pImgPore = new Image();
        // Outlines are drawn into this copy, which is what the method returns.
        pImgPore.CopyFrom(pImgHalfPore);
        //---------------------------------------------------------------------------
        int nHalfSize = nChangeTo2HalfWidth * nChangeTo2HalfHeight;
        int[] pqnPore = new int[nHalfSize];

        //---------------------------------------------------------------------------
        // Contrast stretching
        //---------------------------------------------------------------------------
        int[] pRGB = pImgHalfPore.mpRGB;
        int Hth = this.m_nPrHTh;
        int Lth = this.m_nPrLTh;
        for (int y = 0; y < nChangeTo2HalfHeight; y++) {
            for (int x = 0; x < nChangeTo2HalfWidth; x++) {
                int n = y * nChangeTo2HalfWidth + x;
                // Low value stretching
                int nGray = (int) ((pRGB[n] >> 16 & 0xff) * 0.299 + (pRGB[n] >> 8 & 0xff) * 0.587
                        + (pRGB[n] & 0xff) * 0.114) + Hth;
                if (nGray > 255) {
                    nGray = 255;
                }
                // Middle value stretching
                int nStretch = nGray - Hth - Lth;
                if (nStretch < 0) {
                    nStretch = 0;
                }
                pqnPore[n] = nStretch + Lth;
            }
        }

        // Second halving, giving a quarter of the input size. For example, 640x480 becomes 320x240
        // and then 160x120. Odd sizes round down.
        int nPyramidWidth2 = nChangeTo2HalfWidth / 2;
        int nPyramidHeight2 = nChangeTo2HalfHeight / 2;
        int nPyramidSize = nPyramidWidth2 * nPyramidHeight2;

        int[] pnHalfPore = new int[nHalfSize];
        int[] pnPore = new int[nPyramidSize];
        int[] pnPreTmp = new int[nPyramidSize];
        int[] pnPorePixel = new int[nPyramidSize];

        // This keeps the stretched values, and the resize below reads this copy.
        System.arraycopy(pqnPore, 0, pnHalfPore, 0, nHalfSize);
        //---------------------------------------------------------------------------
        makePoreImage(pqnPore, 10, nChangeTo2HalfWidth, nChangeTo2HalfHeight, true);

        // Resize
        reSize_Linear(pnHalfPore, pnPreTmp, nPyramidWidth2, nPyramidHeight2);

        // Median filter
        doMedianFilter(pnPreTmp, pnPore, nPyramidWidth2, nPyramidHeight2);

        // Pore level
        makePoreImage(pnPore, 15, nPyramidWidth2, nPyramidHeight2, false);

        // Pore position
        System.arraycopy(pnPore, 0, pnPreTmp, 0, nPyramidSize);
        System.arraycopy(pnPore, 0, pnPorePixel, 0, nPyramidSize);
        //---------------------------------------------------------------------------
        // Region labels: -1 background, 0 not yet labelled
        int[] pnPreTmp2 = new int[nPyramidSize];
        // Neighbour offsets: first 4 are 4-connected, first 8 are 8-connected, all 20 reach distance 2
        int[] dx2 = {-1, 0, 1, 0, 1, 1, -1, -1, -2, 0, 2, 0, -2, -1, 2, 1, 2, 1, -2, -1};
        int[] dy2 = {0, -1, 0, 1, 1, -1, -1, 1, 0, -2, 0, 2, -1, -2, -1, -2, 1, 2, 1, 2};

        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPore[n] == 0) {
                    // Erode around background pixels
                    for (int i = 0; i < 8; i++) {
                        // Two erosions are built at once. pnPorePixel loses all 8 neighbours of
                        // each background pixel, while pnPreTmp loses only the 4 edge neighbours.
                        if (dx2[i] + x >= 0 && dx2[i] + x < nPyramidWidth2 && dy2[i] + y >= 0 && dy2[i] + y < nPyramidHeight2) {
                            int m = dx2[i] + x + (dy2[i] + y) * nPyramidWidth2;
                            pnPorePixel[m] = 0;
                            if (i < 4) {
                                pnPreTmp[m] = 0;
                            }
                        }
                    }
                    // pnPreTmp2 uses -1 for background and 0 for a pore pixel not yet labelled.
                    pnPreTmp2[n] = -1;
                } else {
                    pnPreTmp2[n] = 0;
                }
            }
        }

        int nStackSize = nPyramidSize / 2;
        int[] ppNextPorePixel = new int[nStackSize];
        int[] pNextPorePixel = new int[nStackSize];

        int nLabelCount = 1;
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                // Seeds come only from pixels that survived the 4-neighbour erosion. The fill then
                // spreads 8-connected through every pore pixel not yet labelled (pnPreTmp2 == 0),
                // so a region's extent is its full unfiltered shape.
                if (pnPreTmp[n] != 0 && pnPreTmp2[n] == 0) {
                    pnPreTmp2[n] = nLabelCount;
                    // Push position
                    ppNextPorePixel[0] = x;
                    pNextPorePixel[0] = y;
                    // Region with no eroded pore pixel in it
                    boolean bIsolated = pnPorePixel[n] == 0;
                    boolean bSearch = true;
                    int CurrentPorePixel = 0;
                    int NextPorePixel = 1;
                    while (bSearch) {
                        // Pop current position
                        int px = ppNextPorePixel[CurrentPorePixel];
                        int py = pNextPorePixel[CurrentPorePixel];
                        CurrentPorePixel++;
                        for (int i = 0; i < 8; i++) {
                            if (dx2[i] + px >= 0 && dx2[i] + px < nPyramidWidth2 && dy2[i] + py >= 0 && dy2[i] + py < nPyramidHeight2) {
                                int m = dx2[i] + px + (py + dy2[i]) * nPyramidWidth2;
                                if (pnPorePixel[m] != 0) {
                                    bIsolated = false;
                                }
                                // Push position
                                if (pnPreTmp2[m] == 0) {
                                    pnPreTmp2[m] = nLabelCount;
                                    ppNextPorePixel[NextPorePixel] = dx2[i] + px;
                                    pNextPorePixel[NextPorePixel] = dy2[i] + py;
                                    NextPorePixel++;
                                }
                            }
                        }
                        if (CurrentPorePixel == NextPorePixel) {
                            bSearch = false;
                        }
                    }

                    int nTopIndex = nPyramidWidth2;
                    int nLeftIndex = nTopIndex;
                    int nMaxLevel = 0;
                    int nRightIndex = 0;
                    int nBottomIndex = 0;
                    for (int i = 0; i < NextPorePixel; i++) {
                        int m = ppNextPorePixel[i] + pNextPorePixel[i] * nPyramidWidth2;
                        if (bIsolated) {
                            // Isolated regions are tagged with +500 and border regions with +1000.
                            // The pass at 195 erases every label above 500. For example, isolated
                            // label 3 becomes 503 and is removed, unless the small-and-strong rule
                            // below restores it to 3.
                            pnPreTmp2[m] += 500;
                        }
                        int nLevel = pnPore[m];
                        if (nLevel > nMaxLevel) {
                            nMaxLevel = nLevel;
                        }
                        if (ppNextPorePixel[i] < nLeftIndex) {
                            nLeftIndex = ppNextPorePixel[i];
                        }
                        if (ppNextPorePixel[i] > nRightIndex) {
                            nRightIndex = ppNextPorePixel[i];
                        }
                        if (pNextPorePixel[i] < nTopIndex) {
                            nTopIndex = pNextPorePixel[i];
                        }
                        if (pNextPorePixel[i] > nBottomIndex) {
                            nBottomIndex = pNextPorePixel[i];
                        }
                    }

                    // Keep small, strong isolated regions
                    if (bIsolated && nRightIndex - nLeftIndex < 5 && nBottomIndex - nTopIndex < 5 && nMaxLevel >= 130) {
                        for (int i = 0; i < NextPorePixel; i++) {
                            pnPreTmp2[ppNextPorePixel[i] + pNextPorePixel[i] * nPyramidWidth2] -= 500;
                        }
                    }
                    // Regions touching the image border
                    if (nLeftIndex <= 0 || nTopIndex <= 0 || nRightIndex >= nPyramidWidth2 - 1 || nBottomIndex >= nPyramidHeight2 - 1) {
                        for (int i = 0; i < NextPorePixel; i++) {
                            pnPreTmp2[ppNextPorePixel[i] + pNextPorePixel[i] * nPyramidWidth2] += 1000;
                        }
                    }
                    nLabelCount++;
                }
            }
        }

        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPreTmp2[n] > 500) {
                    pnPreTmp[n] = 0;
                    pnPreTmp2[n] = 0;
                } else if (pnPreTmp2[n] > 0) {
                    // This gives a nonzero marker in 200..249. Only its nonzero-ness is read by
                    // the cost map.
                    pnPreTmp[n] = pnPreTmp2[n] % 50 + 200;
                } else {
                    pnPreTmp[n] = 0;
                }
            }
        }

        //---------------------------------------------------------------------------
        int[] pnMaxHeight = new int[nLabelCount];
        int[] pnMaxDepth = new int[nLabelCount];
        for (int i = 0; i < nLabelCount; i++) {
            pnMaxHeight[i] = 0;
            pnMaxDepth[i] = 0;
        }
        // Find region of interesting
        float[] pfCostMap = new float[(nPyramidHeight2 + 2) * (nPyramidWidth2 + 2)];
        int[] pnPoreDepth = new int[nPyramidSize];
        Arrays.fill(pfCostMap, 0.0F);
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                if (pnPreTmp[y * nPyramidWidth2 + x] != 0)
                    pfCostMap[(x + 1) + (y + 1) * (nPyramidWidth2 + 2)] = 1000.0F;
                else
                    pfCostMap[(x + 1) + (y + 1) * (nPyramidWidth2 + 2)] = 0.0F;
            }
        }
        // Forward raster
        for (int y = 1; y <= nPyramidHeight2; y++)
            for (int x = 1; x <= nPyramidWidth2; x++) {
                // Two-pass chamfer distance with cost 1 for edge steps and 1.4 for diagonal steps.
                // Background cells and the zero padding are 0, so each pore pixel ends up holding
                // its distance to the nearest background or to the image edge. For example, a
                // pixel two steps right of background gets 2.0, and a diagonal neighbour of
                // background gets 1.4.
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + y * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + y * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + (y - 1) * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + (y + 1) * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + (y - 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + (y + 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + (y - 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + (y + 1) * (nPyramidWidth2 + 2)] + 1.4f);
            }
        // Backward raster
        for (int y = nPyramidHeight2; y > 0; y--) {
            for (int x = nPyramidWidth2; x > 0; x--) {
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + y * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + y * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + (y - 1) * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + (y + 1) * (nPyramidWidth2 + 2)] + 1.0F);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + (y - 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x - 1 + (y + 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + (y - 1) * (nPyramidWidth2 + 2)] + 1.4f);
                pfCostMap[x + y * (nPyramidWidth2 + 2)] = Math.min(pfCostMap[x + y * (nPyramidWidth2 + 2)], pfCostMap[x + 1 + (y + 1) * (nPyramidWidth2 + 2)] + 1.4f);

                int n = (y - 1) * nPyramidWidth2 + x - 1;
                // Truncation means a distance of 1.4 is stored as depth 1. Only cells that started
                // at 1000 are above 0, so pnPreTmp2[n] is a kept label (1..500) here.
                pnPoreDepth[n] = (int) pfCostMap[x + y * (nPyramidWidth2 + 2)];
                if (pfCostMap[x + y * (nPyramidWidth2 + 2)] > 0.0F) {
                    int nLevel = pnPore[n];
                    if (nLevel > pnMaxHeight[pnPreTmp2[n]]) {
                        pnMaxHeight[pnPreTmp2[n]] = nLevel;
                    }
                    if (pnPoreDepth[n] > pnMaxDepth[pnPreTmp2[n]]) {
                        pnMaxDepth[pnPreTmp2[n]] = pnPoreDepth[n];
                    }
                }
                // Cleared so that the next pass can mark only peak and deepest pixels.
                pnPreTmp[n] = 0;
            }
        }
        //---------------------------------------------------------------------------
        int[] pnRegion = new int[nPyramidSize];
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                int nLevel = pnPore[n];
                if (pnPreTmp2[n] > 0) {
                    // Pore structure
                    if (nLevel >= pnMaxHeight[pnPreTmp2[n]]) {
                        pnPreTmp[n] = 100;
                    }
                    if (pnMaxDepth[pnPreTmp2[n]] >= 2 && pnPoreDepth[n] >= pnMaxDepth[pnPreTmp2[n]]) {
                        pnPreTmp[n] = 200;
                    }
                }
                // pnRegion and pnPore are reset here for reuse as the seed map and seed mask.
                pnRegion[n] = -1;
                pnPore[n] = 0;
            }
        }
        //---------------------------------------------------------------------------
        // Seed areas around pore centres
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPreTmp2[n] > 0 && pnPreTmp[n] != 0) {
                    // The seed square has side 2 * (maxDepth - 3) + 1, and never less than 1. For
                    // example, a depth of 5 gives a 5x5 seed. pnRegion uses 0 to mark seeds and -1
                    // for everything else.
                    int nRadius = pnMaxDepth[pnPreTmp2[n]] - 3;
                    if (nRadius < 0) {
                        nRadius = 0;
                    }
                    for (int i = -nRadius; i <= nRadius; i++) {
                        for (int j = -nRadius; j <= nRadius; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2 && y + j >= 0 && y + j < nPyramidHeight2) {
                                int m = (x + i) + (y + j) * nPyramidWidth2;
                                pnRegion[m] = 0;
                                pnPore[m] = 100;
                            }
                        }
                    }
                }
                // pnPorePixel is cleared for reuse as the region-owner map.
                pnPorePixel[n] = 0;
            }
        }
        //---------------------------------------------------------------------------
        // Region growing from the seeds
        boolean[] done = new boolean[nPyramidSize];
        // Region ids start at 1, and 0 means no region.
        int nRegionCount = 1;
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnRegion[n] == 0) {
                    int nLabel = pnPreTmp2[n];
                    pnRegion[n] = nRegionCount;
                    // Push position
                    ppNextPorePixel[0] = x;
                    pNextPorePixel[0] = y;
                    boolean bSearch = true;
                    int CurrentPorePixel = 0;
                    int NextPorePixel = 1;
                    while (bSearch) {
                        // Pop current position
                        int px = ppNextPorePixel[CurrentPorePixel];
                        int py = pNextPorePixel[CurrentPorePixel];
                        CurrentPorePixel++;
                        // All 20 offsets are used, so growth can step over a one-pixel gap. Growth
                        // stays within seed pixels that carry the same label, or label 0 or -1.
                        for (int i = 0; i < 20; i++) {
                            if (px + dx2[i] >= 0 && px + dx2[i] < nPyramidWidth2 && py + dy2[i] >= 0 && py + dy2[i] < nPyramidHeight2) {
                                n = px + dx2[i] + (py + dy2[i]) * nPyramidWidth2;
                                if (pnRegion[n] == 0 && (pnPreTmp2[n] == nLabel || pnPreTmp2[n] <= 0)) {
                                    // Push position
                                    pnRegion[n] = nRegionCount;
                                    ppNextPorePixel[NextPorePixel] = px + dx2[i];
                                    pNextPorePixel[NextPorePixel] = py + dy2[i];
                                    NextPorePixel++;
                                }
                            }
                        }
                        if (CurrentPorePixel == NextPorePixel) {
                            bSearch = false;
                        }
                    }
                    nRegionCount++;
                }
                done[n] = true;
            }
        }
        //---------------------------------------------------------------------------
        // Merge nearby regions unless the merged part grows too large
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnRegion[n] > 0) {
                    for (int i = -4; i <= 4; i++) {
                        for (int j = -4; j <= 4; j++) {
                            int nx = x + i;
                            if (nx >= 0 && nx < nPyramidWidth2) {
                                int ny = y + j;
                                if (ny >= 0 && ny < nPyramidHeight2) {
                                    int m = nx + ny * nPyramidWidth2;
                                    if (pnRegion[m] > 0 && pnRegion[n] != pnRegion[m]) {
                                        int nOldRegion = pnRegion[m];
                                        pnRegion[m] = pnRegion[n];
                                        // Push position
                                        ppNextPorePixel[0] = nx;
                                        pNextPorePixel[0] = ny;
                                        boolean bSearch = true;
                                        int CurrentPorePixel = 0;
                                        int NextPorePixel = 1;
                                        while (bSearch) {
                                            // Pop current position
                                            int px = ppNextPorePixel[CurrentPorePixel];
                                            int py = pNextPorePixel[CurrentPorePixel];
                                            CurrentPorePixel++;
                                            for (int k = 0; k < 8; k++) {
                                                if (px + dx2[k] >= 0 && px + dx2[k] < nPyramidWidth2 && py + dy2[k] >= 0
                                                        && py + dy2[k] < nPyramidHeight2) {
                                                    int q = px + dx2[k] + (py + dy2[k]) * nPyramidWidth2;
                                                    if (pnRegion[q] == nOldRegion) {
                                                        // Push position
                                                        pnRegion[q] = pnRegion[n];
                                                        ppNextPorePixel[NextPorePixel] = px + dx2[k];
                                                        pNextPorePixel[NextPorePixel] = py + dy2[k];
                                                        NextPorePixel++;
                                                    }
                                                }
                                            }
                                            if (CurrentPorePixel == NextPorePixel) {
                                                bSearch = false;
                                            }
                                        }
                                        // Undo the merge for large parts
                                        if (NextPorePixel > 60) {
                                            for (int k = 0; k < NextPorePixel; k++) {
                                                pnRegion[ppNextPorePixel[k] + pNextPorePixel[k] * nPyramidWidth2] = nOldRegion;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //---------------------------------------------------------------------------
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnRegion[n] > 0) {
                    for (int i = -2; i <= 2; i++) {
                        for (int j = -2; j <= 2; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2) {
                                if (y + j >= 0 && y + j < nPyramidHeight2) {
                                    int m = (x + i) + (y + j) * nPyramidWidth2;
                                    // This skips pixels that were background in the level image.
                                    if (pnPreTmp2[m] >= 0) {
                                        int nOwner = pnPorePixel[m];
                                        if (nOwner == 0) {
                                            pnPorePixel[m] = pnRegion[n];
                                        }
                                        // Merged sub-regions
                                        else if (nOwner != pnRegion[n]) {
                                            done[m] = false;
                                            pnPorePixel[m] = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Region ids are folded into the range 100..199.
                    pnPore[n] = pnRegion[n] % 100 + 100;
                } else {
                    pnPore[n] = 0;
                }
            }
        }
        // Dilation reads the snapshot and writes to pnPorePixel, so one pass grows regions by at
        // most one pixel. Where several regions reach the same pixel, the last one in scan order
        // wins.
        System.arraycopy(pnPorePixel, 0, pnPreTmp, 0, nPyramidSize);
        //---------------------------------------------------------------------------
        // Edge linking
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPreTmp[n] != 0) {
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2) {
                                if (y + j >= 0 && y + j < nPyramidHeight2) {
                                    int m = (x + i) + (y + j) * nPyramidWidth2;
                                    if (pnPreTmp[m] == 0) {
                                        pnPorePixel[m] = pnPreTmp[n];
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        System.arraycopy(pnPorePixel, 0, pnPreTmp, 0, nPyramidSize);
        //---------------------------------------------------------------------------
        // Remove non-connected regions
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                if (pnPorePixel[y * nPyramidWidth2 + x] == 0) {
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2) {
                                if (y + j >= 0 && y + j < nPyramidHeight2) {
                                    int m = (x + i) + (y + j) * nPyramidWidth2;
                                    if (pnPorePixel[m] != 0) {
                                        pnPreTmp[m] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //---------------------------------------------------------------------------
        // Remove weakly connected pixels
        int[] dx = {-1, -1, 0, 1, 1, 1, 0, -1};
        int[] dy = {0, -1, -1, -1, 0, 1, 1, 1};

        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPreTmp[n] != 0) {
                    int nNeighbors = 0;
                    int nSegments = 0;
                    int nPrevSet = 0;
                    int nFirstIndex = 100;
                    for (int i = 0; i < 8; i++) {
                        if (dx[i] + x >= 0 && dx[i] + x < nPyramidWidth2 && dy[i] + y >= 0 && dy[i] + y < nPyramidHeight2) {
                            int m = dx[i] + x + (y + dy[i]) * nPyramidWidth2;
                            if (pnPreTmp[m] != 0 && nPrevSet == 0) {
                                nSegments++;
                            }
                            if (pnPreTmp[m] != 0) {
                                if (nFirstIndex == 100) {
                                    nFirstIndex = i;
                                }
                                nNeighbors++;
                                // A neighbour with a different region id clears this pixel, which
                                // keeps a gap between touching regions.
                                if (pnPreTmp[n] != pnPreTmp[m]) {
                                    pnPreTmp[n] = 0;
                                }
                                // The last neighbour closes the ring with the first one
                                if (i == 7 && nFirstIndex == 0) {
                                    if (nNeighbors <= 2) {
                                        nSegments = 1;
                                    } else if (nNeighbors == 3 && nSegments <= 2) {
                                        nSegments--;
                                        if (pnPreTmp[dx[6] + x + (dy[6] + y) * nPyramidWidth2] == 0) {
                                            nFirstIndex = 7;
                                        } else {
                                            nFirstIndex = 6;
                                        }
                                    }
                                }
                                nPrevSet = 1;
                            } else {
                                nPrevSet = 0;
                            }
                        }
                    }
                    // A pixel is removed when it has at most two neighbours in a single run, or
                    // three in a single run that starts on a diagonal. pnPreTmp is changed in
                    // place, so later pixels in the scan already see these removals.
                    if (nNeighbors <= 2 && nSegments <= 1) {
                        pnPreTmp[n] = 0;
                    } else if (nNeighbors <= 3 && nSegments <= 1 && nFirstIndex % 2 == 1) {
                        pnPreTmp[n] = 0;
                    }
                }
            }
        }

        // Same test as the pass above, run again so that pixels exposed by the first pass are also
        // removed. The swapped if/else at 561 selects the same index as before.
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = x + y * nPyramidWidth2;
                if (pnPreTmp[n] != 0) {
                    int nSegments = 0;
                    int nNeighbors = 0;
                    int nFirstIndex = 100;
                    int nPrevSet = 0;
                    for (int i = 0; i < 8; i++) {
                        if (dx[i] + x >= 0 && dx[i] + x < nPyramidWidth2 && dy[i] + y >= 0 && dy[i] + y < nPyramidHeight2) {
                            int m = dx[i] + x + (y + dy[i]) * nPyramidWidth2;
                            if (pnPreTmp[m] != 0 && nPrevSet == 0) {
                                nSegments++;
                            }
                            if (pnPreTmp[m] != 0) {
                                if (nFirstIndex == 100) {
                                    nFirstIndex = i;
                                }
                                nNeighbors++;
                                if (pnPreTmp[n] != pnPreTmp[m]) {
                                    pnPreTmp[n] = 0;
                                }
                                if (i == 7 && nFirstIndex == 0) {
                                    if (nNeighbors <= 2) {
                                        nSegments = 1;
                                    } else if (nNeighbors == 3 && nSegments <= 2) {
                                        nSegments--;
                                        if (pnPreTmp[dx[6] + x + (dy[6] + y) * nPyramidWidth2] != 0) {
                                            nFirstIndex = 6;
                                        } else {
                                            nFirstIndex = 7;
                                        }
                                    }
                                }
                                nPrevSet = 1;
                            } else {
                                nPrevSet = 0;
                            }
                        }
                    }
                    if (nNeighbors <= 2 && nSegments <= 1) {
                        pnPreTmp[n] = 0;
                    } else if (nNeighbors <= 3 && nSegments <= 1 && nFirstIndex % 2 == 1) {
                        pnPreTmp[n] = 0;
                    }
                }
            }
        }
        System.arraycopy(pnPreTmp, 0, pnPorePixel, 0, nPyramidSize);
        //---------------------------------------------------------------------------
        // Remove non-connected regions
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                if (pnPreTmp[y * nPyramidWidth2 + x] == 0) {
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2) {
                                if (y + j >= 0 && y + j < nPyramidHeight2) {
                                    int m = (x + i) + (y + j) * nPyramidWidth2;
                                    if (pnPreTmp[m] != 0) {
                                        pnPorePixel[m] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        System.arraycopy(pnPorePixel, 0, pnPreTmp, 0, nPyramidSize);
        //---------------------------------------------------------------------------
        // Edge linking
        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int n = y * nPyramidWidth2 + x;
                if (pnPorePixel[n] != 0) {
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            if (x + i >= 0 && x + i < nPyramidWidth2) {
                                if (y + j >= 0 && y + j < nPyramidHeight2) {
                                    int m = (x + i) + (y + j) * nPyramidWidth2;
                                    if (pnPorePixel[m] == 0) {
                                        pnPreTmp[m] = pnPorePixel[n];
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //---------------------------------------------------------------------------
        // Pixel count of each region
        int[] pqnPore2 = new int[nRegionCount];
        for (int i = 0; i < nRegionCount; i++) {
            pqnPore2[i] = 0;
        }

        for (int y = 0; y < nPyramidHeight2; y++) {
            for (int x = 0; x < nPyramidWidth2; x++) {
                int p = pnPreTmp[y * nPyramidWidth2 + x];
                if (p > 0) {
                    // Ids in pnPreTmp come from pnRegion and are below nRegionCount, so they index
                    // safely. Index 0 is never counted.
                    pqnPore2[p]++;
                }
            }
        }

        int nPoreCount = 0;
        for (int i = 0; i < nRegionCount; i++) {
            // Regions of m_nPrSize pixels or fewer (5 by default) are dropped. nPoreCount counts
            // those that remain.
            if (pqnPore2[i] <= m_nPrSize) {
                pqnPore2[i] = 0;
            }
            if (pqnPore2[i] > 0) {
                nPoreCount++;
            }
        }

        for (int y = 0; y < nChangeTo2HalfHeight; y++) {
            for (int x = 0; x < nChangeTo2HalfWidth; x++) {
                int n = y * nChangeTo2HalfWidth + x;
                // Nearest-neighbour upscale, in which each quarter-size pixel covers a 2x2 block
                // of the half-size image.
                int m = pnPreTmp[x / 2 + y / 2 * nPyramidWidth2];
                if (m > 0) {
                    if (pqnPore2[m] <= m_nPrSize) {
                        pnHalfPore[n] = 0;
                    } else {
                        pnHalfPore[n] = m;
                    }
                } else {
                    pnHalfPore[n] = m;
                }
            }
        }
        //---------------------------------------------------------------------------
        short[] pPorePixel = null;
        if (bIsPorePart) {
            pPorePixel = pImgOut.mpGray;
        }
        for (int y = 0; y < nChangeTo2HalfHeight; y++) {
            for (int x = 0; x < nChangeTo2HalfWidth; x++) {
                int n = y * nChangeTo2HalfWidth + x;
                // Pore pixel
                if (pnHalfPore[n] != 0) {
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            if (x + i >= 0 && x + i < nChangeTo2HalfWidth) {
                                if (y + j >= 0 && y + j < nChangeTo2HalfHeight
                                        && pnHalfPore[(x + i) + (y + j) * nChangeTo2HalfWidth] != pnHalfPore[n]) {
                                    // Pore edge
                                    pImgPore.mpRGB[n] = Image.GetRGBValue(255, 30, 10);
                                }
                            }
                        }
                    }
                    if (bIsPorePart) {
                        // Requires pImgOut.mpGray to hold at least nHalfSize values on the
                        // half-size stride. No clamp is applied.
                        pPorePixel[n] -= 10;
                    }
                }
            }
        }
        // The score is the mean pixel count of the surviving pores, scaled by m_nPrWeight / 10.
        // For example, with the default weight 10, pores of 8 and 12 pixels give 20 / 2 = 10.
        double fSkinValue = 0.0;
        for (int i = 0; i < nRegionCount; i++) {
            fSkinValue += (double) pqnPore2[i] * m_nPrWeight / 10.0;
        }
        m_SLevelPore.SetCurrentValue(fSkinValue / nPoreCount);
        //---------------------------------------------------------------------------
        return pImgPore;
    }
}
