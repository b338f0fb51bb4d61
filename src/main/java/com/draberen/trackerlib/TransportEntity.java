package com.draberen.trackerlib;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cached event: its id, its JSON data and, when asked for, the time it happened.
 */
public class TransportEntity {
  final String eventId;
  final String data;
  final boolean isAddTime;
  final long time = System.currentTimeMillis();

  public TransportEntity(String eventId, String data, boolean isAddTime) {
    this.eventId = eventId;
    this.data = data;
    this.isAddTime = isAddTime;
  }

  JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject().put("event_id", eventId).put("count", 1);
    if (!TextUtils.isEmpty(data)) {
      json.put(Agent.KEY, new JSONObject(data));
    }
    if (isAddTime) {
      json.put("time", time);
    }
    return json;
  }
}
