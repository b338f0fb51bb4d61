/*
 * Declares a callback type with no methods, so implementing it requires nothing.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.listener;

public interface OnSendATCallBack{
}
