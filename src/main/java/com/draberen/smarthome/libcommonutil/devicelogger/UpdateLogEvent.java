/*
 * Carries no data; posted on EventBus after each repository add or remove.
 */
package com.draberen.smarthome.libcommonutil.devicelogger;

public class UpdateLogEvent {
}
