/*
 * Callbacks for geofence load and upload results, reported as STATUS_SUCCESS (1) or STATUS_FAILED
 * (0).
 */
package com.draberen.smarthome.app.airpurifier.service;

public interface GeofenceDeviceListener {
    int STATUS_SUCCESS = 1;
    int STATUS_FAILED = 0;

    void onLoadDeviceFinished(int status, GeofenceDevice geofenceDevice);

    void onUpLoadDeviceFinished(int code);
}
