/*
 * Draws a radar chart of stored analysis results, with one axis per mode string, and saves a copy
 * of it as a JPEG. changeSettings builds one PointInfo per mode, taking the label and view id from
 * mModeMaps and the level and score from SharedData, SkinDefineData and HairConverter. onDraw
 * renders the chart on screen through onDrawCustom and then calls capture, which renders it again
 * into a fixed-size bitmap in report mode. Before drawing, calculatePosition fills each PointInfo
 * with axis geometry and wrapped label lines. The first on-screen pass creates and lays out a
 * click view and an optional caution icon per axis, and mViewCreated then stops further layout.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Abstract layout that draws the chart itself; changeSettings must run before the first draw,
 * because the drawing and layout code reads mPointInfos for every mode.
 */
public abstract class ResultView extends RelativeLayout {
    /**
     * NORMAL and SCORE both draw evenly spaced border rings and BOUNDARY draws them at
     * getDiagnosisRanges thresholds; SCORE also makes getScores convert the five skin modes to
     * scores.
     */
    public enum Type {
        NORMAL,
        BOUNDARY,
        SCORE,
    }

    private final String    TAG = this.getClass().getSimpleName();
    private Paint           mLinePaint = null;
    private Paint           mTextPaint = null;
    /**
     * Ratio of view width to canvas width, set in calculatePosition and used to turn the on-screen
     * caution icon size into canvas units.
     */
    private double          mViewRatio = 0f;
    /**
     * One entry per mode, index-aligned with mModes; rebuilt on each changeSettings.
     */
    private PointInfo[]     mPointInfos = null;
    private Type            mType = Type.NORMAL;
    /**
     * Number of border rings, and the length of each threshold row from getDiagnosisRanges.
     */
    private int             mGraphBorderCount = 3;
    private String[]        mModes = new String[]{};
    /**
     * One view per mode, carrying that mode's id from getClickIds and later sized to cover its
     * label; exposed through getClickViews.
     */
    protected View[]        mClickViews = null;
    /**
     * Same length as mModes; an entry is non-null only when that mode's level is 1 or 2.
     */
    private ImageView[]   mCautionViews = null;
    /**
     * Widest measured caution icon; it is only ever raised, and 0 means no icon has been measured
     * yet, which switches the click-view margins to a fixed 16 px.
     */
    private int             mCautionSize = 0;
    /**
     * Maps each known mode key to a JSON object holding its view "id" and display "name".
     */
    private HashMap<String, JSONObject> mModeMaps = null;
    /**
     * Set after the first on-screen draw; while true, createViews is skipped and the click and
     * caution views keep their layout.
     */
    private boolean         mViewCreated = false;

    public static final boolean IS_USE_BOUNDARY_GRAPH = false;

    public ResultView(Context context) {
        super(context);
        initialize();
    }

    public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Color of the score dots; subclasses may override it.
     */
    protected int getDotColor() {
        return getResources().getColor(R.color.color_skin);
    }

    /**
     * Called by every constructor, so the paints and the mode table exist before any setter or
     * draw.
     */
    private void initialize() {
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.rgb(0x99, 0x99, 0x99));
        mTextPaint.setAntiAlias(true);

        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(3);
        mLinePaint.setAntiAlias(true);

