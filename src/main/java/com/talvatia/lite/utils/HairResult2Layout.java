/*
 * Shows a hair diagnosis result screen with a hair-loss class gauge, a hair-density gauge, their
 * texts, the user's name, age, gender, picture and diagnosis date, and a result graph with caution
 * and product views. setUserData only stores the user record and date. The filling happens in
 * setVisibility when the layout becomes visible: it reads the scores from SharedData and calls the
 * text and progress helpers. On phones the graph and circle parts are inflated as separate layouts
 * and shown as two ViewPager pages, with page dots updated on selection. On other devices every
 * view is looked up in this layout's own tree, and the caution and click views are added after a
 * 200 ms delay.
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
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairResult2Layout extends ResultLayout{

    private JSONObject mCurrentUser = null;
    private JSONArray mDiagnosisData = null;
    private String mDiagnosisDate = null;

    private String[] mSelectedLatinNumber = new String[]{"I", "II", "III", "IV", "V", "VI", "VII"};

    /**
     * On phones these hold the separately inflated graph page (which contains the ResultView) and
     * the circle page. On other devices and in edit mode they stay null, and the same ids are
     * looked up inside this layout instead.
     */
    private LinearLayout mResultView = null;
    private LinearLayout mCircleView = null;
    /**
     * Created on the first visible call on a phone, so the adapter and page listener are attached
     * only once.
     */
    private ViewPager mViewPager = null;

    public HairResult2Layout(Context context) {
        super(context);
        init();
    }

    public HairResult2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the two phone pages without a parent so the pager can add them itself later;
     * setWillNotDraw(false) lets this layout's own drawing run.
     */
    private void init() {

        // In the layout editor preview nothing is inflated, so the phone page fields stay null.
        if (isInEditMode() == true) return;

        if (WakeLockActivity.isPhone(getContext()) == true) {
            mResultView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result2_graph_layout, null);
            mCircleView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result2_circle_layout, null);
        }

        setWillNotDraw(false);
    }

    /**
     * Stores the data for the next time the layout is shown; nothing is redrawn here. A null or
     * empty date is replaced by today's date as yyyy-MM-dd, adding one to Calendar.MONTH because
     * it counts January as 0.
     */
    @Override
    public void setUserData(JSONObject cur_user, JSONArray diagnosisData, String dateInfo) {
        mCurrentUser = cur_user;
        mDiagnosisData = diagnosisData;

        mDiagnosisDate = dateInfo;

        if (TextUtils.isEmpty(dateInfo)) {
            Calendar calendar = Calendar.getInstance();
            mDiagnosisDate = String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * On phones the ResultView lives in the separately inflated graph page, outside this layout's
     * tree, so it must be searched there; elsewhere it is found among this layout's own children.
     */
    @Override
    public ResultView getResultView() {
        if (WakeLockActivity.isPhone(getContext()) == true) {
            return mResultView.findViewById(R.id.result_view);
        } else {
            return HairResult2Layout.this.findViewById(R.id.result_view);
        }
    }

    /**
     * Each change to VISIBLE re-reads the shared results and the stored user data and refreshes
     * every text. setUserData has to be called before showing, because mDiagnosisDate is split
     * further down.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        Log.v("GGG", "visivility : " + visibility);

        if (visibility == View.VISIBLE) {

            final boolean isPhone = WakeLockActivity.isPhone(getContext());

            if (isPhone == true) {
                // With no inflated phone pages, as in edit mode, the whole refresh is skipped.
                if (mResultView == null) {
                    return;
                }

                ResultView resultView = mResultView.findViewById(R.id.result_view);
                resultView.capture();

                if (mViewPager == null) {
                    mViewPager = (ViewPager) findViewById(R.id.result_view_pager);

                    {
                        // Fixed two-page adapter: page 0 is the circle view with the gauges and
                        // page 1 the graph view. The same view objects are returned every time,
                        // and isViewFromObject compares by identity because the page object is the
                        // view itself.
                        mViewPager.setAdapter(new PagerAdapter() {
                            @Override
                            public Object instantiateItem(ViewGroup container, int position) {
                                LinearLayout view = null;
                                if (position == 0) {
                                    view = mCircleView;
                                } else {
                                    view = mResultView;
                                }
                                mViewPager.addView(view, position);
                                return view;
                            }

                            @Override
                            public int getCount() {
                                return 2;
                            }

                            @Override
                            public boolean isViewFromObject(View view, Object object) {
                                return view == object;
                            }
                        });
                        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Grays every dot and then whitens the one at the selected
                                // position, so the dot row needs one ImageView per page.
                                LinearLayout dotLayout = (LinearLayout) findViewById(R.id.page_control);

                                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                                    ImageView icon = (ImageView) dotLayout.getChildAt(i);
                                    icon.setImageResource(R.drawable.page_cotrol_gray);
                                }

                                ImageView icon = (ImageView) dotLayout.getChildAt(position);
                                icon.setImageResource(R.drawable.page_cotrol_white);

                                // Entering the graph page rebuilds its container. Old children are
                                // removed first so that repeated visits do not add the same
                                // caution and click views again.
                                if (position == 1) {
                                    ViewGroup containerView = (ViewGroup) mResultView.findViewById(R.id.layout_result_view_container);

                                    ResultView resultView = getResultView();

                                    if (containerView != null) {
                                        containerView.removeAllViews();

                                        if (resultView != null) {
                                            {

                                                View[] cautionViews = resultView.getCautionViews();
                                                for (View cautionView : cautionViews) {
                                                    if (cautionView != null) {
                                                        containerView.addView(cautionView);

                                                        // Each caution view blinks with the fadeinout
                                                        // animation, repeating forever on a one-second
                                                        // cycle.
                                                        Animation fadeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                                                        fadeAnim.setRepeatCount(Animation.INFINITE);
                                                        fadeAnim.setDuration(1000);
                                                        cautionView.startAnimation(fadeAnim);

                                                    }
                                                }
                                            }

                                            {
                                                View[] clickViews = resultView.getClickViews();
                                                for (View view : clickViews) {
                                                    if (view != null) {
                                                        view.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                // The cast requires the layout to be hosted by
                                                                // DiagnosisActivity; the clicked view is passed on
                                                                // so the activity can tell which product was chosen.
                                                                DiagnosisActivity a = (DiagnosisActivity) getContext();
                                                                a.onProductClick(view);
                                                            }
                                                        });
                                                        containerView.addView(view);
                                                    }
                                                }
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
            }

            // These helpers read the latest values from SharedData, not the fields set by
            // setUserData; on phones they write into the circle page.
            getHairLossResultText();
            getHairDensityResultText();

            refreshHairLossProgress();
            refreshHairDensityProgress();

            // "0" means male, anything else is shown as female
            String gender = "1";
            ImageView profileImage = (ImageView) findViewById(R.id.result_layout_user_info_picture);
            // Without a user record, the gender stored in SharedData decides; only gender_male
            // maps to 0 and the male picture.
            if (mCurrentUser == null) {
                String genderString = SharedData.getInstance().getUserGender();
                if (genderString.equals("gender_male") == true) {
                    gender = "0";
                    profileImage.setImageResource(R.drawable.user_info_male);
                } else {
                    profileImage.setImageResource(R.drawable.user_info_female);
                }

                if (gender.equals("0")) {
                    profileImage.setImageResource(R.drawable.user_info_male);
                } else {
                    profileImage.setImageResource(R.drawable.user_info_female);
                }
            } else {

                // If the gender key is missing, the default 1 is kept and shown as female.
                try {
                    gender = mCurrentUser.getString("gender");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // An empty path, or any failure reading the key or decoding the file, falls
                    // back to the picture for the gender.
                    String filename = mCurrentUser.getString("profile_image_path");
                    if (TextUtils.isEmpty(filename) == true) {
                        if (gender.equals("0")) {
                            profileImage.setImageResource(R.drawable.user_info_male);
                        } else {
                            profileImage.setImageResource(R.drawable.user_info_female);
                        }
                    } else {
                        profileImage.setImageBitmap(Utils.decodeFile(filename));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (gender.equals("0")) {
                        profileImage.setImageResource(R.drawable.user_info_male);
                    } else {
                        profileImage.setImageResource(R.drawable.user_info_female);
                    }
                }
            }

            Log.v("USER", "userGender : " + gender);

            String age = null;
            String name = null;
            // Unregistered sessions take the age from SharedData and a generic name. A user record
            // missing age or name falls back the same way.
            if (mCurrentUser == null) {
                age = Utils.getAgeUnit(getContext(), SharedData.getInstance().getAgeValue());
                name = getContext().getString(R.string.UnregisteredUser);
            } else {
                try {
                    age = Utils.getAgeUnit(getContext(), mCurrentUser.getString("age"));
                    name = mCurrentUser.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();

                    age = Utils.getAgeUnit(getContext(), SharedData.getInstance().getAgeValue());
                    name = getContext().getString(R.string.UnregisteredUser);
                }
            }

            TextView mNameText = (TextView) findViewById(R.id.result_layout_name_info);
            TextView mAgeText = (TextView) findViewById(R.id.result_layout_age_info);
            TextView mGenderText = (TextView) findViewById(R.id.result_layout_gender_info);
            mNameText.setText(name);
            mAgeText.setText(age);
            mGenderText.setText(gender.equals("0") ? (getContext().getString(R.string.GenderMale)) : (getContext().getString(R.string.GenderFemale)));

            TextView mDateText = (TextView) findViewById(R.id.result_layout_date);

            Calendar calendar = Calendar.getInstance();
            // Only the part before the first space is shown, so a value such as yyyy-MM-dd HH:mm
            // keeps just the day.
            mDateText.setText(mDiagnosisDate.split(" ")[0]);

            if (isPhone == false) {
                // On non-phone layouts the caution and click views are added 200 ms later, posted
                // on the result view. The container is cleared first so repeated shows do not
                // stack views.
                getResultView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup containerView = (ViewGroup) findViewById(R.id.layout_result_view_container);

                        if (containerView != null) {
                            containerView.removeAllViews();

                            ResultView resultView = getResultView();
                            if (resultView != null) {
                                {
                                    View[] cautionViews = resultView.getCautionViews();
                                    if (cautionViews != null) {
                                        for (View cautionView : cautionViews) {
                                            if (cautionView != null) {
                                                containerView.addView(cautionView);

                                                Animation fadeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                                                fadeAnim.setRepeatCount(Animation.INFINITE);
                                                fadeAnim.setDuration(1000);
                                                cautionView.startAnimation(fadeAnim);
                                            }
                                        }
                                    }

                                }

                                {
                                    View[] clickViews = resultView.getClickViews();
                                    if (clickViews != null) {
                                        for (View view : clickViews) {
                                            if (view != null) {
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        DiagnosisActivity a = (DiagnosisActivity) getContext();
                                                        a.onProductClick(view);
                                                    }
                                                });
                                                containerView.addView(view);
                                            }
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
     * The stored hair-loss result keeps its score in the lower three digits. The gauge shows the
     * numeral for the class HairConverter derives from that score and uses the score itself as
     * progress. For example a result of 2045 gives score 45, and if that maps to class 3 the gauge
     * reads III. A class of 0 or less clears the gauge text and shows None.
     */
    private void refreshHairLossProgress() {

        View rootView = null;
        if (WakeLockActivity.isPhone(getContext()) == true) {
            rootView = mCircleView;
        } else {
            rootView = HairResult2Layout.this;
        }

        final CircleView hairLossProgress = (CircleView) rootView.findViewById(R.id.result_progress_hair_loss);
        final TextView hairLossText = (TextView) rootView.findViewById(R.id.result_layout_hair_loss_class);

        int result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
        int level = result % 1000;
        int mSelectedMainType = HairConverter.getHairLossClassRevertScore(level);

        if (mSelectedMainType > 0) {
            hairLossProgress.setText(mSelectedLatinNumber[mSelectedMainType - 1] + "\n");
            hairLossProgress.setProgress(level);

            hairLossText.setText("\n" + getContext().getString(R.string.Class));
        } else {
            hairLossProgress.setText("");
            hairLossText.setText(R.string.None);
        }
        hairLossProgress.invalidate();

        Log.v("DEB", "hairloss : " + level);
    }

    /**
     * The gauge is filled only when both the extern count and the stored result are positive,
     * using 101 minus the result. A result of 1 fills 100 and a result of 30 fills 71; otherwise
     * the gauge is reset to 0.
     */
    private void refreshHairDensityProgress() {
        View rootView = null;
        if (WakeLockActivity.isPhone(getContext()) == true) {
            rootView = mCircleView;
        } else {
            rootView = HairResult2Layout.this;
        }

        final CircleView mDensityProgress = (CircleView) rootView.findViewById(R.id.result_progress_hair_density);

        int result = SharedData.getInstance().getResultValue("MODE_HAIR_DENSITY");

        double countDouble = SharedData.getInstance().getExternResultValue("MODE_HAIR_DENSITY");

        if(countDouble > 0 && result > 0 ) {

            mDensityProgress.setProgress(101-result);
        }
        else{
            mDensityProgress.setProgress(0.0f);
        }
        mDensityProgress.invalidate();
    }

    /**
     * Labels the density gauge with the extern count rounded to a whole number followed by a
     * newline, so 123.6 shows as 124. The description text comes from the level HairConverter
     * derives from the stored density result.
     */
    private void getHairDensityResultText() {
        View rootView = null;
        if (WakeLockActivity.isPhone(getContext()) == true) {
            rootView = mCircleView;
        } else {
            rootView = HairResult2Layout.this;
        }

        // The same id is the CircleView filled in refreshHairDensityProgress; here it is cast to
        // TextView only to set its label.
        final TextView currentPositionText = (TextView) rootView.findViewById(R.id.result_progress_hair_density);
        final TextView diagnosisResultText = (TextView) rootView.findViewById(R.id.result_hair_density);

        double countDouble = SharedData.getInstance().getExternResultValue("MODE_HAIR_DENSITY");
        int result = SharedData.getInstance().getResultValue("MODE_HAIR_DENSITY");

        Log.v("PK", "count : " + countDouble + ", result : " + result);
        currentPositionText.setText(String.format("%.0f\n", countDouble));

        HairConverter hairCon = new HairConverter();
        hairCon.setMode("MODE_HAIR_DENSITY");
        int level = HairConverter.getLevelFromScore(result);

        ResultStringUtil stringUtil = new ResultStringUtil(getContext());

        String resultText = stringUtil.getResultBodyByLevel("MODE_HAIR_DENSITY", level);
        diagnosisResultText.setText(resultText);
    }

    /**
     * A score of 0 in the lower three digits hides the class line and shows the default text.
     * Otherwise the class line joins the type, the word Class, the numeral and a class
     * description. The status text is looked up from the level of the score.
     */
    private void getHairLossResultText() {
        View rootView = null;
        if (WakeLockActivity.isPhone(getContext()) == true) {
            rootView = mCircleView;
        } else {
            rootView = HairResult2Layout.this;
        }

        final TextView hairLossResultText = (TextView) rootView.findViewById(R.id.result_hairloss_result_text);
        final TextView hairLossText = (TextView) rootView.findViewById(R.id.result_hairloss_status);

        int result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
        int level = result % 1000;

        Log.v("GGG", "result : " + level);

        if (level == 0) {
            hairLossResultText.setVisibility(View.GONE);
            hairLossText.setText(R.string.HairLossDefault);
        } else {
            hairLossResultText.setVisibility(View.VISIBLE);

            result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");

            HairConverter hairCon = new HairConverter();
            hairCon.setMode("MODE_HAIR_LOSS");

            level = result % 1000;
            level = HairConverter.getLevelFromScore(level);

            // lower three digits hold the score, the thousands hold the hair loss type
            int mSelectedMainType = HairConverter.getHairLossClassRevertScore(result % 1000);
            // For example a result of 2045 gives sub type 2, the O type, and score 45.
            int mSelectedSubType = result / 1000;

            Log.v("GGG", "mSelectedMainType : " + mSelectedMainType + ", mSelectedSubType : " + mSelectedSubType + ", result : " + result + ", level : " + level);

            if (result != 0) {

                ResultStringUtil stringUtil = new ResultStringUtil(getContext());
                String countDescArrayResId = "Class" + mSelectedMainType + "Desc";
                // The description is found by name at run time, so class 3 reads the string
                // Class3Desc, and each class that can occur needs such a string.
                int countIndex = getContext().getResources().getIdentifier(countDescArrayResId, "string", getContext().getPackageName());
                String countDescription = getContext().getString(countIndex);

                String type = null;
                // Sub type 5 uses the woman type text, the same string getTypeBySubSelect gives
                // for 5.
                if (mSelectedSubType == 5) {
                    type = getContext().getString(R.string.HairTypeWoman);
                } else {
                    type = getTypeBySubSelect(mSelectedSubType);
                }
                String result_str = type + " | " + getContext().getString(R.string.Class) + " " + mSelectedLatinNumber[mSelectedMainType - 1] + " (" + countDescription + ")";
                if (WakeLockActivity.isPhone(getContext()) == true) {
                    hairLossResultText.setText(result_str);
                } else {
                    hairLossResultText.setText(" : " + result_str);
                }

                result_str = stringUtil.getResultBodyByLevel("MODE_HAIR_LOSS", level);
                hairLossText.setText(result_str);
            }

        }
    }

    /**
     * Maps sub types 1 to 4 to the M, O, U and complex type texts and 5 to the woman text; any
     * other value yields null.
     */
    private String getTypeBySubSelect(int subType) {
        switch (subType) {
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


    /**
     * Returns the date stored by setUserData, or today's date when that call got an empty one;
     * null until setUserData has been called.
     */
    @Override
    public String getCurrentDate() {
        return mDiagnosisDate;
    }
}
