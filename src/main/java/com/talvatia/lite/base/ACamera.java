/*
 * Base for camera devices that relays device events to one registered ACameraListener. Subclasses
 * supply preview, shot and moisture operations and call the protected on* hooks when results
 * arrive. Key, message and preview-ready or preview-failed events are posted through a Handler and
 * delivered later. Preview, shot, idle, moisture and connection events reach the listener at once
 * on the caller's thread. The connection state is static and shared by every instance.
 */
package com.talvatia.lite.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.talvatia.lite.utils.Log;

public abstract class ACamera {
    /**
     * Static, so every ACamera instance reads and overwrites this one value; it starts as
     * disconnected.
     */
    private static CONNECTION_STATE mConnectionState = CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED;
    /**
     * Per instance: the shared state as it was when this instance last called setConnectionState,
     * and null before its first call.
     */
    private CONNECTION_STATE mPrevConnectionState;


    /**
     * Only one listener is held; setCameraListener replaces any earlier one.
     */
    private ACameraListener mListener = null;

    /**
     * Only KEY_ID_MENU_CAMERA is dropped when this is false; other keys are still delivered.
     */
    private boolean mKeyEnable = true;



    public abstract void doMoisture();
    public abstract void startPreview();
    public abstract void stopPreview();
    public abstract void takeShot(boolean isExposure);
    protected abstract Context getContext();


    public static CONNECTION_STATE getConnectionState(){
        return mConnectionState;
    }
    public CONNECTION_STATE getPrevConnectionState(){
        return mPrevConnectionState;
    }
    /**
     * Updates the shared state and tells the listener on the calling thread, not through mHandler;
     * the listener's return value is ignored.
     */
    public void setConnectionState(CONNECTION_STATE state){
        mPrevConnectionState = mConnectionState;
        mConnectionState = state;

        Log.v("AP", "change state to : " + mConnectionState + ", prev : " + mPrevConnectionState + ", mListener : " + mListener);
        // A local copy keeps the null check and the call on the same reference if mListener is
        // cleared in between.
        ACameraListener listener = mListener;
        if(listener != null)
            listener.onConnection(state);
    }

    public void setKeyEnable(boolean enable){
        mKeyEnable = enable;
    }
    public void onKey(final KEY_ID keyId, final KEY_STATE state){
        Log.v("PA", "mListener : " + mListener);
        if(mListener != null){
            Log.v("PA", "mKeyEnable : " + mKeyEnable);
            if(!mKeyEnable && keyId == KEY_ID.KEY_ID_MENU_CAMERA)
                return;

            // Delivery is deferred to mHandler's thread, so the listener may be removed before
            // run() executes.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the listener can change between posting and running.
                    if(mListener != null)
                       mListener.onKey(keyId, state);
                }
            });
        }
    }
    /**
     * Unlike key and message events, frames reach the listener right away on the caller's thread.
     */
    protected void onPreview(byte[] image){
        ACameraListener listener = mListener;
        if(listener != null)
            listener.onPreview(image);
    }

    protected void onMessageReceived(final String message){
        Log.v("AP", "onMessageReceived, mListener : " + mListener);
        if(mListener != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("AP", "onMessageReceived, send to mListener : " + mListener);
                    if(mListener != null){
                        mListener.onMessageReceived(message);
                    }
                }
            });
        }
    }
    protected void onPreviewReady(){
        if(mListener != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("WE", "call from ACamera");
                    if(mListener != null){
                        mListener.onPreviewReady();
                    }
                }
            });
        }
    }
    protected void onPreviewFailed(){
        if(mListener != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mListener != null){
                        mListener.onPreviewFailed();
                    }
                }
            });
        }
    }
    protected void onShot(byte[] image){
        ACameraListener listener = mListener;
        if(listener != null)
            listener.onShot(image);

        // This broadcast goes out even when no listener is set, so getContext() must not return
        // null here.
        getContext().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
    }
    protected void onIdle(int idle){
        ACameraListener listener = mListener;
        if(listener != null)
            listener.onIdle(idle);
    }
    protected void onMoisture(int moisture){
        ACameraListener listener = mListener;
        if(listener != null)
            listener.onMoisture(moisture);

        // Like onShot, a completed moisture reading also sends ACTION_DIAGNOSIS_COMPLETE.
        getContext().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
    }




    public void setCameraListener(ACameraListener listener){
        mListener = listener;
    }
    /**
     * Clears the registration only when the argument is the same instance that is registered, so a
     * different listener leaves it in place.
     */
    public boolean removeCameraListener(ACameraListener listener){
        if(mListener == listener){
            mListener = null;
        }

        return false;
    }


    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so
     * instances must be created on a thread that has a Looper.
     */
    private Handler mHandler = new Handler();

}
