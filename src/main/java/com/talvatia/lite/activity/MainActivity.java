/*
 * Acts as a launcher entry that forwards straight to another screen and then closes itself.
 * onCreate runs the permission check, which calls launchActivity on every API level.
 * launchActivity picks a target from the intent action, or else the phone or tablet home screen,
 * and starts it for a result. When that child returns, onActivityResult finishes this activity,
 * and onDestroy disconnects the camera.
 */
package com.talvatia.lite.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.talvatia.lite.activity.phone.PhoneHomeActivity;
import com.talvatia.lite.activity.tablet.TabletHomeActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

public class MainActivity extends ConnectActivity {
	private static final String TAG = "TEST";

	private final static int REQUEST_CODE_OVERLAY_PERMISSION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("FMF", "onCreate");
		Utils.dummy();

		checkOverlayPermission();
	}

	/**
	 * Broadcasts a launcher shortcut request once. The "check" preference is empty only before the
	 * first run, and it is set to "exist" afterwards whichever branch ran, so later calls send
	 * nothing.
	 */
	private void makeShotcut() {
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		@SuppressWarnings("unused")
		String string = pref.getString("check", "");

		if (pref.getString("check", "").equals("") == true) {
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setClassName(this,this.getClass().getName());
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,R.drawable.icon);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			// Asks the launcher not to add a second copy if the shortcut already exists.
			intent.putExtra("duplicate", false);

			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			sendBroadcast(intent);
		}

		// 저장
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("check", "exist");
		// commit writes synchronously, so the flag is stored before the method returns.
		edit.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v("FMF", "onConfigurationChanged, newConfig : " + newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnectCamera();
	}

    private boolean checkOverlayPermission() {
        Log.i(TAG, "checkOverlayPermission-1");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Log.i(TAG, "checkOverlayPermission-2");
			launchActivity();
		} else {
			launchActivity();
		}
		return true;
	}

	private void launchActivity() {
		// Records that the app was entered through this launcher activity, for readers of the
		// FROM_LAUNCHER preference.
		LitePreference.setBoolean(MainActivity.this, "FROM_LAUNCHER", true);

		Log.v("FMF", "onStart");

		Intent intent = getIntent();
		Log.v("DINO", "intent : " + intent);
		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				// Matching is by prefix, so any action beginning with the diagnosis or setting
				// string is routed. The camera is connected before the target starts, and the
				// original extras plus FROM_DINO are copied onto the new intent.
				if (action.startsWith("com.talvatia.activity.diagnosis")) {
					connectCamera();
					intent.putExtra("FROM_DINO", true);
					Intent i = new Intent(MainActivity.this, getMyClass(getActivity(), "DiagnosisActivity")).putExtras(intent);
					startActivityForResult(i, 0);
					// Clears the stored intent so the routed action is not picked up again from
					// this activity.
					setIntent(null);
					return;
				} else if (action.startsWith("com.talvatia.activity.setting")) {
					connectCamera();
					intent.putExtra("FROM_DINO", true);
					Intent i = new Intent(MainActivity.this, getMyClass(getActivity(), "SettingActivity")).putExtras(intent);
					startActivityForResult(i, 0);
					setIntent(null);
					return;
				}
			}
		}

		// With no matching action, the GENERAL_SETTING flag (default false) is passed unchanged to
		// whichever home screen fits the device.
		boolean bGotoSetting = getIntent().getBooleanExtra("GENERAL_SETTING", false);
		if (isPhone()) {
			startActivityForResult(new Intent(MainActivity.this, PhoneHomeActivity.class).putExtra("GENERAL_SETTING", bGotoSetting), 0);
		} else {
			startActivityForResult(new Intent(MainActivity.this, TabletHomeActivity.class).putExtra("GENERAL_SETTING", bGotoSetting), 0);
		}
	}

    /**
     * Shows a non-cancelable message whose only button finishes this activity.
     */
    private void showCannotUseAppDlg() {
        AlertDialog useDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.UnableUseApp)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
                .create();
        AramDialog.getInstance().showDialog(useDialog);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the started screen ends this activity, so it does not reappear once that
		// screen returns.
		finish();
	}
}
