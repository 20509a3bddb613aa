/*
 * Adapts ACameraListener so that subclasses only have to write the events they need: the
 * connection, disconnection, moisture, idle and key callbacks return false by default, and onShot
 * and onPreview stay abstract, so every concrete listener must handle captured and preview bytes.
 */
package com.talvatia.lite.ui;

import com.talvatia.lite.base.ACameraListener;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;

public abstract class CameraListener implements ACameraListener {
    @Override
    public boolean onConnection(CONNECTION_STATE connectionState) {
        return false;
    }

    @Override
    public boolean onDisconnection() {
        return false;
    }

    @Override
    public abstract boolean onShot(byte[] bytes);

    @Override
    public boolean onMoisture(int i) {
        return false;
    }

    @Override
    public boolean onIdle(int i) {
        return false;
    }

    @Override
    public boolean onKey(KEY_ID key_id, KEY_STATE key_state) {
        return false;
    }

    @Override
    public abstract boolean onPreview(byte[] bytes);
}
