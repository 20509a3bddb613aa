package com.talvatia.lite.base;

import com.talvatia.lite.utils.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the device's multipart/x-mixed-replace MJPEG stream one JPEG frame at a time. Only one
 * stream is open at a time; its connection is kept in a static field so closeConnection can end it.
 */
public class MultipartJpegInputStream extends DataInputStream {
    private static final String TAG = "MJPEG";

    /** Bytes of part headers read before giving up on finding a frame start. */
    private static final int MAX_HEADER_LENGTH = 64 * 1024;
    /** Largest frame read when the part carries no Content-Length. */
    private static final int MAX_FRAME_LENGTH = 8 * 1024 * 1024;

    private static final Pattern CONTENT_LENGTH = Pattern.compile("(?i)content-length\\s*:\\s*(\\d+)");

    private static HttpURLConnection mConnection = null;

    private MultipartJpegInputStream(InputStream in) {
        super(new BufferedInputStream(in));
    }

    /**
     * Opens the stream at url (http or https; https trusts what the platform trusts). Returns null
     * when the connection fails or the server does not answer 200.
     */
    public static MultipartJpegInputStream read(String url) throws IOException {
        closeConnection();

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("GET");
            con.setConnectTimeout(10000);
            con.connect();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "read, response : " + con.getResponseCode());
                con.disconnect();
                return null;
            }
            MultipartJpegInputStream in = new MultipartJpegInputStream(con.getInputStream());
            mConnection = con;
            return in;
        } catch (IOException e) {
            Log.e(TAG, "read, " + e.toString());
            con.disconnect();
            return null;
        }
    }

    /**
     * Returns the next JPEG frame (from the start marker FFD8 on), or null when no frame could be
     * found in this part. The end of the stream throws EOFException.
     */
    public byte[] readMultipartJpegFrame() throws IOException {
        // Boundary and part headers, up to the JPEG start marker
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int prev = -1;
        while (true) {
            int cur = read();
            if (cur < 0) {
                throw new EOFException();
            }
            if (prev == 0xFF && cur == 0xD8) {
                break;
            }
            header.write(cur);
            prev = cur;
            if (header.size() > MAX_HEADER_LENGTH) {
                return null;
            }
        }

        Matcher m = CONTENT_LENGTH.matcher(header.toString("ISO-8859-1"));
        int length = -1;
        while (m.find()) {
            try {
                length = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                length = -1;
            }
        }

        if (length > 2 && length <= MAX_FRAME_LENGTH) {
            byte[] frame = new byte[length];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xD8;
            readFully(frame, 2, length - 2);
            return frame;
        }

        // No usable Content-Length: read up to the end marker FFD9
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(0xD8);
        prev = -1;
        while (true) {
            int cur = read();
            if (cur < 0) {
                throw new EOFException();
            }
            frame.write(cur);
            if (prev == 0xFF && cur == 0xD9) {
                return frame.toByteArray();
            }
            prev = cur;
            if (frame.size() > MAX_FRAME_LENGTH) {
                return null;
            }
        }
    }

    /**
     * Ends the connection opened by read. Safe to call when nothing is open.
     */
    public static void closeConnection() {
        HttpURLConnection con = mConnection;
        mConnection = null;
        if (con != null) {
            con.disconnect();
        }
    }
}
