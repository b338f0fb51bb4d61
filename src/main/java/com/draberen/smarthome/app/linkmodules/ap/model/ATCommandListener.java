/*
 * Callback interface reporting each step of an AT-command exchange: command mode entry and exit,
 * responses, file sending, reload and reset.
 */
package com.draberen.smarthome.app.linkmodules.ap.model;

public interface ATCommandListener {

    void onEnterCMDMode(boolean result);

    void onResponse(String result);

    void onExitCMDMode(boolean result,NetworkProtocol protocol);

    void onSendFile(boolean result);

    void onReload(boolean result);

    void onReset(boolean result);

    void onResponseOfSendFile(String result);

}
