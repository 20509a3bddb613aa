package com.lib.image;

public class ImageProcessing {
    // Expands an 8-bit gray image into opaque ARGB pixels.
    public void GrayToRGB(Image pOriginal, Image pNewImage) {
        short[] pGray = pOriginal.mpGray;
        int[] pNewImageRGB = pNewImage.mpRGB;
        int nArea = pOriginal.mArea;
        for (int i = 0; i < nArea; i++) {
            // The mask keeps a stored value above 255 from spilling into the other channels; 300
            // becomes 44.
            int color = pGray[i] & 0xff;
            // Alpha is forced opaque. Gray 128 becomes 0xFF808080.
            pNewImageRGB[i] = 0xff000000 |
                    color << 16 |
                    color << 8 |
                    color;
        }
    }

    public void RGBToGray(Image pOriginal, Image pNewImage) {
        int[] pRGB = pOriginal.mpRGB;  //New start point for colored original image
        short[] pNewImageGray = pNewImage.mpGray;  //New start point for grayscale image
        int nArea = pOriginal.mArea;
        for (int i = 0; i < nArea; i++) {
            // These are the BT.601 luma weights. They sum to 1, so the result stays within 0..255,
            // and the cast truncates: pure red gives 0.299 * 255 = 76.2, stored as 76.
            pNewImageGray[i] = (short) (0.299 * ((pRGB[i] >> 16) & 0xff) +
                    0.587 * ((pRGB[i] >> 8) & 0xff) +
                    0.114 * (pRGB[i] & 0xff));
        }
    }

    // Grayscale thresholding
// Inputs: image pOriginal, threshold nThreshold
// Outputs: image pNewImage
// Values less than nThreshold are set to 0.
// Values greater than or equal to nThreshold are set to 255.
    public void ThresholdImage(Image pOriginal, Image pNewImage, short nThreshold) {
        short[] pGray = pOriginal.mpGray;  // New start position
        short[] pNewGray = pNewImage.mpGray;

        int nArea = pOriginal.mArea;
        int i;
        for (i = 0; i < nArea; i++) {
            // A value equal to nThreshold goes to 255.
            if (pGray[i] < nThreshold)
                pNewGray[i] = 0;
            else
                pNewGray[i] = 255;
        }
    }

    //
// Invert Image
//
    public void InvertImage(Image pOriginal, Image pNewImage) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewGray = pNewImage.mpGray;

        int nArea = pOriginal.mArea;
        int i;
        for (i = 0; i < nArea; i++) {
            pNewGray[i] = (short) (255 - pGray[i]);
        }
    }

// Replace Same Pixel Value Block
// This function searches for all-black blocks of nBlockLength by nBlockLength
// size in a previously thresholded image, and fills these blocks with white.
//
    public void ReplaceSameGrayPixelBlock(Image pOriginal, Image pNewImage, int nBlockLength) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewGray = pNewImage.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        // The copy comes first so that blocks which are not all black keep their original values.
        System.arraycopy(pGray, 0, pNewGray, 0, pGray.length);

        int x, y;
        int i, j;
        boolean bAllSame = true;
        int nPos;
        // Only blocks whose far edge lies strictly inside the image are visited. With height 10
        // and block 5, only the row of blocks at y = 0 is tested.
        for (y = 0; y < (nOriginalHeight - nBlockLength); y = y + nBlockLength)
            for (x = 0; x < (nOriginalWidth - nBlockLength); x = x + nBlockLength) {
                nPos = x + y * nOriginalWidth;
                bAllSame = true;
                for (i = 0; i < nBlockLength; i++)
                    for (j = 0; j < nBlockLength; j++)
                        if (pNewGray[nPos + i + j * nOriginalWidth] != 0) {
                            bAllSame = false;
                            // Setting both counters to nBlockLength ends both loops at the first
                            // non-matching pixel.
                            i = j = nBlockLength;
                        }
                if (bAllSame)
                    for (i = 0; i < nBlockLength; i++)
                        for (j = 0; j < nBlockLength; j++)
                            pNewGray[nPos + i + j * nOriginalWidth] = 255;

            }
    }

    //
// Histogram equalization
// Inputs: Image pOriginal
// Outputs: Image pNewImage with the equalized gray values
    public void EqualizeHistogram(Image pOriginal, Image pNewImage) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewGray = pNewImage.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        final int cMaxValue = 256;
        final double cScale = (double) (cMaxValue - 1);
        double temp;
        int i;
        int x, y;
        int nInitialValue;
        int nSize = nOriginalWidth * nOriginalHeight;
        int[] pCDF = new int[cMaxValue];
        int[] pHistogram = new int[cMaxValue];
        int nSum = 0;

        // The counts are added to pHistogram, so it must start zeroed, which the fresh array here
        // is.
        calculateintensityHistogram(pOriginal, pHistogram);

        for (i = 0; i < cMaxValue; i++) //Create cumulative frequency histogram
        {
            nSum += pHistogram[i];
            pCDF[i] = nSum;
        }

        for (y = 0; y < nOriginalHeight; y++)
            for (x = 0; x < nOriginalWidth; x++) {
                nInitialValue = pGray[x + y * nOriginalWidth];
                // The scale is CDF * 255 / area, truncated. In a 100-pixel image a level with CDF
                // 50 maps to 127.
                temp = (double) pCDF[nInitialValue] * cScale / (double) nSize;
                pNewGray[x + y * nOriginalWidth] = (short) temp;
            }
    }

    //
// Calculate intensity histogram of grayscale image
// Input: Image pOriginal
// Output: counts added to the 256-entry array pHistogram
//
    public void calculateintensityHistogram(Image pOriginal, int[] pHistogram) {
        short[] pGray = pOriginal.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;
        int y;

        for (y = 0; y < nOriginalWidth * nOriginalHeight; y++)
        {
            // The 255 mask wraps out-of-range values into 0..255 rather than indexing outside the
            // array.
            pHistogram[255 & pGray[y]]++;
        }
    }


    // Scaling function
    // Parameters
    //  Image pOriginal - original image, must be grayscale
    //  double flScaleFactorX - allow for different X and Y scales.
    //  double flScaleFactorY
    //  boolean bZoomTopLeft - if true, zoom from top left of image.  if false, scale around the image center.
    // The scaled image is written to pNewImage.
    public void Scaling(Image pOriginal, Image pNewImage, double flScaleFactorX, double flScaleFactorY, boolean bZoomTopLeft) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewImageGray = pNewImage.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        // The cast truncates; a width of 101 at scale 0.5 gives 50. pNewImage must hold at least
        // nNewImageWidth * nNewImageHeight pixels.
        int nNewImageWidth = (int) (nOriginalWidth * flScaleFactorX);
        int nNewImageHeight = (int) (nOriginalHeight * flScaleFactorY);

        int x, y, nValue, xt, yt, xt2, yt2;
        double u, v;
        if (bZoomTopLeft) {
            for (y = 0; y < nNewImageHeight; y++)
                for (x = 0; x < nNewImageWidth; x++) {
                    // Mapping is inverse: each output pixel samples the source at (x / scale, y /
                    // scale), so no output pixel is left unwritten inside the loop range.
                    v = (double) (y / flScaleFactorY);
                    u = (double) (x / flScaleFactorX);
                    yt = (int) v;
                    xt = (int) u;

                    // The fractional parts become the bilinear weights. u = 0.25 puts 75 % of the
                    // weight on column xt.
                    v = v - yt;  //Coefficient
                    u = u - xt;
                    if ((yt >= 0) && (yt < nOriginalHeight) && (xt >= 0) && (xt < nOriginalWidth)) {
                        // Second sample row/column, moved inward at the last row/column
                        if (yt == (nOriginalHeight - 1))
                            yt2 = yt - 1;
                        else
                            yt2 = yt + 1;
                        if (xt == (nOriginalWidth - 1))
                            xt2 = xt - 1;
                        else
                            xt2 = xt + 1;
                        // Adding 0.5 before the int cast rounds non-negative results to nearest;
                        // 127.6 becomes 128.
                        nValue = (int) ((1 - v) * ((1 - u) * pGray[xt + yt * nOriginalWidth] +
                                u * pGray[xt2 + yt * nOriginalWidth]) +
                                v * ((1 - u) * pGray[xt + yt2 * nOriginalWidth] +
                                        u * pGray[xt2 + yt2 * nOriginalWidth]) +
                                0.5);
                    } else
                        nValue = 255;
                    if (nValue < 0)
                        nValue = 0;
                    else if (nValue > 255)
                        nValue = 255;
                    pNewImageGray[x + y * nNewImageWidth] = (short) nValue;
                }
        } else // !OnZoomTopLeft
        {
            int nMiddleNewx = nNewImageWidth / 2;
            int nMiddleNewy = nNewImageHeight / 2;

            for (y = -nMiddleNewy; y < nMiddleNewy; y++) {
                for (x = -nMiddleNewx; x < nMiddleNewx; x++) {
                    v = (double) (y / flScaleFactorY);
                    u = (double) (x / flScaleFactorX);
                    // Non-positive coordinates are shifted down by one before truncation. v = -0.5
                    // gives yt = -1 with weight 0.5, and v = 0 gives yt = -1 with weight 1.
                    if (v > 0)
                        yt = (int) v;
                    else
                        yt = (int) (v - 1);
                    if (u > 0)

                        xt = (int) u;
                    else
                        xt = (int) (u - 1);
                    v = v - yt;  //Coefficient
                    u = u - xt;
                    if ((yt >= -nMiddleNewy) && (yt < nMiddleNewy) && (xt >= -nMiddleNewx) && (xt < nMiddleNewx)) {
                        nValue = (int) ((1 - v) * ((1 - u) * pGray[xt + nMiddleNewx + (yt + nMiddleNewy) * nOriginalWidth] +
                                u * pGray[xt + 1 + nMiddleNewx + (yt + nMiddleNewy) * nOriginalWidth]) +
                                v * ((1 - u) * pGray[xt + nMiddleNewx + (yt + 1 + nMiddleNewy) * nOriginalWidth] +
                                        u * pGray[xt + 1 + nMiddleNewx + (yt + 1 + nMiddleNewy) * nOriginalWidth]) +
                                0.5);
                    } else
                        nValue = 255;
                    if (nValue < 0)
                        nValue = 0;
                    else if (nValue > 255)
                        nValue = 255;
                    pNewImageGray[(x + nMiddleNewx) + (y + nMiddleNewy) * nNewImageWidth] = (short) nValue;
                }
            }
        }
    }


    //
