/*
 * Gives an object backed by an Activity resume and pause hooks. onResume registers one receiver
 * for the actions a subclass returns from registBroadcastList, passes each broadcast to onReceive,
 * and adds the subclass's key listener to CameraData. onPause removes both, so the two calls
 * should be paired. notifyDiagnosis announces a finished diagnosis and refreshes the title on the
 * UI thread.
 */
package com.talvatia.lite.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class Frag {

    private BroadcastReceiver mBroadcastReceiver = null;
    private Activity mActivity = null;
    private boolean mIsResumed = false;

    public Frag(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getString(int resId) { return getActivity().getString(resId); }

    public void onResume() {
        mIsResumed = true;

        IntentFilter filter = new IntentFilter();
        for (String action : registBroadcastList()) {
            filter.addAction(action);
        }

        // registBroadcastList is called twice, so overrides should return the same actions each
        // time. An empty list registers no receiver.
        if (registBroadcastList().length > 0) {
            if (mBroadcastReceiver != null) {
                getActivity().unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Frag.this.onReceive(context, intent);
                }
            };
            // From API 33 the receiver is registered as not exported, so other apps cannot send to
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(mBroadcastReceiver, filter);
            }
        }

        setKeyListener(true);
    }

    public boolean isResumed() { return mIsResumed; }

    public void onPause() {

        mIsResumed = false;

        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        setKeyListener(false);
    }

    public void notifyDiagnosis() {
        getActivity().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // Errors from refreshTitle are printed and swallowed so they do not escape on the UI
        // thread.
        try {
                refreshTitle(); } catch(Exception e){e.printStackTrace();}
            }
        });
    }

    public void setKeyListener(boolean listen) {
        KeyListener keyListener = getKeyListener();
        // The default getKeyListener returns null, and then nothing is added or removed.
        if (keyListener == null) return;
        if (listen) {
            CameraData.getInstance().setKeyListener(keyListener);
        }
        else {
            CameraData.getInstance().removeKeyListener(keyListener);
        }
    }

    public KeyListener getKeyListener() { return null; }
    public void onReceive(Context context, Intent intent) { }
    public void refreshTitle() { }
    public String[] registBroadcastList() { return new String[]{}; }
}
