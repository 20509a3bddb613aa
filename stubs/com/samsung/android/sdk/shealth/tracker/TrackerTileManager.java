// Stand-in for the Samsung Health tracker SDK: only the members this app calls, written from its callers.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the health app's tile host: posted tiles are kept, one per tracker and tile id (a new post
 * replaces the old tile), until removed. getPostedTiles lets a caller read them.
 */
public class TrackerTileManager {

    private static final Map<String, TrackerTile> sPostedTiles = new LinkedHashMap<String, TrackerTile>();

    /**
     * @throws IllegalArgumentException when the context is missing
     */
    public TrackerTileManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
    }

    public void post(TrackerTile tile) {
        if (tile == null) {
            throw new IllegalArgumentException("tile is required");
        }
        synchronized (sPostedTiles) {
            String key = key(tile.getTrackerId(), tile.getTileId());
            sPostedTiles.remove(key);
            sPostedTiles.put(key, tile);
        }
    }

    public void remove(String trackerId, String tileId) {
        if (trackerId == null || tileId == null) {
            throw new IllegalArgumentException("trackerId and tileId are required");
        }
        synchronized (sPostedTiles) {
            sPostedTiles.remove(key(trackerId, tileId));
        }
    }

    /** The tiles posted and not removed, oldest post first. */
    public static List<TrackerTile> getPostedTiles() {
        synchronized (sPostedTiles) {
            return new ArrayList<TrackerTile>(sPostedTiles.values());
        }
    }

    private static String key(String trackerId, String tileId) {
        return trackerId + "\n" + tileId;
    }
}