// Average Filter
// Replaces each pixel by the mean of a rectangular window spanning
// (nColCount + 1) / 2 columns and (nRowCount + 1) / 2 rows on each side.
// Border pixels are copied unchanged.
    //
    public void AverageFilter(Image pOriginal, Image pNewImage, int nColCount, int nRowCount) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewImageGray = pNewImage.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        System.arraycopy(pGray, 0, pNewImageGray, 0, pGray.length);

        int x, y, i, j;
        int nTemp;
        // With integer division toward zero the window is nCol wide and reaches one column further
        // left than right. nColCount 3 gives nCol 4 and columns x-2..x+1; nColCount 2 gives nCol 3
        // and columns x-1..x.
        int nCol = nColCount + 1, nRow = nRowCount + 1;
        int nCount;

        for (x = nCol / 2; x < (nOriginalWidth - nCol / 2); x++)
            for (y = (nRow) / 2; y < (nOriginalHeight - nRow / 2); y++) {
                nTemp = 0;
                nCount = 0;
                for (i = (-nCol) / 2; i < nCol / 2; i++)
                    for (j = (-nRow) / 2; j < nRow / 2; j++) {
                        nTemp += pGray[x + i + (y + j) * nOriginalWidth];
                        nCount++;
                    }
                // The integer division truncates the mean.
                pNewImageGray[x + y * nOriginalWidth] = (short) (nTemp / nCount);
            }
    }

    //
// Gray brightness function.
// Parameters
//  float flPercentage: relative change in percent; -100 = black, 0 = unchanged
// IMAGE SHOULD BE GRAYSCALE!!!
// Performs brightness changes to the image based on the original brightness value
    public void Brightness(Image pOriginal, Image pNewImage, float flPercentage) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewImageGray = pNewImage.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        int x, y;
        for (y = 0; y < nOriginalHeight; y++)
            for (x = 0; x < nOriginalWidth; x++) {
                // The result is g * (1 + p / 100), truncated and then clamped. Gray 200 at +50 %
                // gives 300, stored as 255, and -100 % gives 0.
                pNewImageGray[x + y * nOriginalWidth] = MINMAX(
                        (int) (pGray[x + y * nOriginalWidth] +
                                pGray[x + y * nOriginalWidth] *
                                        flPercentage / 100.0));
            }
    }

    //
// Difference Image
// Created images must have a completely identical size and aspect ratio (defined by width/height)
    public void Difference(Image pOriginal, Image pNewImage, Image pDiffImage) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewImageGray = pNewImage.mpGray;
        short[] pDiffImageGray = pDiffImage.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        int x, y;
        for (y = 0; y < nOriginalHeight; y++)
            for (x = 0; x < nOriginalWidth; x++) {
                // Storing the absolute difference keeps in-range inputs in 0..255.
                pDiffImageGray[x + y * nOriginalWidth] = (short) (pGray[x + y * nOriginalWidth] -
                        pNewImageGray[x + y * nOriginalWidth]);
                if (pDiffImageGray[x + y * nOriginalWidth] < 0)
                    pDiffImageGray[x + y * nOriginalWidth] = (short) -pDiffImageGray[x + y * nOriginalWidth];
            }
    }

    // General Purpose Filter Functions
// These methods are also used in general-purpose image filtering algorithms, the rank order filter
// and other related functions, and thus should be kept consistent.
//
    // Find Max Value
    // inputs: array, array count
    public short FindMax(short[] nData, int nSize) {
        // The start value lies below every valid pixel. An empty input (nSize 0) returns -9999,
        // and FindMin likewise returns 9999.
        short nMax = -9999;
        int x;
        for (x = 0; x < nSize; x++) {
            if (nMax < nData[x])
                nMax = nData[x];
        }
        return nMax;
    }

    // Find Min Value
    // inputs: array, array count
    public short FindMin(short[] nData, int nSize) {
        short nMin = 9999;
        int x;
        for (x = 0; x < nSize; x++) {
            if (nMin > nData[x])
                nMin = nData[x];
        }
        return nMin;
    }

    // Find Min Value on Colored Image
    // inputs: array, array count.
    // Finds min value for each color component and returns as int to be written directly to RGB array.
// For RGB bit depth of 8; the result is opaque.
    public int FindMinColor(int[] nData, int nSize) {
        // Starting at 0xff means an empty input returns opaque white.
        int nMinR = 0xff;
        int nMinG = 0xff;
        int nMinB = 0xff;
        int nColor;
        int x;
        for (x = 0; x < nSize; x++) {
            nColor = (nData[x] >> 16) & 0xff;
            if (nMinR > nColor)
                nMinR = nColor;
            nColor = (nData[x] >> 8) & 0xff;
            if (nMinG > nColor)
                nMinG = nColor;
            nColor = nData[x] & 0xff;
            if (nMinB > nColor)
                nMinB = nColor;
        }
        return 0xff000000 | nMinR << 16 | nMinG << 8 | nMinB;
    }

    // Swap Two Array Values
    public void Swap(short[] nData, int a, int b) {
        short nTemp;
        nTemp = nData[a];
        nData[a] = nData[b];
        nData[b] = nTemp;
    }

    // Quicksort algorithm
    // a[] = data to be sorted, lo = smallest index, hi = largest index. Initialize function
// with QuickSort(data, 0, n-1);  [Where n = number of elements in array]
//
// The middle element is used as pivot.
    public void QuickSort(short[] a, int lo, int hi) {
        if (lo >= hi)
            return;
        // The middle element is moved to lo as the pivot, so already sorted windows do not force
        // the worst-case split.
        Swap(a, lo, (lo + hi) / 2);
        int last = lo;

        //  partition
        for (int i = lo + 1; i <= hi; i++) {
            // Invariant: a[lo+1..last] hold values below the pivot and a[last+1..i-1] hold values
            // at or above it.
            if (a[i] < a[lo]) {
                last++;
                Swap(a, last, i);
            }
        }
        // This puts the pivot at its final sorted position last, which both recursive calls then
        // exclude.
        Swap(a, lo, last);

        //  recursion
        QuickSort(a, lo, last - 1);
        QuickSort(a, last + 1, hi);
    }

    // Find median of a value array
