/*
 * Shows a shop web page in a web view that the base fragment supplies, and picks the start address
 * when the fragment is attached. If the host activity's intent carries a "comes_from" extra equal
 * to "com.mitara.weather", the purifier item page is used; otherwise the shop home page is used.
 * Once initWebView runs, a MallJsCaller is exposed to page scripts as "AirCleaner" and isLoaded
 * becomes true. Any URL stored earlier through setNeedLoadURL is then loaded and cleared. On
 * detach the web view cache is cleared.
 */
package com.draberen.smarthome.app.main.mall;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draberen.smarthome.app.airpurifier.buy_replace.BaseMallWebViewFragment;
import com.draberen.smarthome.app.main.R;

public class MallFragment extends BaseMallWebViewFragment {

    private MallJsCaller mMallJsCaller;
    /**
     * The host comes from the smarthome.shop.url system property when it is set, else the default
     * host; the item URLs below are built the same way.
     */
    private static final String MALL_URL = System.getProperty("smarthome.shop.url", "https://www.shop.example") + "/#/shop";
    private String needLoadURL;
    /**
     * Set true in initWebView and never reset in this class.
     */
    public boolean isLoaded = false;
    public static final String PURIFIER_BUY_URL = System.getProperty("smarthome.shop.url", "https://www.shop.example") + "/item/100033802";
    public static final String HUMIDIFIER_BUY_URL = System.getProperty("smarthome.shop.url", "https://www.shop.example") + "/item/100055701";
    public static final String JTHT_BUY_URL = System.getProperty("smarthome.shop.url", "https://www.shop.example") + "/item/100056001";

    /**
     * Only stores the URL; in this class nothing but initWebView loads it.
     */
    public void setNeedLoadURL(String url) {
        needLoadURL = url;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must exist before initWebView registers it with the page scripts.
        mMallJsCaller = new MallJsCaller();
        String url = null;
        Intent intent = getActivity().getIntent();
        if(intent != null){
            url = intent.getStringExtra("comes_from");
            if(url != null){
                // The extra is removed after reading, so a later attach with the same intent picks
                // the shop home page.
                intent.removeExtra("comes_from");
                if (TextUtils.equals(url, "com.mitara.weather")){
                    url = PURIFIER_BUY_URL;
                }else {
                    url = MALL_URL;
                }
            }else {
                url = MALL_URL;
            }
        }else {
            url = MALL_URL;
        }

        // Passes the chosen URL together with the connect-failed text.
        init(url, getString(R.string.connect_mall_failed));
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        mWebView.addJavascriptInterface(mMallJsCaller, "AirCleaner");
        isLoaded = true;
        // A URL requested before the web view was ready is loaded now
        if (needLoadURL != null) {
            loadUrl(needLoadURL);
            needLoadURL = null;
        }
    }

    private boolean comesFromWeather(Intent intent) {
        String comesFrom = null;
        if (intent != null) {
            comesFrom = intent.getStringExtra("comes_from");
            intent.removeExtra("comes_from");
        }
        return TextUtils.equals(comesFrom, "com.mitara.weather");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Passing true also deletes the web view's disk cache, not only its memory cache.
        mWebView.clearCache(true);
    }

}
