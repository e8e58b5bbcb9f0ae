/*
 * Serves the app's plain-http requests from a local HttpServer. Its constructor points the JVM's
 * http proxy properties at the server's port, so every http URL reaches it and keeps its original
 * host. Each request is logged as a line, and the answer is found by the URI's path. close clears
 * the properties and stops the server.
 */
package com.zenbedor.yourking;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server on 127.0.0.1 that answers the app's plain-http requests: the JVM's proxy settings send every
 * http URL to it (the hosts stay the app's own), and it answers each path it was given, 404 to the rest.
 */
final class LocalServer implements AutoCloseable {
	/** Each request as "METHOD uri" with the body's length, e.g. "POST http://uplog.logs.example/uplog?ver=1.0 (12)". */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Keyed by path alone, so the host and the query string do not affect which answer is chosen.
	 */
	private final Map<String, byte[]> answers = new HashMap<String, byte[]>();
	private final HttpServer server;

	LocalServer() throws IOException {
		// Port 0 lets the system pick a free port, which the proxy property below reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context matches every path, so unknown paths also reach the handler and get a
		// 404.
		server.createContext("/", exchange -> {
			// The body is read in full so its length can be logged before the answer is sent.
			byte[] body = exchange.getRequestBody().readAllBytes();
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " (" + body.length + ")");
			byte[] answer = answers.get(exchange.getRequestURI().getPath());
			// A length of -1 sends a 404 with no body. Known paths get 200 with the exact byte
			// count.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (answer != null) {
					out.write(answer);
				}
			}
		});
		server.start();
		// Requests through a proxy carry absolute URIs, so the logged lines include the app's
		// host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/**
	 * Returns this so several answers can be chained before use.
	 */
	LocalServer answer(String path, byte[] body) {
		answers.put(path, body);
		return this;
	}

	/** The first request whose line contains the text, or null. */
	String request(String text) {
		// Iterating a synchronized list needs its lock held, or a request logged meanwhile could
		// break the loop.
		synchronized (requests) {
			for (String r : requests) {
				if (r.contains(text)) {
					return r;
				}
			}
		}
		return null;
	}

	@Override
	public void close() {
		// The properties are cleared before the stop, so later connections do not go to a closed
		// port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
