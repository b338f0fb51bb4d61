// Stand-in of the usage tracker's server, for every run (AppTestRunner starts one) and the tests: on 127.0.0.1 it
// takes the tracker library's uploads (POST of {"package","device_id","model","events":[{"event_id","count",
// "value"?,"time"?}]}) and keeps the events.
package com.draberen.smarthome.hosts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackerHost {
    private HttpServer server;
    /** Every event received, in order. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** Uploads received, taken or not. */
    public final java.util.concurrent.atomic.AtomicInteger posts = new java.util.concurrent.atomic.AtomicInteger();
    /** HTTP status of the answers (200 takes the upload). */
    public volatile int status = 200;
    private String appWasAt;

    public static TrackerHost start() throws IOException {
        TrackerHost host = new TrackerHost();
        host.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.server.createContext("/", ex -> {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            host.posts.incrementAndGet();
            if (host.status == 200) {
                for (JsonElement e : body.getAsJsonArray("events")) {
                    host.events.add(e.getAsJsonObject());
                }
            }
            ex.sendResponseHeaders(host.status, -1);
            ex.close();
        });
        host.server.start();
        return host;
    }

    /** Points the tracker library here (System property tracker.url), until this stand-in stops. */
    public TrackerHost pointAppAt() {
        appWasAt = System.getProperty("tracker.url");
        System.setProperty("tracker.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/events");
        return this;
    }

    public List<String> eventIds() {
        List<String> ids = new ArrayList<>();
        for (JsonObject e : events) {
            ids.add(e.get("event_id").getAsString());
        }
        return ids;
    }

    public void stop() {
        server.stop(0);
        if (appWasAt != null) {
            System.setProperty("tracker.url", appWasAt);
        }
    }
}
