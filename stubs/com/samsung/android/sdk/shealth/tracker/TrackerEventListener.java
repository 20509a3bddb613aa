// Stand-in for the Samsung Health tracker SDK: only the members this app calls, written from its callers.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

/**
 * What the health app tells a tracker: its life cycle and the requests for its tiles.
 */
public interface TrackerEventListener {

    void onCreate(Context context, String trackerId);

    void onSubscribed(Context context, String trackerId);

    void onUnsubscribed(Context context, String trackerId);

    void onPaused(Context context, String trackerId);

    void onTileRequested(Context context, String trackerId, String tileId);

    void onTileRemoved(Context context, String trackerId, String tileId);
}
