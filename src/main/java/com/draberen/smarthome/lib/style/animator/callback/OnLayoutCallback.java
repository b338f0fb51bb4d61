/*
 * Single-method callback signalling that a layout pass has finished.
 */
package com.draberen.smarthome.lib.style.animator.callback;

/**
 * Layout 监听接口
 */
public interface OnLayoutCallback {
    void onLayoutComplete();
}