// Sorts the first nSize values using the QuickSort Algorithm and returns the middle one.
// With nThreshold > 0 the values below the threshold are counted and an index in the
// larger half is computed, but the plain median is still returned.
    //
    public short FindMedian(short[] nData, int nSize, int nThreshold) {
        // The first nSize entries of nData are sorted in place, so the caller's buffer comes back
        // reordered.
        QuickSort(nData, 0, nSize - 1);
        int nLarge = 0;
        int x;
        if (nThreshold > 0) { //Threshold is enabled

            for (x = 0; x < nSize; x++)
                if (nData[x] < nThreshold)
                    nLarge++;
            //Find middle of larger half of array
            nLarge = nSize - (nSize - nLarge) / 2;
        }
        // For an even nSize this is the upper of the two middle values; with nSize 8 it returns
        // index 4. With nSize 0 nothing is sorted and element 0 is returned.
        return nData[nSize / 2];
    }

    public void MaskedRankOrderFilter(Image pOriginal, Image pNewImage, Image pMask, Image pBuffer, int nMedianType,
                                      int nColCount, int nRowCount) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewImageGray = pNewImage.mpGray;
        short[] pMaskGray = pMask.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        System.arraycopy(pGray, 0, pNewImageGray, 0, pGray.length);

        // The buffer is sized for a window one wider than nColCount when the count is even. For
        // odd counts the window holds exactly nColCount * nRowCount values, so 3 x 3 gives 9,
        // matching the median length passed below.
        short[] nData = new short[(nColCount + 1) * (nRowCount + 1)];
        int nCol = nColCount / 2;
        int nRow = nRowCount / 2;

        int x, y, i, j;
        int nCount = 0;

        for (y = nRow; y < (nOriginalHeight - nRow - 1); y++)
            for (x = nCol; x < (nOriginalWidth - nCol - 1); x++) {
                // Only pixels that are black in the mask are recomputed; all others keep the
                // copied value.
                if (pMaskGray[x + y * nOriginalWidth] == 0) {   //Only calculate when mask is black
                    nCount = 0;
                    for (j = -nRow; j <= nRow; j++)
                        for (i = -nCol; i <= nCol; i++) {
                            nData[nCount] = (short) pGray[x + i + (y + j) * nOriginalWidth];
                            nCount++;
                        }
                    pNewImageGray[x + y * nOriginalWidth] = FindMedian(nData, nColCount * nRowCount, 0);
                }
            }
    }

    //
// Erosion
// Erodes based on the mask size, based on Rank Order filter.
// Input - Gray Image, size of "nColCount" x "nRowCount".
// Output - Gray Image pNewImage
    //
    public void Erosion(Image pOriginal, Image pNewImage, int nColCount, int nRowCount) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewImageGray = pNewImage.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        System.arraycopy(pGray, 0, pNewImageGray, 0, pGray.length);

        short[] nData = new short[(nColCount + 1) * (nRowCount + 1)];
        int nCol = nColCount / 2;
        int nRow = nRowCount / 2;

        int x, y, i, j;
        int nCount = 0;

        for (y = nRow; y < (nOriginalHeight - nRow); y++)
            for (x = nCol; x < (nOriginalWidth - nCol); x++) {
                // Only white pixels can change, each taking the window minimum, so black regions
                // grow into white.
                if (pGray[x + y * nOriginalWidth] == 255)   //Only calculate when pixel is white
                {
                    nCount = 0;
                    for (j = -nRow; j <= nRow; j++)
                        for (i = -nCol; i <= nCol; i++) {
                            nData[nCount] = (short) pGray[x + i + (y + j) * nOriginalWidth];
                            nCount++;
                        }
                    pNewImageGray[x + y * nOriginalWidth] = FindMin(nData, nColCount * nRowCount);  //Minimum
                }
            }
    }

    public void ErosionColor(Image pOriginal, Image pNewImage, int nColCount, int nRowCount) {
        int[] nData = new int[(nColCount + 1) * (nRowCount + 1)];
        int nCol = nColCount / 2;
        int nRow = nRowCount / 2;

        int[] pRGB = pOriginal.mpRGB;
        int[] pNewImageRGB = pNewImage.mpRGB;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;
        int x, y, i, j;
        int nCount = 0;

        System.arraycopy(pRGB, 0, pNewImageRGB, 0, pRGB.length);

        // Every interior pixel is replaced by the per-channel minimum, so one output pixel may
        // take its channels from different neighbours.
        for (y = nRow; y < (nOriginalHeight - nRow); y++)
            for (x = nCol; x < (nOriginalWidth - nCol); x++) {
                {
                    nCount = 0;
                    for (j = -nRow; j <= nRow; j++)
                        for (i = -nCol; i <= nCol; i++) {
                            nData[nCount] = pRGB[x + i + (y + j) * nOriginalWidth];
                            nCount++;
                        }
                    pNewImageRGB[x + y * nOriginalWidth] = FindMinColor(nData, nColCount * nRowCount);  //Minimum
                }
            }
    }

// Input: image, output image, filter size, mask image, threshold
// Output: pNewImage
// Algorithm: Erode (set pixel to min value in window) white pixels where the mask
// value is less than the threshold.
    public void ErosionThreshold(Image pOriginal, Image pNewImage, int nColCount, int nRowCount, Image pMask, short nThreshold) {
        short[] pGray = pOriginal.mpGray;
        short[] pMaskGray = pMask.mpGray;
        short[] pNewImageGray = pNewImage.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;
        System.arraycopy(pGray, 0, pNewImageGray, 0, pGray.length);

        short[] nData = new short[(nColCount + 1) * (nRowCount + 1)];
        int nCol = nColCount / 2;
        int nRow = nRowCount / 2;

        int x, y, i, j;
        int nCount = 0;

        for (y = nRow; y < (nOriginalHeight - nRow); y++)
            for (x = nCol; x < (nOriginalWidth - nCol); x++) {
                if (pGray[x + y * nOriginalWidth] == 255)   //Only calculate when pixel is white
                {
                    nCount = 0;
                    for (j = -nRow; j <= nRow; j++)
                        for (i = -nCol; i <= nCol; i++) {
                            nData[nCount] = (short) pGray[x + i + (y + j) * nOriginalWidth];
                            nCount++;
                        }
                    // The window is gathered before the mask test. A pixel whose mask value is at
                    // or above nThreshold keeps its copied value.
                    if (pMaskGray[x + y * nOriginalWidth] < nThreshold)
                        pNewImageGray[x + y * nOriginalWidth] = FindMin(nData, nColCount * nRowCount);  //Minimum
                }
            }
    }

    //
// Dilation
// Dilates based on the mask size, based on Rank Order filter.
// Input - Gray Image, size of "nColCount" x "nRowCount".
// Output - Gray Image pNewImage
    //
    public void Dilation(Image pOriginal, Image pNewImage, int nColCount, int nRowCount) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewImageGray = pNewImage.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        System.arraycopy(pGray, 0, pNewImageGray, 0, pGray.length);

        short[] nData = new short[(nColCount + 1) * (nRowCount + 1)];
        int nCol = nColCount / 2;
        int nRow = nRowCount / 2;

        int x, y, i, j;
        int nCount = 0;

        for (y = nRow; y < (nOriginalHeight - nRow); y++)
            for (x = nCol; x < (nOriginalWidth - nCol); x++) {
                // Only black pixels can change, each taking the window maximum, so white regions
                // grow into black.
                if (pGray[x + y * nOriginalWidth] == 0)   //Only calculate when region is black
                {
                    nCount = 0;
                    for (j = -nRow; j <= nRow; j++)
                        for (i = -nCol; i <= nCol; i++) {
                            nData[nCount] = (short) pGray[x + i + (y + j) * nOriginalWidth];
                            nCount++;
                        }
                    pNewImageGray[x + y * nOriginalWidth] = FindMax(nData, nColCount * nRowCount);  //Maximum
                }
            }
    }

    // Opening function
// Erodes then dilates.
// Invokes erosion and dilation.
// Input - Gray Image, size of "nColCount" x "nRowCount".
// Output - Gray Image pNewImage
    public void Opening(Image pOriginal, Image pNewImage, int nColCount, int nRowCount) {
        // The erosion result in buffer is the input to the dilation, so the two calls must stay in
        // this order.
        Image buffer = new Image();
        Erosion(pOriginal, buffer, nColCount, nRowCount);
        Dilation(buffer, pNewImage, nColCount, nRowCount);
    }

    //
