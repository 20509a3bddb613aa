// A plain stand-in for the licence (serial) server, started by runs and tests on this machine (127.0.0.2:80); it ALWAYS refuses.
package com.talvatia.standin.serial;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers GET /api/serial/<serial> and /api/downurl/<serial> as the app reads them, always with
 * {"Result":{"isSuccess":"0","errorMessage":...}}: it certifies no serial and hands out no
 * download. The app names the server by host name; runs map that name to HOST.
 */
public class SerialServerStandIn {
	public static final String HOST = "127.0.0.2";
	public static final String REFUSAL = "This serial number is not registered.";

	private final List<String> mRequests = new ArrayList<String>();
	private HttpServer mServer = null;

	public synchronized void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
		mServer.createContext("/", this::serve);
		mServer.start();
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** The paths requested so far, in order, e.g. "/api/serial/E1AKAEFBC00002P". */
	public List<String> requests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		synchronized (mRequests) {
			mRequests.add(path);
		}
		byte[] body = null;
		if (path.startsWith("/api/serial/") || path.startsWith("/api/downurl/")) {
			body = ("{\"Result\":{\"isSuccess\":\"0\",\"errorMessage\":\"" + REFUSAL + "\"}}").getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
