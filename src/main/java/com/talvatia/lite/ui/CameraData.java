/*
 * Holds camera and screen state that the whole app shares through a single instance, which
 * getInstance creates on its first call. Screens register listeners, store the LiteCamera and set
 * flags here. isKeyEnable reads four of those flags to decide whether key input is handled.
 * startPreview and stopPreview drive the camera's LED and preview with fixed pauses and keep
 * previewVisible and mIsPrevCameraUsing in step. The preview and hydration flags are static, while
 * the other fields belong to the instance.
 */
package com.talvatia.lite.ui;

import com.talvatia.lite.base.ACameraListener;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.utils.Log;

import java.util.ArrayList;

public class CameraData {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set by getInstance. isPingProcessRunning and getPrevConnectionState read the camera through
     * this field rather than through the receiver.
     */
    private static CameraData mInstance;

    private ACameraListener mRootListener = null;
    private ACameraListener mCameraListener = null;
    /**
     * Kept newest first, because setKeyListener inserts at index 0.
     */
    private ArrayList<ACameraListener> mKeyListeners = new ArrayList<>();

    /**
     * Static, so every instance sees the same value. getInstance resets it to false only when it
     * creates the instance.
     */
    private static Boolean previewVisible = false;
    private static Boolean hydrationDiagnosising = false;

    private double hair202ThicknessRatio = 0;
    private double hair203ThicknessRatio = 0;

    private boolean mIsConnectScenario = false;

    private boolean mIsResultView = false;

    private boolean mIsHistoryMode = false;
    private boolean hydrationCancel = false;

    private LiteCamera camera;
    private String mCameraVersion = null;

    /**
     * Set by startPreview, cleared by stopPreview, copied by setPreviewVisible, and set to the
     * opposite of the cancel flag by setHydrationCancel.
     */
    private boolean mIsPrevCameraUsing = false;

    private boolean isUseFitzpatrick = false;

    private boolean mIsDialog = false;

    public boolean isKeyEnable() {
        Log.v("KEY", "isHydrationDiagnosising() : " + isHydrationDiagnosising());
        Log.v("KEY", "isPreviewVisible() : " + isPreviewVisible());
        Log.v("KEY", "isResultView() : " + isResultView());
        Log.v("KEY", "isConnectScenario() : " + isConnectScenario());

        // Keys are enabled only when all four flags are false. For example, a visible preview
        // alone makes this return false.
        boolean isEnable = true;
        if (isHydrationDiagnosising() ||
                isPreviewVisible() ||
                isResultView() ||
                isConnectScenario()) {
            isEnable = false;
        }
        return isEnable;
    }

    public boolean isConnectScenario() {
        return mIsConnectScenario;
    }

    public void setConnectScenario(boolean isConnectScenario) {
        this.mIsConnectScenario = isConnectScenario;
    }

    public boolean isResultView() {
        return mIsResultView;
    }

    public void setResultView(boolean isResultView) {
        this.mIsResultView = isResultView;
    }

    public boolean isHydrationDiagnosising() {
        return hydrationDiagnosising;
    }

    public void setHydrationDiagnosising(boolean hydrationDiagnosising) {
        CameraData.hydrationDiagnosising = hydrationDiagnosising;
    }

    public static CameraData getInstance(){
        // Later calls return the existing instance and leave the static flags as they are.
        if(mInstance == null){
            mInstance = new CameraData();
            previewVisible = false;
            hydrationDiagnosising = false;
        }
        return mInstance;
    }

    public void setCameraListenerRoot(ACameraListener rootInstance) {
        mRootListener = rootInstance;
    }

    public ACameraListener getCameraRootListener() {
        return mRootListener;
    }

    public void setCameraListener(ACameraListener instance) {
        Log.v("AP", "setCameraListener, instance : " + instance);
        mCameraListener = instance;
    }

    public ACameraListener getCameraListener() {
        return mCameraListener;
    }

    public void setKeyListener(ACameraListener instance) {
        // A listener added later comes before earlier ones in getKeyListeners. Adding the same
        // instance twice stores it twice.
        mKeyListeners.add(0, instance);
    }

    public void removeKeyListener(ACameraListener instance) {
        // Returns early when the listener is absent. Otherwise only the first occurrence is
        // removed, so a listener added twice stays registered once.
        if (!mKeyListeners.contains(instance)) return;
        mKeyListeners.remove(instance);
    }

