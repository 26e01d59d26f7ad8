package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A local HTTP server for the tests, on localhost at the port that the shipped playlists name:
 * each path answers its body and content type, any other path 404.
 */
public final class LocalServer implements AutoCloseable {
	/** The port of the remote and live-stream tracks in the shipped track arrays. */
	public static final int PORT = 8765;

	private final HttpServer server;
	/**
	 * Each value is {content type, body bytes}, and the handler casts them back in that order.
	 */
	private final Map<String, Object[]> pages = new ConcurrentHashMap<>();
	/** How many requests each path has had. */
	public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

	public LocalServer() throws IOException {
		server = HttpServer.create();
		// Another test run on this machine may hold the port for a while.
		for (int tries = 0; ; tries++) {
			try {
				server.bind(new InetSocketAddress("127.0.0.1", PORT), 0);
				break;
			} catch (java.net.BindException e) {
				if (tries == 600)
					throw e;
				try {
					Thread.sleep(500);
				} catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
		server.createContext("/", exchange -> {
			final String path = exchange.getRequestURI().getPath();
			// Counted before the lookup, so paths that get a 404 still appear in hits.
			hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
			final Object[] page = pages.get(path);
			if (page == null) {
				// A length of -1 means the response has no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				final byte[] body = (byte[]) page[1];
				exchange.getResponseHeaders().set("Content-Type", (String) page[0]);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public LocalServer serve(String path, String contentType, byte[] body) {
		pages.put(path, new Object[] {contentType, body});
		return this;
	}

	public static String url(String path) {
		return "http://localhost:" + PORT + path;
	}

	@Override
	public void close() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}
}
