/*
 * Contract for a view that is handed its presenter of type T.
 */
package com.draberen.smarthome.libcommonutil.mvp;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
