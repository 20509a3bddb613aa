// A plain stand-in for the WiFi camera device, started by runs and tests on this machine (127.0.0.1, ports 5000, 8080, 443, 80).
package com.talvatia.standin.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talvatia.standin.SelfSignedTls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Answers the control socket (TCP 5000) as LiteCamera expects it, and serves the preview JPEG given
 * to it as the MJPEG stream and snapshot (https :8080), the white calibration images (https :443)
 * and the AP list (http :80). Images, values and APs come from the caller; nothing is made up.
 * Every line it sends ends in "\n"; its own lines start with an eight-digit number and a comma,
 * like the app's commands, and a reply carries the number of the command it answers.
 */
public class DeviceStandIn {
	public enum Key { CAMERA, MODE, UP, DOWN }

	public static final String HOST = "127.0.0.1";
	/** The serial GET_VAR:SERIAL answers until a caller sets another: company A1, model K (300, every suite), number 00001. */
	public static final String SERIAL = "A1AKAEFBC00001P";
	private static final String BOUNDARY = "frame";
	// A command is "%08d," and a payload without line ending; the next command may follow at once.
	private static final Pattern FRAME = Pattern.compile("(\\d{8}),(?=[A-Z])");

	private final String mVersion;
	private final Map<String, String> mVars = new ConcurrentHashMap<String, String>();
	private final List<String> mCommands = new ArrayList<String>();
	private final List<String[]> mAps = new CopyOnWriteArrayList<String[]>();
	private volatile String[] mApInfo = null;
	private volatile byte[] mPreview = null;
	private volatile byte[] mWhiteCal = null;
	private volatile byte[] mWhiteCalDark = null;
	private final int[] mKeys = new int[4];
	private int mIdle = 0;
	private Integer mSkin = null;
	private boolean mMoistureArmed = false;
	private int mSeq = 0;

	private volatile boolean mRunning = false;
	private ExecutorService mPool = null;
	private ServerSocket mServer = null;
	private Socket mClient = null;
	private HttpsServer mStreamServer = null;
	private HttpsServer mCalServer = null;
	private HttpServer mApServer = null;

	/** version is what VERSION_REQ answers, e.g. "1.0.3" (a version above 1.0.2 makes the app ask for fitz). */
	public DeviceStandIn(String version) {
		mVersion = version;
		mVars.put("SERIAL", SERIAL);
	}

	public synchronized void start() throws Exception {
		SSLContext ssl = SelfSignedTls.serverContext("device", HOST, "ip:" + HOST);

		mRunning = true;
		mPool = Executors.newCachedThreadPool();
		try {
			listen(ssl);
		} catch (Exception e) {
			stop();
			throw e;
		}
	}

