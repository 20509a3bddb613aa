/*
 * Runs one skin or hair measurement page: subclasses supply the file paths, mode keys, result
 * storage and analysis task, and this base class wires the camera preview, capture, analysis and
 * result display around them. A capture reaches the bundle through the CameraListener that
 * setListener installs. onShot stores a 640x480 original image. runDiagnosis then hands the
 * AsyncTask from getDiagnosisTask to executeDiagnosisTask, and its completion callback stores the
 * result and redraws the stars, progress bars, texts and buttons. Extern values and selected
 * indexes are kept in the SharedData singleton keyed by getMode(), while preview visibility,
 * history mode and the camera instance come from CameraData. getSavedJSON and setExtras turn a
 * result into a JSON record and back, and the inner Model, Models and CompareAnalysisView classes
 * build a dialog comparing the original image with reference drawables.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.WakeLockActivity;
import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.Frag;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.lens100.MoistureBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.MjpegView;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract base for a single measurement mode; most page behaviour is fixed here and only file
 * names, mode identity, result storage, LED level, guide image and the analysis task vary per
 * subclass.
 */
public abstract class DiagnosisBundle extends Frag {

    /**
     * At most one progress dialog is held: showProgress creates it once and then only updates its
     * message, and hideProgress dismisses it and clears this field.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Set only by alwaysUseAnalysis; when true, refreshDiagnosisBtn, onPreviewReady and the
     * analysis button handler allow analysis even though a diagnosis already exists.
     */
    private boolean mUseAlwaysAnalysis = false;

    /**
     * Position index stored by setIndex and returned by getIndex; nothing else in this class reads
     * it.
     */
    private int mTag = 0;

    /**
     * Set to true together with mExtras in setExtra; in history mode refreshTitle shows the dated
     * label only when it is true.
     */
    private boolean mHasExtra = false;
    private JSONObject mExtras = null;

    /**
     * Customer record passed in by the creator; getParentFromExtra reads its "user_id" to locate
     * the customer's image folder.
     */
    private JSONObject mCustomerInfo = null;

    /**
     * Only the part before the first space is shown by refreshTitle, so a value "A B" is displayed
     * as "A".
     */
    protected String mDiagnosisDate = null;

    /**
     * Built lazily by getKeyListener and then reused, so repeated calls return the same listener
     * instance.
     */
    private KeyListener mKeyListener = null;

    /**
     * True while the captured original is shown and false while the analysed image is shown;
     * showOrgImage and showDiagImage set it, and refreshTitle, stopPreview and onAnimationEnd read
     * it to pick the label and the image.
     */
    public boolean isOrgImageShow = false;

    /**
     * Page view inflated once by createView; the constructor skips createView on phones, so this
     * stays null there until createView is called, and many methods return early on null.
     */
    private View mView = null;
    /**
     * Remembers that a camera key, tap or button arrived without a WIFI or USB connection and a
     * ping was started; the WIFI branch of onConnection starts the preview and clears it.
     */
    private boolean isCameraPreviewRequest = false;
    /**
     * Animation resource id for startAnim; the default 0 makes startAnim do nothing.
     */
    private int mAnimId = 0;

    /**
     * Mode label view; it is tagged with this bundle so whoever receives the label can get back to
     * the bundle.
     */
    private LinearLayout mDiagnosisLabel = null;

