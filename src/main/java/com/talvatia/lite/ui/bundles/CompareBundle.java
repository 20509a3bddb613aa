/*
 * Shows two stored analysis results of the same mode side by side, each in a CompareOneBundle
 * half. The constructor picks the halves' class from the left result's "Name" via reflection,
 * builds left and right with the same constructor, and hands each its result JSON and time string.
 * Lifecycle, refresh and animation calls on this Frag then fan out to both halves, and most of
 * them return early while mView is null. mView comes only from createView, which the constructor
 * calls unless the device is a phone. The constructor also builds a separate diagnosis label view,
 * and the image code reads history-mode and preview flags from the CameraData singleton.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talvatia.lite.ui.bundles.lens100.AcneCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.MelaninCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.MoistureCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.PoreCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.SebumCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.SensitivityCompareBundle;
import com.talvatia.lite.ui.bundles.lens100.WrinkleCompareBundle;
import com.talvatia.lite.ui.bundles.lens202.DensityCompareBundle;
import com.talvatia.lite.ui.bundles.lens202.ExposureOfScalpsVesselCompareBundle;
import com.talvatia.lite.ui.bundles.lens202.KeratinOfScalpCompareBundle;
import com.talvatia.lite.ui.bundles.lens202.ScalpStatusCompareBundle;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.lang.reflect.Constructor;

import org.json.JSONObject;

// 피부, 모발 전체 분석 비교
public class CompareBundle extends Frag {

    /**
     * Created by the first showProgress and cleared by hideProgress, so at most one dialog is held
     * at a time.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Set only through alwaysUseAnalysis and read by isAlwaysAnalysis.
     */
    private boolean mUseAlwaysAnalysis = false;
    /**
     * Position index stored by setIndex and returned by getIndex; nothing else here reads it.
     */
    private int mTag = 0;
    /**
     * Starts true and is never reassigned here, so hasExtra always reports true.
     */
    private boolean mHasExtra = true;
    private JSONObject mCustomerInfo = null;
    /**
     * Both halves share one class and the same customer info. The left one also supplies the mode
     * names.
     */
    private CompareOneBundle mLeft = null;
    private CompareOneBundle mRight = null;
    private KeyListener mKeyListener = null;
    public boolean isOrgImageShow = false;
    /**
     * Null until createView runs. The null check in several methods turns them into no-ops before
     * that.
     */
    private View mView = null;
    /**
     * 0 means no animation; startAnim runs only for a positive resource id.
     */
    private int mAnimId = 0;
    // 진단명
    private LinearLayout mDiagnosisLabel = null;

    /**
     * left and right are result JSON objects, and the left one's "Name" selects the half type.
     * leftTime and rightTime go to the matching half.
     */
    public CompareBundle(Activity activity, JSONObject customerInfo, JSONObject left,
            JSONObject right, String leftTime, String rightTime) {
        super(activity);
        mCustomerInfo = customerInfo;
        // 클래스의 인스턴스를 만들 때 필요한 생성자를 가져옴
        Constructor constructor = null;
        try {
            // getString throws when "Name" is absent; the catch below logs this and leaves
            // constructor null. Only the left name is read, and the right half is built with the
            // same class whatever its own name is.
            String modeName = left.getString("Name");
            Log.v("EX", "name : " + modeName);
            Log.v("EX", "left : " + left.toString(4));

            Class clazz = null;
            // A name with no match leaves clazz null, and no half is built.
            if ("Hydration".equals(modeName)) {
                clazz = MoistureCompareBundle.class;
            } else if ("Sebum".equals(modeName)) {
                clazz = SebumCompareBundle.class;
            } else if ("Pore".equals(modeName)) {
                clazz = PoreCompareBundle.class;
            } else if ("Melanin".equals(modeName)) {
                clazz = MelaninCompareBundle.class;
            } else if ("Wrinkle".equals(modeName)) {
                clazz = WrinkleCompareBundle.class;
            } else if ("Sensitivity".equals(modeName)) {
                clazz = SensitivityCompareBundle.class;
            } else if ("Acne".equals(modeName)) {
                clazz = AcneCompareBundle.class;
            } else if ("HairLoss".equals(modeName)) {
                clazz = HairLossCompareBundle.class;
            } else if ("HairDensity".equals(modeName)) {
                clazz = DensityCompareBundle.class;
            } else if ("ScalpStatus".equals(modeName)) {
                clazz = ScalpStatusCompareBundle.class;
            } else if ("KeratinOfScalp".equals(modeName)) {
                clazz = KeratinOfScalpCompareBundle.class;
            } else if ("ExposureOfScalp".equals(modeName)) {
                clazz = ExposureOfScalpsVesselCompareBundle.class;
            } else if ("HairPoreStatus".equals(modeName)) {
                clazz = HairPoreCompareBundle.class;
            } else if ("HairThickness".equals(modeName)) {
                clazz = ThicknessCompareBundle.class;
            } else if ("Cuticle".equals(modeName)) {
                clazz = CuticleCompareBundle.class;
            }

            if(clazz != null) {
                // The chosen class needs a public constructor taking (Activity, JSONObject).
                constructor = clazz
                        .getConstructor(Activity.class, JSONObject.class);
            }
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }

        if (constructor != null) {
            try {

                // Both halves receive the same customerInfo. A failure in newInstance or setExtra
                // is logged and leaves any half not yet assigned null.
                mLeft = (CompareOneBundle) constructor.newInstance(getActivity(), customerInfo);
                mLeft.setExtra(left, leftTime);

                mRight = (CompareOneBundle) constructor.newInstance(getActivity(), customerInfo);
                mRight.setExtra(right, rightTime);

            } catch (Exception e) {
                Log.e("EX", e.toString(), e);
            }
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        // On phones the view is not built here, so the view-guarded methods stay no-ops until
        // createView is called.
        if (!WakeLockActivity.isPhone(getActivity())) {
            createView(inflater);
        }

        // The label is inflated without a parent, and its tag points back to this bundle. Its text
        // comes from the left half, so the class lookup above must have produced mLeft.
        mDiagnosisLabel = (LinearLayout) inflater.inflate(R.layout.diagnosis_label, null);
        mDiagnosisLabel.setTag(this);
        ((TextView) mDiagnosisLabel.findViewById(R.id.name))
                .setText(mLeft.getDiagnosisModeName(inflater.getContext()));

        if(WakeLockActivity.isPhone(activity)) {
            ImageView iconView = (ImageView) mDiagnosisLabel.findViewById(R.id.selection);
            // Running types 1 and 2 pick the hair icon set; any other value picks skin.
            int nSelType = ConnectActivity.getRunningType(getActivity());
            String category;
            switch (nSelType) {
                case 1:
                case 2:
                    category = "hair";
                    break;
                default:
                    category = "skin";
                    break;
            }
            // Example: skin category and a left mode name of "Pore" build "ic_skin_pore_normal",
            // with the mode name lower-cased. getIdentifier returns 0 when no drawable of that
            // name exists.
            String resName = "ic_"+category+"_"+mLeft.getModeName().toLowerCase()+"_"+"normal";
            int iconId = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
            Log.v("MOM", "resName : "+resName+", resId : "+iconId);
            iconView.setImageResource(iconId);
        }
    }

    protected void alwaysUseAnalysis() {
        mUseAlwaysAnalysis = true;
    }

    public String getModeName() {
        return mLeft.getModeName();
    }

    protected boolean isAlwaysAnalysis() {
        return mUseAlwaysAnalysis;
    }

    public void setIndex(int tag) {
        mTag = tag;
    }

    public int getIndex() {
        return mTag;
    }

    protected boolean hasExtra() {
        return mHasExtra;
    }

    public boolean isOrgImageExist() {
        return true;
    }

    protected JSONObject getCustomerInfo() {
        return mCustomerInfo;
    }

    /**
     * Replaces the stored info and re-runs onAnimationEnd, so both halves refresh at once when the
     * view exists.
     */
    public void setCustomerInfo(JSONObject customerInfo) {
        mCustomerInfo = customerInfo;
        Log.v("PR", "call onAnimationEnd, 6");
        onAnimationEnd();
    }

    /**
     * Appends user_id straight onto the directory string with no separator added. Returns null
     * when customer info is null or lacks an int user_id, because the exception is caught.
     */
    protected File getParentFromExtra() {
        try {
            String userDir = Define.USER_IMAGE_DIR();
            File file = new File(userDir + mCustomerInfo.getInt("user_id"));
            Log.v("EXTR", "parentFile : " + file);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first call shows a new dialog, and later calls only change its message until
     * hideProgress clears it. If show throws, the field stays null and the next call tries again.
     */
    public void showProgress(final String message) {
        if (mProgressDialog == null) {
            if (mProgressDialog == null) {
                try {
                    mProgressDialog = ProgressDialog.show(getActivity(), null,
                            message);
                } catch (Exception e) {
                    Log.e("DIALOG", e.toString(), e);
                }
            }
        } else if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Age-change broadcasts, registered below, redo the four refresh steps only while this
        // Frag is resumed. refreshAgeSkinType runs the same steps without that check.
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
        return new String[]{"ACTION_AGE_CHANGED"};
    }

    @Override
    public KeyListener getKeyListener() {
        // Built once and then reused. Every path returns false, so no key is reported as handled,
        // and the switch cases do nothing.
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {
                @Override
                public boolean onKey(KEY_ID keyId, KEY_STATE state) {
                    Log.v("KEY", "onKey bundle, CameraData.getInstance().isResultView() : "
                            + CameraData.getInstance().isResultView());
                    if (CameraData.getInstance().isResultView()) {
                        return false;
                    }
                    switch (keyId) {
                        case KEY_ID_MENU_CAMERA:
                        case KEY_ID_MENU_MODE:
                        case KEY_ID_MENU_DOWN:
                        case KEY_ID_MENU_UP:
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
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void refreshTitle() {
        // Skips both halves until the view exists.
        if (getView() == null) {
            return;
        }
        mLeft.refreshTitle();
        mRight.refreshTitle();
    }

    protected void refreshCaptureImage(View infoView) {
        // A null bitmap sends the call to the no-image branch below.
        refreshCaptureImage(infoView, (Bitmap) null);
    }

    protected void refreshCaptureImage(View infoView, String filePath) {
        File file = null;
        // A null path or a file that does not exist also yields a null bitmap.
        if (filePath != null) {
            file = new File(filePath);
        }

        refreshCaptureImage(infoView,
                file != null && file.exists() ? Utils.decodeFile(filePath) : null);
    }

    protected void refreshCaptureImage(View infoView, Bitmap bm) {
        ImageView capturedImage = (ImageView) infoView.findViewById(R.id.captured_image);
        ImageView captureGuide = (ImageView) infoView.findViewById(R.id.zone_capture_image);

        View bgImg = infoView.findViewById(R.id.bg_image);
        Log.v("CAP", "CameraData.getInstance().isHistoryMode() : "
                + CameraData.getInstance().isHistoryMode() +
                ", captureGuide : " + captureGuide + ", this : " + this);

        // The capture guide is hidden in history mode whether or not an image is present.
        if (CameraData.getInstance().isHistoryMode()) {
            captureGuide.setVisibility(View.GONE);
        } else {
            captureGuide.setVisibility(View.VISIBLE);
        }

        // With a bitmap, the image is shown on gray, the background image is hidden and the guide
        // switches to the refresh icon.
        if (bm != null) {

            if (capturedImage != null) {
                capturedImage.setImageBitmap(bm);
                capturedImage.setBackgroundColor(Color.GRAY);
                capturedImage.setVisibility(View.VISIBLE);
            }
            if (bgImg != null) {
                bgImg.setVisibility(View.INVISIBLE);
            }
            if (captureGuide != null) {
                captureGuide.setImageResource(R.drawable.ic_refresh);
            }
        } else {
            // Without a bitmap, history mode shows the empty placeholder. Live mode hides the
            // image, shows the background and sets the guide to the camera preview icon.
            if (CameraData.getInstance().isHistoryMode()) {
                capturedImage.setImageResource(R.drawable.empty_img);
                capturedImage.setVisibility(View.VISIBLE);
            } else {
                if (capturedImage != null) {
                    capturedImage.setVisibility(View.GONE);
                }
                if (bgImg != null) {
                    Log.v("SE", "visible here? 1");
                    bgImg.setVisibility(View.VISIBLE);
                }
                if (captureGuide != null) {
                    captureGuide.setImageResource(R.drawable.ic_camera_preview);
                }
            }
        }
    }

    public View getView() {
        return mView;
    }

    /**
     * Builds the view once, and repeated calls return the same mView. Both halves get width 0 and
     * weight 1 in layout_container, so they split its width equally. The right half also gets a
     * left margin of 10 passed through Utils.getDipFromPx.
     */
    public View createView(LayoutInflater inflater) {
        if (mView == null) {
            View view = inflater.inflate(getLayout(), null);
            mView = view;
            initView(view);

            mLeft.createView(inflater);
            mRight.createView(inflater);

            LinearLayout leftParent = (LinearLayout) mView
                    .findViewById(R.id.layout_container);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            mLeft.getView().setLayoutParams(params);
            leftParent.addView(mLeft.getView());

            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.leftMargin = (int) Utils.getDipFromPx(getActivity(), 10);
            mRight.getView().setLayoutParams(params);
            leftParent.addView(mRight.getView());
        }

        return mView;

    }

    public void setAnimation(int id) {
        mAnimId = id;
    }

    public void startAnim() {
        // mView must already exist, because the animation is attached to it.
        if (mAnimId > 0) {
            Animation anim = onCreateAnimation(mAnimId);
            mView.setAnimation(anim);
            anim.start();
        }
    }

    public Animation onCreateAnimation(int id) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), id);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                Log.d("TEST", "Animation started.");

                // Preview visibility is raised while the animation runs and cleared when it ends.
                CameraData.getInstance().setPreviewVisible(true);
            }

            public void onAnimationRepeat(Animation animation) {
                Log.d("TEST", "Animation repeating.");
            }

            public void onAnimationEnd(Animation animation) {
                CameraData.getInstance().setPreviewVisible(false);
                Log.v("PR", "call onAnimationEnd, 4");
                // Ending the animation refreshes both halves through the bundle-level
                // onAnimationEnd.
                CompareBundle.this.onAnimationEnd();
            }
        });
        return anim;
    }

    public void onAnimationEnd() {
        Log.v("PER", "onAnimationEnd, this : " + this);
        if (getView() == null) {
            return;
        }
        mLeft.onAnimationEnd();
        mRight.onAnimationEnd();
    }

    /** Hands the right session (else the left) to the e-mail report. */
    public void putReportData(boolean right) {
        (right ? mRight : mLeft).putReportData();
    }

    /**
     * Forwards to the halves only once the view exists.
     */
    public void onResume() {
        super.onResume();
        if (getView() == null) {
            return;
        }
        mLeft.onResume();
        mRight.onResume();
    }

    /**
     * Forwards without a view check, so both halves must exist even before createView.
     */
    public void onPause() {
        super.onPause();

        mLeft.onPause();
        mRight.onPause();
    }

    /**
     * The order is progress bars with animation and averages, then the result animation, the
     * rating bar and finally the description.
     */
    public void refreshAgeSkinType() {
        refreshProgress(true, true);
        doResultAnimation();
        refreshRatingBar();
        refreshResultDescription();
    }

    public void refreshProgress(boolean bAni, boolean bRefreshAve) {
        Log.v("PR", "call refreshProgress, this : " + this);
        if (getView() == null) {
            return;
        }
        mLeft.refreshProgress(bAni, bRefreshAve);
        mRight.refreshProgress(bAni, bRefreshAve);
    }

    /**
     * Unlike refreshProgress and refreshResultDescription, this forwards to both halves without a
     * view check.
     */
    protected void refreshRatingBar() {
        getView();
        mLeft.refreshRatingBar();
        mRight.refreshRatingBar();
    }

    protected void refreshResultDescription() {
        if (getView() == null) {
            return;
        }
        mLeft.refreshResultDescription();
        mRight.refreshResultDescription();
    }

    /**
     * Inflated by createView, this layout must contain layout_container for the two halves.
     */
    protected int getLayout() {
        return R.layout.diagnosis_compare_fragment;
    }

    protected void initView(View view) {

    }


    /**
     * Constant answers: a comparison always counts as diagnosed, and getDiagnosisDialog offers no
     * dialog.
     */
    public boolean isDiagnosised() {
        return true;
    }

    protected Dialog getDiagnosisDialog() {
        return null;
    }

    public LinearLayout getDiagnosisLabel() {
        return mDiagnosisLabel;
    }

    /**
     * Forwards to both halves without a view check.
     */
    public void doResultAnimation() {
        mLeft.doResultAnimation();
        mRight.doResultAnimation();
    }

    /**
     * Refreshes progress with animation and averages, then calls notifyDiagnosis from the Frag
     * base.
     */
    public void refreshGender() {
        Log.v("PR", "call refreshProgress, 5");
        refreshProgress(true, true);

        notifyDiagnosis();
    }

    /**
     * Delegates to the left half, like getModeName.
     */
    public String getDiagnosisModeName(Context context) {
        return mLeft.getDiagnosisModeName(context);
    }
}
