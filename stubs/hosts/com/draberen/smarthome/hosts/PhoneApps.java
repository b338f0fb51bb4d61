// Stand-ins of the phone's own apps that the account jobs talk to: the cloud account app (com.mitara.cloudsync, which
// LoginApi asks), WeChat and QQ. Each is seen as installed in Robolectric's package manager and answers as the app
// would: the account app through its provider and an activity result holding an OAuth token of the cloud stand-in,
// WeChat with the intent it sends to the app's WXEntryActivity, QQ with an activity result. WeChat's and QQ's grants
// for the signed-in WeChat or QQ user are recorded with the cloud stand-in, as their servers keep them.
package com.draberen.smarthome.hosts;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

public final class PhoneApps {
    public static final String ACCOUNT_APP = "com.mitara.cloudsync";
    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";
    public static final int RESULT_OAUTH_OK = 0x12c;

    /** The account app's provider: OAuth is supported; signed in as set. */
    public static class AccountCenterProvider extends ContentProvider {
        static boolean sSignedIn;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            if ("request_support_oauth".equals(method)) {
                b.putInt("result", 1);
            } else if ("request_account_islogin".equals(method)) {
                b.putBoolean("result", sSignedIn);
            }
            return b;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void install(String pkg, String activity) {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        pm.addActivityIfNotPresent(new ComponentName(pkg, activity));
    }

    public static void installAccountApp(boolean signedIn) {
        install(ACCOUNT_APP, "com.mitara.accounts.AccountsActivity");
        AccountCenterProvider.sSignedIn = signedIn;
        Robolectric.setupContentProvider(AccountCenterProvider.class, ACCOUNT_APP + ".accountcenter");
    }

    /** The account app's answer to LoginApi's request: the user signs in there, it hands back an OAuth token. */
    public static Intent accountAppAnswer(CloudHost cloud, Intent request, String phone, String password) throws Exception {
        URL url = new URL(cloud.url() + "oauth/token?grant_type=password&username=" + URLEncoder.encode(phone, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8") + "&client_id=" + request.getStringExtra("appid"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        JsonObject token = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
        return new Intent().putExtra("state", request.getStringExtra("state"))
                .putExtra("access_token", token.get("access_token").getAsString())
                .putExtra("openid", token.get("openid").getAsString());
    }

    public static void installWeChat() {
        install(WECHAT, "com.tencent.mm.plugin.base.stub.WXEntryActivity");
    }

    /** The platform user's open id for an app, as WeChat and QQ give each app its own. */
    private static String openId(String appId, String user) {
        return "o" + Integer.toHexString((appId + "/" + user).hashCode());
    }

    /**
     * WeChat, signed in as this WeChat user, grants the sign-in: it issues a new auth code for the user and sends it to
     * the app's WXEntryActivity (started on the given context).
     */
    public static void weChatGrant(CloudHost cloud, Context context, String appId, String weChatUser) {
        String code = "wx" + java.util.UUID.randomUUID().toString().substring(0, 12);
        cloud.platformGrant("wechat", code, openId(appId, weChatUser));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.content = "weixin://sendresp?appid=" + appId;
        args.bundle = bundle;
        MMessageActV2.send(context, args);
    }

    public static void installQQ() {
        install(QQ, "com.tencent.open.agent.AgentActivity");
    }

    /** QQ, signed in as this QQ user, grants the sign-in: its activity result carries the user's open id and a new token. */
    public static Intent qqGrant(CloudHost cloud, String appId, String qqUser) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        cloud.platformGrant("qq", token, openId(appId, qqUser));
        JsonObject json = new JsonObject();
        json.addProperty("ret", 0);
        json.addProperty("openid", openId(appId, qqUser));
        json.addProperty("access_token", token);
        json.addProperty("expires_in", 7776000);
        return new Intent().putExtra("key_response", json.toString());
    }
}
