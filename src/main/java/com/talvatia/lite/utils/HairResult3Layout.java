/*
 * Shows a hair-loss diagnosis result: the user's name, age, gender, picture and diagnosis date, a
 * circular progress with a Roman-numeral class, and a text description built from the
 * MODE_HAIR_LOSS value held in SharedData. On phones, init inflates two detached pages, a circle
 * page and a graph page, which setVisibility later places in a two-page ViewPager; on other
 * devices the same widgets are looked up in this layout's own hierarchy. setUserData should run
 * before the layout becomes visible, because setVisibility(VISIBLE) reads the stored user and date
 * to fill the header. The ResultView's caution and click overlays are rebuilt each time the graph
 * is shown.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairResult3Layout extends ResultLayout {
    private JSONObject mCurrentUser = null;
    private JSONArray mDiagnosisData = null;
    private String mDiagnosisDate = null;
    private LinearLayout mResultView = null;
    private LinearLayout mCircleView = null;
    private ViewPager mViewPager = null;

    /**
     * Roman numerals indexed by hair-loss class minus one, so class 1 maps to "I" and class 7 to
     * "VII"; a class outside 1..7 has no entry.
     */
    private String[] mSelectedLatinNumber = {"I", "II", "III", "IV", "V", "VI", "VII"};

    public HairResult3Layout(Context context) {
        super(context);
        init();
    }

    public HairResult3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout preview in the editor skips inflation, so the phone pages stay null there.
        if (isInEditMode())
            return;

        if (WakeLockActivity.isPhone(getContext())) {
            // Both pages are inflated with no parent, so they are not yet attached anywhere; on
            // non-phone devices both fields stay null and lookups go through this layout instead.
            mResultView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result3_graph_layout, null);
            mCircleView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result3_circle_layout, null);
            Log.v("H3", "mResultView : " + mResultView);
        }
        // Clears the ViewGroup default that skips drawing, so this layout's own onDraw is called.
        setWillNotDraw(false);
    }

    @Override
    public void setUserData(JSONObject currentUser, JSONArray diagnosisData, String diagnosisDate) {
        mCurrentUser = currentUser;
        mDiagnosisData = diagnosisData;
        mDiagnosisDate = diagnosisDate;

        // An empty or null date falls back to today in yyyy-MM-dd form; Calendar.MONTH is
        // zero-based, hence the +1, so January (0) becomes "01".
        if (TextUtils.isEmpty(diagnosisDate)) {
            Calendar cal = Calendar.getInstance();
            mDiagnosisDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public ResultView getResultView() {
        // On phones the ResultView lives inside the detached graph page, so it is searched there;
        // otherwise it is a child of this layout.
        if (WakeLockActivity.isPhone(getContext())) {
            return (ResultView) mResultView.findViewById(R.id.result_view);
        } else {
            return (ResultView) findViewById(R.id.result_view);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Runs the normal visibility change first, then refreshes every displayed value only when
        // becoming VISIBLE, so each show reflects the current SharedData and user data.
        super.setVisibility(visibility);
        Log.v("GGG", "visivility : " + visibility);

        if (visibility == VISIBLE) {
            boolean isPhone = WakeLockActivity.isPhone(getContext());
            if (isPhone) {
                // Without the inflated pages (for example in edit mode) there is nothing to
                // capture or page through.
                if (mResultView == null)
                    return;

                ResultView resultView = (ResultView) mResultView.findViewById(R.id.result_view);
                resultView.capture();
                // The pager and its listener are created only on the first show; later shows reuse
                // them instead of stacking new adapters.
                if (mViewPager == null) {
                    mViewPager = (ViewPager) findViewById(R.id.result_view_pager);
                    mViewPager.setAdapter(new PagerAdapter() {
                        @Override
                        public boolean isViewFromObject(View view, Object o) {
                            // instantiateItem returns the page view itself as its key, so identity
                            // comparison is enough to match a view to its key.
                            return view == o;
                        }

                        @Override
                        public Object instantiateItem(ViewGroup container, int position) {
                            View view;
                            // Page 0 is the circle page and page 1 is the graph page, matching the
                            // dot order in page_control.
                            if (position == 0)
                                view = mCircleView;
                            else
                                view = mResultView;

                            // The pre-inflated page is added directly to the pager at the index of
                            // its position.
                            mViewPager.addView(view, position);

                            return view;
                        }

                        public int getCount() {
                            return 2;
                        }
                    });

                    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Every dot is reset to gray first, then only the dot at the selected
                            // position turns white, so exactly one dot is highlighted.
                            LinearLayout pageControl = (LinearLayout) findViewById(R.id.page_control);
                            for (int i = 0; i < pageControl.getChildCount(); i++) {
                                ImageView imageView = (ImageView) pageControl.getChildAt(i);
                                imageView.setImageResource(R.drawable.page_cotrol_gray);
                            }

                            ImageView imageView = (ImageView) pageControl.getChildAt(position);
                            imageView.setImageResource(R.drawable.page_cotrol_white);

                            // Only the graph page carries overlays; they are rebuilt on every
                            // selection of page 1.
                            if (position == 1) {
                                ViewGroup container = mResultView.findViewById(R.id.layout_result_view_container);
                                if (container != null) {
                                    // Clearing first keeps repeated visits to page 1 from adding
                                    // the same overlay views twice.
                                    container.removeAllViews();
                                    ResultView resultView = getResultView();
                                    if (resultView != null) {
                                        View[] cautionViews = resultView.getCautionViews();
                                        for (View view : cautionViews)
                                            if (view != null) {
                                                container.addView(view);
                                                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                                                // Caution views blink with the fadeinout animation
                                                // repeating without end, each cycle lasting 1000 ms.
                                                anim.setRepeatCount(Animation.INFINITE);
                                                anim.setDuration(1000);
                                                view.startAnimation(anim);
                                            }

                                        for (View view : resultView.getClickViews())
                                            if (view != null) {
                                                // Clicks are forwarded to the hosting activity, so
                                                // this cast needs the layout to be placed inside a
                                                // DiagnosisActivity.
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        ((DiagnosisActivity) getContext()).onProductClick(view);
                                                    }
                                                });
                                                container.addView(view);
                                            }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
            }

            // Both helpers read MODE_HAIR_LOSS from SharedData and write into the circle page on
            // phones or into this layout otherwise.
            getHydrationElasticityResultText();
            refreshHairLossProgress();

            // Gender codes use "0" for male and anything else for female, so "1" is the default
            // when no value can be read.
            String gender = "1";
            ImageView imageView = (ImageView) findViewById(R.id.result_layout_user_info_picture);
            if (mCurrentUser == null) {
                // With no current user, gender comes from the shared settings, where "gender_male"
                // maps to "0".
                if (SharedData.getInstance().getUserGender().equals("gender_male"))
                    gender = "0";
                else
                    gender = "1";

                if (gender.equals("0"))
                    imageView.setImageResource(R.drawable.user_info_male);
                else
                    imageView.setImageResource(R.drawable.user_info_female);
            } else {
                try {
                    // If reading the gender fails, gender keeps its default "1" and the female
                    // picture and label are used.
                    gender = mCurrentUser.getString("gender");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = mCurrentUser.getString("profile_image_path");
                    // An empty image path selects the gender's default picture; a failure while
                    // reading or decoding the path also falls back to it in the catch block.
                    if (TextUtils.isEmpty(path)) {
                        if (gender.equals("0"))
                            imageView.setImageResource(R.drawable.user_info_male);
                        else
                            imageView.setImageResource(R.drawable.user_info_female);
                    } else {
                        Bitmap bitmap = Utils.decodeFile(path);
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (gender.equals("0"))
                        imageView.setImageResource(R.drawable.user_info_male);
                    else
                        imageView.setImageResource(R.drawable.user_info_female);
                }
            }
            Log.v("USER", "userGender : " + gender);

            String age = null;
            String name = null;
            if (mCurrentUser == null) {
                // With no current user the age comes from SharedData and the name is the localized
                // unregistered-user label.
                age = Utils.getAgeUnit(getContext(), SharedData.getInstance().getAgeValue());
                name = getContext().getString(R.string.UnregisteredUser);
            } else {
                try {
                    age = mCurrentUser.getString("age");
                    age = Utils.getAgeUnit(getContext(), age);
                    name = mCurrentUser.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure reading age or name replaces both with the same fallbacks used
                    // when there is no user.
                    age = Utils.getAgeUnit(getContext(), SharedData.getInstance().getAgeValue());
                    name = getContext().getString(R.string.UnregisteredUser);
                }
            }

            TextView tvName = (TextView) findViewById(R.id.result_layout_name_info);
            TextView tvAge = (TextView) findViewById(R.id.result_layout_age_info);
            TextView tvGender = (TextView) findViewById(R.id.result_layout_gender_info);

            tvName.setText(name);
            tvAge.setText(age);

            if (gender.equals("0"))
                tvGender.setText(getContext().getString(R.string.GenderMale));
            else
                tvGender.setText(getContext().getString(R.string.GenderFemale));

            TextView tvDate = (TextView) findViewById(R.id.result_layout_date);

            Calendar cal = Calendar.getInstance();
            // Only the part before the first space is shown, so a stored "date time" value
            // displays as just the date; a date without a space is shown whole.
            String strDate = mDiagnosisDate.split(" ")[0];
            tvDate.setText(strDate);

            if (!isPhone) {
                // On non-phone devices the overlays are rebuilt 200 ms later, posted on the
                // ResultView's message queue, instead of on a page change.
                getResultView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup container = findViewById(R.id.layout_result_view_container);
                        if (container != null) {
                            // Cleared first so that repeated shows do not duplicate the overlay
                            // views; the same blink animation and click forwarding as the phone
                            // page are applied.
                            container.removeAllViews();
                            ResultView resultView = getResultView();
                            if (resultView != null) {
                                View[] cautionViews = resultView.getCautionViews();
                                if (cautionViews != null) {
                                    for (View view : cautionViews)
                                        if (view != null) {
                                            container.addView(view);
                                            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                                            anim.setRepeatCount(Animation.INFINITE);
                                            anim.setDuration(1000);
                                            view.startAnimation(anim);
                                        }
                                }

                                View[] clickViews = resultView.getClickViews();
                                if (clickViews != null) {
                                    for (View view : clickViews) {
                                        if (view != null) {
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ((DiagnosisActivity) getContext()).onProductClick(view);
                                                }
                                            });
                                            container.addView(view);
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

    private void refreshHairLossProgress() {
        View view = this;

        // On phones the progress widgets are on the detached circle page, so this layout's own
        // tree would not contain them.
        if (WakeLockActivity.isPhone(getContext()))
            view = mCircleView;

        CircleView circleView = view.findViewById(R.id.result_progress_hair_loss);
        TextView tvHairLossClass = view.findViewById(R.id.result_layout_hair_loss_class);

        // The stored value packs the score in its last three digits and the sub-type above them:
        // 2045 gives score 45 here and sub-type 2 in getHydrationElasticityResultText.
        int hairloss = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS") % 1000;
        int selectedMainType = HairConverter.getHairLossClassRevertScore(hairloss);

        // A positive class shows its numeral and sets the progress to the raw score; any class of
        // 0 or below clears the circle and shows the "None" label.
        if (selectedMainType > 0) {
            // For class 3 the circle text is "III" followed by a newline, and the class label
            // below starts with a newline.
            circleView.setText(mSelectedLatinNumber[selectedMainType - 1] + "\n");
            circleView.setProgress(hairloss);

            tvHairLossClass.setText("\n" + getContext().getString(R.string.Class));

        } else {
            circleView.setProgress(0);
            circleView.setText("");
            tvHairLossClass.setText(R.string.None);
        }

        // Forces the circle to redraw with the new text and progress.
        circleView.invalidate();

        Log.v("DEB", "hairloss : " + hairloss);
    }

    /**
     * Despite the name, fills the hair-loss result line and its description text, not hydration or
     * elasticity.
     */
    private void getHydrationElasticityResultText() {
        View view = this;
        if (WakeLockActivity.isPhone(getContext()))
            view = mCircleView;

        TextView tvHairlossResult = view.findViewById(R.id.result_hairloss_result_text);
        TextView tvMoistureElasticy = view.findViewById(R.id.result_moisture_elasticy_result_text);

        int resultScore = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS") % 1000;

        Log.v("GGG", "result : " + resultScore);

        // A score of 0 hides the result line and shows the default hair-loss text.
        if (resultScore == 0) {
            tvHairlossResult.setVisibility(GONE);
            tvMoistureElasticy.setText(R.string.HairLossDefault);
        } else {
            tvHairlossResult.setVisibility(VISIBLE);

            int result1 = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
            HairConverter converter = new HairConverter();
            converter.setMode("MODE_HAIR_LOSS");

            int score = result1 % 1000;
            // The level selects the description body, while the class chooses the numeral and the
            // ClassNDesc string.
            int level = HairConverter.getLevelFromScore(score);

            int mSelectedMainType = HairConverter.getHairLossClassRevertScore(score);
            // Integer division drops the three score digits, leaving the sub-type: 2045 / 1000
            // gives 2.
            int mSelectedSubType = result1 / 1000;

            Log.v("GGG", "mSelectedMainType : " + mSelectedMainType + ", mSelectedSubType : " + mSelectedSubType + ", result : " + result1 + ", level : " + level);
            if (result1 != 0) {
                ResultStringUtil stringUtil = new ResultStringUtil(getContext());

                String subTypeDesc = getTypeBySubSelect(mSelectedSubType);
                if (mSelectedSubType == 5) {
                    subTypeDesc = getContext().getString(R.string.HairTypeWoman);
                }

                // The class description is looked up by name at run time, so class 3 needs a
                // string resource named Class3Desc; getString fails if no such resource exists.
                String LevelCaseString = getContext().getString(getContext().getResources().getIdentifier("Class" + mSelectedMainType + "Desc", "string", getContext().getPackageName()));
                // For sub-type 2 and class 3 this builds the HairTypeO text, " | ", the Class
                // label, " III (" and the Class3Desc text, then ")".
                String result = subTypeDesc + " | " + getContext().getString(R.string.Class) + " " + mSelectedLatinNumber[mSelectedMainType - 1] + " (" + LevelCaseString + ")";

                // Phones show the line bare; other devices prefix " : " to follow a label placed
                // before it.
                if (WakeLockActivity.isPhone(getContext()))
                    tvHairlossResult.setText(result);
                else
                    tvHairlossResult.setText(" : " + result);

                tvMoistureElasticy.setText(stringUtil.getResultBodyByLevel("MODE_HAIR_LOSS", level));
            }
        }
    }

    private String getTypeBySubSelect(int mSelectedSubType){
        // Sub-types 1 to 5 map to the M, O, U, complex and woman hair-type labels; any other value
        // returns null.
        switch (mSelectedSubType) {
            case 1:
                return getContext().getString(R.string.HairTypeM);
            case 2:
                return getContext().getString(R.string.HairTypeO);
            case 3:
                return getContext().getString(R.string.HairTypeU);
            case 4:
                return getContext().getString(R.string.HairTypeComplex);
            case 5:
                return getContext().getString(R.string.HairTypeWoman);
        }

        return null;
    }

    private String getHydrationDescriptionResultText() {
        // Uses the same three-digit hair-loss score as the other helpers.
        int result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS") % 1000;

        if (result <= 0) {
            return getContext().getString(R.string.ResultMoistureDefault);
        }

        // Scores below 40 get the first text, 40 to 59 the second, 60 and above the third; for
        // example, 45 gives HydrationResult2.
        if (result < 40) {
            return getContext().getString(R.string.HydrationResult1);
        } else if (result < 60) {
            return getContext().getString(R.string.HydrationResult2);
        } else {
            return getContext().getString(R.string.HydrationResult3);
        }
    }

    @Override
    public String getCurrentDate() {
        // Holds the date given to setUserData, or today's date if it was empty; it stays null
        // until setUserData has been called.
        return mDiagnosisDate;
    }
}
