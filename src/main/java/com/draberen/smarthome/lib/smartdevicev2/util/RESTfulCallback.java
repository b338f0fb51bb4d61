/*
 * Callback contract: start signal, typed result tagged by serial id, or error.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

public interface RESTfulCallback<T> {
    void onStart();
    void onResponse(int serialId, T t);
    void onError(int errorCode, String errorInfo);
}
