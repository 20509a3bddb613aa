/*
 * Provides an abstract screen for one diagnosis item in a compare measurement. It inflates the
 * item's layout (skipped on phones) and a selectable label. It loads a stored result from a JSON
 * extra and copies its original and analysis images into the temp directory. From that result it
 * redraws the title, progress bars, star rating, description and captured image. setExtra fills
 * the result fields and temp files that the file-name getters and existence checks later read, and
 * onAnimationEnd is the shared redraw entry reached from the load animation, setCustomerInfo and
 * onResume.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.WakeLockActivity;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.Frag;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 비교 측정 시 진단 항목 하나의 화면을 구성하는 번들.
 */
public abstract class CompareOneBundle extends Frag {
    /**
     * The one progress dialog this bundle owns; null while none is shown, set by showProgress and
     * cleared by hideProgress so the next showProgress builds a new one.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Secondary result taken from the ExValue key of the extra; stays 0.0 when that key is absent.
     */
    private double mExternResultValue = 0.0d;
    /**
     * Both indexes stay -1 until setSelectedIndex runs, so putReportData then stores the pair as
     * "-1,-1".
     */
    private int mSelectedMainIndex = -1;
    private int mSelectedSubIndex = -1;

    /**
     * Set only by alwaysUseAnalysis and never cleared in this class.
     */
    private boolean mUseAlwaysAnalysis = false;

    /**
     * Position given through setIndex; this class only stores and returns it.
     */
    private int mTag = 0;

    /**
     * Turns true in setExtra before any key is parsed, so it stays true even when parsing stops
     * partway.
     */
    private boolean mHasExtra = false;

    /**
     * Stored result JSON, read directly by getOrgFileName and getDiagFileName; it stays null until
     * setExtra supplies it.
     */
    private JSONObject mExtras = null;

    /**
     * Its user_id picks the per-user image folder in getParentFromExtra.
     */
    private JSONObject mCustomerInfo = null; // 고객정보 json

    /**
     * Measurement date text; decodeAnalysisBottomTitle shows only the part before its first space.
     */
    private String mDiagnosisDate = null;

    /**
     * Created lazily by getKeyListener and reused on later calls.
     */
    private KeyListener mKeyListener = null; // 입력 제어 클래스.

    /**
     * True while the captured view shows the original image and false for the analysis image; the
     * image's click handler toggles it, and refreshTitle and onAnimationEnd read it.
     */
    public boolean isOrgImageShow = false;

    /**
     * On phones createView is not called here, so mView and getView stay null until createView is
     * called; the view-based refreshes that check for null then do nothing.
     */
    public CompareOneBundle(Activity activity, JSONObject customer) {
        super(activity);
        mCustomerInfo = customer;
        LayoutInflater inflater = activity.getLayoutInflater();
        if (!WakeLockActivity.isPhone(getActivity())) {
            createView(inflater);
        }

        // The label carries this bundle as its tag, so code that holds only the label view can get
        // the bundle back through getTag.
        mDiagnosisLabel = (LinearLayout) inflater.inflate(R.layout.diagnosis_label, null);
        mDiagnosisLabel.setTag(this);
        TextView name = (TextView) mDiagnosisLabel.findViewById(R.id.name);
        name.setText(getDiagnosisModeName(inflater.getContext()));

        // 폰에서는 진단 항목 아이콘을 리소스 이름으로 찾아서 설정.
        if (WakeLockActivity.isPhone(activity)) {
            ImageView selection = (ImageView) mDiagnosisLabel.findViewById(R.id.selection);
            int runningType = ConnectActivity.getRunningType(getActivity());
            // Running types 1 and 2 pick hair icons; every other value picks skin icons.
            String type = (runningType == 1 || runningType == 2) ? "hair" : "skin";
            // For example, a mode name "Moist" with running type 1 gives "ic_hair_moist_normal".
            String resName = "ic_" + type + "_" + getModeName().toLowerCase() + "_normal";
            // getIdentifier returns 0 when no drawable has that name.
            int resId = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
            Log.v("MOM", "resName : " + resName + ", resId : " + resId);
            selection.setImageResource(resId);
        }
    }

    private View mView = null;
    private int mAnimId = 0;

