package com.talvatia.lite.solutionist.plugintracker.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.talvatia.lite.solutionist.plugintracker.SolutionistTracker;
import com.talvatia.lite.utils.Log;

/**
 * Started by the tracker tile's START and NEXT buttons. When the request carries the validation
 * key stored in "tile_content", the tile moves on to the next item of the last diagnosis (from the
 * basic tile to the first item) and is posted again. The service then stops.
 */
public class SolutionistTrackerService extends Service {
    private static final String LOG_TAG = "CA";

    private static final String SHARED_PREFERENCE_NAME = "tile_content";
    private static final String SHARED_PREFERENCE_CONTENT_VALUE_KEY = "content_value";
    private static final String VALIDATION_KEY = "validation_key";

    /** The tracker this app's tile belongs to. */
    private static final String TRACKER_ID = "com.talvatia.lite.solutionist.tracker";
    private static final String TILE_ID = "solutionist_tile";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCE_NAME, MODE_PRIVATE);
            String key = intent.getStringExtra(VALIDATION_KEY);
            String storedKey = prefs.getString(VALIDATION_KEY, "");

            if (key != null && !storedKey.isEmpty() && storedKey.equals(key)) {
                // -1 (basic tile) becomes 0; updateTile wraps a value past the last item to 0
                int contentValue = prefs.getInt(SHARED_PREFERENCE_CONTENT_VALUE_KEY, -1);
                prefs.edit().putInt(SHARED_PREFERENCE_CONTENT_VALUE_KEY, contentValue + 1).commit();

                new SolutionistTracker(this).updateTile(this, TRACKER_ID, TILE_ID);
            } else {
                Log.d(LOG_TAG, "SolutionistTrackerService, invalid validation key");
            }
        }

        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
