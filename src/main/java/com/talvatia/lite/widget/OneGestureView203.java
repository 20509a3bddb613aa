/*
 * Lets a user tap an image to measure the width of a dark strand crossing the tap point.
 * initBitmap must run first. It builds a gray copy and runs a ring-contrast hair detector over
 * lightness values. It then paints the detected pixels black in the bitmap and sets them to 0 in
 * the gray copy. When the finger lifts, onActionUp scales the touch into a 640 by 480 space and
 * scans four short lines through it. It keeps the shortest nonzero span between outermost hair
 * pixels as the single stored result, and doMeasure() reports that span's length and endpoints to
 * the ThicknessListener.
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

import com.talvatia.lite.ui.bundles.ThicknessBundle;
import com.talvatia.lite.utils.Log;
import com.lib.image.Image;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * initBitmap must be called before a touch is released or clear is called, because both paths
 * reach doMeasure(), which uses the listener set there, and doMeasure(int...) reads the gray copy
 * built there.
 */
public class OneGestureView203 extends GestureView {

    /**
     * Last touch point in view coordinates while a finger is down or moving; null hides the touch
     * circle in onDraw.
     */
    private Point mTouch = null;

    private Paint mPaint = null;
    private Paint mCirclePaint = null;
    private Paint linePaint2 = null;
    private Paint linePaint3 = null;
    private double distance = 0;

    /**
     * Bitmap passed to initBitmap; detected hair pixels are painted black into it, and show() uses
     * it as the background.
     */
    public Bitmap mOrgbmp = null;
    /**
     * Gray copy in which hair pixels are set to 0; doMeasure(int...) treats exactly 0 as hair.
     */
    private Image grayImage = null;
    /**
     * Bitmap size, used to index the gray copy row by row and to clamp scan endpoints.
     */
    private int m_Width = 0;
    private int m_Height = 0;
    private ThicknessBundle.ThicknessListener mThicknessListener = null;
    /**
     * Contrast threshold for marking hair in doHairDetection, compared against makeHairImage's
     * scaled output, which ranges from 0 to 255.
     */
    private int m_nHairLThr = 40;
    private int m_nHairSThres = 3;
    private int m_nHairSMaxNo = 95;
    private int m_nHairLThres = 30;

    /**
     * Holds at most one measurement, because onActionUp clears it before adding and doMeasure()
     * reports only the first entry.
     */
    private ArrayList<MeasureData> mResDatas = new ArrayList<MeasureData>();

    public OneGestureView203(Context context) {
        super(context);
        init();
    }

