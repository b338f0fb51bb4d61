// Stand-in of the app-update file server, for the tests: on 127.0.0.1 it serves the updater's version file
// (/update/info.json: {"version","uri","md5"}) and the apk it names (/update/app.apk). The cloud stand-in's update
// JSON (CloudHost.setAppUpdate) points the app at the version file.
package com.draberen.smarthome.hosts;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class UpdateHost {
    private HttpServer server;
    private volatile String version = "0";
    private volatile byte[] apk = new byte[0];

    public static UpdateHost start() throws IOException {
        UpdateHost host = new UpdateHost();
        host.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.server.createContext("/update/", ex -> {
            byte[] body;
            if (ex.getRequestURI().getPath().endsWith("/info.json")) {
                JsonObject info = new JsonObject();
                info.addProperty("version", host.version);
                info.addProperty("uri", host.url() + "update/app.apk");
                info.addProperty("md5", md5(host.apk));
                body = info.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                body = host.apk;
            }
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        host.server.start();
        return host;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The address of the version file. */
    public String infoUrl() {
        return url() + "update/info.json";
    }

    /** The version offered and the apk's bytes. */
    public void offer(String version, byte[] apk) {
        this.version = version;
        this.apk = apk;
    }

    public void stop() {
        server.stop(0);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
