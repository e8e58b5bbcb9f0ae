// A local stand-in for the app's own server (written for this project; no such server is served): it answers
// the app's hosts (stubs/server/hosts maps them to 127.0.0.1) from a data folder and keeps what it is sent there.
package com.zenbedor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the data folder by host, path and the query parameters that pick the content:
 * <ul>
 * <li>GET/HEAD {@code http://HOST/PATH?QUERY} answers the file {@code DATA/HOST/PATH?KEY}, where KEY is QUERY
 * without the parameters the app adds to every URL ({@link #SUFFIX}: the device, version and login suffix of
 * UrlManagerUtils), the rest sorted by name and kept as sent; with no such parameter the file is
 * {@code DATA/HOST/PATH}.</li>
 * <li>POST keeps its body as {@code DATA/posted/HOST/PATH?KEY/NNNN} and answers the same file as a GET.</li>
 * <li>PUT (the upload store: the OSS SDK puts an object to {@code http://ENDPOINT-HOST/OBJECT-KEY}, the bucket
 * neither in the host nor in the path when the endpoint is not an OSS host) keeps its body as
 * {@code DATA/HOST/PATH}, the file a later GET of that URL answers, and answers 200 with the body's MD5 as ETag.</li>
 * <li>A request to a HOST/PATH in {@link #routes} gets that route's answer.</li>
 * <li>Anything without a stored reply gets 404.</li>
 * </ul>
 * Run alone: {@code java -cp target/classes:DEPENDENCIES com.zenbedor.stubserver.StubServer DATA [HTTP-PORT [HTTPS-PORT]]}
 * (the chat stand-in starts with it, on port 7272).
 */
public final class StubServer {
	/** The parameters of UrlManagerUtils' suffix, which every URL carries and which pick no content. */
	public static final Set<String> SUFFIX = new LinkedHashSet<>(Arrays.asList(
			"plat", "ver", "did", "sid", "channel", "app", "source", "iscover", "forb", "loginuid", "newu"));
	/** The password of the keystores {@link #makeKeystores} writes. */
	public static final String STORE_PASSWORD = "stubserver";

	private final File data;
	/** Answers that another stand-in makes, by HOST/PATH (the chat stand-in's history): from the raw query, the body. */
	public final Map<String, Function<String, String>> routes = new ConcurrentHashMap<>();
	private final List<HttpServer> servers = new ArrayList<>();
	private final ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	public StubServer(File data) {
		this.data = data.getAbsoluteFile();
	}

	/** Listens for http on the address (port 0: any free one); returns the port. */
	public int listen(InetSocketAddress address) throws IOException {
		return start(HttpServer.create(address, 50));
	}

	/** Listens for https on the address with the key in the PKCS12 keystore; returns the port. */
	public int listenTls(InetSocketAddress address, File keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(address, 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return start(server);
	}

	private int start(HttpServer server) {
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
		servers.add(server);
		return server.getAddress().getPort();
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			}
			host = host.toLowerCase();
			String key = key(uri.getRawQuery());
			String method = ex.getRequestMethod();
			byte[] body = ex.getRequestBody().readAllBytes();
			int code;
			Function<String, String> route = routes.get(host + uri.getPath());
			if (route != null) {
				code = send(ex, 200, route.apply(uri.getRawQuery()).getBytes(StandardCharsets.UTF_8), method.equals("HEAD"));
			} else if (method.equals("PUT")) {
				code = put(ex, file(host, uri.getPath(), ""), body);
			} else if (method.equals("POST")) {
				keep(file("posted/" + host, uri.getPath(), key), body);
				code = answer(ex, file(host, uri.getPath(), key), false);
			} else if (method.equals("GET") || method.equals("HEAD")) {
				code = answer(ex, file(host, uri.getPath(), key), method.equals("HEAD"));
			} else {
				code = send(ex, 405, null, false);
			}
			System.out.println("stub-server: " + method + " " + host + uri.getPath() + key + " -> " + code);
		} finally {
			ex.close();
		}
	}

	/** "?k=v&..." of the parameters that pick the content, sorted by name; "" when there are none. */
	static String key(String rawQuery) {
		List<String> kept = new ArrayList<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String name = pair.split("=", 2)[0];
				if (!name.isEmpty() && !SUFFIX.contains(name)) {
					kept.add(pair.replace("/", "%2F"));
				}
			}
		}
		kept.sort((a, b) -> a.split("=", 2)[0].compareTo(b.split("=", 2)[0]));
		return kept.isEmpty() ? "" : "?" + String.join("&", kept);
	}

	/** DATA/HOST/PATH+KEY, or null for a path that would leave the data folder or names a folder. */
	private File file(String host, String path, String key) {
		String rel = host + "/" + (path == null ? "" : path) + key;
		for (String part : rel.split("/")) {
			if (part.equals("..") || part.equals(".")) {
				return null;
			}
		}
		if (rel.endsWith("/")) {
			return null;
		}
		return new File(data, rel);
	}

	private int answer(HttpExchange ex, File reply, boolean head) throws IOException {
		if (reply == null || !reply.isFile()) {
			return send(ex, 404, null, head);
		}
		ex.getResponseHeaders().set("Content-Type", type(reply.getName()));
		return send(ex, 200, Files.readAllBytes(reply.toPath()), head);
	}

	private int put(HttpExchange ex, File target, byte[] body) throws IOException {
		if (target == null) {
			return send(ex, 404, null, false);
		}
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), body);
		ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
		return send(ex, 200, null, false);
	}

	/** Keeps a posted body as the next numbered file in its folder. */
	private synchronized void keep(File folder, byte[] body) throws IOException {
		if (folder == null) {
			return;
		}
		folder.mkdirs();
		String[] have = folder.list();
		Files.write(new File(folder, String.format("%04d", (have == null ? 0 : have.length) + 1)).toPath(), body);
	}

	private static int send(HttpExchange ex, int code, byte[] body, boolean head) throws IOException {
		if (body == null || body.length == 0 || head) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		return code;
	}

	private static String type(String name) {
		String n = name.contains("?") ? "" : name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg")) return "image/jpeg";
		if (n.endsWith(".wav")) return "audio/wav";
		if (n.endsWith(".html")) return "text/html; charset=utf-8";
		if (n.endsWith(".json")) return "application/json; charset=utf-8";
		return "text/plain; charset=utf-8";
	}

	private static String md5(byte[] body) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The host names of a hosts file (the names after each address; comments and localhost left out). */
	public static List<String> hosts(File hostsFile) throws IOException {
		List<String> hosts = new ArrayList<>();
		for (String line : Files.readAllLines(hostsFile.toPath(), StandardCharsets.UTF_8)) {
			String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
			for (int i = 1; i < words.length; i++) {
				if (!words[i].equals("localhost")) {
					hosts.add(words[i]);
				}
			}
		}
		return hosts;
	}

	/**
	 * Makes, with the JDK's keytool, a new key and certificate for the hosts (as SANs) in DIR/server.p12 and a
	 * trust store holding that certificate in DIR/truststore.p12 (the run's javax.net.ssl.trustStore); returns
	 * the keystore.
	 */
	public static File makeKeystores(File dir, List<String> hosts) throws IOException, InterruptedException {
		dir.mkdirs();
		File keystore = new File(dir, "server.p12");
		File cert = new File(dir, "server.cer");
		File trust = new File(dir, "truststore.p12");
		for (File f : new File[] {keystore, cert, trust}) {
			Files.deleteIfExists(f.toPath());
		}
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : hosts) {
			san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
		}
		keytool("-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-alias", "stub",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=stub-server",
				"-ext", san.toString());
		keytool("-exportcert", "-keystore", keystore.getPath(), "-alias", "stub", "-file", cert.getPath());
		keytool("-importcert", "-noprompt", "-keystore", trust.getPath(), "-storetype", "PKCS12", "-alias", "stub",
				"-file", cert.getPath());
		return keystore;
	}

	private static void keytool(String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		cmd.addAll(Arrays.asList(args));
		cmd.addAll(Arrays.asList("-storepass", STORE_PASSWORD));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.getInputStream().transferTo(out);
		if (p.waitFor() != 0) {
			throw new IOException("keytool " + args[0] + " failed: " + out);
		}
	}

	/**
	 * Serves DATA on 127.0.0.1, http on HTTP-PORT (default 80) and https on HTTPS-PORT (default 443) with a
	 * certificate for the hosts of stubs/server/hosts made in target/stub-server, until stopped.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StubServer DATA [HTTP-PORT [HTTPS-PORT]]");
			System.exit(2);
		}
		InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		StubServer server = new StubServer(new File(args[0]));
		int http = server.listen(new InetSocketAddress(loopback, args.length > 1 ? Integer.parseInt(args[1]) : 80));
		File keystore = makeKeystores(new File("target/stub-server"), hosts(new File("stubs/server/hosts")));
		int https = server.listenTls(new InetSocketAddress(loopback, args.length > 2 ? Integer.parseInt(args[2]) : 443),
				keystore);
		System.out.println("stub-server: serving " + args[0] + " on 127.0.0.1:" + http + " (http), :" + https + " (https)");
		ChatServer.start(new InetSocketAddress(loopback, 7272), server);
		System.out.println("chat-server: on 127.0.0.1:7272, its history at http://127.0.0.1/chat/chatmgr.php");
		Thread.currentThread().join();
	}
}
