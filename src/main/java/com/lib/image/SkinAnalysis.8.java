package com.lib.image;
import android.graphics.Rect;
import java.util.Arrays;

public class SkinAnalysis {
    public String m_strWcY;
    public String m_strWtY;
    public String m_strWwXYSum;
    public String m_strWwY;
    private int m_nHairLThr = 50;
    private int m_nHairGThr = 70;
    public String m_strWtX = "";
    public String m_strWstdY = "";
    public String m_strWstdX = "";
    public WrinkleResult mWrinkleRY = null;
    public WrinkleResult mWrinkleRX = null;
    ImageProcessing mimgpro;

    // ----------------------------------------------------------------
    // GetWrinkle2 — wrinkle statistics along one scan line
    // ----------------------------------------------------------------
    private void GetWrinkle2(Image srcImg, Image dstImg, int nLine, int nLineCount, int nBase, boolean bVertical,
            boolean bReserved, WrinkleResult result) {
        short[] arIn = srcImg.mpGray;
        short[] arOut = dstImg.mpGray;
        int width = srcImg.mWidth;
        int height = srcImg.mHeight;
        // Margins scale with a 640x480 reference. At that size start is 100 and marginY is 50,
        // giving a horizontal length of 440 and a vertical length of 380.
        int start = width * 100 / 640;
        int marginY = height * 50 / 480;
        int line;
        int linePos;
        int len;
        if (!bVertical) {
            line = height / 2;
            // nLine moves the scan line off the centre in steps of (half size minus margin) /
            // nLineCount. For 640x480 with nLineCount 4 and nLine 1, the step is 190 / 4 = 47.5,
            // so linePos is 240 + 47 = 287.
            linePos = (int) (nLine * ((line - marginY) * 1.0 / nLineCount)) + line;
            len = width - start * 2;
        } else {
            len = height - marginY * 2;
            line = width / 2;
            linePos = (int) (nLine * ((line - start) * 1.0 / nLineCount)) + line;
            // start is reassigned only after linePos has used its horizontal value. Vertical scans
            // begin marginY rows down instead.
            start = marginY;
        }
        if (linePos != 0) {
            line = linePos;
        }

        // inverted grey profile along the scan line
        int[] profile = new int[len];
        int sum = 0;
        for (int k = 0; k < len; k++) {
            // Grey is inverted so that darker pixels give larger profile values.
            profile[k] = 255 - (!bVertical ? arIn[start + k + line * width] : arIn[(start + k) * width + line]);
            sum += profile[k];
        }
        int avg = sum / len;
        double widthSum = 0.0;
        // A non-positive nBase falls back to this line's own average.
        if (nBase <= 0) {
            nBase = avg;
        }
        int run = 0;
        int darkSum = 0;
        int sqSum = 0;
        int count = 0;
        int maxDiff = 0;
        boolean bSkip = false;
        for (int k = 0; k < len; k++) {
            int diff = profile[k] - nBase;
            sqSum += diff * diff;
            // A pixel at least 10 above the base is dark. It is painted 255 in dstImg and extends
            // the current run.
            if (diff >= 10) {
                if (!bVertical) {
                    arOut[start + k + line * width] = 255;
                } else {
                    arOut[line + (start + k) * width] = 255;
                }
                run++;
            } else {
                // a dark run of 2..20 pixels counts as a wrinkle, a run over 30 marks the line as skipped
                if (run >= 2 && run <= 20) {
                    widthSum += run;
                    count++;
                } else if (run > 30) {
                    bSkip = true;
                }
                run = 0;
            }
            if (diff > maxDiff) {
                maxDiff = diff;
            }
            if (diff >= 10) {
                darkSum += diff;
            }
        }
        // count is at least 1 so mWFreq can divide by it. A line with no wrinkle therefore reports
        // mWcount 1.
        if (count < 1) {
            count = 1;
        }
        result.mWcount = count;
        result.mWwidth = widthSum;
        double dCount = count;
        // mWFreq is the mean run width times 100. For example, runs of 4, 5 and 6 give widthSum
        // 15, mWFreq 500 and mWResult 1.5 + 1.5 = 3.0.
        result.mWFreq = 100.0 * widthSum / dCount;
        result.mWaverage = darkSum;
        result.mWmax = maxDiff;
        result.mbSkip = bSkip;
        result.mStd = sqSum * 10.0 / len / nBase;
        result.mWResult = dCount * 0.5 + widthSum / 10.0;
    }

