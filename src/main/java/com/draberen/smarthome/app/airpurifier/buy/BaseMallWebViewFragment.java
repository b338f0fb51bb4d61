/*
 * Loads a mall page in a web view, first exchanging the signed-in account's access token for mall
 * cookies. loadMall clears all cookies. For a signed-out user it loads right away; otherwise it
 * requests cookies from SmartHomeAgent and loads after the request succeeds, fails or errors. The
 * page therefore always loads, but carries a session only when cookies arrived. Initial web view
 * setup, retry with a working network, and reshowing with the reload preference set all go through
 * loadMall. Requests carry a Referer header, and dealOverrideUrlLoading routes payment-scheme
 * links to outside apps.
 */
package com.draberen.smarthome.app.airpurifier.buy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request.SMCookieRequest;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.GetCookieResponse;
import com.draberen.smarthome.lib.smartdevicev2.manager.SmartHomeAgent;
import com.draberen.smarthome.lib.smartdevicev2.manager.SmartisanAccountManager;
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
     * Every cookie received is registered against this URL.
     */
    private static final String MALL_URL = "http://www.mall.example/#/shop";
    private static final String MALL_REFERER = "http://www.mall.example";

    /**
     * WX_PAY_URL_FLAG and ALIPAYS_PAY_URL_FLAG are matched at the start of a URL, while QQ_LOGIN
     * is matched anywhere in it.
     */
    private static final String WX_PAY_URL_FLAG = "weixin://wap/pay?";
    private static final String ALIPAYS_PAY_URL_FLAG = "alipays://platformapi/startApp?";
    private static final String QQ_LOGIN = "https://xui.ptlogin2.qq.com/cgi-bin/xlogin?";

    @Override
    protected void initWebView() {
        super.initWebView();
        loadMall();
    }

    private void loadMall() {
        // Clearing first means a signed-out load, or a failed cookie request, never carries a
        // previous account's cookies.
        CookieManager.getInstance().removeAllCookie();
        if (!SmartisanAccountManager.getInstance().hasSingIn()) {
            loadUrl();
            return;
        }
        SMCookieRequest cookieRequest = new SMCookieRequest();
        cookieRequest.setAccessToken(SmartisanAccountManager.getInstance().getAccount().getToken());
        SmartHomeAgent.getInstance().getCookieByAccessToken(cookieRequest, new RESTfulCallback<GetCookieResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(int statusCode, GetCookieResponse response) {
                // Cookies are applied only when the response reports no error and has data. In
                // every case the page is loaded afterwards.
                if(!response.hasError()&&response.getData()!=null){
                    setCookie(response.getData());
                    LogUtil.d(" get cookie success "+" response="+response);

                }else{
                    LogUtil.d(" get cookie error ="+response.getErrno());
                }
                loadUrl();

            }

            @Override
            public void onError(int statusCode, String reason) {
                // A network or server failure still loads the page, just without the mall cookies.
                loadUrl();
                LogUtil.d(" get cookie onError ="+statusCode);
            }
        });
    }

    /**
     * Returns early when data is null or the fragment has no activity, because CookieSyncManager
     * needs a context.
     */
    private void setCookie(List<GetCookieResponse.Cookie> data) {
        if(data==null){
            return;
        }
        if(getActivity()==null){
            return;
        }
        CookieSyncManager.createInstance(getActivity());
        CookieManager manager=CookieManager.getInstance();
        manager.setAcceptCookie(true);
        // Session cookies are dropped before the new set is written.
        manager.removeSessionCookie();
        for (GetCookieResponse.Cookie cookie:data) {
            // Each cookie becomes one string. For example, name sid, value abc, expire E and
            // domain .mall.example give "sid=abc;path=/;expire=E;domain=.mall.example".
            final String cookieStr = cookie.getCookieName()+ "=" + cookie.getValue();
            final String expiresStr = ";expire=" + cookie.getExpire();
            final String domainStr = ";domain=" + cookie.getDomain();
            final StringBuilder cookieBuilder = new StringBuilder();
            cookieBuilder.append(cookieStr).append(";path=/").append(expiresStr).append(domainStr);
            manager.setCookie(MALL_URL, cookieBuilder.toString());
        }
        // Syncs the cookies written above.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected boolean dealRetry() {
        // Reloads only when validNetWork() reports a network, but always returns true.
        if(validNetWork()){
            loadMall();
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A reload happens only when the fragment becomes visible and the stored reload flag is
        // set. The flag is then cleared, so the next show does not reload again.
        if(!hidden&&SharedPreferenceUtil.getMallReload(getContext())){
            loadMall();
            SharedPreferenceUtil.saveMallReload(getContext(),false);
        }
        LogUtil.d("hidden ="+hidden);
        super.onHiddenChanged(hidden);

    }

    @Override
    public Map<String, String> getHeader() {
        Map<String, String> map = new HashMap<>();
        map.put("Referer", MALL_REFERER);
        return map;
    }

    // Hands payment links to the payment apps and keeps QQ login inside the web view.
    @Override
    public boolean dealOverrideUrlLoading(String url) {
        LogUtil.d("url : " + url);
        // Returns true for WeChat pay, Alipay and QQ login URLs, including when launching the app
        // fails, and false for all others.
        if (url.startsWith(WX_PAY_URL_FLAG)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app handles the WeChat pay link, a toast is shown.
                ToastShowUtil.showSmartisanToast(getContext(), R.string.wx_not_installed, Toast.LENGTH_LONG);
            }
        } else if (url.startsWith(ALIPAYS_PAY_URL_FLAG)) {
            try {
                // The Alipay URL is parsed as an intent URI. BROWSABLE is added and the component
                // and selector are cleared, so the link only opens an activity that accepts
                // browsable intents and that is resolved by the system.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
                LogUtil.d("start intent = " + intent.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("error " + e.getMessage());
            }
        } else if(url.contains(QQ_LOGIN)){
            // The QQ login page is loaded in this fragment's own web view.
            mWebView.loadUrl(url);
        }else{
            // Returning false lets the web view load every other URL itself.
            return false;
        }
        return true;
    }
}
