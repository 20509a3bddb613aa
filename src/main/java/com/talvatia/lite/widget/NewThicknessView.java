/*
 * Shows an image and measures the width of dark runs in it from touches, in two modes. initBitmap
 * builds a gray copy of the bitmap and L* values for it, then runs a 3x3 median filter and a
 * neighbour-similarity score over them. Pixels whose score passes a threshold are blackened in
 * both the bitmap and the gray copy. In Gesture mode, a drag is scaled into a 640-wide space and
 * passed to measureData, which finds the shortest dark crossing between bright pixels near the
 * middle of the drag. In Stroke mode the straight length of the drawn line is kept instead.
 * Results go into mResDatas, are reported to the listener that initBitmap stores and are drawn by
 * onDraw, and applyPoint and revertPoint save and restore them for each mode.
 */
package com.talvatia.lite.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.bundles.ThicknessBundle;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.lib.image.Image;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Touch points mTouch and mStartTouch are in view pixels, while stored results are in a 640-wide
 * measurement space derived from the visible width; onDraw maps them back using 640 for x and 480
 * for y.
 */
public class NewThicknessView extends AppCompatImageView {
    private final String TAG = getClass().getSimpleName();

    /**
     * Half-size in view pixels of the square around each end of the current stroke that a new
     * press must hit to drag that end instead of starting a new stroke.
     */
    private final int HOLDER_BOUNDARY = 40;
    /**
     * Width and height in view pixels of the area copied from the drawing cache into the helper
     * view while a stroke is dragged.
     */
    private static final int STROKE_VIEW_HELPER_SIZE_X = 180;
    private static final int STROKE_VIEW_HELPER_SIZE_Y = 120;


    /**
     * Half-size, in the 640 by 480 space, of the box used in Gesture mode to test whether a press
     * lands on an end of the first stored result.
     */
    private static final int TOUCH_RECT_GAB = 20;

    int[] arrayIntensity = new int[500];
    int[] arrayX = new int[500];
    int[] arrayY = new int[500];

    /**
     * Moving end of the line being drawn, in view pixels; null when no line is in progress, which
     * onDraw and onActionDown test.
     */
    private Point mTouch = null;
    /**
     * Fixed start of the line being drawn, in view pixels; set and cleared together with mTouch.
     */
    private Point mStartTouch = null;

    private Paint mPaint = null;
    private Paint mCirclePaint = null;
    private Paint mLinePaint = null;
    private Paint linePaint2 = null;
    private Paint linePaint3 = null;
    private Paint textPaint = null;
    private double distance = 0;

    /**
     * Set by setFinishStroke and cleared by clearPoint, applyPoint, revertPoint and removePoint.
     */
    private boolean isFinishStroke = false;

    /**
     * Number of finished strokes, and so the index in mResDatas of the slot that the stroke in
     * progress overwrites on each move.
     */
    private int strokeCount = 0;

    public enum Mode {
        Gesture,
        Stroke
    }

    /**
     * Selects the touch, measuring and drawing path: Gesture analyses the image, Stroke keeps the
     * straight length of the drawn line.
     */
    private Mode mode = Mode.Gesture;

    /**
     * Capacity of mResDatas; when above 1, new presses are refused once it is reached, and onDraw
     * draws no more than this many results.
     */
    private int mMaxCount = 1;

    //Image
    public Bitmap mOrgbmp = null;

    /**
     * Per-pixel luma of the bitmap, with pixels marked by initBitmap set to 0; measureData treats
     * values under 70 as dark and above 70 as bright.
     */
    private Image grayImage = null;

    /**
     * Bitmap size; measureData clamps its points and sample positions to it.
     */
    private int m_Width = 0, m_Height = 0;

    /**
     * Receives each result; doMeasure calls it without a null check.
     */
    private ThicknessBundle.ThicknessListener mThicknessListener = null;

    private int m_nHairLThr = 40;  // threshold for long deep hair
    private int m_nHairSThres = 3; // threshold for short shallow hair
    private int m_nHairSMaxNo = 95;// n/m of threshold for short shallow hair
    /**
     * 0 ~ 255
     */
    private int m_nHairLThres = 30; // threshold for luminance

    /**
     * Factor applied to a stored distance only for the label onDraw prints; nothing is printed
     * while it is zero or negative.
     */
    private double mRatio = 0;

    /**
     * Event time of the last Stroke-mode down or move, used to ignore a new press that arrives
     * within 300 ms.
     */
    private long mTouchTime = 0;
    /**
     * Which end a Stroke-mode drag moves: 1 the start, 2 the end, 0 a new line whose end follows
     * the finger.
     */
    private int mTouchHolder = 0;

    /**
     * Optional view that shows a crop around the finger during Stroke drags; its visibility
     * follows this view's.
     */
    private View mHelperView = null;

    private Point mTouchTest = null;

    /**
     * Set on a Gesture-mode press that lands near an end of the first result; while set, the
     * matching release takes no new measurement.
     */
    private Point mTouchDownPoint = null;
    private Point mTouchDownMeasurePoint = null;
    private MeasureData mTouchDownMeasureData = null;

    /**
     * True from a move until the next down or up; onDraw uses it to place the live stroke's label
     * at the dragged end.
     */
    private boolean inActionMove = false;

    public NewThicknessView(Context context) {
        super(context);
        init();
    }

    public NewThicknessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewThicknessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Paints are built once; the thin line and text paints start with the first palette colour and
     * onDraw recolours them for each result.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(Color.rgb(0xFF, 0, 0));

        mLinePaint = new Paint();
        mLinePaint.setColor(Color.rgb(0xFF, 0, 0));
        mLinePaint.setStrokeWidth(20);

        linePaint2 = new Paint();
        linePaint2.setColor(Color.RED);
        linePaint2.setStrokeWidth(2);

        linePaint3 = new Paint();
        // getItemColor reads mResDatas, which already exists here because field initialisers run
        // before the constructor body calls init. With the list empty and mMaxCount 1, index 0
        // yields thickness_color_1.
        linePaint3.setColor(getItemColor(0));
        linePaint3.setStrokeWidth(1);

