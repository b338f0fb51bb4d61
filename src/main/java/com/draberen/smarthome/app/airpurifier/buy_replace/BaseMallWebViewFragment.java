/*
 * Shows the mall in a web view, first signing the user in by fetching session cookies for the
 * account token and writing them into the WebView cookie store before the page loads. loadMall is
 * the one path to (re)loading the page: it runs on first setup, on retry, and when the fragment is
 * shown again while the reload preference is set. Every request carries a Referer header. Payment
 * and login links met during navigation are sent to other apps or kept in this view.
 */
package com.draberen.smarthome.app.airpurifier.buy_replace;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.SMCookieRequest;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetCookieResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.fragment.NoScrollWebViewFragment;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseMallWebViewFragment extends NoScrollWebViewFragment {

    /**
     * Both values come from a system property when it is set, otherwise from the built-in address.
     * MALL_URL adds the shop path and is the URL the cookies are stored against.
     */
    private static final String MALL_REFERER = System.getProperty("smarthome.mall.url", "http://www.mall.example");
    private static final String MALL_URL = System.getProperty("smarthome.mall.url", "http://www.mall.example") + "/#/shop";

    private static final String QQ_LOGIN = "https://xui.ptlogin2.qq.com/cgi-bin/xlogin?";

    private static final String WX_PAY_URL_FLAG = "weixin://wap/pay?";

    private static final String ALIPAYS_PAY_URL_FLAG = "alipays://platformapi/startApp?";

    @Override
    protected void initWebView() {
        super.initWebView();
        loadMall();
    }

    private void loadMall(){
        // Every cookie is cleared first, so a signed-out user, or one whose cookie fetch fails,
        // reaches the page with no earlier session.
        CookieManager.getInstance().removeAllCookie();
        if(ChxAccountManager.getInstance().hasSingIn()){
            SMCookieRequest request= new SMCookieRequest();
            request.setAccessToken(ChxAccountManager.getInstance().getAccount().getToken());
            // The fetch is asynchronous. loadUrl is called on an error response, on success and on
            // failure alike, so the page loads in every outcome, without login cookies when the
            // fetch failed.
            ChxRestful.getInstance().getCookieByAccessToken(request, new RESTfulCallback<GetCookieResponse>() {
                @Override
                public void onStart() { }

                @Override
                public void onResponse(int i, GetCookieResponse response) {
                    if (response.hasError() || response.getData() == null) {
                        LogUtil.d(" get cookie error =" + response.getErrno());
                    }else{
                        setCookie(response.getData());
                        LogUtil.d(" get cookie success ");
                    }
                    loadUrl();
                }

                @Override
                public void onError(int i, String s) {
                    loadUrl();
                    LogUtil.d(" get cookie onError =" + i);
                }
            });
        }else {
            loadUrl();
        }
    }

    private void setCookie(List<GetCookieResponse.Cookie> cookie) {
        // If the list is null or the fragment is no longer attached, nothing is written, but the
        // caller still loads the page afterwards.
        if(cookie == null || getActivity() == null)return;
        // createInstance has to run before the CookieSyncManager.getInstance() call at the end,
        // which fails when no instance exists.
        CookieSyncManager.createInstance(getActivity());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();

        for (GetCookieResponse.Cookie cookies : cookie) {
            // Example: a cookie named sid with value abc, expire 100 and domain .mall.example is
            // written as "sid=abc;path=/;expire=100;domain=.mall.example".
            String keyPair = cookies.getCookieName() + "=" + cookies.getValue();
            String expireTime = ";expire=" + cookies.getExpire();
            String domain = ";domain=" + cookies.getDomain();
            String path = ";path=/";
            cookieManager.setCookie(MALL_URL, keyPair + path + expireTime + domain);
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected boolean dealRetry() {
        // Returns true in both cases; without a network nothing is reloaded.
        if(!validNetWork()){
            return true;
        }
        loadMall();
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden ) {
             boolean isReload = SharedPreferenceUtil.getMallReload(getContext());
                // The flag is cleared right after reloading, so one saved true causes a single
                // reload rather than one on every show.
                if(isReload) {
                loadMall();
                SharedPreferenceUtil.saveMallReload(getContext(),false);
            }
        }
        LogUtil.d("hidden =" + hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<String, String>();
        header.put("Referer", MALL_REFERER);
        return header;
    }

    @Override
    public boolean dealOverrideUrlLoading(String url) {
        LogUtil.d("url : " + url);
        // Returning true stops the WebView from loading the URL itself; returning false lets it
        // navigate as usual.
        if (url.startsWith(WX_PAY_URL_FLAG)) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app handles the link, so a toast is shown and the URL is still consumed.
                ToastShowUtil.showSmartisanToast(getContext(), R.string.wx_not_installed, Toast.LENGTH_LONG);
            }
            return true;
        } else if (url.startsWith(ALIPAYS_PAY_URL_FLAG)) {
            try {
                // Component and selector are cleared after parsing, so the intent is resolved by
                // its data among browsable activities and not sent to a component named in the
                // URL.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
                LogUtil.d("start intent = " + intent.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("error " + e.getMessage());
            }
            return true;
        } else if (url.contains(QQ_LOGIN)) {
            mWebView.loadUrl(url);
            return true;
        }
        return false;
    }
}
