package com.lib.image;

/**
 * Scalp redness and keratin scoring on packed 0xRRGGBB pixels. Each Start method stores a score in
 * a SkinLevel and returns or fills a marked image. mimgpro and the SkinLevel fields are
 * dereferenced without checks, so they must be set before any call.
 */
public class SkinAnalysis {
    public SkinLevel.OEMMODE mnOEMMode;

    private int m_nTL = 75;//L값 이상이면 밝음 이하이면 어두움
    private int m_nTA = 5;//A값을 기준으로 빨강
    private int m_nTA2 = 25;//A값을 기준으로 빨강
    /**
     * These weights are divided by 10 before use, so 10 means a factor of 1.0.
     */
    private int m_nHWeight = 10;
    private int m_nKeratinWeight = 10;

    private int m_nScalpRedL = 70;//L값 이상이면 밝음 이하이면 어두움
    private int m_nScalpRedA1 = 15;//A값을 기준으로 빨강
    private int m_nScalpRedA2 = 25;//A값을 기준으로 빨강
    private int m_nScalpRedWeight = 10;

    private int m_nKeratinTh3 = 30;
    private int m_nKeratinG = 230;

    public SkinLevel m_SLevelScalpRedness;
    public SkinLevel m_SLevelScalpKeratin;

    ImageProcessing mimgpro;

