// Stand-in of the IoT cloud's notification push, for the tests: on 127.0.0.1 it holds the notifications pushed to
// each user and hands them out once to the SDK replacement's poll (GET v2/user/{id}/notifications, System property
// xlink.notify.url) as [{"message_type", "payload"}]. The cloud stand-in queues its own notices here (CloudHost.push).
package com.draberen.smarthome.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PushHost {
    private static final Pattern PATH = Pattern.compile("/v2/user/(\\d+)/notifications");
    private HttpServer server;
    private final Map<Integer, JsonArray> queued = new HashMap<>();
    private String before;

    public static PushHost start() throws IOException {
        PushHost host = new PushHost();
        host.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.server.createContext("/", ex -> {
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            if (!m.matches() || ex.getRequestHeaders().getFirst("Access-Token") == null) {
                ex.sendResponseHeaders(m.matches() ? 403 : 404, -1);
                ex.close();
                return;
            }
            JsonArray out;
            synchronized (host) {
                out = host.queued.remove(Integer.parseInt(m.group(1)));
            }
            byte[] body = (out == null ? "[]" : out.toString()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        });
        host.server.start();
        return host;
    }

    /** Points the SDK's notification poll here (System property xlink.notify.url). */
    public PushHost pointAppAt() {
        before = System.getProperty("xlink.notify.url");
        System.setProperty("xlink.notify.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return this;
    }

    /** Queues a notification for the user: 4 a push message ({"title","content","command"}), 3 a device share. */
    public synchronized void push(int userId, int messageType, String payload) {
        queued.computeIfAbsent(userId, k -> new JsonArray()).add(notice(messageType, payload));
    }

    /** Takes back a notification not yet fetched (the same type and payload). */
    public synchronized void withdraw(int userId, int messageType, String payload) {
        JsonArray list = queued.get(userId);
        if (list != null) {
            list.remove(notice(messageType, payload));
        }
    }

    private static JsonObject notice(int messageType, String payload) {
        JsonObject n = new JsonObject();
        n.addProperty("message_type", messageType);
        n.addProperty("payload", payload);
        return n;
    }

    /** Stops; the SDK's poll goes back where it pointed before pointAppAt. */
    public void stop() {
        if (before == null) {
            System.clearProperty("xlink.notify.url");
        } else {
            System.setProperty("xlink.notify.url", before);
        }
        server.stop(0);
    }
}
