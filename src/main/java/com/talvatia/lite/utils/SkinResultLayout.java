/*
 * Shows the results of a skin diagnosis: setUserData stores the user record and date, and
 * setVisibility(VISIBLE) fills in the text labels, progress circles, user picture, name, age,
 * gender and date. Values come from the user JSON, or from SharedData when no user is set. On
 * phones, two layouts are inflated on their own and shown as pages of a ViewPager with a row of
 * indicator dots. On other devices the same ids are found in this view's own hierarchy. The
 * caution and click views of ResultView are moved into a container and animated, either when phone
 * page 1 is selected or 200 ms after the view becomes visible elsewhere. setUserData must be
 * called before the first VISIBLE call, since the date label splits mDiagnosisDate.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.activity.DiagnosisActivity;
import com.talvatia.lite.activity.WakeLockActivity;
import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides setUserData, getResultView, setVisibility and getCurrentDate of ResultLayout, and
 * keeps the phone page views in fields so that setVisibility can reuse them.
 */
public class SkinResultLayout extends ResultLayout
{
    /**
     * A null value makes every lookup (skin type, gender, picture, age, name) read from SharedData
     * instead of the JSON.
     */
    private JSONObject mCurrentUser = null;
    private JSONArray mDiagnosisData = null;
    /**
     * Never null after setUserData; setVisibility shows only the part before the first space.
     */
    private String mDiagnosisDate = null;

    /**
     * Graph page; set only on phones and outside edit mode, otherwise it stays null.
     */
    private LinearLayout mResultView = null;
    /**
     * Circle page holding the progress circles and result texts; same lifetime rules as
     * mResultView.
     */
    private LinearLayout mCircleView = null;
    /**
     * Created lazily on the first VISIBLE call on a phone and reused after that, so the adapter
     * and listener are attached only once.
     */
    private ViewPager mViewPager = null;

    public SkinResultLayout(Context context)
    {
        super(context);
        init();
    }