    /**
     * Uses fixed thresholds, L 75 and A 5, rather than the m_nT fields. Marks go into imgDest,
     * which is returned.
     */
    private Image StartHairHemoglobin_APM(Image imgSrc) {
        int nWidth = imgSrc.mWidth;
        int nHeight = imgSrc.mHeight;
        int lpGrayBuf[] = null;
        Image imgGray = new Image();
        Image imgDest = new Image();
        int nGray = 0;
        int label = 0;
        int X = 0, Y = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        double X1 = 0.0;
        double Y1 = 0.0;
        double fFX = 0.0;
        double fFY = 0.0;
        double fL = 0.0;
        double fA = 0.0;
        int nHemo = 0;

        imgGray.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
        mimgpro.RGBToGray(imgSrc, imgGray);
        imgDest.CopyFrom(imgSrc);
        short[] lpGraySrcTemp = imgGray.mpGray;

        lpGrayBuf = new int[nWidth * nHeight];
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                // Working copy in an int buffer. From here on, zero means "not skin", so a pixel
                // whose gray is already 0 is also skipped.
                lpGrayBuf[Y * nWidth + X] = lpGraySrcTemp[Y * nWidth + X];
            }
        }

        //머리카락과 모공 제거
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                // The threshold reads the untouched gray image, not lpGrayBuf, so zeroing
                // neighbours never cascades. A pixel under 100 clears only its own 3x3 block,
                // clipped at the image edges.
                nGray = lpGraySrcTemp[Y * nWidth + X];
                if (nGray < 100) {
                    for (int x = -1; x <= +1; x++) {
                        for (int y = -1; y <= +1; y++) {
                            int xn = X + x;
                            if ((xn >= 0) && (xn < nWidth)) {
                                int yn = Y + y;
                                if ((yn >= 0) && (yn < nHeight)) {
                                    label = xn + yn * nWidth;
                                    lpGrayBuf[label] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        //Hemo
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                label = Y * nWidth + X;

                if (lpGrayBuf[label] != 0) { //skin candidate
                    r = (imgSrc.mpRGB[label] >> 16) & 0xFF;
                    g = (imgSrc.mpRGB[label] >> 8) & 0xFF;
                    b = (imgSrc.mpRGB[label]) & 0xFF;

                    //RGB->XYZ(RgbToXYZ)
                    X1 = (0.606881 * r + 0.173505 * g + 0.200336 * b) / 255.0 / 0.981;
                    Y1 = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;

                    //XYZ -> LAB (f(X) and f(Y) scaled by 116)
                    if (X1 > 0.008856) {
                        fFX = Math.pow(X1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFX = X1 * 7.787 * 116.0 + 16.0;
                    }
                    if (Y1 > 0.008856) {
                        fFY = Math.pow(Y1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFY = Y1 * 7.787 * 116.0 + 16.0;
                    }

                    fL = fFY - 16.0;
                    fA = (fFX - fFY) * 500.0 / 116.0;

                    // Negative A (the green side) becomes 0, so such pixels never reach any
                    // redness threshold.
                    if (fA > 255.0) {
                        fA = 255;
                    } else if (fA < 0.0) {
                        fA = 0;
                    }

                    int nMdL = (fL < 75) ? 1 : 0;  //1 dark, 0 bright
                    int nHbAdd = (fA >= 5) ? (int) (fA) * 5 : 0;
                    int nMemo = (fA >= 5) ? (nMdL == 1) ? 3 : 2 : 0;   // 0 normal, 1 brown, 2 hemo, 3 hemo-brown

                    // Bright pixels with A ≥ 5 always count. Dark ones count only when green does
                    // not exceed blue.
                    if (nMemo == 2 || (nMemo == 3 && (g - b) <= 0)) {
                        // Hemo
                        int gg = g - (nHbAdd);
                        int bb = b - (nHbAdd);
                        if (bb < 0) bb = 0;
                        if (gg < 0) gg = 0;
                        // Example: A = 10 gives nHbAdd 50, so red is 250 and green and blue each
                        // drop by 50, floored at 0.
                        int rr = nHbAdd + 200;
                        if (rr > 255) rr = 255;

                        imgDest.mpRGB[label] = Image.GetRGBValue(rr, gg, bb);

                        nHemo += (int) (fA);
                    }
                }
            }
        }

        // Divides by all pixels, including cleared hair and pore pixels. An empty image gives 0/0,
        // which is NaN in double arithmetic.
        double fHemo = (double) nHemo * 100 / (double) (nWidth * nHeight);
        m_SLevelScalpRedness.SetCurrentValue(fHemo);

        return imgDest;
    }

    /**
     * Writes only flagged pixels into the caller's imgDest, which must hold at least as many
     * pixels as imgSrc. All other pixels keep what the caller put there.
     */
    private void StartHairHemoglobin3(Image imgSrc, Image imgDest) {
        int nWidth = imgSrc.mWidth;
        int nHeight = imgSrc.mHeight;
        int lpGrayBuf[] = null;
        Image imgGray = new Image();
        int nGray = 0;
        int label = 0;
        int X = 0, Y = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        double X1 = 0.0;
        double Y1 = 0.0;
        double fFX = 0.0;
        double fFY = 0.0;
        double fL = 0.0;
        double fA = 0.0;
        int nHemo = 0;

        imgGray.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
        mimgpro.RGBToGray(imgSrc, imgGray);
        short[] lpGraySrcTemp = imgGray.mpGray;

        lpGrayBuf = new int[nWidth * nHeight];
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                lpGrayBuf[Y * nWidth + X] = lpGraySrcTemp[Y * nWidth + X];
            }
        }

        //머리카락과 모공 제거
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                nGray = lpGraySrcTemp[Y * nWidth + X];
                if (nGray < 100) {
                    for (int x = -1; x <= 1; x++) {
                        for (int y = -1; y <= 1; y++) {
                            int xn = X + x;
                            if ((xn >= 0) && (xn < nWidth)) {
                                int yn = Y + y;
                                if ((yn >= 0) && (yn < nHeight)) {
                                    label = xn + yn * nWidth;
                                    lpGrayBuf[label] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        double fL_BoundaryValue = m_nTL;
        int[] lpHb = new int[nWidth * nHeight];
        // Float division keeps fractions, so 10 means a factor of 1.0 and 15 means 1.5.
        float fScalpRed = m_nHWeight / (float) 10;

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                label = X + Y * nWidth;

                if (lpGrayBuf[label] != 0) { //skin candidate
                    r = (imgSrc.mpRGB[label] >> 16) & 0xFF;
                    g = (imgSrc.mpRGB[label] >> 8) & 0xFF;
                    b = (imgSrc.mpRGB[label]) & 0xFF;

                    //RGB->XYZ(RgbToXYZ)
                    X1 = (0.606881 * r + 0.173505 * g + 0.200336 * b) / 255.0 / 0.981;
                    Y1 = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;

                    //XYZ -> LAB (f(X) and f(Y) scaled by 116)
                    if (X1 > 0.008856) {
                        fFX = Math.pow(X1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFX = X1 * 7.787 * 116.0 + 16.0;
                    }

                    if (Y1 > 0.008856) {
                        fFY = Math.pow(Y1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFY = Y1 * 7.787 * 116.0 + 16.0;
                    }

                    fL = fFY - 16.0;
                    fA = (fFX - fFY) * 500.0 / 116.0;

                    if (fA > 255.0) {
                        fA = 255;
                    } else if (fA < 0.0) {
                        fA = 0;
                    }

                    // Dark pixels (L below m_nTL) become hemo only once A reaches m_nTA2. Bright
                    // ones qualify from m_nTA. Both are then tinted with nHbAdd = 2·A.
                    int nMdL = (fL < fL_BoundaryValue) ? 1 : 0;  //1 dark, 0 bright
                    int nHbAdd = (nMdL == 0 && fA >= m_nTA) ? (int) (fA) * 2 : 0;
                    int nMemo = (nMdL == 1) ? 1 : (fA >= m_nTA) ? 2 : 0;   // 0 normal, 1 brown, 2 hemo, 3 hemo-brown
                    nHbAdd = (fA >= m_nTA2) ? (int) (fA) * 2 : nHbAdd;
                    nMemo = (fA >= m_nTA2) ? (nMemo == 1) ? 3 : 2 : nMemo;

                    if (nMemo == 2 || (nMemo == 3)) {
                        // Hemo
                        int gg = g - (nHbAdd);
                        int bb = b - (nHbAdd);
                        if (bb < 0) bb = 0;
                        if (gg < 0) gg = 0;
                        int rr = nHbAdd + 150;
                        if (rr > 255) rr = 255;

                        imgDest.mpRGB[label] = Image.GetRGBValue(rr, gg, bb);

                        // Adds the truncated A/3 times the weight. With m_nHWeight 10 the weight
                        // is 1.0, so A = 20 adds 6.
                        nHemo += (int) (((int) (fA / 3) * fScalpRed));

                        // Can reach 1275 and is not capped at 255. Pixels that are not skin
                        // candidates keep the 0 the array was created with.
                        lpHb[label] = (int) fA * 5;
                    } else {
                        lpHb[label] = 0;
                    }
                }
            }
        }
        makeHbImage(lpHb, nWidth, nHeight);

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                label = X + Y * nWidth;
                // Only values exactly 255 after makeHbImage count here. Such a pixel may already
                // have added A/3 above and now adds 15·weight more.
                if (lpHb[label] == 255) {
                    nHemo += (int) (15 * fScalpRed);
                    imgDest.mpRGB[label] = Image.GetRGBValue(255, 0, 0);
                }
            }
        }

        double fHemo = (double) nHemo * 100 / (double) (nWidth * nHeight);
        m_SLevelScalpRedness.SetCurrentValue(fHemo);
    }

    /**
     * Same flow as StartHairHemoglobin3, but it uses the m_nScalpRed fields and doHairDetection,
     * and its score counts pixels rather than summing A.
     */
    private void StartHairHemoglobin4(Image imgSrc, Image imgDest) {
        int nWidth = imgSrc.mWidth;
        int nHeight = imgSrc.mHeight;
        int label = 0;
        int X = 0, Y = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        double X1 = 0.0;
        double Y1 = 0.0;
        double fFX = 0.0;
        double fFY = 0.0;
        double fL = 0.0;
        double fA = 0.0;
        int nHemo = 0;
        double fL_BoundaryValue;
        double fScalpRed;

        boolean[] lpbHair = new boolean[nWidth * nHeight];
        doHairDetection(imgSrc, lpbHair);

        fL_BoundaryValue = m_nScalpRedL;
        int[] lpHb = new int[nWidth * nHeight];

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                label = X + (Y * nWidth);

                // The hair mask replaces the gray < 100 test here, and hair is not grown into its
                // neighbours.
                if (lpbHair[label] == true) { //hair
                    lpHb[label] = 0;
                } else {
                    r = (imgSrc.mpRGB[label] >> 16) & 0xFF;
                    g = (imgSrc.mpRGB[label] >> 8) & 0xFF;
                    b = (imgSrc.mpRGB[label]) & 0xFF;

                    //RGB->XYZ(RgbToXYZ)
                    X1 = (0.606881 * r + 0.173505 * g + 0.200336 * b) / 255.0 / 0.981;
                    Y1 = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;

                    //XYZ -> LAB (f(X) and f(Y) scaled by 116)
                    if (X1 > 0.008856) {
                        fFX = Math.pow(X1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFX = X1 * 7.787 * 116.0 + 16.0;
                    }

                    if (Y1 > 0.008856) {
                        fFY = Math.pow(Y1, 1.0 / 3.0) * 116.0;
                    } else {
                        fFY = Y1 * 7.787 * 116.0 + 16.0;
                    }

                    fL = fFY - 16.0;
                    fA = (fFX - fFY) * 500.0 / 116.0;

                    if (fA > 255.0) {
                        fA = 255;
                    } else if (fA < 0.0) {
                        fA = 0;
                    }

                    int nMdL = (fL < fL_BoundaryValue) ? 1 : 0;  //1 dark, 0 bright
                    int nHbAdd = (nMdL == 0 && fA >= m_nScalpRedA1) ? (int) (fA) * 2 : 0;
                    int nMemo = (nMdL == 1) ? 1 : (fA >= m_nScalpRedA1) ? 2 : 0;   // 0 normal, 1 brown, 2 hemo, 3 hemo-brown
                    nHbAdd = (fA >= m_nScalpRedA2) ? (int) (fA) * 2 : nHbAdd;
                    nMemo = (fA >= m_nScalpRedA2) ? (nMemo == 1) ? 3 : 2 : nMemo;

                    if (nMemo == 2 || (nMemo == 3)) {
                        // Hemo
                        int gg = g - (nHbAdd * 2);
                        int bb = b - (nHbAdd * 2);
                        if (bb < 0) bb = 0;
                        if (gg < 0) gg = 0;
                        int rr = nHbAdd + 200;
                        if (rr > 255) rr = 255;

                        imgDest.mpRGB[label] = Image.GetRGBValue(rr, gg, bb);

                        // Counts pixels, not A. The pure-red pass below recolours pixels without
                        // adding to the count.
                        nHemo += 1;

                        lpHb[label] = (int) fA * 5;
                    } else {
                        lpHb[label] = 0;
                    }
                }
            }
        }
        makeHbImage(lpHb, nWidth, nHeight);

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                label = X + Y * nWidth;
                if (lpHb[label] == 255) {
                    imgDest.mpRGB[label] = Image.GetRGBValue(255, 0, 0);
                }
            }
        }

        fScalpRed = m_nScalpRedWeight / (double) 10;
        // Percentage of hemo pixels, scaled by m_nScalpRedWeight/10. Example: 30720 of 640x480 =
        // 307200 pixels with weight 10 gives 10.0.
        double fHemo = (double) nHemo * 100 * fScalpRed / (double) (nWidth * nHeight);
        m_SLevelScalpRedness.SetCurrentValue(fHemo);
    }

    /**
     * Marks keratin on a half-size copy and returns it. Pixels under gray 100 and their neighbours
     * are removed first, as in the hemoglobin methods.
     */
    private Image StartKeratinAPM(Image imgSrcColor) {
        // Works at half size. Integer division drops an odd last row or column, so width 641 gives
        // 320.
        int nWidth = imgSrcColor.mWidth / 2;
        int nHeight = imgSrcColor.mHeight / 2;
        Image imgSrc = new Image(nWidth, nHeight, false);

        int lpGrayBuf[] = null;
        Image imgGray = new Image();
        Image imgDest = new Image();
        int nGray = 0;
        int label = 0;
        int X = 0, Y = 0;
        int nKeratinCount = 0;

        reSize_ColorLinear(imgSrcColor, imgSrc, nWidth, nHeight);

        imgGray.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
        mimgpro.RGBToGray(imgSrc, imgGray);
        imgDest.CopyFrom(imgSrc);
        short[] lpGraySrcTemp = imgGray.mpGray;

        lpGrayBuf = new int[nWidth * nHeight];
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                lpGrayBuf[Y * nWidth + X] = lpGraySrcTemp[Y * nWidth + X];
            }
        }

        //머리카락과 모공 제거
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                nGray = lpGraySrcTemp[Y * nWidth + X];
                if (nGray < 100) {
                    for (int x = -1; x <= +1; x++) {
                        for (int y = -1; y <= +1; y++) {
                            int xn = X + x;
                            if ((xn >= 0) && (xn < nWidth)) {
                                int yn = Y + y;
                                if ((yn >= 0) && (yn < nHeight)) {
                                    label = xn + yn * nWidth;
                                    lpGrayBuf[label] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        makeKeratinImage(lpGrayBuf, nWidth, nHeight);

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                // The one-pixel frame is never marked or counted, yet the score below still
                // divides by the full area.
                if (X == 0 || Y == 0 || X == nWidth - 1 || Y == nHeight - 1) continue;

                label = Y * nWidth + X;
                if (lpGrayBuf[label] > 0) {
                    imgDest.mpRGB[label] = Image.GetRGBValue(249, 249, 166);
                    nKeratinCount++;
                }
            }
        }

        double fScalpRed = m_nKeratinWeight / (double) 10;
        double fHemo = (double) nKeratinCount * 100 * fScalpRed / (double) (nWidth * nHeight);

        // The score is stored only in SMARTA mode. The marked image is returned in every mode.
        if (mnOEMMode == SkinLevel.OEMMODE.SMARTA)
            m_SLevelScalpKeratin.SetCurrentValue(fHemo);

        return imgDest;
    }

    /**
     * As StartKeratinAPM, but removal is driven by doHairDetection on the resized image.
     */
    private Image StartKeratin2(Image imgSrcColor) {
        int nWidth = imgSrcColor.mWidth / 2;
        int nHeight = imgSrcColor.mHeight / 2;
        Image imgSrc = new Image(nWidth, nHeight, false);

        int lpGrayBuf[];
        Image imgGray = new Image();
        Image imgDest = new Image();
        int label = 0;
        int X = 0, Y = 0;
        int nKeratinCount = 0;
        double fScalpRed;
        double fHemo;

        reSize_ColorLinear(imgSrcColor, imgSrc, nWidth, nHeight);

        imgGray.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
        mimgpro.RGBToGray(imgSrc, imgGray);
        imgDest.CopyFrom(imgSrc);
        short[] lpGraySrcTemp = imgGray.mpGray;

        boolean[] lpbHair = new boolean[nWidth * nHeight];
        lpGrayBuf = new int[nWidth * nHeight];
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                lpGrayBuf[Y * nWidth + X] = lpGraySrcTemp[Y * nWidth + X];
            }
        }

        doHairDetection(imgSrc, lpbHair);

        // clear the neighbourhood of every hair pixel
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                // Reads lpbHair, which this loop never changes, so clearing a neighbourhood never
                // spreads further.
                if (lpbHair[Y * nWidth + X] == true) {
                    for (int x = -1; x <= +1; x++) {
                        for (int y = -1; y <= +1; y++) {
                            int xn = X + x;
                            if ((xn >= 0) && (xn < nWidth)) {
                                int yn = Y + y;
                                if ((yn >= 0) && (yn < nHeight)) {
                                    label = xn + yn * nWidth;
                                    lpGrayBuf[label] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        makeKeratinImage(lpGrayBuf, nWidth, nHeight);

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                if (X == 0 || Y == 0 || X == nWidth - 1 || Y == nHeight - 1) continue;

                label = Y * nWidth + X;
                if (lpGrayBuf[label] > 0) {
                    imgDest.mpRGB[label] = Image.GetRGBValue(249, 249, 166);
                    nKeratinCount++;
                }
            }
        }

        fScalpRed = m_nKeratinWeight / (double) 10;
        fHemo = (double) nKeratinCount * 100 * fScalpRed / (double) (nWidth * nHeight);

        if (mnOEMMode == SkinLevel.OEMMODE.SMARTA)
            m_SLevelScalpKeratin.SetCurrentValue(fHemo);

        return imgDest;
    }

    //keratin3
    private Image StartKeratin3(Image imgSrcColor) {
        int nWidth = imgSrcColor.mWidth / 2;
        int nHeight = imgSrcColor.mHeight / 2;
        Image imgSrc = new Image(nWidth, nHeight, false);

        int lpGrayBuf[];
        Image imgGray = new Image();
        Image imgDest = new Image();
        int label = 0;
        int X, Y;
        int g;
        int nKeratinCount = 0;
        double fScalpRed;
        double fHemo;

        reSize_ColorLinear(imgSrcColor, imgSrc, nWidth, nHeight);

        imgGray.CreateImage(imgSrc.mWidth, imgSrc.mHeight, true);
        mimgpro.RGBToGray(imgSrc, imgGray);
        imgDest.CopyFrom(imgSrc);
        short[] lpGraySrcTemp = imgGray.mpGray;

        boolean[] lpbHair = new boolean[nWidth * nHeight];
        lpGrayBuf = new int[nWidth * nHeight];
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                lpGrayBuf[Y * nWidth + X] = lpGraySrcTemp[Y * nWidth + X];
            }
        }

        doHairDetection(imgSrc, lpbHair);

        // clear the neighbourhood of every hair pixel
        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                if (lpbHair[Y * nWidth + X] == true) {
                    for (int x = -1; x <= +1; x++) {
                        for (int y = -1; y <= +1; y++) {
                            int xn = X + x;
                            if ((xn >= 0) && (xn < nWidth)) {
                                int yn = Y + y;
                                if ((yn >= 0) && (yn < nHeight)) {
                                    label = xn + yn * nWidth;
                                    lpGrayBuf[label] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        makeKeratinImage(lpGrayBuf, nWidth, nHeight);

        for (Y = 0; Y < nHeight; Y++) {
            for (X = 0; X < nWidth; X++) {
                if (X == 0 || Y == 0 || X == nWidth - 1 || Y == nHeight - 1) continue;

                label = Y * nWidth + X;
                g = (imgSrc.mpRGB[label] >> 8) & 0xFF;

                // Stricter than StartKeratin2: a pixel needs a value above m_nKeratinTh3, or any
                // nonzero value where the resized green exceeds m_nKeratinG.
                if (lpGrayBuf[label] > m_nKeratinTh3 || (g > m_nKeratinG && lpGrayBuf[label] > 0)) {
                    imgDest.mpRGB[label] = Image.GetRGBValue(249, 249, 166);
                    nKeratinCount++;
                }
            }
        }

        fScalpRed = m_nKeratinWeight / (double) 10;
        fHemo = (double) nKeratinCount * 100 * fScalpRed / (double) (nWidth * nHeight);

        if (mnOEMMode == SkinLevel.OEMMODE.SMARTA)
            m_SLevelScalpKeratin.SetCurrentValue(fHemo);

        return imgDest;
    }

}