    /**
     * 진단 선택하는데 사용.
     */
    private LinearLayout mDiagnosisLabel = null;

    /**
     * 앱에서 사용하는 String 과 외부 프로토콜 사용 시 사용하는 String 이 다를 경우 재정의한다.
     */
    public String getJSONKeyDisplayName() {
        return getJSONKeyName();
    }

    abstract public String get3DFileName();

    abstract public String getJSONKeyName();

    public abstract String getModeName();

    public abstract String getMode();

    public abstract ArrayList<String> getDIagFileNames();

    public abstract ArrayList<String> getOrgFileNames();

    /**
     * The returned Method is invoked on this bundle by getCurrentModeLevel with the mode, the
     * result value and the skin type, and its result is cast to Integer.
     */
    protected abstract Method getCurrentModelLevelMethod();

    public abstract String getDiagnosisModeName(Context context);

    /**
     * Copies the file into tarDirectory under its own name and returns parentDirString joined to
     * that name; for example, source "/a/b/x.jpg" with parent "42" returns "42/x.jpg".
     */
    protected String moveToUserFolder(String imageName, File tarDirectory, String parentDirString) {
        File src = new File(imageName);
        File tar = new File(tarDirectory, src.getName());
        Log.v("FI", "source : " + src + ", tar : " + tar);

        Utils.fileCopy(src, tar);
        return parentDirString + "/" + src.getName();
    }

    protected void setExternResultValue(double value) {
        mExternResultValue = value;
    }

    public double getExternResultValue() {
        return mExternResultValue;
    }

    protected void setSelectedIndex(int main, int sub) {
        Log.v("CU", "call setSelected.. main : " + main);
        mSelectedMainIndex = main;
        mSelectedSubIndex = sub;
    }

    /**
     * Builds a new two-element array [main, sub] on each call, so callers can change it without
     * touching the fields.
     */
    public int[] getSelectedIndex() {
        int[] index = new int[2];
        index[0] = mSelectedMainIndex;
        index[1] = mSelectedSubIndex;

        return index;
    }

    /**
     * Returns null while no view exists, for example on a phone before createView.
     */
    public View getPreviewLayout() {
        View view = getView();
        if (view == null) {
            return null;
        }

        return view.findViewById(R.id.diagnosis_start);
    }

    /**
     * Needs an existing view, because getView is used without a null check; the analysis button
     * stays disabled in history mode.
     */
    protected void alwaysUseAnalysis() {
        mUseAlwaysAnalysis = true;
        // 히스토리 모드일 때는 분석 못함.
        View btn = getView().findViewById(R.id.diagnosis_btn);
        btn.setEnabled(!CameraData.getInstance().isHistoryMode());
    }

    protected boolean isAlwaysAnalysis() {
        return mUseAlwaysAnalysis;
    }

    public void setIndex(int index) {
        mTag = index;
    }

    public int getIndex() {
        return mTag;
    }

    /**
     * 저장된 데이터(extra)를 가지고 있는지 여부.
     */
    protected boolean hasExtra() {
        return mHasExtra;
    }

    protected JSONObject getExtra() {
        return mExtras;
    }

    protected JSONObject getCustomerInfo() {
        return mCustomerInfo;
    }

    /**
     * 고객정보를 받아와서 세팅.
     * 
     * @param customerInfo
     */
    public void setCustomerInfo(JSONObject customerInfo) {
        // Stores the new customer and redraws through onAnimationEnd, which does nothing while the
        // view is absent.
        mCustomerInfo = customerInfo;

        Log.v("PR", "call onAnimationEnd, 6");
        onAnimationEnd();
    }

