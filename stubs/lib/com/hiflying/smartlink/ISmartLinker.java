// A small replacement of the HF SmartLink library (com.hiflying.smartlink), written from its callers.
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {
    void setOnSmartLinkListener(OnSmartLinkListener listener);

    /** Sends the password and SSID to modules waiting for SmartLink (password first). */
    void start(Context context, String password, String ssid) throws Exception;

    void stop();
}