// Make outline / contour of recently thresholded image.
// Dark pixels that touch a bright 4-neighbour are painted with clrContour in pNewImage.
    //
    public void Makecontour(Image pOriginal, Image pNewImage, int clrContour) {
        short[] pGray = pOriginal.mpGray;
        int[] pNewImageRGB = pNewImage.mpRGB;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        int x, y;
        for (y = 1; y < nOriginalHeight - 1; y++)
            for (x = 1; x < nOriginalWidth - 1; x++) {
                int nPos = x + y * nOriginalWidth;
                // Since both tests are strict, a pixel of exactly 128 is neither drawn on nor
                // counts as a bright neighbour. The one-pixel border and all other pixels of
                // pNewImage stay as they were.
                if (pGray[nPos] < 128) //Only draw contour on dark pixels
                {
                    if (pGray[x - 1 + y * nOriginalWidth] > 128 ||
                            pGray[x + 1 + y * nOriginalWidth] > 128 ||
                            pGray[x + (y - 1) * nOriginalWidth] > 128 ||
                            pGray[x + (y + 1) * nOriginalWidth] > 128) {
                        pNewImageRGB[nPos] = clrContour;
                    }
                }
            }
    }

    //
// Make "Oil Painting" Image
// Takes the most occurring value of a pixel proximal to a pixel.
// Radius can be specified by argument so as to change "intensity" of filter.
    public void OilPainting(Image pOriginal, Image pNewImage, int nRadius) {
        short[] pGray = pOriginal.mpGray;
        short[] pNewImageGray = pNewImage.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;
        System.arraycopy(pGray, 0, pNewImageGray, 0, pGray.length);

        // The window half-width is nRadius / 2; nRadius 5 gives 2, a 5 x 5 window.
        int nRadiusTrue = nRadius >> 1;  //Get Radius
        short sMaxOccur = 0;
        int nCurMax = 0;
        int x, y, i, j;

        int[] pHistogram = new int[256];
        int[] pZero = new int[256];
        int i2;

        for (y = nRadiusTrue; y < nOriginalHeight - nRadiusTrue; y++)
            for (x = nRadiusTrue; x < nOriginalWidth - nRadiusTrue; x++) {
                sMaxOccur = 0;
                nCurMax = 0;
                // The histogram is cleared before every window, since counts must not carry over
                // between pixels.
                System.arraycopy(pZero, 0, pHistogram, 0, 256);
                for (j = -nRadiusTrue; j <= nRadiusTrue; j++) {
                    i2 = j + y;
                    for (i = -nRadiusTrue; i <= nRadiusTrue; i++) {
                        pHistogram[pGray[x + i + i2 * nOriginalWidth]]++;
                    }
                }
                for (i = 0; i < 256; i++) {
                    // The strict comparison lets the lowest gray value win a tie.
                    if (pHistogram[i] > nCurMax) {
                        sMaxOccur = (short) i;
                        nCurMax = pHistogram[i];
                    }
                }
                pNewImageGray[x + y * nOriginalWidth] = sMaxOccur;
            }
    }

    //
// Image Operation Functions
// These functions combine images with the same dimensions pixelwise.
    // Add three images pixelwise; the sum is stored in pOriginal.
    //

    public void Add3Images(Image pOriginal, Image pNewImage, Image pBlueImage) {
        short[] pGray = pOriginal.mpGray;  // New start position
        short[] pNewGray = pNewImage.mpGray;
        short[] pBlueGray = pBlueImage.mpGray;

        int nArea = pOriginal.mArea;
        int i;
        for (i = 0; i < nArea; i++) {
            // The compound assignment narrows to short without clamping: 200 + 100 + 50 stores
            // 350.
            pGray[i] += pNewGray[i] + pBlueGray[i];
        }
    }


    //
// MASKED AVERAGE DIFFERENCE
// Returns the mean of the pixels where the mask is not 255 minus
// the mean of the pixels where the mask is 255.
    //
    public double MaskedAverageDifference(Image pOriginal, Image pMask) {
        short[] pGray = pOriginal.mpGray;
        short[] pMaskGray = pMask.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;
        int x, y;
        int nLeftSum = 0, nRightSum = 0;
        int nLeftCount = 0;
        for (y = 0; y < nOriginalHeight; y++)
            for (x = 0; x < nOriginalWidth; x++) {
                // Mask-white pixels feed the Left sums and all others the Right sums. The int sums
                // hold up to about 8.4 million pixels of value 255.
                if (pMaskGray[x + y * nOriginalWidth] == 255) //When pixel is white, count into average
                {
                    nLeftSum += pGray[x + y * nOriginalWidth];
                    nLeftCount++;
                } else {
                    nRightSum += pGray[x + y * nOriginalWidth];
                }
            }
        int nRightCount = nOriginalWidth * nOriginalHeight - nLeftCount;
        // An empty group is given count 1, so its mean reads 0 instead of dividing by zero.
        if (nRightCount < 1)
            nRightCount = 1;
        if (nLeftCount < 1)
            nLeftCount = 1;
        return nRightSum * 1.0 / nRightCount - nLeftSum * 1.0 / nLeftCount;
    }

    public boolean FindHistogram(int[] pHistogram, short[] pGray, int nOriginalWidth, int nOriginalHeight) {
        // Returns false only when an array is null. Counts are added to whatever pHistogram
        // already holds, and pixel values index it directly.
        if (pHistogram == null || pGray == null)
            return false;
        int x, y;
        for (y = 0; y < nOriginalHeight; y++)
        {
            for (x = 0; x < nOriginalWidth; x++)
                pHistogram[pGray[x + y * nOriginalWidth]]++;
        }
        return true;
    }

    // Equalizes the histogram of pOriginal in place.
    public void EqualizeHistogram(Image pOriginal) {
        short[] pGray = pOriginal.mpGray;

        int[] pHistogram = new int[256];
        if (!FindHistogram(pHistogram, pGray, pOriginal.mWidth, pOriginal.mHeight))
            return;

        EqualizeGeneral(pOriginal, pHistogram);
    }

    public void EqualizeGeneral(Image pOriginal, int[] pHistogram) {
        int[] pCDF = new int[256];
        short[] pGray = pOriginal.mpGray;
        int i, nSum = 0;
        for (i = 0; i < 256; i++) //Create cumulative frequency histogram
        {
            nSum += pHistogram[i];
            pCDF[i] = nSum;
        }
        int x, y;
        int nSize = pOriginal.mArea;
        // When the histogram covers the whole image the top CDF entry equals the area, so the
        // brightest level maps to 255. The mapping uses only the CDF, so overwriting pixels in
        // place does not affect later ones.
        double flRatio = (255. / (double) (nSize));
        for (y = 0; y < pOriginal.mHeight; y++)
            for (x = 0; x < pOriginal.mWidth; x++) {
                i = pOriginal.mWidth * y + x;
                pGray[i] = (short) (pCDF[pGray[i]] * flRatio);
            }
    }


    public void ReplaceSameGrayPixelBlock(Image pOriginal, int nFrom, int nBlockLength, short nTo) {
        short[] pGray = pOriginal.mpGray;
        int nOriginalWidth = pOriginal.mWidth;
        int nOriginalHeight = pOriginal.mHeight;

        // Block lengths outside 1..min(width, height) - 1 leave the image unchanged.
        if (nBlockLength < 1 || nBlockLength >= nOriginalWidth || nBlockLength >= nOriginalHeight)
            return;
        if (nTo < 0)
            nTo = 0;
        else if (nTo > 255)
            nTo = 255;
        int x, y;
        int i, j;
        int nPos;
        boolean bAllSame = true;
        for (y = 0; y < (nOriginalHeight - nBlockLength); y = y + nBlockLength)
            for (x = 0; x < (nOriginalWidth - nBlockLength); x = x + nBlockLength) {
                nPos = x + y * nOriginalWidth;
                bAllSame = true;
                for (i = 0; i < nBlockLength; i++)
                    for (j = 0; j < nBlockLength; j++)
                        if (pGray[nPos + i + j * nOriginalWidth] != nFrom) {
                            bAllSame = false;
                            i = j = nBlockLength;
                        }
                if (bAllSame)
                    for (i = 0; i < nBlockLength; i++)
                        for (j = 0; j < nBlockLength; j++)
                            pGray[nPos + i + j * nOriginalWidth] = nTo;

            }
    }

    // Mean gray value of the whole image, or of the pixels where pConstructImage is non-zero.
    public double GetMean(Image pGrayImage, Image pConstructImage) {
        short[] pGray = pGrayImage.mpGray;
        int nImageWidth = pGrayImage.mWidth;
        int nImageHeight = pGrayImage.mHeight;

        double flResult = 0;
        int x, y;
        double nPixelCount = 0;
        if (pConstructImage == null) {
            for (y = 0; y < nImageHeight; y++)
                for (x = 0; x < nImageWidth; x++) {
                    flResult += (double) pGray[x + y * nImageWidth];
                }
            return flResult / (nImageWidth * nImageHeight);
        } else {
            short[] pMask = pConstructImage.mpGray;
            for (y = 0; y < nImageHeight; y++)
                for (x = 0; x < nImageWidth; x++) {
                    if (pMask[x + y * nImageWidth] != 0) {
                        flResult += (double) pGray[x + y * nImageWidth];
                        nPixelCount++;
                    }
                }
            // With an all-zero mask this is 0.0 / 0.0, which yields NaN.
            return flResult / nPixelCount;
        }
    }

    public int GetMaskCount(Image pMask) {
        int nImageWidth = pMask.mWidth;
        int nImageHeight = pMask.mHeight;


        int nCount = 0;
        int x, y;
        short[] pGray = pMask.mpGray;
        for (y = 0; y < nImageHeight; y++)
            for (x = 0; x < nImageWidth; x++) {
                if (pGray[x + y * nImageWidth] != 0)
                    nCount++;
            }
        return nCount;
    }

    //
