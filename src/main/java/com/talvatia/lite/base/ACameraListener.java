/*
 * Callbacks through which ACamera reports frames, shots, moisture and idle values, key presses,
 * connection changes, messages and preview readiness; ACamera discards every boolean these return.
 */
package com.talvatia.lite.base;

public interface ACameraListener {
    boolean onPreview(byte[] image);
    boolean onShot(byte[] image);
    boolean onMoisture(int moisture);
    boolean onIdle(int idle);

    boolean onKey(KEY_ID keyId, KEY_STATE state);
    boolean onConnection(CONNECTION_STATE state);
    boolean onDisconnection();

    boolean onMessageReceived(String msg);
    boolean onPreviewReady();
    boolean onPreviewFailed();
}
