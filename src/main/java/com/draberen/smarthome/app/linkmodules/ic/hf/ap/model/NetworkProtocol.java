package com.draberen.smarthome.app.linkmodules.ic.hf.ap.model;

/**
 * Network protocol settings of a module (AT+NETP), reported when command mode is left.
 */
public class NetworkProtocol {
}
