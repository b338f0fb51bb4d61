/*
 * Singleton tracking entry point. init binds an Application, registers a receiver for connectivity
 * changes, creates the cache once and starts an upload task. Event calls are filtered by requiring
 * a non-empty id and data that is empty or a JSON object, then stored in TrackerCache as
 * TransportEntity objects; flush asks the cache to flush. init must come before any event or flush
 * call, because mApplication and mCache are null until it runs.
 */
package com.draberen.trackerlib;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.draberen.trackerlib.service.TrackerReceiver;
import com.draberen.trackerlib.task.UploadTask;
import com.draberen.trackerlib.utils.CommonUtil;
import com.draberen.trackerlib.utils.LogUtils;

import org.json.JSONObject;

public class Agent implements TrackerAPI {
  private Application mApplication;
  private static Agent sInstance = null;
  public final static String KEY = "value";
  private TrackerCache mCache;
  private TrackerReceiver mTrackerReceiver;

  private Agent() {
  }

  /**
   * The instance is created lazily on the first call; synchronization on the class keeps it to a
   * single instance.
   */
  public synchronized static Agent getInstance() {
    if (sInstance == null) {
      sInstance = new Agent();
    }
    return sInstance;
  }

  @Override
  public synchronized void init(Application ctx) {
    // A repeated init with the same application replaces its receiver instead of adding one.
    if (mTrackerReceiver != null && mApplication == ctx) {
      mApplication.unregisterReceiver(mTrackerReceiver);
    }
    mApplication = ctx;
    initRegister();
    // The cache survives a repeated init, so events already stored are kept.
    if (mCache == null) {
      mCache = new TrackerCache();
    }

    new UploadTask().runTask();
  }

  private void initRegister() {
    mTrackerReceiver = new TrackerReceiver();

    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

    mApplication.registerReceiver(mTrackerReceiver, filter);
  }

  public Context getContext() {
    return mApplication;
  }

  @Override
  public void onLaunch() throws Exception {
    // Launch and new-user events pass false for isAddTime, while onEvent passes true.
    saveOperation2Cache(CommonUtil.getLaunchEventId(mApplication),
        CommonUtil.getLaunchEvent(), false);
  }

  @Override
  public void onNewUser() throws Exception {
    saveOperation2Cache(CommonUtil.getNewStartEventId(mApplication), null, false);
  }

  @Override
  public void onEvent(String eventid) {
    onEvent(eventid, null);
  }

  @Override
  public void onEvent(String eventid, String additional_data) {
    saveOperation2Cache(eventid, additional_data);
  }

  private synchronized void saveOperation2Cache(String eventid, String additional_data) {
    saveOperation2Cache(eventid, additional_data, true);
  }

  private synchronized void saveOperation2Cache(String eventid, String additional_data,
      boolean isAddTime) {
    // A null or empty id is dropped without logging.
    if (TextUtils.isEmpty(eventid)) {
      return;
    }
    try {
      // Data that does not parse as an object, for example "[1]", is logged and dropped; any
      // exception from the cache is printed and swallowed.
      if (isJson(additional_data)) {
        mCache.insertOrUpdateCache(new TransportEntity(eventid, additional_data, isAddTime));
      } else {
        LogUtils.d("eventdata is not json " + additional_data);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void flush() {
    mCache.flushCacheData();
  }

  /**
   * Null or empty data counts as valid, so events without extra data are still stored.
   */
  private boolean isJson(String eventdata) {
    if (TextUtils.isEmpty(eventdata)) {
      return true;
    }
    try {
      new JSONObject(eventdata);
    } catch (Exception ex) {
      return false;
    }
    return true;
  }
}
