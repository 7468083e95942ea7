/*
 * Runs a loopback HttpServer on a free port and points the http.proxyPort system property at it.
 * The app's proxied requests then receive this one body instead of StubServer's answers, until
 * close restores the previous port. A shared latch gates every handler: a reply that is not held
 * opens it at once, and a held one waits for release, close, or ten seconds.
 */
package com.fennetra.tmzs.host;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: a server of its own that answers every request with one body (status 200), reached
 * through the proxy setting until close(). A held reply waits until release(), so a test can act on
 * a screen while its request is in flight.
 */
public final class OneReply implements AutoCloseable {
	private final HttpServer server;
	private final CountDownLatch hold = new CountDownLatch(1);
	private final String proxyPort = System.getProperty("http.proxyPort");

	public OneReply(String body, boolean held) throws IOException {
		if (!held) {
			hold.countDown();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port; the real port is read back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				// The result of await is ignored, so after ten seconds the reply goes out even if
				// release was never called.
				hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and then still sends the reply.
				Thread.currentThread().interrupt();
			}
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "onereply");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void release() {
		hold.countDown();
	}

	@Override
	public void close() {
		// Releasing first lets a held handler send its reply instead of waiting out its ten
		// seconds.
		release();
		server.stop(0);
		// Puts back the http.proxyPort value read when this object was built.
		System.setProperty("http.proxyPort", proxyPort);
	}
}
