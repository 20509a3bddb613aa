// A plain stand-in for the app store's details page, started by runs and tests on this machine (https, 127.0.0.3:443).
package com.talvatia.standin.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves GET /store/apps/details?id=<package> over https with the version listed for the package
 * (in a div with itemprop="softwareVersion"), and 404 for a package with none. The app names the
 * store by host name; runs map NAME to HOST. Its certificate carries NAME as a DNS name.
 */
public class StoreStandIn {
	public static final String NAME = "play.google.com";
	public static final String HOST = "127.0.0.3";
	private static final String PASSWORD = "standin";

	private static File sKeyStore = null;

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
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore())) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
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

	/**
	 * Adds the store's certificate to the trust store the JVM uses now (javax.net.ssl.trustStore,
	 * e.g. the device stand-in's, kept alongside) and makes the default SSLContext and
	 * HttpsURLConnection factory anew from it. Call after any other stand-in set its trust.
	 */
	public static synchronized void trustCertificate() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore())) {
			store.load(in, PASSWORD.toCharArray());
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		String current = System.getProperty("javax.net.ssl.trustStore");
		if (current != null && new File(current).isFile()) {
			String password = System.getProperty("javax.net.ssl.trustStorePassword", "");
			KeyStore old = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
			try (InputStream in = new FileInputStream(current)) {
				old.load(in, password.toCharArray());
			}
			trusted.load(null, null);
			for (String alias : Collections.list(old.aliases())) {
				if (old.isCertificateEntry(alias)) {
					trusted.setCertificateEntry(alias, old.getCertificate(alias));
				}
			}
		} else {
			trusted.load(null, null);
		}
		trusted.setCertificateEntry("store", store.getCertificate("store"));
		File trust = File.createTempFile("store-trust", ".p12");
		trust.deleteOnExit();
		try (OutputStream out = new FileOutputStream(trust)) {
			trusted.store(out, PASSWORD.toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(context);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	// One self-signed certificate for NAME per JVM, made by keytool.
	private static synchronized File keyStore() throws Exception {
		if (sKeyStore == null) {
			File dir = Files.createTempDirectory("store-standin").toFile();
			File keys = new File(dir, "store.p12");
			dir.deleteOnExit();
			keys.deleteOnExit();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "store", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
					"-dname", "CN=" + NAME, "-ext", "SAN=dns:" + NAME, "-storetype", "PKCS12",
					"-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
			String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			sKeyStore = keys;
		}
		return sKeyStore;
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
