package com.draberen.trackerlib;

import android.app.Application;

/**
 * What the tracker offers: events are cached, then sent to the tracker server by flush.
 */
public interface TrackerAPI {
  void init(Application ctx);

  void onLaunch() throws Exception;

  void onNewUser() throws Exception;

  void onEvent(String eventid);

  void onEvent(String eventid, String additional_data);

  void flush();
}
