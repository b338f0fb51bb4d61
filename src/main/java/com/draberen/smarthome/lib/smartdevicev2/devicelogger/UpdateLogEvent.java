/*
 * Empty event posted on EventBus after log entries are added or removed.
 */
package com.draberen.smarthome.lib.smartdevicev2.devicelogger;

public class UpdateLogEvent {
}
