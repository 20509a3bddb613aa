/*
 * Provides two static HTTP helpers built on HttpURLConnection. GET returns the response body as
 * text, or null on any failure. downloadFile streams a response into a local file and returns null
 * on success or an error message. Both close their streams and disconnect in finally, so a
 * connection is released even when a step throws.
 */
package com.talvatia.lite.update;

import com.talvatia.lite.utils.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
	/**
	 * Milliseconds, as the URLConnection timeout setters expect, so 25 seconds; only GET applies
	 * it.
	 */
	public static final int TIMEOUT = 25 * 1000;

	/**
	 * Get
	 * 
	 * @param url
	 * @return httpResponse : return http response
	 */
	public static String GET(String url) {
		String result = null;
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;

		try {
			URL urlData = new URL(url);
			urlConnection = (HttpURLConnection) urlData
					.openConnection();

			urlConnection.setRequestMethod("GET");
			urlConnection.setReadTimeout(TIMEOUT);
			urlConnection.setConnectTimeout(TIMEOUT);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Accept", "*/*");

			// Asking for the response code sends the request; the code is logged but not checked.
			int responseCode = urlConnection.getResponseCode();
			Log.e("TAG", "\nSending 'GET' request to URL : " + url);
			Log.e("TAG", "Response Code : " + responseCode);

			// HttpURLConnection throws IOException here for error statuses such as 404, so the
			// catch leaves result null.
			InputStream in = urlConnection.getInputStream();

			InputStreamReader isw = new InputStreamReader(in);

			reader = new BufferedReader(isw);

			StringBuffer sb = new StringBuffer();
			String line;
			// readLine removes line terminators, so a multi-line body is returned with its lines
			// joined directly.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			reader.close();
			urlConnection.disconnect();

			result = sb.toString();
			Log.e("TAG", result);

		} catch (Exception e) {
			// Any failure, including a malformed URL or a timeout, is only printed, and the method
			// returns null.
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException ignored) {
			}
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return result;
	}

	/**
	 * get file
	 * 
	 * @param sUrl
	 * @param targetFile
	 * @return null on success, otherwise an error message
	 */
	public static String downloadFile(String sUrl, String targetFile) {

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(sUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "Server returned HTTP "
						+ connection.getResponseCode() + " "
						+ connection.getResponseMessage();

			// getContentLength gives -1 when the server sends no length; the value is only logged,
			// and the loop copies until end of stream either way.
			int fileLength = connection.getContentLength();
			Log.e("TAG", "fileLength:" + fileLength);
			// download the file
			input = connection.getInputStream();
			output = new FileOutputStream(targetFile);

			// Only count bytes are written per pass because the last read can fill just part of
			// the 4096-byte buffer.
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				Log.e("TAG", "total:" + total);
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			// The exception text is returned as the error message in place of null.
			return e.toString();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		return null;
	}
}