// Paint pixels that are white in the binary mask green in the RGB image.
    //
    public void PaintWhite2Green(Image pCenteredMask, Image pGreenImage) {
        short[] pMask = pCenteredMask.mpGray;
        int[] pConstruct = pGreenImage.mpRGB;

        int y;

        for (y = 0; y < pCenteredMask.mArea; y++) {
            if (pMask[y] == 255) {
                // Only mask pixels of exactly 255 are painted, in opaque green.
                pConstruct[y] = 0xff00ff00;
            }
        }
    }

    // Scalar projection of the vector (ang[0], ang[1], ang[2]) onto the vector (ang[3], ang[4], ang[5]).
    //
    public float Projection(float[] ang) {
        // The array needs six entries. For (3,4,0) onto (0,3,4) the result is 12 / 5 = 2.4. A zero
        // second vector gives NaN or Infinity.
        return (float) ((ang[0] * ang[3] + ang[1] * ang[4] + ang[2] * ang[5]) / Math.sqrt(ang[3] * ang[3] + ang[4] * ang[4] + ang[5] * ang[5]));
    }


    //
// Median Cross 4-wide Function
// pConstructImage - Already-made mask
// pNewImage - CREATED Image with same dimensions
// For every pixel where the mask is 0, the pixel is replaced by the per-channel median
// of the pixels on a cross of nCrossWidth pixels per arm around it.
    //
    public void MedianCrossColor(Image pOriginal, Image pConstructImage, Image pNewImage, int nCrossWidth, int nThreshold) {
        int nImageWidth = pOriginal.mWidth;
        int nImageHeight = pOriginal.mHeight;
        // Each arm loop starts at j = 0, so the center pixel lands in all four arm slots; with
        // slot nBestCount - 2 it enters the median five times. For nCrossWidth 3, slots 0..11 hold
        // the arms, slot 12 the center, and the median runs over 13 values, leaving the last slot
        // unused.
        int nBestCount = nCrossWidth * 4 + 2; //Total number of elements in array (always +1 more than necessary)
        short[] red = new short[nBestCount];
        short[] green = new short[nBestCount];
        short[] blue = new short[nBestCount];
        int i, j;
        int x, y;


        int[] pGray = pOriginal.mpRGB;
        int[] pNewImageRGB = pNewImage.mpRGB;
        short[] pConstruct = pConstructImage.mpGray;
        System.arraycopy(pGray, 0, pNewImageRGB, 0, pGray.length);

        for (y = nCrossWidth; y < (nImageHeight - nCrossWidth); y++) { // ensure it does not go out of bounds
            for (x = nCrossWidth; x < (nImageWidth - nCrossWidth); x++) { // ensure it does not go out of bounds
                int nPos = x + y * nImageWidth;
                if (pConstruct[nPos] == 0) //masked pixel
                {
                    for (j = 0; j < nCrossWidth; j++) {
                        i = nPos - j; //horizontal left (i--)
                        red[j * 4] = (short) ((pGray[i] >> 16) & 255); //cache

                        green[j * 4] = (short) ((pGray[i] >> 8) & 255); //cache
                        blue[j * 4] = (short) (pGray[i] & 255); //cache
                        i = nPos + j; //horizontal right (i++)
                        red[j * 4 + 1] = (short) ((pGray[i] >> 16) & 255); //cache

                        green[j * 4 + 1] = (short) ((pGray[i] >> 8) & 255); //cache
                        blue[j * 4 + 1] = (short) (pGray[i] & 255); //cache
                        i = nPos - j * nImageWidth; //vertical top
                        red[j * 4 + 2] = (short) ((pGray[i] >> 16) & 255); //cache

                        green[j * 4 + 2] = (short) ((pGray[i] >> 8) & 255); //cache
                        blue[j * 4 + 2] = (short) (pGray[i] & 255); //cache
                        i = nPos + j * nImageWidth; //vertical bottom
                        red[j * 4 + 3] = (short) ((pGray[i] >> 16) & 255); //cache

                        green[j * 4 + 3] = (short) ((pGray[i] >> 8) & 255); //cache
                        blue[j * 4 + 3] = (short) (pGray[i] & 255); //cache
                    }
                    red[nBestCount - 2] = (short) ((pGray[nPos] >> 16) & 255); //cache

                    green[nBestCount - 2] = (short) ((pGray[nPos] >> 8) & 255); //cache
                    blue[nBestCount - 2] = (short) (pGray[nPos] & 255); //cache
                    // Each channel's median is taken on its own, so the result can combine red,
                    // green and blue from different neighbours. Alpha is forced opaque. FindMedian
                    // sorts the channel arrays in place, which is harmless because every slot it
                    // reads is rewritten for the next pixel.
                    pNewImageRGB[nPos] = (FindMedian(red, nBestCount - 1, nThreshold) << 16)
                            | 0xff000000
                            | (FindMedian(green, nBestCount - 1, nThreshold) << 8)
                            | FindMedian(blue, nBestCount - 1, nThreshold);
                }
            }
        }
    }

    //
