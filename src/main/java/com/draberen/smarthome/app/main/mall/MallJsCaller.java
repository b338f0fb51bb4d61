/*
 * Object exposed to page JavaScript; its single method, hiddenTableBar, only writes a debug log.
 */
package com.draberen.smarthome.app.main.mall;

import android.webkit.JavascriptInterface;

import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class MallJsCaller {

    @JavascriptInterface
    public void hiddenTableBar() {
        LogUtil.d("hiddenTableBar");
    }
}
