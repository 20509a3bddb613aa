/*
 * Home screen for the phone layout: it runs HomeActivity's setup with home_activity as the layout
 * and then marks the home menu entry as selected.
 */
package com.talvatia.lite.activity.phone;

import android.os.Bundle;

import com.talvatia.lite.activity.HomeActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.Log;

public class PhoneHomeActivity extends HomeActivity {
	private static final String TAG = "TEST";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.v("PH", "oncREtae?");
		findViewById(R.id.main_menu_home).setSelected(true);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.home_activity;
	}
}