// Median Cross 4-wide Function on a Half-Resolution Source
// pOriginal - half-resolution source image
// pConstructImage - Already-made mask of full size
// pNewImage - full-size output
    //
    public void MedianCrossColor_Quarter(Image pOriginal, Image pConstructImage, Image pNewImage, int nCrossWidth, int nThreshold) {
        int nImageWidth = pConstructImage.mWidth;
        int nImageHeight = pConstructImage.mHeight;

        int nBestCount = nCrossWidth * 4 + 1; //Total number of elements in array

        short[] r = new short[nBestCount];
        short[] g = new short[nBestCount];
        short[] b = new short[nBestCount];

        int i, j;

        int x, y, x2, y2;


        int[] pOriginalRGB = pOriginal.mpRGB;
        int[] pNewImageRGB = pNewImage.mpRGB;
        short[] pConstructGray = pConstructImage.mpGray;

        int[] dx = new int[nBestCount];
        int[] dy = new int[nBestCount];

        //Calculate the cross offset pattern once, center pixel excluded
        i = 0;
        // Arm offsets run from 1 to nCrossWidth - 1. For nCrossWidth 3 that gives offsets of 1 and
        // 2 in each of four directions, 8 entries, and the center makes nPatternCount 9.
        for (j = 1; j < nCrossWidth; j++) {
            dx[i] = -j;
            dy[i] = 0;
            i++;
            dx[i] = j;
            dy[i] = 0;
            i++;
            dx[i] = 0;
            dy[i] = -j;
            i++;
            dx[i] = 0;
            dy[i] = j;
            i++;
        }

        dx[i] = dy[i] = 0; //Add center pixel at the end of the pattern
        int nPatternCount = i + 1;

        // The source is read with a row stride of nImageWidth / 2, so pOriginal must hold at least
        // (width / 2) * (height / 2) pixels laid out with that stride.
        int nHalfWidth = nImageWidth / 2;

        for (y = 0; y < nImageHeight; y++) {
            for (x = 0; x < nImageWidth; x++) {
                int nPos = x + y * nImageWidth;
                if (pConstructGray[nPos] == 0) //masked pixel
                {
                    int n = nPatternCount;
                    for (j = 0; j < nPatternCount; j++) {
                        // Each full-size pixel samples the half-resolution source at (x / 2, y /
                        // 2).
                        x2 = x / 2 + dx[j];
                        y2 = y / 2 + dy[j];
                        // This bounds check replaces the margin skipping of the full-size version,
                        // so border pixels of the mask are processed too.
                        if (x2 >= 0 && x2 < nHalfWidth && y2 >= 0 && y2 < nImageHeight / 2) {
                            int nPosHalf = x2 + y2 * nHalfWidth;  //Position in the half-resolution source
                            int nSlot = j - (nPatternCount - n);  //Next free slot after skipped positions
                            r[nSlot] = (short) ((pOriginalRGB[nPosHalf] >> 16) & 255);
                            g[nSlot] = (short) ((pOriginalRGB[nPosHalf] >> 8) & 255);
                            b[nSlot] = (short) (pOriginalRGB[nPosHalf] & 255);
                        } else {
                            n--;
                        }
                    }
                    pNewImageRGB[nPos] = (FindMedian(r, n, nThreshold) << 16)
                            | 0xff000000
                            | (FindMedian(g, n, nThreshold) << 8)
                            | FindMedian(b, n, nThreshold);
                }
            }
        }
    }

    //
// UNSHARP MASK
// The image is shrunk to a quarter size, blurred with average filters and scaled back up.
// The blur is then subtracted from the original with
// flBigAmount = 0.9/(1-flMixer) and flLittleAmount = 0.9*flMixer/(1-flMixer).
    //
    public void UnsharpMF(Image pOriginal, Image pSharp, float flMixer) {
        int nImageWidth = pOriginal.mWidth;
        int nImageHeight = pOriginal.mHeight;
        Image pBlurImage = new Image();
        Image pFullBlur = new Image();
        // The small image is a quarter of the size in each dimension, for example 640 x 480 gives
        // 160 x 120.
        int nSmallWidth = (int) (0.25 * (double) nImageWidth);
        int nSmallHeight = (int) (0.25 * (double) nImageHeight);
        Image pSmall = new Image();
        pSmall.CreateImage(nSmallWidth, nSmallHeight, true);
        // The factor is built from the truncated small size rather than 0.25, so the scaled output
        // targets the allocated pSmall dimensions.
        Scaling(pOriginal, pSmall, (double) nSmallWidth / (double) nImageWidth,
                (double) nSmallHeight / (double) nImageHeight, true);
        // AverageFilter reads one image and writes another, so the three passes alternate between
        // two buffers and the final 7 x 7 blur ends up in pBlurImage.
        pBlurImage.CreateFromImage(pSmall);
        AverageFilter(pSmall, pBlurImage, 3, 3);
        AverageFilter(pBlurImage, pSmall, 3, 3);
        AverageFilter(pSmall, pBlurImage, 7, 7);

        pFullBlur.CreateFromImage(pOriginal);
        Scaling(pBlurImage, pFullBlur, (double) nImageWidth / (double) nSmallWidth, (double) nImageHeight / (double) nSmallHeight, true);
        // The clamp to 0.01..0.99 keeps 1 - flMixer away from zero, which bounds flBigAmount at
        // 90.
        if (flMixer < 0.01)
            flMixer = 0.01f;
        else if (flMixer > 0.99)
            flMixer = 0.99f;
        // The two factors always differ by exactly 0.9, because 0.9 / (1 - m) - 0.9 m / (1 - m) =
        // 0.9. A flat region therefore keeps 0.9 of its brightness. With flMixer 0.5 the factors
        // are 1.8 and 0.9, so a flat 100 becomes 180 - 90 = 90.
        float flBigAmount = (float) (0.9 / (1 - flMixer));
        float flLittleAmount = (float) (0.9 * flMixer / (1 - flMixer));
        SubImages(pOriginal, pFullBlur, pSharp, flBigAmount, flLittleAmount);
    }

    public void SubImages(Image pImage1, Image pImage2, Image pDst, float flFirstFactor, float flSecondFactor) {
        short[] p1 = pImage1.mpGray;  // New start position
        short[] p2 = pImage2.mpGray;
        short[] ptr = pDst.mpGray;

        int nArea = pImage1.mArea;
        int i;
        for (i = 0; i < nArea; i++) {
            // The weighted difference is clamped to 0..255.
            ptr[i] = MINMAX(p1[i] * flFirstFactor - p2[i] * flSecondFactor);
        }
    }

    //
// Median Filter
// Returns median value of a gray image based on a rectangular filter arrangement.
// INPUT: Image pOriginal, Image pNewImage, int nColCount, int nRowCount
    // The window spans nColCount / 2 columns and nRowCount / 2 rows on each side of the
// pixel to be calculated; the median is taken over the first nColCount * nRowCount values.
// Border pixels are copied unchanged.
    //
public void Median(Image pOriginal, Image pNewImage, int nColCount, int nRowCount) {
    short[] nData = new short[(nColCount + 1) * (nRowCount + 1)];
    int nCol = nColCount / 2;
    int nRow = nRowCount / 2;
    short[] pGray = pOriginal.mpGray;
    short[] pNewImageGray = pNewImage.mpGray;
    int nOriginalWidth = pOriginal.mWidth;
    int nOriginalHeight = pOriginal.mHeight;
    int x, y, i, j;
    int nCount;
    System.arraycopy(pGray, 0, pNewImageGray, 0, pGray.length);
    for (y = nRow; y < nOriginalHeight - nRow; y++) {
        for (x = nCol; x < nOriginalWidth - nCol; x++) {
            nCount = 0;
            for (j = -nRow; j <= nRow; j++) {
                for (i = -nCol; i <= nCol; i++) {
                    nData[nCount] = pGray[x + i + (y + j) * nOriginalWidth];
                    nCount++;
                }
            }
            // The median covers the first nColCount * nRowCount values gathered, which is the
            // whole window for odd counts.
            pNewImageGray[x + y * nOriginalWidth] = FindMedian(nData, nColCount * nRowCount, 0);
        }
    }
}

public short GetOtsuThreshold(Image pOriginal) {
    short[] pGray = pOriginal.mpGray;  // New start position
    int i;
    int nImageWidth = pOriginal.mWidth;
    int nImageHeight = pOriginal.mHeight;

    final int cMaxValue = 256;
    int nThreshold = 0;
    float flMaxVariance = 0;
    float[] flHistogram = new float[cMaxValue];
    float[] flCDF = new float[cMaxValue]; //Cumulative probability
    float[] flCDFMean = new float[cMaxValue];

    float flBetweenVariance;
    float flSum;


    int nSize = nImageWidth * nImageHeight;


    for (i = 0; i < nSize; i++)  //initialize histogram
    {
        // Gray values index the histogram directly, so they must lie in 0..255.
        flHistogram[(pGray[i])]++;
    }

    for (i = 0; i < cMaxValue; i++) //Quantization of histogram
        flHistogram[i] = (flHistogram[i]) / nSize;

    flCDF[0] = flHistogram[0];
    flCDFMean[0] = 0;

    for (i = 1; i < cMaxValue; i++) //Create cumulative frequency histogram
    {
        flCDF[i] = flCDF[i - 1] + flHistogram[i];
        flCDFMean[i] = flCDFMean[i - 1] + i * flHistogram[i];
    }
    flSum = flCDFMean[cMaxValue - 1];
    for (i = 0; i < cMaxValue; i++) //Threshold finding
    {
        // Levels with an empty lower class are skipped so that flCDFMean[i] / flCDF[i] never
        // divides by zero.
        if (flCDF[i] == 0)
            continue;
        // Once the lower class holds every pixel, the upper class is empty and 1 - flCDF[i] would
        // divide by zero.
        if (flCDF[i] - 1 == 0) //No pixels above this level
            break;

        // This is the between-class variance w0 * w1 * (mu0 - mu1)^2, where class 0 holds the
        // levels up to and including i.
        flBetweenVariance = flCDF[i] * (1 - flCDF[i]) * (flCDFMean[i] / flCDF[i] - ((flSum - flCDFMean[i]) / (1 - flCDF[i]))) *
                (flCDFMean[i] / flCDF[i] - ((flSum - flCDFMean[i]) / (1 - flCDF[i])));

        // The strict comparison keeps the first of several equal maxima. An image with a single
        // gray value never gets past the checks above and yields 0.
        if (flMaxVariance < flBetweenVariance) //Threshold is set at the point of the largest between-class variance.
        {
            flMaxVariance = flBetweenVariance;
            nThreshold = i;
        }
    }
    return (short) nThreshold;
}

    //
