/*
 * Phone variant of SettingActivity: after the base setup it calls usePhoneMenu and then marks the
 * settings menu entry as selected.
 */
package com.talvatia.lite.activity.phone;

import android.os.Bundle;

import com.talvatia.lite.activity.SettingActivity;
import com.talvatia.lite.solutionist.R;

public class PhoneSettingActivity extends SettingActivity {
	private static final String TAG = "TEST";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		usePhoneMenu();
		
		findViewById(R.id.main_menu_settings).setSelected(true);
	}
}
