/*
 * Hair-density comparison screen for the "202" lens, built on HairCompareBundle. It shows the
 * extern result value as a count with a density unit and adjusts the integer score so that a
 * positive count with a zero score still counts as a result. getResultValue feeds
 * refreshResultDescription, refreshProgress and getCurrentModeLevel, so that adjustment reaches
 * the text, the result bar and the level alike. CountDots is a small view that draws a coloured
 * dot with its number above it, centred on a given point.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.HairCompareBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class DensityCompareBundle extends HairCompareBundle {
    private final String TAG = getClass().getSimpleName();

    /**
     * Field initializers run right after the superclass constructor returns, so getActivity() is
     * already called at that point; both sizes set the CountDots layout box.
     */
    private final int WIDTH = (int)Utils.getDipFromPx(getActivity(), 50);
    private final int HEIGHT = (int)Utils.getDipFromPx(getActivity(), 70);

    public DensityCompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairDensity);
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);
    }

    @Override
    protected void refreshResultDescription() {
        super.refreshResultDescription();
        // The extern value is the density count, printed with no decimals (for example 123.6
        // becomes "124" plus the unit string).
        final double dResultCount = getExternResultValue();
        TextView txt = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
        if (txt != null) {
            if(dResultCount > 0) {
                txt.setText(String.format("%.0f %s", dResultCount, getString(R.string.DensityUnit)));
            } else {
                // With no positive count, only a score of exactly 100 shows "0" with the unit; any
                // other score clears the text.
                if(getResultValue() == 100) {
                    txt.setText("0" + " " + getString(R.string.DensityUnit));
                } else {
                    txt.setText("");
                }
            }
        }
    }

    @Override
    public void refreshProgress(boolean isUseAnimation, boolean isRefreshAve) {
        Log.v("PR", "call refreshProgress, this : "+this);
        // Returns early before the view exists, since both progress bars are looked up from it.
        if (getView() == null)
            return;

        // The average bar is only redrawn on request; its value is the standard for this mode
        // looked up by the shared age and skin type.
        if (isRefreshAve) {
            ((AramProgress) getView().findViewById(R.id.progress_ave)).setProgress(
                SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(),
                    SharedData.getInstance().getSkinTypeValue(getActivity())),
                isUseAnimation);
        }

        AramProgress pro = (AramProgress) getView().findViewById(R.id.progress_value);
        // Uses the adjusted score, so a zero score with a positive count draws as 1.
        int value = getResultValue();

        Log.v("DE", "value : " + value);
        pro.setProgress(value, isUseAnimation);
    }


    @Override
    public int getResultValue() {
        // Lifts a zero score to 1 when the extern count is positive, for example super 0 with
        // count 37.0 returns 1; any nonzero score, or zero with no positive count, passes through
        // unchanged.
        int originValue = super.getResultValue();

        if (originValue == 0) {
            Log.v("DE", "getExternResultValue() : " + getExternResultValue() + ", getExternResultValue() > 0 : " + (getExternResultValue() > 0) );

            if(getExternResultValue() > 0) {
                return 1;
            }
        }

        return originValue;
    }

    @Override
    public int getCurrentModeLevel() {
        HairConverter converter = new HairConverter();
        converter.setMode(getMode());

        final double dResultCount = getExternResultValue();
        // A score of 100 is checked first and gives level 1 even when a count exists; otherwise a
        // positive count maps the adjusted score through the static getLevelFromScore (score 0
        // with count 5 becomes score 1 first), and no count gives level 0.
        if(getResultValue() == 100)
            return 1;
        else if(dResultCount > 0) {
            return HairConverter.getLevelFromScore(getResultValue());
        }
        return 0;
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        return null;
    }

    @Override
    public String getMode() { return "MODE_HAIR_DENSITY"; }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getModeName() {
        return "Density";
    }

    @Override
    public String getJSONKeyName() {
        return "HairDensity";
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    /**
     * Fixed-size WIDTH by HEIGHT view whose margins place its centre on (x, y); with a WIDTH of 50
     * and x of 200 the left margin would be 175.
     */
    class CountDots extends ImageView {
        private Paint mPaint = null;
        private Paint mTextPaint = null;

        public int mCount = 0;
        public Point mPoint = null;

        public CountDots(final Context context, final int count, final float x, final float y) {
            super(context);
            mCount = count;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
            params.leftMargin = (int)x - (WIDTH >> 1);
            params.topMargin = (int)y - (HEIGHT >> 1);
            setLayoutParams(params);

            mPaint = new Paint();
            mTextPaint = new Paint();
            mTextPaint.setTextSize(Utils.getDipFromPx(getActivity(), 22));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setDither(true);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setLinearText(true);
            mTextPaint.setStrokeWidth(2.f);

            // Only counts 1 to 3 get a colour; any other count keeps the default Paint colour for
            // both dot and text.
            switch(mCount) {
            case 1:
                mPaint.setColor(Color.RED);
                mTextPaint.setColor(Color.RED);
                break;
            case 2:
                mPaint.setColor(Color.BLUE);
                mTextPaint.setColor(Color.BLUE);
                break;
            case 3:
                mPaint.setColor(Color.GREEN);
                mTextPaint.setColor(Color.GREEN);
                break;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The dot sits at the view centre; the text is centre-aligned and its baseline is
            // raised above the centre, so the number appears just above the dot.
            canvas.drawCircle(WIDTH >> 1, HEIGHT >> 1, Utils.getDipFromPx(getActivity(), 3), mPaint);
            canvas.drawText("" + mCount, WIDTH >> 1, (HEIGHT >> 1) - Utils.getDipFromPx(getActivity(), 7), mTextPaint);
        }
    }
}
