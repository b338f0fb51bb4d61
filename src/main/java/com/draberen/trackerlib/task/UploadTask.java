/*
 * Drains the event cache, wraps the events with the package name, device id and model in one JSON
 * body, and posts it. A refused or failed post returns the events to the front of the cache. Every
 * instance runs on the same static single-thread executor, so uploads never overlap, even when
 * several callers each create a new task.
 */
package com.draberen.trackerlib.task;

import android.os.Build;

import com.draberen.trackerlib.Agent;
import com.draberen.trackerlib.TrackerCache;
import com.draberen.trackerlib.utils.CommonUtil;
import com.draberen.trackerlib.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts the cached events to the tracker server on one background thread; unless the server answers
 * 2xx they go back to the cache. The server is SERVER_URL unless the System
 * property tracker.url names another.
 */
public class UploadTask implements Runnable {
  public static final String SERVER_URL = "https://track.vendor.example/v1/events";
  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

  public void runTask() {
    EXECUTOR.execute(this);
  }

  @Override
  public void run() {
    // take() empties the stored cache at once, so events logged during the upload start a new
    // cache instead of merging into these.
    JSONArray events = TrackerCache.take();
    if (events.length() == 0) {
      return;
    }
    HttpURLConnection conn = null;
    try {
      JSONObject body = new JSONObject()
          .put("package", Agent.getInstance().getContext().getPackageName())
          .put("device_id", CommonUtil.getDeviceId(Agent.getInstance().getContext()))
          .put("model", Build.MODEL)
          .put("events", events);
      conn = (HttpURLConnection) new URL(System.getProperty("tracker.url", SERVER_URL)).openConnection();
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      try (OutputStream out = conn.getOutputStream()) {
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      }
      int code = conn.getResponseCode();
      // Integer division keeps only the status class: 204 gives 2 and counts as sent, while 302 or
      // 500 give 3 or 5 and the events are restored.
      if (code / 100 != 2) {
        LogUtils.e("tracker upload refused: " + code);
        TrackerCache.restore(events);
      }
    } catch (Exception e) {
      LogUtils.e("tracker upload failed: " + e);
      // Covers JSON, connection, timeout and write failures alike; restore puts the taken events
      // ahead of anything cached in the meantime.
      TrackerCache.restore(events);
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
