package com.draberen.trackerlib;

import android.content.Context;

import com.draberen.trackerlib.task.UploadTask;
import com.draberen.trackerlib.utils.LogUtils;
import com.draberen.trackerlib.utils.SharePreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events waiting for upload, kept as a JSON array in the tracker's preferences so they outlive the
 * process. Events without a time (launch, new user) are counted in one entry per id.
 */
public class TrackerCache {
  private static final String KEY_CACHE = "cache";

  public void insertOrUpdateCache(TransportEntity entity) throws JSONException {
    synchronized (TrackerCache.class) {
      JSONArray cache = read();
      if (!entity.isAddTime) {
        for (int i = 0; i < cache.length(); i++) {
          JSONObject old = cache.getJSONObject(i);
          if (entity.eventId.equals(old.getString("event_id")) && !old.has("time")) {
            JSONObject json = entity.toJson().put("count", old.getInt("count") + 1);
            cache.put(i, json);
            write(cache);
            return;
          }
        }
      }
      cache.put(entity.toJson());
      write(cache);
    }
  }

  public void flushCacheData() {
    new UploadTask().runTask();
  }

  /** Takes the cached events out of the cache, oldest first, so later events can't merge into them. */
  public static JSONArray take() {
    synchronized (TrackerCache.class) {
      JSONArray cache = read();
      write(new JSONArray());
      return cache;
    }
  }

  /** Puts events that could not be sent back in front of the cache. */
  public static void restore(JSONArray events) {
    synchronized (TrackerCache.class) {
      JSONArray cache = read();
      for (int i = 0; i < cache.length(); i++) {
        events.put(cache.opt(i));
      }
      write(events);
    }
  }

  private static JSONArray read() {
    try {
      return new JSONArray(SharePreferenceManager.getInstance().getString(KEY_CACHE, null, context(), "[]"));
    } catch (JSONException e) {
      LogUtils.e("bad tracker cache " + e);
      return new JSONArray();
    }
  }

  private static void write(JSONArray cache) {
    SharePreferenceManager.getInstance().putString(KEY_CACHE, cache.toString(), null, context());
  }

  private static Context context() {
    return Agent.getInstance().getContext();
  }
}
