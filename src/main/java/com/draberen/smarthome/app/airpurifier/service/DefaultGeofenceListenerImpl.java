/*
 * Implements both GeofenceDeviceListener callbacks as empty methods, so calls through this class
 * do nothing.
 */
package com.draberen.smarthome.app.airpurifier.service;

public class DefaultGeofenceListenerImpl implements GeofenceDeviceListener {

    @Override
    public void onLoadDeviceFinished(int code, GeofenceDevice geofenceDevice) {

    }

    @Override
    public void onUpLoadDeviceFinished(int code) {

    }
}