    public OneGestureView203(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OneGestureView203(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mCirclePaint = new Paint();
        // Alpha 85 of 255 keeps the touch circle translucent so the image stays visible beneath
        // it.
        mCirclePaint.setColor(Color.argb(85, 255, 0, 0));
        linePaint2 = new Paint();
        linePaint2.setColor(Color.RED);
        linePaint2.setStrokeWidth(2.0f);
        linePaint3 = new Paint();
        linePaint3.setColor(Color.GREEN);
        linePaint3.setStrokeWidth(1.0f);
    }

    @Override
    public void initBitmap(Bitmap bitmap, ThicknessBundle.ThicknessListener callback) {
        // Keeps the caller's bitmap object, so the black hair pixels set below appear in that same
        // bitmap.
        mOrgbmp = bitmap;
        mThicknessListener = callback;
        m_Width = mOrgbmp.getWidth();
        m_Height = mOrgbmp.getHeight();

        Image colorImage = new Image(m_Width, m_Height, false);
        // Copies ARGB pixels with a stride equal to the width, so pixel (x, y) sits at x + y *
        // width in every buffer used here.
        mOrgbmp.getPixels(colorImage.mpRGB, 0, colorImage.mWidth, 0, 0, colorImage.mWidth, colorImage.mHeight);
        grayImage = new Image(m_Width, m_Height, true);
        short gImage[] = grayImage.mpGray;

        int r, g, b;

        double dr, dg, db;
        double Y;
        int[] L = new int[m_Width * m_Height];
        int[] nVF = new int[m_Width * m_Height];
        for (int y = 0; y < m_Height; y++) {
            for (int x = 0; x < m_Width; x++) {
                // Extracts 8-bit red, green and blue from the packed ARGB int; the alpha byte is
                // dropped.
                r = (colorImage.mpRGB[x + y * m_Width] >> 16) & 0xFF;
                g = (colorImage.mpRGB[x + y * m_Width] >> 8) & 0xFF;
                b = (colorImage.mpRGB[x + y * m_Width]) & 0xFF;
                dr = (double) r;
                dg = (double) g;
                db = (double) b;

                // surface blob removal
                gImage[x + y * m_Width] = (short) (0.299 * dr + 0.587 * dg + 0.114 * db);

                Y = 0.298912 * dr + 0.586611 * dg + 0.114478 * db;
                Y /= 255.0;
                L[x + y * m_Width] = (int) ((Y > 0.008856 ? Math.pow(Y, 1.0 / 3.0) * 116.0 : Y * 7.787 * 116.0 + 16.0)
                        - 16.0);
            }
        }

        boolean[] resultImg = new boolean[m_Width * m_Height];
        // doHairDetection recomputes gray and lightness from the color buffer and fills resultImg,
        // which is then applied to both the bitmap and the gray copy.
        doHairDetection(colorImage, resultImg);
        for (int y = 0; y < m_Height; y++) {
            for (int x = 0; x < m_Width; x++) {
                if (resultImg[y * m_Width + x] == true) {
                    mOrgbmp.setPixel(x, y, Color.BLACK);
                    // Marked pixels are painted black in the passed bitmap and set to 0 in the
                    // gray copy. doMeasure treats only a gray value of exactly 0 as hair.
                    gImage[y * m_Width + x] = 0;
                }
            }
        }
    }

    @Override
    public void show(Point mY2, Point mY4) {
        // Shows the processed bitmap, with hair painted black, as the view background.
        this.setBackgroundDrawable(new BitmapDrawable(mOrgbmp));
    }

    /**
     * Marks a pixel as hair when its ring contrast from makeHairImage reaches m_nHairLThr or its
     * gray value is under 70; presultImg must hold width * height entries.
     */
    private void doHairDetection(Image pcolorImg, boolean[] presultImg) {
        int x, y;
        int width, height;
        int sr, sg, sb;
        double db, dg, dr;
        double Y;
        int lIntensity = 0;

        width = pcolorImg.mWidth;
        height = pcolorImg.mHeight;
        int[] pColorRGB = pcolorImg.mpRGB;

        int[] L = new int[width * height];
        int[] tmpImage = new int[width * height];
        int[] gImage = new int[width * height];

        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                sr = (pColorRGB[x + y * width] >> 16) & 0xFF;
                sg = (pColorRGB[x + y * width] >> 8) & 0xFF;
                sb = (pColorRGB[x + y * width]) & 0xFF;
                dr = (double) sr;
                dg = (double) sg;
                db = (double) sb;
                // Uses the same luma weights as the gray copy in initBitmap, so the gray < 70 test
                // agrees with those values.
                gImage[x + y * width] = (int) (0.299 * dr + 0.587 * dg + 0.114 * db);
                Y = 0.298912 * dr + 0.586611 * dg + 0.114478 * db;
                Y /= 255.0;
                // Lightness on a 0 to 100 scale from the cube root of normalized luminance; the
                // low branch reduces to about 903.3 * Y. Example: gray 64 gives Y of about 0.251,
                // a cube root of about 0.631, and 73.2 - 16 = 57.
                L[x + y * width] = (int) ((Y > 0.008856 ? Math.pow(Y, 1.0 / 3.0) * 116.0 : Y * 7.787 * 116.0 + 16.0)
                        - 16.0);
            }
        }

        // Replaces L in place with ring contrast sampled on a circle of radius 30 pixels.
        makeHairImage(L, width, height, 30);
        doMedianFilter(L, tmpImage, width, height);

