/*
 * On each broadcast it receives, checks the active network and queues an upload of the cached
 * events only when a network is connected.
 */
package com.draberen.trackerlib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draberen.trackerlib.task.UploadTask;

/**
 * Sends the cached events again once the network comes back.
 */
public class TrackerReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing ConnectivityManager and having no active network both give null, and then nothing
    // is sent.
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    if (info != null && info.isConnected()) {
      new UploadTask().runTask();
    }
  }
}