    // ----------------------------------------------------------------
    // StartWrinkle
    // ----------------------------------------------------------------
    public Image StartWrinkle(Image srcImg, boolean bRemoveHair, boolean bBothDirections) {
        // This method analyses the full image but returns only the centred crop. Fresh result
        // objects make sure no values from an earlier call leak into the strings.
        mWrinkleRY = null;
        mWrinkleRX = null;
        mWrinkleRY = new WrinkleResult();
        mWrinkleRX = new WrinkleResult();
        Image grayImg = new Image();
        Image wrinkleImg = new Image();
        grayImg.CreateImage(srcImg.mWidth, srcImg.mHeight, true);
        if (bRemoveHair) {
            RemoveHair(srcImg, grayImg);
        } else {
            mimgpro.RGBToGray(srcImg, grayImg);
        }
        wrinkleImg.CreateImage(srcImg.mWidth, srcImg.mHeight, true);
        calcWrinkle(grayImg, wrinkleImg, true);
        if (bBothDirections) {
            calcWrinkle(grayImg, wrinkleImg, false);
        }
        m_strWtY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWaverage));
        m_strWwY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth));
        m_strWcY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWcount));
        m_strWtX = GetSimpleDouble(String.valueOf(mWrinkleRX.mWaverage));
        m_strWstdY = GetSimpleDouble(String.valueOf(mWrinkleRY.mStd));
        m_strWstdX = GetSimpleDouble(String.valueOf(mWrinkleRX.mStd));
        // centre a 520x390 crop inside the 640x480 frame
        Rect cropRect = new Rect(0, 0, 520, 390);
        Rect frameRect = new Rect(0, 0, 640, 480);
        // The offsets are 320 - 260 = 60 and 240 - 195 = 45, so the crop is (60,45)-(580,435).
        // These coordinates are fixed whatever size srcImg has.
        int offsetX = frameRect.centerX() - cropRect.centerX();
        int offsetY = frameRect.centerY() - cropRect.centerY();
        cropRect.set(cropRect.left + offsetX, cropRect.top + offsetY, cropRect.right + offsetX, cropRect.bottom + offsetY);
        return srcImg.GetCropImage(cropRect);
    }

    // ----------------------------------------------------------------
    // StartWrinkleInnisfree — crops first, then analyses the crop
    // ----------------------------------------------------------------
    public Image StartWrinkleInnisfree(Image srcImg, boolean bRemoveHair, boolean bBothDirections, boolean bReplaceBlack) {
        // This method crops first, so every statistic and the returned image refer to the 520x390
        // crop.
        mWrinkleRY = null;
        mWrinkleRX = null;
        mWrinkleRY = new WrinkleResult();
        mWrinkleRX = new WrinkleResult();
        Image grayImg = new Image();
        Image wrinkleImg = new Image();
        // centre a 520x390 crop inside the 640x480 frame
        Rect cropRect = new Rect(0, 0, 520, 390);
        Rect frameRect = new Rect(0, 0, 640, 480);
        int offsetX = frameRect.centerX() - cropRect.centerX();
        int offsetY = frameRect.centerY() - cropRect.centerY();
        cropRect.set(cropRect.left + offsetX, cropRect.top + offsetY, cropRect.right + offsetX, cropRect.bottom + offsetY);
        Image cropImg = srcImg.GetCropImage(cropRect);
        grayImg.CreateImage(cropImg.mWidth, cropImg.mHeight, true);
        if (bRemoveHair) {
            RemoveHair(cropImg, grayImg);
        } else {
            mimgpro.RGBToGray(cropImg, grayImg);
            // bReplaceBlack only has an effect when hair removal is off.
            if (bReplaceBlack) {
                mimgpro.ReplaceImagePixel(grayImg, grayImg, (short) 0, (short) 255);
            }
        }
        wrinkleImg.CreateImage(cropImg.mWidth, cropImg.mHeight, true);
        calcWrinkle(grayImg, wrinkleImg, true);
        if (bBothDirections) {
            calcWrinkle(grayImg, wrinkleImg, false);
        }
        m_strWtY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWaverage));
        m_strWwY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth));
        m_strWcY = GetSimpleDouble(String.valueOf(mWrinkleRY.mWcount));
        m_strWtX = GetSimpleDouble(String.valueOf(mWrinkleRX.mWaverage));
        m_strWstdY = GetSimpleDouble(String.valueOf(mWrinkleRY.mStd));
        m_strWstdX = GetSimpleDouble(String.valueOf(mWrinkleRX.mStd));
        // Sums the total run widths of both scan directions.
        m_strWwXYSum = GetSimpleDouble(String.valueOf(mWrinkleRY.mWwidth + mWrinkleRX.mWwidth));
        return cropImg;
    }

    // ----------------------------------------------------------------
    // doHairDetection — marks hair pixels (with a 3x3 border) in hairMask
    // ----------------------------------------------------------------
    private void doHairDetection(Image src, boolean[] hairMask) {
        int width = src.mWidth;
        int height = src.mHeight;
        // Images narrower than 600 pixels use hair size 10, otherwise 15.
        int nHairSize = width < 600 ? 10 : 15;
        int[] arData = src.mpRGB;
        int size = width * height;
        int[] arL = new int[size];
        int[] arFiltered = new int[size];
        int[] arGray = new int[size];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = y * width + x;
                int r = arData[c] >> 16 & 0xFF;
                int g = arData[c] >> 8 & 0xFF;
                int b = arData[c] & 0xFF;
                arGray[c] = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                // CIE L* of the luminance
                double lum = (r * 0.298912 + g * 0.586611 + b * 0.114478) / 255.0;
                // Both branches subtract 16. Above the cutoff this gives 116*cbrt(lum) - 16, and
                // below it gives about 903.3*lum. For lum 0.5, 116 * 0.794 - 16 comes to 76.
                arL[c] = (int) ((lum > 0.008856 ? Math.pow(lum, 1.0 / 3.0) * 116.0 : lum * 7.787 * 116.0 + 16.0)
                        - 16.0);
            }
        }
        makeHairImage(arL, width, height, nHairSize);
        // The mask reads arFiltered, so the median filter must run after makeHairImage.
        doMedianFilter(arL, arFiltered, width, height);
        // hairMask must hold width*height entries. It is cleared first so marks from an earlier
        // image do not survive.
        Arrays.fill(hairMask, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = y * width + x;
                int hairV = arFiltered[c];
                int grayV = arGray[c];
                // A pixel counts as hair if its filtered L* is at least 50 or its grey is below
                // 70. Its 3x3 neighbourhood is then marked, clipped at the image border.
                if (hairV >= m_nHairLThr || grayV < m_nHairGThr) {
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dy = -1; dy <= 1; dy++) {
                            int nx = x + dx;
                            if (nx >= 0) {
                                int ny = y + dy;
                                if (ny >= 0 && nx < width && ny < height) {
                                    hairMask[nx + ny * width] = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // RemoveHair — grey-scale path
    // ----------------------------------------------------------------
    public void RemoveHair(Image imgIn, Image imgOut) {
        Image tempImg    = new Image();
        Image tempImg2   = new Image();
        Image maskImg    = new Image();
        Image maskImg2   = new Image();
        Image invertImage = new Image();

        tempImg.CreateImage(imgIn.mWidth, imgIn.mHeight, true);
        tempImg2.CreateImage(imgIn.mWidth, imgIn.mHeight, true);
        maskImg.CreateImage(imgIn.mWidth, imgIn.mHeight, true);
        maskImg2.CreateImage(imgIn.mWidth, imgIn.mHeight, true);
        invertImage.CreateImage(imgIn.mWidth, imgIn.mHeight, true);

        mimgpro.RGBToGray(imgIn, tempImg);
        mimgpro.EqualizeHistogram(tempImg2);
        short nThreshold = 60;
        short nMatchValue = 80;
        mimgpro.ThresholdImage(tempImg2, maskImg, nThreshold);
        mimgpro.ErosionThreshold(maskImg, invertImage, 5, 5, tempImg2, nMatchValue);

        int nDilationWinSize = 5;
        mimgpro.ReplaceSameGrayPixelBlock(maskImg2, 0, nDilationWinSize, (short)255);

        int nRemoveSize  = 35;
        int nWindowXSize = 7;
        int nWindowYSize = 7;
        mimgpro.MaskedRankOrderFilter(tempImg, imgOut, maskImg2, tempImg2, nRemoveSize, nWindowXSize, nWindowYSize);
    }

    // ----------------------------------------------------------------
    // RemoveHair2 — alternate technique using CDF threshold + MedianCross
    // ----------------------------------------------------------------
    public void RemoveHair2(Image imgIn, Image imgOut) {
        short nThreshold;
        Image IImgProc = new Image(imgIn.mWidth, imgIn.mHeight, true);
        Image MaskImg  = new Image();

        IImgProc.CreateImage(imgIn.mWidth, imgIn.mHeight, true);
        MaskImg.CreateImage(imgIn.mWidth, imgIn.mHeight, true);

        mimgpro.RGBToGray(imgIn, IImgProc);
        // The threshold returned here feeds MedianCross, so this call must come first.
        nThreshold = mimgpro.ThresholdCDF(IImgProc, MaskImg, 5.0);
        mimgpro.MedianCross(IImgProc, MaskImg, imgOut, 9, nThreshold);
    }

    // ----------------------------------------------------------------
    // RemoveBodyHair — basic luminance-based body-hair removal
    // ----------------------------------------------------------------
    private void removeBodyHair(Image src, int krnTh, int nBright, int nDark, int width, int height) {
        // neighbour offsets: x+dx, y+dy
        final int dx[] = new int[8], dy[] = new int[8];

        // The eight neighbours sit krnTh away on the axes and krnDia away on the diagonals. For
        // krnTh 5, sqrt(50) is 7.07, truncated to 7 and halved to 3, so each diagonal neighbour is
        // at (±3, ±3).
        int krnDia = (int)Math.sqrt(krnTh * krnTh + krnTh * krnTh) / 2;

        dx[0] = 0;           dy[0] = -krnTh;
        dx[1] = krnTh;       dy[1] = 0;
        dx[2] = 0;           dy[2] =  krnTh;
        dx[3] = -krnTh;      dy[3] = 0;

        dx[4] =  krnDia;     dy[4] = -krnDia;
        dx[5] =  krnDia;     dy[5] =  krnDia;
        dx[6] = -krnDia;     dy[6] =  krnDia;
        dx[7] = -krnDia;     dy[7] = -krnDia;

        Image i0 = new Image(width, height, true);

        mimgpro.RGBToGray(src, i0);

        // Pixels are replaced in place in src.mpRGB in raster order, so a neighbour above or to
        // the left may already hold its new colour. The grey test reads the i0 snapshot taken
        // before the loop.
        int arData[] = src.mpRGB;    // r,g,b
        short arIn[] = i0.mpGray;

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = row * width + col;
                short currV = arIn[c];
                if (currV < nDark) {
                    int arDarkCnt = 0;
                    int arAreaCnt = 0;
                    int sumV = 0;
                    int sumR = 0;
                    int sumG = 0;
                    int sumB = 0;
                    for (int m = 0; m < 8; m++) {
                        if (col + dx[m] >= 0 && col + dx[m] < width &&
                                row + dy[m] >= 0 && row + dy[m] < height) {
                            int n = dx[m] + col + (row + dy[m]) * width;
                            short neighV = arIn[n];
                            if (currV + 5 > neighV) arDarkCnt++; // DarkCount
                            else { // background white or other color
                                arAreaCnt++;
                                sumV += neighV;
                                sumR += arData[n] >> 16 & 0xFF;
                                sumG += arData[n] >> 8 & 0xFF;
                                sumB += arData[n] & 0xFF;
                            }
                        }
                    }
                    // At most nBright neighbours may be dark, and at least one must be brighter so
                    // the divisions below have a nonzero divisor. The pixel becomes the mean
                    // colour of its brighter neighbours.
                    if (arDarkCnt <= nBright && arAreaCnt > 0) {
                        int mean = sumV / arAreaCnt;
                        arData[c] = Image.GetRGBValue(sumR / arAreaCnt, sumG / arAreaCnt, sumB / arAreaCnt);
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // RemoveBodyHair2 — Y-channel based removal
    // ----------------------------------------------------------------
    private void removeBodyHair2(Image src, int width, int height) {
        final int dx[] = new int[8], dy[] = new int[8];
        int krnDia = (int)Math.sqrt(50) / 2;

        dx[0] = 0; dy[0] = -5;
        dx[1] = 5; dy[1] = 0;
        dx[2] = 0; dy[2] = 5;
        dx[3] = -5; dy[3] = 0;

        dx[4] =  krnDia; dy[4] = -krnDia;
        dx[5] =  krnDia; dy[5] =  krnDia;
        dx[6] = -krnDia; dy[6] =  krnDia;
        dx[7] = -krnDia; dy[7] = -krnDia;

        Image i0 = new Image(width, height, true);
        mimgpro.RGBToGray(src, i0);

        int i, arYUV[] = new int[width * height];
        int arData[] = src.mpRGB;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                i = y * width + x;
                double lum = ((arData[i] >> 16 & 0xFF) * 0.298912 + (arData[i] >> 8 & 0xFF) * 0.586611
                        + (arData[i] & 0xFF) * 0.114478) / 255.0;
                // CIE L* of the luminance
                arYUV[i] = (int)((lum > 0.008856 ? Math.pow(lum, 1.0/3.0) * 116.0 : lum * 7.787 * 116.0 + 16.0)
                        - 16.0);
            }
        }

        int col, row, c, m, b, r, g;
        short currV, neighV;
        short arIn[] = i0.mpGray;

        for (row = 0; row < height; row++) {
            for (col = 0; col < width; col++) {
                c = col + (row) * width;
                currV = arIn[c];
                // Only pixels with grey below 200 and red minus blue at most 50 are candidates.
                if (currV < 200 && (arData[c] >> 16 & 0xFF) - (arData[c] & 0xFF) <= 50) {
                    int currSkinValue = arYUV[c];
                    int arDarkCnt = 0;
                    int arSkinLikeV = 0;
                    int arAreaCnt = 0;
                    int sumR = 0;
                    int sumB = 0;
                    int sumG = 0;

                    for (m = 0; m < 8; m++) {
                        if (col + dx[m] < 0 || col + dx[m] >= width ||
                                row + dy[m] < 0 || row + dy[m] >= height) continue;

                        int n = col + dx[m] + (row + dy[m]) * width;
                        neighV = arIn[n];
                        int neighSkinV = arYUV[n];
                        r = (arData[n] >> 16 & 0xFF);
                        g = (arData[n] >> 8 & 0xFF);
                        b = (arData[n] & 0xFF);

                        if ((currV+10) > neighV) arDarkCnt++; // DarkCount
                        else { // background white or other color
                            arAreaCnt++;
                            sumR += r;
                            sumG += g;
                            sumB += b;
                        }

                        // This test is separate from the dark test, so one neighbour can add its
                        // colour and raise arAreaCnt twice.
                        if (currSkinValue < neighSkinV - 5 && currSkinValue < 80 && neighV < 170) {
                            arSkinLikeV++;
                            sumR += r;
                            sumG += g;
                            sumB += b;
                            arAreaCnt++;
                        }
                    }

                    // When arSkinLikeV exceeds 3, arAreaCnt is at least 4, so this division is
                    // safe on either branch.
                    if ((arDarkCnt <= 4 && arAreaCnt > 0) || arSkinLikeV > 3) {
                        arData[c] = Image.GetRGBValue(sumR / arAreaCnt, sumG / arAreaCnt, sumB / arAreaCnt);
                    }
                }

            }
        }
    }

    // ----------------------------------------------------------------
    // RemoveBodyHair5 — removal on a single-channel value array
    // ----------------------------------------------------------------

    private void removeBodyHair5(int[] pdata, int radious, int p1, int p2, int p3, int p4, int w, int h, boolean p) {

        final int dx[] = new int[8], dy[] = new int[8];
        int krnTh = radious;
        int krnDia = (int)Math.sqrt(krnTh * krnTh + krnTh * krnTh) / 2;

        dx[0] = 0;           dy[0] = -krnTh;
        dx[1] = krnTh;       dy[1] = 0;
        dx[2] = 0;           dy[2] =  krnTh;
        dx[3] = -krnTh;      dy[3] = 0;

        dx[4] =  krnDia;     dy[4] = -krnDia;
        dx[5] =  krnDia;     dy[5] =  krnDia;
        dx[6] = -krnDia;     dy[6] =  krnDia;
        dx[7] = -krnDia;     dy[7] = -krnDia;

        int row, col, m, c, neighV;

        int[] arData = new int[w*h];
        // The snapshot keeps every neighbour test on the original values while pdata is
        // overwritten. pdata must not hold more than w*h entries, or arraycopy throws.
        System.arraycopy(pdata, 0, arData, 0, pdata.length);
        for (row = 0; row < h; row++){
            for (col = 0; col < w; col++){
                // pixels
                int arCnt = 0, arAreaCnt = 0;
                c = row * w + col;
                int currSkinValue = arData[c];
                if (currSkinValue < p2) {
                    arAreaCnt = 0;
                    arCnt = 0;
                    int tr = 0;
                    // 8 neighbours at the kernel boundary
                    for (m = 0; m < 8; m++) {
                        if (col + dx[m] < 0 || col + dx[m] >= w || row + dy[m] < 0 || row + dy[m] >= h) continue;
                        // c is reused here for the neighbour index, which is why the write below
                        // recomputes row * w + col.
                        c = col + dx[m] + (row + dy[m]) * w;
                        neighV = arData[c];
                        if (currSkinValue + p3 > neighV) arCnt++;
                        else {
                            tr += neighV;
                            arAreaCnt++;
                        }
                    }
                    // Replaces the value with the mean of the brighter neighbours when p is true,
                    // otherwise with the constant 10.
                    if (arCnt <= p4 && arAreaCnt > 0) {
                        tr /= arAreaCnt;
                        if (p == true) pdata[row * w + col] = tr;
                        else pdata[row * w + col] = 10;
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // RemoveHairColorImage — color-image path (grey threshold + MedianCross)
    // ----------------------------------------------------------------
    public void RemoveHairColorImage(Image imgIn, Image imgOut) {
        Image IImgProc  = new Image(imgIn.mWidth, imgIn.mHeight, true);
        Image MaskImg   = new Image();
        Image ClosedImg = new Image();
        Image MedianImg = new Image();

        MaskImg.CreateFromImage(IImgProc);
        ClosedImg.CreateFromImage(IImgProc);
        MedianImg.CreateFromImage(IImgProc);

        mimgpro.RGBToGray(imgIn, IImgProc);
        mimgpro.UnsharpMF(IImgProc, MaskImg, 0.9f);
        // The order matters: sharpen, threshold, erode 3x3, then filter the original colour image
        // with the eroded mask and the returned threshold.
        short nThreshold = mimgpro.ThresholdCDF(MaskImg, MedianImg, 5.0);
        mimgpro.Erosion(MedianImg, ClosedImg, 3, 3);
        mimgpro.MedianCrossColor(imgIn, ClosedImg, imgOut, 9, nThreshold);
    }

    // ----------------------------------------------------------------
    // RemoveHairColorImage_Q — quarter-size variant
    // ----------------------------------------------------------------
    public void RemoveHairColorImage_Q(Image imgIn, Image imgOut) {
        short nThreshold;
        Image IImgProc  = new Image(imgIn.mWidth, imgIn.mHeight, true);
        Image MaskImg   = new Image();
        Image ClosedImg = new Image();
        Image MedianImg = new Image();

        MaskImg.CreateFromImage(IImgProc);
        ClosedImg.CreateFromImage(IImgProc);
        MedianImg.CreateFromImage(IImgProc);

        mimgpro.RGBToGray(imgIn, IImgProc);
        mimgpro.UnsharpMF(IImgProc, MaskImg, 0.9f);
        nThreshold = mimgpro.ThresholdCDF(MaskImg, MedianImg, 5.0);
        mimgpro.Erosion(MedianImg, ClosedImg, 3, 3);

        // Odd widths and heights drop their last column or row.
        int w = imgIn.mWidth  / 2;
        int h = imgIn.mHeight / 2;

        Image qImg = new Image(w, h, false);

        int[] arIn  = imgIn.mpRGB;
        int[] arOut = qImg.mpRGB;

        int x2, y2, s, i;
        int r, g, b;
        // average each 2x2 block into one pixel
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                x2 = x * 2;
                y2 = y * 2;
                s = x2 + y2 * imgIn.mWidth;
                // Each channel is the sum of a 2x2 block, divided by 4 below. For example, red
                // values 10, 20, 30 and 41 give 101 / 4 = 25.
                r = (short)(arIn[s] >> 16 & 0xFF) + (short)(arIn[s+1] >> 16 & 0xFF) + (short)(arIn[s + imgIn.mWidth] >> 16 & 0xFF) + (short)(arIn[s + imgIn.mWidth + 1] >> 16 & 0xFF);
                g = (short)(arIn[s] >> 8 & 0xFF) + (short)(arIn[s+1] >> 8 & 0xFF) + (short)(arIn[s + imgIn.mWidth] >> 8 & 0xFF) + (short)(arIn[s + imgIn.mWidth + 1] >> 8 & 0xFF);
                b = (short)(arIn[s] & 0xFF) + (short)(arIn[s+1] & 0xFF) + (short)(arIn[s + imgIn.mWidth] & 0xFF) + (short)(arIn[s + imgIn.mWidth + 1] & 0xFF);
                i = x + y * w;
                arOut[i] = Image.GetRGBValue(r / 4, g / 4, b / 4);
            }
        }

        // imgOut starts as a full copy of the input, so its mpRGB must be at least as long as the
        // input's. The quarter filter then writes into it.
        System.arraycopy(arIn, 0, imgOut.mpRGB, 0, arIn.length);
        mimgpro.MedianCrossColor_Quarter(qImg, ClosedImg, imgOut, 5, nThreshold);    // 1/2
    }

}
