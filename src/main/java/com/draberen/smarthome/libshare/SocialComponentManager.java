/*
 * Lazily builds one shared manager that owns a WeChat component and a QQ component, both created
 * from the application context. A sign-in starts through a component's login. The answer comes
 * back through initInWXEntryActivity, called from the WeChat entry activity, or through
 * QQComponent.onActivityResult, called from the host activity's onActivityResult. Each call
 * forwards to that SDK's own handler.
 */
package com.draberen.smarthome.libshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.draberen.smarthome.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Sign-in through WeChat and QQ. WeChat answers in WXEntryActivity; QQ answers as an activity result.
 */
public class SocialComponentManager {
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static SocialComponentManager sInstance;
    private final WXComponent mWXComponent;
    private final QQComponent mQQComponent;

    /**
     * Only the application context is passed in by getInstance, so the singleton does not hold on
     * to an activity.
     */
    private SocialComponentManager(Context context) {
        mWXComponent = new WXComponent(context);
        mQQComponent = new QQComponent(context);
    }

    public static synchronized SocialComponentManager getInstance(Context context) {
        if (sInstance == null) {
            // The context passed on the first call is the only one used. Later calls return the
            // same instance whatever context they pass.
            sInstance = new SocialComponentManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public WXComponent getWXComponent() {
        return mWXComponent;
    }

    public QQComponent getQQComponent() {
        return mQQComponent;
    }

    public static class WXComponent {
        private final IWXAPI mApi;

        WXComponent(Context context) {
            mApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
            // The app is registered with WeChat once, at construction, before any request is sent.
            mApi.registerApp(WX_APP_ID);
        }

        public void login(Activity activity) {
            // Without the WeChat app there is nothing to send the request to, so the user gets a
            // toast and no request goes out.
            if (!mApi.isWXAppInstalled()) {
                Toast.makeText(activity, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state is the current time, and WeChat returns it in its response, so a response
            // can be matched to this request.
            req.state = String.valueOf(System.currentTimeMillis());
            mApi.sendReq(req);
        }

        public void initInWXEntryActivity(WXEntryActivity activity) {
            Intent intent = activity.getIntent();
            // If the SDK does not recognise the intent, the entry activity is closed right away,
            // because it has nothing to show.
            if (!mApi.handleIntent(intent, activity)) {
                activity.finish();
            }
        }
    }

    public static class QQComponent {
        private final Tencent mTencent;

        QQComponent(Context context) {
            mTencent = Tencent.createInstance(QQ_APP_ID, context);
        }

        public void login(Activity activity, String scope, IUiListener listener) {
            // A null scope asks for "all".
            mTencent.login(activity, scope == null ? "all" : scope, listener);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data, IUiListener listener) {
            // The host activity's onActivityResult must call this, or the QQ listener never gets
            // the sign-in result.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }
}