        textPaint = new Paint();
        textPaint.setTextSize(32);
        textPaint.setColor(getItemColor(0));
    }

    public void setRatio(double ratio) {
        mRatio = ratio;
    }

    public void setMaxCount(int count) {
        mMaxCount = count;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return this.mode;
    }

    /**
     * Stores the bitmap and listener and precomputes what measureData reads. mOrgbmp is changed in
     * place with setPixel, so the bitmap passed in must be mutable. show in Gesture mode and clear
     * call doMeasure, which needs the listener stored here.
     */
    public void initBitmap(Bitmap bitmap, ThicknessBundle.ThicknessListener listener) {
        mOrgbmp = bitmap;
        mThicknessListener = listener;

        m_Width = mOrgbmp.getWidth();
        m_Height = mOrgbmp.getHeight();
        Image colorImage = new Image(m_Width, m_Height, false);


        // colorImage.mpRGB receives the bitmap's packed ARGB pixels row by row, with a stride
        // equal to the width.
        mOrgbmp.getPixels(colorImage.mpRGB, 0, colorImage.mWidth, 0, 0, colorImage.mWidth, colorImage.mHeight);
        grayImage = new Image(m_Width, m_Height, true);


        // Alias of the gray buffer so the loops below fill grayImage directly.
        short[] pGrayImg = grayImage.mpGray;

        // L holds L* per pixel in 0..100; Lum receives its median-filtered copy, which doSusanEdge
        // then overwrites with scores.
        int[] Lum = new int[m_Width * m_Height];
        int[] L = new int[m_Width * m_Height];
        int nRed = 0, nGreen = 0, nBlue = 0;
        int nRGB = 0;

        for (int i = 0; i < m_Height; i++) {
            for (int j = 0; j < m_Width; j++) {
                nRGB = i * m_Width + j;
                nRed = (colorImage.mpRGB[nRGB] >> 16) & 0xFF;
                nGreen = (colorImage.mpRGB[nRGB] >> 8) & 0xFF;
                nBlue = colorImage.mpRGB[nRGB] & 0xFF;
                // Luma with BT.601 weights, kept in 0..255 for measureData's threshold of 70.
                pGrayImg[nRGB] = (short) (0.299 * nRed + 0.587 * nGreen + 0.114 * nBlue);


                // Luminance (Y) from RGB.
                double y = ((double) nRed * 0.298912 + (double) nGreen * 0.586611 + (double) nBlue * 0.114478) / 255.0;


                double l;


                // L* from Y.
                if (y > 0.008856)
                    l = 116.0 * Math.pow(y, 1.0 / 3.0);
                else
                    l = y * 7.787 * 116.0 + 16.0;

                // Both branches of l include the +16 offset, so subtracting 16 leaves L* from 0
                // for black to 100 for white. Example: a mid gray of 128 gives y about 0.502, l
                // about 92.2 and a stored 76.
                L[nRGB] = (int) (l - 16.0);
            }
        }


        // Smooths L with a 3x3 median into Lum before scoring, so single odd pixels do not become
        // scored points.
        doMedianFilter(L, Lum, m_Width, m_Height);

        // Scores each Lum pixel against its eight neighbours with threshold 3 and limit 950,
        // leaving Lum normalised to about 0..255 with a zero border.
        doSusanEdge(Lum, m_Width, m_Height, m_nHairSThres, m_nHairSMaxNo * 10);

        // Marking all the detail edges for luminance(after truncating for luminance).
        for (int j = 0; j < m_Height; j++) {
            // Pixels scoring at least m_nHairLThres (30) become black in the shown bitmap and 0 in
            // the gray copy, so measureData counts them as dark.
            for (int k = 0; k < m_Width; k++) {
                int pos = j * m_Width + k;

                if (Lum[pos] >= m_nHairLThres) {
                    mOrgbmp.setPixel(k, j, Color.BLACK);
                    pGrayImg[pos] = 0;
                }
            }
        }

    }

    /**
     * Sets the bitmap, including pixels blackened by initBitmap, as the background, and in Gesture
     * mode reports the latest result, or 0.0, through doMeasure.
     */
    public void show(Point left, Point right) {
        setBackgroundDrawable(new BitmapDrawable(mOrgbmp));

        if (Mode.Gesture.equals(mode)) {
            doMeasure();
        }

        invalidate();
    }

    /**
     * Computes a neighbour-similarity score in place on pGray over a 3x3 window. Each neighbour
     * adds val_mask[centre - neighbour + 255] to a base of 100. A neighbour that is brighter,
     * equal, or darker by 1 or 2 adds 91 to 100; one darker by 3 adds 36; one darker by 4 or more
     * adds 0. The score is max_no minus that sum, so pixels brighter than most neighbours score
     * highest.
     */
    private void doSusanEdge(int[] pGray, int nCols, int nRows, int bt, int max_no) {
        int val_mask[];
        int n = 0;
        int
                cx = 0,
                cy = 0,
                k = 0,
                l = 0; // mask position
        int imgx = 0;
        int imgy = 0;   // image position
        int r = 0;

        int maxY = -10000;
        int minY = 10000;

        int xctr = 1, yctr = 1;

        double temp = 0;

        // Lookup for centre-minus-neighbour differences from -255 to 255, offset by 255.
        val_mask = new int[511];

        int[] pResult = new int[nCols * nRows];

        // pre-compute thresholding function.
        for (int i = -255; i <= 255; i++) {
            // Entry is 100*exp(-(i/bt)^6). With bt 3, i of 2 gives 91, 3 gives 36 and 4 gives 0.
            temp = ((double) i / (double) bt);
            temp = temp * temp;
            temp = temp * temp * temp;
            temp = Math.exp(-temp);
            temp = 100.0 * temp;
            val_mask[255 + i] = (int) temp;

            // Negative differences, where the neighbour is brighter, count as fully similar.
            if (i < 0)
                val_mask[255 + i] = 100;
        }

        // Only interior pixels are scored; the one-pixel border keeps 0 in pResult and is zeroed
        // again at the end.
        for (cy = yctr; cy < nRows - yctr; cy++) {
            //center pixel.
            for (cx = xctr; cx < nCols - xctr; cx++) {
                // Base of 100 for the centre; with eight neighbours of at most 100 each, n ends
                // between 100 and 900, so max_no 950 gives interior scores from 50 to 850.
                n = 100;

                for (r = -xctr; r <= xctr; r++) {
                    // check intermediate pixels
                    for (l = -yctr; l <= yctr; l++) {
                        if ((r != 0) || (l != 0)) {
                            imgx = cx + r;
                            imgy = cy + l;
                            // Inputs must lie in 0..255 so the index stays within 0..510; the
                            // median-filtered L* values from initBitmap meet that.
                            n += val_mask[pGray[cx + cy * nCols] - pGray[imgx + imgy * nCols] + 255];
                        }
                    }
                }

                // Decision for ensure point or preferable point.
                if (n <= max_no)
                    pResult[cx + cy * nCols] = max_no - n;

                // minY and maxY track the range of interior scores for the normalisation below.
                if (maxY < pResult[cx + cy * nCols])
                    maxY = pResult[cx + cy * nCols];

                if (minY > pResult[cx + cy * nCols])
                    minY = pResult[cx + cy * nCols];
            }// cx
        }// cy

        for (int j = 0; j < nRows; j++) {
            for (int i = 0; i < nCols; i++) {
                k = j * nCols + i;

                // Shifts by the smallest interior score and scales by 255 over the largest.
                // Example: minY 50, maxY 850 and a score of 450 give 400*255/850 = 120. Border
                // pixels, scored 0, go negative and are clamped.
                pGray[k] = (pResult[k] - minY) * 255 / maxY;
                if (pGray[k] < 0)
                    pGray[k] = 0;
            }// ~nI loop
        }// ~nJ loop

        // Clears the outer rows and columns, so image borders stay below the threshold in
        // initBitmap.
        for (int i = 0; i < nCols; i++) {
            pGray[0 * nCols + i] = 0;
            pGray[(nRows - 1) * nCols + i] = 0;
        }
        for (int j = 0; j < nRows; j++) {
            pGray[j * nCols + 0] = 0;
            pGray[j * nCols + nCols - 1] = 0;
        }
    }


    /**
     * Applies a 3x3 median from pGray into pResult. Neighbours outside the image are skipped, so
     * corners use 4 values and edge pixels use 6. Negative inputs are read as unsigned bytes by
     * adding 256.
     */
    private void doMedianFilter(int[] pGray, int[] pResult, int nCols, int nRows) {
        int nMin[];
        nMin = new int[9];

        int i = 0;
        int j = 0;
        int k = 0;
        int m = 0;

        int x = 0;
        int y = 0;

        int nPos = 0;
        int nNum = 0;

        int nInputImg = 0;

        for (j = 0; j < nRows; j++) {
            for (i = 0; i < nCols; i++) {
                nNum = 0;
                for (k = -1; k <= 1; k++) {
                    for (m = -1; m <= 1; m++) {
                        x = i + k;
                        y = j + m;
                        if ((x < 0) || (x >= nCols) || (y < 0) || (y >= nRows))
                            continue;

                        nInputImg = pGray[x + y * nCols];

                        if (pGray[x + y * nCols] < 0)
                            nInputImg = 256 + pGray[x + y * nCols];

                        // Inserts into nMin, kept in descending order: the new value goes before
                        // the first stored value it exceeds, or at the end.
                        boolean bInsert = true;
                        // Sorting algorithm for 9 numbers
                        for (int inx = 0; inx < nNum; inx++) {
                            if (bInsert && nInputImg > nMin[inx]) {
                                nPos = inx;
                                bInsert = false;
                            }
                        }

                        if (bInsert) {
                            nMin[nNum] = nInputImg;
                            nNum++;
                        } else {
                            // Shifts the tail down one place to open nPos; at most 9 values are
                            // held, so nMin has room.
                            for (int inx = nNum - 1; inx >= nPos; inx--)
                                nMin[inx + 1] = nMin[inx];

                            nMin[nPos] = nInputImg;
                            nNum++;
                        }
                    }
                }

                // Takes the middle of the descending list: index 4 of 9 inside the image. Corners
                // use index 2 of 4 and edges index 3 of 6, which is the lower of the two middle
                // values.
                pResult[j * nCols + i] = nMin[nNum / 2];
            }
        }
    }

    /**
     * Marks hair pixels of the color image in the result mask.
     */
    private void doHairDetection(Image pcolorImg, boolean[] presultImg) {
        // Builds luma and L* the way initBitmap does and reshapes L with makeHairImage. It then
        // marks a pixel when the reshaped L is at least m_nHairLThr (40) or its luma is under 70.
        // presultImg must hold width*height entries.
        int nCols = pcolorImg.mWidth;
        int nRows = pcolorImg.mHeight;

        int[] pData = pcolorImg.mpRGB;

        int[] Lum = new int[nCols * nRows];
        int[] L = new int[nCols * nRows];
        int[] LL = new int[nCols * nRows];

        int nRed = 0, nGreen = 0, nBlue = 0;
        int nRGB = 0;

        // Transfer to L* from RGB.
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                nRGB = i * nCols + j;
                nRed = (pData[nRGB] >> 16) & 0xFF;
                nGreen = (pData[nRGB] >> 8) & 0xFF;
                nBlue = pData[nRGB] & 0xFF;

                // Transfer to Gray from RGB(YIQ).
                Lum[nRGB] = (int) (0.299 * nRed + 0.587 * nGreen + 0.114 * nBlue);

                // Luminance (Y) from RGB.
                double y = ((double) nRed * 0.298912 + (double) nGreen * 0.586611 + (double) nBlue * 0.114478) / 255.0;

                double l;

                // L* from Y.
                if (y > 0.008856)
                    l = 116.0 * Math.pow(y, 1.0 / 3.0);
                else
                    l = y * 7.787 * 116.0 + 16.0;

                L[nRGB] = (int) (l - 16.0);
            }
        }

        // set hair threshold.
        makeHairImage(L, nCols, nRows, 30);

        // LL receives a median-filtered copy of L; the marking below reads L and Lum.
        doMedianFilter(L, LL, nCols, nRows);

        // Marking all the detail edges for luminance(after truncating for luminance).
        Arrays.fill(presultImg, false);
        for (int j = 0; j < nRows; j++) {
            for (int k = 0; k < nCols; k++) {
                int pos = j * nCols + k;
                int l = L[pos];
                int lum = Lum[pos];

                // Example: a pixel with luma 50 is marked whatever its L; one with luma 120 is
                // marked only if makeHairImage gave it 40 or more.
                if (l >= m_nHairLThr) presultImg[pos] = true;
                else if ((lum < 70)) presultImg[pos] = true;
            }
        }
    }

    /**
     * Replaces each value of nImage with a contrast score taken from a ring of radius nfilterSize
     * around it. Values of 70 or more become 0. Darker values become five times the mean of the
     * non-negative differences to the ring samples, capped at 255.
     */
    private void makeHairImage(int[] nImage, int nCols, int nRows, int nfilterSize) {
        // Number of cells in the (2r+1) by (2r+1) square that holds the mask; 3721 for radius 30.
        int nNum = (nfilterSize * 2 + 1) * (nfilterSize * 2 + 1);

        int i, j, k, nFilterSize;
        boolean bConnect;
        int[] px, py;
        boolean pOut[], pInside[];


        // pInside marks cells within radius r of the centre, and pOut marks ring cells collected
        // below. Cell (i, j) sits at (i+r) + (j+r)*(2r+1).
        pOut = new boolean[nNum];
        pInside = new boolean[nNum];

        px = new int[nNum];
        py = new int[nNum];

        // circular mask
        for (i = -nfilterSize; i <= nfilterSize; i++) {
            for (j = -nfilterSize; j <= nfilterSize; j++) {
                if (Math.sqrt(i * i + j * j) <= nfilterSize) pInside[(i + nfilterSize) + (j + nfilterSize) * (nfilterSize * 2 + 1)] = true;
                else pInside[(i + nfilterSize) + (j + nfilterSize) * (nfilterSize * 2 + 1)] = false;

                pOut[(i + nfilterSize) + (j + nfilterSize) * (nfilterSize * 2 + 1)] = false;
            }
        }

        nFilterSize = 0;

        // The four axis points at distance r come first in px/py, so nFilterSize counts 4 after
        // these lines.
        px[nFilterSize] = nfilterSize;
        py[nFilterSize++] = 0;
        px[nFilterSize] = -nfilterSize;
        py[nFilterSize++] = 0;
        px[nFilterSize] = 0;
        py[nFilterSize++] = nfilterSize;
        px[nFilterSize] = 0;
        py[nFilterSize++] = -nfilterSize;

        int[] x, y;
        x = new int[8];
        y = new int[8];

        // Offsets of the 4-neighbours in the first four entries, then the diagonals; the ring test
        // uses all eight, the trace only the first four.
        x[0] = -1;
        y[0] = 0;
        x[1] = 0;
        y[1] = -1;
        x[2] = 1;
        y[2] = 0;
        x[3] = 0;
        y[3] = 1;
        x[4] = 1;
        y[4] = 1;
        x[5] = 1;
        y[5] = -1;
        x[6] = -1;
        y[6] = -1;
        x[7] = -1;
        y[7] = 1;

        // search_for_bound_pixels.
        for (i = -nfilterSize + 1; i <= nfilterSize - 1; i++) {
            // Scans strictly inside the square, so each of the eight offsets stays inside the
            // mask.
            for (j = -nfilterSize + 1; j <= nfilterSize - 1; j++) {
                if (i != 0 || j != 0) {
                    k = (i + nfilterSize) + (j + nfilterSize) * (nfilterSize * 2 + 1);
                    if (pInside[k] == true) {
                        bConnect = false;

                        for (int c = 0; c < 8; c++) {
                            int a = (i + x[c]) + nfilterSize + ((j + y[c]) + nfilterSize) * (nfilterSize * 2 + 1);

                            // An inside cell with any neighbour outside the circle is a ring cell;
                            // it is appended to px/py and flagged in pOut.
                            if (pInside[a] == false) bConnect = true;
                        }
                        if (bConnect) {
                            px[nFilterSize] = i;
                            py[nFilterSize] = j;
                            pOut[k] = true;
                            nFilterSize++;
                        }
                    }
                }
            }
        }

        // Unflags the ring cell at (r-1, 0) so the trace below starts there without stepping back
        // onto it.
        pOut[(nfilterSize - 1 + nfilterSize) + (0 + nfilterSize) * (nfilterSize * 2 + 1)] = false;

        int[] start_x, start_y;

        // Holds the traced ring order, sized to the ring cells found after the four axis points.
        start_x = new int[nFilterSize - 4];
        start_y = new int[nFilterSize - 4];
        start_x[0] = nfilterSize - 1;
        start_y[0] = 0;

        // follow the boundary pixels from the start point
        boolean bEQ = true, bPS = false;
        // Walks from the start to an adjacent flagged ring cell, unflagging each one as it is
        // taken, until no 4-neighbour is flagged.
        int k1 = 1, ps_x = nfilterSize - 1, ps_y = 0;
        while (bEQ) {
            bPS = false;
            for (i = 0; i < 4; i++) {
                if (pOut[(ps_x + x[i]) + nfilterSize + ((ps_y + y[i]) + nfilterSize) * (nfilterSize * 2 + 1)] == true) {
                    ps_x += x[i];
                    ps_y += y[i];
                    pOut[ps_x + nfilterSize + (ps_y + nfilterSize) * (nfilterSize * 2 + 1)] = false;

                    start_x[k1] = ps_x;
                    start_y[k1] = ps_y;
                    k1++;

                    bPS = true;
                    break;
                }
            }

            if (bPS == false) {
                break;
            }
        }

        // hair convertion.

        int[] img = new int[nCols * nRows];
        // Reads come from this copy, so values already written to nImage do not affect later
        // pixels.
        System.arraycopy(nImage, 0, img, 0, nImage.length);

        for (i = 0; i < nRows; i++) {
            for (j = 0; j < nCols; j++) {
                k = i * nCols + j;

                int lum = img[k];

                // Bright pixels (70 or more) get 0.
                if (lum >= 70) {
                    nImage[k] = 0;
                } else {
                    int cnt = 0, avg = 0;
                    // Uses every second ring point, starting with the axis points at indices 0 and
                    // 2, and skips points outside the image.
                    for (int l0 = 0; l0 < nFilterSize; l0 += 2) {
                        if ((px[l0] + j >= 0 && px[l0] + j < nCols) && (py[l0] + i >= 0 && py[l0] + i < nRows)) {
                            int a = img[(px[l0] + j) + ((py[l0] + i) * nCols)];
                            // Only ring samples at least as bright as the centre count. Example:
                            // centre 20 with samples 50, 40 and 10 gives (30 + 20) / 2 = 25,
                            // stored as 125.
                            if ((a - lum) >= 0) {
                                avg += a - lum;
                                cnt++;
                            }
                        }
                    }
                    if (cnt != 0) avg = avg / cnt;
                    else avg = 0;

                    // Scaled by 5 and capped, so a mean difference of 51 or more gives 255.
                    avg *= 5;
                    if (avg > 255) avg = 255;
                    nImage[k] = avg;
                }
            }
        }
    }

    /**
     * True when at least one result is stored.
     */
    public boolean isFill() {
        return mResDatas.size() > 0;
    }

    /**
     * Drops the line in progress and all results, then reports 0.0 through doMeasure; unlike
     * clearPoint it keeps strokeCount.
     */
    public void clear() {
        mTouch = null;
        mStartTouch = null;
        mResDatas.clear();
        doMeasure();
        invalidate();
    }

    /**
     * Handles only down, move and up; other actions are ignored.
     */
    public void processTouch(MotionEvent event) {
        Log.v("Gesture", "event : " + event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;

            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
        }
    }

    /**
     * Reports the current stroke's length one more time, then advances strokeCount so the next
     * stroke fills a new slot. mStartTouch and mTouch must be set, since getLength reads their
     * coordinates.
     */
    public void setFinishStroke() {
        if (mThicknessListener != null)
            mThicknessListener.onMeasurement(getLength(mStartTouch, mTouch), false, mStartTouch, mTouch);

        strokeCount++;
        mStartTouch = null;
        mTouch = null;
        mTouchHolder = 0;
        this.isFinishStroke = true;

    }

    public int getStrokeCount() {
        return this.strokeCount;
    }

    /**
     * Keeps the helper view's visibility in step with this view.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mHelperView != null)
            mHelperView.setVisibility(visibility);
    }

    //------------------------- Measure Move ------------------------------------------------------|
    private double getLength(Point left, Point right) {
        // The measurement space is 640 wide: both x and y of the view points are multiplied by 640
        // over the visible width. Example: a visible width of 1280 gives 0.5, so a touch at (400,
        // 300) becomes (200, 150).
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        float realX = rect.width();

        Point sp = left;
        Point ep = right;
        float changeValue = (float) 640 / realX;

        Log.i(TAG, "getLength, realX : " + realX + ", left : " + left + ", right : " + right);
        // measureData may clamp the new points it receives; mStartTouch and mTouch themselves are
        // unchanged.
        MeasureData measureData = measureData(new Point((int) (sp.x * changeValue), (int) (sp.y * changeValue)), new Point((int) (ep.x * changeValue), (int) (ep.y * changeValue)));

        Log.i(TAG, "getLength, measureData : " + measureData);
        if (measureData != null) {
            // Only results with a positive distance are stored.
            if (measureData.distance > 0) {
                if (Mode.Gesture.equals(mode)) {
                    // In Gesture mode, once the list is full the last slot is replaced; with
                    // mMaxCount 1, each new drag replaces the single result.
                    if ((mResDatas.size() >= mMaxCount)) {
                        mResDatas.set(mMaxCount - 1, measureData);
                    } else {
                        mResDatas.add(measureData);
                    }
                } else {
                    // In Stroke mode, slot strokeCount holds the stroke in progress, so repeated
                    // calls while dragging overwrite it instead of appending.
                    if (mResDatas.size() <= strokeCount)
                        mResDatas.add(measureData);
                    else
                        mResDatas.set(strokeCount, measureData);
                }
            }

            // Gesture mode reports the newest stored result whenever analysis returned data, even
            // if its distance was zero.
            if (Mode.Gesture.equals(mode)) {
                doMeasure();
            }
        }


        // Returns the distance field that measureData sets; when measureData returns null, the
        // value from an earlier call is returned.
        return distance;
    }

    public void setHelperView(View iv) {
        this.mHelperView = iv;
    }

    /**
     * Gesture mode starts a new line at the press, first noting whether it lands near an end of
     * the first result. Stroke mode either grabs an end of the line in progress or starts a new
     * one, then runs onActionMove at once.
     */
    private void onActionDown(MotionEvent event) {
        inActionMove = false;

        if (Mode.Gesture.equals(mode)) {
            // A full list refuses new presses with a toast; with mMaxCount 1, presses are accepted
            // and getLength replaces the result.
            if ((mResDatas.size() >= mMaxCount) && mMaxCount > 1) {
                Toast.makeText(getContext(), getContext().getString(R.string.HairThicknessMax), Toast.LENGTH_SHORT).show();
                return;
            }

            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            float realX = rect.width();
            float realY = rect.height();


            // Converts the press into the 640 by 480 space that stored results use, with separate
            // x and y factors.
            int maxX = 640;
            int maxY = 480;
            float changeX = (float) maxX / realX;
            float changeY = (float) maxY / realY;

            int ex = (int) (event.getX() * changeX);
            int ey = (int) (event.getY() * changeY);

            mTouchTest = new Point((int) event.getX(), (int) event.getY());

            if (mResDatas.size() > 0) {
                MeasureData data = mResDatas.get(0);
                // Only the first result's two ends are tested; a press within 20 units of either
                // one selects it, with the start checked first.
                Rect bound = new Rect(ex - TOUCH_RECT_GAB, ey - TOUCH_RECT_GAB, ex + TOUCH_RECT_GAB, ey + TOUCH_RECT_GAB);
                Log.v("TA", "rect : " + bound + ", measure sp : " + data.rstsp + ", measure ep : " + data.rstep);
                if (bound.contains(data.rstsp.x, data.rstsp.y)) {
                    mTouchDownPoint = new Point(ex, ey);
                    mTouchDownMeasurePoint = data.rstsp;
                    mTouchDownMeasureData = data;
                } else if (bound.contains(data.rstep.x, data.rstep.y)) {
                    mTouchDownPoint = new Point(ex, ey);
                    mTouchDownMeasurePoint = data.rstep;
                    mTouchDownMeasureData = data;
                } else {
                    mTouchDownPoint = null;
                    mTouchDownMeasurePoint = null;
                }
            }

            // The live line starts and ends at the press until a move arrives.
            mTouch = new Point((int) event.getX(), (int) event.getY());
            mStartTouch = new Point((int) event.getX(), (int) event.getY());

            invalidate();
        } else {
            // Applies the same full-list rule as Gesture mode, counted by finished strokes.
            if ((strokeCount >= mMaxCount) && mMaxCount > 1) {
                Toast.makeText(getContext(), getContext().getString(R.string.HairThicknessMax), Toast.LENGTH_SHORT).show();
                return;
            }
            Point touchPoint = new Point((int) event.getX(), (int) event.getY());
            if (mTouch != null) {
                // Ignores a press that arrives within 300 ms of the last down or move while a line
                // exists.
                if (event.getEventTime() - mTouchTime < 300) {
                    return;
                }

                // Boxes of 80 by 80 view pixels around the start and the end decide which end, if
                // any, this press grabs; the start is checked first.
                Rect r1 = new Rect(mStartTouch.x - HOLDER_BOUNDARY, mStartTouch.y - HOLDER_BOUNDARY, mStartTouch.x + HOLDER_BOUNDARY, mStartTouch.y + HOLDER_BOUNDARY);
                Rect r2 = new Rect(mTouch.x - HOLDER_BOUNDARY, mTouch.y - HOLDER_BOUNDARY, mTouch.x + HOLDER_BOUNDARY, mTouch.y + HOLDER_BOUNDARY);

                if (r1.contains(touchPoint.x, touchPoint.y)) {
                    mTouchHolder = 1;
                } else if (r2.contains(touchPoint.x, touchPoint.y)) {
                    mTouchHolder = 2;
                } else {
                    mTouchHolder = 0;
                    // A press away from both ends starts a fresh line in the same slot.
                    mStartTouch = touchPoint;
                    mTouch = touchPoint;
                }
            } else {
                mStartTouch = touchPoint;
                mTouch = touchPoint;
            }

            if (mHelperView != null)
                mHelperView.setVisibility(View.VISIBLE);

            mTouchTime = event.getEventTime();
            invalidate();
            // Runs the move path so the line, listener and helper crop update for the press point
            // itself.
            onActionMove(event);
        }
    }

    /**
     * Gesture mode only moves the live end. Stroke mode moves the grabbed end, stores and reports
     * the new length through getLength, and refreshes the helper crop.
     */
    private void onActionMove(MotionEvent event) {
        inActionMove = true;

        if (Mode.Gesture.equals(mode)) {
            if ((mResDatas.size() >= mMaxCount) && mMaxCount > 1) {
                return;
            }
            mTouch = new Point((int) event.getX(), (int) event.getY());
        } else {
            if ((strokeCount >= mMaxCount) && mMaxCount > 1) {
                return;
            }
            Point touchPoint = new Point((int) event.getX(), (int) event.getY());

            // Holders 0 and 2 both move the end; only 1 moves the start.
            switch (mTouchHolder) {
                case 0:
                    mTouch = touchPoint;
                    break;

                case 1:
                    mStartTouch = touchPoint;
                    break;

                case 2:
                    mTouch = touchPoint;
                    break;
            }

            mTouchTime = event.getEventTime();
            // getLength also writes the stroke into slot strokeCount, which onDraw then shows.
            if (mThicknessListener != null && Mode.Stroke.equals(mode))
                mThicknessListener.onMeasurement(getLength(mStartTouch, mTouch), false, mStartTouch, mTouch);

            if (mHelperView == null) return;
            // The drawing cache is on only long enough to take the current rendering for the crop.
            setDrawingCacheEnabled(true);
            Bitmap bm = getDrawingCache();

            if (bm != null) {
                Log.v("Stroke", "Stroke, bm : " + bm.getWidth() + ", height : " + bm.getHeight() + ", mHelperView.getWidth : " + mHelperView.getWidth() + ", height : " + mHelperView.getHeight());

                // Centres a 180 by 120 crop on the finger, pushed right and down to stay inside
                // the left and top edges.
                int x = Math.max((int) event.getX() - (STROKE_VIEW_HELPER_SIZE_X / 2), 0);
                int y = Math.max((int) event.getY() - (STROKE_VIEW_HELPER_SIZE_Y / 2), 0);

                // Pulls the crop back so it ends at the right and bottom edges. Example: width
                // 1080 and finger x 1050 give x 960; then 1080 - 960 = 120 < 180, so x becomes
                // 900.
                x = getWidth() - x < STROKE_VIEW_HELPER_SIZE_X ? getWidth() - STROKE_VIEW_HELPER_SIZE_X : x;
                y = getHeight() - y < STROKE_VIEW_HELPER_SIZE_Y ? getHeight() - STROKE_VIEW_HELPER_SIZE_Y : y;

                Bitmap b = Bitmap.createBitmap(bm, x, y, STROKE_VIEW_HELPER_SIZE_X, STROKE_VIEW_HELPER_SIZE_Y);
                mHelperView.setBackgroundDrawable(new BitmapDrawable(b));
            }

            setDrawingCacheEnabled(false);

            if (bm != null)
                bm.recycle();
        }
        invalidate();
    }

    /**
     * Gesture mode measures the drag unless the press grabbed a result end; Stroke mode reports
     * the final length and hides the helper.
     */
    private void onActionUp(MotionEvent event) {
        inActionMove = false;

        if (Mode.Gesture.equals(mode)) {
            if ((mResDatas.size() >= mMaxCount) && mMaxCount > 1) {
                return;
            }
            // A press that landed on a result end takes no measurement; the selection is just
            // cleared.
            if (mTouchDownPoint != null) {
                mTouchDownPoint = null;
                mTouchDownMeasurePoint = null;
            } else {
                // Analyses the drag, then stores and reports the result.
                getLength(mStartTouch, mTouch);
            }

            mTouch = null;
            mStartTouch = null;
        } else {
            // The crop is cleared even when the list is full.
            if (mHelperView != null)
                mHelperView.setBackgroundDrawable(null);

            if ((strokeCount >= mMaxCount) && mMaxCount > 1) {
                return;
            }
            // Only the grabbed end is released; mTouch stays set, so the stroke remains in
            // progress until setFinishStroke.
            mTouchHolder = 0;
            if (mThicknessListener != null)
                mThicknessListener.onMeasurement(getLength(mStartTouch, mTouch), false, mStartTouch, mTouch);

            if (mHelperView != null)
                mHelperView.setVisibility(View.GONE);
        }
        invalidate();
    }

    //------------------------- Draw --------------------------------------------------------------|
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.i(TAG, "onDraw, datas : " + (mResDatas != null ? mResDatas.toString() : "NULL"));

        // The live drag line is drawn only in Gesture mode between down and up. Its end circles
        // have radius 5 when ConnectActivity.isPhone returns true and 20 otherwise.
        if (Mode.Gesture.equals(mode) && mTouch != null && mStartTouch != null) {
            if (ConnectActivity.isPhone(getContext())) {
                canvas.drawCircle(mTouch.x, mTouch.y, 5, mCirclePaint);
                canvas.drawCircle(mStartTouch.x, mStartTouch.y, 5, mCirclePaint);
            } else {
                canvas.drawCircle(mTouch.x, mTouch.y, 20, mCirclePaint);
                canvas.drawCircle(mStartTouch.x, mStartTouch.y, 20, mCirclePaint);
            }
            canvas.drawLine(mTouch.x, mTouch.y, mStartTouch.x, mStartTouch.y, mLinePaint);
        }

        // The visible size maps stored 640 by 480 coordinates back to view pixels.
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        int realX = rect.width();
        int realY = rect.height();

        int dravedCount = 0;
        // Walks from newest to oldest and stops after mMaxCount drawn, so with more entries only
        // the newest are shown.
        for (int i = mResDatas.size() - 1; i >= 0; --i) {
            MeasureData data = mResDatas.get(i);
            Log.i("NewOneGestureView", "NewOneGestureView.onDraw, measureData : " + data.toString());
            // Example: visible width 1280 and stored x 320 give 1280 * 320 / 640 = 640.
            int sx = getGlobalPosition(realX, data.rstsp.x, 640);
            int sy = getGlobalPosition(realY, data.rstsp.y, 480);
            int ex = getGlobalPosition(realX, data.rstep.x, 640);
            int ey = getGlobalPosition(realY, data.rstep.y, 480);

            canvas.drawCircle(sx, sy, Utils.getDipFromPx(getContext(), 2), linePaint2);
            canvas.drawCircle(ex, ey, Utils.getDipFromPx(getContext(), 2), linePaint2);

            linePaint3.setColor(data.color);
            textPaint.setColor(data.color);
            canvas.drawLine(sx, sy, ex, ey, linePaint3);

            String text = "";
            // The label is the distance times mRatio with three decimals; with no positive ratio
            // an empty string is drawn.
            if (mRatio > 0 && data.distance > 0) {
                double distance = data.distance * mRatio;
                text = String.format("%.3f", distance);
            }

            // The label sits 12 pixels up and left of the line's midpoint. Example: sx 100 and ex
            // 300 give textX 188.
            int textX = (ex - sx) / 2 + sx - 12;
            int textY = (ey - sy) / 2 + sy - 12;

            if (Mode.Stroke.equals(mode)) {
                // While a stroke is dragged, its label follows the moving end: the start when the
                // holder is 1, otherwise the end.
                if (inActionMove == true && i == strokeCount) {
                    if (mTouchHolder == 1) {
                        textX = sx - 12;
                        textY = sy - 12;
                    } else {
                        textX = ex - 12;
                        textY = ey - 12;
                    }
                }
            }
            canvas.drawText(text, textX, textY, textPaint);
            dravedCount++;
            if (dravedCount == mMaxCount) break;
        }

    }

    /**
     * Builds a MeasureData for a line in measurement space; Stroke mode returns the straight
     * segment at once. Gesture mode samples the gray copy along the line and seeds at the middle
     * of its dark span. It searches 5-degree directions through the seed for the shortest dark
     * crossing between bright pixels, then follows both edges sideways. It returns null before
     * initBitmap, for a zero-length line, for a span over 500 samples, or when no direction finds
     * bright pixels on both sides.
     */
    private MeasureData measureData(Point sp, Point ep) {
        boolean bFind = false, bFind1 = false, bFind2 = false;
        int l = 0;
        int x = 0, y = 0;
        int min_x = 0, max_x = 0;
        int min_y = 0, max_y = 0;
        int min_l = 0, max_l = 0;
        // How far, in pixels, each direction search walks from its starting point before giving
        // up.
        int mask_w = 30;
        int mask_h = 30;

        int x_i = 0;
        int y_i = 0;

        if (mOrgbmp == null) {
            Log.v("TK", "return null 1");
            return null;
        }

        MeasureData d = new MeasureData();
        if (Mode.Gesture.equals(mode)) {
            // The colour is picked by the slot the result will fill; with mMaxCount 1 the first
            // palette colour is used.
            d.color = getItemColor(mMaxCount > 1 ? mResDatas.size() : 0);
        } else {
            d.color = getItemColor(mMaxCount > 1 ? strokeCount : 0);
            // Stroke distance is the Euclidean length of the scaled segment. Example: (0, 0) to
            // (30, 40) gives 50.
            double distance = Math.sqrt((sp.x - ep.x) * (sp.x - ep.x) + (sp.y - ep.y) * (sp.y - ep.y));

            d.rstsp.x = sp.x;
            d.rstsp.y = sp.y;
            d.rstep.x = ep.x;
            d.rstep.y = ep.y;
            d.distance = distance;

            this.distance = distance;
            return d;
        }

        if (sp.x == ep.x && sp.y == ep.y) {
            Log.v("TK", "return null 2");
            return null;
        }

        // Clamps both ends into the bitmap so every sample index below lies inside the gray
        // buffer.
        if (sp.x < 0) sp.x = 0;
        if (ep.x < 0) ep.x = 0;
        if (sp.y < 0) sp.y = 0;
        if (ep.y < 0) ep.y = 0;
        if (sp.x >= m_Width) sp.x = m_Width - 1;
        if (ep.x >= m_Width) ep.x = m_Width - 1;
        if (sp.y >= m_Height) sp.y = m_Height - 1;
        if (ep.y >= m_Height) ep.y = m_Height - 1;

        int[] _gray;
        int[] inty;
        int[] intx;
        // Sample buffers hold at most 500 points, which the span checks below enforce.
        _gray = new int[500];
        intx = new int[500];
        inty = new int[500];
        int n = 0;

        Point new_sp = new Point(sp.x, sp.y);
        Point new_ep = new Point(ep.x, ep.y);

        // sample the gray values along the touched line
        if (Math.abs(new_ep.x - new_sp.x) > Math.abs(new_ep.y - new_sp.y)) {
            // Shallow lines step one pixel in x per sample and steep lines step in y, so
            // consecutive samples stay adjacent.
            if (new_sp.x < new_ep.x) {
                // y = ax +b
                min_x = new_sp.x;
                max_x = new_ep.x;
                min_y = new_sp.y;
                max_y = new_ep.y;
            } else {
                min_x = new_ep.x;
                max_x = new_sp.x;
                min_y = new_ep.y;
                max_y = new_sp.y;
            }
            // Slope in y per x between the ordered ends; max_x exceeds min_x here because |dx| >
            // |dy|.
            double _a = (double) (max_y - min_y) / (double) (max_x - min_x);
            if ((max_x - min_x + 1) > 500) {
                Log.v("TK", "return null 3, maxx : " + max_x + ", minx : " + min_x);
                return null;
            }

            n = 0;
            for (x = min_x; x <= max_x; x++) {
                // Example: from (10, 20) to (20, 25) the slope is 0.5, so x = 13 samples row
                // int(21.5) = 21.
                y = (int) (_a * (x - min_x) + min_y);
                _gray[n] = grayImage.mpGray[y * m_Width + x];
                intx[n] = x;
                inty[n] = y;
                n++;
            }
        } else {
            if (new_sp.y < new_ep.y) {
                // x = ay +b
                min_x = new_sp.x;
                max_x = new_ep.x;
                min_y = new_sp.y;
                max_y = new_ep.y;
            } else {
                min_x = new_ep.x;
                max_x = new_sp.x;
                min_y = new_ep.y;
                max_y = new_sp.y;
            }
            double _a = (double) (max_x - min_x) / (double) (max_y - min_y);
            if ((max_y - min_y + 1) > 500) {
                Log.v("TK", "return null 4");
                return null;
            }

            n = 0;
            for (y = min_y; y <= max_y; y++) {
                x = (int) (_a * (y - min_y) + min_x);
                _gray[n] = grayImage.mpGray[y * m_Width + x];
                intx[n] = x;
                inty[n] = y;
                n++;
            }
        }

        min_l = 0;
        // These defaults cover the whole line when no sample is darker than 70.
        max_l = n - 1;

        // The first and last samples under 70 bound the dark span along the line.
        for (l = 0; l < n; l++) {
            if (_gray[l] < 70) {
                min_l = l;
                break;
            }
        }

        for (l = n - 1; l >= 0; l--) {
            if (_gray[l] < 70) {
                max_l = l;
                break;
            }
        }

        // The seed is the middle sample of that span. Example: 41 samples, dark from index 12 to
        // 20, give index 16.
        l = (min_l + max_l) / 2;
        x_i = intx[l];
        y_i = inty[l];
        Point _ep1 = new Point(0, 0);
        Point _sp1 = new Point(0, 0);
        double dist, dist_sp, dist_ep;
        // Best crossing length so far; any crossing found within the 30-pixel walks is shorter
        // than this start value.
        dist = 10000;
        // The first sweep tries -45 to 45 degrees in 5-degree steps, walking by x. The second
        // covers -90 to -50 and 50 to 90, walking by y. In each direction, the first pixel
        // brighter than 70 on either side of the seed ends the crossing.
        int angle = 0;

        // auto hair calculation.
        for (int j = -45; j <= 45; j = j + 5) {
            // Reset for each angle; only the found flags decide whether the points are used.
            _ep1.x = 0;
            _ep1.y = 0;
            _sp1.x = 500;
            _sp1.y = 500;
            bFind1 = false;
            for (x = x_i; x < x_i + mask_w; x++) {
                if (x < 0 || x >= m_Width) break;
                // The constant converts degrees to radians; y follows the line through the seed at
                // angle j.
                y = (int) (Math.tan(j * 0.0174532925199432957) * (x - x_i) + y_i);
                if (y < 0) y = 0;
                if (y >= m_Height) y = m_Height - 1;

                if (grayImage.mpGray[y * m_Width + x] > 70) {
                    _ep1.x = x;
                    _ep1.y = y;
                    bFind1 = true;
                    break;
                }
            }//x

            bFind2 = false;
            for (x = x_i; x >= x_i - mask_w; x--) {
                if (x < 0) break;
                if (x >= m_Width) break;
                y = (int) (Math.tan(j * 0.0174532925199432957) * (x - x_i) + y_i);
                if (y < 0) y = 0;
                if (y >= m_Height) y = m_Height - 1;
                if (grayImage.mpGray[y * m_Width + x] > 70) {
                    _sp1.x = x;
                    _sp1.y = y;
                    bFind2 = true;
                    break;
                }
            }//y

            // A crossing counts only when bright pixels are found on both sides. The shortest one
            // sets the result ends and angle: the hit in the increasing direction becomes the
            // start and the other the end.
            if (bFind1 && bFind2) {
                dist_ep = (_ep1.x - _sp1.x) * (_ep1.x - _sp1.x) + (_ep1.y - _sp1.y) * (_ep1.y - _sp1.y);
                dist_sp = Math.sqrt(dist_ep);

                if (dist_sp < dist) {
                    new_sp.x = _ep1.x;
                    new_sp.y = _ep1.y;
                    new_ep.x = _sp1.x;
                    new_ep.y = _sp1.y;
                    dist = dist_sp;
                    angle = j;
                }

                bFind = true;
            }
        }//j

        for (int j = -90; j <= 90; j = j + 5) {
            // Jumping from -45 to 50 skips the angles the first sweep already tried.
            if (j == -45) j = 50;
            _ep1.x = 0;
            _ep1.y = 0;
            _sp1.x = 500;
            _sp1.y = 500;
            bFind1 = false;
            for (y = y_i; y < y_i + mask_h; y++) {
                if (y < 0) break;
                if (y >= m_Height) break;
                // At ±90 the line is vertical, so x stays at the seed instead of using the
                // cotangent.
                if (j == 90 || j == -90)
                    x = x_i;
                else x = (int) (1 / Math.tan(j * 0.0174532925199432957) * (y - y_i) + x_i);
                if (x < 0) x = 0;
                if (x >= m_Width) x = m_Width - 1;
                if (grayImage.mpGray[y * m_Width + x] > 70) {
                    _ep1.x = x;
                    _ep1.y = y;
                    bFind1 = true;
                    break;
                }
            }//x
            bFind2 = false;
            for (y = y_i; y >= y_i - mask_h; y--) {
                if (y < 0) break;
                if (y >= m_Height) break;
                if (j == 90 || j == -90)
                    x = x_i;
                else x = (int) (1 / Math.tan(j * 0.0174532925199432957) * (y - y_i) + x_i);
                if (x < 0) x = 0;
                if (x >= m_Width) x = m_Width - 1;

                if (grayImage.mpGray[y * m_Width + x] > 70) {
                    _sp1.x = x;
                    _sp1.y = y;
                    bFind2 = true;
                    break;
                }
            }//y

            if (bFind1 && bFind2) {
                dist_ep = (_ep1.x - _sp1.x) * (_ep1.x - _sp1.x) + (_ep1.y - _sp1.y) * (_ep1.y - _sp1.y);
                dist_sp = Math.sqrt(dist_ep);
                if (dist_sp < dist) {
                    new_sp.x = _ep1.x;
                    new_sp.y = _ep1.y;
                    new_ep.x = _sp1.x;
                    new_ep.y = _sp1.y;
                    angle = j;
                    dist = dist_sp;
                }
                bFind = true;
            }
        }//j

        // No direction had bright pixels on both sides within 30 pixels, so there is no result.
        if (bFind == false) {
            Log.v("TK", "return null 5");
            return null;
        }

        d.rstsp.x = new_sp.x;
        d.rstsp.y = new_sp.y;
        d.rstep.x = new_ep.x;
        d.rstep.y = new_ep.y;

        // dist runs between the two bright hits. Example: dark pixels at x 5 to 7 with bright
        // pixels at 4 and 8 on a horizontal crossing give 4.
        this.distance = dist;
        Log.v("TK", "distance : " + dist + " -> adj distance : " + this.distance);

        // follow both hair edges along the perpendicular of the found angle,
        // first to one side (j <= a1), then to the other
        int a1 = 10;
        // Edge following moves a centre point up to 10 steps to one side along the perpendicular
        // of angle (j 1 to 10), then up to 10 to the other side (j 11 to 20); j 0 is the seed
        // itself.
        int a2 = 10;
        // Setting j to a1 or a1 + a2 before continue ends the current side, because the loop
        // increment then moves to the other side or past the end.
        for (int j = 0; j <= a1 + a2; j++) {
            int i;
            if (j <= a1) i = -j;
            else i = j - a1;

            // slope is the perpendicular of angle, folded into -90..90. Example: angle 30 gives
            // 120, folded to -60, so the centre steps by rows.
            int slope = angle;

            slope += 90;
            if (slope > 90) {
                slope -= 180;
            }

            int cx, cy;
            // Steep perpendiculars step the centre by rows and shallow ones by columns; leaving
            // the image along the stepping axis ends that side.
            if (Math.abs(slope) > 45) {
                cy = i + y_i;
                cx = (int) (1 / Math.tan(slope * 0.0174532925199432957) * (cy - y_i) + x_i);
                if (cy < 0 || cy >= m_Height) {
                    if (j <= a1) j = a1;
                    else j = a1 + a2;
                    continue;
                }
                if (cx < 0) cx = 0;
                if (cx >= m_Width) cx = m_Width - 1;
            } else {
                cx = i + x_i;
                cy = (int) (Math.tan(slope * 0.0174532925199432957) * (cx - x_i) + y_i);

                if (cx < 0 || cx >= m_Width) {
                    if (j <= a1) j = a1;
                    else j = a1 + a2;
                    continue;
                }

                if (cy < 0) cy = 0;
                if (cy >= m_Height) cy = m_Height - 1;
            }

            // find edge pixel of shell crack.
            if (grayImage.mpGray[cx + cy * m_Width] > 70) {
                // A centre that is already brighter than 70 has left the dark run, so that side
                // stops.
                if (j <= a1) j = a1;
                else j = a1 + a2;
                continue;
            }

            // Searches along the measurement angle from the new centre, as in the sweeps, for the
            // bright pixel on each side. A side with no hit keeps the point from the previous
            // step.
            if (Math.abs(angle) <= 45) {
                for (x = cx; x < cx + mask_w; x++) {
                    y = (int) (Math.tan(angle * 0.0174532925199432957) * (x - cx) + cy);

                    if (x < 0 || x >= m_Width) break;
                    if (y < 0) y = 0;
                    if (y >= m_Height) y = m_Height - 1;

                    if (grayImage.mpGray[y * m_Width + x] > 70) {
                        _ep1.x = x;
                        _ep1.y = y;
                        break;
                    }
                }//x

                for (x = cx; x >= cx - mask_w; x--) {
                    y = (int) (Math.tan(angle * 0.0174532925199432957) * (x - cx) + cy);

                    if (x < 0) break;
                    if (x >= m_Width) break;
                    if (y < 0) y = 0;
                    if (y >= m_Height) y = m_Height - 1;

                    if (grayImage.mpGray[y * m_Width + x] > 70) {
                        _sp1.x = x;
                        _sp1.y = y;
                        break;
                    }
                }//y
            } else {
                for (y = cy; y < cy + mask_h; y++) {
                    if (angle == 90 || angle == -90)
                        x = cx;
                    else x = (int) (1 / Math.tan(angle * 0.0174532925199432957) * (y - cy) + cx);

                    if (y < 0) break;
                    if (y >= m_Height) break;
                    if (x < 0) x = 0;
                    if (x >= m_Width) x = m_Width - 1;

                    if (grayImage.mpGray[x + y * m_Width] > 70) {
                        _ep1.x = x;
                        _ep1.y = y;
                        break;
                    }
                }//x

                for (y = cy; y >= cy - mask_h; y--) {
                    if (angle == 90 || angle == -90)
                        x = cx;
                    else x = (int) (1 / Math.tan(angle * 0.0174532925199432957) * (y - cy) + cx);

                    if (y < 0) break;
                    if (y >= m_Height) break;
                    if (x < 0) x = 0;
                    if (x >= m_Width) x = m_Width - 1;

                    if (grayImage.mpGray[x + y * m_Width] > 70) {
                        _sp1.x = x;
                        _sp1.y = y;
                        break;
                    }
                }//y
            }//!(abs(ldAngle) <= 45)

            // At the seed, each edge's start and end are both set to the two hits.
            if (j == 0) {
                d.edge1sp.x = _ep1.x;
                d.edge1sp.y = _ep1.y;
                d.edge1ep.x = _ep1.x;
                d.edge1ep.y = _ep1.y;
                d.edge2sp.x = _sp1.x;
                d.edge2sp.y = _sp1.y;
                d.edge2ep.x = _sp1.x;
                d.edge2ep.y = _sp1.y;
            } else if (j <= a1) {
                // If a hit moves more than 2 pixels (city-block) from the last accepted point on
                // either edge, this side ends without updating. Otherwise the edge starts advance.
                if (Math.abs(d.edge1sp.x - _ep1.x) + Math.abs(d.edge1sp.y - _ep1.y) > 2 || Math.abs(d.edge2sp.x - _sp1.x) + Math.abs(d.edge2sp.y - _sp1.y) > 2) {
                    j = a1;
                    continue;
                } else {
                    d.edge1sp.x = _ep1.x;
                    d.edge1sp.y = _ep1.y;
                    d.edge2sp.x = _sp1.x;
                    d.edge2sp.y = _sp1.y;
                }
            } else {
                // The same continuity check on the other side advances the edge ends.
                if (Math.abs(d.edge1ep.x - _ep1.x) + Math.abs(d.edge1ep.y - _ep1.y) > 2 || Math.abs(d.edge2ep.x - _sp1.x) + Math.abs(d.edge2ep.y - _sp1.y) > 2) {
                    j = a1 + a2;
                    continue;
                } else {
                    d.edge1ep.x = _ep1.x;
                    d.edge1ep.y = _ep1.y;
                    d.edge2ep.x = _sp1.x;
                    d.edge2ep.y = _sp1.y;
                }
            }
        }//~j

        // The stored distance is the shortest crossing from the sweeps; edge following does not
        // change it.
        d.distance = this.distance;

        return d;

    }

    /**
     * Returns the palette colour for a slot. Slots held by results keep their colours. When there
     * are fewer results than mMaxCount, the slots from mResDatas.size() upward get unused palette
     * colours in palette order. Indexes outside 0..4, and slots left unfilled, give 0.
     */
    public int getItemColor(int index) {
        int MAX_COUNT = 5;

        int[] ColorArray = {
                getContext().getResources().getColor(R.color.thickness_color_1),
                getContext().getResources().getColor(R.color.thickness_color_2),
                getContext().getResources().getColor(R.color.thickness_color_3),
                getContext().getResources().getColor(R.color.thickness_color_4),
                getContext().getResources().getColor(R.color.thickness_color_5)
        };

        if (index < 0 || index >= MAX_COUNT) {
            return 0;
        }

        boolean[] isCheckMaxCount = new boolean[MAX_COUNT];
        int[] ColorData = new int[MAX_COUNT];

        for (int i = 0; i < MAX_COUNT; i++) {
            isCheckMaxCount[i] = false;
        }

        // Only the first five results are considered; a result colour that is not in the palette
        // marks nothing.
        for (int i = 0; i < mResDatas.size() && i < MAX_COUNT; i++) {
            ColorData[i] = mResDatas.get(i).color;

            for (int j = 0; j < MAX_COUNT; j++) {
                if (ColorArray[j] == ColorData[i]) {
                    isCheckMaxCount[j] = true;
                    break;
                }
            }
        }
        // Example: two results with thickness_color_3 and thickness_color_1 and mMaxCount 5 mark
        // palette entries 2 and 0. Slots 2, 3 and 4 then get colours 2, 4 and 5, so
        // getItemColor(2) returns thickness_color_2.
        if (mResDatas.size() < mMaxCount) {
            for (int i = mResDatas.size(); i < MAX_COUNT; i++) {
                for (int j = 0; j < MAX_COUNT; j++) {
                    if (!isCheckMaxCount[j]) {
                        ColorData[i] = ColorArray[j];
                        isCheckMaxCount[j] = true;
                        break;
                    }
                }
            }
        }
        return ColorData[index];
    }

    /**
     * Snapshots that applyPoint saves for Gesture and Stroke mode and that revertPoint restores.
     */
    private ArrayList<MeasureData> mInitResDatas = new ArrayList<MeasureData>();
    private ArrayList<MeasureData> mInitStrokeResDatas = new ArrayList<MeasureData>();
    /**
     * Results in slot order; onDraw, doMeasure, getItemColor and the touch paths read it, and
     * removePoint replaces the list object.
     */
    private ArrayList<MeasureData> mResDatas = new ArrayList<MeasureData>();

    /**
     * Unlike clear, this also resets strokeCount and does not notify the listener.
     */
    public void clearPoint() {
        mStartTouch = null;
        mTouch = null;
        mResDatas.clear();

        invalidate();

        strokeCount = 0;
        isFinishStroke = false;
    }

    /**
     * Restores the results that applyPoint saved for the current mode and returns their distances
     * in slot order. The clone is shallow, so the saved and live lists share MeasureData objects.
     * In Stroke mode strokeCount becomes the count, so the next stroke fills a new slot.
     */
    public ArrayList<Double> revertPoint() {
        ArrayList<MeasureData> list = Mode.Gesture.equals(mode) ? (ArrayList<MeasureData>) mInitResDatas.clone() : (ArrayList<MeasureData>) mInitStrokeResDatas.clone();
        mResDatas.clear();
        mResDatas.addAll(list);
        invalidate();

        Log.i("OGV", "revertPoint, mResDatas : " + mResDatas);
        ArrayList<Double> datas = new ArrayList<Double>();
        for (int i = 0; i < mResDatas.size(); i++) {
            datas.add(mResDatas.get(i).distance);
        }

        if (Mode.Stroke.equals(mode)) {
            strokeCount = datas.size();
            isFinishStroke = false;
        }


        mStartTouch = null;
        mTouch = null;
        return datas;
    }

    /**
     * Saves a shallow copy of the current results as the snapshot for the current mode, returns
     * their distances and drops the line in progress.
     */
    public ArrayList<Double> applyPoint() {
        ArrayList<MeasureData> list = (ArrayList<MeasureData>) mResDatas.clone();

        if (Mode.Gesture.equals(mode)) {
            mInitResDatas.clear();
            mInitResDatas.addAll(list);
        } else {
            mInitStrokeResDatas.clear();
            mInitStrokeResDatas.addAll(list);
        }

        invalidate();

        Log.i("OGV", "applyPoint, mResDatas : " + mResDatas);
        ArrayList<Double> datas = new ArrayList<Double>();
        for (int i = 0; i < mResDatas.size(); i++) {
            datas.add(mResDatas.get(i).distance);
        }

        if (Mode.Stroke.equals(mode)) {
            strokeCount = datas.size();
            isFinishStroke = false;
        }

        mStartTouch = null;
        mTouch = null;

        return datas;
    }

    /**
     * Rebuilds the list without the entry at index; an index outside the list removes nothing. In
     * Stroke mode, strokeCount drops by one when index is at most strokeCount and strokeCount is
     * positive.
     */
    public void removePoint(int index) {
        if (mResDatas == null) {
            return;
        }

        ArrayList<MeasureData> resDats = new ArrayList<MeasureData>();

        for (int i = 0; i < mResDatas.size(); i++) {
            if (i != index) {
                resDats.add(mResDatas.get(i));
            }
        }
        mResDatas.clear();
        mResDatas = resDats;

        if (Mode.Stroke.equals(mode)) {
            if (strokeCount > 0 && index <= strokeCount) {
                strokeCount--;
            }
            isFinishStroke = false;
        }

        invalidate();
    }

    /**
     * Maps a coordinate from a space maxV units long onto realV pixels.
     */
    private int getGlobalPosition(int realV, int targetV, int maxV) {
        return (int) (realV * ((float) targetV / maxV));
    }

    /**
     * Reports the newest result with its ends and true, or 0.0 with null points when the list is
     * empty; the listener must be set.
     */
    public void doMeasure() {
        Log.v("TEST", "mResDatas : " + mResDatas + ", mResDatas.size : " + mResDatas.size() + ", listener : " + mThicknessListener);
        MeasureData measureData = null;
        if (mResDatas.size() > 0) {
            measureData = mResDatas.get(mResDatas.size() - 1);
        }
        if (isFill() && measureData != null) {
            mThicknessListener.onMeasurement(measureData.distance, true, measureData.rstsp, measureData.rstep);
        } else {
            mThicknessListener.onMeasurement(0.0, true, null, null);
        }
    }

    /**
     * Holds one result. rstsp and rstep are the measured ends and distance is their length, in the
     * 640-wide measurement space. The edge points trace both sides of the dark run in Gesture mode
     * and stay at 0 in Stroke mode. color is the result's palette colour.
     */
    class MeasureData {
        public Point edge1sp = new Point(0, 0);
        public Point edge1ep = new Point(0, 0);
        public Point edge2sp = new Point(0, 0);
        public Point edge2ep = new Point(0, 0);

        public Point rstsp = new Point(0, 0);
        public Point rstep = new Point(0, 0);
        public int color;
        public Double distance = 0.0d;

        @Override
        public String toString() {
            return String.format("[rst : %s -> %s, distance : %.3f, color : %d]\n", rstsp, rstep, distance, color);
        }
    }

    Image originalimg = null;

    boolean isResult = false;

}
