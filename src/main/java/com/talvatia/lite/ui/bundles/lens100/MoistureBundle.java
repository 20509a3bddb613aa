/*
 * Drives one skin-moisture measurement screen and shows its result as hydration and elasticity
 * bars, rating text and a captured graph image. A measurement starts from the start button or the
 * camera key: a connected camera is told to measure, while a disconnected one is pinged and the
 * request waits for a WiFi connection. The camera listener set in setListener receives a baseline
 * reading in onIdle and then a measured reading in onMoisture, and turns the two into a 1 to 100
 * score. The score lives in SharedData rather than in this object, with 0 meaning nothing
 * measured. A 15 second timer resets the screen if no reading arrives.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.apm.skin.diagnosis.HydrationDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.MoistureListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoistureBundle extends DiagnosisBundle implements
        View.OnClickListener {
    private final String TAG = "TTT";
    /**
     * Baseline reading from the last onIdle callback; onMoisture subtracts the measured reading
     * from it, so onIdle must come first for the score to use the current baseline.
     */
    private int idleValue;
    private int hydFreqValue;

    /**
     * Set when a start request found the camera disconnected and a ping was sent; the next WiFi
     * connection event consumes it and starts the measurement.
     */
    private boolean isCameraPreviewRequest = false;

    public MoistureBundle(Activity activity, JSONObject jsonObject) {
        super(activity, jsonObject);
    }
    
    /**
     * Sets both titles, then reuses onAnimationEnd to rebind the start button and apply the
     * history-mode layout each time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        if(getView() != null){
            ((TextView) getView().findViewById(R.id.diagnosis_result_title))
                    .setText(R.string.MoistureElasticityResult);
            
            ((TextView) getView().findViewById(R.id.diagnosis_result_sub_title))
            .setText(getResultTitle());

            Log.v("PR", "call onAnimationEnd, 7");
            onAnimationEnd();
        }
    }
    
    /**
     * Returns null when no score is stored (0); otherwise it returns a one-element array holding
     * display name, key name and score. Any JSON exception also yields null.
     */
    @Override
    public JSONArray getSavedJSON(File bundleDir, String datePath) {
        if (getResultValue() == 0) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("DisplayName", getJSONKeyDisplayName());
            jsonObject.put("Name", getJSONKeyName());
            jsonObject.put("Result", getResultValue());

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            return jsonArray;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * A measured score is never stored as 0 (onMoisture raises 0 to 1), so any positive value
     * means a measurement exists.
     */
    @Override
    public boolean isDiagnosised() {
        return getResultValue() > 0 ? true : false;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View ret = super.createView(inflater);
        return ret;
    }

    /**
     * Runs when the view exists: it redraws the bars and text, wires the start button to onClick
     * and hides the star rating, which this screen does not use.
     */
    @Override
    public void onAnimationEnd() {
        Log.v("PR", "call onAnimationEnd in moisture, this : "+this);
        Log.v("PR", "call refreshProgress, 7");
        
        if(getView() == null){
            Log.v("MOI", "return!!");
            return;
        }
        refreshProgress(true, true);
        refreshRatingBar();
        refreshResultDescription();

        final View view = getView();

        view.findViewById(R.id.moisture_diagnosis_start).setOnClickListener(
                this);

        View star = view.findViewById(R.id.diagnosis_result_star);
        if (star != null) {
            star.setVisibility(View.GONE);
        }
        
        Log.v("MOI", "CameraData.getInstance().isHistoryMode() : "+CameraData.getInstance().isHistoryMode()+", hasExtra() : "+hasExtra());
        
        // In history mode, measuring is not possible, so the preview icon is hidden; without extra
        // data, the state text, an empty image and a hidden graph show that no record exists.
        if(CameraData.getInstance().isHistoryMode()){
            if(hasExtra()){
                getView().findViewById(R.id.ic_camera_preview).setVisibility(View.GONE);
            }else{
                ((TextView) getView().findViewById(R.id.diagnosis_state))
                .setText(R.string.None);
                ((ImageView)getView().findViewById(R.id.none_image)).setImageResource(R.drawable.empty_img);
                getView().findViewById(R.id.ic_camera_preview).setVisibility(View.GONE);
                
                getView().findViewById(R.id.graph).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        View view = getView();
    }

    private KeyListener mKeyListener = null;

    /**
     * Created lazily once and then reused, so every caller gets the same listener instance.
     */
    @Override
    public KeyListener getKeyListener() {
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {

                @Override
                public boolean onKey(KEY_ID key, KEY_STATE state) {
                    // Returning false leaves the key unconsumed while the result view is shown.
                    if (CameraData.getInstance().isResultView()) {
                        // do nothing!!
                        return false;
                    }

                    switch (key) {
                    case KEY_ID_MENU_UP:
                    case KEY_ID_MENU_DOWN:
                        // Up and down keys are swallowed only while keys are disabled; otherwise
                        // they fall through to the default false.
                        if (CameraData.getInstance().isKeyEnable() == false) {
                            return true;
                        }
                        break;

                    case KEY_ID_MENU_CAMERA:
                        // With WiFi or USB, the key acts like the start button, except that
                        // history mode only plays a click. Without a connection, it pings the
                        // camera and marks the request pending, or shows the disconnect dialog if
                        // a ping is already running. The camera key is always consumed.
                        if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
                                || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
                            if (CameraData.getInstance().isHistoryMode()) {
                                SoundManager.playClick();
                                return true;
                            }

                            if (getView() != null) {
                                onClick(getView().findViewById(
                                        R.id.moisture_diagnosis_start));
                            }
                        } else {
                            if (!CameraData.getInstance()
                                    .isPingProcessRunning()) {
                                LiteCamera camera = CameraData.getInstance()
                                        .getCameraInstance();
                                if (camera != null) {
                                    camera.makeCameraPing();
                                }
                                isCameraPreviewRequest = true;
                            } else {
                                Utils.showDisconnectDialog(getActivity());
                            }
                        }
                        return true;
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
     * Records the current score before capturing, so the layout listener from invalidateGraph
     * stops re-saving until the score changes. It renders the graph layout through its drawing
     * cache and writes it as a quality-100 JPEG, creating the temp directory first. The cache is
     * released afterwards whether or not the write failed.
     */
    private void saveGraph() {
        mSavedResultValue = getResultValue();
        
        LinearLayout graph1 = (LinearLayout) getView().findViewById(R.id.graph);
        Log.v("GR", "save??");

        graph1.setDrawingCacheEnabled(true);
        graph1.buildDrawingCache();
        Bitmap b1 = graph1.getDrawingCache();

        new File(Define.TEMP_DIR()).mkdirs();

        try (FileOutputStream fos = new FileOutputStream(
                Define.HYDRATION_GRAPH_CAPTURE_FILE())) {
            b1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (Exception e) {
            Log.e("MK", e.toString(), e);
        }

        graph1.setDrawingCacheEnabled(false);
        graph1.destroyDrawingCache();
    }

    private Timer mTimer = null;
    
    /**
     * Cancels any earlier timer first, so at most one timeout is pending. If no reading cancels it
     * within 15 seconds, the callback moves to the UI thread, clears the diagnosing flag, shows
     * Retry and hides the progress dialog.
     */
    private void startTimer(){
        stopTimer();
        
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CameraData.getInstance().setHydrationDiagnosising(false);
                        ((TextView) getView().findViewById(R.id.diagnosis_state))
                        .setText(R.string.Retry);
                        Toast.makeText(getActivity(),
                                getString(R.string.Retry), Toast.LENGTH_LONG)
                                .show();
                        hideProgress();
                    }
                });
            }
        }, 15 * 1000);
    }
    
    /**
     * Safe to call repeatedly; the field is nulled so a later startTimer does not cancel an
     * already-cancelled timer.
     */
    private void stopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    /**
     * Shows the graph only for a positive score, but keeps its space with INVISIBLE, and asks for
     * a redraw. The previous layout listener is removed before a new one is added, so this bundle
     * keeps at most one registered.
     */
    private void invalidateGraph(){
        LinearLayout graph = (LinearLayout) getView().findViewById(R.id.graph);
        
        if(getResultValue() > 0){
            Log.v("GR", "graph visible-1");
            graph.setVisibility(View.VISIBLE);
        }else{
            Log.v("GR", "graph invisible-1");
            graph.setVisibility(View.INVISIBLE);
        }
        
        graph.invalidate();
        
        ViewTreeObserver vto = graph.getViewTreeObserver();
        if(mGraphLayoutListener != null){
            vto.removeGlobalOnLayoutListener(mGraphLayoutListener);
        }
        mGraphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Layout passes happen often, so the capture runs only when the score differs from
                // the last saved one. With the initial -1, the first positive score is always
                // captured.
                if(getResultValue() != mSavedResultValue){
                    saveGraph();
                }
            }
        };
        vto.addOnGlobalLayoutListener(mGraphLayoutListener);
    }
    
    private ViewTreeObserver.OnGlobalLayoutListener mGraphLayoutListener = null;
    
    /**
     * -1 can never equal a stored score (0 or 1 to 100), so the first layout after invalidateGraph
     * always triggers a capture.
     */
    private int mSavedResultValue = -1;
    
    /**
     * Registers the callbacks that carry the measurement protocol with CameraData. Each UI change
     * is posted with runOnUiThread, so the callbacks can arrive on any thread.
     */
    @Override
    public void setListener() {
        MoistureListener listener = new MoistureListener() {

            @Override
            public boolean onConnection(CONNECTION_STATE state) {
                // On disconnect, the pending timeout is cancelled and the diagnosing flag cleared,
                // so a late timer cannot show Retry over a lost connection.
                if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });

                    stopTimer();
                    
                    CameraData.getInstance().setHydrationDiagnosising(false);
                } else if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Only a WiFi connection starts a pending request, with the same steps
                            // as onClick; the flag is then cleared, so a later reconnect does not
                            // start a second measurement.
                            if (isCameraPreviewRequest) {
                                CameraData.getInstance()
                                        .setHydrationDiagnosising(true);
                                showProgress(getString(R.string.Waiting));
                                
                                startTimer();

                                LiteCamera camera = CameraData.getInstance()
                                        .getCameraInstance();
                                if (camera != null) {
                                    camera.doMoisture();
                                }
                                isCameraPreviewRequest = false;
                            }
                        }
                    });
                } else if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // If another device takes the camera, an open preview is closed with
                            // stopPreview(false).
                            if (CameraData.getInstance().isPreviewVisible()) {
                                stopPreview(false);
                            }
                        }
                    });
                }
                return false;
            }

            @Override
            public boolean onIdle(int value) {
                Log.e(TAG, "onIdle value:"+value);
                // Keeps the baseline for onMoisture and prompts the user to touch the skin.
                idleValue = value;

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showProgress(getString(R.string.TouchToSkin));
                    }
                });
                return true;
            }

            @Override
            public boolean onMoisture(final int value) {
                hydFreqValue = value;
                // Any reply, including the error codes below, ends the 15 second timeout.
                stopTimer();
                
                // -2 is handled as a measurement timeout and -1 as an initialisation error. Each
                // resets the flag, shows the message and returns without changing the stored
                // score.
                if (value == -2) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CameraData.getInstance().setHydrationDiagnosising(
                                    false);
                            
                            ((TextView) getView().findViewById(
                                    R.id.diagnosis_state))
                                    .setText(R.string.TimeoutCheckMoisture);

                            hideProgress();
                            Toast.makeText(getActivity(),
                                    getString(R.string.TimeoutCheckMoisture),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    return true;
                }

                if (value == -1) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CameraData.getInstance().setHydrationDiagnosising(
                                    false);
                            ((TextView) getView().findViewById(
                                    R.id.diagnosis_state))
                                    .setText(R.string.MoistureMeasureInitError);

                            hideProgress();
                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.MoistureMeasureInitError),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                    return true;
                }

                SoundManager.playNotify();
                
                CameraData.getInstance().getCameraVersion();
                
                // integer division in thousands, then scaled
                double v1 = (double) (idleValue/1000 - value/1000) * 1.6875;
                double a1 = 3.7;
                double b1 = 0.55;
                double lhs1 = a1 * Math.pow(v1, b1);

                double a2 = 3.2;
                double b2 = 0.77;
                double lhs2 = a2 * Math.pow(v1, b2);
                
                Log.i("HYD", "percent : "+v1+", left : "+lhs1+", right : "+lhs2);

                // The sum is rounded and capped at 100. A zero difference gives 0. A measured
                // reading above the baseline gives a negative base, for which Math.pow returns NaN
                // and Math.round returns 0.
                double newValue = (lhs1 + lhs2);
                double clampedValue = Math.round(newValue);
                
                int savedValue = (int) Math.min(clampedValue, 100.0);
                
                Log.e(TAG, "idle value : "+idleValue+", moisture value : "+value+", value : "+clampedValue);
                // A zero result becomes 1, so a finished measurement is never mistaken for "not
                // measured" (0).
                setResultValue(savedValue == 0 ? 1 : savedValue);

                // The score is stored before notifyDiagnosis runs, so listeners read the new
                // value; the UI refresh then runs on the main thread.
                notifyDiagnosis();
                CameraData.getInstance().setHydrationDiagnosising(false);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshRatingBar();
                        Log.v("PR", "call refreshProgress, 9");
                        refreshProgress(true, false);
                        refreshResultDescription();

                        hideProgress();
                        
                        invalidateGraph();
                    }
                });

                return true;
            }
        };

        CameraData.getInstance().setCameraListener(listener);
    }
    
    @Override
    protected String getResultTitle(){
        Log.v("KP", "refresh title");

        ResultStringUtil util = new ResultStringUtil(getActivity());
        
        String t1 = util.getResultTitleHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        String t2 = util.getResultTitleElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());
        
        return TextUtils.isEmpty(t2) ? t1 : t1+" / "+t2;
    }
    
    @Override
    public void refreshAgeSkinType(){
        // After the superclass refresh, the graph is recaptured unconditionally, unlike the layout
        // listener, which saves only when the score changes.
        super.refreshAgeSkinType();
        
        saveGraph();
    }
    
    @Override
    protected void refreshRatingBar() {
        getResultValue();
        // Shows the combined result title in the subtitle; there is nothing to do before the view
        // exists.
        View view = getView();
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.diagnosis_result_sub_title)).setText(getResultTitle());
    }
    
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.moisture_diagnosis_start:
            // The start button measures only when WiFi or USB is connected, not in history mode
            // and only while keys are enabled. It sets the diagnosing flag, shows the waiting
            // dialog and arms the timeout before asking the camera to measure, so a fast reply
            // still finds the timer running to cancel it.
            if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
                    || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
                if (CameraData.getInstance().isHistoryMode()) {
                    return;
                }
                
                if(CameraData.getInstance().isKeyEnable() == false){
                    return;
                }

                CameraData.getInstance().setHydrationDiagnosising(true);
                showProgress(getString(R.string.Waiting));
                
                startTimer();

                LiteCamera camera = CameraData.getInstance()
                        .getCameraInstance();
                if (camera != null) {
                    camera.doMoisture();
                }
            } else {
                // Without a connection, a ping is started and the request kept pending for
                // onConnection. If a ping is already running, the disconnect dialog is shown
                // instead.
                if (!CameraData.getInstance().isPingProcessRunning()) {
                    LiteCamera camera = CameraData.getInstance()
                            .getCameraInstance();
                    if (camera != null) {
                        camera.makeCameraPing();
                    }
                    isCameraPreviewRequest = true;
                } else {
                    Utils.showDisconnectDialog(getActivity());
                }
            }

            break;

        default:
            break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts from registBroadcastList redraw averages, bars, text and graph, but only
        // while the screen is resumed.
        if (isResumed()) {
            Log.v("PR", "call refreshProgress, 8");
            refreshProgress(true, true);
            refreshRatingBar();
            refreshResultDescription();
            
            invalidateGraph();
        }
    }

    @Override
    public String[] registBroadcastList() {
        return new String[] { "ACTION_AGE_CHANGED" };
    }

    @Override
    public void refreshProgress(boolean withAnimation, boolean bAve) {
        Log.v("PR", "call refreshProgress, this : "+this);
        
        if(getView() == null){
            return;
        }
        
        if(bAve){
            ((AramProgress) getView().findViewById(R.id.moisture_ave)).setProgress(
                    SkinDefineData.getStandardValue(getMode(),
                            SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), withAnimation);

            ((AramProgress) getView().findViewById(R.id.elasticy_ave)).setProgress(HydrateUtil.getElasticy(
                    SkinDefineData.getStandardValue(getMode(),
                            SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), SharedData.getInstance().getAgeValue()), withAnimation);
        }



        ((AramProgress) getView().findViewById(R.id.moisture_value)).setProgress(
                getResultValue(), withAnimation);
        // Elasticity is not measured on its own: it is derived from the hydration score and the
        // age.
        int elasticy = HydrateUtil.getElasticy(getResultValue(), SharedData.getInstance().getAgeValue());
        Log.v("KP", "progress getResultValue() : "+getResultValue()+", value : "+elasticy+", SharedData.getInstance().getAgeValue() : "+SharedData.getInstance().getAgeValue());
        ((AramProgress) getView().findViewById(R.id.elasticy_value)).setProgress(
                elasticy, withAnimation);
        
        // The graphs are shown and re-captured only for a measured score. A score of 0 leaves
        // their visibility unchanged here.
        if(getResultValue() > 0){
            getView().findViewById(R.id.hydration_graph).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.elasticy_graph).setVisibility(View.VISIBLE);
            
            getView().findViewById(R.id.hydration_graph).invalidate();
            getView().findViewById(R.id.elasticy_graph).invalidate();
            invalidateGraph();
        }
    }

    @Override
    protected int getGuideBgId() {
        // Any gender value other than "gender_male" selects the female guide image.
        if (SharedData.getInstance().getUserGender().equals("gender_male")) {
            return R.drawable.guide_moisture_male;
        } else {
            return R.drawable.guide_moisture_female;
        }
    }

    @Override
    protected void clearResultValue() {
        // Stores 0, the value every other method treats as "not measured".
        setResultValue(0);
    }

    @Override
    protected void decodeAnalysisBottomTitle() {
        ((TextView) getView().findViewById(R.id.diagnosis_result_title))
                .setText(getString(R.string.MoistureElasticityResult));
    }

    @Override
    protected void setResultValue(int result) {
        SharedData.getInstance().setHydrationResultValue(result);
    }

    @Override
    public String getMode() {
        return "MODE_HYDRATION";
    }

    @Override
    protected int getLED() {
        return 0;
    }

    @Override
    protected String getResultStringByStar(int starIndex) {
        ResultStringUtil util = new ResultStringUtil(getActivity());
        
        String t1 = util.getResultBodyHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        Log.v("KP", "prev send, SharedData.getInstance().getAgeValue(): "+SharedData.getInstance().getAgeValue());
        String t2 = util.getResultBodyElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());
        
        return t1+"\n"+t2;
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.MoistureElasticity);
    }

    @Override
    public int getResultValue() {
        return SharedData.getInstance().getHydrationResultValue();
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        Log.e(TAG, "acneW: "+AlgoUtil.getAlgo("ACNE_W"));
        Log.e(TAG, "acneR: "+AlgoUtil.getAlgo("ACNE_R"));
        Log.e(TAG, "acneS: "+AlgoUtil.getAlgo("ACNE_S"));
        
        return new HydrationDiagnosisAsync(getActivity(), listener);
    }

    @Override
    protected int getLayout() {
        return R.layout.moisture_fragment;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected int[] getCompareImages() {
        return new int[0];
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public String getOrgFileName() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public String getModeName() {
        return "Moisture";
    }

    @Override
    public String getJSONKeyName() {
        return "Hydration";
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask t) {
        return false;
    }

    @Override
    public int getCurrentModeLevel() {
        return SkinDefineData.getSkinLevel("MODE_HYDRATION",
                getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    @Override
    public int getResultIntByStar(int starIndex) {
        int resultValue = getResultValue();
        if (resultValue <= 0) {
            return -1;
        }

        int skinLevel = SkinDefineData.getSkinLevel("MODE_HYDRATION",
                resultValue, SharedData.getInstance().getSkinTypeValue(getActivity()));
        Log.v("TITLE", "level : " + skinLevel);

        switch (skinLevel) {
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
    
    /**
     * Returns a factor that falls by 0.1 for each 1000 of (idle - moisture). A difference of 3000
     * or less gives 3.0, one above 22000 gives 1.0, and 7500, for example, falls in the 7001–8000
     * band and gives 2.5.
     */
    private double getRatio(int idle, int moisture){
        int v = (idle - moisture);
        if(v <= 3000){
            return 3.0;
        }else if(v <= 4000){
            return 2.9;
        }else if(v <= 5000){
            return 2.8;
        }else if(v <= 6000){
            return 2.7;
        }else if(v <= 7000){
            return 2.6;
        }else if(v <= 8000){
            return 2.5;
        }else if(v <= 9000){
            return 2.4;
        }else if(v <= 10000){
            return 2.3;
        }else if(v <= 11000){
            return 2.2;
        }else if(v <= 12000){
            return 2.1;
        }else if(v <= 13000){
            return 2.0;
        }else if(v <= 14000){
            return 1.9;
        }else if(v <= 15000){
            return 1.8;
        }else if(v <= 16000){
            return 1.7;
        }else if(v <= 17000){
            return 1.6;
        }else if(v <= 18000){
            return 1.5;
        }else if(v <= 19000){
            return 1.4;
        }else if(v <= 20000){
            return 1.3;
        }else if(v <= 21000){
            return 1.2;
        }else if(v <= 22000){
            return 1.1;
        }else{
            return 1.0;
        }
    }
}
