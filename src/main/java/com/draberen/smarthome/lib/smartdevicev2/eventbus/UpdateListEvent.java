/*
 * Carries no data; ChxDeviceManager posts it whenever its device map changes.
 */
package com.draberen.smarthome.lib.smartdevicev2.eventbus;

public class UpdateListEvent {
    public UpdateListEvent() {

    }
}
