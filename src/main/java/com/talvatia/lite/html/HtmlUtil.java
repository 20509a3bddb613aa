/*
 * Turns image bytes into one Base64 string without line breaks, using NO_WRAP. The stream overload
 * reads all bytes with Utils.getBytesFromInputStream, then delegates.
 */
package com.talvatia.lite.html;

import android.util.Base64;

import com.talvatia.lite.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class HtmlUtil {
	@SuppressWarnings("unused")
	private static final String TAG = "HtmlUtil";
	
	public static String getImageToBase64(InputStream is) throws IOException {
		return getImageToBase64(Utils.getBytesFromInputStream(is));
	}
	
	public static String getImageToBase64(byte[] bytes) throws IOException {		
		return new String(Base64.encode(bytes, Base64.NO_WRAP));
	}
}
