/*
 * Callback that receives a start signal, a typed result or an error message.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

public interface CallbackListener<T> {
    void onStart();
    void onComplete(T t);
    void onError(String error);
}
