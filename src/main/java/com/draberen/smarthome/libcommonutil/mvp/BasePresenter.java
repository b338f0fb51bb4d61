/*
 * Empty marker interface for presenters in the mvp package.
 */
package com.draberen.smarthome.libcommonutil.mvp;

public interface BasePresenter {
}
