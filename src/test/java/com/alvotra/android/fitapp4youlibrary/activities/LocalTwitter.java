package com.alvotra.android.fitapp4youlibrary.activities;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Twitter's server is not reachable: twitter4j is pointed at this listener on the machine, which
 * records each request ("path body") and answers with the JSON given for its path.
 */
final class LocalTwitter implements AutoCloseable {

    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    LocalTwitter(Map<String, String> replies) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + URLDecoder.decode(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] reply = replies.getOrDefault(path, "{\"id\":1,\"text\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty("twitter4j.restBaseURL", "http://localhost:" + server.getAddress().getPort() + "/");
        // twitter4j would take the build's proxy for other hosts even for localhost.
        System.setProperty("twitter4j.http.proxyHost", "");
    }

    @Override
    public void close() {
        System.clearProperty("twitter4j.restBaseURL");
        System.clearProperty("twitter4j.http.proxyHost");
        server.stop(0);
    }
}