    /**
     * 저장된 데이터 설정 시 사용 하는 값.
     * 
     * @param extra
     * @param diagnosisDate
     */
    protected void setExtra(JSONObject extra, String diagnosisDate) {
        mExtras = extra;

        // The date is stored before any key is parsed, so the date title can still show it if a
        // later key fails.
        setDiagnosisDate(diagnosisDate);

        mHasExtra = true;

        // All steps share one try block, so a missing Result key or a malformed Index skips every
        // later step, including the image copies, while mHasExtra is already true.
        try {
            Log.v("EX", "this : " + this + ", item : " + mExtras.toString(4) + ", mExtras.getInt(Define.JsonKey.RESULT) : " + mExtras.getInt("Result"));
            // Result is required: getInt throws when the key is missing.
            setResultValue(mExtras.getInt("Result"));

            Log.v("EX", "getResultValue : " + getResultValue());
            if (mExtras.has("ExValue")) {
                setExternResultValue(mExtras.getDouble("ExValue"));
            }
            if (mExtras.has("Index")) {
                String indexStr = mExtras.getString("Index");
                // Index holds "main,sub"; for "2,5", main is 2 and sub is 5. A value without a
                // comma throws an index error, which skips the remaining steps.
                String indexSet[] = indexStr.split(",");
                setSelectedIndex(Integer.parseInt(indexSet[0]), Integer.parseInt(indexSet[1]));
            }

            // 원본 이미지 복사.
            if (mExtras.has("ImagePath")) {
                // ImagePath is relative to the customer's image folder; the copy goes to the
                // getOrgFileName temp name, which turns separators into underscores, so "a/b.jpg"
                // becomes TEMP_DIR plus "a_b.jpg".
                Utils.fileCopy(getParentFromExtra() + "/" + mExtras.getString("ImagePath"), getOrgFileName());
            }

            Log.v("EX", "5, getDiagFileName() : " + getDiagFileName() + ", getDiagFileName() : " + getDiagFileName());
            if (mExtras.has("Result_Ext")) {
                // Result_Ext names the analysis image, which is copied the same way to
                // getDiagFileName.
                Utils.fileCopy(getParentFromExtra() + "/" + mExtras.getString("Result_Ext"), getDiagFileName());
            }
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }

    /**
     * Appends user_id directly to USER_IMAGE_DIR with no separator added here, so user_id 42
     * appends "42". Returns null when customer info is null or the lookup throws.
     */
    protected File getParentFromExtra() {
        File f = null;
        try {
            f = new File(Define.USER_IMAGE_DIR() + mCustomerInfo.getInt("user_id"));
            Log.v("EXTR", "parentFile : " + f);
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The first call creates the dialog, and while it exists later calls only replace the message.
     * If show throws, the field stays null and the next call tries again.
     */
    public void showProgress(final String text) {
        if (mProgressDialog == null) {
            if (mProgressDialog == null) {
                try {
                    mProgressDialog = ProgressDialog.show(getActivity(), null, text);
                } catch (Exception e) {
                    Log.e("DIALOG", e.toString(), e);
                }
            }
        } else if (mProgressDialog != null) {
            mProgressDialog.setMessage(text);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The age-changed broadcast redraws only while resumed; a paused bundle picks up the new
        // age in onResume through onAnimationEnd.
        if (isResumed()) {
            Log.v("PR", "call refreshProgress, 3");
            refreshProgress(true, true);
            doResultAnimation();
            refreshRatingBar();
            refreshResultDescription();
        }
    }

    @Override
    public String[] registBroadcastList() {
        // Only the age-changed action is registered, so onReceive does not check the intent's
        // action.
        return new String[] { "ACTION_AGE_CHANGED" };
    }

    @Override
    public KeyListener getKeyListener() {
        // Created once; every path of onKey returns false, whether or not CameraData reports the
        // result view, so each key is left to other handlers.
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {
                @Override
                public boolean onKey(KEY_ID id, KEY_STATE state) {
                    Log.v("KEY", "onKey bundle, CameraData.getInstance().isResultView() : " + CameraData.getInstance().isResultView());

                    if (CameraData.getInstance().isResultView() == true) {
                        return false;
                    }

                    switch (id) {
                        default:
                            break;
                    }

                    return false;
                }
            };
        }
        return mKeyListener;
    }

    public void hideProgress() {
        Log.v("MO", "call hideProgress");
        // Does nothing when no dialog exists; clearing the field lets showProgress create a fresh
        // dialog next time.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void refreshTitle() {
        View view = getView();

        if (view != null) {
            TextView label = (TextView) view.findViewById(R.id.diagnosis_state);

            Log.v("REVIEW", "lavel : " + label.getText().toString());
            // 촬영 이미지 or 측정 이미지
            Log.v("EX", "RefreshTitle, getResultValue() : " + getResultValue() + ", isOrg : " + isOrgImageShow);

            // A result of 0 or below counts as no measurement and shows the None text; a positive
            // result names whichever image is on screen.
            if (getResultValue() > 0) {
                if (this.isOrgImageShow == true) {
                    label.setText(getString(R.string.TakenImage));
                } else {
                    label.setText(getString(R.string.DiagnosisImage));
                }
            } else {
                label.setText(R.string.None);
            }
        }
    }

    /**
     * Sets up camera_image as a WebView that shows an image stream page, and always returns false.
     * Does nothing when the view is missing or camera_image is not a WebView.
     */
    public boolean onPreviewWebview() {
        View view = getView();
        if (view != null) {
            view = view.findViewById(R.id.camera_image);
            if (view instanceof WebView) {
                WebView webView = (WebView) view;

                WebSettings mWebSettings = webView.getSettings();
                mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                mWebSettings.setJavaScriptEnabled(true);
                mWebSettings.setLoadsImagesAutomatically(true);
                mWebSettings.setLoadWithOverviewMode(true);
                
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every navigation is loaded in this same WebView, and returning true
                        // stops the default handling.
                        view.loadUrl(url);
                        return true;
                    }
                    
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.v("FF", "onPageFinished");
                        super.onPageFinished(view, url);
                        
                        // The cover hides the view while a page loads and is removed once loading
                        // ends.
                        getView().findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
                    }
                    
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.v("FF", "onPageStarted");
                        super.onPageStarted(view, url, favicon);
                        
                        getView().findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                    }
                });

                // The page's img has a relative source, which resolves against this base URL built
                // from Define.DOMAIN on port 8080.
                String url = "https://" + Define.DOMAIN + ":8080";
                String data = "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>";

                webView.loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
            }
        }

        return false;
    }
    
    /**
     * The flag is set first because refreshTitle reads it.
     */
    protected void showOrgImage() {
        isOrgImageShow = true;
        // Passing isDiagnosised makes the button offer the analysis photo only when both the
        // analysis and the original image files exist.
        refreshImageToggleBtn(isDiagnosised());
        refreshTitle();
        refreshCaptureImage(getView(), getOrgFileName());
    }

    protected void showDiagImage() {
        isOrgImageShow = false;
        // While the analysis image is shown, the button always offers the taken photo.
        refreshImageToggleBtn(false);
        refreshTitle();
        refreshCaptureImage(getView(), getDiagFileName());
    }

    protected void refreshCaptureImage(View parent) {
        refreshCaptureImage(parent, (Bitmap) null);
    }

    /**
     * A non-null bitmap replaces the placeholder background. A null bitmap shows an empty image in
     * history mode, or the live background otherwise.
     */
    protected void refreshCaptureImage(View parent, Bitmap bitmap) {
        ImageView photo = (ImageView) parent.findViewById(R.id.captured_image);
        View bg = parent.findViewById(R.id.bg_image);

        if (bitmap != null) {
            if (photo != null) {
                photo.setImageBitmap(bitmap);
                photo.setBackgroundColor(Color.GRAY);
                photo.setVisibility(View.VISIBLE);
            }
            if (bg != null) {
                bg.setVisibility(View.INVISIBLE);
            }
        } else { // 보여줄 이미지가 없을 때.
            if (CameraData.getInstance().isHistoryMode()) { // History 모드일 경우 Empty 처리.
                photo.setImageResource(R.drawable.empty_img);
                photo.setVisibility(View.VISIBLE);
            } else { // 실시간 모드에서는 bg 를 보여준다.
                if (photo != null)
                    photo.setVisibility(View.GONE);
                if (bg != null) {
                    Log.v("SE", "visible here? 1");
                    bg.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Decodes only a file that exists; a null name or a missing file goes to the null-bitmap case.
     */
    protected void refreshCaptureImage(View parent, String captureFileName) {
        File file = null; // 없을 경우 null 넣어줌.
        if (captureFileName != null) {
            file = new File(captureFileName);
        }

        refreshCaptureImage(parent, (file != null && file.exists() ? Utils.decodeFile(captureFileName) : null));
    }

    public View getView() {
        return mView;
    }

    /**
     * Inflates only once; later calls return the same view, so initView and the title text run
     * only on the first call.
     */
    public View createView(LayoutInflater inflater) {
        if (mView == null) {
            int id = getLayout();
            Log.v("CM", "id : " + id + ", name : " + getActivity().getResources().getResourceName(id));
            mView = inflater.inflate(getLayout(), null);
            initView(mView);

            TextView title = (TextView) mView.findViewById(R.id.diagnosis_state);
            if (title != null) {
                StringBuilder sb = new StringBuilder();
                // The title is the diagnosis title, a space, then the MeasurePoint string.
                sb.append(getDiagnosisTitle(inflater.getContext())).append(" ").append(inflater.getContext().getString(R.string.MeasurePoint));
                title.setText(sb.toString());
            }
        }

        return mView;
    }

    protected int getLayout() {
        return R.layout.compare_one_layout;
    }

    /**
     * The parameter is reassigned to the captured image. Tapping that image switches between the
     * original and the analysis image, and the tap is ignored while Utils reports it is waiting
     * for the camera resolution.
     */
    protected void initView(View view) {
        view = view.findViewById(R.id.captured_image);

        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNowWaitingCamResolution()) {
                        return;
                    }

                    if (isOrgImageShow) {
                        showDiagImage();
                    } else {
                        showOrgImage();
                    }
                }
            });
        }
    }

    public void setAnimation(int id) {
        mAnimId = id;
    }

    /**
     * An id of zero or below means no animation; mView is used directly, so on a phone this must
     * follow createView.
     */
    public void startAnim() {
        if (mAnimId > 0) {
            Animation anim = onCreateAnimation(mAnimId);

            View view = mView;
            view.setAnimation(anim);
            anim.start();
        }
    }

    public Animation onCreateAnimation(int id) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), id);
        // The preview is marked visible while the animation runs and hidden when it ends; the
        // redraw through onAnimationEnd follows.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("TEST", "Animation started.");
                CameraData.getInstance().setPreviewVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("TEST", "Animation repeating.");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CameraData.getInstance().setPreviewVisible(false);

                Log.v("PR", "call onAnimationEnd, 4");
                CompareOneBundle.this.onAnimationEnd();
            }
        });

        return anim;
    }

    protected void setDiagnosisDate(String date) {
        mDiagnosisDate = date;
    }

    protected String getDiagnosisDate() {
        return mDiagnosisDate;
    }

    /**
     * 측정 날짜를 " " 기준으로 split 해서 제목 부분에 보여준다.
     */
    protected void decodeAnalysisBottomTitle() {
        if(getView() == null) {
            return;
        }
        
        try {
            TextView title = (TextView) getView().findViewById(R.id.diagnosis_result_title);
            // A date with no space is shown whole; a null date throws, and the exception is only
            // logged, leaving the previous text.
            title.setText(getDiagnosisDate().split(" ")[0]);
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }

    /**
     * 분석 끝난 후 결과에 따른 처리 및 기존 데이터를 화면에 표시해주기 위한 함수
     */
    public void onAnimationEnd() {
        Log.v("PER", "onAnimationEnd, this : " + this);
        View view = getView();
        if (view == null) {
            return;
        }

        // Text and bars are redrawn first, then the image for the current toggle state.
        refreshTitle();
        decodeAnalysisBottomTitle();
        doResultAnimation();
        refreshRatingBar();
        refreshResultDescription();

        Log.v("PR", "call refreshProgress, 2");
        refreshProgress(true, true);

        // With an original image the current toggle state is applied again. Without one, only
        // history mode shows the empty placeholder, and the live view is left as it is.
        if (isOrgImageExist()) {
            if (isOrgImageShow == true) {
                showOrgImage();
            } else {
                showDiagImage();
            }
        } else {
            if (CameraData.getInstance().isHistoryMode()) {
                refreshCaptureImage(getView());
            }
        }

        Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
        // 이미지 비교 버튼.
        if (CameraData.getInstance().isHistoryMode()) {
            Log.v("BUNDLE", "getExtra : " + getExtra());
            if (getExtra() != null) { // 분석 결과 데이터가 있으면 비교 버튼이 가능하도록.
                view = getView().findViewById(R.id.compare_btn);
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Sets the sub-title before onAnimationEnd, which sets it again through refreshRatingBar.
        if (getView() != null) {
            decodeAnalysisBottomTitle();
            TextView resultSubTitle = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
            resultSubTitle.setText(getResultTitle());

            onAnimationEnd();
        }

        if (mView == null) {
            return;
        }
        TextView ratingText = null;
        ratingText = (TextView) mView.findViewById(R.id.diagnosis_result_sub_title);
        if (ratingText != null) {
            ratingText.setSelected(true);
        }
        
        // The result line is marked selected only when it already has text.
        ratingText = (TextView) mView.findViewById(R.id.diagnosis_result_sub_result);
        if (ratingText != null && ratingText.getText().length() > 0) {
            ratingText.setSelected(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs the same redraw as onReceive, but without the resumed check.
     */
    public void refreshAgeSkinType() {
        refreshProgress(true, true);
        doResultAnimation();
        refreshRatingBar();
        refreshResultDescription();
    }

    /**
     * isAnimation goes to both bars. refreshStandard decides whether the average bar is recomputed
     * from the mode's standard value for the current age and skin type; the result bar is always
     * set to getResultValue.
     */
    public void refreshProgress(boolean isAnimation, boolean refreshStandard) {
        Log.v("PR", "call refreshProgress, this : " + this);

        if (getView() == null) {
            return;
        }

        if(refreshStandard) {
            AramProgress progress = ((AramProgress) getView().findViewById(R.id.progress_ave));
            progress.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), isAnimation);
        }
        AramProgress progress = ((AramProgress) getView().findViewById(R.id.progress_value));
        progress.setProgress(getResultValue(), isAnimation);
    }

    /**
     * The label follows the argument, but the enabled state depends only on whether the analysis
     * file exists.
     */
    protected void refreshImageToggleBtn(final boolean isDiagnosisImageShow) {
        TextView toggleBtn = (TextView) getView().findViewById(R.id.toggle_img_btn);
        if (toggleBtn != null) {
            if (isDiagnosisImageShow) {
                toggleBtn.setText(getString(R.string.ShowDiagnosisPhoto));
            } else {
                toggleBtn.setText(getString(R.string.ShowTakenPhoto));
            }
        }

        // 분석 이미지 파일이 존재하는 경우만 enable.
        String diagnosisImage = getDiagFileName();
        if (diagnosisImage != null && toggleBtn != null) {
            if (new File(diagnosisImage).exists()) {
                toggleBtn.setEnabled(true);
            } else {
                toggleBtn.setEnabled(false);
            }
        } else if (toggleBtn != null) {
            toggleBtn.setEnabled(false);
        }
    }

    /**
     * The lens type is parsed from getLenseType, which returns "100" unless overridden; an
     * override must return digits, or parseInt throws.
     */
    protected String getResultTitle() {
        return new ResultStringUtil(CompareOneBundle.this.getActivity()).getResultTitle(getMode(), getResultValue(),
                Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    protected String getResultStringByStar(int star) {
        return new ResultStringUtil(CompareOneBundle.this.getActivity()).getResultBody(getMode(), getResultValue(),
                Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    public String getLenseType() {
        return "100";
    }

    protected void refreshRatingBar() {
        TextView ratingText = null;
        ratingText = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
        Log.v("RT", "this : " + this + ", getResultTitle() : " + getResultTitle() + ", ratingText : " + ratingText);
        ratingText.setText(getResultTitle());
    }

    /**
     * Returns -1 when the reflective call fails, including a null Method or a result that is not
     * an Integer.
     */
    protected int getCurrentModeLevel() {
        Method m = getCurrentModelLevelMethod();

        try {
            return (Integer) m.invoke(this, getMode(), getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }

        return -1;
    }

    protected void refreshResultDescription() {
        if (getView() == null) {
            return;
        }
        
        try {
            TextView desc = (TextView) getView().findViewById(R.id.diagnosis_result_text);
            // The level from the reflective method picks the description; any exception here is
            // printed and leaves the old text.
            int currentLevel = getCurrentModeLevel();
            String resultText = getResultStringByStar(currentLevel);
            Log.v("KK", "level : " + currentLevel + ", result : " + resultText);
            desc.setText(resultText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 진단 정보를 선택하기 위해서 필요한 뷰 반환
     */
    public LinearLayout getDiagnosisLabel() {
        return mDiagnosisLabel;
    }

    public String getDiagnosisTitle(Context context) {
        return getDiagnosisModeName(context);
    }

    protected Dialog getDiagnosisDialog() {
        return null;
    }

    public void doResultAnimation() {
        View view = getView();

        getResultValue();
        if (view != null) {
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.diagnosis_result_star);
            if (ratingBar != null) {
                // The stars equal the level from getCurrentModeLevel, so a failed lookup passes
                // -1.
                ratingBar.setRating(getCurrentModeLevel());
            }
        }
    }

    /**
     * Groups star counts: 1 and 2 give 0, 3 gives 1, 4 and 5 give 2; any other count, such as 0,
     * gives -1.
     */
    public int getResultIntByStar(int starCount) {
        switch (starCount) {
        case 1:
        case 2:
            return 0;
        case 3:
            return 1;
        case 4:
        case 5:
            return 2;
        }
        return -1;
    }

    private int mResultValue = 0; // 결과 값 저장용.

    /**
     * Final, so subclasses cannot change how the Result value from setExtra is stored.
     */
    protected final void setResultValue(int value) {
        mResultValue = value;
    }

    protected int getResultValue() {
        return mResultValue;
    }

    /**
     * Builds the temp path from ImagePath with separators turned into underscores, so "7/a.jpg"
     * gives TEMP_DIR plus "7_a.jpg"; returns null when the key is missing.
     */
    public String getOrgFileName() {
        try {
            return Define.TEMP_DIR() + mExtras.getString("ImagePath").replace(File.separator, "_");
        } catch (JSONException e) {
            Log.e("FILE", e.toString(), e);
        }
        return null;
    }

    /**
     * 분석 결과가 있는 경우 반환.
     */
    public String getDiagFileName() {
        try {
            return Define.TEMP_DIR() + mExtras.getString("Result_Ext").replace(File.separator, "_");
        } catch (JSONException e) {
            Log.e("FILE", e.toString(), e);
        }
        return null;
    }

    /**
     * True only when the analysis file exists and the original image exists as well.
     */
    public boolean isDiagnosised() {
        String diagFileName = getDiagFileName();
        return diagFileName != null && new File(diagFileName).exists() && isOrgImageExist();
    }

    /**
     * 원본 이미지 파일이 존재하는지 여부.
     */
    public boolean isOrgImageExist() {
        // A null name makes the File constructor throw; the exception is caught, so the result is
        // false.
        try {
            File f = new File(getOrgFileName());
            if (f.exists()) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Hands this session to the e-mail report, which reads a session from SharedData and from the
     * temp files named by mode, where a diagnosis bundle leaves its own.
     */
    public void putReportData() {
        // Values are stored under the mode and images under the mode name; the index pair is
        // stored as the "main,sub" text.
        SharedData.getInstance().setResultValue(getMode(), getResultValue());
        SharedData.getInstance().setExternResultValue(getMode(), getExternResultValue());
        SharedData.getInstance().setSelectedIndex(getMode(), mSelectedMainIndex + "," + mSelectedSubIndex);
        // Each copy is skipped when its source is missing, and the analysis copy also requires the
        // original image.
        if (isOrgImageExist())
            Utils.fileCopy(getOrgFileName(), Define.getOrgFile(getModeName()));
        if (isDiagnosised() && getDiagFileName() != null)
            Utils.fileCopy(getDiagFileName(), Define.getDiagFile(getModeName()));
    }

    /**
     * 성별이 갱신될 경우, 화면을 refresh해서 다시 그려줘야 하기 때문에.
     */
    public void refreshGender() {
        Log.v("PR", "call refreshProgress, 5");
        // Redraws both bars before calling notifyDiagnosis.
        refreshProgress(true, true);

        notifyDiagnosis();
    }

}