    /**
     * Builds the page view only off phones, but always builds the label; on phones the label also
     * gets a drawable picked by running type and mode name.
     */
    public DiagnosisBundle(Activity activity, JSONObject customerInfo) {
        super(activity);
        mCustomerInfo = customerInfo;

        LayoutInflater inflater = activity.getLayoutInflater();
        if(!WakeLockActivity.isPhone(getActivity())) {
            createView(inflater);
        }

        mDiagnosisLabel = (LinearLayout) inflater.inflate(R.layout.diagnosis_label, null);
        mDiagnosisLabel.setTag(this);

        TextView diagnosisMode = (TextView) mDiagnosisLabel.findViewById(R.id.name);
        diagnosisMode.setText(getDiagnosisModeName(inflater.getContext()));

        // Drawable name is "ic_" plus "hair" for running type 1 or 2 and "skin" otherwise, plus
        // "_" + lowercase mode name + "_normal"; e.g. type 0 and mode name "Pore" give
        // "ic_skin_pore_normal". getIdentifier yields 0 when no such drawable exists.
        if(WakeLockActivity.isPhone(activity)) {
            ImageView selection = (ImageView) mDiagnosisLabel.findViewById(R.id.selection);

            int runningType = ConnectActivity.getRunningType(getActivity());
            String resName = "ic_";
            switch(runningType) {
                case 1:
                case 2:
                    resName += "hair";
                    break;
                default:
                    resName += "skin";
                    break;
            }

            resName += "_" +getModeName().toLowerCase() + "_normal";
            int resId = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());

            Log.v("MOM", "resName : " + resName + ", resId : " +  resId);
            selection.setImageResource(resId);
        }
    }

    /**
     * Getter method for JSON KEY DISPLAY NAME.
     */
    public String getJSONKeyDisplayName() {
        // Defaults to the JSON key name; subclasses may override to give a different display name
        // in saved records.
        return getJSONKeyName();
    }

    /**
     * Method that move a file
     * from || to cache directory to user directory.
     */
    protected String moveToUserFolder(String from, File tar, String configureId) {
        // Returns the path to store in the JSON record. With an empty configureId nothing is
        // copied or deleted and only the bare file name is returned. Otherwise the file is copied
        // into tar, the source is removed and the copy is media-scanned; e.g. from ".../a.png"
        // with configureId "12" returns "12/a.png".
        File sFile = new File(from);

        File tarFile = new File(tar, sFile.getName());
        Log.v("FI", "source : " + sFile + ", tar : "+ tarFile);
        if(TextUtils.isEmpty(configureId))
            return sFile.getName();
        Utils.fileCopy(sFile, tarFile);
        Utils.removeFile(getActivity(), from);

        Utils.scanFile(getActivity(), tarFile.getPath());
        return configureId + "/" +sFile.getName();
    }

    /**
     * Setter method that extra value as double instnace.
     */
    protected void setExternResultValue(double value) {
        // Stored in SharedData under getMode(), so any bundle of the same mode reads the same
        // value; clearResultValue resets it to 0.
        SharedData.getInstance().setExternResultValue(getMode(), value);
    }

    /**
     * Getter method for external result value as double instance.
     */
    public double getExternResultValue() {
        return SharedData.getInstance().getExternResultValue(getMode());
    }

    /**
     * Setter method for selected index of first, second choice.
     */
    protected void setSelectedIndex(int first, int second) {
        Log.v("CU", "call setSelected.. main : " + first);
        // Stored as the string "first,second", e.g. (2, -1) becomes "2,-1"; getSelectedIndex reads
        // it back for the same mode.
        SharedData.getInstance().setSelectedIndex(getMode(), first + "," +second);
    }

    /**
     * Getter method for selected index values.
     *
     * index[0] : 좌->우 순서에서 처음 선택된 정보를 index.
     * index[1] : 상->하 순서에서 처음 선택된 정보를 index.
     */
    public int[] getSelectedIndex() {
        // Callers read index 0 and index 1 of the returned array, so it is expected to hold at
        // least two entries.
        return SharedData.getInstance().getSelectedIndex(getMode());
    }

    /**
     * Method for retrieving JSON ARRAY instance.
     */
    public JSONArray getSavedJSON(File root, String folderName) {
        // A result of 0 means nothing was measured, so no record is produced; any exception while
        // building the record also yields null.
        if(getResultValue() == 0)
            return null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("DisplayName", getJSONKeyDisplayName());
            obj.put("Name", getJSONKeyName());
            obj.put("Result", getResultValue());

            // ExValue is written only when positive, so 0, the value clearResultValue sets, leaves
            // the key out.
            double exValue = getExternResultValue();
            if(exValue > 0)
                obj.put("ExValue", exValue);

            int[] selectedIndex = getSelectedIndex();
            // For the two scalp modes the first index is always written as 8 and the key is
            // written only when the second index is 0 or more, e.g. second index 3 gives "8,3";
            // other modes always write both stored indexes.
            if(getMode().equals("MODE_HAIR_KERATIN_OF_SCALP") || getMode().equals("MODE_HAIR_EXPOSURE_OF_SCALP")){
                if(selectedIndex[1] >= 0)
                    obj.put("Index", "8,"+selectedIndex[1]);
            } else
                obj.put("Index", selectedIndex[0] + "," +selectedIndex[1]);
            // Both images are moved rather than copied when folderName is not empty, so after this
            // call the working diagnosis and original files are gone from their source paths.
            obj.put("Result_Ext", moveToUserFolder(getDiagFileName(), root, folderName));
            obj.put("ImagePath", moveToUserFolder(getOrgFileName(), root, folderName));
            return new JSONArray().put(obj);
        } catch(Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Getter method for preview layout.
     */
    public View getPreviewLayout() {
        // Returns the start-button area of the page, or null when the page view has not been
        // inflated.
        View v = getView();
        if(v == null)
            return null;
        return v.findViewById(R.id.diagnosis_start);
    }

    /**
     * Setter method that turns on alwaysAnalysis.
     */
    protected void alwaysUseAnalysis() {
        // Needs the page view to exist; the analysis button is then enabled except in history
        // mode, where loaded records cannot be re-analysed.
        mUseAlwaysAnalysis = true;

        // "분석하기"버튼 활성화 관련
        View btn = getView().findViewById(R.id.diagnosis_btn);
        if(CameraData.getInstance().isHistoryMode()) {
            btn.setEnabled(false);
        } else {
            btn.setEnabled(true);
        }
    }

    /**
     * Getter method use for checking if analyzing or not.
     */
    protected boolean isAlwaysAnalysis() {
        return mUseAlwaysAnalysis;
    }

    /**
     * Setter method for index(selection).
     */
    public void setIndex(int index) {
        // Stores the position index only; no layout or state is changed.
        this.mTag = index;
    }

    /**
     * Getter method of index(selection).
     */
    public int getIndex() {
        return mTag;
    }

    protected boolean hasExtra() {
        // True once setExtra has been called, which setExtras does when a saved record matches
        // this mode.
        return mHasExtra;
    }

    protected JSONObject getExtra() {
        // Saved record for this mode, or null when setExtras found none.
        return mExtras;
    }

    /**
     * Getter method for Customer Information instance.
     */
    protected JSONObject getCustomerInfo() {
        // Customer record last set by the constructor or setCustomerInfo.
        return mCustomerInfo;
    }

    /**
     * Setter method for Customer Information instance.
     */
    public void setCustomerInfo(JSONObject jsonObject) {
        // Replacing the customer redraws the whole result area through onAnimationEnd, since
        // titles and the standard value depend on the customer.
        mCustomerInfo = jsonObject;
        Log.v("PR", "call onAnimationEnd, 6");
        onAnimationEnd();
    }

    /**
     * Setter method for extra as JSONObject instance.
     */
    protected void setExtra(JSONObject obj) {
        // Keeps the matching saved record and marks that one exists; setExtras calls this before
        // restoring values from it.
        mExtras = obj;
        mHasExtra = true;
    }

    /**
     * Setter method for extras as JSONARRAY instance.
     */
    public void setExtras(JSONArray array) {
        // Restores the first record whose Name equals getJSONKeyName and stops there. Values are
        // applied in order: result, ExValue, Index, then the original and diagnosis images copied
        // from the customer folder back to the working paths. An exception part way, such as an
        // Index without a comma, leaves the earlier steps applied and skips the rest.
        try {
            for(int i=0; i<array.length(); ++i) {
                JSONObject item = array.getJSONObject(i);
                if(item.getString("Name").equals(getJSONKeyName())) {
                    Log.v("EX", "this : " + this + ", item : " + item.toString(4));
                    setExtra(item);
                    Log.v("EX", "1");
                    // getInt truncates a fractional Result to its integer part.
                    setResultValue(mExtras.getInt("Result"));
                    Log.v("EX", "2");
                    if(mExtras.has("ExValue")) {
                        setExternResultValue(mExtras.getDouble("ExValue"));
                    }
                    Log.v("EX", "3");
                    if(mExtras.has("Index")) {
                        String indexes = mExtras.getString("Index");
                        String[] s = indexes.split(",");
                        // An Index of "8,3" restores first index 8 and second index 3 for this
                        // mode.
                        setSelectedIndex(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
                    }

                    Log.v("EX", "4");
                    if(mExtras.has("ImagePath")) {
                        // The stored relative path is appended to the customer folder, so the
                        // saved image is copied back over the working original file.
                        Utils.fileCopy(getParentFromExtra()+"/"+mExtras.getString("ImagePath"), getOrgFileName());
                    }
                    Log.v("EX", "5");
                    if(mExtras.has("Result_Ext")) {
                        Utils.fileCopy(getParentFromExtra()+"/"+mExtras.getString("Result_Ext"), getDiagFileName());
                    }
                    Log.v("EX", "6");
                    break;
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Setter method for date of diagnosising.
     */
    public void setDiagnosisDate(String date) {
        // Kept for refreshTitle, which shows its first space-separated part in history mode.
        mDiagnosisDate = date;
    }

    /**
     * Getter method for the customer's image folder that extras are copied from.
     */
    protected File getParentFromExtra() {
        // The folder path is Define.USER_IMAGE_DIR() followed directly by the user id, with no
        // separator added here; e.g. "/img/" and user 12 give "/img/12". Returns null when the
        // customer record or its user_id is missing.
        try{
            File ret = new File(Define.USER_IMAGE_DIR()+mCustomerInfo.getInt("user_id"));
            Log.v("EXTR", "parentFile : " + ret);
            return ret;
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Method for showing progress
     */
    public void showProgress(final String message) {
        // Creates the dialog on the first call and only changes the message afterwards; when
        // creation throws, the error is logged and the field stays null, so the next call tries
        // again.
        if(mProgressDialog == null) {
            if(mProgressDialog == null) {
                try {mProgressDialog = ProgressDialog.show(getActivity(), null, message);}
                catch (Exception e) {Log.e("DIALOG", e.toString(), e);}
            }
        } else if(mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reacts to the registered age-change broadcast only while resumed, redrawing the standard
        // value, stars and texts that depend on age; a paused page is redrawn by onResume instead.
        if(isResumed()) {
            Log.v("PR", "call refreshProgress, 3");
            refreshProgress(true, true);
            doResultAnimation();
            refreshRatingBar();
            refreshResultDescription();
        }
    }

    @Override
    public String[] registBroadcastList() {
        // Only the age-change action is registered, so onReceive handles that single broadcast.
        return new String[]{"ACTION_AGE_CHANGED"};
    }

    @Override
    public KeyListener getKeyListener() {
        // Keys are ignored, returning false, while the result view is shown. Camera and mode keys
        // go to onKeyCamera and onKeyMode; up and down close a visible preview with a click sound;
        // every other key returns false so it can be handled elsewhere.
        if(mKeyListener == null) {
            mKeyListener = new KeyListener() {
                @Override
                public boolean onKey(KEY_ID id, KEY_STATE state) {
                    Log.v("KEY", "onKey bundle, CameraData.getInstance().isResultView() : " + CameraData.getInstance().isResultView());
                    if(CameraData.getInstance().isResultView())
                        return false;

                    switch(id) {
                        case KEY_ID_MENU_CAMERA:
                            return onKeyCamera();
                        case KEY_ID_MENU_MODE:
                            return onKeyMode();
                        case KEY_ID_MENU_UP:
                        case KEY_ID_MENU_DOWN:
                            if(CameraData.getInstance().isPreviewVisible()) {
                                SoundManager.playClick();
                                stopPreview(false);
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            };
        }
        return mKeyListener;
    }

    /**
     * Always consumes the key. Checks run in order: an open diagnosis dialog only clicks; without
     * a WIFI or USB connection a ping is started and the preview request remembered, or the
     * disconnect dialog is shown if a ping is already running; history mode only clicks; otherwise
     * a visible preview takes a shot and a hidden one starts.
     */
    protected boolean onKeyCamera() {
        Log.v("KEY", "onKeyCamera");
        Dialog dlg = getDiagnosisDialog();
        if(dlg != null) {
            SoundManager.playClick();
            return true;
        }

        if(ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
            if(!CameraData.getInstance().isPingProcessRunning()) {
                LiteCamera camera = CameraData.getInstance().getCameraInstance();
                if(camera != null) {
                    camera.makeCameraPing();
                }
                isCameraPreviewRequest = true;
            } else {
                Utils.showDisconnectDialog(getActivity());
            }
            return true;
        }

        if(CameraData.getInstance().isHistoryMode()) {
            //불러온 이미지에서는 카메라 버튼을 동작하지 않는다.
            SoundManager.playClick();
            return true;
        }

        if(CameraData.getInstance().isPreviewVisible()) {
            // The shot is delivered later through the listener's onShot, which saves and shows the
            // image.
            CameraData.getInstance().getCameraInstance().takeShot(true);
        } else {
            startPreview();
        }
        return true;
    }

    /**
     * Consumes the key when a dialog or preview is showing; returns false when there is no
     * original image; runs analysis when re-analysis is enabled or no diagnosis exists yet, and
     * returns false otherwise so the key can be handled elsewhere.
     */
    protected boolean onKeyMode() {
        Dialog dlg = getDiagnosisDialog();
        if(dlg != null) {
            SoundManager.playClick();
            return true;
        }

        if(CameraData.getInstance().isPreviewVisible()) {
            SoundManager.playClick();
            return true;
        }

        if(!isOrgImageExist())
            return false;

        if(enableReAnalysis() || !isDiagnosised()) {
            runDiagnosis();
            SoundManager.playClick();
            return true;
        }

        return false;
    }

    public void hideProgress() {
        // Does nothing when no dialog is shown; otherwise dismisses it and clears the field so
        // showProgress creates a new one next time.
        Log.v("MO", "call hideProgress");
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Method for setting Listener.
     */
    public void setListener() {
        // Called from onResume, so the bundle being resumed registers its own camera callbacks in
        // CameraData.
        CameraListener listener = new CameraListener() {
            @Override
            public boolean onPreview(byte[] rawImage) {
                return DiagnosisBundle.this.onPreview(rawImage);
            }
            @Override
            public boolean onShot(byte[] rawImage) {
                return DiagnosisBundle.this.onShot(rawImage);
            }

            @Override
            public boolean onConnection(CONNECTION_STATE state) {
                // UI work in these branches is posted with runOnUiThread. Disconnection stops the
                // preview only when the cancel button is shown, WIFI starts a preview requested
                // while offline, and a disconnection by another device stops a visible preview;
                // the method always returns false.
                Log.v("READY", "Bundle onConnection, state : " + state);
                if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
                    if(getView().findViewById(R.id.preview_cancel_button).isShown()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopPreview(false);
                            }
                        });
                    }
                } else if(state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isCameraPreviewRequest) {
                                startPreview();
                                isCameraPreviewRequest = false;
                            }
                        }
                    });
                } else if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(CameraData.getInstance().isPreviewVisible()) {
                                stopPreview(false);
                            }
                        }
                    });
                }

                return false;
            }

            @Override
            public boolean onPreviewReady() {
                return DiagnosisBundle.this.onPreviewReady();
            }

            @Override
            public boolean onPreviewFailed() {
                // A failed preview is closed and the stored image is redrawn, since stopPreview is
                // called with false.
                stopPreview(false);
                return true;
            }

            @Override
            public boolean onMessageReceived(String message) {
                return false;
            }
        };
        CameraData.getInstance().setCameraListener(listener);
    }

    /**
     * Method for running diagnosis.
     */
    protected void runDiagnosis() {
        // Without an original image analysis cannot start, so a failure toast is shown and no task
        // is built.
        if(!new File(getOrgFileName()).exists()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
            return;
        }

        OnDiagnosisListener listener = new OnDiagnosisListener() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onCompleteDiagnosis(Object... array) {
                Log.v("KK", "call onComplete");
                // A negative value means the analysis or the saving of its image failed.
                if((Integer) array[0] < 0) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Values are raised to at least 1 because 0 means not measured elsewhere
                // (getSavedJSON, refreshTitle); e.g. 0 becomes 1 and 57 stays 57.
                int value = Math.max(1, (Integer) array[0]);
                setResultValue(value);

                doResultAnimation();

                showDiagImage();
                refreshRatingBar();
                refreshResultDescription();

                Log.v("PR", "call refreshProgress, 6");
                // Only the result bar is redrawn and animated here; the standard-value bar keeps
                // its state because refreshAveChanged is false.
                refreshProgress(true, false);

                refreshDiagnosisBtn();

                View compareBtn = getView().findViewById(R.id.compare_btn);
                if(compareBtn != null)
                    compareBtn.setEnabled(true);

                notifyDiagnosis();
            }
        };

        // The subclass both builds and runs the task, so threading and executor choice lie with
        // it; the listener above receives the outcome.
        AsyncTask task = getDiagnosisTask(listener);
        executeDiagnosisTask(task);
    }

    /**
     * Method that starts preview.
     */
    protected void startPreview() {
        // The LED level comes from the subclass. The progress timer's runnable closes the preview,
        // acting as a timeout; onPreviewReady and stopPreview stop that timer.
        int LED = getLED();
        CameraData.getInstance().startPreview(LED);

        Log.v("WE", "call timer?");
        Utils.startProgressTimer(getActivity(), new Runnable() {
            @Override
            public void run() {
                Log.v("WE", "useWEb : " + false);
                DiagnosisBundle.this.stopPreview(false);
            }
        });
    }

    /**
     * Method that gets and refreshes Title.
     */
    @Override
    public void refreshTitle() {
        // In history mode the label is the record date plus "taken" or "diagnosis" image when a
        // saved record with a positive result exists, and None otherwise. In live mode the checks
        // go in order: previewing, guide background shown, original shown, complete.
        View v = getView();
        if(v == null)
            return;
        TextView tv = (TextView) v.findViewById(R.id.diagnosis_state);
        View img = (ImageView) v.findViewById(R.id.bg_image);

        Log.v("REVIEW", "lavel : " + tv.getText().toString());

        if(CameraData.getInstance().isHistoryMode()) {
            if(hasExtra()) {
                String date = "";
                if(!TextUtils.isEmpty(mDiagnosisDate)) {
                    // An empty date leaves date as "", so the label then starts with a single
                    // space.
                    String [] dateTime = mDiagnosisDate.split(" ");
                    date = dateTime[0];
                }
                if(getResultValue() > 0) {
                    if(isOrgImageShow) {
                        tv.setText(date + " " + getString(R.string.TakenImage));
                    } else {
                        tv.setText(date + " " + getString(R.string.DiagnosisImage));
                    }
                } else {
                    tv.setText(R.string.None);
                }

            } else {
                tv.setText(R.string.None);
            }
        } else {
            if(CameraData.getInstance().isPreviewVisible()) {
                tv.setText(getString(R.string.Previewing));
            }else if(img.isShown()) {
                tv.setText(getDiagnosisTitle(getActivity()) + " " + getString(R.string.MeasurePoint));
            } else if(isOrgImageShow) {
                tv.setText(getString(R.string.TakenImage));
            } else {
                tv.setText(getString(R.string.Complete));
            }
        }
    }

    /**
     * Method that invokes webview for preview.
     */
    public boolean onPreviewWebview() {
        // Works only when the camera view is a WebView: it enables JavaScript and image loading,
        // then loads a small black HTML page whose image source is the stream on Define.DOMAIN at
        // port 8080. A cover view is shown while the page loads and hidden when it finishes.
        // Always returns false.
        View v = getView();
        if(v != null) {
            View camera_image = v.findViewById(R.id.camera_image);
            if(camera_image instanceof WebView) {
                WebView webView = (WebView) camera_image;
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);

                webSettings.setLoadWithOverviewMode(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Navigation stays inside this WebView instead of opening another app.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.v("FF", "onPageFinished");
                        super.onPageFinished(view, url);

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
                webView.loadDataWithBaseURL("https://" + Define.DOMAIN + ":8080", "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>", "text/html", "utf-8", null);
            }
        }
        return false;
    }

    /**
     * Method that invokes for preview.
     */
    public boolean onPreview(byte[] rawImage) {
        // Each preview frame is drawn into the camera view only when it is an MjpegView; other
        // view types ignore frames. Always returns false.
        View v = getView();
        if(v != null) {
            View camera_image = v.findViewById(R.id.camera_image);
            if(camera_image instanceof MjpegView) {
                ((MjpegView) camera_image).drawImage(rawImage);
            }
        }
        return false;
    }

    /**
     * Method that show the image that captured(shot).
     */
    public boolean onShot(byte[] rawImage) {
        // Stops the camera preview and the preview UI first, passing true so stopPreview does not
        // redraw the old stored image. With image bytes the result is cleared, the diagnosis and
        // original files are deleted, and the frame is saved as the new original at 640x480. Null
        // bytes skip the save but still run the redraws that follow.
        LiteCamera camera = CameraData.getInstance().getCameraInstance();
        if(camera != null) {
            camera.stopPreview();
        }
        stopPreview(true);

        if(rawImage != null) {
            // Clearing before the files are replaced keeps a previous score from being shown next
            // to a new photo.
            clearResultValue();

            try {
                String org = getOrgFileName();
                String diag = getDiagFileName();

                File diagFile = new File(diag);
                diagFile.delete();

                diagFile = new File(org);
                diagFile.delete();

                try (FileOutputStream fos = new FileOutputStream(org)) {
                    Bitmap captured = Utils.decodeByteArray(rawImage, 0, rawImage.length);
                    Bitmap convert = get640480bitmap(captured);
                    // Quality 100 with the format from Utils; the file is media-scanned afterwards
                    // so it appears in galleries.
                    convert.compress(Utils.getCompressFormat(), 100, fos);
                    fos.flush();
                }

                Utils.scanFile(getActivity(), new File(org).getPath());
            } catch (IOException e) {
                Log.e("TEST", e.toString(), e);
            }
        }

        showOrgImage();
        doResultAnimation();
        refreshRatingBar();
        refreshResultDescription();

        Log.v("PR", "call refreshProgress, 4");
        refreshProgress(false, false);
        refreshDiagnosisBtn();
        refreshEffectBtn();
        refreshTitle();
        refreshImageToggleBtn(false);

        // Auto analysis runs last, after the new original is on screen.
        doDiagnosisIfOptionOn();
        return false;
    }

    protected void doDiagnosisIfOptionOn(){
        // The preference defaults to false, so a capture is analysed automatically only when
        // "USE_AUTO_ANALYSIS" has been turned on.
        if(LitePreference.getBoolean(getActivity(), "USE_AUTO_ANALYSIS", false)) {
            runDiagnosis();
        }
    }

    /**
     * Method for returning bitmap scaled to 640x480.
     */
    public static Bitmap get640480bitmap(Bitmap src) {
        // Scales to exactly 640x480 without keeping the aspect ratio and without filtering; any
        // exception gives null.
        try {
            return Bitmap.createScaledBitmap(src, 640, 480, false);
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Returns without change when there is no original file name. The button is enabled, except in
     * history mode, when re-analysis is allowed or an original exists without a diagnosis; in
     * every other case it follows mUseAlwaysAnalysis. E.g. a fresh capture with no diagnosis file
     * enables it in live mode.
     */
    protected void refreshDiagnosisBtn() {
        View btn = getView().findViewById(R.id.diagnosis_btn);
        File file = null;

        String org = getOrgFileName();
        if(org == null)
            return;

        file = new File(org);
        if(enableReAnalysis() || (file.exists() && !isDiagnosised())) {
            btn.setEnabled(!CameraData.getInstance().isHistoryMode());
        } else
            btn.setEnabled(mUseAlwaysAnalysis);
    }

    /**
     * Method that stops preview.
     */
    public void stopPreview(final boolean rawImage) {
        // The preview timer is stopped even when no preview is visible, so a pending timeout
        // cannot fire later.
        Utils.stopProgressTimer(getActivity());

        if(!CameraData.getInstance().isPreviewVisible()) {
            return;
        }

        CameraData.getInstance().stopPreview();

        View v = getView();
        View btn = v.findViewById(R.id.preview_cancel_button);
        if(btn != null) {
            btn.setVisibility(View.GONE);
        }

        View view = v.findViewById(R.id.camera_image);
        if(view != null) {
            view.setVisibility(View.GONE);
            if(view instanceof WebView) {
                WebView webView = (WebView) view;
                webView.stopLoading();
                // Loading a blank page ends the stream connection held by the WebView.
                webView.loadUrl("about:blank");
            }
        }

        ImageView captured = (ImageView) v.findViewById(R.id.captured_image);
        if(captured != null) {
            captured.setImageBitmap(null);
            captured.setVisibility(View.GONE);
        }


        // onShot passes true because it shows the new capture itself right after this call.
        if(!rawImage) {
            if(isOrgImageShow)
                showOrgImage();
            else
                showDiagImage();
        }
        refreshDiagnosisBtn();
        refreshEffectBtn();
        refreshImageToggleBtn(isOrgImageShow);

        View compareBtn = getView().findViewById(R.id.compare_btn);
        // The compare button is only ever enabled here, never disabled; onPreviewReady is what
        // disables it.
        if(compareBtn != null && isDiagnosised() && isOrgImageExist())
            compareBtn.setEnabled(true);

        refreshTitle();
    }

    protected void showOrgImage() {
        // The toggle label offers the diagnosis photo only when a diagnosis exists.
        isOrgImageShow = true;
        refreshImageToggleBtn(isDiagnosised());
        refreshTitle();
        refreshCaptureImage(getView(), getOrgFileName());
    }

    protected void showDiagImage() {
        // Switching to the analysed image makes the toggle offer the taken photo.
        isOrgImageShow = false;
        refreshImageToggleBtn(false);
        refreshTitle();
        refreshCaptureImage(getView(), getDiagFileName());
    }

    protected void refreshCaptureImage(View v) {
        // A null bitmap puts the page into its empty state: a placeholder in history mode, the
        // guide background otherwise.
        refreshCaptureImage(v, (Bitmap)null);
    }

    /**
     * Method for refreshing for captured Image.
     */
    protected void refreshCaptureImage(View v, Bitmap bitmap) {
        // With a bitmap, it is shown on a gray background, the guide background becomes INVISIBLE
        // so layout is kept, and the capture guide shows a refresh icon. Without one, history mode
        // shows the empty image and live mode hides the captured view and shows the guide with a
        // camera icon. The capture guide itself is hidden in history mode.
        if(v == null)
            return;

        ImageView captured = (ImageView) v.findViewById(R.id.captured_image);
        if(captured == null)
            return;

        View captureGuide = v.findViewById(R.id.zone_capture_image);
        View bgGuide = v.findViewById(R.id.bg_image);

        Log.v("CAP", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode()+", captureGuide : " + captureGuide + ", this : " + this);
        if(captureGuide != null) {
            if(CameraData.getInstance().isHistoryMode())
                captureGuide.setVisibility(View.GONE);
            else
                captureGuide.setVisibility(View.VISIBLE);
        }

        if(bitmap != null) {
            if(captured != null) {
                captured.setImageBitmap(bitmap);
                captured.setBackgroundColor(Color.GRAY);
                captured.setVisibility(View.VISIBLE);
            }

            if(bgGuide != null) {
                Log.v("SE", "invisible");
                bgGuide.setVisibility(View.INVISIBLE);
            }
            if(captureGuide != null)
                ((ImageView) captureGuide).setImageResource(R.drawable.ic_refresh);
        } else {
            if(CameraData.getInstance().isHistoryMode()) {
                captured.setImageResource(R.drawable.empty_img);
                captured.setVisibility(View.VISIBLE);
            } else {
                if(captured != null) {
                    captured.setVisibility(View.GONE);
                }
                if(bgGuide != null) {
                    Log.v("SE", "visible here? 1");
                    bgGuide.setVisibility(View.VISIBLE);
                }
                if(captureGuide != null)
                    ((ImageView)captureGuide).setImageResource(R.drawable.ic_camera_preview);
            }
        }
    }

    /**
     * Method that gets filename and refresh captured Image.
     */
    protected void refreshCaptureImage(View v, String fileName) {
        // The file is decoded only when it exists; a null name or a missing file falls back to the
        // empty state.
        Bitmap bitmap = null;
        File file = null;
        if(fileName != null)
            file = new File(fileName);

        if(file != null && file.exists())
            bitmap = Utils.decodeFile(fileName);

        refreshCaptureImage(v, bitmap);
    }

    /**
     * Method thats delete and clears all files of image.
     */
    public void clearImageValues() {
        // Both image files are deleted and then the result, extern value and selected index are
        // reset.
        deleteOrgImage();
        Log.v("ZZ", "call from clearImageValue, this : " + this);
        deleteDiagnosisImage();
        clearResultValue();
    }

    /**
     * Getter method for View instance.
     */
    public View getView() {
        return mView;
    }

    /**
     * Method for building view.
     */
    public View createView(LayoutInflater inflater) {
        // Inflates and initialises only on the first call; later calls return the same view, so
        // listeners are never attached twice.
        if(mView == null) {
            mView = inflater.inflate(getLayout(), null);
            initView(mView);

            TextView modeName = (TextView) mView.findViewById(R.id.diagnosis_state);
            if(modeName != null) {
                modeName.setText(getDiagnosisTitle(inflater.getContext()) + " " +inflater.getContext().getString(R.string.MeasurePoint));
            }
        }
        return mView;
    }

    /**
     * Relies on mView already being set, which createView does before it calls initView.
     */
    protected void initGuideBg() {
        ((ImageView)getView().findViewById(R.id.bg_image)).setImageResource(getGuideBgId());
    }

    protected void initView(View v) {
        // Both of these steps use getView(), so they work only because createView assigned mView
        // before calling initView.
        initGuideBg();
        refreshCaptureImage(getView());

        View btn = v.findViewById(R.id.diagnosis_start);
        if(btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click handler here returns early while the camera resolution change is
                    // pending.
                    if(Utils.isNowWaitingCamResolution())
                        return;

                    if(ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
                        if(!CameraData.getInstance().isPingProcessRunning()) {
                            LiteCamera camera = CameraData.getInstance().getCameraInstance();
                            if(camera != null) {
                                camera.makeCameraPing();
                            }
                            isCameraPreviewRequest = true;
                        } else {
                            Utils.showDisconnectDialog(getActivity());
                        }
                        return;
                    }

                    if(CameraData.getInstance().isHistoryMode()) {
                        //불러온 이미지에서는 카메라 버튼을 동작하지 않는다.
                        return;
                    }

                    if(CameraData.getInstance().isPreviewVisible()) {
                        CameraData.getInstance().getCameraInstance().takeShot(true);
                    } else {
                        startPreview();
                    }
                }
            });
        }

        View view = v.findViewById(R.id.camera_image);
        if(view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_UP acts, following the same order as onKeyCamera; it returns
                    // true when it pings or acts and false for other actions or in history mode.
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if(Utils.isNowWaitingCamResolution())
                                return false;

                            if(ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
                                if(!CameraData.getInstance().isPingProcessRunning()) {
                                    LiteCamera camera = CameraData.getInstance().getCameraInstance();
                                    if(camera != null) {
                                        camera.makeCameraPing();
                                    }
                                    isCameraPreviewRequest = true;
                                } else {
                                    Utils.showDisconnectDialog(getActivity());
                                }

                                return true;
                            }
                            if(CameraData.getInstance().isHistoryMode()) {
                                //불러온 이미지에서는 카메라 버튼을 동작하지 않는다.
                                return false;
                            }

                            if(CameraData.getInstance().isPreviewVisible()) {
                                CameraData.getInstance().getCameraInstance().takeShot(true);
                            } else {
                                startPreview();
                            }

                            return true;
                    }
                    return false;
                }
            });
        }

        btn = v.findViewById(R.id.diagnosis_btn);
        if(btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Utils.isNowWaitingCamResolution())
                        return;

                    // Analysis runs only from a stored capture, never from a live preview.
                    if(CameraData.getInstance().isPreviewVisible()) {
                        //프리뷰가 켜진 상태일 경우에는 not available
                        return;
                    }

                    if(!isOrgImageExist()) {
                        //측정한 사진이 없는 경우는 not available
                        return;
                    }

                    // The button does nothing when neither re-analysis nor always-analysis is
                    // enabled and a diagnosis already exists.
                    if(!enableReAnalysis() && !isAlwaysAnalysis() && isDiagnosised()) {
                        return;
                    }

                    runDiagnosis();
                }
            });
        }

        btn = v.findViewById(R.id.compare_btn);
        if(btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Utils.isNowWaitingCamResolution())
                        return;

                    // The compare broadcast carries the mode name, the original path, the compare
                    // drawable ids and the three labels Good, Normal and Bad.
                    Intent intent = new Intent("ACTION_SHOW_COMPARE");
                    intent.putExtra("MODE_NAME", getDiagnosisModeName(getActivity()));
                    intent.putExtra("ORG_FILE", getOrgFileName());
                    intent.putExtra("COMPARE_FILES", getCompareImages());
                    intent.putExtra("COMPARE_NAMES", new String[]{getString(R.string.Good), getString(R.string.Normal), getString(R.string.Bad)});
                    getActivity().sendBroadcast(intent);
                }
            });
        }

        btn = v.findViewById(R.id.toggle_img_btn);
        if(btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Utils.isNowWaitingCamResolution())
                        return;

                    if(isOrgImageShow) {
                        showDiagImage();
                    } else {
                        showOrgImage();
                    }
                }
            });
        }

        btn = v.findViewById(R.id.preview_cancel_button);
        if(btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Utils.isNowWaitingCamResolution())
                        return;

                    if(CameraData.getInstance().isPreviewVisible()) {
                        stopPreview(false);
                    }
                }
            });
        }

        // Toggles the remote controller on and off.
        final View remoteButton = mView.findViewById(R.id.toggle_remote_controller);
        if(remoteButton != null) {
            remoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read from the button's own text: showing RemoconOn turns the
                    // controller on and switches the text to RemoconOff, and the reverse
                    // otherwise.
                    TextView show = (TextView) v;

                    if(show.getText().toString().equals(getString(R.string.RemoconOn))) {
                        show.setText(R.string.RemoconOff);
                        getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
                    } else {
                        show.setText(R.string.RemoconOn);
                        getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));
                    }
                }
            });
        }
    }

    /**
     * Setter method for animation ID.
     */
    public void setAnimation(int id) {
        // Only stored; startAnim loads it later.
        mAnimId = id;
    }

    /**
     * Method that starts animation.
     */
    public void startAnim() {
        // Needs mView to exist; an id of 0 or less skips the animation.
        if(mAnimId > 0) {
            Animation anim = onCreateAnimation(mAnimId);
            mView.setAnimation(anim);
            anim.start();
        }
    }

    /**
     * Method thats create animation.
     */
    public Animation onCreateAnimation(int mAnimId) {
        // While the animation runs, CameraData reports the preview as visible, so key handlers
        // treat the page as busy; at the end the flag is cleared and the page is redrawn through
        // onAnimationEnd.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), mAnimId);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Animation started
                Log.d("TEST", "Animation started.");
                CameraData.getInstance().setPreviewVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Animation repeating (if set to repeat)
                Log.d("TEST", "Animation repeating.");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Animation ended
                CameraData.getInstance().setPreviewVisible(false);

                Log.v("PR", "call onAnimationEnd, 4");
                DiagnosisBundle.this.onAnimationEnd();
            }
        });
        return anim;
    }

    protected void decodeAnalysisBottomTitle() {
        // Without the page view there is no title to set.
        if(getView() == null)
            return;
        ((TextView)getView().findViewById(R.id.diagnosis_result_title)).setText(getDiagnosisTitle(getActivity())+" "+getString(R.string.Results));
    }

    /**
     * Full redraw of the result area, skipped for MoistureBundle and when no view exists. Titles,
     * stars, texts, both progress bars (animated), and the toggle, analysis and effect buttons are
     * refreshed, then the stored image; in history mode a missing original shows the placeholder
     * and a saved record enables compare.
     */
    public void onAnimationEnd() {
        Log.v("PER", "onAnimationEnd, this : " + this);
        if(this instanceof MoistureBundle)
            return;
        if(getView() == null)
            return;

        refreshTitle();
        decodeAnalysisBottomTitle();
        doResultAnimation();
        refreshRatingBar();
        refreshResultDescription();
        Log.v("PR", "call refreshProgress, 2");
        refreshProgress(true, true);
        refreshImageToggleBtn(false);
        refreshDiagnosisBtn();
        refreshEffectBtn();

        if(isOrgImageExist()) {
            if(isOrgImageShow)
                showOrgImage();
            else
                showDiagImage();
        } else if(CameraData.getInstance().isHistoryMode()) {
            refreshCaptureImage(getView());
        }

        Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
        if(CameraData.getInstance().isHistoryMode()) {
            Log.v("BUNDLE", "getExtra : " + getExtra());
            if(getExtra() != null) {
                View compareBtn = getView().findViewById(R.id.compare_btn);
                if(compareBtn != null)
                    compareBtn.setEnabled(true);
            }
        }
    }

    @Override
    public void onResume() {
        // Redraws the result area, registers this bundle's camera listener, and sets the remote
        // toggle text from whether the remote controller view is showing.
        super.onResume();
        if(!(this instanceof MoistureBundle) && getView() != null) {
            decodeAnalysisBottomTitle();
            ((TextView)getView().findViewById(R.id.diagnosis_result_sub_title)).setText(getResultTitle());
            onAnimationEnd();
        }

        setListener();

        View remoteController = getActivity().findViewById(R.id.remote_controller);
        TextView toggleButton = (TextView) mView.findViewById(R.id.toggle_remote_controller);
        if(toggleButton != null) {
            if(remoteController != null && remoteController.isShown()) {
                toggleButton.setText(R.string.RemoconOff);
            } else {
                toggleButton.setText(R.string.RemoconOn);
            }
        }

        // select the result texts so they are displayed correctly.
        View subTitle = mView.findViewById(R.id.diagnosis_result_sub_title);
        if(subTitle != null)
            subTitle.setSelected(true);

        subTitle = mView.findViewById(R.id.diagnosis_result_sub_result);
        if(subTitle != null)
            subTitle.setSelected(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the page closes any running preview and stops its timeout timer.
        stopPreview(false);
    }

    /**
     * Method thats refresh based on age and refreshes skin type.
     */
    public void refreshAgeSkinType() {
        // Same redraw as onReceive, used when age or skin type change.
        refreshProgress(true, true);
        doResultAnimation();
        refreshRatingBar();
        refreshResultDescription();
    }

    /**
     * Method that refreshes progress.
     */
    public void refreshProgress(boolean animation, boolean refreshAveChanged) {
        // The standard bar gets SkinDefineData's value for this mode, the shared age and the skin
        // type, and is redrawn only when refreshAveChanged is true; the result bar always gets
        // getResultValue().
        Log.v("PR", "call refreshProgress, this : " + this);
        if(getView() == null)
            return;

        if(refreshAveChanged) {
            ((AramProgress) getView().findViewById(R.id.progress_ave)).setProgress(
                    SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity()))
                    , animation);
        }
        ((AramProgress) getView().findViewById(R.id.progress_value)).setProgress(getResultValue(), animation);
    }

    /**
     * Method that refreshes bg.
     */
    public void refreshBg() {
        if(getView() == null)
            return;

        // The guide image id comes from the subclass; refreshGender calls this because the guide
        // can differ.
        ImageView view = (ImageView) getView().findViewById(R.id.bg_image);
        view.setImageResource(getGuideBgId());
    }

    /**
     * The argument chooses the label: true offers the diagnosis photo and false the taken photo.
     * Independently, the button is enabled only when the diagnosis file exists.
     */
    protected void refreshImageToggleBtn(final boolean isDiagnosis) {
        TextView btn = (TextView) getView().findViewById(R.id.toggle_img_btn);
        if(btn != null) {
            if(isDiagnosis) {
                btn.setText(getString(R.string.ShowDiagnosisPhoto));
            } else {
                btn.setText(getString(R.string.ShowTakenPhoto));
            }
        }

        String diagFilename = getDiagFileName();
        if(diagFilename != null && btn != null) {
            File fDiag = new File(diagFilename);
            if(fDiag.exists()) {
                btn.setEnabled(true);
            } else {
                btn.setEnabled(false);
            }
        } else {
            if(btn != null)
                btn.setEnabled(false);
        }
    }

    /**
     * Method that deletes original image.
     */
    protected void deleteOrgImage() {
        Log.v("FILE", "delete org");
        // An empty name or a missing file is skipped silently.
        String filename = getOrgFileName();
        if(!TextUtils.isEmpty(filename)) {
            File f = new File(filename);
            if(f.exists())
                f.delete();
        }
    }

    /**
     * Method that deletes diagnosized image.
     */
    protected void deleteDiagnosisImage() {
        // Same rules as deleteOrgImage, for the analysed image.
        String filename = getDiagFileName();
        if(!TextUtils.isEmpty(filename)) {
            File f = new File(filename);
            if(f.exists())
                f.delete();
        }
    }

    protected String getResultTitle() {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        // The lens type string is parsed as an int, e.g. the default "100" becomes 100.
        return util.getResultTitle(getMode(), getResultValue(), Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    protected String getResultStringByStar(int star) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        // The star argument is not used; the text depends on mode, result value, lens type and
        // skin type.
        return util.getResultBody(getMode(), getResultValue(), Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    protected void refreshRatingBar() {
        ((TextView)getView().findViewById(R.id.diagnosis_result_sub_title)).setText(getResultTitle());
    }

    /**
     * Method that refreshes description about the result.
     */
    protected void refreshResultDescription() {
        // Any exception while building or setting the text is printed and the old text stays.
        if(getView() == null)
            return;
        try{
            TextView result = (TextView) getView().findViewById(R.id.diagnosis_result_text);
            int level = getCurrentModeLevel();
            String resultString = getResultStringByStar(level);
            Log.v("KK", "level : " + level + ", result : " + resultString);
            result.setText(resultString);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Getter method for diagnosis label.
     */
    public LinearLayout getDiagnosisLabel() {
        return mDiagnosisLabel;
    }

    /**
     * Localized name shown in the label, in titles and in the compare broadcast.
     */
    abstract public String getDiagnosisModeName(Context context);

    /**
     * Method that gets diagnosis title.
     */
    public String getDiagnosisTitle(Context context) {
        // Defaults to the mode name; used for the page title and the result heading.
        return getDiagnosisModeName(context);
    }

    /**
     * Method that invokes result's animation.
     */
    public void doResultAnimation() {
        // Sets the star rating straight to getCurrentModeLevel(); when the rating bar or view is
        // missing nothing happens.
        View v = getView();
        int value = getResultValue();
        if(v != null) {
            RatingBar bar = (RatingBar) v.findViewById(R.id.diagnosis_result_star);
            if(bar != null) {
                int i = getCurrentModeLevel();
                bar.setRating(i);
            }
        }
    }

    protected void clearResultValue() {
        // Zero is the not-measured value that getSavedJSON and refreshTitle check for.
        setResultValue(0);
        setExternResultValue(0);
        SharedData.getInstance().setSelectedIndex(getMode(), null);

        View v = getView();
        if(v != null) {
            RatingBar bar = (RatingBar) v.findViewById(R.id.diagnosis_result_star);
            if(bar != null)
                bar.setRating(0);
        }
    }

    /**
     * Getter method for maximum category as integer value.
     */
    public int getCompareMaxCategory() {
        // Both this and getCompareMaxIndex return the number of compare images.
        return getCompareImages().length;
    }

    /**
     * Getter method for maximum index as integer value.
     */
    public int getCompareMaxIndex() {
        return getCompareImages().length;
    }

    /**
     * Getter method for checking if diagnosis is done or not.
     */
    public boolean isDiagnosised() {
        Log.v("FILE", "getDiagFileName() : " + getDiagFileName() + ", this : " + this);

        // Counts as diagnosed only when both the diagnosis file and the original exist.
        return new File(getDiagFileName()).exists() && isOrgImageExist();
    }

    /**
     * Getter method for checking if original image exist or not.
     */
    public boolean isOrgImageExist() {
        // Any exception, such as a null file name, counts as no original.
        try {
            File fOrg = new File(getOrgFileName());
            if(fOrg.exists())
                return true;
        }catch (Exception e) {
        }
        return false;
    }

    public boolean onPreviewReady() {
        // Stops the preview timeout because the stream has arrived. Compare and image toggle are
        // disabled while previewing, analysis follows mUseAlwaysAnalysis except in history mode,
        // the cancel button and live camera view are shown and the captured image hidden. Returns
        // true.
        Log.v("WE", "onPreviewReady");
        Utils.stopProgressTimer(getActivity());

        View v = getView();
        View btn = v.findViewById(R.id.diagnosis_btn);
        if(btn != null) {
            if(CameraData.getInstance().isHistoryMode()) {
                btn.setEnabled(false);
            } else
                btn.setEnabled(mUseAlwaysAnalysis);
        }

        btn = v.findViewById(R.id.compare_btn);
        if(btn != null) {
            btn.setEnabled(false);
        }

        btn = v.findViewById(R.id.toggle_img_btn);
        if(btn != null) {
            btn.setEnabled(false);
        }

        btn = v.findViewById(R.id.preview_cancel_button);
        if(btn != null) {
            btn.setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.captured_image).setVisibility(View.GONE);
        getView().findViewById(R.id.camera_image).setVisibility(View.VISIBLE);

        refreshTitle();

        return true;
    }

    /**
     * Method for refreshing gender.
     */
    public void refreshGender() {
        Log.v("PR", "call refreshProgress, 5");
        // Redraws both progress bars and the guide background, then calls notifyDiagnosis.
        refreshProgress(true, true);
        refreshBg();
        notifyDiagnosis();
    }

    /**
     * Method for saving images as guest.
     */
    public void saveAsGuest(File parent) {
        // Files in parent are named from the lowercase mode name, e.g. "Pore" gives pore.png,
        // pore_diag.png and pore_threed.png. The original and diagnosis images are moved (copied,
        // removed, scanned); the 3D image is only copied and its source kept. Missing files are
        // skipped.
        String org = getOrgFileName();
        String diag = getDiagFileName();
        String three_dimens = get3DFileName();

        File fOrg = null;
        File fDiag = null;
        File fThreedimens = null;

        if(!TextUtils.isEmpty(org))
            fOrg = new File(org);
        if(!TextUtils.isEmpty(diag))
            fDiag = new File(diag);
        if(!TextUtils.isEmpty(three_dimens))
            fThreedimens = new File(three_dimens);

        File dest;
        File destDiag;
        File dest3Dimens;

        dest = new File(parent, getModeName().toLowerCase() + ".png");
        destDiag = new File(parent, getModeName().toLowerCase() + "_diag.png");
        dest3Dimens = new File(parent, getModeName().toLowerCase() + "_threed.png");

        Activity act = getActivity();
        if(fOrg != null && fOrg.exists()) {
            Utils.fileCopy(fOrg, dest);
            Utils.removeFile(act, fOrg.getPath());
            Utils.scanFile(act, dest.getPath());
        }
        if(fDiag != null && fDiag.exists()) {
            Utils.fileCopy(fDiag, destDiag);
            Utils.removeFile(act, fDiag.getPath());
            Utils.scanFile(act, destDiag.getPath());
        }
        if(fThreedimens != null && fThreedimens.exists()) {
            Utils.fileCopy(fThreedimens, dest3Dimens);
        }
    }

    protected void refreshEffectBtn() {
        // Hides the effect toggle; subclasses may override to show it.
        View view = getView().findViewById(R.id.toggle_effect);
        if(view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected boolean enableReAnalysis() {
        // Default disallows analysing again once a diagnosis exists; subclasses return true to
        // allow it.
        return false;
    }

    public abstract String getOrgFileName();
    public abstract ArrayList<String> getOrgFileNames();
    public abstract String getDiagFileName();
    public abstract ArrayList<String> getDIagFileNames();
    public abstract String get3DFileName();
    public abstract boolean executeDiagnosisTask(AsyncTask task);

    public String getLenseType() {
        // Must stay numeric, because getResultTitle and getResultStringByStar parse it as an int.
        return "100";
    }

    protected abstract int[] getCompareImages();

    public abstract String getMode();
    public abstract String getJSONKeyName();
    public abstract String getModeName();

    public int getResultIntByStar(int star) {
        // Maps 1 or 2 stars to 0, 3 to 1, and 4 or 5 to 2; any other value gives -1.
        switch(star) {
            case 1:
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
            case 5:
                return 2;
            default:
                return -1;
        }
    }

    public abstract int getCurrentModeLevel();

    protected abstract void setResultValue(int value);
    public abstract int getResultValue();

    protected int getLayout() {
        // Default page layout inflated by createView; subclasses may supply another.
        return R.layout.diagnosis_fragment;
    }

    public abstract AsyncTask getDiagnosisTask(OnDiagnosisListener listener);
    protected abstract int getLED();
    protected abstract int getGuideBgId();

    protected Dialog getDiagnosisDialog() {
        // A non-null dialog makes the camera and mode keys only play a click.
        return null;
    }

    /**
     * Class for displaying information.
     *
     */
    public class Model {
        private String mName = null;
        private String mFileName = null;
        private int mCount = 0;

        public Model(String name, String fileName, int count) {
            mName = name;
            mFileName = fileName;
            mCount = count;
        }

        public String getName() {
            return mName;
        }

        public String getFileName() {
            return mFileName;
        }

        public int getModelCount() {
            return mCount;
        }
    }

    /**
     * Class for displaying information.
     *
     */
    public class Models {
        private Model[] mModels = null;
        private String mFormat = null;

        public Models(Model[] models, String format) {
            mModels = models;
            mFormat = format;
        }

        public String getFormat() {
            return mFormat;
        }

        public Model[] getModels() {
            return mModels;
        }

        public Model getModel(int index) {
            return mModels[index];
        }

        public int getCount() {
            if(mModels == null)
                return 0;
            return mModels.length;
        }

    }

    /**
     * Class for Compared Analyzing view.
     *
     */
    public class CompareAnalysisView {

        private View mView = null;
        private Models mModels = null;
        private ImageView mCompareImageView = null;
        private TextView mCurrentName = null;
        private Model mCurrentModel = null;

        private int mModelIndex = 0;
        private int mModelSecondIndex = 0;

        private Bitmap mSelectedBitmap = null;
        public CompareAnalysisView(Models models, String title) {
            mView = getActivity().getLayoutInflater().inflate(R.layout.compare_analysis_dialog, null);

            TextView tv = (TextView) mView.findViewById(R.id.popup_title);
            if(tv != null && !TextUtils.isEmpty(title)) {
                tv.setText(title);
            }

            mModels = models;

            // Starts from the stored selected index, with negatives raised to 0; e.g. "-1,-1"
            // opens at category 0, sample 0.
            int[] selected = getSelectedIndex();
            mModelIndex = selected[0];
            mModelSecondIndex = selected[1];

            if(mModelIndex < 0)
                mModelIndex = 0;
            if(mModelSecondIndex < 0)
                mModelSecondIndex = 0;

            Log.v("HL", "mModelIndex : " + mModelIndex + ", mModelSecondIndex : " +mModelSecondIndex);

            // With a single category there is nothing to browse, so both arrows are hidden.
            if(mModels.getCount() == 1) {
                mView.findViewById(R.id.to_left).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.to_right).setVisibility(View.INVISIBLE);
            } else {
                mView.findViewById(R.id.to_left).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.to_right).setVisibility(View.VISIBLE);

                mView.findViewById(R.id.to_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wraps around: with 4 categories, left from 0 goes to 3. Changing
                        // category always resets the sample to the first one.
                        if(mModelIndex == 0) {
                            mModelIndex = mModels.getCount()-1;
                        } else {
                            mModelIndex--;
                        }
                        Log.v("PP", "mModelIndex : " + mModelIndex);
                        mCurrentModel = mModels.getModel(mModelIndex);
                        mModelSecondIndex = 0;
                        decodeCompare();
                    }
                });
                mView.findViewById(R.id.to_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wraps around: right from the last category goes back to 0.
                        if(mModelIndex == mModels.getCount()-1) {
                            mModelIndex = 0;
                        } else {
                            mModelIndex++;
                        }
                        Log.v("PP", "mModelIndex : " + mModelIndex);
                        mCurrentModel = mModels.getModel(mModelIndex);
                        mModelSecondIndex = 0;
                        decodeCompare();
                    }
                });
            }

            mCompareImageView = (ImageView) mView.findViewById(R.id.compare_image);
            mCurrentName = (TextView) mView.findViewById(R.id.current_selected);

            mCurrentModel = mModels.getModel(mModelIndex);
            // The reference drawable is decoded first only to learn its size, so the original can
            // be scaled to the same width and height.
            Bitmap bitmap = Utils.decodeResource(getActivity().getResources(), getResId(mModels.getFormat(), mCurrentModel, mModelSecondIndex));
            int w = bitmap.getWidth();

            int h = bitmap.getHeight();

            decodeCompare();

            ImageView origin = (ImageView) mView.findViewById(R.id.original_image);
            bitmap = Utils.decodeFile(getOrgFileName());

            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
            origin.setImageBitmap(bitmap);
        }

        private void decodeCompare() {
            // Rebuilds the whole sample strip on each call: items share the width equally with a 2
            // px gap, the chosen item has a blue background and no cover, the others are gray and
            // covered; the arrow labels show the neighbouring categories.
            mSelectedBitmap = Utils.decodeResource(getActivity().getResources(), getResId(mModels.getFormat(), mCurrentModel, mModelSecondIndex));
            mCompareImageView.setImageBitmap(mSelectedBitmap);
            mCurrentName.setText(mCurrentModel.getName());

            LinearLayout samples = (LinearLayout) mView.findViewById(R.id.samples_layout);
            samples.removeAllViews();

            for(int i=0; i<mCurrentModel.getModelCount(); ++i) {
                RelativeLayout item = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.sample_layout, null);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                if(i != 0) {
                    params.leftMargin = 2;
                }
                item.setLayoutParams(params);
                final int currentSelect = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mModelSecondIndex = currentSelect;
                        decodeCompare();
                    }
                });
                item.setTag(i);
                ImageView img = (ImageView) item.findViewById(R.id.status_image);
                ImageView cover = (ImageView) item.findViewById(R.id.status_cover);

                img.setImageResource(getResId(mModels.getFormat(), mCurrentModel, i));
                if(i == mModelSecondIndex) {
                    cover.setVisibility(View.GONE);
                    img.setBackgroundColor(Color.rgb(0, 0, 255));
                } else {
                    cover.setVisibility(View.VISIBLE);
                    img.setBackgroundColor(Color.rgb(170, 170, 170));
                }

                samples.addView(item);
            }

            Model m = getLeftModel();
            ((TextView)mView.findViewById(R.id.to_left_text)).setText(m.getName());

            m = getRightModel();
            ((TextView)mView.findViewById(R.id.to_right_text)).setText(m.getName());
        }

        private int getResId(String format, Model m, int i) {
            // Locale.US keeps the number in ASCII digits; e.g. format "%s_%d", base "pore" and i 0
            // give "pore_1". An unknown name yields id 0.
            String resName = String.format(Locale.US, format, m.getFileName(), i+1);
            return getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
        }

        public View getView() {
            return mView;
        }

        private Model getLeftModel() {
            // Left neighbour with wraparound: from 0 it is the last category.
            Model to;
            if(mModelIndex == 0) {
                to = mModels.getModel(mModels.getCount()-1);
            } else {
                to = mModels.getModel(mModelIndex-1);
            }
            return to;
        }

        private Model getRightModel() {
            // Right neighbour with wraparound: from the last category it is category 0.
            Model to;
            if(mModelIndex == mModels.getCount()-1) {
                to = mModels.getModel(0);
            } else {
                to = mModels.getModel(mModelIndex+1);
            }
            return to;

        }

        public int[] getCurrentmSelected() {
            // Returns the category and sample now chosen, in the same order as getSelectedIndex.
            Log.v("PP", "mModelIndex : " + mModelIndex + ", mModelSecondIndex : " +mModelSecondIndex);
            return new int[]{mModelIndex,mModelSecondIndex};
        }

        public Bitmap getSelectedBitmap() {
            // Bitmap of the reference sample decoded by the last decodeCompare call.
            return mSelectedBitmap;
        }
    }

}
