/*
 * Thin wrapper over android.util.Log with the same tag and message arguments; each method forwards
 * only while the compile-time constant USE_LOG is true, so setting it false silences every level
 * at once.
 */
package com.talvatia.lite.utils;

public final class Log {

	private static final boolean USE_LOG = true;


	public static void d(String TAG, String desc) {
		if (USE_LOG) {
			android.util.Log.d(TAG, desc);
		}
	}
	
	public static void i(String TAG, String desc) {
		if (USE_LOG) {
			android.util.Log.i(TAG, desc);
		}
	}
	public static void e(String TAG, String desc) {
		if (USE_LOG) {
			android.util.Log.e(TAG, desc);
		}
	}


	public static void v(String TAG, String desc) {
		if (USE_LOG) {
			android.util.Log.v(TAG, desc);
		}
	}
	
	public static void v(String TAG, String desc, Exception ex) {
		if (USE_LOG) {
			android.util.Log.v(TAG, desc, ex);
		}
	}
	public static void e(String TAG, String desc, Exception ex) {
		if (USE_LOG) {
			android.util.Log.e(TAG, desc, ex);
		}
	}
	public static void w(String TAG, String desc) {
		if (USE_LOG) {
			android.util.Log.w(TAG, desc);
		}
	}

	
	
}
