package com.draberen.smarthome.lib.video.bean;

/**
 * A view whose state can be taken over from another instance of the same kind.
 */
public interface Keepable<T> {
    void keep(T other);
}
