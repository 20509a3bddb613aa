package com.talvatia.lite.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Base of every screen of the app. It keeps the screen on while shown, creates each screen in the
 * language stored in the LANGUAGE preference, and keeps the list of live screens.
 */
public class WakeLockActivity extends Activity {
	private static final String TAG = "WakeLockActivity";

	/**
	 * A language the app has strings for. The element at index i of mLanguageSets has getIndex() i,
	 * which is the value stored in the LANGUAGE preference; index 0 is the default.
	 */
	public static class LanguageSet {
		private final int mIndex;
		private final int mResId;
		private final Locale mLocale;

		public LanguageSet(int index, int resId, Locale locale) {
			mIndex = index;
			mResId = resId;
			mLocale = locale;
		}

		/** String resource of the language's name. */
		public int getResId() {
			return mResId;
		}

		public int getIndex() {
			return mIndex;
		}
	}

	public static ArrayList<LanguageSet> mLanguageSets = new ArrayList<LanguageSet>();

	static {
		mLanguageSets.add(new LanguageSet(0, R.string.lang_english, Locale.ENGLISH));
	}

	/** The app's live activities, in creation order. */
	private static final ArrayList<Activity> mActivities = new ArrayList<Activity>();

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(getLanguageContext(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivities.add(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivities.remove(this);
	}

	/**
	 * Finishes every other live activity of the app.
	 */
	public void destroyAllActivityWithoutMe() {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (activity != this && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public Activity getActivity() {
		return this;
	}

	public boolean isPhone() {
		return isPhone(this);
	}

	/**
	 * True on a small screen, which gets the phone screens. Works with any context.
	 */
	public static boolean isPhone(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
	}

	/**
	 * Maps a base screen name (e.g. "DiagnosisActivity") to the activity class for this device, or
	 * null when there is none.
	 */
	public static Class<?> getMyClass(Context context, String baseName) {
		String className;
		if (isPhone(context)) {
			className = "com.talvatia.lite.activity.phone.Phone" + baseName;
		} else if ("HomeActivity".equals(baseName) || "SettingActivity".equals(baseName)) {
			className = "com.talvatia.lite.activity.tablet.Tablet" + baseName;
		} else if ("DiagnosisActivity".equals(baseName) || "CompareActivity".equals(baseName)) {
			// The vertical pager's page moves need API 11
			String version = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? "LowVersionActivity" : "HighVersionActivity";
			className = "com.talvatia.lite.activity." + baseName.replace("Activity", version);
		} else {
			className = "com.talvatia.lite.activity." + baseName;
		}

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "getMyClass, no class for " + baseName + " : " + className);
			return null;
		}
	}

	/**
	 * Creates dir and its missing parents. The flag has no effect.
	 */
	public static void mkdirs(File dir, boolean flag) {
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "mkdirs failed : " + dir);
		}
	}

	/**
	 * Returns a file path readable with plain file APIs: the path of a file URI, or for a content
	 * URI the path of a copy made in Define.TEMP_DIR(). Returns null when the copy fails.
	 */
	public String getPathFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri.getPath();
		}

		File dir = new File(Define.TEMP_DIR());
		mkdirs(dir, true);
		File file = new File(dir, "import.db");
		try (InputStream is = getContentResolver().openInputStream(uri)) {
			if (is == null) {
				return null;
			}
			Utils.fileCopy(is, new FileOutputStream(file));
		} catch (Exception e) {
			Log.e(TAG, "getPathFromUri, " + uri + " : " + e.toString());
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * Stores the language of mLanguageSets at index and applies it. Screens created afterwards
	 * are shown in it.
	 */
	public void setLanguage(int index) {
		LitePreference.setInt(this, LitePreference.PrefKey.LANGUAGE, index);

		Locale locale = getLanguageSet(index).mLocale;
		Locale.setDefault(locale);
		Configuration config = new Configuration(getResources().getConfiguration());
		config.setLocale(locale);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	/**
	 * A hook run off the UI thread by the setting screen's product panel.
	 */
	protected void getProductInfos() {
	}

	private static LanguageSet getLanguageSet(int index) {
		if (index < 0 || index >= mLanguageSets.size()) {
			index = 0;
		}
		return mLanguageSets.get(index);
	}

	private static Context getLanguageContext(Context context) {
		Locale locale = getLanguageSet(LitePreference.getInt(context, LitePreference.PrefKey.LANGUAGE, 0)).mLocale;
		Locale.setDefault(locale);
		// Only the locale is overridden; every other field follows the device
		Configuration config = new Configuration();
		config.setLocale(locale);
		return context.createConfigurationContext(config);
	}
}