// Otsu threshold
// Parameters: (Image), (Image), int offset
// Specific to 8-bit grayscale images
// Uses GetOtsuThreshold plus the offset to threshold the image into pNewImage
// and returns the threshold used.
//
public short OtsuThreshold(Image pOriginal, Image pNewImage, int nOffset) {
    short[] pGray = pOriginal.mpGray;  // New start position
    short[] pNewImageGray = pNewImage.mpGray;

    int nThreshold = 0;
    int y;
    int nOriginalWidth = pOriginal.mWidth;
    int nOriginalHeight = pOriginal.mHeight;
    int nImageSize = nOriginalWidth * nOriginalHeight;

    // The offset is added without clamping. An offset of -300, for example, gives a negative
    // threshold that turns every pixel white.
    nThreshold = (short) (GetOtsuThreshold(pOriginal) + nOffset);
    for (y = 0; y < nImageSize; y++)
        pNewImageGray[y] = (short) ((pGray[y] >= nThreshold) ? 255 : 0);
    return (short) nThreshold;
}


    /**
     * The offset is added after truncation and each channel is clamped on its own. flRatio 1 gives
     * clr1's channels plus the offset.
     */
    public int BlendColor(int clr1, int clr2, float flRatio, int offset) {
        return
                Image.GetRGBValue(
                        MINMAX((int) ((Image.GetRValue(clr1) * flRatio) + Image.GetRValue(clr2) * (1 - flRatio)) + offset),
                        MINMAX((int) ((Image.GetGValue(clr1) * flRatio) + Image.GetGValue(clr2) * (1 - flRatio)) + offset),
                        MINMAX((int) ((Image.GetBValue(clr1) * flRatio) + Image.GetBValue(clr2) * (1 - flRatio)) + offset)
                );
    }

    //
// Colors the pixels of pDstImage whose gray value is below the threshold and accumulates
// a weighted darkness score per column (3-pixel border excluded).
// Returns false if the score of column (width - 20) is larger than that of column 20.
    //
    public boolean BlendColorImageWrinkle(Image pOriginal, Image pDstImage, short nThreshold) {
        short[] pGray = pOriginal.mpGray;
        int[] pBlueBuffer = pDstImage.mpRGB;
        int x, y, x1, x2, nColor;
        int nY1;
        int nImageWidth = pOriginal.mWidth;
        int nImageHeight = pOriginal.mHeight;
        float[] pflCurve = new float[nImageWidth];
        int nPos;
        int nCount;
        // Columns form the outer loop so that nCount sums one column at a time.
        for (x = 3; x < nImageWidth - 3; x++) {
            nCount = 0;
            for (y = 3; y < nImageHeight - 3; y++) {
                nPos = x + y * nImageWidth;
                // The channels are taken from the pixel already in pDstImage and shifted from
                // there: red +50, green and blue -10 in the band, red +30 and blue -10 below it,
                // each clamped to 0..255.
                nColor = (short) ((pBlueBuffer[nPos] >> 16) & 255);
                x1 = (short) ((pBlueBuffer[nPos] >> 8) & 255);
                x2 = (short) (pBlueBuffer[nPos] & 255);

                // Pixels in the band (nThreshold - 20, nThreshold) add their darkness 255 - g
                // once. Darker pixels add it weighted 40, 30, 20 or 5 by gray tier; gray 70, for
                // example, adds (255 - 70) * 40 = 7400.
                if (pGray[nPos] < nThreshold && pGray[nPos] > nThreshold - 20) {
                    nY1 = (0xff - pGray[nPos]);
                    nCount += nY1 * 1;
                    nColor += 50;
                    x1 -= 10;
                    x2 -= 10;
                    pBlueBuffer[nPos] = (0xff000000) | MINMAX(nColor) << 16 | MINMAX(x1) << 8 | MINMAX(x2);
                } else if (pGray[nPos] <= nThreshold - 20) {
                    if (pGray[nPos] < 80) {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 40;
                    } else if (pGray[nPos] < 90) {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 30;
                    } else if (pGray[nPos] < 100) {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 20;
                    } else {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 5;
                    }
                    nColor += 30;
                    x2 -= 10;
                    pBlueBuffer[nPos] = (0xff000000) | MINMAX(nColor) << 16 | MINMAX(x1) << 8 | MINMAX(x2);
                }
            }
            pflCurve[x] = nCount;
        }

        // Only columns 3..width-4 are scored. Width must exceed 20 for both indices to exist, and
        // both compared columns hold scores only from width 24 up.
        if (pflCurve[nImageWidth - 20] > pflCurve[20]) {
            return false;
        } else {
            return true;
        }

    }

    ///////////////////////////////////////////////////////////
// pDstImage is an image with the same size.
// Pixels whose gray value is at most nThreshold are set to nReplace
// (3-pixel border excluded).
//
    public void BlendColorImagePoreInnisfree(Image pOriginal, Image pDstImage, short nThreshold, int nReplace) {
        short[] pGray = pOriginal.mpGray;
        int[] pBlueBuffer = pDstImage.mpRGB;

        int x, y;

        int nImageWidth = pOriginal.mWidth;
        int nImageHeight = pOriginal.mHeight;
        int nPos;
        for (x = 3; x < nImageWidth - 3; x++) {
            for (y = 3; y < nImageHeight - 3; y++) {
                nPos = x + y * nImageWidth;
                // The comparison is inclusive: a pixel equal to nThreshold is replaced.
                if (pGray[nPos] <= nThreshold) {
                    pBlueBuffer[nPos] = nReplace;
                }
            }
        }
    }

///////////////////////////////////////////////////////////

    public boolean BlendColorImageWrinkleNivea(Image pOriginal, Image pDstImage, short nThreshold) {
        short[] pGray = pOriginal.mpGray;
        int[] pBlueBuffer = pDstImage.mpRGB;
        int x, y;
        int nY1;
        int nImageWidth = pOriginal.mWidth;
        int nImageHeight = pOriginal.mHeight;
        float[] pflCurve = new float[nImageWidth];
        int nPos;
        int nCount;
        for (x = 3; x < nImageWidth - 3; x++) {
            nCount = 0;
            for (y = 3; y < nImageHeight - 3; y++) {
                nPos = x + y * nImageWidth;
                // The scoring here is the same as in the method above, but every counted pixel is
                // painted one fixed opaque color.
                if (pGray[nPos] < nThreshold && pGray[nPos] > nThreshold - 20) {
                    nY1 = (0xff - pGray[nPos]);
                    nCount += nY1 * 1;
                    pBlueBuffer[nPos] = 0xFF4174C6; //Blue
                } else if (pGray[nPos] <= nThreshold - 20) {
                    if (pGray[nPos] < 80) {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 40;
                    } else if (pGray[nPos] < 90) {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 30;
                    } else if (pGray[nPos] < 100) {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 20;
                    } else {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 5;
                    }
                    pBlueBuffer[nPos] = 0xFF4174C6; //Blue
                }
            }
            pflCurve[x] = nCount;
        }

        if (pflCurve[nImageWidth - 20] > pflCurve[20]) {
            return false;
        } else {
            return true;
        }
    }

    ///////////////////////////////////////////////////////////

    public boolean BlendColorImageWrinkleInnisfree(Image pOriginal, Image pDstImage, short nThreshold) {
        short[] pGray = pOriginal.mpGray;
        int[] pBlueBuffer = pDstImage.mpRGB;
        int x, y;
        int nY1;
        int nImageWidth = pOriginal.mWidth;
        int nImageHeight = pOriginal.mHeight;
        float[] pflCurve = new float[nImageWidth];
        int nPos;
        int nCount;
        for (x = 3; x < nImageWidth - 3; x++) {
            nCount = 0;
            for (y = 3; y < nImageHeight - 3; y++) {
                nPos = x + y * nImageWidth;
                // Same scoring again, but only the darker class is painted, in opaque black.
                if (pGray[nPos] < nThreshold && pGray[nPos] > nThreshold - 20) {
                    nY1 = (0xff - pGray[nPos]);
                    nCount += nY1 * 1;
                } else if (pGray[nPos] <= nThreshold - 20) {
                    if (pGray[nPos] < 80) {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 40;
                    } else if (pGray[nPos] < 90) {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 30;
                    } else if (pGray[nPos] < 100) {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 20;
                    } else {
                        nY1 = (0xff - pGray[nPos]);
                        nCount += nY1 * 5;
                    }
                    pBlueBuffer[nPos] = 0xff000000; //Black
                }
            }
            pflCurve[x] = nCount;
        }

        if (pflCurve[nImageWidth - 20] > pflCurve[20]) {
            return false;
        } else {
            return true;
        }
    }

    ///////////////////////////////////////////////////////////

