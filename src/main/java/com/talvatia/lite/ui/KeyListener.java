/*
 * Adapter for ACameraListener in which subclasses implement only onKey. The other callbacks get
 * defaults that do nothing except log under the READY tag, in the message and preview-ready or
 * preview-failed cases.
 */
package com.talvatia.lite.ui;

import com.talvatia.lite.base.ACameraListener;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.utils.Log;

public abstract class KeyListener implements ACameraListener {

    /**
     * The one callback a subclass must supply.
     */
    @Override
    abstract public boolean onKey(KEY_ID keyId, KEY_STATE keyState);

    @Override
    public boolean onMoisture(int moisture) {
        return false;
    }

    @Override
    public boolean onIdle(int idleTime) {
        return false;
    }

    @Override
    public boolean onMessageReceived(String message) {
        Log.v("READY", "onMessageReceived");
        return false;
    }

    @Override
    public boolean onPreviewReady() {
        Log.v("READY", "KeyListener");
        return false;
    }

    @Override
    public boolean onPreviewFailed() {
        Log.v("READY", "KeyListener");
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
        return true;
    }

    @Override
    public boolean onShot(byte[] data) {
        return true;
    }

}
