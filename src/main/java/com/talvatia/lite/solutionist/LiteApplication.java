/*
 * Sets up Define and then runs LitePreference's patch of old preference data, both with the
 * application context, each time the process starts.
 */
package com.talvatia.lite.solutionist;

import android.app.Application;

import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.LitePreference;

public class LiteApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Define.init(getApplicationContext());
        LitePreference.doPatchOldPreferenceData(getApplicationContext());
    }
}
