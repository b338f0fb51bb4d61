// A small replacement of the Tencent QQ SDK (com.tencent.tauth), written from its callers: the sign-in listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