    public SkinResultLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Both phone pages are inflated with a null root, so they stay detached until the pager's
     * instantiateItem adds them.
     */
    private void init()
    {
        Log.v("RRR", "call init");

        // The layout editor preview skips inflation, so both page fields stay null there.
        if(isInEditMode())
        {
            return;
        }

        if(WakeLockActivity.isPhone(getContext()))
        {
            mResultView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.skin_result_graph_layout, null);
            mCircleView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.skin_result_circle_layout, null);
        }

        // Clears the ViewGroup default of skipping onDraw, so that drawing code in this layout
        // runs.
        setWillNotDraw(false);
    }

    @Override
    public void setUserData(final JSONObject currentUser, final JSONArray diagnosisData, final String diagnosisDate)
    {
        mCurrentUser = currentUser;
        mDiagnosisData = diagnosisData;
        mDiagnosisDate = diagnosisDate;

        // Fills an empty or null date with today's date as year-month-day. The month gets +1
        // because Calendar months start at 0, so Calendar.MONTH 0 prints as 01.
        if(TextUtils.isEmpty(diagnosisDate))
        {
            Calendar calendar = Calendar.getInstance();
            mDiagnosisDate = String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * The result picks the layout: value 2 hides the graph container and cuts the pager to one
     * page.
     */
    int getSkinType()
    {
        if(mCurrentUser == null)
        {
            return SharedData.getInstance().getSkinTypeValue(getContext());
        }
        else
        {
            try
            {
                // A missing or non-integer skin_type is caught below and reads as 0, which keeps
                // the two-page layout.
                return mCurrentUser.getInt("skin_type");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return 0;
            }
        }
    }

    @Override
    public ResultView getResultView()
    {
        // On phones the result view lives in the detached graph page, not in this view's
        // hierarchy, so a plain findViewById here would not find it.
        if(WakeLockActivity.isPhone(getContext()))
        {
            return mResultView.findViewById(R.id.result_view);
        }
        else
        {
            return findViewById(R.id.result_view);
        }
    }

    /**
     * Runs on every visibility change. All data filling happens only for VISIBLE, and it is
     * repeated each time, so new SharedData values show up on every reshow.
     */
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        View skinGraphContainer = findViewById(R.id.skin_graph_container);
        // Checked for any visibility value, including GONE, and only ever hides the container,
        // never shows it again.
        if(getSkinType() == 2 && skinGraphContainer != null)
        {
            skinGraphContainer.setVisibility(View.INVISIBLE);
        }

        if(visibility == View.VISIBLE)
        {
            boolean isPhone = WakeLockActivity.isPhone(getContext());

            if(isPhone)
            {
                // In edit mode on a phone the pages were never inflated. This return then also
                // skips all the text and user filling below.
                if(mResultView == null)
                {
                    return;
                }

                ResultView resultView = mResultView.findViewById(R.id.result_view);
                // Capture runs on each VISIBLE call, before the pager is built or pages change.
                resultView.capture();

                if(mViewPager == null)
                {
                    mViewPager = findViewById(R.id.result_view_pager);
                    mViewPager.setAdapter(new PagerAdapter() {
                        @Override
                        public int getCount()
                        {
                            // getCount has a side effect: with one page it hides both indicator
                            // dots, since there is nothing to swipe between.
                            if(getSkinType() != 2)
                                return 2;
                            else
                            {
                                findViewById(R.id.page_one).setVisibility(View.INVISIBLE);
                                findViewById(R.id.page_two).setVisibility(View.INVISIBLE);
                                return 1;
                            }
                        }

                        @Override
                        public boolean isViewFromObject(View view, Object object)
                        {
                            return view == object;
                        }

                        @Override
                        public Object instantiateItem(ViewGroup container, int position)
                        {
                            // Position 0 is the circle page and position 1 the graph page. Each is
                            // added straight into the pager at its index, and the view itself
                            // serves as the page key for isViewFromObject.
                            LinearLayout view = (position == 0 ? mCircleView : mResultView);
                            mViewPager.addView(view, position);
                            return view;
                        }
                    });

                    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                    {
                        @Override
                        public void onPageScrolled(int i, float v, int i1)
                        {

                        }

                        @Override
                        public void onPageSelected(int position)
                        {
                            // First resets every dot to gray, then marks the selected one white.
                            // This assumes each child of page_control is an ImageView and that
                            // there are at least as many dots as pages.
                            LinearLayout pageControl = findViewById(R.id.page_control);
                            for (int i = 0 ; i < pageControl.getChildCount() ; i++)
                            {
                                ImageView imageView = (ImageView) pageControl.getChildAt(i);
                                imageView.setImageResource(R.drawable.page_cotrol_gray);
                            }

                            ImageView imageView = (ImageView) pageControl.getChildAt(position);
                            imageView.setImageResource(R.drawable.page_cotrol_white);

                            // Only the graph page rebuilds the overlay. removeAllViews first
                            // detaches the views added the last time, so adding the same caution
                            // and click views again does not fail on an existing parent.
                            if(position == 1)
                            {
                                ViewGroup logoContainer = mResultView.findViewById(R.id.layout_result_view_container);
                                if(logoContainer != null)
                                {
                                    logoContainer.removeAllViews();

                                    ResultView resultView = getResultView();
                                    if (resultView != null)
                                    {
                                        for (View caution : resultView.getCautionViews()) {
                                            if (caution != null) {
                                                logoContainer.addView(caution);

                                                // Each caution view fades in and out forever, one
                                                // second per cycle, until it is removed.
                                                Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                                                ani.setRepeatCount(Animation.INFINITE);
                                                ani.setDuration(1000);
                                                caution.startAnimation(ani);
                                            }
                                        }

                                        for (View button : resultView.getClickViews()) {
                                            if (button != null) {
                                                // Clicks are passed to the hosting activity, so this
                                                // only works when the context is a
                                                // DiagnosisActivity.
                                                button.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view)
                                                    {
                                                        ((DiagnosisActivity)getContext()).onProductClick(view);

                                                    }
                                                });

                                                logoContainer.addView(button);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int i)
                        {

                        }
                    });
                }
            }

            // These fill the circle page on phones, or this view elsewhere, each time the layout
            // becomes visible.
            getHydrationElasticityResultText();
            getSebumResultText();
            refreshProgress();

            // "0" stands for male, anything else for female
            String userGender = "1";

            ImageView imageView = findViewById(R.id.result_layout_user_info_picture);

            if(mCurrentUser == null)
            {
                // The stored preference value "gender_male" is mapped to the JSON-style code "0",
                // so the label at the end uses one rule for both sources.
                if(SharedData.getInstance().getUserGender().equals("gender_male"))
                {
                    imageView.setImageResource(R.drawable.user_info_male);
                    userGender = "0";
                }
                else
                {
                    imageView.setImageResource(R.drawable.user_info_female);
                }

                if(userGender.equals("0"))
                {
                    imageView.setImageResource(R.drawable.user_info_male);
                }
                else
                {
                    imageView.setImageResource(R.drawable.user_info_female);
                }
            }
            else
            {
                try
                {
                    // If the gender key is missing, the default "1" stays.
                    userGender = mCurrentUser.getString("gender");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    String picutreFile = mCurrentUser.getString("profile_image_path");

                    // An empty path falls back to the picture for the gender. A missing key or an
                    // exception while decoding also falls back to it, in the catch below.
                    if(TextUtils.isEmpty(picutreFile))
                    {
                        if (userGender.equals("0")) {
                            imageView.setImageResource(R.drawable.user_info_male);
                        } else {
                            imageView.setImageResource(R.drawable.user_info_female);
                        }
                    }
                    else
                    {
                        imageView.setImageBitmap(Utils.decodeFile(picutreFile));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    if (userGender.equals("0")) {
                        imageView.setImageResource(R.drawable.user_info_male);
                    } else {
                        imageView.setImageResource(R.drawable.user_info_female);
                    }
                }
            }

            Log.v("USER", "userGender : " + userGender + ", mCurrentUser : " + mCurrentUser);

            String age = "";
            String userName = "";

            // Both values come from the same source. If either key is missing in the JSON, the
            // catch resets both to the shared age and the unregistered-user name, so the two are
            // never mixed.
            if(mCurrentUser == null)
            {
                age = Utils.getAgeUnit(getContext(), SharedData.getInstance().getAgeValue());
                userName = getContext().getString(R.string.UnregisteredUser);
            }
            else
            {
                try
                {
                    age = Utils.getAgeUnit(getContext(), mCurrentUser.getString("age"));
                    userName = mCurrentUser.getString("name");
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    age = Utils.getAgeUnit(getContext(), SharedData.getInstance().getAgeValue());
                    userName = getContext().getString(R.string.UnregisteredUser);
                }
            }

            TextView name = findViewById(R.id.result_layout_name_info);
            TextView ageText = findViewById(R.id.result_layout_age_info);
            TextView genderText = findViewById(R.id.result_layout_gender_info);
            name.setText(userName);
            ageText.setText(age);
            // Only "0" shows male; any other string from the JSON, such as an unknown code, shows
            // female.
            genderText.setText(userGender.equals("0") == true ? getContext().getString(R.string.GenderMale) : getContext().getString(R.string.GenderFemale));

            TextView date = findViewById(R.id.result_layout_date);
            // A value with a time after a space shows only the part before it, and a value without
            // a space shows whole. A null date (setUserData never called) throws here.
            date.setText(mDiagnosisDate.split(" ")[0]);

            if(isPhone == false)
            {
                // Non-phone layouts have no page events, so the overlay is built once, 200 ms
                // after showing, posted on the result view so that it runs after the pending
                // layout pass.
                getResultView().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ViewGroup logoContainer = findViewById(R.id.layout_result_view_container);
                        if(logoContainer != null)
                        {
                            logoContainer.removeAllViews();

                            ResultView resultView = getResultView();
                            if(resultView != null)
                            {
                                // Unlike the phone path, this path checks both arrays for null
                                // before iterating.
                                View[] cautions = resultView.getCautionViews();
                                if(cautions != null)
                                {
                                    for(View caution : cautions)
                                    {
                                        if(caution != null)
                                        {
                                            logoContainer.addView(caution);

                                            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                                            ani.setRepeatCount(Animation.INFINITE);
                                            ani.setDuration(1000);
                                            caution.startAnimation(ani);
                                        }
                                    }
                                }

                                View[] buttons = resultView.getClickViews();
                                if(buttons != null)
                                {
                                    for(View button : buttons)
                                    {
                                        if(button != null)
                                        {
                                            button.setOnClickListener(new OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View view)
                                                {
                                                    ((DiagnosisActivity) getContext()).onProductClick(view);

                                                }
                                            });

                                            logoContainer.addView(button);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Pushes the four SharedData readings into the circles and invalidates each one so that it
     * redraws with the new value.
     */
    private void refreshProgress()
    {
        View list = WakeLockActivity.isPhone(getContext()) == true ? mCircleView : this;

        CircleView moistureProgressView = list.findViewById(R.id.result_progress_moisture);
        CircleView elasticyProgressView = list.findViewById(R.id.result_progress_elasticy);
        CircleView tzoneProgressView = list.findViewById(R.id.result_progress_tzone);
        CircleView uzoneProgressView = list.findViewById(R.id.result_progress_uzone);

        int hydrationValue = SharedData.getInstance().getHydrationResultValue();
        // Elasticity is not measured. It is derived from the hydration value and the age by
        // HydrateUtil.
        float elasticyValue = HydrateUtil.getElasticy(SharedData.getInstance().getHydrationResultValue(), SharedData.getInstance().getAgeValue());

        moistureProgressView.setProgress(hydrationValue);
        elasticyProgressView.setProgress(elasticyValue);

        moistureProgressView.invalidate();
        elasticyProgressView.invalidate();

        Log.v("DEB", "hydration : " + hydrationValue + ", ela : " + elasticyValue);

        int tzoneValue = SharedData.getInstance().getSebumTResultValue();
        int uzoneValue = SharedData.getInstance().getSebumUResultValue();

        tzoneProgressView.setProgress(tzoneValue);
        uzoneProgressView.setProgress(uzoneValue);

        tzoneProgressView.invalidate();
        uzoneProgressView.invalidate();
    }

    /**
     * Sets the combined description first. When hydration is 0 it then replaces that description
     * with the summary and shows None in both title fields.
     */
    private void getHydrationElasticityResultText()
    {
        View list = WakeLockActivity.isPhone(getContext()) == true ? mCircleView : this;
        TextView textResultMoistureElasticyResult = list.findViewById(R.id.result_moisture_elasticy_result_text);

        String moistureElasticyResult = getHydrationDescriptionResultText();
        textResultMoistureElasticyResult.setText(moistureElasticyResult);

        double hydrationTotal = SharedData.getInstance().getHydrationResultValue();
        TextView textMoistureResult = list.findViewById(R.id.result_moisture_result_text);
        TextView textElasticyResult = list.findViewById(R.id.result_elasticy_result_text);
        if(hydrationTotal == 0)
        {
            textMoistureResult.setText(R.string.None);
            textElasticyResult.setText(R.string.None);
            textResultMoistureElasticyResult.setText(R.string.SummaryMoistureDescription);
        }
        else
        {
            ResultStringUtil resultStringUtil = new ResultStringUtil(getContext());

            // The titles depend on the hydration truncated to int and on the device skin type, not
            // on the user JSON's skin type.
            textMoistureResult.setText(resultStringUtil.getResultTitleHydration((int) hydrationTotal, SharedData.getInstance().getSkinTypeValue(getContext())));
            textElasticyResult.setText(resultStringUtil.getResultTitleElasticity((int) hydrationTotal, SharedData.getInstance().getSkinTypeValue(getContext()), SharedData.getInstance().getAgeValue()));
        }
    }

    private void getSebumResultText()
    {
        View list = WakeLockActivity.isPhone(getContext()) == true ? mCircleView : this;

        int tzoneValue = SharedData.getInstance().getSebumTResultValue();
        int uzoneValue = SharedData.getInstance().getSebumUResultValue();

        TextView textTzoneResult = list.findViewById(R.id.result_tzone_result_text);
        TextView textUzoneResult = list.findViewById(R.id.result_uzone_result_text);
        TextView textUTzoneResult = list.findViewById(R.id.result_utzone_result_text);

        // The empty-string prefix turns the ints into text, so setText gets a String and not a
        // resource id.
        textTzoneResult.setText("" + tzoneValue);
        textUzoneResult.setText("" + uzoneValue);
        textUTzoneResult.setText("" + getSebumResult());

        String sebumResult = getSebumDescriptionResultText();

        TextView textSebumResult = list.findViewById(R.id.result_sebum_result_text);
        textSebumResult.setText(sebumResult);
    }

    /**
     * Classifies by the sum and difference of the T and U sebum values. For example, T 10 and U 15
     * give total 25 and diff 5, so Dry. T 90 and U 20 give total 110 and diff 70, so Combination.
     * A total from 31 to 69, above 200, or negative falls to the final else and gives Combination.
     */
    private String getSebumResult()
    {
        int uzone = SharedData.getInstance().getSebumUResultValue();
        int tzone = SharedData.getInstance().getSebumTResultValue();
        int total = uzone + tzone;
        // Same value as the absolute difference of tzone and uzone, read again from SharedData.
        int diff = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());

        if(total == 0)
            return getContext().getString(R.string.None);
        else if(total <= 30 && total > 0)
        {
            if(diff <= 50)
                return getContext().getString(R.string.Dry);
            else
                return getContext().getString(R.string.Combination);
        }
        else if(total >= 70 && total <= 200)
        {
            if(diff <= 50)
                return getContext().getString(R.string.Oily);
            else
                return getContext().getString(R.string.Combination);
        }
        else
            return getContext().getString(R.string.Combination);
    }

    /**
     * Uses the same thresholds as getSebumResult but returns the long description. The >= 0 test
     * never sees 0, because total 0 returns the summary first.
     */
    private String getSebumDescriptionResultText()
    {
        int tzone = SharedData.getInstance().getSebumTResultValue();
        int uzone = SharedData.getInstance().getSebumUResultValue();
        int total = tzone + uzone;
        int diff = Math.abs(tzone - uzone);

        if(total == 0)
            return getContext().getString(R.string.SummarySebumDescription);
        else if(total <= 30 && total >= 0)
        {
            if(diff <= 50)
                return getContext().getString(R.string.SebumDryDescription);
            else
                return getContext().getString(R.string.SebumCombinationDescription);
        }
        else if(total >= 70 && total <= 200)
        {
            if(diff <= 50)
                return getContext().getString(R.string.SebumOilyDescription);
            else
                return getContext().getString(R.string.SebumCombinationDescription);
        }
        else
            return getContext().getString(R.string.SebumCombinationDescription);
    }

    /**
     * A zero or negative hydration gives the default text. Otherwise the hydration body and the
     * elasticity body are joined by a newline; elasticity also depends on the shared age.
     */
    private String getHydrationDescriptionResultText()
    {
        String text = "";
        int hydration = SharedData.getInstance().getHydrationResultValue();

        if(hydration <= 0)
        {
            text = getContext().getString(R.string.ResultMoistureDefault);
        }
        else
        {
            ResultStringUtil resultStringUtil = new ResultStringUtil(getContext());

            text += resultStringUtil.getResultBodyHydration(hydration, SharedData.getInstance().getSkinTypeValue(getContext())) + "\n";
            text += resultStringUtil.getResultBodyElasticity(hydration, SharedData.getInstance().getSkinTypeValue(getContext()), SharedData.getInstance().getAgeValue());
        }

        return text;
    }

    /**
     * Returns the date given to setUserData, or today's date built there when it was empty, and
     * null before setUserData runs.
     */
    @Override
    public String getCurrentDate()
    {
        return mDiagnosisDate;
    }
}