        // Resets every entry, so only pixels that pass the test below end up true.
        Arrays.fill(presultImg, false);
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                // Because makeHairImage multiplies by 5, the threshold of 40 is met once ring
                // pixels average at least 8 lightness units brighter; a mean excess of 7 gives 35
                // and is not marked.
                lIntensity = L[x + y * width];
                int sIntensity = gImage[x + y * width];
                // After makeHairImage each L is 0, or the contrast of a pixel whose lightness was
                // below 70, so this test with 40 marks dark pixels clearly darker than their ring.
                // Pixels with gray below 70 are marked as well.
                if (lIntensity >= m_nHairLThr || sIntensity < 70) {
                    presultImg[y * width + x] = true;
                }
            }
        }
    }

    /**
     * Turns L (0 to 100 lightness) into a hair-contrast map in place. Pixels with lightness 70 or
     * more become 0. Darker pixels become five times the mean amount by which sampled ring pixels
     * are brighter, at most 255.
     */
    private void makeHairImage(int[] nImage, int width, int height, int radius) {
        int i, j, x, y;
        int size;
        // Square mask with side 2 * radius + 1 (61 for radius 30); an offset pair maps to (first +
        // radius) + (second + radius) * side.
        size = (2 * radius + 1) * (2 * radius + 1);
        boolean[] pCircle = new boolean[size];
        boolean[] pb = new boolean[size];
        int[] mx = new int[size];
        int[] my = new int[size];
        int numO, T;
        int nb = 0;
        for (y = -radius; y <= radius; y++) {
            for (x = -radius; x <= radius; x++) {
                // An offset is in the disk when its Euclidean distance from the centre is at most
                // radius.
                if (Math.sqrt(y * y + x * x) <= radius) {
                    pCircle[(y + radius) + (x + radius) * (2 * radius + 1)] = true;
                } else {
                    pCircle[(y + radius) + (x + radius) * (2 * radius + 1)] = false;
                }
                pb[(y + radius) + (x + radius) * (2 * radius + 1)] = false;
            }
        }
        // The four axis points at exactly radius are stored first, since the scan below only
        // visits offsets up to radius - 1.
        mx[0] = (int) radius;
        my[0] = 0;
        mx[1] = (int) -radius;
        my[1] = 0;
        mx[2] = 0;
        my[2] = (int) radius;
        mx[3] = 0;
        my[3] = (int) -radius;
        int[] os = { -1, 0, 1, 0, 1, 1, -1, -1 };
        int[] ot = { 0, -1, 0, 1, 1, -1, -1, 1 };
        nb = 4;
        int ox, oy;
        // An interior offset inside the disk with any of its 8 neighbours outside it is a boundary
        // pixel, appended to mx and my in raster order and flagged in pb; stopping at radius - 1
        // keeps every neighbour lookup inside the mask.
        for (oy = (int) -radius + 1; oy <= (int) radius - 1; oy++) {
            for (ox = (int) -radius + 1; ox <= (int) radius - 1; ox++) {
                if (oy == 0 && ox == 0) {
                    continue;
                }
                numO = 0;
                T = (oy + radius) + (ox + radius) * (2 * radius + 1);
                if (pCircle[T]) {
                    for (i = 0, numO = 0; i < 8; i++) {
                        if (!pCircle[(oy + os[i] + radius) + (ox + ot[i] + radius) * (2 * radius + 1)]) {

                            numO = 1;
                        }
                    }
                }
                if (numO == 1) {
                    mx[nb] = oy;
                    my[nb] = ox;
                    pb[T] = true;
                    nb++;
                }
            }
        }
        pb[((int) radius - 1) + (radius + 0) * (2 * radius + 1)] = false;

        // Walks the flagged boundary from offset (radius - 1, 0) through 4-connected flagged
        // neighbours, clearing each one as it is taken so none is visited twice; px and py receive
        // the visit order.
        int n = 0;
        int[] px = new int[nb - 4];
        int[] py = new int[nb - 4];
        int sx, sy;
        px[0] = (int) radius - 1;
        py[0] = 0;
        sx = (int) radius - 1;
        sy = 0;
        n = 1;

        boolean bFound = false;
        do {
            bFound = false;
            for (j = 0; j < 4; j++) {
                if (pb[(sx + os[j] + radius) + (sy + ot[j] + radius) * (2 * radius + 1)]) {
                    sx = sx + os[j];
                    sy = sy + ot[j];
                    pb[(sx + radius) + (sy + radius) * (2 * radius + 1)] = false;
                    px[n] = sx;
                    py[n] = sy;
                    n++;
                    bFound = true;
                    break;
                }
            }
        } while (bFound == true);

        int[] IO = new int[width * height];
        // Reads come from this unmodified copy, so values already written to nImage never affect
        // later pixels.
        System.arraycopy(nImage, 0, IO, 0, nImage.length);

        int I, MeanI, Num;
        int ii, jj, sIo;

        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                I = IO[x + y * width];
                // Lightness of 70 or more, about gray 104, cannot be hair and becomes 0.
                if (I < 70) {
                    MeanI = 0;
                    Num = 0;
                    // Uses every second ring entry (indices 0, 2, 4 and so on) and skips offsets
                    // that fall outside the image.
                    for (i = 0; i < nb; i = i + 2) {
                        ii = mx[i];
                        jj = my[i];

                        if ((ii + x) < 0 || (ii + x) >= width || (jj + y) < 0 || (jj + y) >= height)
                            continue;
                        sIo = IO[x + ii + (y + jj) * width] - I;
                        // Only ring pixels at least as bright as the centre count, so darker
                        // surroundings don't lower the mean.
                        if (sIo >= 0) {
                            MeanI = MeanI + sIo;
                            Num++;
                        }
                    }
                    // With no usable samples the contrast is 0, so the pixel cannot be marked by
                    // contrast.
                    if (Num == 0) {
                        MeanI = 0;
                    } else {
                        MeanI = MeanI / Num;
                    }
                    // Example: a mean difference of 45 gives 225, stored as 225. A mean of 60
                    // gives 300, stored as 255.
                    MeanI *= 5;
                    if (MeanI > 255)
                        nImage[x + y * width] = (255);
                    else
                        nImage[x + y * width] = (MeanI);
                } else {
                    nImage[x + y * width] = (0);
                }
            }
        }
    }

    /**
     * Turns gImage in place into a 0 to 255 edge map: each interior pixel sums a similarity score
     * over its 8 neighbours and gets maxNo minus that sum when the sum is at most maxNo, else 0.
     */
    private void doSusanEdge(int[] gImage, int width, int height, int thres, int maxNo) {
        int i, j;
        double tmp;
        int[] Edge = new int[width * height];
        int[] s = new int[511];

        int x, y;
        for (i = -255; i < 256; i++) {
            // Similarity table indexed by difference + 255 with value exp(-(d/thres)^6) * 100;
            // with thres 3, a difference of 0 scores 100, 3 scores 36 and 6 about 0, while
            // negative differences (brighter neighbour) always score 100.
            tmp = ((double) i / (double) thres);

            tmp = Math.exp(-(tmp * tmp) * (tmp * tmp) * (tmp * tmp))*100;
            s[i + 255] = (int) tmp;
            if (i < 0) {
                s[i + 255] = 100;
            }
        }
        int max, min;
        max = -10000;
        min = 10000;
        int c, n;
        for (y = 1; y < height - 1; y++) {
            for (x = 1; x < width - 1; x++) {
                // The sum starts at 100 for the centre itself, so with 8 neighbours it ranges from
                // 100 to 900.
                n = 100;
                for (i = -1; i <= 1; i++) {
                    for (j = -1; j <= 1; j++) {
                        if (i == 0 && j == 0)
                            continue;
                        c = gImage[y * width + x] - gImage[x + i + (y + j) * width];
                        n += s[c + 255];
                    }
                }
                if (n <= maxNo) {
                    Edge[y * width + x] = maxNo - n;
                }
                if (max < Edge[y * width + x])
                    max = Edge[y * width + x];
                if (min > Edge[y * width + x])
                    min = Edge[y * width + x];
            }
        }

        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                // Shifts each value by the smallest interior response and scales by the largest;
                // border rows and columns are then forced to 0.
                gImage[x + y * width] = (int) ((Edge[x + y * width] - min) * 255 / max);

                if (gImage[x + y * width] < 0)
                    gImage[x + y * width] = 0;
            }
        }

        for (x = 0; x < width; x++) {
            gImage[x + 0 * width] = 0;
            gImage[x + (height - 1) * width] = 0;
        }
        for (y = 0; y < height; y++) {
            gImage[0 + y * width] = 0;
            gImage[width - 1 + y * width] = 0;
        }
    }

    /**
     * Writes into rImage the median of each pixel's 3x3 window, clipped at the image edges to 4 or
     * 6 values; gImage is left unchanged.
     */
    private void doMedianFilter(int[] gImage, int[] rImage, int width, int height) {
        int x, y, i, j, k;
        int temp, offset, cnt;

        int WSize = 3;
        int[] list = new int[WSize * WSize];

        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                cnt = 0;
                for (i = -1; i <= 1; i++) {
                    for (j = -1; j <= 1; j++) {
                        if (x + i < 0 || x + i >= width)
                            continue;
                        if (y + j < 0 || y + j >= height)
                            continue;
                        offset = (x + i) + (y + j) * width;
                        temp = gImage[offset];
                        // Negative inputs are wrapped by 256, as if they were signed bytes.
                        if (temp < 0)
                            temp += 256;
                        boolean bFound = false;
                        int index = 0;
                        // Insertion keeps list in descending order: a value goes before the first
                        // smaller entry, or at the end.
                        for (k = 0; k < cnt && bFound == false; k++) {
                            if (temp > list[k]) {
                                bFound = true;
                                index = k;
                            }
                        }
                        if (bFound == true) {
                            for (k = cnt - 1; k >= index; k--) {
                                list[k + 1] = list[k];
                            }
                            list[index] = temp;
                            cnt++;
                        } else {
                            list[cnt] = temp;
                            cnt++;
                        }
                    }
                }
                // Takes index cnt / 2 of the descending list: for the 9 values 9 down to 1 this is
                // 5, the true median; for 4 corner values it is the lower of the two middle ones.
                rImage[x + y * width] = list[cnt / 2];
            }
        }
    }

    public boolean isFill() {
        if (mResDatas.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Resets the touch and the stored result, reports a zero distance with null points through
     * doMeasure(), and redraws.
     */
    public void clear() {
        mTouch = null;
        mResDatas.clear();
        doMeasure();
        invalidate();
    }

    @Override
    public void processTouch(MotionEvent event) {
        Log.v("Gesture", "event : " + event);
        // Raw action values are compared, so only plain down, move and up are handled; any other
        // action leaves the state unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
        }
    }

    private void onActionDown(MotionEvent event) {
        // Coordinates are truncated to whole view pixels, and the circle follows the finger on
        // each move event.
        mTouch = new Point((int) event.getX(), (int) event.getY());
        invalidate();
    }

    /**
     * Keeps the candidate with the shorter nonzero distance; null or zero loses, and on a tie or
     * when both are zero the second argument wins. Example: 12.0 against 9.5 gives 9.5, and 0.0
     * against 7.0 gives 7.0.
     */
    private MeasureData measureCompare(MeasureData priviewsData, MeasureData nextData) {
        if (priviewsData == null) {
            return nextData;
        } else if (nextData == null) {
            return priviewsData;
        } else if (priviewsData.distance == 0) {
            return nextData;
        } else if (nextData.distance == 0) {
            return priviewsData;
        } else if (priviewsData.distance < nextData.distance) {
            return priviewsData;
        } else {
            return nextData;
        }
    }

    private void onActionUp(MotionEvent event) {
        // Clearing first keeps at most one measurement, so each tap replaces the previous result.
        if (isFill()) {
            clear();
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        /*
         * measure 범위 =========[B]========= ========[I]========= [E][Y][J][F]
         * ========[I]========= ========[C]=========
         */
        Rect globalVisibleItemRect = new Rect();

        this.getGlobalVisibleRect(globalVisibleItemRect);
        float wid = (float) globalVisibleItemRect.width();
        float hei = (float) globalVisibleItemRect.height();

        // Scales view coordinates into a 640 by 480 space using the visible size; in a 1280 by 960
        // view, touch (300, 200) becomes (150, 100).
        x = (int) (x * (640.0f / wid));
        y = (int) (y * (480.0f / hei));

        // Four scans pass through the scaled point: horizontal from x - 20 to x + 20, vertical
        // from y - 20 to y + 20, and two diagonals that start 15 pixels off on each axis.
        int YEx = 20;
        int YEy = 0;
        MeasureData resultB = doMeasure(x - YEx, x + YEx, y - YEy, y - YEy);
        YEx = 0;
        YEy = 20;
        MeasureData resultC = doMeasure(x - YEx, x - YEx, y - YEy, y + YEy);
        YEx = 15;
        YEy = 15;
        MeasureData resultE = doMeasure(x - YEx, x + YEx, y - YEy, y + YEy);
        MeasureData resultF = doMeasure(x - YEx, x + YEx, y + YEy, y - YEy);
        // The shortest nonzero span among the four scans wins.
        MeasureData resultX = measureCompare(resultB, resultC);

        resultX = measureCompare(resultX, resultE);
        resultX = measureCompare(resultX, resultF);

        // When all four scans return null or a zero distance, nothing is added, so the listener
        // then receives 0.
        if (resultX != null && resultX.distance > 0) {
            mResDatas.add(resultX);
        }

        // Reports the result, then drops the touch point so the circle disappears on redraw.
        doMeasure();
        mTouch = null;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle, 40 view pixels in radius, shows only while a touch is in progress.
        if (mTouch != null){
            canvas.drawCircle(mTouch.x, mTouch.y, 40, mCirclePaint);
        }
        // Draws each stored measurement: the edge lines in red at width 2 and the result line from
        // rstsp to rstep in green at width 1.
        for (MeasureData data : mResDatas) {
            canvas.drawLine(data.edge1sp.x, data.edge1sp.y, data.edge1ep.x, data.edge1ep.y, linePaint2);
            canvas.drawLine(data.edge2sp.x, data.edge2sp.y, data.edge2ep.x, data.edge2ep.y, linePaint2);
            canvas.drawLine(data.rstsp.x, data.rstsp.y, data.rstep.x, data.rstep.y, linePaint3);
        }
    }

    // Scans the line between the two points for the outermost dark (hair) pixels on both ends.
    private MeasureData doMeasure(int nX1, int nX2, int nY1, int nY2) {
        isResult = false;
        Log.v("FG", "mOrgbmp : " + mOrgbmp);
        if (mOrgbmp == null)
            return null;
        int startX, startY, endX, endY;

        // Negative coordinates are raised to 0 before the equality test, so (-5, 10) and (-3, 10)
        // both become (0, 10) and the call returns null.
        startX = Math.max(0, nX1);
        startY = Math.max(0, nY1);
        endX = Math.max(0, nX2);
        endY = Math.max(0, nY2);

        Log.v("FG", "mOrgbmp.wid : " + mOrgbmp.getWidth() + "< he : " + mOrgbmp.getHeight());
        Log.v("FG", "fromX : " + startX + ", toX : " + endX + ", fromY : " + startY + ", toY : " + endY);

        MeasureData mData = new MeasureData();
        Point mY1, mY2;
        mY1 = new Point(startX, startY);
        mY2 = new Point(endX, endY);

        if ((mY1.x == mY2.x && mY1.y == mY2.y)) {
            return null;
        }

        if (mY1.x < 0)
            mY1.x = 0;
        if (mY2.x < 0)
            mY2.x = 0;
        if (mY1.y < 0)
            mY1.y = 0;
        if (mY2.y < 0)
            mY2.y = 0;
        // The upper clamp keeps every index into the gray copy inside the image.
        if (mY1.x >= m_Width)
            mY1.x = m_Width - 1;
        if (mY2.x >= m_Width)
            mY2.x = m_Width - 1;
        if (mY1.y >= m_Height)
            mY1.y = m_Height - 1;
        if (mY2.y >= m_Height)
            mY2.y = m_Height - 1;

        Point point1 = new Point(mY1.x, mY1.y);
        Point point2 = new Point(mY2.x, mY2.y);
        // point3 and point4 start at the scan endpoints; if no pixel on the line has gray 0 they
        // stay there, and the distance is the full scan length, 40 for the horizontal scan.
        Point point3 = new Point(mY1.x, mY1.y);
        Point point4 = new Point(mY2.x, mY2.y);

        mData.rstsp = new Point(0, 0);
        mData.rstep = new Point(0, 0);
        { // case1
            // Mostly horizontal lines step one x at a time and get y by truncated linear
            // interpolation; x2 - x1 is positive here, so the division is defined.
            if (Math.abs(point2.x - point1.x) > Math.abs(point2.y - point1.y)) {
                int y1, y2, x1, x2;
                if (point1.x < point2.x) {
                    y1 = point1.y;
                    y2 = point2.y;
                    x1 = point1.x;
                    x2 = point2.x;
                } else {
                    y1 = point2.y;
                    y2 = point1.y;
                    x1 = point2.x;
                    x2 = point1.x;
                }

                // The forward pass overwrites point3 at every hit, so it ends at the hit with the
                // largest x.
                for (int x = x1, y = y2; x <= x2; x++) {
                    y = (int) (((y2 - y1) / (double) (x2 - x1)) * (x - x1) + y1);
                    if (grayImage.mpGray[y * m_Width + x] == 0) {
                        point3.x = x;
                        point3.y = y;
                    }
                }
                // The backward pass ends at the hit with the smallest x, so point3 and point4
                // become the two outermost hits.
                for (int x = x2, y = y2; x >= x1; x--) {
                    y = (int) (((y2 - y1) / (double) (x2 - x1)) * (x - x1) + y1);
                    if (grayImage.mpGray[y * m_Width + x] == 0) {
                        point4.x = x;
                        point4.y = y;
                    }
                }

            } else { // case2
                // Mostly vertical lines, including those with equal spans, step one y at a time
                // and interpolate x the same way.
                int y1, y2, x1, x2;

                if (point1.y < point2.y) {
                    y1 = point1.y;
                    y2 = point2.y;
                    x1 = point1.x;
                    x2 = point2.x;
                } else {
                    y1 = point2.y;
                    y2 = point1.y;
                    x1 = point2.x;
                    x2 = point1.x;
                }

                // As in the horizontal case, point3 ends at the hit with the largest y and point4
                // at the hit with the smallest y.
                for (int y = y1, x = x1; y <= y2; y++) {
                    x = (int) (((x2 - x1) / (double) (y2 - y1)) * (y - y1) + x1);
                    if (grayImage.mpGray[y * m_Width + x] == 0) {
                        point3.x = x;
                        point3.y = y;
                    }
                }
                for (int y = y2, x = x2; y >= y1; y--) {
                    x = (int) (((x2 - x1) / (double) (y2 - y1)) * (y - y1) + x1);
                    if (grayImage.mpGray[y * m_Width + x] == 0) {
                        point4.x = x;
                        point4.y = y;
                    }
                }
            }
        }
        {
            int d1Col = (int) (point3.x - point4.x);
            int d1Row = (int) (point3.y - point4.y);

            // Euclidean length between the two hits, written to the measurement's distance field.
            // Example: (10,5) to (13,9) gives 5.
            mData.distance = (Math.sqrt((double) (d1Col * d1Col + d1Row * d1Row)));
        }

        // The result segment joins the two outermost hits, and onDraw draws it in green.
        mData.rstsp.x = point3.x;
        mData.rstsp.y = point3.y;
        mData.rstep.x = point4.x;
        mData.rstep.y = point4.y;

        return mData;
    }

    int[] arrayIntensity = new int[500];
    int[] arrayX = new int[500];
    int[] arrayY = new int[500];
    Image originalimg = null;
    boolean isResult = false;

    @Override
    public void doMeasure() {

        // Reports only the first stored measurement, or 0.0 with null points when there is none;
        // the listener comes from initBitmap.
        if (isFill() && mResDatas.get(0) != null) {
            mThicknessListener.onMeasurement(mResDatas.get(0).distance, true, mResDatas.get(0).rstsp, mResDatas.get(0).rstep);
        } else {
            mThicknessListener.onMeasurement(0.0, true, null, null);
        }
    }

    @Override
    public void setHelperView(View helperView) {

    }

    /**
     * Holds one measurement: the result segment from rstsp to rstep and its length, in the
     * coordinates doMeasure(int...) scanned. A distance of 0.0, the default, is treated by
     * measureCompare as no result.
     */
    class MeasureData {

        public Point edge1sp = new Point(0, 0);
        public Point edge1ep = new Point(0, 0);
        public Point edge2sp = new Point(0, 0);
        public Point edge2ep = new Point(0, 0);
        public Point rstsp = new Point(0, 0);
        public Point rstep = new Point(0, 0);
        public Double distance = 0.0;
    }

}
