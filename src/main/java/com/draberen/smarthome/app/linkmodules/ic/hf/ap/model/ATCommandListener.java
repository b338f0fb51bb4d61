/*
 * Callbacks reporting results of AT command work: entering and leaving command mode, responses,
 * sending a file, reload and reset.
 */
package com.draberen.smarthome.app.linkmodules.ic.hf.ap.model;

public interface ATCommandListener {
    void onEnterCMDMode(boolean success);

    void onResponse(String result);

    void onResponseOfSendFile(String result);

    void onExitCMDMode(boolean success, NetworkProtocol protocol);

    void onSendFile(boolean success);

    void onReload(boolean success);

    void onReset(boolean success);
}