//Threshold using the CDF algorithm
// Input:
//  pOriginalImage - Original image as grayscale: Has NOT been thresholded
//  nNumForeground - Percentage of pixels below the threshold.
//                  The first intensity whose CDF exceeds this percentage is the threshold.
//  Returns
//      The threshold value (128 if none is found).
//
public short GetThresholdCDF(Image pOriginalImage, double nNumForeground) {
    final int cMaxValue = 256;
    double[] flHistogram = new double[cMaxValue];
    double[] flCDF = new double[cMaxValue];
    short[] pGray = pOriginalImage.mpGray;  // New start position
    int i;
    int nOriginalWidth = pOriginalImage.mWidth;
    int nOriginalHeight = pOriginalImage.mHeight;

    int nImageSize = nOriginalWidth * nOriginalHeight;

    for (i = 0; i < nImageSize; i++)  //initialize histogram
    {
        flHistogram[(pGray[i])]++;
    }

    for (i = 0; i < cMaxValue; i++) //Quantization of histogram
        flHistogram[i] = (flHistogram[i]) / (double) nImageSize;

    flCDF[0] = flHistogram[0];
    short nThreshold = (short) 128;
    // The percentage becomes a fraction, so 20 becomes 0.2.
    nNumForeground /= 100;  //Percentage as fraction
    // The search starts at level 1, so level 0 is never returned. If 30 % of pixels are 0 and 20
    // is requested, the result is 1.
    for (i = 1; i < cMaxValue; i++) //Create cumulative frequency histogram
    {
        flCDF[i] = flCDF[i - 1] + flHistogram[i];
        // The threshold is the first level whose cumulative share exceeds the fraction. If none
        // does, 128 stays.
        if (nNumForeground < flCDF[i]) {
            nThreshold = (short) i;
            // Setting i past the end stops the search at the first match.
            i = cMaxValue;
        }
    }
    return nThreshold;
}

    //
// ThresholdCDF
// Input Parameters:
//  Image pOriginalImage - Input image, which should be grayscale.
//  Image pNewImage - Output image - will be thresholded.
//  double nNumForeground - The percentage passed to GetThresholdCDF.
//  Output return: The threshold value.
    //
public short ThresholdCDF(Image pOriginalImage, Image pNewImage, double nNumForeground) {
    short nThreshold = GetThresholdCDF(pOriginalImage, nNumForeground);
    // Pixels equal to the returned threshold become 255.
    ThresholdImage(pOriginalImage, pNewImage, nThreshold);
    return nThreshold;
}

    //
// Median Cross Function
// pConstructImage - Already-made mask
// pNewImage - CREATED Image with same dimensions
// For every pixel where the mask is 0, the pixel is replaced by the median of the
// pixels on a cross of nCrossWidth pixels per arm around it.
    //
    public void MedianCross(Image pOriginal, Image pConstructImage, Image pNewImage, int nCrossWidth, int nThreshold) {
        // Slot layout matches the color cross: 4 * nCrossWidth arm slots starting at j = 0, then
        // the center, and the median taken over nBestCount - 1 values.
        int nBestCount = 2 + (nCrossWidth * 4);
        int nImageWidth = pOriginal.mWidth;
        int nImageHeight = pOriginal.mHeight;

        short[] best = new short[nBestCount];
        int i, j;
        int x, y;
        short[] pGray = pOriginal.mpGray;
        short[] pNewImageGray = pNewImage.mpGray;
        short[] pConstruct = pConstructImage.mpGray;
        System.arraycopy(pGray, 0, pNewImageGray, 0, pGray.length);

        for (y = nCrossWidth; y < (nImageHeight - nCrossWidth); y++) { // ensure it does not go out of bounds
            for (x = nCrossWidth; x < (nImageWidth - nCrossWidth); x++) { // ensure it does not go out of bounds
                int nPos = x + y * nImageWidth;
                if (pConstruct[nPos] == 0) //masked pixel
                {
                    for (j = 0; j < nCrossWidth; j++) {
                        i = nPos - j; //horizontal left (i--)
                        best[j * 4] = pGray[i]; //cache
                        i = nPos + j; //horizontal right (i++)
                        best[j * 4 + 1] = pGray[i]; //cache
                        i = nPos - j * nImageWidth; //vertical top
                        best[j * 4 + 2] = pGray[i]; //cache
                        i = nPos + j * nImageWidth; //vertical bottom
                        best[j * 4 + 3] = pGray[i]; //cache
                    }
                    best[nBestCount - 2] = pGray[nPos];
                    pNewImageGray[nPos] = FindMedian(best, nBestCount - 1, nThreshold);
                }
            }
        }
    }

    //
// Binary Oil Painting
// Each pixel becomes black if the window around it holds at least as many black pixels as
// white pixels, otherwise white. Only works for binary (0/255) masks.
    /////////////////////////////////////

public void OilPaintingBinary(Image pOriginal, Image pNewImage, int nRadius) {
    int nOriginalWidth = pOriginal.mWidth;
    int nOriginalHeight = pOriginal.mHeight;

    short[] pGray = pOriginal.mpGray;
    short[] pNewImageGray = pNewImage.mpGray;

    int nRadiusTrue = nRadius >> 1;  //Get Radius
    short sMaxOccur = 0;
    int x, y, i, j;

    int[] pHistogram = new int[256];

    for (y = nRadiusTrue; y < nOriginalHeight - nRadiusTrue; y++) {
        for (x = nRadiusTrue; x < nOriginalWidth - nRadiusTrue; x++) {
            // Only the bins for 0 and 255 are reset, so the input must contain nothing but 0 and
            // 255; any other value indexes a bin that is never cleared.
            pHistogram[255] = 0;  //Initialize both pixel colors
            pHistogram[0] = 0;
            int nPos = x + y * nOriginalWidth;
            for (j = -nRadiusTrue; j <= nRadiusTrue; j++) {
                for (i = -nRadiusTrue; i <= nRadiusTrue; i++) {
                    pHistogram[pGray[nPos + j * nOriginalWidth + i]]++;
                }
            }
            // Ties go to black. The border band of width nRadiusTrue is not written, so pNewImage
            // keeps its previous content there.
            sMaxOccur = (pHistogram[0] >= pHistogram[255]) ? (short) 0 : (short) 255;
            pNewImageGray[nPos] = sMaxOccur;
        }
    }
}

    ///////////////////////////////////////////////////////////
//Replaces every pixel darker than nThreshold with the solid gray value nColor.
    //
    public void ReplaceImagePixel(Image pOriginal, Image pNewImage, short nThreshold, short nColor) {
        short[] pGray = pOriginal.mpGray;  // New start position
        short[] pNewImageGray = pNewImage.mpGray;

        int nArea = pOriginal.mArea;
        int i;
        for (i = 0; i < nArea; i++) {
            // Pixels at or above nThreshold keep whatever pNewImage already held.
            if (pGray[i] < nThreshold)
                pNewImageGray[i] = nColor;
        }
    }

    //Clamps a value to the range 0..255 and converts it to short.
    //
    public short MINMAX(double x) {
        // NaN fails both tests and the cast then turns it into 0.
        if (x < 0)
            x = 0;
        else if (x > 255)
            x = 255;
        // The cast truncates toward zero, so 12.9 becomes 12.
        return (short) x;
    }
}
