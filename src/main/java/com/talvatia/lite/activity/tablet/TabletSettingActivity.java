/*
 * Tablet variant of the settings screen that runs SettingActivity's creation and then marks the
 * main menu's settings entry as selected.
 */
package com.talvatia.lite.activity.tablet;

import android.os.Bundle;

import com.talvatia.lite.activity.SettingActivity;
import com.talvatia.lite.solutionist.R;

public class TabletSettingActivity extends SettingActivity {
    private static final String TAG = "TEST";

    public TabletSettingActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come after super.onCreate, and the layout in use must contain
        // main_menu_settings, because the findViewById result is used without a null check.
        findViewById(R.id.main_menu_settings).setSelected(true);

    }

} // End Class TabletSettingActivity