	private void listen(SSLContext ssl) throws Exception {
		mStreamServer = HttpsServer.create(new InetSocketAddress(HOST, 8080), 0);
		mStreamServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mStreamServer.createContext("/", this::serveStream);
		mCalServer = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
		mCalServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mCalServer.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			serve(ex, "/white_cal.jpg".equals(path) ? mWhiteCal : "/white_cal_dark.jpg".equals(path) ? mWhiteCalDark : null, "image/jpeg");
		});
		mApServer = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
		mApServer.createContext("/", ex -> serve(ex, "/aplist.txt".equals(ex.getRequestURI().getPath()) ? apList().getBytes(StandardCharsets.UTF_8) : null, "text/plain"));
		for (HttpServer server : new HttpServer[] { mStreamServer, mCalServer, mApServer }) {
			server.setExecutor(mPool);
			server.start();
		}

		mServer = new ServerSocket();
		mServer.setReuseAddress(true);
		mServer.bind(new InetSocketAddress(HOST, 5000));
		mPool.execute(this::acceptLoop);
	}

	public synchronized void stop() {
		mRunning = false;
		close(mServer);
		close(mClient);
		mClient = null;
		for (HttpServer server : new HttpServer[] { mStreamServer, mCalServer, mApServer }) {
			if (server != null) {
				server.stop(0);
			}
		}
		if (mPool != null) {
			mPool.shutdownNow();
		}
	}

	/** Makes the JVM trust the stand-in's certificate. Call before the app fetches anything over https. */
	public static void trustCertificate() throws Exception {
		SelfSignedTls.trust("device", HOST, "ip:" + HOST);
	}

	/** The JPEG served as every stream frame and as the snapshot (null: 404). */
	public void setPreview(byte[] jpeg) { mPreview = jpeg; }

	/** The images served as /white_cal.jpg and /white_cal_dark.jpg (null: 404). */
	public void setWhiteCal(byte[] white, byte[] dark) { mWhiteCal = white; mWhiteCalDark = dark; }

	/** A value GET_VAR answers with RSP_VAR; a name without value (null) is answered RSP_ERR. */
	public void setVar(String name, String value) { if (value == null) mVars.remove(name); else mVars.put(name, value); }

	public String getVar(String name) { return mVars.get(name); }

	/** One AP of the scan, in aplist.txt; encryption as the device writes it, e.g. "WPA2 PSK", "WEP", "none"; quality 0-70. */
	public void addAp(String ssid, String mac, String encryption, int quality) { mAps.add(new String[] { ssid, mac, encryption, String.valueOf(quality) }); }

	public void clearAps() { mAps.clear(); }

	/** The AP the device joins: {ssid, auth, password}, as SET_APINFO stores it; APINFO_REQ reports its SSID. */
	public void setApInfo(String ssid, String auth, String password) { mApInfo = ssid == null ? null : new String[] { ssid, auth, password }; }

	public String[] getApInfo() { return mApInfo; }

	/** The frequency reported in field e after MS:2. */
	public synchronized void setIdle(int frequency) { mIdle = frequency; }

	/** The skin frequency, reported in field e once MS:1 came (now, or when it comes). */
	public synchronized void touchSkin(int frequency) throws IOException {
		if (mMoistureArmed) {
			mMoistureArmed = false;
			sendState(frequency);
		} else {
			mSkin = frequency;
		}
	}

	public synchronized void pressKey(Key key, boolean down) throws IOException {
		mKeys[key.ordinal()] = down ? 1 : 0;
		sendState(0);
	}

	public synchronized void sendBattery(int level, int charge) throws IOException {
		send(String.format("%08d,BT:%d,CH:%d", ++mSeq, level, charge));
	}

	/** Sends line as it is, e.g. "BBBBBB", "AAAAAA", "CLOSE_BY_CONNECT_REQ". */
	public void sendLine(String line) throws IOException { send(line); }

	public synchronized boolean isConnected() { return mClient != null; }

	/** Every payload received so far (without its number), in order, the app's ACKs included. */
	public List<String> commands() {
		synchronized (mCommands) {
			return new ArrayList<String>(mCommands);
		}
	}

	public void clearCommands() {
		synchronized (mCommands) {
			mCommands.clear();
		}
	}

	/** Waits for a received payload starting with prefix; returns it, or null after timeoutMs. */
	public String awaitCommand(String prefix, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (mCommands) {
			while (true) {
				for (String command : mCommands) {
					if (command.startsWith(prefix)) {
						return command;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				mCommands.wait(left);
			}
		}
	}

	private void acceptLoop() {
		while (mRunning) {
			try {
				final Socket socket = mServer.accept();
				synchronized (this) {
					close(mClient);
					mClient = socket;
				}
				mPool.execute(() -> readLoop(socket));
			} catch (Exception e) {
				// closed by stop()
			}
		}
	}

	private void readLoop(Socket socket) {
		try {
			write(socket, "FFFFFF");
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				pending.write(buffer, 0, n);
				if (in.available() == 0) {
					String data = pending.toString("UTF-8");
					pending.reset();
					Matcher m = FRAME.matcher(data);
					boolean found = m.find();
					while (found) {
						String number = m.group(1);
						int from = m.end();
						found = m.find();
						answer(socket, number, data.substring(from, found ? m.start() : data.length()));
					}
				}
			}
		} catch (IOException e) {
			// the app closed the socket, or stop()
		} finally {
			synchronized (this) {
				if (mClient == socket) {
					mClient = null;
				}
			}
			close(socket);
		}
	}

	/** Acts on a command, then records it, so that a caller who saw it sees its effect too. */
	private synchronized void answer(Socket socket, String number, String payload) throws IOException {
		try {
			act(socket, number, payload);
		} finally {
			synchronized (mCommands) {
				mCommands.add(payload);
				mCommands.notifyAll();
			}
		}
	}

	private void act(Socket socket, String number, String payload) throws IOException {
		mSeq = Math.max(mSeq, Integer.parseInt(number));
		if (payload.equals("ACK")) {
			return;
		}
		write(socket, number + ",ACK");
		String[] command = payload.split(":", 2);
		String arg = command.length > 1 ? command[1] : "";
		switch (command[0]) {
		case "VERSION_REQ":
			write(socket, number + ",VER:" + mVersion);
			break;
		case "GET_VAR":
			String value = mVars.get(arg);
			write(socket, number + (value == null ? ",RSP_ERR:" + arg : ",RSP_VAR:" + arg + "," + value));
			break;
		case "SET_VAR":
			String[] nameValue = arg.split(",", 2);
			mVars.put(nameValue[0], nameValue[1]);
			write(socket, number + ",RSP_VAR:" + arg);
			break;
		case "MD":
			if (arg.contains("PV:1")) {
				write(socket, number + ",CAM_READY");
			}
			if (arg.endsWith("MS:2")) {
				sendState(mIdle);
			} else if (arg.endsWith("MS:1")) {
				if (mSkin != null) {
					sendState(mSkin);
					mSkin = null;
				} else {
					mMoistureArmed = true;
				}
			}
			break;
		case "APSCAN_REQ":
			write(socket, number + ",AP_COUNT:" + mAps.size());
			break;
		case "APINFO_REQ":
			String[] info = mApInfo;
			if (info == null) {
				write(socket, number + ",RSP_ERR:APINFO");
			} else {
				String mac = "";
				for (String[] ap : mAps) {
					if (ap[0].equals(info[0])) {
						mac = ap[1];
					}
				}
				write(socket, number + ",APINFO_RSP:SSID:" + info[0] + ",MAC:" + mac);
			}
			break;
		case "SET_APINFO":
			mApInfo = arg.split(",", 3);
			break;
		}
	}

	// The key-state line: keys camera, mode, up, down (1 down, 0 up) and the moisture value in e.
	private void sendState(int moisture) throws IOException {
		send(String.format("%08d,a:%d,b:%d,c:%d,d:%d,e:%d", ++mSeq, mKeys[0], mKeys[1], mKeys[2], mKeys[3], moisture));
	}

	private void send(String line) throws IOException {
		Socket socket;
		synchronized (this) {
			socket = mClient;
		}
		if (socket == null) {
			throw new IOException("no app connected");
		}
		write(socket, line);
	}

	private static void write(Socket socket, String line) throws IOException {
		synchronized (socket) {
			OutputStream out = socket.getOutputStream();
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	private String apList() {
		StringBuilder list = new StringBuilder();
		int cell = 0;
		for (String[] ap : mAps) {
			int quality = Integer.parseInt(ap[3]);
			list.append(String.format("Cell %02d - Address: %s\n", ++cell, ap[1]));
			list.append("          ESSID:\"").append(ap[0]).append("\"\n");
			list.append("          Encryption: ").append(ap[2]).append("\n");
			list.append(String.format("          Signal: %d dBm  Quality: %d/70\n", quality - 110, quality));
		}
		return list.toString();
	}

	private void serveStream(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		if ("action=snapshot".equals(query)) {
			serve(ex, mPreview, "image/jpeg");
			return;
		}
		if (!"action=stream".equals(query) || mPreview == null) {
			serve(ex, null, null);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=" + BOUNDARY);
		ex.sendResponseHeaders(200, 0);
		try (OutputStream out = ex.getResponseBody()) {
			byte[] frame;
			while (mRunning && (frame = mPreview) != null) {
				out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(frame);
				out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			// the app closed the stream, or stop()
		}
	}

	private static void serve(HttpExchange ex, byte[] body, String type) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
		}
	}
}
