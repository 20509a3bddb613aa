/*
 * Tablet variant of the home screen that keeps HomeActivity's creation unchanged and only
 * overrides getLayout() to return R.layout.home_activity.
 */
package com.talvatia.lite.activity.tablet;

import android.os.Bundle;

import com.talvatia.lite.activity.HomeActivity;
import com.talvatia.lite.solutionist.R;

public class TabletHomeActivity extends HomeActivity {
    private static final String TAG = "TEST";

    public TabletHomeActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    } // End onCreate()

    @Override
    protected int getLayout(){
        return R.layout.home_activity;
    }

} // End Class TabletHomeActivity
