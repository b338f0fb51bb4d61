// A small replacement of the HF SmartLink library (com.hiflying.smartlink), written from its callers.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
