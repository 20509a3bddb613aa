// A plain stand-in for the app store's details page, started by runs and tests on this machine (https, 127.0.0.3:443).
package com.talvatia.standin.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talvatia.standin.SelfSignedTls;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/**
 * Serves GET /store/apps/details?id=<package> over https with the version listed for the package
 * (in a div with itemprop="softwareVersion"), and 404 for a package with none. The app names the
 * store by host name; runs map NAME to HOST. Its certificate carries NAME as a DNS name.
 */
public class StoreStandIn {
	public static final String NAME = "play.google.com";
	public static final String HOST = "127.0.0.3";

	private final Map<String, String> mVersions = new ConcurrentHashMap<String, String>();
	private final List<String> mRequests = new CopyOnWriteArrayList<String>();
	private HttpsServer mServer = null;

	/** Lists version for the package (null: the package has no page). */
	public void setVersion(String packageName, String version) {
		if (version == null) mVersions.remove(packageName); else mVersions.put(packageName, version);
	}

	/** The ids of the pages asked for so far, in order. */
	public List<String> requests() {
		return new ArrayList<String>(mRequests);
	}

	public synchronized void start() throws Exception {
		SSLContext ssl = SelfSignedTls.serverContext("store", NAME, "dns:" + NAME);
		mServer = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mServer.createContext("/store/apps/details", this::serve);
		mServer.start();
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** Makes the JVM trust the store's certificate too; see SelfSignedTls.trust. */
	public static void trustCertificate() throws Exception {
		SelfSignedTls.trust("store", NAME, "dns:" + NAME);
	}

	private void serve(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String id = query == null ? null : query.replaceFirst("^(?:.*&)?id=([^&]*).*$", "$1");
		mRequests.add(String.valueOf(id));
		String version = id == null ? null : mVersions.get(id);
		if (version == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			byte[] body = ("<!DOCTYPE html><html><head><title>" + id + "</title></head><body>"
					+ "<div itemprop=\"softwareVersion\">" + version + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