        mModeMaps = new HashMap<>();
        // JSONObject.put can throw, so the table is filled in one try block; if it fails, the
        // remaining keys are never added, and those modes get id -1 and an empty name.
        try {
            mModeMaps.put("MODE_PORE", new JSONObject().put("id", R.id.result_pore).put("name", getContext().getResources().getString(R.string.Pore)));
            mModeMaps.put("MODE_MELANIN", new JSONObject().put("id", R.id.result_melanin).put("name", getContext().getResources().getString(R.string.Melanin)));
            mModeMaps.put("MODE_ACNE", new JSONObject().put("id", R.id.result_acne).put("name", getContext().getResources().getString(R.string.Acne)));
            mModeMaps.put("MODE_WRINKLE", new JSONObject().put("id", R.id.result_wrinkle).put("name", getContext().getResources().getString(R.string.Wrinkle)));
            mModeMaps.put("MODE_SENSITIVITY", new JSONObject().put("id", R.id.result_sensitivity).put("name", getContext().getResources().getString(R.string.Sensitivity)));


            mModeMaps.put("MODE_HAIR_LOSS", new JSONObject().put("id", R.id.result_hairloss_status).put("name", getContext().getResources().getString(R.string.HairLossStatus)));
            mModeMaps.put("MODE_HAIR_SCALP_STATUS", new JSONObject().put("id", R.id.result_hair_scalp_status).put("name", getContext().getResources().getString(R.string.ScalpStatus)));
            mModeMaps.put("MODE_HAIR_KERATIN_OF_SCALP", new JSONObject().put("id", R.id.result_keratin_of_scalp).put("name", getContext().getResources().getString(R.string.KeratinOfScalp)));
            mModeMaps.put("MODE_HAIR_EXPOSURE_OF_SCALP", new JSONObject().put("id", R.id.result_hair_exposure_of_scalp).put("name", getContext().getResources().getString(R.string.ExposureOfScalp)));
            mModeMaps.put("MODE_HAIR_THICKNESS", new JSONObject().put("id", R.id.result_hair_thickness).put("name", getContext().getResources().getString(R.string.HairThickness)));
            mModeMaps.put("MODE_HAIR_PORE_STATUS", new JSONObject().put("id", R.id.result_hair_pore_status).put("name", getContext().getResources().getString(R.string.HairPoreStatus)));
            mModeMaps.put("MODE_HAIR_CUTICLE", new JSONObject().put("id", R.id.result_cuticle).put("name", getContext().getResources().getString(R.string.CuticleStatus)));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the per-mode click views and caution icons once per mode count; the views are not
     * added as children here.
     */
    private void createViews() {
        Log.i(TAG, "createViews!");
        // Reuse is decided only by count, so a new mode list of the same length keeps the existing
        // views and ids.
        if(mClickViews != null && mClickViews.length == mModes.length) {
            Log.i(TAG, "didn't need create click view!!");
            return;
        }

        Log.i(TAG, "createViews! start");
        int[] ids = getClickIds();

        mClickViews = new View[mModes.length];
        mCautionViews= new ImageView[mModes.length];

        LayoutParams layoutParams;
        // ids has one entry per mode, so this walks every mode; the margins set here are replaced
        // in onDrawCustom once the label bounds are known.
        for (int i = 0; i < ids.length; i++) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;

            mClickViews[i] = new View(getContext());
            mClickViews[i].setId(ids[i]);
            mClickViews[i].setLayoutParams(layoutParams);

            // Only levels 1 and 2 get a caution icon; measure(0, 0) passes an unspecified spec, so
            // the measured width is the drawable's natural size.
            if(mPointInfos[i].level == 1 || mPointInfos[i].level == 2) {
                mCautionViews[i] = new ImageView(getContext());
                mCautionViews[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mCautionViews[i].setImageResource(R.drawable.ic_caution);
                mCautionViews[i].measure(0,0);
                if(mCautionViews[i].getMeasuredWidth() > mCautionSize)
                    mCautionSize = mCautionViews[i].getMeasuredWidth();
            } else {
                mCautionViews[i] = null;
            }
        }
    }

    /**
     * Null or empty modes are ignored and the previous state stays; mViewCreated is not cleared
     * here, so views already laid out are not rebuilt.
     */
    public void changeSettings(String[] modes, Type type, int graphBorderCount, boolean refresh) {
        if(modes == null || modes.length <= 0)
            return;

        // mModes and mType must be set before the getters below, because getLevels, getScores and
        // getResultString read mModes, and getScores also checks the type.
        mModes = modes;
        mType = type;
        mGraphBorderCount = graphBorderCount;

        // Each PointInfo takes the value at the same index from the three arrays, so index i
        // always describes mModes[i].
        mPointInfos = new PointInfo[mModes.length];
        int[] levels = getLevels();
        int[] scores = getScores();
        String[] names = getResultString();

        for (int i = 0; i < mModes.length; i++) {
            mPointInfos[i] = new PointInfo();
            mPointInfos[i].mode = mModes[i];
            mPointInfos[i].name = names[i];
            mPointInfos[i].level = levels[i];
            mPointInfos[i].score = scores[i];
        }

        if(refresh) {
            Log.i(TAG, "invalidate!");
            invalidate();
        }
    }

    /**
     * Empty arrays pass through and are then ignored by changeSettings; its own refresh is off, so
     * at most one invalidate happens here.
     */
    public void setModes(String[] modes, boolean refresh) {
        if(modes == null)
            return;

        // The point data is rebuilt for the new modes with the current type and border count,
        // so that it keeps one entry per mode.
        changeSettings(modes, mType, mGraphBorderCount, false);

        if(refresh) {
            Log.i(TAG, "invalidate!");
            invalidate();
        }
    }

    /**
     * Only stores the type; scores already in mPointInfos are not recomputed, so switching to or
     * from SCORE changes the values only at the next changeSettings or setModes.
     */
    public void setType(Type type, boolean refresh) {
        mType = type;
        if(refresh) {
            Log.i(TAG, "invalidate!");
            invalidate();
        }
    }

    /**
     * Changes the ring count and the shape of getDiagnosisRanges; it takes effect at the next
     * draw.
     */
    public void setGraphBorderCount(int graphBorderCount, boolean refresh) {
        mGraphBorderCount = graphBorderCount;

        if(refresh) {
            Log.i(TAG, "invalidate!");
            invalidate();
        }
    }

    public Type getType() {
        return mType;
    }

    public int getGraphBorderCount() {
        return mGraphBorderCount;
    }

    public String[] getModes() {
        return mModes;
    }

    public View[] getClickViews() {
        return mClickViews;
    }

    public View[] getCautionViews() {
        return mCautionViews;
    }

    /**
     * Looks up each mode's view id; unknown modes get -1, so {"MODE_PORE", "X"} gives
     * {R.id.result_pore, -1}.
     */
    public int[] getClickIds() {
        String[] modes = mModes;
        if(modes == null)
            return null;
        int[] results = new int[modes.length];

        for (int i = 0; i < mModes.length; i++) {
            JSONObject jsonObject;

            results[i] = -1;
            jsonObject = (mModeMaps.containsKey(mModes[i]) ? mModeMaps.get(mModes[i]) : new JSONObject());
            if(jsonObject.has("id")) {
                try {
                    results[i] = jsonObject.getInt("id");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return results;
    }

    /**
     * Looks up each mode's display name; unknown modes get an empty string, which
     * calculatePosition wraps to a single empty line.
     */
    public String[] getResultString() {
        String[] modes = mModes;
        if(modes == null)
            return null;
        String[] results = new String[modes.length];

        for (int i = 0; i < mModes.length; i++) {
            JSONObject jsonObject;

            results[i] = "";
            jsonObject = (mModeMaps.containsKey(mModes[i]) ? mModeMaps.get(mModes[i]) : new JSONObject());
            if(jsonObject.has("name")) {
                try {
                    results[i] = jsonObject.getString("name");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return results;

    }
    /**
     * A level stays -1 unless a converter supplies one; levels 1 and 2 are the ones that get
     * caution icons.
     */
    public int[] getLevels() {
        String[] modes = mModes;
        if(modes == null)
            return null;

        int[] levels = new int[modes.length];

        int skinTypeValue = SharedData.getInstance().getSkinTypeValue(getContext());

        HairConverter hc = new HairConverter();

        for(int i = 0; i < mModes.length; i++) {
            String mode = mModes[i];

            levels[i] = -1;

            int result = SharedData.getInstance().getResultValue(mode);
            // The five skin modes are graded against the user's skin type; every other mode goes
            // to HairConverter.
            if(mode.equals("MODE_PORE") || mode.equals("MODE_MELANIN") || mode.equals("MODE_ACNE") || mode.equals("MODE_WRINKLE") || mode.equals("MODE_SENSITIVITY")) {
                levels[i] = SkinDefineData.getSkinLevel(mode, result, skinTypeValue);
            } else if(mode.equals("MODE_HAIR_LOSS")) {
                hc.setMode(mode);

                // only the last three digits of the stored value are used
                result = result % 1000;
                // The reverted class count is treated as 1-based: a count of 3 reads level index
                // 2, and a count of 0 or less leaves the level at -1.
                int classCount = HairConverter.getHairLossClassRevertScore(result);
                if(classCount > 0)
                    levels[i] = HairConverter.getLevelHairLoss(classCount-1);
            }
            else {
                hc.setMode(mode);
                levels[i] = HairConverter.getLevelFromScore(result);
            }
        }

        return levels;
    }

    /**
     * Scores are later used as percent of the chart radius, so 100 reaches the outer ring and 50
     * lands halfway to it.
     */
    public int[] getScores() {
        String[] modes = mModes;
        if(modes == null)
            return null;

        int skinTypeValue = SharedData.getInstance().getSkinTypeValue(getContext());
        int[] scores = new int[modes.length];

        for(int i = 0; i < mModes.length; i++) {
            String mode = mModes[i];

            scores[i] = SharedData.getInstance().getResultValue(mModes[i]);
            // The conversion applies only when the type is SCORE at the time of this call, and
            // only to the five skin modes.
            if (getType() == Type.SCORE && (mode.equals("MODE_PORE") || mode.equals("MODE_MELANIN") || mode.equals("MODE_ACNE") || mode.equals("MODE_WRINKLE") || mode.equals("MODE_SENSITIVITY"))) {
                scores[i] = SkinDefineData.convertToScore(mode, skinTypeValue, scores[i]);
            }
            if(mModes[i].equals("MODE_HAIR_LOSS")) {
                // only the last three digits of the stored value are used
                scores[i] = scores[i] % 1000;
            }
        }

        return scores;
    }


    /**
     * Returns the same ascending threshold row for every mode, in percent of the radius, with one
     * value per border ring.
     */
    public int[][] getDiagnosisRanges() {
        int[][] ranges;
        int[] iranges;

        SharedData.getInstance().getSkinTypeValue(getContext());

        ranges = new int[mModes.length][mGraphBorderCount];

        for(int i = 0; i < mModes.length; i++) {
            iranges = new int[mGraphBorderCount];
            // For example, a border count of 3 gives {33, 66, 100}; the default branch writes the
            // five thresholds 20, 40, 60, 80 and 100, which match a border count of 5.
            switch (mGraphBorderCount) {
                case 1:
                    iranges[0] = 60;
                    break;
                case 2:
                    iranges[0] = 40;
                    iranges[1] = 80;
                    break;
                case 3:
                    iranges[0] = 33;
                    iranges[1] = 66;
                    iranges[2] = 100;
                    break;
                case 4:
                    iranges[0] = 40;
                    iranges[1] = 60;
                    iranges[2] = 80;
                    iranges[3] = 100;
                    break;
                default:
                    for (int j = 0; j < 5; j++) {
                        iranges[j] = ((j + 1) * 20);
                    }
                    break;
            }

            ranges[i] = iranges;
        }

        return ranges;
    }

    /**
     * FOR_HTML selects the report pass used by capture, with a fixed 10 px text size, smaller dots
     * and caution bitmaps drawn onto the canvas instead of positioned views.
     */
    protected void onDrawCustom(Canvas canvas, final boolean FOR_HTML) {
        final double LINE_DIVIDE_COUNT = 100f;
        int[] colors;
        int width;
        int height;

        // In the layout editor, the view size is used instead of the canvas size.
        if(isInEditMode()) {
            width = getWidth();
            height = getHeight();
        } else {
            width = canvas.getWidth();
            height = canvas.getHeight();
        }

        if(width <= 0 || height <= 0) {
            Log.i(TAG, "onDrawCustom, didn't draw!! rect width or height below 0!!");
            return;
        }

        // The views must exist before the per-point loop below sizes and places them.
        if (!mViewCreated) {
            createViews();
        }
        // The center comes from halving the integer sizes: the 580x400 capture canvas gives (290,
        // 200).
        final double cx = (width >> 1);
        final double cy = (height >> 1);
        final int min = Math.min(width, height);
        Path path = new Path();
        final String[] modes = getModes();

        if (modes == null || modes.length <= 0) {
            Log.i(TAG, "onDrawCustom, didn't determine angle count!!");
            return;
        }

        Log.i(TAG, "onDrawCustom, isHtml " + FOR_HTML);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The on-screen size is 12 dp converted to pixels; the report size is a plain 10 px.
        mTextPaint.setTextSize(FOR_HTML ? (10f) : (12f * metrics.density));

        // angle step between the axes
        double diff = 360.0 / modes.length;
        // The outer radius is 35% of the smaller side: for the 400 px capture height, 200 - 60 =
        // 140 px.
        double pr = (min >> 1) - min * 0.15;

        // This must run before any drawing, because it fills the coordinates, label lines and text
        // sizes read below.
        calculatePosition(cx, cy, pr, width, height, FOR_HTML);

        // With 7 modes the step is about 51.4 degrees, so all gaps between axes are equal.
        double angleCount = (double) (modes.length);
        double drawDegree = 0;
        final int GRAPH_BORDER_COUNT = getGraphBorderCount();
        colors = getBorderColors();

        // Mode count and threshold rows line up because getDiagnosisRanges builds one row per
        // mode.
        if (getType() == Type.BOUNDARY) {
            int[][] ranges = getDiagnosisRanges();

            // mLinePaint keeps the default fill style, so each ring is a filled polygon; drawing
            // the outermost first in the darkest color and then lighter, smaller ones on top
            // leaves concentric bands.
            for (int i = 0; i < colors.length && i < GRAPH_BORDER_COUNT; i++) {
                int color = colors[i];

                Path borderPath = new Path();
                int border = 0;
                mLinePaint.setColor(color);
                for (int j = 0; j < angleCount; j++) {
                    // Rows are read from their last entry, so ring 0 uses the largest threshold,
                    // which is the outermost ring.
                    border = ranges[j][ranges[j].length - 1 - i];
                    // The threshold is converted to a radius: with pr 140 and border 66, (100 -
                    // 66) * 1.4 = 47.6 is truncated to 47, giving 93 px.
                    double prr = pr - (int) ((100 - border) * (pr / LINE_DIVIDE_COUNT));

                    if (j == 0) {
                        borderPath.moveTo((float) cx, (float) (cy - prr));
                    }

                    // Axis j sits at diff * j - 90 degrees, so axis 0 points straight up, because
                    // screen y grows downward; with four modes the axes point up, right, down and
                    // left.
                    drawDegree = (double) (diff * (float) j) - 90;

                    double nx = prr * Math.cos(Math.toRadians(drawDegree)) + cx;
                    double ny = prr * Math.sin(Math.toRadians(drawDegree)) + cy;
                    Log.i("SkinResultView", "[" + j + "/" + i + "]cx : " + cx + ", cy : " + cy + ", r : " + pr + ", nr : " + prr + ", border : " + border);
                    borderPath.lineTo((float) nx, (float) ny);
                }
                canvas.drawPath(borderPath, mLinePaint);
            }

        } else {
            // One evenly spaced ring per color, outermost first: with pr 140 and a border count of
            // 3, the radii are 140, 93 and 46.
            for (int i = 0; i < colors.length; i++) {
                int color = colors[i];

                double prr = (int) (pr / (double) GRAPH_BORDER_COUNT * (double) (GRAPH_BORDER_COUNT - i));
                Path borderPath = new Path();
                borderPath.moveTo((float) cx, (float) (cy - prr));
                mLinePaint.setColor(color);

                for (int j = 0; j < angleCount; j++) {
                    Log.i("SkinResultView", "[" + j + "/" + i + "]cx : " + cx + ", cy : " + cy + ", r : " + pr + ", nr : " + prr);
                    drawDegree = (double) (diff * (float) j) - 90;

                    double nx = prr * Math.cos(Math.toRadians(drawDegree)) + cx;
                    double ny = prr * Math.sin(Math.toRadians(drawDegree)) + cy;
                    borderPath.lineTo((float) nx, (float) ny);
                }
                canvas.drawPath(borderPath, mLinePaint);
            }
        }

        // The thin stroke is for the spokes drawn from the center to each outer point.
        mLinePaint.setStrokeWidth(1f);
        mLinePaint.setColor(Color.rgb(0xf0, 0xf0, 0xf0));

        Paint feedPaint = new Paint();
        feedPaint.setStrokeWidth(8f);
        feedPaint.setStyle(Paint.Style.STROKE);
        feedPaint.setColor(Color.RED);

        Paint feedPaint1 = new Paint();
        feedPaint1.setStrokeWidth(8f);
        feedPaint1.setStyle(Paint.Style.STROKE);
        feedPaint1.setColor(Color.rgb(0xfd, 0x6c, 0x9e));

        Paint feedPaint2 = new Paint();
        feedPaint2.setStrokeWidth(8f);
        feedPaint2.setColor(Color.rgb(0x48, 0x3c, 0x32));
        feedPaint2.setStyle(Paint.Style.STROKE);

        Paint feedPaint3 = new Paint();
        feedPaint3.setStrokeWidth(8f);
        feedPaint3.setColor(Color.rgb(0x4b, 0x00, 0x82));
        feedPaint3.setStyle(Paint.Style.STROKE);

        Paint feedPaint4 = new Paint();
        feedPaint4.setStrokeWidth(8f);
        feedPaint4.setColor(Color.rgb(0x7f, 0x00, 0xff));
        feedPaint4.setStyle(Paint.Style.STROKE);

        // A fresh path collects the score vertices, which form the filled result polygon drawn
        // after the loop.
        path = new Path();

        for (int i = 0; i < angleCount; i++) {
            float tx = (float) ((mPointInfos[i].vX));
            float ty = (float) ((mPointInfos[i].vY));

            if (i == 0) {
                path.moveTo(tx, ty);
            } else {
                path.lineTo(tx, ty);
            }

            //point
            mLinePaint.setColor(Color.rgb(0xf0, 0xf0, 0xf0));
            canvas.drawLine((float) cx, (float) cy, (float) (mPointInfos[i].x), (float) (mPointInfos[i].y), mLinePaint);
            mLinePaint.setColor(getDotColor());
            // The dot radius is 0.5% or 0.7% of the smaller side, so the 400 px capture gives a 2
            // px dot.
            canvas.drawCircle(tx, ty, (int) (min * (FOR_HTML ? 0.005 : 0.007)), mLinePaint);
            if (mPointInfos[i].feedStrings != null && mPointInfos[i].feedStrings.size() > 0) {
                double maxWidth = 0f;

                for (int j = 0; j < mPointInfos[i].feedStrings.size(); j++) {
                    String str = mPointInfos[i].feedStrings.get(j);
                    Rect rect = new Rect();
                    mTextPaint.getTextBounds(str, 0, str.length(), rect);
                    // The widest line sets the width of the click view placed over this label.
                    if (maxWidth < rect.width())
                        maxWidth = (rect.width());

                    double tXO = 0;
                    // Labels on the top and bottom axes are centered in their block, labels on the
                    // right half are left-aligned and labels on the left half are right-aligned: a
                    // 40 px line in a 60 px block on the top axis is shifted by 10.
                    if (mPointInfos[i].degree == 270) {
                        tXO = (mPointInfos[i].textWidth - rect.width()) / 2.0;
                    } else if (mPointInfos[i].degree == 0) {
                        tXO = 0;
                    } else if (mPointInfos[i].degree == 90) {
                        tXO = (mPointInfos[i].textWidth - rect.width()) / 2.0;
                    } else if (mPointInfos[i].degree == 180) {
                        tXO = (mPointInfos[i].textWidth - rect.width());
                    } else if (mPointInfos[i].degree > 270 || mPointInfos[i].degree < 90) {
                        tXO = 0;
                    } else if (mPointInfos[i].degree > 90 && mPointInfos[i].degree < 180) {
                        tXO = (mPointInfos[i].textWidth - rect.width());
                    } else {
                        tXO = (mPointInfos[i].textWidth - rect.width());
                    }

                    // drawText takes a baseline, so line j is drawn j + 1 line heights below the
                    // block's top.
                    canvas.drawText(str, (float) (mPointInfos[i].tX + tXO), (float) (mPointInfos[i].tY + mPointInfos[i].textHeight * (j + 1)), mTextPaint);
                }

                if (!mViewCreated) {
                    RelativeLayout.LayoutParams params;
                    // The click view covers the text block plus one caution size on each side, or
                    // 16 px on each side when no icon was measured: a 50 px wide label gives 82
                    // px.
                    params = new LayoutParams((int) (maxWidth + (mCautionSize > 0 ? mCautionSize * 2 : 32)), (int) (mPointInfos[i].textHeight * mPointInfos[i].feedStrings.size() + (mCautionSize > 0 ? mCautionSize * 2 : 32)));
                    params.leftMargin = (int) (mPointInfos[i].tX - (mCautionSize > 0 ? mCautionSize : 16));
                    params.topMargin = (int) (mPointInfos[i].tY - (mCautionSize > 0 ? mCautionSize : 16));

                    mClickViews[i].setLayoutParams(params);
                }
            }

            if(FOR_HTML) {
                if(mPointInfos[i].level == 1 || mPointInfos[i].level == 2) {
                    // The 10x10 bitmap matches the fixed 10 px caution size calculatePosition uses
                    // for reports, so it is centered on the outer point; both bitmaps are recycled
                    // after each use.
                    Bitmap bitmap = Utils.decodeResource(getResources(), R.drawable.ic_caution);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 10, 10, false);
                    canvas.drawBitmap(scaledBitmap, (float) (mPointInfos[i].iX), (float) (mPointInfos[i].iY), null);
                    bitmap.recycle();
                    scaledBitmap.recycle();
                }
            } else {
                // On screen, the caution ImageView is placed at the same top-left corner and is
                // only visible for levels 1 and 2.
                if (!mViewCreated) {
                    if(mCautionViews[i] != null) {
                        RelativeLayout.LayoutParams params = new LayoutParams(mCautionSize, mCautionSize);
                        params.leftMargin = (int) (mPointInfos[i].iX);
                        params.topMargin = (int) (mPointInfos[i].iY);
                        mCautionViews[i].setPadding(0, 0, 0, 0);
                        mCautionViews[i].setLayoutParams(params);
                        if(FOR_HTML)
                            mCautionViews[i].setVisibility(View.GONE);
                        else if (mPointInfos[i].level == 1 || mPointInfos[i].level == 2) {
                            mCautionViews[i].setVisibility(View.VISIBLE);
                        } else {
                            mCautionViews[i].setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // The translucent score polygon is drawn last, so it lies over the rings, spokes and dots.
        mLinePaint.setColor(getAlphaColor());

        canvas.drawPath(path, mLinePaint);

        // Only the on-screen pass sets the flag, so the capture pass never finishes view creation
        // on its own.
        if(!FOR_HTML)
            mViewCreated = true;
    }

    /**
     * Fill color of the score polygon; subclasses may override it.
     */
    protected int getAlphaColor() {
        return getResources().getColor(R.color.color_skin_alpha);
    }

    /**
     * Fills each PointInfo with its axis geometry and wraps its label to the space left between
     * its axis and the canvas edge.
     */
    private void calculatePosition(double cx, double cy, double r, int width, int height, boolean FOR_REPORT) {
        if(width <= 0 || height <= 0) {
            Log.i(TAG, "calculatePosition, didn't draw!! rect width or height below 0!!");
            return;
        }

        Log.i(TAG, "canvas : "+ width + "/" + height + ", view : " + getWidth() + "/" + getHeight());
        mViewRatio = getWidth() / width;

        double diff = 360.0 / getModes().length;
        double drawDegree = 0f;
        double tx = 0;
        int degree;
        // The report pass uses a fixed 10 px icon; the screen pass converts the measured icon size
        // with mViewRatio.
        float cautionSize = FOR_REPORT ? 10f : (float) (mCautionSize / mViewRatio);
        float cw = cautionSize / 2f;

        double divideRate = r / 100f;

        for(int i = 0; i < mModes.length; i++) {
            drawDegree = (double)(diff * (double)i) -90;
            // The angles are normalized to 0 through 359, so the first axis at -90 becomes 270;
            // with three modes the axes get 270, 30 and 150.
            if(drawDegree < 0)
                drawDegree = drawDegree + 360;
            if(drawDegree > 360)
                drawDegree = drawDegree % 360;
            // The truncated integer degree is what the exact 0, 90, 180 and 270 checks below
            // compare against.
            degree = (int)(drawDegree);
            drawDegree = Math.toRadians(drawDegree);

            mPointInfos[i].degree = (int) (degree);
            double cosValue = Math.cos(drawDegree);
            double sinValue = Math.sin(drawDegree);
            // x and y are the axis end on the outer ring, p is half an icon size beyond it for the
            // label anchor, and v is the score point at score percent of r: with r 140, a score of
            // 50 lands 70 px out.
            mPointInfos[i].x = cx + r * cosValue;
            mPointInfos[i].y = cy + r * sinValue;

            mPointInfos[i].pX = cx + (r + cw) * cosValue;
            mPointInfos[i].pY = cy + (r + cw) * sinValue;

            mPointInfos[i].vX = cx + mPointInfos[i].score * divideRate * cosValue;
            mPointInfos[i].vY = cy + mPointInfos[i].score * divideRate * sinValue;

            // tx is the width the label may wrap to: top and bottom axes get the chart diameter
            // plus the icon, left and right axes get the space outside it, and slanted axes get
            // the distance to the nearer edge. On the 580 px canvas with r 140 and a 10 px icon,
            // the top axis gets 300 and the right axis 140.
            if(degree == 270) {
                tx = (r + cautionSize) * 2;
            } else if(degree == 0) {
                tx = (width - (r + cautionSize) * 2)/2.0;
            } else if(degree == 90) {
                tx = (r + cautionSize) * 2;
            } else if(degree == 180) {
                tx = (width - (r + cautionSize) * 2)/2.0;
            } else if(degree > 270) {
                tx = (width - mPointInfos[i].pX);
            } else if(degree < 90) {
                tx = (width - mPointInfos[i].pX);
            } else if(degree > 90 && degree < 180) {
                tx = mPointInfos[i].pX;
            } else {
                tx = mPointInfos[i].pX;
            }

            // The caution icon's top-left corner is offset by half its size, so the icon is
            // centered on the outer point.
            mPointInfos[i].iX = mPointInfos[i].x - cw;
            mPointInfos[i].iY = mPointInfos[i].y - cw;
            double refY = 0f;

            Rect rect = new Rect();

            // A line break in the name counts as a word gap; the labels are then split into single
            // words for wrapping.
            String[] texts = mPointInfos[i].name.replace("\n", " ").split(" ");
            double tWidth = 0f;
            double tHeight = 0f;
            // The list is cleared and reused, so repeated draws do not pile up lines.
            if(mPointInfos[i].feedStrings != null) {
                mPointInfos[i].feedStrings.clear();
            } else {
                mPointInfos[i].feedStrings = new ArrayList<>();
            }

            // words after the first are prefixed with "^" as a space marker
            StringBuilder prev = new StringBuilder();
            for(int j = 0; j < texts.length; j++) {
                String text = (j > 0 ? "^" + texts[j] : texts[j]);
                // Words are added until one does not fit or contains "/"; doTextFeeding then gives
                // the head that fits, which closes the current line, and the rest, which carries
                // on to the next line.
                while(text != null && !isAddableNewString(prev.toString(), text, tx)) {
                    String[] texts1 = doTextFeeding(prev.toString(), text, tx);
                    // If nothing fits on an empty line, the whole word becomes its own line, and
                    // the null remainder ends the loop instead of retrying forever.
                    if(TextUtils.isEmpty(texts1[0]) && prev.length() == 0)
                        texts1 = new String[]{text, null};
                    // An empty head means the current line is closed as it stands and the same
                    // word is tried again on a new line.
                    String feedString = (TextUtils.isEmpty(texts1[0]) ? prev.toString() : prev.append(texts1[0]).toString());
                    mTextPaint.getTextBounds(feedString, 0, feedString.length(), rect);

                    if(tWidth < rect.width())
                        tWidth = rect.width();

                    if(tHeight < rect.height())
                        tHeight = rect.height();

                    // The markers become spaces and are trimmed, so a wrapped line never starts
                    // with a space; widths were measured with the markers still in place.
                    mPointInfos[i].feedStrings.add(feedString.replace("^", " ").trim());
                    Log.i(TAG, "Add feedString : [" + mPointInfos[i].feedStrings.get(mPointInfos[i].feedStrings.size()-1) + "]");
                    text = texts1[1];
                    prev = new StringBuilder();
                }
                if(text != null)
                    prev.append(text);
            }

            // Any words left over after the last break form the final line.
            if(prev.length() > 0) {
                String last = prev.toString();
                mTextPaint.getTextBounds(last, 0, last.length(), rect);

                if(tWidth < rect.width())
                    tWidth = rect.width();

                if(tHeight < rect.height())
                    tHeight = rect.height();

                mPointInfos[i].feedStrings.add(last.replace("^", " ").trim());
                Log.i(TAG, "Add feedString : [" + mPointInfos[i].feedStrings.get(mPointInfos[i].feedStrings.size()-1) + "]");
            }
            // textWidth is the widest line and textHeight the tallest, which is used as the height
            // of every line.
            mPointInfos[i].textWidth = tWidth;
            mPointInfos[i].textHeight = tHeight;
            tHeight = tHeight * (double)(mPointInfos[i].feedStrings.size());
            refY = tHeight / 2.0;
            // The label block goes above the top axis, below the bottom axis, starting at the
            // anchor on the right side and ending there on the left side, and is vertically
            // centered on the side axes.
            if(degree == 270) {
                mPointInfos[i].tX = mPointInfos[i].pX - (tWidth / 2.0);
                mPointInfos[i].tY = mPointInfos[i].pY - tHeight;
            } else if(degree == 0) {
                mPointInfos[i].tX = mPointInfos[i].pX;
                mPointInfos[i].tY = mPointInfos[i].pY - refY ;
            } else if(degree == 90) {
                mPointInfos[i].tX = mPointInfos[i].pX - (tWidth / 2.0);
                mPointInfos[i].tY = mPointInfos[i].pY;
            } else if(degree == 180) {
                mPointInfos[i].tX = mPointInfos[i].pX - tWidth;
                mPointInfos[i].tY = mPointInfos[i].pY - refY ;
            } else if(degree > 270) {
                mPointInfos[i].tX = mPointInfos[i].pX;
                mPointInfos[i].tY = mPointInfos[i].pY - refY ;
            } else if(degree < 90) {
                mPointInfos[i].tX = mPointInfos[i].pX;
                mPointInfos[i].tY = mPointInfos[i].pY - refY ;
            } else if(degree > 90 && degree < 180) {
                mPointInfos[i].tX = mPointInfos[i].pX - tWidth;
                mPointInfos[i].tY = mPointInfos[i].pY - refY ;
            } else {
                mPointInfos[i].tX = mPointInfos[i].pX - tWidth;
                mPointInfos[i].tY = mPointInfos[i].pY - refY ;
            }
            Log.i(TAG, "calculatePosition, PointInfo[" + i + "] : " + mPointInfos[i]);
        }

    }

    /**
     * Fits when the joined width is at most w; a new piece containing "/" never counts as fitting,
     * so it always goes through doTextFeeding.
     */
    private boolean isAddableNewString(String sbPrev, String newString, double w) {
        String temp = sbPrev + newString;

        Rect rect = new Rect();
        mTextPaint.getTextBounds(temp, 0, temp.length(), rect);
        Log.i(TAG, "isAddableNewString, prev : [" + sbPrev + "], new : [" + newString + "], length : " + rect.width() + "/" + w);

        return !(rect.width() > w) && (newString == null || !newString.contains("/"));
    }

    /**
     * Returns {head, rest}: head is the part that fits after sbPrev, or null; rest is what is
     * left, or null when everything fits.
     */
    private String[] doTextFeeding(String sbPrev, String newString, double w) {
        String[] results = new String[2];
        Rect rect = new Rect();
        StringBuilder temp;
        String newLine;
        String prev;

        results[0] = null;
        results[1] = newString;

        mTextPaint.getTextBounds(sbPrev, 0, sbPrev.length(), rect);
        double lengetPrev = rect.width();
        prev = sbPrev;

        mTextPaint.getTextBounds(newString, 0, newString.length(), rect);
        double lengetNew = rect.width();

        // A slash is a preferred break: "^Keratin/Scalp" gives {"^Keratin/", "Scalp"} when the
        // first part fits, and any further parts are joined back with "/".
        if(newString.contains("/")) {
            String[] tokens = newString.split("/");
            tokens[0] = tokens[0].concat("/");

            mTextPaint.getTextBounds(tokens[0], 0, tokens[0].length(), rect);

            if (lengetPrev + rect.width() < w) {
                temp = new StringBuilder();
                results[0] = tokens[0];
                for (int i = 1; i < tokens.length; i++) {
                    temp.append(i > 1 ? ("/" + tokens[i]) : (tokens[i]));
                }
                results[1] = temp.toString();
                return results;
            }
        }

        if (lengetPrev + lengetNew < w) {
            results[0] = newString;
            results[1] = null;
        } else {
            // Otherwise the longest prefix that fits is taken, shrinking one character at a time
            // down to one; if none fits, head stays null and the whole piece is returned as rest.
            for(int i = newString.length()-1; i > 0; i--) {
                newLine = newString.substring(0, i);
                mTextPaint.getTextBounds(newLine, 0, newLine.length(), rect);
                if (lengetPrev + rect.width() < w) {
                    results[0] = newLine;
                    results[1] = newString.substring(i, newString.length());
                    break;
                }
            }
        }

        Log.i(TAG, "doTextFeeding, prev : [" + sbPrev + "], new : [" + newString + "], result : [" + results[0] + "," + results[1] + "], length : " + w);
        return results;
    }

    /**
     * Each on-screen draw also calls capture, so the saved image is redrawn and rewritten on every
     * draw; it still runs when the canvas is null.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if(canvas != null) {
            super.onDraw(canvas);
            onDrawCustom(canvas, false);
        }
        capture();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected abstract void onDrawPhone(Canvas canvas, boolean FOR_HTML, boolean IS_PHONE);

    /**
     * The report image is always 580x400 and is rendered through the same onDrawCustom path with
     * FOR_HTML set; failures are logged, not thrown.
     */
    public void capture() {
        try {
            int width = 580;
            int height = 400;

            Bitmap bitmap;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // JPEG has no alpha channel, so the background is painted white first.
            canvas.drawColor(Color.WHITE);
            onDrawCustom(canvas, true);
            final String path = Define.TEMP_DIR();
            File dir = new File(path);
            dir.mkdirs();
            saveBitmap(bitmap, Define.RESULT_GRAPH_CAPTURE_FILE());
            bitmap.recycle();
        } catch (Exception e) {
            Log.e("RESULT", e.toString(), e);
        }
    }

    /**
     * 60 on phones and 30 on other devices.
     */
    protected int getDivide() {
        return (ConnectActivity.isPhone(getContext()) ? 60 : 30);
    }

    /**
     * The colors run from dark to light because the rings are drawn outermost first; a border
     * count of 5 gets five shades and any other count gets three.
     */
    private int[] getBorderColors() {
        final int COLOR_NORMAL = Color.rgb(0xcc, 0xcc, 0xcc);
        final int COLOR_WHITE = Color.rgb(0xff, 0xff, 0xff);
        int[] colors;

        if(getGraphBorderCount() != 5) {
            colors = new int[]{COLOR_NORMAL, Color.rgb(0xe0, 0xe0, 0xe0), COLOR_WHITE};
        } else {
            colors = new int[]{Color.rgb(0xaa, 0xaa, 0xaa), Color.rgb(0xbb, 0xbb, 0xbb), Color.rgb(0xcc, 0xcc, 0xcc), Color.rgb(0xe0, 0xe0, 0xe0), Color.rgb(0xff, 0xff, 0xff)};
        }

        return colors;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the given path; errors are printed, not thrown.
     */
    private void saveBitmap(Bitmap bm, String savedFile) {
        try {
            FileOutputStream out = new FileOutputStream(savedFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-axis drawing data: x/y is the outer ring point, pX/pY the label anchor, tX/tY the label
     * block's top-left corner, iX/iY the caution icon's top-left corner and vX/vY the score
     * vertex, all in canvas pixels.
     */
    public class PointInfo {
        public double x = 0;
        public double y = 0;
        public double pX = 0;
        public double pY = 0;
        public double tX = 0;
        public double tY = 0;
        public double iX = 0;
        public double iY = 0;
        public double vX = 0;
        public double vY = 0;
        public int degree = 0;
        public String name = null;
        public String mode = null;
        public int level = 0;
        public int score = 0;
        public ArrayList<String> feedStrings = new ArrayList<>();
        public double textWidth = 0;
        public double textHeight = 0;

        @Override
        public String toString() {
            return toJSONObject().toString();
        }

        /**
         * Coordinates and sizes are truncated to int, and name, mode and the label lines are left
         * out; toString uses this for the position log.
         */
        public JSONObject toJSONObject() {
            JSONObject object = new JSONObject();

            try {
                object.put("x", (int) (x));
                object.put("y", (int) (y));
                object.put("pX", (int) (pX));
                object.put("pY", (int) (pY));
                object.put("tX", (int) (tX));
                object.put("tY", (int) (tY));
                object.put("iX", (int) (iX));
                object.put("iY", (int) (iY));
                object.put("vX", (int) (vX));
                object.put("vY", (int) (vY));
                object.put("level", level);
                object.put("score", score);
                object.put("textWidth", (int) (textWidth));
                object.put("textHeight", (int) (textHeight));
                object.put("degree", (int) (degree));
            }catch (Exception e) {
                e.printStackTrace();

            }

            return object;
        }

    }

}
