/*
 * Runs a JDK HttpServer on the loopback address for tests. serve registers a canned body and
 * headers for each raw path. handle answers every request with status 200, using that table or
 * "{}", and appends a one-line record of the request to requests. Requests are handled on the
 * server's own threads, so a test calls await to poll until enough records exist, then stop to
 * shut the server down.
 */
package com.galtelin.sokoban;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP server on this machine's loopback address: serves what a test puts under a path and
 * records each request as "METHOD path?query body".
 */
final class LoopbackServer {
    final HttpServer server;
    /**
     * Synchronized because handle adds records from the server's threads while the test thread
     * reads the list's size and contents.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String[]> replies = new HashMap<String, String[]>();

    LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, so url reads the bound port back instead of
        // assuming one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    /** Serves body under path with the given headers, as name, value pairs. */
    void serve(String path, String body, String... headers) {
        // Index 0 holds the body and the name, value pairs follow, so serve("/a", "x",
        // "Content-Type", "text/plain") stores {"x", "Content-Type", "text/plain"}.
        String[] reply = new String[headers.length + 1];
        reply[0] = body;
        System.arraycopy(headers, 0, reply, 1, headers.length);
        replies.put(path, reply);
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        String query = exchange.getRequestURI().getRawQuery();
        // The path is decoded but the query stays raw, so a bodiless request is recorded like "GET
        // /list?id=3 " with nothing after the last space.
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + (query == null ? "" : "?" + query) + " " + body.toString("UTF-8"));
        // The lookup uses the raw path, unlike the decoded path in the record, and an unregistered
        // path gets the body "{}" with no extra headers.
        String[] reply = replies.get(exchange.getRequestURI().getRawPath());
        if (reply == null) reply = new String[] {"{}"};
        // Walks name, value pairs from index 1; a trailing name without a value is skipped because
        // i + 1 must stay below the length.
        for (int i = 1; i + 1 < reply.length; i += 2) exchange.getResponseHeaders().add(reply[i], reply[i + 1]);
        // ISO-8859-1 gives one byte per char, so the length sent with the headers equals the
        // body's char count.
        byte[] bytes = reply[0].getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Waits until at least count requests arrived. */
    List<String> await(int count) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about five seconds, and returns the live list
        // even if fewer than count arrived, so callers must check its size.
        for (int i = 0; i < 500 && requests.size() < count; i++) Thread.sleep(10);
        return requests;
    }

    void stop() {
        server.stop(0);
    }
}
