/*
 * Adapter for ACameraListener in which subclasses implement only onMoisture. Every other callback
 * returns false, and onPreviewReady and onPreviewFailed also log under the READY tag.
 */
package com.talvatia.lite.ui;

import com.talvatia.lite.base.ACameraListener;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.utils.Log;

public abstract class MoistureListener implements ACameraListener {

    @Override
    abstract public boolean onMoisture(int moisture);

    @Override
    public boolean onKey(KEY_ID keyId, KEY_STATE keyState) {
        return false;
    }

    @Override
    public boolean onMessageReceived(String message) {
        return false;
    }

    @Override
    public boolean onPreviewReady() {
        Log.v("READY", "MoistureListener");
        return false;
    }

    @Override
    public boolean onPreviewFailed() {
        Log.v("READY", "MoistureListener");
        return false;
    }

    @Override
    public boolean onConnection(CONNECTION_STATE state) {
        return false;
    }

    @Override
    public boolean onDisconnection() {
        return false;
    }

    @Override
    public boolean onPreview(byte[] data) {
        return false;
    }

    @Override
    public boolean onShot(byte[] data) {
        return false;
    }
}
