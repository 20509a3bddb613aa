// Part of the stand-ins (stubs/): the self-signed certificate a stand-in serves https with, and the JVM's trust of it.
package com.talvatia.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A stand-in's certificate, self-signed and made by keytool once per JVM and alias for its host
 * (san "ip:…" or "dns:…"): the context a stand-in serves it with, and the JVM's trust of it.
 */
public final class SelfSignedTls {
	private static final String PASSWORD = "standin";
	private static final Map<String, KeyStore> sKeys = new HashMap<String, KeyStore>();

	private SelfSignedTls() {
	}

	private static synchronized KeyStore keys(String alias, String host, String san) throws Exception {
		KeyStore keys = sKeys.get(alias);
		if (keys == null) {
			File dir = Files.createTempDirectory(alias + "-standin").toFile();
			File file = new File(dir, alias + ".p12");
			dir.deleteOnExit();
			file.deleteOnExit();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
					"-dname", "CN=" + host, "-ext", "SAN=" + san, "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
			String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keys.load(in, PASSWORD.toCharArray());
			}
			sKeys.put(alias, keys);
		}
		return keys;
	}

	/** The TLS context a stand-in serves its certificate with. */
	public static SSLContext serverContext(String alias, String host, String san) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys(alias, host, san), PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	/**
	 * Adds the certificate to the trust store the JVM uses now (javax.net.ssl.trustStore, e.g.
	 * another stand-in's, kept alongside) and makes the default SSLContext and HttpsURLConnection
	 * factory anew from it, so it also holds when TLS was used before. Call before the app fetches
	 * anything from the stand-in over https.
	 */
	public static synchronized void trust(String alias, String host, String san) throws Exception {
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		String current = System.getProperty("javax.net.ssl.trustStore");
		if (current != null && new File(current).isFile()) {
			String password = System.getProperty("javax.net.ssl.trustStorePassword", "");
			KeyStore old = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
			try (InputStream in = new FileInputStream(current)) {
				old.load(in, password.toCharArray());
			}
			for (String entry : Collections.list(old.aliases())) {
				if (old.isCertificateEntry(entry)) {
					trusted.setCertificateEntry(entry, old.getCertificate(entry));
				}
			}
		}
		trusted.setCertificateEntry(alias, keys(alias, host, san).getCertificate(alias));
		File trust = File.createTempFile(alias + "-trust", ".p12");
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
}
