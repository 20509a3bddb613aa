/*
 * Phone variant of NewCustomerActivity whose onAddedRunner override has an empty body, so nothing
 * runs there.
 */
package com.talvatia.lite.activity.phone;

import com.talvatia.lite.activity.NewCustomerActivity;

public class PhoneNewCustomerActivity extends NewCustomerActivity {
	private static final String TAG = "TEST";
	@Override
	protected void onAddedRunner(){
	}
	
	
}
