/*
 * Declares two no-argument callbacks, openScanQRCode and openLinkModules, for implementers to
 * supply.
 */
package com.draberen.smarthome.app.main.interfaces;

public interface OperationInterface {
    void openScanQRCode();

    void openLinkModules();
}
