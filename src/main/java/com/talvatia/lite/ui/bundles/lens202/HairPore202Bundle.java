/*
 * Reuses HairPoreBundle unchanged except for reporting lens type "202" and LED index 13 through
 * its two overrides.
 */
package com.talvatia.lite.ui.bundles.lens202;

import android.app.Activity;

import com.talvatia.lite.ui.bundles.HairPoreBundle;

import org.json.JSONObject;

public class HairPore202Bundle extends HairPoreBundle {
    public HairPore202Bundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    protected int getLED() {
        return 13;
    }

    @Override
    public String getLenseType() {
        return "202";
    }
}