    public ArrayList<ACameraListener> getKeyListeners() {
        // Returns the field itself, so changes the caller makes to this list change the
        // registrations.
        return mKeyListeners;
    }

    public LiteCamera getCameraInstance() {
        return this.camera;
    }

    public void setCameraInstance(LiteCamera camera) {
        this.camera = camera;
    }

    public boolean isPreviewVisible() {
        return previewVisible;
    }

    public void setPreviewVisible(boolean previewVisible) {
        CameraData.previewVisible = previewVisible;
        // Keeps the in-use flag equal to preview visibility.
        mIsPrevCameraUsing = previewVisible;
    }

    public Boolean previewVisibleProperty() {
        return previewVisible;
    }

    /**
     * 카메라 미리보기
     *
     * @param ledId 조명
     */
    public void startPreview(int ledId) {
        // Even without a camera, the preview is still marked visible and in use below.
        if (camera != null) {
            try {
                // Together with the pause below, this blocks the calling thread for about 300 ms.
                // An interruption is printed and the steps go on.
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.turnLED(ledId);
            try {
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.startPreview();
        }

        previewVisible = true;
        mIsPrevCameraUsing = true;
    }

    /**
     * 카메라 미리보기 중지
     */
    public void stopPreview() {
        // Reverses startPreview's order: the preview stops first, and then the LED is turned off.
        if (camera != null) {
            try {
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.stopPreview();
            try {
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.turnOffLED();
        }
        previewVisible = false;
        mIsPrevCameraUsing = false;
    }

    public void setHistoryMode(boolean isHistoryMode) {
        this.mIsHistoryMode = isHistoryMode;
    }

    public boolean isHistoryMode() {
        return mIsHistoryMode;
    }

    public boolean isHydrationCancel() {
        return hydrationCancel;
    }

    public void setHydrationCancel(boolean hydrationCancel) {
        // Setting cancel to true marks the camera as not in use, and clearing it marks the camera
        // as in use.
        mIsPrevCameraUsing = !hydrationCancel;
        this.hydrationCancel = hydrationCancel;
    }

    public boolean hydrationCancelProperty() {
        return hydrationCancel;
    }

    public void setCameraVersion(String mCameraVersion) {
        this.mCameraVersion = mCameraVersion;
    }

    public String getCameraVersion() {
        return mCameraVersion;
    }

    public boolean isPingProcessRunning() {
        // getInstance must have run before this call, because the camera is read through
        // mInstance.
        LiteCamera pingCamera = mInstance.getCameraInstance();
        return pingCamera != null && pingCamera.isPingRunning();
    }

    /**
     * Like isPingProcessRunning, this reads through mInstance, so getInstance must already have
     * been called.
     */
    public CONNECTION_STATE getPrevConnectionState() {
        // Without a camera there is no previous connection, so DISCONNECTED is returned.
        LiteCamera prevCamera = mInstance.getCameraInstance();
        return prevCamera != null ? prevCamera.getPrevConnectionState() : CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED;
    }

    public boolean isPrevCameraUsing() {
        return mIsPrevCameraUsing;
    }

    public void setIsPrevCameraUsing(boolean value) {
        mIsPrevCameraUsing = value;
    }

    public void setIsDialog(boolean mIsDialog) {
        this.mIsDialog = mIsDialog;
    }

    public boolean isDialog() {
        return mIsDialog;
    }

    public double getHair202ThicknessRatio() {
        return hair202ThicknessRatio;
    }

    public void setHair202ThicknessRatio(double hair202ThicknessRatio) {
        this.hair202ThicknessRatio = hair202ThicknessRatio;
    }

    public double getHair203ThicknessRatio() {
        return hair203ThicknessRatio;
    }

    public void setHair203ThicknessRatio(double hair203ThicknessRatio) {
        this.hair203ThicknessRatio = hair203ThicknessRatio;
    }

    /**
     * 피부타입
     */
    public void setUseFitzpatrick(boolean isUse) {
        this.isUseFitzpatrick = isUse;
        // Recomputes Define.SkinTypeResource right after the flag changes, so later reads see a
        // value computed after the change.
        Define.SkinTypeResource = Define.getSkinTypeResource();
    }

    /**
     * 피부타입
     */
    public boolean isUseFitzpatrick() {
        return this.isUseFitzpatrick;
    }
}
